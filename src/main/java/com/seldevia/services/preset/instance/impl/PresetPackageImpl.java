package com.seldevia.services.preset.instance.impl;

import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.definition.PresetItemDefinition;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.impl.AuthenticationUserSession;
import com.seldevia.services.preset.instance.ItemData;
import com.seldevia.services.preset.instance.PresetItem;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.ScopeSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Preset Package</b></em>', a collection of Preset Items.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.seldevia.services.preset.instance.impl.PresetPackageImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.PresetPackageImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.PresetPackageImpl#getConfigScope <em>Config Scope</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.PresetPackageImpl#getLastModifier <em>Last Modifier</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.PresetPackageImpl#getLastAuthenticationRepository <em>Last Authentication Repository</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.PresetPackageImpl#getLockedBy <em>Locked By</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.PresetPackageImpl#getItems <em>Items</em>}</li>
 * </ul>
 * </p>
 */
public class PresetPackageImpl extends EObjectImpl implements PresetPackage {
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The cached value of the '{@link #getConfigScope() <em>Config Scope</em>}' containment reference.
	 * @see #getConfigScope()
	 */
	protected ScopeSet configScope = null;

	/**
	 * The default value of the '{@link #getLastModifier() <em>Last Modifier</em>}' attribute.
	 * @see #getLastModifier()
	 */
	protected static final String LAST_MODIFIER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLastModifier() <em>Last Modifier</em>}' attribute.
	 * @see #getLastModifier()
	 */
	protected String lastModifier = LAST_MODIFIER_EDEFAULT;

	/**
	 * The default value of the '{@link #getLastAuthenticationRepository() <em>Last Authentication Repository</em>}' attribute.
	 * @see #getLastAuthenticationRepository()
	 */
	protected static final String LAST_AUTHENTICATION_REPOSITORY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLastAuthenticationRepository() <em>Last Authentication Repository</em>}' attribute.
	 * @see #getLastAuthenticationRepository()
	 */
	protected String lastAuthenticationRepository = LAST_AUTHENTICATION_REPOSITORY_EDEFAULT;

	/**
	 * The default value of the '{@link #getLockedBy() <em>Locked By</em>}' attribute.
	 * @see #getLockedBy()
	 */
	protected static final String LOCKED_BY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLockedBy() <em>Locked By</em>}' attribute.
	 * @see #getLockedBy()
	 */
	protected String lockedBy = LOCKED_BY_EDEFAULT;

	/**
	 * The cached value of the '{@link #getItems() <em>Items</em>}' containment reference list.
	 * @see #getItems()
	 */
	protected EList items = null;

	protected PresetPackageImpl() {
		super();
	}

	/**
	 * The numeric feature ids used below (0 to 6) follow this EClass's feature order;
	 * notifications, lists and the eGet, eSet, eUnset and eIsSet switches must agree on them.
	 */
	protected EClass eStaticClass() {
		return InstancePackage.eINSTANCE.getPresetPackage();
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// Notifies even when the new name equals the old one; feature id 0 is the Name slot in the
		// switches below.
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
	}

	public ScopeSet getConfigScope() {
		return configScope;
	}

	/**
	 * Only swaps the field and queues a SET notification. It does not update the scope's container
	 * link, so callers must do the inverse add or remove themselves. With a null chain, the
	 * notification itself starts the chain.
	 */
	public NotificationChain basicSetConfigScope(ScopeSet newConfigScope, NotificationChain msgs) {
		ScopeSet oldConfigScope = configScope;
		configScope = newConfigScope;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldConfigScope, newConfigScope);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setConfigScope(ScopeSet newConfigScope) {
		// Compared by identity. The old scope is detached first and the new one attached, which
		// also takes it from any former container. Only then is the field set, so every
		// notification goes out in one dispatch. Setting the same scope again still sends a SET
		// with equal old and new values.
		if (newConfigScope != configScope) {
			NotificationChain msgs = null;
			if (configScope != null)
				msgs = ((InternalEObject)configScope).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
			if (newConfigScope != null)
				msgs = ((InternalEObject)newConfigScope).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
			msgs = basicSetConfigScope(newConfigScope, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, newConfigScope, newConfigScope));
	}

	public String getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(String newLastModifier) {
		String oldLastModifier = lastModifier;
		lastModifier = newLastModifier;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 3, oldLastModifier, lastModifier));
	}

	public String getLastAuthenticationRepository() {
		return lastAuthenticationRepository;
	}

	public void setLastAuthenticationRepository(String newLastAuthenticationRepository) {
		String oldLastAuthenticationRepository = lastAuthenticationRepository;
		lastAuthenticationRepository = newLastAuthenticationRepository;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 4, oldLastAuthenticationRepository, lastAuthenticationRepository));
	}

	public String getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(String newLockedBy) {
		String oldLockedBy = lockedBy;
		lockedBy = newLockedBy;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 5, oldLockedBy, lockedBy));
	}

	/**
	 * Returns the contained preset items, creating the list on first use.
	 */
	public List getItems() {
		if (items == null) {
			// Created on first access, under containment feature 6. Adding an item here detaches
			// it from any other package.
			items = new EObjectContainmentEList(PresetItem.class, this, 6);
		}
		return items;
	}

	/**
	 * Called from the other end when a contained scope or item is moved or removed elsewhere. It
	 * only clears this side, because the other side has already changed. A negative id refers to
	 * this object's own container.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 2 :
					return basicSetConfigScope(null, msgs);
				case 6 :
					return ((InternalEList)getItems()).basicRemove(otherEnd, msgs);
				default :
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				return getName();
			case 1 :
				return getDescription();
			case 2 :
				return getConfigScope();
			case 3 :
				return getLastModifier();
			case 4 :
				return getLastAuthenticationRepository();
			case 5 :
				return getLockedBy();
			case 6 :
				return getItems();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				setName((String)newValue);
				return;
			case 1 :
				setDescription((String)newValue);
				return;
			case 2 :
				setConfigScope((ScopeSet)newValue);
				return;
			case 3 :
				setLastModifier((String)newValue);
				return;
			case 4 :
				setLastAuthenticationRepository((String)newValue);
				return;
			case 5 :
				setLockedBy((String)newValue);
				return;
			case 6 :
				// Replaces the whole list; items in newValue are moved here from their former
				// containers.
				getItems().clear();
				getItems().addAll((Collection)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				setName(NAME_EDEFAULT);
				return;
			case 1 :
				setDescription(DESCRIPTION_EDEFAULT);
				return;
			case 2 :
				setConfigScope((ScopeSet)null);
				return;
			case 3 :
				setLastModifier(LAST_MODIFIER_EDEFAULT);
				return;
			case 4 :
				setLastAuthenticationRepository(LAST_AUTHENTICATION_REPOSITORY_EDEFAULT);
				return;
			case 5 :
				setLockedBy(LOCKED_BY_EDEFAULT);
				return;
			case 6 :
				getItems().clear();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				// All attribute defaults are null, so an attribute counts as set exactly when it
				// is non-null; an empty string counts as set.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case 1 :
				return DESCRIPTION_EDEFAULT == null ? description != null : !DESCRIPTION_EDEFAULT.equals(description);
			case 2 :
				return configScope != null;
			case 3 :
				return LAST_MODIFIER_EDEFAULT == null ? lastModifier != null : !LAST_MODIFIER_EDEFAULT.equals(lastModifier);
			case 4 :
				return LAST_AUTHENTICATION_REPOSITORY_EDEFAULT == null ? lastAuthenticationRepository != null : !LAST_AUTHENTICATION_REPOSITORY_EDEFAULT.equals(lastAuthenticationRepository);
			case 5 :
				return LOCKED_BY_EDEFAULT == null ? lockedBy != null : !LOCKED_BY_EDEFAULT.equals(lockedBy);
			case 6 :
				// An empty item list counts as unset, the same as a list never created.
				return items != null && !items.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		// Proxies print only the base form; the config scope and the items are never included.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", description: ");
		result.append(description);
		result.append(", lastModifier: ");
		result.append(lastModifier);
		result.append(", lastAuthenticationRepository: ");
		result.append(lastAuthenticationRepository);
		result.append(", lockedBy: ");
		result.append(lockedBy);
		result.append(')');
		return result.toString();
	}

	public static final String copyright = "";

	/**
	 * These fields are not model features. They send no notifications, cannot be reached through
	 * eGet or eSet, and are left out of toString.
	 */
	protected IDfId m_objectId = null;
	protected PresetService m_presetService = null;
	protected PresetPackage m_initialInstance = null;
	private AuthenticationUserSession m_userSession = null;
	private PresetContext m_presetContext = null;

	/**
	 * Must be set through setDefinitions before setConfigData is called, since the package
	 * definition lookup iterates this list without a null check.
	 */
	protected List<PresetPackageDefinition> m_definitions = null;

	public IDfId getObjectId() {
		return m_objectId;
	}

	public void setObjectId(IDfId objectId) {
		m_objectId = objectId;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		String oldDescription = this.description;
		this.description = description;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDescription, this.description));
	}

	public void setDefinitions(List<PresetPackageDefinition> defs) {
		m_definitions = defs;
	}

	public void setUserSession(AuthenticationUserSession userSession) {
		m_userSession = userSession;
	}

	/**
	 * Without a context, new item data gets no version.
	 */
	public void setPresetContext(PresetContext context) {
		m_presetContext = context;
	}

	public PresetPackage getInitialInstance() {
		return m_initialInstance;
	}

	public void setInitialInstance(PresetPackage preset) {
		m_initialInstance = preset;
	}

	/**
	 * Locates the item for the given package definition name and item
	 * definition id, or returns null when there is none.
	 */

	public PresetItem getItem(String packageDefinitionName, String itemDefinitionId) {

		// Both ids are required. The first item matching both ids wins, so a duplicate pair later
		// in the list is never returned.
		if (packageDefinitionName == null) {
			throw new IllegalArgumentException("packageDefinitionName cannot be null.");
		}
		if (itemDefinitionId == null) {
			throw new IllegalArgumentException();
		}

		Iterator iter = getItems().iterator();
		while (iter.hasNext()) {
			PresetItem item = (PresetItem) iter.next();
			if (itemDefinitionId.equals(item.getItemDefinitionId())
					&& packageDefinitionName.equals(item.getPackageDefinitionName())) {
				return item;
			}
		}
		return null;
	}


	  /**
	       * Updates the ItemData with the configuration data.
	       *
			   * @param packageDefinitionName from the preset package definition
	       * @param itemDefinitionId the preset item definition id.
	       * @param bindingDefinitionId the binding definition id.
	       * @param targetDefinitionIds the list of target definition ids.
	       * @param operation the modify operation stored on the item data.
	       * @param configData the configuration data
	       * @throws PresetServiceException
	       */
	      public void setConfigData(String packageDefinitionName, String itemDefinitionId, String bindingDefinitionId,
	                                                List targetDefinitionIds, int operation, String configData) throws PresetServiceException {

			// Precondition: setDefinitions has been called. A null targetDefinitionIds throws
			// IllegalArgumentException once a package definition is found.
			if (packageDefinitionName == null) {
				throw new IllegalArgumentException("packageDefinitionName cannot be null.");
			}
			if (itemDefinitionId == null) {
				throw new IllegalArgumentException("itemDefinitionId cannot be null.");
			}

			// try and find an existing one
			PresetItem existingItem = getItem(packageDefinitionName, itemDefinitionId);

			// the item doesn't already exist
			if (existingItem == null)  {
	    	  // create a new data object and place it this package
	    	  PresetItem item = createItem(bindingDefinitionId, packageDefinitionName, itemDefinitionId, targetDefinitionIds, operation, configData);
	    	  // createItem returns an item without data when the package or item definition is
	    	  // unknown; such an item is dropped rather than stored.
	    	  if (!item.getItemData().isEmpty()) {
	    		  this.getItems().add(item);
	    	  }
			}
			else { // add or replace binding within the existing bindings collection
				// For an existing item, an unknown package definition leaves the data unchanged
				// without an error.
				PresetPackageDefinition pkgDef = getPackageDefinition(packageDefinitionName);
				if (pkgDef != null) {
					ItemData target = createItemData(pkgDef, bindingDefinitionId, targetDefinitionIds, operation, configData);
					// Replacing means remove then append, so a rewritten binding moves to the end:
					// bindings [x, y, z] with x rewritten become [y, z, x].
					int index = existingItem.getItemDataIndex(bindingDefinitionId);
					if (index >= 0) {
						existingItem.getItemData().remove(index);
					}
					existingItem.getItemData().add(target);
				}
			}
	    }

	/**
	 * Gets the configuration data assigned in setConfigData
	 * @param packageDefinitionName name of the preset package definition.
	 * @param itemDefinitionId id of the preset item definition.
	 * @param bindingDefinitionId id of the binding definition.
	 * @return the configuration data, or null if none is stored
	 */
	public String getConfigData(String packageDefinitionName, String itemDefinitionId, String bindingDefinitionId) {
		// A null result means no item, no such binding, or stored data that is itself null;
		// callers cannot tell these apart.
		if (packageDefinitionName == null) {
			throw new IllegalArgumentException("packageDefinitionName cannot be null.");
		}
		if (itemDefinitionId == null) {
			throw new IllegalArgumentException("definitionId cannot be null.");
		}
		if (bindingDefinitionId == null) {
			throw new IllegalArgumentException("bindingDefinitionId cannot be null.");
		}

	    String configData = null;

		PresetItem item = getItem(packageDefinitionName, itemDefinitionId);
		if (item != null) {
			ItemData itemData = item.getItemData(bindingDefinitionId);
			if (itemData != null) {
				configData = itemData.getConfigData();
			}
		}

		return configData;
	}

	/**
	 * Delete an existing ItemData for the key combination of package/item/binding.
	 * @param packageDefinitionName from the preset package definition
	 * @param definitionId from the preset item definition
	 * @param bindingDefinitionId
	 * @throws PresetServiceException
	 */
	public void removeConfigData(String packageDefinitionName, String definitionId, String bindingDefinitionId)
			                                                                throws PresetServiceException {

		// A null package or item id throws IllegalArgumentException from getItem; unknown keys are
		// ignored.
		PresetItem item = getItem(packageDefinitionName, definitionId);
		if (item != null) {
			int index = item.getItemDataIndex(bindingDefinitionId);
			if (index >= 0) {
				item.getItemData().remove(index);
				// Removing the last binding removes the item too, so emptied items do not stay in
				// the package.
				if (item.getItemData().size() == 0) {
					this.getItems().remove(item);
				}
			}
		}
	}


	private ItemData createItemData(PresetPackageDefinition packageDefinition, String bindingDefinitionId,
			                              List<String> targetDefinitionIds, int operation, String data) {
		if(packageDefinition == null){
			throw new IllegalArgumentException("createItemData: packageDefinition cannot be null");
		}
		if(targetDefinitionIds == null){
			throw new IllegalArgumentException("createItemData: targetDefinitionIds cannot be null");
		}
		        ItemData targetedData = InstanceFactory.eINSTANCE.createItemData();
		        Iterator<String> iter = targetDefinitionIds.iterator();
		        while(iter.hasNext()){
		               String targetDefId = iter.next();
		               // Target ids not defined in the package are skipped silently, so fewer
		               // targets can be stored than were requested.
		               ConfigTargetDefinition targetDef = packageDefinition.getConfigTargetDefinition(targetDefId);
		               if(targetDef != null){
		                      targetedData.getConfigTargetDefinitions().add(targetDef);
		               }
		        }

		        targetedData.setBindingDefinitionId(bindingDefinitionId);
		        targetedData.setConfigData(data);
		        targetedData.setModifyOperation(operation);
		        // The version is read from the context when the data is created; without a context
		        // it keeps the ItemData default.
		        if(m_presetContext != null){
		               targetedData.setVersion(m_presetContext.getVersion());
		        }
		        return targetedData;
	         }

	/**
	 * gets the reference to the preset package definition.
	 * @param packageDefinitionName
	 * @return the matching definition, or null
	 */
	private PresetPackageDefinition getPackageDefinition(String packageDefinitionName) {
		PresetPackageDefinition pkgDef = null;

		// Throws NullPointerException if setDefinitions was never called. The first definition
		// with a matching name wins.
		Iterator<PresetPackageDefinition> iter = m_definitions.iterator();
		while (iter.hasNext()) {
			PresetPackageDefinition def = iter.next();
			if (packageDefinitionName.equals(def.getName())) {
				pkgDef = def;
				break;
			}
		}
		return pkgDef;
	}


	private PresetItem createItem(String bindingDefinitionId, String packageDefinitionName, String itemDefinitionId,
			                                     List targetDefinitionIds, int operation, String nodeData) throws PresetServiceException {

	// The cast requires the factory to return this package's implementation class.
	PresetItemImpl newItem = (PresetItemImpl) InstanceFactory.eINSTANCE.createPresetItem();

	PresetPackageDefinition pkgDef = getPackageDefinition(packageDefinitionName);
	// If either lookup fails, the item is still returned, with no ids and no item data;
	// setConfigData checks for that.
	if (pkgDef != null) {
			PresetItemDefinition itemDefinition = pkgDef.getItemDefinition(itemDefinitionId);
		if (itemDefinition != null) {
			newItem.setPackageDefinitionName(packageDefinitionName);
			newItem.setItemDefinitionId(itemDefinitionId);

			ItemData node = createItemData(pkgDef, bindingDefinitionId, targetDefinitionIds, operation, nodeData);
			newItem.getItemData().add(node);
		}
	}
	return newItem;
}

} //PresetPackageImpl
