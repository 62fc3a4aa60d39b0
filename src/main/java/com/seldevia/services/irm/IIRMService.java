/*
 * Declares the public service contract for IRM on repository objects. It covers reading, setting
 * and removing an object's IRM profile id, listing IRM activity for a document, protecting a
 * document with a named template, and checking formats and actions. Most lookups come in pairs,
 * one taking an IDfId and one taking an already loaded object.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Collection;

public abstract interface IIRMService extends IDfService
{
  //Object level IRM information APIs
  public abstract IDfId getObjectIRMProfile(IDfSession s, IDfId id)
    throws DfException;

  /**
   * Same lookup as the id-based overload, but the caller passes an object it already holds.
   */
  public abstract IDfId getObjectIRMProfile(IDfSession s, IDfSysObject obj)
    throws DfException;

  /**
   * The raw Collection return type does not declare what type of element the activity entries are.
   */
  public abstract Collection getIRMActivity(IDfSession s, IDfId docId)
    throws DfException;


  //Object level properties APIs
  public abstract void setObjectIRMProfile(IDfSession s, IDfSysObject obj, IDfId irmProfile)
    throws DfException;

  public abstract void removeObjectIRMProfile(IDfSession s, IDfId docId) 
	throws DfException;

  
  public abstract void setObjectIRMProfile(IDfSession s, IDfId docId, IDfId irmProfile) 
	 throws DfException;

  /**
   * Unlike the other mutators, this takes no session. The template is given by name as a String
   * rather than by IDfId.
   */
  public abstract void protectDocument(IDfSysObject doc,
                                      String protectionTemplate,
                                      IDfSysObject rawSourceObject)
    throws DfException;

  public abstract boolean isSupportedFormat(IDfSession s, String formatName)
    throws DfException;

  /**
   * The session-taking form is marked deprecated. The two overloads below check by name alone or
   * by an IDfFormat, and only the IDfFormat form declares DfException.
   */
  @Deprecated
  public abstract boolean isProtectedFormat(IDfSession s, String formatName);
  
  public abstract boolean isProtectedFormat(String formatName);  

  public abstract boolean isProtectedFormat(IDfFormat format) throws DfException;

  /**
   * The action is an int code, the same kind held by the action lists elsewhere in this package.
   */
  public abstract boolean hasIRMAction(IDfSysObject obj, int action)
    throws DfException;

  public abstract boolean hasProtectedContent(IDfSysObject obj)
    throws DfException;
}
