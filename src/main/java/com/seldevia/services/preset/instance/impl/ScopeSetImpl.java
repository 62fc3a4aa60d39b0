/*
 * Implements an EMF scope set: a containment list of scopes that can be added, removed, found or
 * removed by the name of their scope definition. Each name lookup walks the list in order through
 * the private hasName check. Feature id 0 links the lazy getScopes list to the reflective
 * accessors.
 */
package com.seldevia.services.preset.instance.impl;

import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Scope Set</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ScopeSetImpl#getScopes <em>Scopes</em>}</li>
 * </ul>
 * </p>
 */
public class ScopeSetImpl extends EObjectImpl implements ScopeSet {
	/**
	 * The cached value of the '{@link #getScopes() <em>Scopes</em>}' containment reference list.
	 * @see #getScopes()
	 */
	protected EList scopes = null;

	protected ScopeSetImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return InstancePackage.eINSTANCE.getScopeSet();
	}

	public List getScopes() {
		if (scopes == null) {
			// As a containment list it makes this set the container of each added scope. A scope
			// held by another container is moved here rather than shared.
			scopes = new EObjectContainmentEList(Scope.class, this, 0);
		}
		return scopes;
	}

	public void add(Scope scope) {
		getScopes().add(scope);
	}

	public void remove(Scope scope) {
		getScopes().remove(scope);
	}

	public void removeScopeWithName(String scopeName) {
		Iterator iter = getScopes().iterator();
		while (iter.hasNext()) {
			// The iterator's remove is used so the walk can continue, which removes every scope
			// with that name, not just the first.
			if (hasName((Scope) iter.next(), scopeName)) iter.remove();
		}
	}

	public boolean containsScopeWithName(String scopeName) {
		return getScopeWithName(scopeName) != null;
	}

	/**
	 * Returns the first scope whose scope definition has the given name, or null.
	 */
	public Scope getScopeWithName(String scopeName) {
		Iterator iter = getScopes().iterator();
		while (iter.hasNext()) {
			Scope scope = (Scope) iter.next();
			// Only the first match is returned, so further scopes with the same name are not
			// reachable through this method.
			if (hasName(scope, scopeName)) return scope;
		}
		return null;
	}

	private static boolean hasName(Scope scope, String scopeName) {
		ScopeDefinition def = scope.getScopeDefinition();
		// A null name, a scope without definition, or a definition whose getName() is null never
		// matches.
		return def != null && scopeName != null && scopeName.equals(def.getName());
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 0 :
					// When a contained scope is taken from this set from the other end,
					// basicRemove drops it from the list without sending another inverse call.
					return ((InternalEList)getScopes()).basicRemove(otherEnd, msgs);
				default :
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				return getScopes();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				getScopes().clear();
				getScopes().addAll((Collection)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				getScopes().clear();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				// Reads the field directly so the check does not create the list; an empty list
				// counts as unset.
				return scopes != null && !scopes.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

	public static final String copyright = "";

} //ScopeSetImpl
