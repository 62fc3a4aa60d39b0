package com.seldevia.services.workflow.common.dql;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.services.workflow.common.CollectionSessionSafe;

/**
 * Abstract class that provides a number of convenience functions to perform DQL queries.
 */
public abstract class AbstractDqlQuery
  implements IDqlQuery, IQueryString
{

   // //////////////////////////////
   //
   // Private Methods
   //
   // //////////////////////////////

   /**
    * Convenience method to run the query given a valid string and a session. Allows derived classes to operate with
    * different DqlQuery string declarations.
    *
    * @param ownerSession
    *           Docbase session to execute the query
    * @param queryString
    *           The query to be run
    * @return A valid collection
    * @throws DfException
    */
   private IDfCollection executeHelper( IDfSession ownerSession, String queryString)
     throws DfException
   {
      // Validate method parameters
      if( ownerSession == null)
         throw new NullPointerException( IDfSession.class.getName());

      // A null query string is rejected before anything is logged or run. An empty string is not
      // checked here.
      checkQueryString( queryString);
      if( DfLogger.isDebugEnabled( this))
         DfLogger.debug( this, "Executing query: [{0}]", new String[]
         { queryString }, null);

      IDfQuery queryObj = new DfQuery();
      queryObj.setDQL( queryString);
      IDfCollection rtn = null;
      try
      {
         rtn = queryObj.execute( ownerSession, IDfQuery.DF_READ_QUERY);
      }
      catch( DfException e)
      {
         closeCollection( rtn);
         throw e;
      }
      return rtn;
   }

   /**
    * Convenience method to run the query given a valid string and a session manager. Allows derived classes to operate
    * with different DqlQuery string declarations.
    *
    * @param sMgr
    *           Session manager for the repository.
    * @param originalDocbase
    *           Docbase where the session originated.
    * @param queryString
    *           The query to be run
    * @return A valid collection
    * @throws DfException
    */
   private IDfCollection executeHelper( IDfSessionManager sMgr, String originalDocbase, String currentDocbase,
     String queryString) throws DfException
   {
      // Validate method parameters
      if( sMgr == null)
         throw new NullPointerException( IDfSessionManager.class.getName());
      // An empty originalDocbase is rejected just like a null one. currentDocbase may be null or
      // empty.
      if( originalDocbase == null || originalDocbase.length() == 0)
         throw new NullPointerException( "originalDocbase");

      checkQueryString( queryString);
      if( DfLogger.isDebugEnabled( this))
         DfLogger.debug( this, "Executing query: [{0}]", new String[]
         { queryString }, null);

      CollectionSessionSafe css = null;
      try
      {
         // The CollectionSessionSafe is returned as the collection itself, so closing it is the
         // caller's job.
         css = new CollectionSessionSafe( sMgr, originalDocbase, currentDocbase, queryString, 0);
      }
      catch( DfException e)
      {
        closeCollection( css);
        throw e;
      }
      return css;
   }

   /** Check if query string has no nulls */
   private void checkQueryString( String queryString)
   {
      if( queryString == null)
         throw new NullPointerException( String.class.getName() + ": null query string returned");
   }
   
   /* Closes the collection, ignoring any error raised while closing. */
   private void closeCollection(IDfCollection coll) {
	   // Errors from close are dropped so that they cannot replace an exception already
	   // propagating from the query or a notifier.
	   try {
		   if(coll!=null)
			   coll.close();
	   }catch(DfException e) {
		   
	   }
   }

   // //////////////////////////////
   //
   // Exported Methods
   //
   // //////////////////////////////
   /**
    * This function will reset the row count, run the query using the
    * DqlQuery string defined in the derived class.
    */
   public IDfCollection execute( IDfSessionManager sMgr, String originalDocbase, String currentDocbase)
     throws DfException
   {
      // The count is reset before each run, so getRowCount reflects only the latest run. Plain
      // execute never increments it; only the executeAndNotify loops do.
      reset();
      return executeHelper( sMgr, originalDocbase, currentDocbase, getQueryString());
   }

   /**
    * Convenience function to execute query using the session provided.
    */
   final public IDfCollection execute( IDfSession ownerSession) throws DfException
   {
      reset();
      return executeHelper( ownerSession, getQueryString());
   }

   /**
    * Same as implied query execution, but the work of notifying objects is encapsulated in a local work function.
    * This method leaves transaction handling up to the client.
    */
   public void executeAndNotify( IDfSessionManager sMgr, String originalDocbase, String currentDocbase,
     INotifiable notifier) throws DfException
   {
      executeAndNotify( sMgr, originalDocbase, currentDocbase, notifier, null);
   }

   public void executeAndNotify( IDfSessionManager sMgr, String originalDocbase, String currentDocbase,
     INotifiable notifier, Object context) throws DfException
   {
      if( notifier == null)
         throw new NullPointerException( INotifiable.class.getName());
      
      // The notifier receives currentDocbase when it is non-empty and originalDocbase otherwise,
      // e.g. ("repoA", "") gives "repoA".
      String myDocbase = originalDocbase;
      if( currentDocbase != null && currentDocbase.length() != 0)
         myDocbase = currentDocbase;
      
      IDfCollection coll = null;
      try {
      coll = execute( sMgr, originalDocbase, currentDocbase);
      while( coll.next()) {
            // The counter moves before notify, so a row whose notifier throws is still counted.
            rowCount++;
            notifier.notify( sMgr, myDocbase, coll, context);
         }
      } finally {
         // The collection is closed whether the loop ends normally or a notifier throws.
         closeCollection(coll);
      }
   }

   /**
    * Same as implied query execution, but the work of notifying objects is encapsulated in a local work function.
    * This method leaves transaction handling up to the client.
    */
   final public void executeAndNotify( IDfSession ownerSession, INotifiable notifier)
     throws DfException
   {
      executeAndNotify( ownerSession, notifier, null);
   }

   final public void executeAndNotify( IDfSession ownerSession, INotifiable notifier,
                                       Object context) throws DfException
   {
      if( notifier == null)
         throw new NullPointerException( INotifiable.class.getName());

      IDfCollection coll = null;
      try {

	coll = execute( ownerSession);
      while( coll.next()) {
            rowCount++;
            // Unlike the session-manager variant, the notifier gets the current row as a typed
            // object, not the collection.
            notifier.notify( ownerSession, coll.getTypedObject(), context);
         }
      } finally {
         closeCollection(coll);
      }
   }

   /**
    * This method simply returns the number of rows retrieved from the inherited classes implementation of the query
    * execute function.
    */
   final public int getRowCount()
   {
      return rowCount;
   }

   /**
    * Subclasses supply the DQL text. Returning null makes both execute methods throw
    * NullPointerException.
    */
   public abstract String getQueryString();

   // //////////////////////////////
   //
   // Lifetime members (constructor/destructor)
   //
   // //////////////////////////////
   protected AbstractDqlQuery()
   {
      reset();
   }


   // //////////////////////////////
   //
   // Internal data members
   //
   // //////////////////////////////
   private int rowCount = 0;

   private void reset()
   {
      rowCount = 0;
   }

}
