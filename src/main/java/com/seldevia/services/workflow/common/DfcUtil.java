/*
 * Static factory helpers for the DFC client API. Each method creates a new DfClientX and asks it
 * for one object: an id, a query, a list, the client registry, login info, a file, a time or the
 * local client. Nothing is cached between calls, so every call returns whatever the fresh
 * DfClientX produces.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.IDfFile;
import com.seldevia.registry.IDfClientRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DfcUtil
{
  /**
   * Converts an id string with the client's id factory; this helper does no format check.
   */
  public static IDfId getId(String strId)
  {
    IDfClientX dfcClientX = new DfClientX();
    IDfId id = dfcClientX.getId(strId);
    return id;
  }

  public static IDfQuery getQuery()
  {
    IDfClientX dfcClientX = new DfClientX();
    IDfQuery query = dfcClientX.getQuery();
    return query;
  }

  public static IDfList getList()
  {
    IDfClientX dfcClientX = new DfClientX();
    IDfList list =  dfcClientX.getList();
    return list;
  }

  /**
   * Sets the element type on a new empty list before returning it.
   */
  public static IDfList getList(int elementType)
  {
    IDfClientX dfcClientX = new DfClientX();
    IDfList list =  dfcClientX.getList();
    list.setElementType(elementType);
    return list;
  }

  public static IDfList getList(int elementType, int initialListSize)
  {
    return getList(elementType);
  }


  public static IDfClientRegistry getClientRegistry() throws DfException
  {
    IDfClientX dfcClientX = new DfClientX();
    IDfClientRegistry reg = dfcClientX.getClientRegistry();

    return reg;
  }

  public static IDfLoginInfo getLoginInfo()
  {
    IDfClientX dfcClientX = new DfClientX();
    IDfLoginInfo dfLoginInfo = dfcClientX.getLoginInfo();

    return dfLoginInfo;
  }

  public static IDfFile getFile(String file) throws DfException
  {
    IDfClientX dfcClientX = new DfClientX();
    IDfFile f = dfcClientX.getFile(file);
    return f;
  }

  /**
   * Formats the current time with the default locale's SimpleDateFormat pattern, which uses the
   * short date and time style without seconds, then parses that text back with the same pattern,
   * so the result carries only that precision.
   */
  public static IDfTime getTime()
  {
    Date d = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat();
    return getTime(sdf.format(d), sdf.toPattern());
  }

  /**
   * strPattern must describe strTime, because the client parses the string with it.
   */
  public static IDfTime getTime(String strTime, String strPattern)
  {
    IDfClientX dfcClientX = new DfClientX();
    IDfTime time = dfcClientX.getTime(strTime, strPattern);
    return time;
  }
  /**
  * Gets the client.
  * @return <code>IDfClient</code> represents the local DFC client.
  * @exception <code>DfException</code>
  * @see IDfClient
  */
  public static IDfClient getClient() throws DfException
  {
    IDfClientX dfcClientX = new DfClientX();
    return dfcClientX.getLocalClient();
  }
}
