package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Collection;
import java.util.List;

/**
 * Declares internal IRM operations that sit beside the public service but do not extend
 * IDfService. It attaches IRM templates and permitted actions to ACLs and to single objects,
 * converting between int action arrays, template names and permit strings. It computes a user's
 * effective IRM permissions from an object or an ACL. It also inspects protected files by
 * filesystem path, checks and queries an IIRMServer, decrypts documents, lists templates and
 * watermarks per docbase, and expires keys. The nested IIRMPermissions type is the result of those
 * computations, built up by adding actions and watermarks.
 */
public abstract interface IIRMServiceInternal
{
/**
 * These two take only a session and declare no checked exception, unlike most methods here.
 */
public abstract void prepareForACLSave(IDfSession session);
public abstract void cleanupAfterACLSave(IDfSession session);


  /**
   * Works on a file path string, not a repository object, so it can inspect content outside the
   * docbase.
   */
  public abstract boolean isDocumentFileProtected(String docPath)
    throws DfException;

  public abstract byte[] getProtectedDocumentId(String docPath)
    throws DfException;

  /**
   * Returns a raw Collection of ids that belong to the given server and are filtered by the prefix
   * string.
   */
  public abstract Collection getMatchingProtectedDocIds(
                                  IIRMServer irmServer,
                                  String prefix)
    throws DfException;

  public abstract void verifyServer(IIRMServer irmServer) throws DfException;
  
  /**
   * The principal is treated as a group or a user depending on isGroup. The actions are passed as
   * an int array together with the template name.
   */
  public abstract void addACLIRMActions(IDfACL acl,
                                        String principalName,
                                        boolean isGroup,
                                        int[] irmActions,
                                        String templateName)
    throws DfException;
  
  /**
   * Converts in the opposite direction to getIRMPermitString, from a String to a permit object.
   */
  public abstract IIRMActionPermit getIRMPermitFromString(String permitString)
  throws DfException;
  
  public abstract IIRMPermissions computeIRMPermissions(IDfSysObject obj, IDfUser user)
    throws DfException;

  /**
   * Adds a flag that controls whether watermarks are included in the computed permissions. The
   * overload without the flag omits this choice.
   */
  public abstract IIRMPermissions computeIRMPermissions(IDfSysObject obj,
                                                        IDfUser user,
                                                        boolean includeWaterMark)
    throws DfException;
  
  /**
   * Computes permissions from an ACL directly instead of from an object.
   */
  public abstract IIRMPermissions computeIRMPermissions(IDfACL acl, IDfUser user)
  throws DfException;

  public abstract void removeACLIRMTemplate(IDfACL acl, IDfId irmTemplateId)
  throws DfException;
  
  public abstract void setACLIRMTemplate(IDfACL acl,
                                         IDfId irmTemplateId,
                                         String templateName) 
  throws DfException;
  
  public abstract void setObjectIRMTemplate(IDfSysObject obj,
                                            IDfId irmTemplateId,
                                            String templateName)
    throws DfException;
  
  public abstract void removeObjectIRMTemplate(IDfSysObject obj, IDfId irmTemplateId)  
  throws DfException;

  /**
   * Both overloads return a boolean result. This one takes an extra file string that the shorter
   * form lacks.
   */
  public abstract boolean DecryptIRMDocument(IDfSession session,
		  IDfId objectId, String omail, String file) throws DfException;

  public abstract boolean DecryptIRMDocument(IDfSession session,
		  IDfId objectId, String omail)  throws DfException;
  
  public abstract IIRMTemplatePermit getACLIRMTemplate(IDfACL acl)
  throws DfException;
  
  public abstract IIRMTemplatePermit getObjectIRMTemplate(IDfSysObject obj)
  throws DfException;  
  
  public abstract String getIRMPermitString(int[] irmActions,
		    String templateName)
throws DfException;

  
  public abstract void saveACL(IDfACL acl)
    throws DfException;

  //Template && watermark methods
  public abstract Collection getIRMTemplates(IDfSession s, IDfId docbaseId)
    throws DfException;

  public abstract Collection getIRMWatermarks(IDfSession s, IDfId docbaseId)
    throws DfException;

  public abstract void expireIRMKeys(IDfSysObject obj) throws DfException;

  /**
   * Accumulates a permission result. Actions are int codes checked with hasAction and returned as
   * boxed Integers, alongside one template name and a list of watermark strings.
   */
  public static abstract interface IIRMPermissions
  {
    public abstract boolean hasAction(int action);

    public abstract void addAction(int action);

    public abstract List<Integer> getActions();

    public abstract String getTemplateName();

    public abstract void setTemplateName(String templateName);

    public abstract List<String> getWatermarks();

    public abstract void addWatermark(String watermark);
  }
}
