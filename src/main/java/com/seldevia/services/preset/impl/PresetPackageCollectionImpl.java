package com.seldevia.services.preset.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetPackageCollection;
import com.seldevia.services.preset.PresetPackageCollectionItem;
import com.seldevia.services.preset.QueryConfigurator;

/**
 * Collection of preset packages, and iterates over the results. Following is a sample usage
 *
 * while (c.next()){
 *     PresetPackageCollectionItem item = c.getItem();
 *     // do something with item
 * }
 * c.close();
 * 
 */
public class PresetPackageCollectionImpl implements PresetPackageCollection {
    PresetPackageCollectionImpl(GlobalRepositoryService globalRepository, QueryConfigurator configurator, PresetContext presetContext) throws DfException{
        m_globalRepository = globalRepository;
        m_presetContext = presetContext;
        // The query is built before a session is taken. An invalid column name therefore throws
        // IllegalArgumentException with no session to release.
        String dql = getQueryFromConfigurator(configurator);
        m_dfSession = null;

        // A successful constructor leaves an open collection and a held session. The caller must
        // call close() to give both back.
        try{
            m_dfSession = globalRepository.getSession();
            IDfQuery query = DFCUtil.getDfClientX().getQuery();
            query.setDQL(dql);
            this.m_dfCollection = query.execute(this.m_dfSession,IDfQuery.DF_READ_QUERY);
        }
        catch(DfException dfe){
        	if (m_dfSession != null){
        		globalRepository.releaseSession(m_dfSession);
        	}
        	if(m_dfCollection != null){
        		try{
        			m_dfCollection.close();
        		}
        		catch(DfException ex){
        			//eat up
        		}
        	}
        	// The original exception is rethrown after cleanup. A failure while closing is dropped
        	// so it cannot hide it.
        	throw dfe;
        }
    }

    /**
     * This method moves the iterator to next object and returns true, otherwise if
     * end of the objects is reached, it returns false.
     * It throws DfException, if the collection is closed.
     *
     * @return true if more objects are available.
     * @throws com.seldevia.fc.common.DfException  thrown if the collection is closed.
     */

    public boolean next() throws DfException {
        return m_dfCollection.next();

    }//method next End

    /**
     * Closes the collection.
     * @throws com.seldevia.fc.common.DfException thrown if the collection is already in closed state.
     */
    public void close() throws DfException {
    	if (m_dfCollection != null){
     		// The collection is closed before its session is released because the collection reads
     		// through that session.
     		m_dfCollection.close();
    	}
    	if (m_dfSession != null){
    		m_globalRepository.releaseSession(m_dfSession);
        }
    }

    /**
     * Returns PresetPackageCollectionItem for the current iterator position.
     *
     * @return PresetPackageCollectionItem at the current iterator position.
     * @throws com.seldevia.fc.common.DfException  thrown if there is no current object.
     * @see com.seldevia.services.preset.PresetPackageCollectionItem
     */
    public PresetPackageCollectionItem getItem() throws DfException {
       PresetPackageCollectionItem item = null;

      // Returns null when there is no typed object at the current position.
      IDfTypedObject typedObj = this.m_dfCollection.getTypedObject();
      if (typedObj != null){
          item = new PresetPackageCollectionItemImpl(typedObj);
      }
      return item;
    }

    /**
     * Builds the DQL query for the preset packages from the default attributes and the
     * columns and order of the configurator.
     * @param configurator the query configurator, may be null
     * @return the DQL query
     */
   private String getQueryFromConfigurator(QueryConfigurator configurator){
       StringBuffer attrBuf = new StringBuffer(200);//package attribute buffer

       //get the client columns from the configurator
       String[] attributes = null;
       String orderBy = null;
       String clientOrderBy = null;
       int i = 0;

      // The default attributes come first, comma-separated and qualified with the "p." alias.
      for (i =0 ; i< PresetPackageCollection.DEFAULT_PACKAGE_ATTRIBUTES.length ; i++){
            if (i > 0){
                attrBuf.append(",");
            }
            attrBuf.append("p."+PresetPackageCollection.DEFAULT_PACKAGE_ATTRIBUTES[i]);
        }

       if (configurator != null){
           attributes = configurator.getPresetPackageColumns();
           if (attributes != null){
               int count = attributes.length;
               for(i =0 ;i<count ;i++){
                   // Checks the length rather than the index, so no leading comma appears if the
                   // default list is empty.
                   if (attrBuf.length() > 0)
						attrBuf.append(",");
                   // Names are concatenated straight into the DQL, so each must pass as a plain
                   // identifier.
                   attrBuf.append("p."+checkAttributeName(attributes[i]));
               }
           }

           clientOrderBy = configurator.getOrderbyPackageAttribute();
           if (clientOrderBy != null && clientOrderBy.length() >0){
                StringBuffer orderByBuf = new StringBuffer(32);
                orderByBuf.append(" order by ");
                orderByBuf.append("p."+checkAttributeName(clientOrderBy) +" ");
               // r_object_id is added as a tie-breaker so rows with equal sort values keep a
               // stable order. For "object_name" this gives " order by p.object_name ,
               // p.r_object_id ". It is skipped when r_object_id is already the key.
               if(!clientOrderBy.equalsIgnoreCase("r_object_id"))
                   orderByBuf.append(", p.r_object_id ");
                orderBy = orderByBuf.toString();
           }
       }

       if (orderBy == null){
           orderBy = " order by p.object_name, p.r_object_id ";
       }

       //build the DQL now
       StringBuffer buf = new StringBuffer(200);
       buf.append("select distinct ");
       buf.append(attrBuf);
       buf.append(" from dmc_preset_package p");
       // Single quotes are doubled to keep the path inside the DQL literal, e.g. /a'b becomes
       // /a''b. DESCEND also matches subfolders. A null path becomes the text "null".
       buf.append(" where FOLDER('"+String.valueOf(m_presetContext.getPresetRepositoryPath()).replace("'", "''")+"',DESCEND)");
       buf.append(orderBy);
       return buf.toString();
   }

    /**
     * Checks that the given name is a DQL attribute identifier.
     * @param name the attribute name
     * @return the attribute name
     */
   private static String checkAttributeName(String name){
       // Rejects null and anything beyond letters, digits and underscores not starting with a
       // digit. "object_name" passes, "a b" fails.
       if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")){
           throw new IllegalArgumentException("Invalid attribute name: " + name);
       }
       return name;
   }

    private IDfCollection m_dfCollection = null;
    private IDfSession m_dfSession = null;
    private GlobalRepositoryService m_globalRepository = null;
    private PresetContext m_presetContext = null;
}
