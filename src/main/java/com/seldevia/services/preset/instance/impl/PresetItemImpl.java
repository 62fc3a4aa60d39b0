/*
 * Holds one preset item as an EMF model object: two string attributes with feature ids 0 and 1,
 * and a containment list of ItemData with feature id 2. The typed setters send SET notifications
 * only when listeners are attached. The reflective eGet, eSet, eUnset and eIsSet switch on the
 * same ids, so those numbers must stay in step with the setters and the list constructor. The
 * lookup helpers scan the item data list in order for a binding definition id and use the first
 * match.
 */
package com.seldevia.services.preset.instance.impl;

import com.seldevia.services.preset.instance.ItemData;
import com.seldevia.services.preset.instance.PresetItem;

import java.util.Collection;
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
 * An implementation of the model object '<em><b>Preset Item</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.seldevia.services.preset.instance.impl.PresetItemImpl#getItemDefinitionId <em>Item Definition Id</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.PresetItemImpl#getPackageDefinitionName <em>Package Definition Name</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.PresetItemImpl#getItemData <em>Item Data</em>}</li>
 * </ul>
 * </p>
 */
public class PresetItemImpl extends EObjectImpl implements PresetItem {
	/**
	 * The default value of the '{@link #getItemDefinitionId() <em>Item Definition Id</em>}' attribute.
	 * @see #getItemDefinitionId()
	 */
	protected static final String ITEM_DEFINITION_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getItemDefinitionId() <em>Item Definition Id</em>}' attribute.
	 * @see #getItemDefinitionId()
	 */
	protected String itemDefinitionId = ITEM_DEFINITION_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getPackageDefinitionName() <em>Package Definition Name</em>}' attribute.
	 * @see #getPackageDefinitionName()
	 */
	protected static final String PACKAGE_DEFINITION_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPackageDefinitionName() <em>Package Definition Name</em>}' attribute.
	 * @see #getPackageDefinitionName()
	 */
	protected String packageDefinitionName = PACKAGE_DEFINITION_NAME_EDEFAULT;

	/**
	 * The cached value of the '{@link #getItemData() <em>Item Data</em>}' containment reference list.
	 * @see #getItemData()
	 */
	protected EList itemData = null;

	protected PresetItemImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return InstancePackage.eINSTANCE.getPresetItem();
	}

	public String getItemDefinitionId() {
		return itemDefinitionId;
	}

	public void setItemDefinitionId(String newItemDefinitionId) {
		String oldItemDefinitionId = itemDefinitionId;
		itemDefinitionId = newItemDefinitionId;
		// The notification uses feature id 0, matching case 0 in the reflective switches. It is
		// built after the field changes, so listeners receive both the old and the new value.
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 0, oldItemDefinitionId, itemDefinitionId));
	}

	public String getPackageDefinitionName() {
		return packageDefinitionName;
	}

	public void setPackageDefinitionName(String newPackageDefinitionName) {
		String oldPackageDefinitionName = packageDefinitionName;
		packageDefinitionName = newPackageDefinitionName;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1, oldPackageDefinitionName, packageDefinitionName));
	}

	/**
	 * Returns the contained item data list, creating it on first use.
	 */
	public List getItemData() {
		// The list is created lazily, so the field stays null until first read. eIsSet reads the
		// field directly, so checking whether the feature is set never creates the list.
		if (itemData == null) {
			// Passing this object and feature id 2 makes the list a containment list. Adding an
			// ItemData makes this item its container, and EMF detaches it from any previous
			// container.
			itemData = new EObjectContainmentEList(ItemData.class, this, 2);
		}
		return itemData;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		// A negative featureID means the other end is this object's container, so that case clears
		// the container link at the bottom instead.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {

				case 2 :
					// EMF calls this when a contained ItemData is moved elsewhere. basicRemove
					// drops it from the list and collects notifications into msgs without calling
					// back into the child.
					return ((InternalEList)getItemData()).basicRemove(otherEnd, msgs);
				default :
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				return getItemDefinitionId();
			case 1 :
				return getPackageDefinitionName();
			case 2 :
				return getItemData();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				setItemDefinitionId((String)newValue);
				return;
			case 1 :
				setPackageDefinitionName((String)newValue);
				return;
			case 2 :
				// Replaces the whole list by clearing it and then adding every element. newValue
				// must be a Collection of ItemData, otherwise the cast or the list's element check
				// throws.
				getItemData().clear();
				getItemData().addAll((Collection)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				setItemDefinitionId(ITEM_DEFINITION_ID_EDEFAULT);
				return;
			case 1 :
				setPackageDefinitionName(PACKAGE_DEFINITION_NAME_EDEFAULT);
				return;
			case 2 :
				getItemData().clear();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				// The default is null, so this reduces to itemDefinitionId != null. The same holds
				// for case 1.
				return ITEM_DEFINITION_ID_EDEFAULT == null ? itemDefinitionId != null : !ITEM_DEFINITION_ID_EDEFAULT.equals(itemDefinitionId);
			case 1 :
				return PACKAGE_DEFINITION_NAME_EDEFAULT == null ? packageDefinitionName != null : !PACKAGE_DEFINITION_NAME_EDEFAULT.equals(packageDefinitionName);
			case 2 :
				// An empty list counts as unset, so an item whose data entries have all been
				// removed reports feature 2 as unset.
				return itemData != null && !itemData.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		// Proxies print only the base form, without attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (itemDefinitionId: ");
		result.append(itemDefinitionId);
		result.append(", packageDefinitionName: ");
		result.append(packageDefinitionName);
		result.append(')');
		return result.toString();
	}

	public static final String copyright = "";

   /**
    * Linear scan that returns the first ItemData whose binding definition id equals the argument,
    * or null when none matches. If ids are duplicated, later entries are never returned. A null
    * argument is rejected because equals is called on it.
    */
   public ItemData getItemData(String bindingDefinitionId){

	   if(bindingDefinitionId == null){
		   throw new IllegalArgumentException("bindingDefinitionId cannot be null.");
	   }

 	   ItemData returnData = null;

	   List<ItemData> itemDataList = getItemData();

	   for(ItemData itemData : itemDataList){
		   if(bindingDefinitionId.equals(itemData.getBindingDefinitionId())){
			   returnData = itemData;
			   break;
		   }
	   }
	   return returnData;
   }

   /**
    * Uses the same match rule as getItemData(String) but returns the position, or -1 when nothing
    * matches. For binding ids [a, b, b], "b" gives 1 and "c" gives -1.
    */
   public int getItemDataIndex(String bindingDefinitionId){
	   if(bindingDefinitionId == null){
		   throw new IllegalArgumentException("bindingDefinitionId cannot be null.");
	   }

 	   int index = -1;

	   List<ItemData> itemDataList = getItemData();

	   int count = itemDataList.size();
	   for(int i = 0; i < count; i++){
		   ItemData itemData = itemDataList.get(i);
		   if(bindingDefinitionId.equals(itemData.getBindingDefinitionId())){
			   index = i;
			   break;
		   }
	   }
	   return index;

   }


   /**
    * Goes through the getter, so it creates an empty list if none existed yet. The removed
    * ItemData entries no longer have this item as their container.
    */
   public void removeItemData(){
	   getItemData().clear();
   }

} // PresetItemImpl
