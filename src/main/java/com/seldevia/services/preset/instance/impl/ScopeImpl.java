/*
 * Implements an EMF scope: a unique list of string values, a map from object id to a list of
 * descriptions, and a reference to its scope definition. Feature ids tie the lazy getters to the
 * reflective eGet, eSet, eUnset and eIsSet and to the notifications: 0 is the values, 1 the value
 * descriptor map, 2 the scope definition. The values list and the map are created on first access,
 * and the definition is proxy-resolved on first read.
 */
package com.seldevia.services.preset.instance.impl;

import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.instance.Scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Scope</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ScopeImpl#getValues <em>Values</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ScopeImpl#getValueDescriptor <em>Value Descriptor</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ScopeImpl#getScopeDefinition <em>Scope Definition</em>}</li>
 * </ul>
 * </p>
 */
public class ScopeImpl extends EObjectImpl implements Scope {
	/**
	 * The cached value of the '{@link #getValues() <em>Values</em>}' attribute list.
	 * @see #getValues()
	 */
	protected EList values = null;

	/**
	 * The cached value of the '{@link #getValueDescriptor() <em>Value Descriptor</em>}' map.
	 * @see #getValueDescriptor()
	 */
	protected EMap valueDescriptor = null;

	/**
	 * The cached value of the '{@link #getScopeDefinition() <em>Scope Definition</em>}' reference.
	 * @see #getScopeDefinition()
	 */
	protected ScopeDefinition scopeDefinition = null;

	protected ScopeImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return InstancePackage.eINSTANCE.getScope();
	}

	public List getValues() {
		if (values == null) {
			// The unique list rejects duplicates: add skips a value already present, and set of a
			// value held at another index is refused, which is why replace removes instead of
			// setting in that case.
			values = new EDataTypeUniqueEList(String.class, this, 0);
		}
		return values;
	}

	/**
	 * Returns the value descriptor map as the EMF list of map entries.
	 */
	public EMap basicGetValueDescriptor() {
		if (valueDescriptor == null) {
			// The map's entries are ObjectIdToDescriptionMapEntryImpl objects contained by this
			// scope under feature id 1, so eInverseRemove can drop them when they leave.
			valueDescriptor = new EcoreEMap(InstancePackage.eINSTANCE.getObjectIdToDescriptionMapEntry(), ObjectIdToDescriptionMapEntryImpl.class, this, 1);
		}
		return valueDescriptor;
	}

	public Map getValueDescriptor() {
		// Returns a java.util.Map view backed by the entry list, so puts and removes through it
		// change the entries.
		return basicGetValueDescriptor().map();
	}

	public ScopeDefinition getScopeDefinition() {
		// When the stored reference is an unresolved proxy, it is resolved and the field is
		// overwritten, so later calls skip resolution. A RESOLVE notification for feature 2 is
		// sent only if resolution produced a different object.
		if (scopeDefinition != null && ((EObject)scopeDefinition).eIsProxy()) {
			InternalEObject oldScopeDefinition = (InternalEObject)scopeDefinition;
			scopeDefinition = (ScopeDefinition)eResolveProxy(oldScopeDefinition);
			if (scopeDefinition != oldScopeDefinition) {
				if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldScopeDefinition, scopeDefinition));
			}
		}
		return scopeDefinition;
	}

	/**
	 * Returns the stored reference as it is, possibly still a proxy; eGet uses this when resolve
	 * is false.
	 */
	public ScopeDefinition basicGetScopeDefinition() {
		return scopeDefinition;
	}

	public void setScopeDefinition(ScopeDefinition newScopeDefinition) {
		ScopeDefinition oldScopeDefinition = scopeDefinition;
		scopeDefinition = newScopeDefinition;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 2, oldScopeDefinition, scopeDefinition));
	}

	public void add(String scopeValue) {
		// The contains check makes a duplicate a silent no-op rather than relying on the unique
		// list's add result.
		if (!getValues().contains(scopeValue)) getValues().add(scopeValue);
	}

	public void addAll(List scopeValues) {
		// Copying first lets the argument be this scope's own values list; values already present
		// are skipped by the unique list.
		getValues().addAll(new ArrayList(scopeValues));
	}

	public void remove(String scopeValue) {
		// Removing a value that is absent leaves the list unchanged.
		getValues().remove(scopeValue);
	}

	public void removeAll() {
		getValues().clear();
	}

	/**
	 * Replaces the values; the argument is copied first, as callers pass this scope's own value list.
	 */
	public void replaceAll(List scopeValues) {
		// Without this copy, clear() on the same list would also empty the argument, and the scope
		// would end up with no values.
		List copy = new ArrayList(scopeValues);
		getValues().clear();
		addAll(copy);
	}

	public void replace(String toBeReplacedScopeValue, String newToBeReplacedValue) {
		// Example with values [a, b, c]: replace(b, x) sets index 1, giving [a, x, c]. replace(b,
		// c) finds c already present and removes b, giving [a, c] and no duplicate. replace(b, b)
		// and replace(z, x) return unchanged.
		int index = getValues().indexOf(toBeReplacedScopeValue);
		if (index < 0 || getValues().indexOf(newToBeReplacedValue) == index) return;
		if (getValues().contains(newToBeReplacedValue)) getValues().remove(index);
		else getValues().set(index, newToBeReplacedValue);
	}

	public boolean contains(String value) {
		return getValues().contains(value);
	}

	/**
	 * Called when a contained object leaves this scope from the other end. A map entry (feature 1)
	 * is dropped from the entry list with basicRemove, which sends no further inverse call; other
	 * ids go to dynamic handling.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 1 :
					return ((InternalEList)basicGetValueDescriptor()).basicRemove(otherEnd, msgs);
				default :
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		// A negative feature id stands for this scope's own container, which is cleared.
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				return getValues();
			case 1 :
				// Reflective access gets the EMap entry list, not the Map view returned by
				// getValueDescriptor.
				return basicGetValueDescriptor();
			case 2 :
				if (resolve) return getScopeDefinition();
				return basicGetScopeDefinition();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				getValues().clear();
				getValues().addAll((Collection)newValue);
				return;
			case 1 :
				((EStructuralFeature.Setting)basicGetValueDescriptor()).set(newValue);
				return;
			case 2 :
				setScopeDefinition((ScopeDefinition)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				getValues().clear();
				return;
			case 1 :
				basicGetValueDescriptor().clear();
				return;
			case 2 :
				setScopeDefinition((ScopeDefinition)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				// Reads the fields directly, so asking eIsSet never creates the lazy list or map;
				// an empty one counts as unset.
				return values != null && !values.isEmpty();
			case 1 :
				return valueDescriptor != null && !valueDescriptor.isEmpty();
			case 2 :
				return scopeDefinition != null;
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (values: ");
		// Only the values are printed, as null when the list was never created.
		result.append(values);
		result.append(')');
		return result.toString();
	}

	public static final String copyright = "";

} //ScopeImpl
