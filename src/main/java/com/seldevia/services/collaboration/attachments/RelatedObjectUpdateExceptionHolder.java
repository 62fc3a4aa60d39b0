/*
 * Collects object ids paired with exceptions; each add appends to both lists, so index i of
 * getIdList matches index i of getExceptionList. The getters return the live lists.
 */
package com.seldevia.services.collaboration.attachments;

import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

// an object to carry update related exception information
class RelatedObjectUpdateExceptionHolder
{
  public int getSubExceptionCount()
  {
    return m_subExceptions.size();
  }

  public List<Exception> getExceptionList()
  {
    return m_subExceptions;
  }

  public List<IDfId> getIdList()
  {
    return m_subObjectIds;
  }

  public void addSubException(IDfId subObjectId, Exception exp)
  {
    m_subObjectIds.add(subObjectId);
    m_subExceptions.add(exp);
  }

  private ArrayList<Exception> m_subExceptions = new ArrayList<Exception>();
  private ArrayList<IDfId> m_subObjectIds = new ArrayList<IDfId>();
}
