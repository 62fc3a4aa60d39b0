/*
 * Holds a DQL string that the inherited execute and executeAndNotify methods run through
 * getQueryString.
 */
package com.seldevia.services.workflow.common.dql;

/**
 * 
 * Simple implementation of the IDqlQuery interface.
 */
public class DqlQuery
	extends AbstractDqlQuery
{   
	private String queryString = null;
  
	// //////////////////////////////
	// 
	// Lifetime methods
	//
	// //////////////////////////////
   
	public DqlQuery()
	{
	}

	public DqlQuery( String queryStr)
	{
		// Null is rejected here, but the no-argument constructor and the setters can leave the
		// string null, and checkQueryString then throws at execution.
		if( queryStr == null)
			throw new NullPointerException( String.class.getName() + ": queryString");
      
		setQueryString( queryStr);
	}
   
	public DqlQuery( IQueryString queryStringObj)
	{
		if( queryStringObj == null)
			throw new NullPointerException( IQueryString.class.getName());
      
		setQueryString( queryStringObj);
	}
   
   
	// //////////////////////////////
	//
	// Business methods
	//
	// //////////////////////////////
   
	public String getQueryString() {
		return queryString;
	}
	public void setQueryString( String str) {
		queryString =  str;
	}
   
	public void setQueryString( IQueryString queryStr) {
		// Reads the string once, so later changes to queryStr are not seen.
		queryString = queryStr.getQueryString();
	}
}
