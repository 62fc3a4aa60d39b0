package com.seldevia.services.preset.instance.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;

/**
 * An implementation of the model object '<em><b>Object Id To Description Map Entry</b></em>':
 * a map entry from an object id (key) to a list of descriptions (value).
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ObjectIdToDescriptionMapEntryImpl#getTypedKey <em>Key</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ObjectIdToDescriptionMapEntryImpl#getTypedValue <em>Value</em>}</li>
 * </ul>
 * </p>
 */
public class ObjectIdToDescriptionMapEntryImpl extends EObjectImpl implements BasicEMap.Entry {
	/**
	 * The default value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
	 * @see #getTypedKey()
	 */
	protected static final String KEY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
	 * @see #getTypedKey()
	 */
	protected String key = KEY_EDEFAULT;

	/**
	 * The cached value of the '{@link #getTypedValue() <em>Value</em>}' attribute list.
	 * @see #getTypedValue()
	 */
	protected EList value = null;

	protected ObjectIdToDescriptionMapEntryImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return InstancePackage.eINSTANCE.getObjectIdToDescriptionMapEntry();
	}

	public String getTypedKey() {
		return key;
	}

	public void setTypedKey(String newKey) {
		String oldKey = key;
		key = newKey;
		// Notifies with feature id 0 only when adapters are listening.
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKey, key));
	}

	public EList getTypedValue() {
		if (value == null) {
			// Created on first access with feature id 1. The list is unique, so adding a
			// description already present has no effect.
			value = new EDataTypeUniqueEList(String.class, this, 1);
		}
		return value;
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				return getTypedKey();
			case 1 :
				return getTypedValue();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				setTypedKey((String)newValue);
				return;
			case 1 :
				getTypedValue().clear();
				getTypedValue().addAll((Collection)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				setTypedKey(KEY_EDEFAULT);
				return;
			case 1 :
				getTypedValue().clear();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				return KEY_EDEFAULT == null ? key != null : !KEY_EDEFAULT.equals(key);
			case 1 :
				// An empty list counts as unset, the same as a list never created.
				return value != null && !value.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (key: ");
		result.append(key);
		result.append(", value: ");
		result.append(value);
		result.append(')');
		return result.toString();
	}

	/**
	 * -1 means not yet computed. A key whose hashCode is -1 is recomputed on every call.
	 */
	protected int hash = -1;

	/**
	 * The cached hash is not recomputed when setTypedKey changes the key. The owning map has to
	 * call setHash.
	 */
	public int getHash() {
		if (hash == -1) {
			Object theKey = getKey();
			hash = (theKey == null ? 0 : theKey.hashCode());
		}
		return hash;
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	public Object getKey() {
		return getTypedKey();
	}

	public void setKey(Object key) {
		setTypedKey((String)key);
	}

	public Object getValue() {
		return getTypedValue();
	}

	/**
	 * Replaces the description list with the given collection and returns the previous contents.
	 */
	public Object setValue(Object value) {
		// The old contents are copied before clearing, because the live list is emptied next. Null
		// clears the list without adding anything.
		Object oldValue = new java.util.ArrayList(getTypedValue());
		getTypedValue().clear();
		if (value != null) getTypedValue().addAll((Collection)value);
		return oldValue;
	}

	public EMap getEMap() {
		EObject container = eContainer();
		// Returns null for an entry that no containing object holds. Otherwise returns the map
		// held in the feature that contains it.
		return container == null ? null : (EMap)container.eGet(eContainmentFeature());
	}

	public static final String copyright = "";

} //ObjectIdToDescriptionMapEntryImpl
