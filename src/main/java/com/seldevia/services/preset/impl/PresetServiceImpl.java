/*
 * Manages preset packages kept in the registry of a global repository. It builds them in memory,
 * loads them by name, object id or scope, saves, deletes, locks and unlocks them, and reconciles
 * the location records kept in the user's repository. setContext must run first: it fixes the
 * local instance path, registers the "presets" namespace through a GlobalRepositoryService and
 * loads the package definitions that new and loaded packages receive. Loads resolve a registry
 * path from the namespace, the instance folder and the object name. Writes check repository
 * availability, locks and RELATE permission before touching the registry, then pass a list of
 * events to fireEvents, which syncs or notifies listeners.
 */
package com.seldevia.services.preset.impl;

import com.seldevia.fc.client.DfObjectNotFoundException;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocbrokerClient;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetEvent;
import com.seldevia.services.preset.PresetEventNotificationService;
import com.seldevia.services.preset.PresetPackageCollection;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.PresetSyncService;
import com.seldevia.services.preset.QueryConfigurator;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.definition.impl.ScopeDefinitionImpl;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.services.preset.instance.impl.InstanceFactory;
import com.seldevia.services.preset.instance.impl.InstanceFactoryImpl;
import com.seldevia.services.preset.instance.impl.PresetPackageImpl;
import com.seldevia.services.preset.util.PresetInfo;
import com.seldevia.services.preset.util.PresetServiceLocator;
import com.seldevia.services.preset.util.PresetServiceUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * DESCRIPTION: The Preset Service is a business object manager used to create,
 * modify, remove and query Preset Packages.
 */

@SuppressWarnings("deprecation")
public class PresetServiceImpl extends DfService implements PresetService
{
  public static final String copyright = "";
  
  /**
   * Returns the vendor constant declared among the fields at the end of the class.
   */
  public String getVendorString() {
      return SERVICE_VENDOR_STRING;
    }

    public String getVersion() {
      return SERVICE_VERSION;
    }

    /**
     * Compatibility and feature checks defer wholly to DfService; this class adds no rules of its
     * own.
     */
    public boolean isCompatible(String arg0) {
      return super.isCompatible(arg0); 
    }

    public boolean supportsFeature(String arg0) {
      return super.supportsFeature(arg0); 
    }
  
  /**
  * Set the preset context for a PresetService.  This method must be called after
  * creating a PresetService instance and before any PresetService methods will succeed.
  * @param presetContext - The preset context for this PresetService.
  * <br>
  * @throws PresetServiceException
  */
  public synchronized void setContext(PresetContext presetContext) throws PresetServiceException
  {
    // The context is stored first because getPresetContext, used by each of the following lines,
    // throws IllegalStateException while m_presetContext is null.
    m_presetContext = presetContext;
    // The local instance path is the context's local path with "/Preset Packages" appended. Every
    // registry findResource and saveResource call receives it alongside the registry path.
    m_localInstancePath = getPresetContext().getPresetLocalPath() + INSTANCE_FOLDER;
    // The local directory is checked here, before any repository work begins.
    PresetServiceUtil.validateDirectory(m_localInstancePath);

    try
    {
      // initGlobalRepository already catches its own failures and leaves m_repositoryService null,
      // and anything it still throws is dropped here, so setContext goes on. Later calls detect
      // the missing repository through verifyGlobalRegistryRepositoryAvailable.
      initGlobalRepository(presetContext);
    }
    catch(Exception e)
    {
    }
    
    // Definitions are read through a fresh authentication user session. The loader receives
    // whatever repository service initGlobalRepository left behind.
    PackageDefinitionLoader pkgLoader = new PackageDefinitionLoader(getPresetContext(),
                                                                    getRepositoryService(),
                                                                    getNlsResources());
    m_pkgDefinitionList = pkgLoader.getPackageDefinitions(getUserSession());

    int cnt = m_pkgDefinitionList.size();
    // An empty definition list is fatal. The message gets the repository path as {0} and the
    // repository name as {1}. m_presetContext stays set and m_pkgDefinitionList keeps the empty
    // list.
    if (cnt < 1)
    {
      String msg = getNlsResources().getProperty("NO_PACKAGE_DEFINITIONS_FOUND");
      String formattedMsg = MessageFormat.format(msg,
                                                 getPresetContext().getPresetRepositoryPath(),
                                                 getPresetContext().getPresetRepository());
      throw new PresetServiceException(formattedMsg);
    }

    // The array copy serves getPresetPackageDefinitions. Lookups by name and new packages use
    // m_pkgDefinitionList instead.
    m_presetPackageDefinitions = new PresetPackageDefinition[cnt];
    for (int i = 0; i < cnt; i++)
    {
      PresetPackageDefinition pkgDef = (PresetPackageDefinition)m_pkgDefinitionList.get(i);
      m_presetPackageDefinitions[i] = pkgDef;
    }
    
    // The shared locator receives the context only after the definitions loaded, so a context that
    // failed the definition check never reaches it.
    com.seldevia.services.preset.util.PresetServiceLocator.setPresetContext(presetContext);
  }

  /**
   * Overrides the manager DfService would supply. getNlsResources caches its locale from whichever
   * manager is in place on first use, so setting a manager later does not change the message
   * language.
   */
  public void setSessionManager(IDfSessionManager sessMgr)
  {
    m_dfSessionManager = sessMgr;
  }

  /**
   * Get the IDfSessionManager for this service.  If none is set explicitly, 
   * return the default from DfService impl
   * {@inheritDoc}
   */
  @Override
  public IDfSessionManager getSessionManager()
  {
    // An explicitly set manager wins; otherwise the manager held by DfService is used.
    if ( m_dfSessionManager != null )
      return m_dfSessionManager ;
    else
      return super.getSessionManager() ;
  }

  /* (non-Javadoc)
   * @see com.seldevia.services.preset.PresetService#newPresetPackage()
   */
  public PresetPackage newPresetPackage() throws PresetServiceException
  {
    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    //  Create a new instance of the PresetPackage for return
    PresetPackageImpl preset = (PresetPackageImpl)InstanceFactoryImpl.eINSTANCE.createPresetPackage();

    //  Set up the new Preset package and copy defaults from definition.
    preset.setDefinitions(m_pkgDefinitionList);

    // getUserSession builds a new wrapper on each call and yields null when the context names no
    // authentication repository.
    preset.setUserSession(getUserSession());
    preset.setPresetContext(getPresetContext());

    return preset;
  }
  
  /**
   * Only the template's items are carried over; the new package's definitions, session and context
   * come from newPresetPackage.
   */
  public PresetPackage newPresetPackageFromTemplate(PresetPackage template)
                                        throws PresetServiceException
  {
    if (template == null)
      throw new IllegalArgumentException("The template argument cannot be null.");
    
    PresetPackage newPreset = newPresetPackage();   
    // EcoreUtil.copyAll deep-copies the item list, so the new package and the template share no
    // item objects.
    List existingItems = (List)EcoreUtil.copyAll(template.getItems());
    ((PresetPackageImpl)newPreset).getItems().addAll(existingItems);
    
    return newPreset;
  }

  public ScopeSet newScopeSet()
  {
    // Scope sets need no context, unlike scopes, so this works before setContext.
    ScopeSet newScopeSet = InstanceFactory.eINSTANCE.createScopeSet();
    return newScopeSet;
  }

  public Scope newScope(ScopeDefinition scopeDef)
  {
    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    // A null definition is reported as IllegalStateException, not IllegalArgumentException.
    if (scopeDef == null)
      throw new IllegalStateException("Scope Definition cannot be null.");

    Scope newScope = InstanceFactory.eINSTANCE.createScope();
    newScope.setScopeDefinition(scopeDef);

    return newScope;
  }

  public PresetSyncService newPresetSyncService()
  {
    // Each call builds a new sync service bound to the current session manager and message
    // resources.
    return new PresetSyncServiceImpl(getSessionManager(),
                                     getNlsResources());
  }

  public PresetEventNotificationService newPresetEventNotificationService()
  {
    // Each call returns a new, independent notification service.
    return new PresetEventNotificationServiceImpl();
  }

  public PresetPackageDefinition[] getPresetPackageDefinitions()
  {
    // Returns the internal array itself, which stays null until setContext has loaded definitions
    // at least once.
    return m_presetPackageDefinitions;
  }

  public PresetPackageDefinition getPresetPackageDefinition(String pkgDefinitionName)
  {
    PresetPackageDefinition pkgDef = null;
    // Linear search by exact name, and the first match wins. No match gives null, while a null
    // name or a service without context throws NullPointerException.
    Iterator<PresetPackageDefinition> pkgDefsIter = m_pkgDefinitionList.iterator();
    while(pkgDefsIter.hasNext())
    {
      pkgDef = pkgDefsIter.next();
      if (pkgDefinitionName.equals(pkgDef.getName()))
        return pkgDef;
    }

    return null;
  }

  public ScopeDefinition getScopeDefinition(String packageDefinitionName, String scopeName)
  {
    ScopeDefinition scopeDef = null;
    Iterator<PresetPackageDefinition> pkgDefsIter = m_pkgDefinitionList.iterator();
    while(pkgDefsIter.hasNext())
    {
      PresetPackageDefinition pkgDef = pkgDefsIter.next();
      // The search stops at the first package definition with this name. If that definition lacks
      // the scope, its getScopeDefinition result is returned and later definitions are not
      // consulted.
      if (packageDefinitionName.equals(pkgDef.getName()))
      {
        scopeDef = pkgDef.getScopeDefinition(scopeName);
        break;
      }
    }

    return scopeDef;
  }

  public PresetPackageCollection getPresetPackageCollection(QueryConfigurator configurator)
                     throws PresetServiceException
  {
    PresetPackageCollection col = null;
    // Repository availability is checked before the collection is built; any DfException raised
    // while building it becomes a PresetServiceException.
    verifyGlobalRegistryRepositoryAvailable();
   
    try
    {
      col = new PresetPackageCollectionImpl(getRepositoryService(), configurator, getPresetContext());
    }
    catch(DfException dfe)
    {
      String msg = getNlsResources().getProperty("QUERY_FOR_PRESET_PACKAGES_ERROR");
      throw new PresetServiceException(msg, dfe);
    }
    return col;
  }

  public PresetPackage getPresetPackageByScope(ScopeSet scopeSet) throws PresetServiceException
  {
    if (scopeSet == null)
      throw new IllegalArgumentException("scopeSet argument cannot be null");

    // An empty scope list is rejected as well as a null set, because no key could be built from
    // it.
    if (scopeSet.getScopes().size() < 1)
      throw new IllegalArgumentException("The scopeSet argument must contain a non-empty list of Scopes");

    PresetPackage preset = null;

    verifyGlobalRegistryRepositoryAvailable();

    // The scope set is reduced to a single key string. A null key skips the query and yields a
    // null result.
    String scopeKey = PresetServiceUtil.getScopeSetKey(scopeSet);

    if (scopeKey != null)
    {
      IDfSession  session = null;
      IDfCollection iCollection = null;

      StringBuffer buf = new StringBuffer(200);
      buf.append("select r_object_id from dmc_preset_package ");
      buf.append(" where scope_key = '");
      buf.append(escapeDqlLiteral(scopeKey));
      buf.append("'");
      // Only packages filed under the global repository's instance folder match. The key is
      // escaped for the quoted literal; the folder path is inserted as it stands.
      buf.append(" and FOLDER('" + m_repositoryInstancePath + "')");

      String dql = buf.toString();

      String objectId = null;
      try
      {
        session = getRepositoryService().getSession();
        IDfQuery query = (IDfQuery)(DFCUtil.getDfClientX().getQuery());
        query.setDQL(dql);

        iCollection = query.execute(session, IDfQuery.DF_READ_QUERY);

        // If several rows match, the last one read supplies the id.
        while (iCollection.next())
        {
          objectId = iCollection.getString("r_object_id");
        }

        // Closing and nulling the collection on success keeps the finally block from closing it a
        // second time.
        iCollection.close();
        iCollection = null;
      }
      catch(DfException dfe)
      {
        String msg = getNlsResources().getProperty("QUERY_FOR_PACKAGE_BY_SCOPE");
        throw new PresetServiceException(msg, dfe);
      }
      finally
      {
        if (session != null)
          getRepositoryService().releaseSession(session);

        if (iCollection != null)
        {
          try { iCollection.close(); } catch(DfException ex){}
        }
      }

      if (objectId != null)
      {
        // A second lookup resolves the id to its object name and loads the full package from the
        // registry, with definitions and sessions wired in.
        preset = getPresetPackageById(new DfId(objectId));
      }
    }
    return preset;
  }

  public PresetPackage getPresetPackageByName(String objName) throws PresetServiceException
  {
    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    if (objName == null)
      throw new IllegalArgumentException("objName argument cannot be null");
    
    // The session manager falls back to DfService's, so this check only fails when neither source
    // has one.
    if ( getSessionManager() == null )
      throw new IllegalArgumentException("This method requires the PresetService to be created with a non-null IDfSessionManager" ) ;

    // The path is namespace, instance folder and name. For the name "Alpha" it is "presets/Preset
    // Packages/Alpha".
    String objPath = getPathForPackageInstance(objName);
    PresetPackage preset = null;
    try
    {
      // Yields null when the registry has no resource at that path or the global repository
      // service is missing.
      preset = loadPresetPackageFromRegistry(objPath);
    }
    catch(DfException e)
    {
      String msg = getNlsResources().getProperty("GET_PACKAGE_ERROR");
      String formattedMsg = MessageFormat.format(msg, objName);
      throw new PresetServiceException(formattedMsg, e);
    }
    
    return preset;    
  }

  /**
   * {@inheritDoc}
   * @see com.seldevia.services.preset.PresetService#getPresetPackageById(com.seldevia.fc.common.IDfId)
   */
  public PresetPackage getPresetPackageById(IDfId objId) throws PresetServiceException
  {
    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    if (objId == null)
      throw new IllegalArgumentException("objId argument cannot be null");

    if ( getSessionManager() == null )
      throw new IllegalArgumentException("This method requires the PresetService to be created with a non-null IDfSessionManager" ) ;

    PresetPackage preset = null;
    String objPath = null; 
    try
    {
      // The id is resolved to an object name in the global repository and then to the same path a
      // name lookup would use. A missing object surfaces as a DfException kept as the cause, and
      // updatePresetInfoForDeletedPackages tests that cause to spot deleted packages.
      objPath = getNamespacePathForId( objId );
      preset = loadPresetPackageFromRegistry(objPath);
    }
    catch(DfException e)
    {
      String msg = getNlsResources().getProperty("GET_PACKAGE_ERROR");
      String formattedMsg = MessageFormat.format(msg, objId);
      throw new PresetServiceException(formattedMsg, e);
    }
    
    return preset;    
  }

  public PresetPackage[] getAllPresetPackagesContainingScope(String scopeName,
                                                             String scopeValue)
                                                             throws PresetServiceException
  {

    IDfSession session = null;
    IDfCollection col  = null;

    PresetPackage[] packages = null;
    // Joins packages to their scope relation rows through parent_id and matches any entry of the
    // repeating scope_values. DISTINCT lists a package once when several of its relation rows
    // match. Unlike the other queries, no folder restriction applies.
    String strQry = "select distinct p.r_object_id from dmc_preset_package p, " +
    		            "dmc_config_scope_relation c " +
                    "where  p.r_object_id=c.parent_id and scope_name = '" +
                    escapeDqlLiteral(scopeName) + "' and any scope_values = '" +
                    escapeDqlLiteral(scopeValue) + "' enable(row_based)";

    try
    {
      session = getRepositoryService().getSession();
      IDfQuery query = (IDfQuery)(DFCUtil.getDfClientX().getQuery());

      query.setDQL(strQry);
      col = query.execute(session, IDfQuery.DF_READ_QUERY);

      ArrayList<PresetPackage> pkgs = new ArrayList<PresetPackage>();
      // Each package is loaded while the collection is still open.
      while(col.next())
      {
        String strObjId = col.getString("r_object_id");
        // A PresetServiceException from the nested load is not caught here; it propagates after
        // the finally block closes the collection and releases the session. An entry is null when
        // the registry has no resource for that object's name.
        pkgs.add(getPresetPackageById(new DfId(strObjId)));
      }

      packages = pkgs.toArray(new PresetPackage[pkgs.size()]);
    }
    catch(DfException dfe)
    {
      String msg = getNlsResources().getProperty("QUERY_FOR_ALL_PACKAGES_CONTAINING_SCOPE_ERROR");
      String formattedMsg = MessageFormat.format(msg, scopeName, scopeValue);
      throw new PresetServiceException(formattedMsg, dfe);
    }
    finally
    {
      // The collection is closed before the session is returned, and the session goes back through
      // the repository service's session manager.
      if (col != null)
        try { col.close();}catch(DfException e){}

      if (session != null)
        try { getRepositoryService().getSessionManager().release(session); } catch(DfException e){}
    }

    return packages;
  }

  /* (non-Javadoc)
   * @see com.seldevia.services.preset.PresetService#getAllPresetPackages()
   */
  public PresetPackage[] getAllPresetPackages() throws PresetServiceException
  {
    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    PresetPackage[] pkgs = null;

    // A sync service of this class's own implementation supplies all packages through loadAll. Any
    // other sync service, or none, takes the query path below.
    PresetSyncService syncService = getPresetContext().getSyncService();

    if (syncService != null && syncService instanceof PresetSyncServiceImpl)
    {
      pkgs = ((PresetSyncServiceImpl)syncService).loadAll();
    }
    else
    {
      IDfSession session = null;
      IDfCollection iCollection = null;
      SortedSet<String> names = new TreeSet<String>();

      try
      {
        verifyGlobalRegistryRepositoryAvailable();
        session = getRepositoryService().getSession();
        IDfQuery query = (IDfQuery)(DFCUtil.getDfClientX().getQuery());

        String dql = null;
        int count = 0;

        // First get the number of packages
        StringBuffer buf = new StringBuffer(200);
        // The count is read first so the result array can be sized before any package is loaded.
        buf.append("select count(*) as pkg_count from dmc_preset_package ");
        buf.append(" where FOLDER('" + m_repositoryInstancePath + "')");

        dql = buf.toString();

        query.setDQL(dql);
        iCollection = query.execute(session, IDfQuery.DF_READ_QUERY);

        while (iCollection.next())
        {
          count = iCollection.getInt("pkg_count");
        }

        iCollection.close();
        iCollection = null;


        // The array length is fixed by the count, before the names are read.
        pkgs = new PresetPackage[count];

        // Get the Preset names in alphabetical order
        StringBuffer buf2 = new StringBuffer(200);
        // Only object_name is used. Names go into a TreeSet, so packages come back in alphabetical
        // order and duplicate names collapse into one entry.
        buf2.append("select r_object_id, object_name from dmc_preset_package ");
        buf2.append(" where FOLDER('" + m_repositoryInstancePath + "')");

        dql = buf2.toString();

        query.setDQL(dql);
        iCollection = query.execute(session, IDfQuery.DF_READ_QUERY);

        while (iCollection.next())
        {
          names.add(iCollection.getString("object_name"));
        }

        iCollection.close();
        iCollection = null;       
      }
      catch(DfException dfe)
      {
        String msg = getNlsResources().getProperty("GET_ALL_PACKAGES_ERROR");
        throw new PresetServiceException(msg, dfe);
      }
      finally
      {
        if (session != null)
          getRepositoryService().releaseSession(session);

        if (iCollection != null)
        {
          try { iCollection.close(); } catch(DfException ex){}
        }
      }

      // Each name is loaded by path. The index advances only for non-null packages, so loaded
      // packages sit at the front and any unfilled slots stay null.
      Iterator<String> iter = names.iterator();
      int i = 0;
      while(iter.hasNext())
      {
        String name = (String)iter.next();
        PresetPackage pkg = getPresetPackageByName(name);
        if (pkg != null)
        {
          pkgs[i] = pkg;
          i++;
        }
      }  
    }

    return pkgs;  
  }

  public void destroyPresetPackageById(IDfId objId) throws PresetServiceException
  {
    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    if (objId == null)
      throw new IllegalArgumentException("objId argument cannot be null");

    // A package the registry does not yield ends the call silently, before any availability, lock
    // or permission check.
    PresetPackage preset = getPresetPackageById(objId);
    if (preset == null)
      return;

    // Order matters: availability, then no lock by anyone, then RELATE permission on the location
    // objects. Only then is the registry entry deleted.
    verifyGlobalRegistryRepositoryAvailable();

    // Verify that the package may potentially be deleted
    verifyPackageNotLocked(preset);

    // Verify that the user has privileges to delete.
    verifyUsersRelatePermission(preset);

    String objPath = null;
    try
    {
      // The path is re-derived from the object's current name, and a null path skips the delete
      // but still fires the event.
      objPath = getNamespacePathForId( objId );
      if ( objPath != null )
        getRepositoryService().getRegistry().deleteResource(objPath);
    }
    catch(DfException e)
    {
      String msg = getNlsResources().getProperty("DELETE_ERROR");
      String formattedMsg = MessageFormat.format(msg, objId);
      throw new PresetServiceException(formattedMsg, e);
    }

    // The event carries code 1 with the deleted package as the old value and null as the new one,
    // and is sent only after the registry delete returned.
    PresetEvent notification = new PresetEventImpl(this, 1, preset, null);
    List<PresetEvent> events = new ArrayList<PresetEvent>(1);
    events.add(notification);
    fireEvents(events);
  }

  /*
   * For each preset info in the user's repository whose package no longer
   * exists, detach the location aspect from the object.
   *
   * @throws PresetServiceException
   */
  public void updatePresetInfoForDeletedPackages() throws PresetServiceException
  {
    IDfSession dfSession = null;
    try
    {
      // Uses the user's repository session rather than the global repository session; it is
      // released in the finally block.
      dfSession = getUserSession().getDfSession();

      // Caches per package id whether the package is gone. Three infos pointing at one package
      // cost a single lookup.
      Map<String, Boolean> deletedPkgIdState = new HashMap<String, Boolean>();
      List<PresetInfo> allInfos = PresetServiceUtil.getAllPresetInfo(dfSession, 
                                                                      getPresetContext());
      for (PresetInfo info : allInfos)
      {
        IDfId locId = info.getObjectId();
        // Infos whose object id is not a valid object id, or that belong to another repository,
        // are left alone.
        if (locId.isObjectId() && PresetServiceUtil.sameRepository(dfSession, locId))
        {
          String pkgId = info.getPackageId().getId();
          Boolean deleted = deletedPkgIdState.get(pkgId);
          if (deleted == null)
          {
            PresetPackage pkg = null;
            try
            {
              // A null package or a cause of DfObjectNotFoundException counts as deleted. Any
              // other failure counts as still existing, so the info is kept.
              pkg = getPresetPackageById(info.getPackageId());
              if (pkg == null)
                deleted = true;
              else
                deleted = false;
            }
            catch (PresetServiceException dnf)
            {
              if (dnf.getCause() instanceof DfObjectNotFoundException)
                deleted = true;
              else
                deleted = false;
            }
            deletedPkgIdState.put(pkgId, deleted);
          }
          // Only infos of deleted packages lose their location aspect; the rest are untouched.
          if (deleted)
          {
            //If the package is deleted, remove it now. 
            PresetServiceUtil.detachLocationAspect(dfSession, locId, 
                                                   info.getRelationId());
          }
        }
      }
    }
    catch(DfException dfe)
    {
      String msg = getNlsResources().getProperty("DELETE_ERROR");
      throw new PresetServiceException(msg, dfe);
    }
    finally
    {
      if ( dfSession != null )
        getUserSession().releaseDfSession(dfSession);
    }  
  }
  
  /**
   * @param objName
   * @throws PresetServiceException
   */
  public void destroyPresetPackageByName(String objName) throws PresetServiceException
  {
    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    if (objName == null)
      throw new IllegalArgumentException("objName argument cannot be null");

    // Same sequence as destroying by id, except the caller's name drives both the lookup and the
    // delete path.
    PresetPackage preset = getPresetPackageByName(objName);
    if (preset == null)
      return;

    verifyGlobalRegistryRepositoryAvailable();

    // Verify that the package may potentially be deleted
    verifyPackageNotLocked(preset);

    // Verify that the user has privileges to delete.
    verifyUsersRelatePermission(preset);

    // The path comes from the given name, which is the same path the lookup above used.
    String objPath = getPathForPackageInstance(objName);

    if (objPath != null)
    {
      try
      {
        getRepositoryService().getRegistry().deleteResource(objPath);
      }
      catch(DfException e)
      {
        String msg = getNlsResources().getProperty("DELETE_ERROR");
        String formattedMsg = MessageFormat.format(msg, objName);
        throw new PresetServiceException(formattedMsg, e);
      }
    }
    
    // Code 1 with the removed package and no new one, fired only after a successful delete or when
    // no path was produced.
    PresetEvent notification = new PresetEventImpl(this, 1, preset, null);
    List<PresetEvent> events = new ArrayList<PresetEvent>(1);
    events.add(notification);
    fireEvents(events);
  }

  /**
   * <br>
   * @param preset
   * @throws PresetServiceException
   * @return IDfId
   */
  public IDfId savePresetPackage(PresetPackage preset, boolean overwrite)
                    throws PresetServiceException
  {
    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    if (preset == null)
      throw new IllegalArgumentException("preset argument cannot be null");

    // Checks run before any change: repository availability, the authentication user's lock on a
    // saved package, then RELATE permission. setUserSessionAttributes then writes the last
    // modifier and repository onto the in-memory package, which keeps them even if a later check
    // fails.
    verifyGlobalRegistryRepositoryAvailable();

    // Verify that the user running this service has the lock on the object.
    verifyAuthUserHasLock(preset);
    verifyUsersRelatePermission(preset);
    // Set the last modifier and authentication repository attributes
    setUserSessionAttributes(preset);

    // *****************************************************************************
    // Verification section to ensure that the package does not break any current
    // locks in place on other presets. Also ensure that none of the scopes in this
    // package intersect with scopes of other packages.
    // *****************************************************************************
    IDfId newDfId = null;
    // A null object id marks a package never saved, which selects the create event and error
    // message below.
    IDfId id = preset.getObjectId();
    String name = preset.getName();
    // The path follows the current name and is recomputed if a default name is assigned.
    String path = getPathForPackageInstance(name);
    boolean isNew = false;
    PresetPackage existingNamePkg = null;
    List<PresetEvent> events = new ArrayList<PresetEvent>(1);

    // Check if this is an new Preset.
    if (id == null)
    {
      isNew = true;
    }

    // Use a default name if none is set
    if (name == null)
    {
      // The generated name is written into the package itself before the duplicate checks.
      name = getDefaultName();
      preset.setName(name);
      path = getPathForPackageInstance(name);
    }

    try
    {
      // Looks up whatever package already occupies this name in the registry.
      existingNamePkg = getRepositoryService().getRegistry().findResource(path, m_localInstancePath);
    }
    catch(DfException e)
    {
      String msg = getNlsResources().getProperty("GET_PACKAGE_ERROR");
      String formattedMsg = MessageFormat.format(msg, name);
      throw new PresetServiceException(formattedMsg, e);
    }
    
    List<String> deleteList = new ArrayList<String>(2);
    // A name clash without overwrite is fatal before anything is queued or saved.
    if (existingNamePkg != null && !overwrite)
    {
      String msg = getNlsResources().getProperty("DUPLICATE_NAME_ERROR");
      String formattedMsg = MessageFormat.format(msg, name);
      throw new PresetServiceException(formattedMsg);
    }

    // If the name already exist, and yet the Package Ids differ, then delete the old item.
    if (existingNamePkg != null)
    {
      // The existing entry counts as the same package only for a saved package with an equal
      // object id; a new package never matches.
      boolean sameObject = isNew == false &&
                           existingNamePkg.getObjectId().equals(preset.getObjectId());

      if (!sameObject)
      {
        verifyPackageNotLocked(existingNamePkg);
        // A clashing package is queued for deletion by its "/Preset Packages/<name>" path, which
        // saveResource receives with the package, and a code 1 removal event is queued for it.
        String deletePath = "/Preset Packages/" + existingNamePkg.getName();
        deleteList.add(deletePath);
        PresetEventImpl notification = new PresetEventImpl(this,
                                                           1,
                                                           existingNamePkg,
                                                           null);
        events.add(notification);
      }
    }

    // Check whether the scope specified by this package already exists in any other package.
    ScopeSet configScope = preset.getConfigScope();
    if (configScope != null)
    {
      // The scope check mirrors the name check, but finds the occupant by scope key and compares
      // ids as strings.
      PresetPackage existingScopePkg = getPresetPackageByScope(configScope);
      if (existingScopePkg != null && !overwrite)
      {
        String msg = getNlsResources().getProperty("DUPLICATE_SCOPE_ERROR");
        String formattedMsg = MessageFormat.format(msg, name);
        throw new PresetServiceException(formattedMsg);
      }
      
      if (existingScopePkg != null)
      {
        boolean sameObject = isNew == false && 
                             existingScopePkg.getObjectId().getId().equals( preset.getObjectId().getId() );
        if ( !sameObject )
        {
          verifyPackageNotLocked(existingScopePkg);
          // If the scope already exist, and yet the Package Ids differ, then delete the old item.
          String deletePath = "/Preset Packages/" + existingScopePkg.getName();
          // A package that clashes on both name and scope is queued and announced once. Example:
          // saving package B with overwrite true, where A holds the name and C the scope, queues A
          // and C and leads to events [remove A, remove C, modify B].
          if (!deleteList.contains(deletePath))
          {
            deleteList.add(deletePath);
            PresetEventImpl notification = new PresetEventImpl(this, 1, existingScopePkg, null);
            events.add(notification);
          }
        }
      }
    }
        
    if (isNew)
    {
      // A new package yields code 0 with no old value and the package as the new one.
      PresetEventImpl notification = new PresetEventImpl(this, 0, null, preset); 
      events.add(notification);
    }
    else
    {
      // The stored original is reloaded before the save, so the code 2 event pairs the registry
      // state with the in-memory changes.
      PresetPackage original = getPresetPackageById(preset.getObjectId());
      PresetEventImpl notification = new PresetEventImpl(this, 2, original, preset);
      events.add(notification);
    }

    String errId = (isNew ? "CREATE_NEW_PACKAGE_FAILED"
                          : "SAVE_PACKAGE_FAILED");
    // Events are fired only after savePresetPackageToRegistry returned a non-null id; it throws on
    // any failure.
    newDfId = savePresetPackageToRegistry(preset, path, errId, deleteList);
    fireEvents(events);

    return newDfId;
  }

  /**
   * This method may be used to save a preset with a name that is different from what it was
   * retrieved with.  The 'overwrite' boolean can be set to true to overwrite an existing preset with
   * the same name.
   * <br>
   * @param preset
   * @param name  - The name to be used
   * @param overwrite
   * @throws PresetServiceException
   * @return IDfId
   */
  public IDfId savePresetPackageAsNew(PresetPackage preset, String name, boolean overwrite)
                      throws PresetServiceException
  {
    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    // An empty name is rejected just like a null one.
    if (name == null || name.length() <= 0)
      throw new IllegalArgumentException("name argument cannot be null");

    if (preset == null)
      throw new IllegalArgumentException("preset argument cannot be null");

    // Make a deep copy of the specified preset
    PresetPackage newPreset = (PresetPackage)EcoreUtil.copy((EObject)preset);
    // Clear the current objectId so that this preset is treated as a new Preset.
    ((PresetPackageImpl)newPreset).setObjectId(null);
    // set name of the specified Package
    newPreset.setName(name);

    // The deep copy leaves the caller's package untouched, and its cleared id makes
    // savePresetPackage treat it as new. verifyAuthUserHasLock then returns at once and a code 0
    // event is produced.
    return savePresetPackage(newPreset, overwrite);
  }

  /**
   * get the vstamp on the Preset object specified
   * <br>
   * @param preset
   * @throws PresetServiceException
   * @return int
   */
  public int getPresetPackageVStamp(PresetPackage preset)
                throws PresetServiceException
  {
    if (preset == null)
      throw new IllegalArgumentException("The preset argument cannot be null");

    IDfId presetId = preset.getObjectId();

    // An unsaved or null id gives -1 without a query.
    if (presetId == null || !presetId.isObjectId() || presetId.isNull())
    {
      return -1;
    }
    
    IDfCollection iCollection = null;
    
    StringBuffer buf = new StringBuffer(200);
    buf.append("select i_vstamp from dmc_preset_package ");
    buf.append(" where r_object_id = '");
    buf.append(presetId.getId());
    buf.append("'");

    String dql = buf.toString();

    int vstamp = -1;
    IDfSession session = null;
    try
    {
      session = getRepositoryService().getSession();
      IDfQuery query = (IDfQuery)(DFCUtil.getDfClientX().getQuery());
      query.setDQL(dql);

      iCollection = query.execute(session, IDfQuery.DF_READ_QUERY);

      // If several rows came back, the last one wins; no row leaves -1.
      while (iCollection.next())
      {
        vstamp = iCollection.getInt("i_vstamp");
      }

      iCollection.close();
      iCollection = null;
    }
    catch(DfException dfe)
    {
      // The error message names the package, falls back to its id string, and as a last resort to
      // an empty string.
      String name = preset.getName();
      if (name == null || name.length() <= 0)
      {
        name = preset.getObjectId().getId();
      }
      if (name == null || name.length() <= 0)
      {
        name = "";
      }

      String msg = getNlsResources().getProperty("ERROR_GETTING_VSTAMP");
      String formattedMsg = MessageFormat.format(msg, name);
      throw new PresetServiceException(formattedMsg, dfe);
    }
    finally
    {
      if (session != null)
          getRepositoryService().releaseSession(session);

        if (iCollection != null)
        {
          try { iCollection.close(); } catch(DfException ex){}
        }
    }

    return vstamp;
  }

  /**
   * Lock the specified preset package for the authentication user.
   * A preset that has not been saved yet counts as locked.
   * <br>
   * @return boolean
   * @throws PresetServiceException
   */
  public boolean lockPresetPackage(PresetPackage preset) throws PresetServiceException
  {
    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    boolean isLocked = false;

    String presetName = preset.getName();
    IDfId presetId = preset.getObjectId();
    // An unsaved package counts as locked and returns true without any repository call or
    // permission check.
    if ( presetId == null || !presetId.isObjectId() ||  presetId.isNull() )
      return true;

    verifyGlobalRegistryRepositoryAvailable();
    // RELATE permission on the location objects is checked before the registry lock is requested.
    verifyUsersRelatePermission(preset);
    
    String userName = getUserSession().getAuthenticationUserName();

    String msg = null;
    try
    {
      String path = getPathForPackageInstanceByObjectId(presetId);
      // The registry lock is keyed by the path derived from the stored object's name and reports
      // whether the lock was obtained.
      isLocked = getRepositoryService().getRegistry().lockResource(path, userName);
    }
    catch(DfException dfe)
    {
      msg = getNlsResources().getProperty("ERROR_RESERVING_PRESET_FOR_EDIT");
      String formattedMsg = MessageFormat.format(msg, presetName);
      throw new PresetServiceException(formattedMsg, dfe);
    }

    if (isLocked)
    {
      // Only the implementation class records the lock holder on the in-memory package.
      if ( preset instanceof PresetPackageImpl )
        ((PresetPackageImpl)preset).setLockedBy(userName);
    }
    return isLocked;
  }

  public boolean unlockPresetPackage(PresetPackage preset) throws PresetServiceException
  {
    return unlockPresetPackage(preset, false);
  }

  public boolean unlockPresetPackage(PresetPackage preset, boolean force) throws PresetServiceException
  {
    if (preset == null)
      return false;

    if (getPresetContext() == null)
      throw new IllegalStateException("You must set the context before calling this method");

    boolean isUnlocked = false;

    verifyGlobalRegistryRepositoryAvailable();

    String presetName = preset.getName();
    IDfId presetId = preset.getObjectId();
    // A package with no recorded holder, or an unsaved one, counts as unlocked at once. The check
    // uses the in-memory lockedBy value, which this method sets to the empty string, not null,
    // after unlocking.
    if (preset.getLockedBy() == null || presetId == null || !presetId.isObjectId() || presetId.isNull())
      return true;

    String userName = getUserSession().getAuthenticationUserName();

    String msg = null;
    try
    {
      String path = getPathForPackageInstanceByObjectId( presetId);
      // force goes straight to the registry, which decides whether another user's lock may be
      // released.
      isUnlocked = getRepositoryService().getRegistry().unlockResource(path, userName, force);
    }
    catch(DfException dfe)
    {
      msg = getNlsResources().getProperty("ERROR_UNLOCKING_PRESET");
      String formattedMsg = MessageFormat.format(msg, presetName);
      throw new PresetServiceException(formattedMsg, dfe);
    }

    // Clearing lockedBy to the empty string keeps the in-memory package consistent with the
    // registry result.
    if (isUnlocked)
    {
      if ( preset instanceof PresetPackageImpl )
        ((PresetPackageImpl)preset).setLockedBy("");
    }

    return isUnlocked;
  }

  /**
   * Given a PackageInstance, this method attached all Selected Module Instance in 
   * the user repository within the user session to the PackageInstance by scope.
   * @param presetPackage
   * @throws DfException 
   * <br>
   * @throws PresetServiceException
   */
  public void updatePresetPackageLocationScope(PresetPackage presetPackage)
                throws DfException, PresetServiceException
  {
    IDfSession dfSession = null;
    try
    {
      // The user repository session is released in the finally block even when reconciliation
      // throws.
      dfSession = getUserSession().getDfSession();
      _updatePresetPackageLocationScope(dfSession, presetPackage);
    }
    finally
    {
      if ( dfSession != null )
        getUserSession().releaseDfSession(dfSession);
    }
  }
  
  /**
   * Reconciles the location records in the session's repository with the package's "location"
   * scope, in the numbered steps below. It saves the package when ids were added or removed, then
   * sweeps records of deleted packages.
   */
  private void _updatePresetPackageLocationScope(IDfSession dfSession, PresetPackage presetPackage)
                                                throws DfException, PresetServiceException
  {
    Scope locationScope = null;

    PresetContext presetContext = getPresetContext();

    // step 1: get the preset infos in this docbase that belong to the package.
    List<PresetInfo> allInfoInDocbase = 
            PresetServiceUtil.getAllPresetInfoInPackage(dfSession, 
                                                        presetPackage, 
                                                        presetContext);

    // step 2: get the location object ids of the package.
    List<String> allIdsInPackage = new ArrayList<String>();
    ScopeSet scopeSet = presetPackage.getConfigScope();
    if ( scopeSet != null )
    {
      // Only the scope named "location" takes part; other scopes are ignored.
      locationScope = scopeSet.getScopeWithName(LOCATION_SCOPE_NAME);
      
      if (locationScope != null)
        allIdsInPackage = locationScope.getValues();
    }

    if (locationScope == null)
    {
      // step 3: detach all modules in the same docbase if no @location@ scope.
      for (PresetInfo info : allInfoInDocbase)
      {
        // Without a location scope every info of the package in this repository is detached,
        // vanished objects are skipped, and the method returns without saving and without the
        // deleted-package sweep.
        try
        {
          PresetServiceUtil.detachLocationAspect(dfSession, info.getObjectId(), info.getRelationId());
        }
        catch(DfObjectNotFoundException ignore){}
      }
      return;
    }

    // Filter the IDs in this package such that
    //   -- the IDs belong to this Docbase
    List<String>validIdsInPackage = new ArrayList<String>();
    // Ids from other repositories are kept in the scope but skipped by every later step.
    for (String id : allIdsInPackage)
    {
      if (PresetServiceUtil.sameRepository(dfSession, new DfId(id)))
        validIdsInPackage.add(id);
    }

    List<String>deletedIdsInDocbase = new ArrayList<String>(); 

    // step 4: attach the location aspect to ids of the package that have no info
    //         in this docbase yet; remember the ids whose objects no longer exist.
    for (String id : validIdsInPackage)
    {
      // Each package id is compared with every info's object id to see whether it already carries
      // a record here.
      boolean idHasInfoInDocbase = false;
      for (PresetInfo info : allInfoInDocbase)
      {
        if ( id.equals(info.getObjectId().getId() ) )
        {
          idHasInfoInDocbase = true;
          break;
        }
      }
      
      if ( !idHasInfoInDocbase )
      {
        try
        {
          // Attaching to an object that no longer exists records its id so step 6 can drop it from
          // the scope.
          PresetServiceUtil.attachLocationAspect(dfSession, presetPackage, presetContext, new DfId(id));
        }
        catch(DfObjectNotFoundException e)
        {
          //keep a list of deletedIdsInDocbase to remove them from scope value later
          deletedIdsInDocbase.add( id );
        }
      }
    }

    // step 5: dirty infos of ids in the package only need their dirty flag cleared;
    //         other dirty infos (e.g. copies) add their object id to the package;
    //         infos that are not dirty are detached.
    List<String>newIdsInPackage = new ArrayList<String>();
    // Holds relation ids whose dirty flag and copy source are reset in step 6d.
    List<String>dirtyInfoInDocbase = new ArrayList<String>();
    for (PresetInfo info : allInfoInDocbase)
    {
      // An id already in the package with a dirty info only has its relation queued for clearing.
      // Any other dirty info has its object id queued as a new scope value and its relation queued
      // too. An info that is not dirty is detached.
      if ( validIdsInPackage.contains( info.getObjectId().getId() ) &&  info.getDirty() )
      {
        dirtyInfoInDocbase.add( info.getRelationId().getId() );
      }
      else if ( info.getDirty() )
      {
        String sourceObjId = info.getSourceObjectId().getId();
        if ( sourceObjId != null && validIdsInPackage.contains( sourceObjId ) )
        {
          newIdsInPackage.add( info.getObjectId().getId() );
          dirtyInfoInDocbase.add( info.getRelationId().getId() );
        }
        else
        {
          newIdsInPackage.add( info.getObjectId().getId() );
          dirtyInfoInDocbase.add( info.getRelationId().getId() );
        }
      }
      else
      {
        try
        {
          PresetServiceUtil.detachLocationAspect(dfSession, info.getObjectId(), info.getRelationId());
        }
        catch(DfObjectNotFoundException ignore){}
      }
    }

    //step 6: if IDs were removed or added from module instances, save the update to the presetPackage
    if ( !deletedIdsInDocbase.isEmpty() || !newIdsInPackage.isEmpty() )
    {
      //        a. remove deleted ids from scope
      for (String id : deletedIdsInDocbase)
        allIdsInPackage.remove( id );

      //        b. add the new module instance IDs to the scope
      for (String id : newIdsInPackage)
        if ( !allIdsInPackage.contains(id) )
          allIdsInPackage.add(id);

      // Example: the scope lists A and B, neither has an info, A's object is gone, and a dirty
      // info exists for C. Step 4 attaches B and records A, step 5 queues C, and the scope is
      // replaced with [B, C].
      locationScope.replaceAll(allIdsInPackage);

      //        c. lock the package, save, unlock the package
      boolean locked = false;
      try
      {
        // locked is set once lockPresetPackage returns, whatever it returns, so the finally block
        // unlocks only after a lock call that did not throw. The save uses overwrite true.
        this.lockPresetPackage(presetPackage);
        locked = true;
        this.savePresetPackage(presetPackage, true);
      }
      finally
      {
        if ( locked )
        {
          this.unlockPresetPackage(presetPackage);
          locked = false;
        }
      }
      //        d. for each id in the dirty list, retrieve from docbase and make it not dirty
      for (String relationId : dirtyInfoInDocbase)
      {
        // Dirty flags are cleared only after the package save succeeded, and only when step 6 ran;
        // otherwise dirty infos keep their flag.
        IDfPersistentObject presetInfo = dfSession.getObject(new DfId(relationId));
        presetInfo.setBoolean("is_dirty", false);
        presetInfo.setString("copy_source_id", null);
        presetInfo.save();
      }
    }

    // The closing sweep opens its own user session, separate from dfSession.
    updatePresetInfoForDeletedPackages();
	}
  
  
  /**
   * Single gate for context access; every public method that reads the context fails here with
   * IllegalStateException before setContext.
   */
  private PresetContext getPresetContext()
  {
    if (m_presetContext == null)
      throw new IllegalStateException("The PresetContext must be set before attempting this operation.");

    return m_presetContext;
  }


  /**
   * Get the first name available for this instance.
   * This is used if the caller to savePresetPackage does not provide a name in the 
   * PresetInstance.
   * <br>
   * @throws PresetServiceException
   * @return String
   */
  private String getDefaultName() throws PresetServiceException
  {
    // Finds a free default name in the global repository's instance folder.
    IDfSession session = null;
    IDfCollection iCollection = null;
    SortedSet<String> existingNames = new TreeSet<String>();

    String name = getNlsResources().getProperty("DEFAULT_PACKAGE_NAME");

    // Query for names that begin with the default name
    StringBuffer buf = new StringBuffer(200);
    buf.append("select r_object_id, object_name from dmc_preset_package ");
    buf.append(" where object_name like '");
    // The default name is followed by a % wildcard, so every stored name that starts with it is
    // collected.
    buf.append(name);
    buf.append("%'");
    buf.append(" and FOLDER('" + m_repositoryInstancePath + "')");
    buf.append(" order by object_name");

    String dql = buf.toString();

    try
    {
      session = getRepositoryService().getSession();
      IDfQuery query = (IDfQuery)(DFCUtil.getDfClientX().getQuery());
      query.setDQL(dql);

      iCollection = query.execute(session, IDfQuery.DF_READ_QUERY);

      while (iCollection.next())
      {
        existingNames.add(iCollection.getString("object_name"));
      }

      iCollection.close();
      iCollection = null;
    }
    catch(DfException dfe)
    {
      String msg = getNlsResources().getProperty("QUERY_FOR_DUPLICATE_NAME_ERROR");
      String formattedMsg = MessageFormat.format(msg, name);
      throw new PresetServiceException(formattedMsg, dfe);
    }
    finally
    {
      if (session != null)
        getRepositoryService().releaseSession(session);

      if (iCollection != null)
      {
        try { iCollection.close(); } catch(DfException ex){}
      }
    }

    name = getNlsResources().getProperty("DEFAULT_PACKAGE_NAME");

    // The plain default name is used when free. Otherwise numbers from 2 upward are tried, at most
    // once per collected name. Example: with the plain name and the numbered name 2 taken, 2 is
    // tried, then 3 is free and is returned.
    if (existingNames.contains(name))
    {
      int number = 2;
      Iterator<String> iter = existingNames.iterator();
      
      while(iter.hasNext())
      {
        name = MessageFormat.format(getNlsResources().getProperty("DEFAULT_PACKAGE_NAME_NUMBERED"),
                                    Integer.valueOf(number).toString());

        if (!existingNames.contains(name))
          break;

        number++;
      }
      // When the loop ends without finding a free number, the number after the last tried one is
      // used.
      name = MessageFormat.format(getNlsResources().getProperty("DEFAULT_PACKAGE_NAME_NUMBERED"),
                                  Integer.valueOf(number).toString());
      return name;
    }
    else
    {
      return name;
    }

  }

  /**
   * Doubles single quotes so the value can be used inside a quoted DQL literal.
   */
  private static String escapeDqlLiteral(String value)
  {
    // Doubling quotes keeps the value inside its literal: it's becomes it''s. Null stays null.
    return value == null ? null : value.replace("'", "''");
  }

  private void verifyGlobalRegistryRepositoryAvailable() throws PresetServiceException
  {
    // The service is null after a failed initGlobalRepository, and every registry operation
    // guarded by this check would otherwise fail on it.
    GlobalRepositoryService globalRepositoryService = getRepositoryService();

    if (globalRepositoryService == null)
    {
      String formattedMsg = null;

      String msg = getNlsResources().getProperty("UNABLE_TO_ACCESS_GLOBAL_REPOSITORY");
      formattedMsg = MessageFormat.format(msg, getPresetContext().getPresetRepository());

      throw new PresetServiceException(formattedMsg);
    }  
  }

  /**
   * Verify that the authentication user has RELATE permission to all of the
   * objects in this preset model.
   * <br>
   * @param preset
   * @throws PresetServiceException
   */
  private void verifyUsersRelatePermission(PresetPackage preset) throws PresetServiceException
  {
    // A null package passes, as does a package without a location scope or values.
    if (preset == null)
      return;

    if ( getUserSession() == null)
      throw new IllegalStateException("The authentication repository must be set before attempting this operation");

    if ( getSessionManager() == null )
      throw new IllegalArgumentException("This method requires the PresetService to be created with a non-null IDfSessionManager" ) ;

    ScopeSet scopeSet = preset.getConfigScope();
    if (scopeSet != null)
    {
      List<String> values = null;

      Scope scope = scopeSet.getScopeWithName(LOCATION_SCOPE_NAME);
      
      if (scope != null)
        values = scope.getValues();
      
      IDfSession session = null;

      if (values != null)
      {
        List<String> insufficientAccessObjectNames = new ArrayList<String>(4);
        Iterator<String> iter = values.iterator();

        while(iter.hasNext())
        {
          // Values that are not object ids are skipped without complaint.
          String idValue = (String)iter.next();
          IDfId objectId = new DfId(idValue);
          try
          {
            if (objectId != null && objectId.isObjectId())
            {
              // The repository is derived from the id itself, so objects in other repositories are
              // checked in a session of their own repository. A blank repository name aborts the
              // check.
              IDfDocbrokerClient docbrokerClient = DFCUtil.getDfClientX().getDocbrokerClient();
              String docbaseName = docbrokerClient.getDocbaseNameFromId(objectId);

              if (docbaseName == null || docbaseName.length() <= 0)
              {
                String msg = getNlsResources().getProperty("UNABLE_TO_VERIFY_RELATE_PERMISSION");
                String formattedMsg = MessageFormat.format(msg,
                                         getUserSession().getAuthenticationUserName());
                throw new PresetServiceException(formattedMsg);
              }
              
              // Each value takes a session from the session manager, which the finally block
              // returns.
              session = getSessionManager().getSession(docbaseName);
              IDfSysObject sysObj = (IDfSysObject)session.getObject(objectId);
              // Permits below RELATE are collected by object name, so all offending objects are
              // reported in one message. Objects that no longer exist are skipped.
              int permit = sysObj.getPermit();
              
              if (permit < IDfACL.DF_PERMIT_RELATE)
                insufficientAccessObjectNames.add(sysObj.getObjectName());
            }
          }
          catch (DfObjectNotFoundException dnf)
          {
            //This is fine, do nothing
            continue;
          }
          catch(DfException dfe)
          {
            String msg = getNlsResources().getProperty("UNABLE_TO_VERIFY_RELATE_PERMISSION");
            String formattedMsg = MessageFormat.format(msg, getUserSession().getAuthenticationUserName());
            throw new PresetServiceException(formattedMsg, dfe);
          }
          finally
          {
            if (session != null)
              getSessionManager().release(session);            
          }
        }

        // The list's toString form fills {1} of the message, with the authentication user as {0}.
        if (insufficientAccessObjectNames.size() > 0)
        {
          String msg = getNlsResources().getProperty("USER_DOES_NOT_HAVE_RELATE_PERMISSION");
          String formattedMsg = MessageFormat.format(msg,
                                                     getUserSession().getAuthenticationUserName(),
                                                     insufficientAccessObjectNames.toString());
          throw new PresetServiceException(formattedMsg);
        }
      }
    }
  }

  /**
   * Verify that the specified preset has no lock.
   * <br>
   * @param preset
   * @throws PresetServiceException
   */
  private void verifyPackageNotLocked(PresetPackage preset) throws PresetServiceException
  {
    IDfId objectId = preset.getObjectId();
    IDfSession session = null;
    try
    {
      session = getRepositoryService().getSession();
      // Any non-empty lock owner fails the check, including the current user, since no user
      // comparison is made here.
      IDfSysObject sysObj = (IDfSysObject)session.getObject(objectId);
      String lockOwner = sysObj.getLockOwner();

      if (lockOwner != null && lockOwner.length() > 0)
      {
        String msg = getNlsResources().getProperty("PACKAGE_CANNOT_BE_LOCKED_ERROR");
        String formattedMsg = MessageFormat.format(msg, preset.getName(), lockOwner);
        throw new PresetServiceException(formattedMsg);
      }
    }
    catch(DfException dfe)
    {
      String msg = getNlsResources().getProperty("UNABLE_TO_LOCK_STATUS");
      String formattedMsg = MessageFormat.format(msg, preset.getName());
      throw new PresetServiceException(formattedMsg, dfe);
    }
    finally
    {
      if (session != null)
        getRepositoryService().releaseSession(session);
    }
  }
  
  /**
   * Verify that the specified preset is locked by the authentication user, but don't modify 
   * the preset in any way.
   * <br>
   * @param preset
   * @throws PresetServiceException
   */
  private void verifyAuthUserHasLock(PresetPackage preset) throws PresetServiceException
  {
    if (preset == null)
      return;

    if ( getUserSession() == null)
      throw new IllegalStateException("The authentication repository must be set before attempting this operation");

    if ( getSessionManager() == null )
      throw new IllegalArgumentException("This method requires the PresetService to be created with a non-null IDfSessionManager" ) ;

    String authUserName = getUserSession().getAuthenticationUserName();

    IDfId objectId = preset.getObjectId();

    // An unsaved package has nothing to lock and passes.
    if (objectId == null)
    {
      return;
    }
    IDfSession session = null;

    try
    {
      session = getRepositoryService().getSession();
      IDfSysObject sysObj = (IDfSysObject)session.getObject(objectId);
      String lockOwner = sysObj.getLockOwner();  

      if (lockOwner != null && lockOwner.length() > 0)
      {
        // The lock must exist and the stored locked_by attribute must equal the authentication
        // user name. A missing lock raises a different error from a lock held by someone else.
        String reservedBy = sysObj.getString("locked_by");
        if (!authUserName.equals(reservedBy))
        {
          String msg = getNlsResources().getProperty("LOCKED_BY_ANOTHER_USER_ERROR");
          String formattedMsg = MessageFormat.format(msg, preset.getName(), reservedBy);
          throw new PresetServiceException(formattedMsg);
        }      
      }
      else
      {
        String msg = getNlsResources().getProperty("PACKAGE_MUST_BE_LOCKED_ERROR");
        String formattedMsg = MessageFormat.format(msg,
                                  preset.getName(),
                                  getUserSession().getAuthenticationUserName());
        throw new PresetServiceException(formattedMsg);
      }

    }
    catch(DfException dfe)
    {
      String msg = getNlsResources().getProperty("UNABLE_TO_VERIFY_AUTH_USER_HAS_LOCK");
      String formattedMsg = MessageFormat.format(msg,
                                   preset.getName(),
                                   getUserSession().getAuthenticationUserName());
      throw new PresetServiceException(formattedMsg, dfe);
    }
    finally
    {
      if (session != null)
        getRepositoryService().releaseSession(session);
    }
  }


  /**
   * Verify that the user running this Preset Service is a Preset Coordinator.
   * <br>
   * @throws PresetServiceException
   */
  private void verifyUsersPresetCoordinatorCapability() throws PresetServiceException
  {
    if ( getSessionManager() == null )
      throw new IllegalArgumentException("This method requires the PresetService to be created with a non-null IDfSessionManager" ) ;

    if ( getUserSession() == null)
      throw new IllegalStateException("The authentication repository must be set before attempting this operation");

    // Requires both a session manager and an authentication repository before asking whether the
    // authentication user is a preset coordinator.
    if (!getUserSession().isUserAPresetCoordinator())
    {
      String msg = getNlsResources().getProperty("USER_NOT_COORDINATOR");
      String formattedMsg = MessageFormat.format(msg,
                                getUserSession().getAuthenticationUserName(),
                                getUserSession().getAuthenticationRepository());
      throw new PresetServiceException(formattedMsg);
    }
  }

  private AuthenticationUserSession getUserSession() throws PresetServiceException
  {
    AuthenticationUserSession ausSession = null;
    String repositoryName = getPresetContext().getAuthenticationRepository();

    if (repositoryName != null)
    {
      // Nothing is cached; each call builds a new wrapper from the current session manager, so an
      // acquire and its release may go through different wrapper objects.
      ausSession = new AuthenticationUserSession(getSessionManager(), 
                                                 repositoryName, 
                                                 getNlsResources());
    }
    
    return ausSession;
  }

  /**
   * Obtain the name of the authentication user and authentication repository and set these values
   * in the PresetPackage Object
   * <br>
   * @param preset
   * @throws PresetServiceException
   */
  private void setUserSessionAttributes(PresetPackage preset) throws PresetServiceException
  {
    IDfSession session = null;
    try
    {
      session = getUserSession().getDfSession();
      String userName = session.getLoginUserName();
      // Only the implementation class receives the login user name as last modifier and the
      // docbase name as last authentication repository.
      if (preset instanceof PresetPackageImpl)
      {
        ((PresetPackageImpl)preset).setLastModifier(userName);

        String repository = session.getDocbaseName();
        ((PresetPackageImpl)preset).setLastAuthenticationRepository(repository);
      }
    }
    catch(DfException dfe)
    {
        String msg = getNlsResources().getProperty("SESSION_ACCESS_ERROR_1");
      throw new PresetServiceException(msg, dfe);
    }
    finally
    {
      if (session != null)
        getUserSession().releaseDfSession(session);
    }
  }

  /**
   * Returns the registry path for the package with the given object id.
   */
  private String getNamespacePathForId(IDfId objId) throws DfException
  {
    String objPath = null;
    String objName = null;
    IDfSession grSession = getRepositoryService().getSession();
    try
    {
      // A missing object surfaces as a DfException from getObject and is rethrown after the
      // session is released.
      IDfSysObject sysObj = (IDfSysObject)grSession.getObject( objId );
      objName = sysObj.getObjectName();
      objPath = getPathForPackageInstance( objName );
    }
    catch(DfException dfe)
    {
      throw dfe;
    }
    finally
    {
      if ( grSession != null )
        getRepositoryService().releaseSession( grSession );
    }
    
    return objPath;
  }

  private String getPathForPackageInstance(String instanceName)
  {
    StringBuilder sb = new StringBuilder();
    // Example: namespace "presets" and name "Alpha" give "presets/Preset Packages/Alpha".
    sb.append(m_namespace);
    sb.append(INSTANCE_FOLDER);
    sb.append("/");
    sb.append(instanceName);

    return sb.toString();
  }

  private String getPathForPackageInstanceByObjectId(IDfId objId) throws DfException
  {
    IDfSession session = null;
    String path = null;
    try
    {
      session = getRepositoryService().getSession();
      // A null object from getObject leaves the path null.
      IDfSysObject obj = (IDfSysObject)session.getObject( objId );
      if ( obj != null )
      {
        String objectName = obj.getObjectName();
        path = getPathForPackageInstance( objectName );
      }
    }
    catch(DfException dfe)
    {
      throw dfe;
    }
    finally
    {
      if ( session != null )
        getRepositoryService().releaseSession(session);
    }
    
    return path;
  }
  
  private PresetPackage loadPresetPackageFromRegistry(String objPath) throws DfException, PresetServiceException
  {
    PresetPackage preset = null;
    GlobalRepositoryService globalRepository = getRepositoryService();
    if (globalRepository != null)
    {
      // Null comes back when the registry has no resource, or when the repository service is
      // missing, since the block is then skipped.
      preset = globalRepository.getRegistry().findResource(objPath, m_localInstancePath);
      // Definitions are set first, then a deep copy is kept as the initial instance, taken before
      // the user session and context are attached. Each scope definition then receives a user
      // session as well.
      if ((preset != null) && preset instanceof PresetPackageImpl)
      {
        ((PresetPackageImpl)preset).setDefinitions(m_pkgDefinitionList);
        // init the initialInstance variable
        PresetPackage initialInstance = (PresetPackage)EcoreUtil.copy((EObject)preset);
        ((PresetPackageImpl)preset).setInitialInstance(initialInstance);
        // set the various sessions
        ((PresetPackageImpl)preset).setUserSession(getUserSession());
        ((PresetPackageImpl)preset).setPresetContext(getPresetContext());

        // Now iterate through the scope definitions and set the user session
        setScopeDefinitionSession(preset);
      }
    }
    
    return preset;
  }

  /**
   * Every scope definition of the package receives its own newly built user session.
   */
  @SuppressWarnings("unchecked")
  private void setScopeDefinitionSession(PresetPackage preset)
          throws PresetServiceException
  {
     ScopeSet configScope = preset.getConfigScope();
    if ( configScope != null )
    {
      List<Scope> scopes = configScope.getScopes();
      for(Scope scope : scopes)
      {
        // Each definition is cast to ScopeDefinitionImpl, so another definition class raises
        // ClassCastException.
        ScopeDefinition scopeDef = scope.getScopeDefinition();
        ((ScopeDefinitionImpl)scopeDef).setUserSession(getUserSession());
      }
    }
  }

  private IDfId savePresetPackageToRegistry(PresetPackage preset, String path, String errId, List<String> deleteList) throws PresetServiceException
  {
    //  Save the new package and return it's ID
    IDfId newDfId = null;
    GlobalRepositoryService globalRepository = getRepositoryService();
    if (globalRepository != null)
    {
      try
      {
        // The in-memory lock is released before the registry save; saveResource also handles the
        // paths in deleteList.
        this.unlockPresetPackage(preset);
        newDfId = getRepositoryService().getRegistry().saveResource(path, m_localInstancePath, preset, deleteList, getPresetContext());
      }
      catch (DfException e)
      {
        String msg = getNlsResources().getProperty(errId);
        String formattedMsg = MessageFormat.format(msg, preset.getName());
        throw new PresetServiceException(formattedMsg, e);
      }
      catch (IOException e)
      {
        String msg = getNlsResources().getProperty(errId);
        String formattedMsg = MessageFormat.format(msg, preset.getName());
        throw new PresetServiceException(formattedMsg, e);
      }
    }
    // A missing repository service or a null id from saveResource is reported with the same
    // message key as a thrown failure.
    if (newDfId == null)
    {
      String formattedMsg = null;
      String msg = getNlsResources().getProperty(errId);
      formattedMsg = MessageFormat.format(msg, preset.getName());
      throw new PresetServiceException(formattedMsg);
    }
    
    return newDfId;
  }

  private NlsResources getNlsResources()
  {
    if (m_nlsResources == null)
    {
      // Messages are built once and cached for the life of the service.
      IDfSessionManager sessionMgr = getSessionManager() ;
      String localeString = null;
      if ( sessionMgr != null )
        localeString = getSessionManager().getLocale();
      Locale locale = null;
      if (localeString != null)
      {
        // The manager's locale string is used as a language code, so "de" becomes new
        // Locale("de"); English applies when no manager or string is available.
        locale = new Locale(localeString);
      }
      else
      {
        locale = Locale.ENGLISH;
      }
  
      m_nlsResources = new NlsResources(locale, PresetServiceImpl.class.getName());
    }
    return m_nlsResources;
  }

  private void initGlobalRepository(PresetContext presetContext) throws Exception
  {
    String path = getPresetContext().getPresetRepositoryPath();
    String className = "com.seldevia.services.preset.impl.PresetNamespace";

    try
    {
      m_repositoryService = new GlobalRepositoryService(getPresetContext());
      // Registers the "presets" namespace against the repository path, with a handler class given
      // by name.
      getRepositoryService().getRegistry().registerNamespace(m_namespace, path, className);
    }
    catch(Exception e)
    {
      // Any failure leaves the repository service null, which the availability check later
      // reports.
      m_repositoryService = null;
    }
    // The repository instance path is set even on failure: the repository path with "/Preset
    // Packages" appended, used by the FOLDER conditions in the queries.
    m_repositoryInstancePath = getPresetContext().getPresetRepositoryPath()+ INSTANCE_FOLDER;
  }

  /**
   * <br>
   * @param events
   * @throws PresetServiceException 
   */
  private void fireEvents(List<PresetEvent> events) throws PresetServiceException
  {
    PresetSyncService syncService = getPresetContext().getSyncService();
    if (syncService != null)
    {
      try
      {
        // With a sync service, syncing replaces notification, and listeners hear the events only
        // when the sync fails. Without a notifier that failure is wrapped and rethrown.
        syncService.sync();
      }
      catch(PresetServiceException pse)
      {
        PresetEventNotificationService notifier = getPresetContext().getNotificationService();
        if ( notifier == null)
        {
          String msg = getNlsResources().getProperty("FIRE_EVENTS_ERROR");
          throw new PresetServiceException(msg, pse);
        }
        else
        {
          notifier.fireEvents(events);
        } 
      }
    }
    else
    {
      // With no sync service the events go straight to the notifier; with neither, they are
      // dropped.
      PresetEventNotificationService notifier = getPresetContext().getNotificationService();
      if ( notifier != null)
        notifier.fireEvents(events);
    }
  }

  /**
   * @return GlobalRepositoryService
   */
  private GlobalRepositoryService getRepositoryService()
  {
    return m_repositoryService;
  }


  /**
   * Set by setContext and read through getPresetContext, which refuses a null value.
   */
  private PresetContext m_presetContext = null;

  private PresetPackageDefinition[] m_presetPackageDefinitions = null;

  /**
   * Package definitions loaded in setContext; given to every new and loaded package.
   */
  private List<PresetPackageDefinition> m_pkgDefinitionList = null;

  /**
   * Folder queried by the DQL FOLDER conditions; set by initGlobalRepository even if the
   * repository failed.
   */
  private String m_repositoryInstancePath = null;

  /**
   * First segment of every registry path and the namespace registered in initGlobalRepository.
   */
  private String m_namespace = "presets";

  private String m_localInstancePath = null;

  private NlsResources m_nlsResources = null;

  /**
   * Folder segment shared by registry paths, local paths and repository folder paths.
   */
  static final String INSTANCE_FOLDER = "/Preset Packages";

  private final String SERVICE_VENDOR_STRING = "EMC Corporation";
  private final String SERVICE_VERSION = "1.0.0";

  /**
   * Null when initGlobalRepository failed; most operations check it through
   * verifyGlobalRegistryRepositoryAvailable.
   */
  private GlobalRepositoryService m_repositoryService = null;

  private IDfSessionManager m_dfSessionManager = null;
  
  /**
   * Name of the scope whose values are object ids, used for permission checks and location
   * records.
   */
  private static final String LOCATION_SCOPE_NAME = "location";
}
