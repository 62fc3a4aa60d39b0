package com.seldevia.services.preset.definition.impl;

import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.impl.AuthenticationUserSession;
import com.seldevia.services.preset.impl.NlsResources;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scope Definition</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.seldevia.services.preset.definition.impl.ScopeDefinitionImpl#getName <em>Name</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ScopeDefinitionImpl extends EObjectImpl implements ScopeDefinition 
{
	public static final String copyright = "";
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	protected ScopeDefinitionImpl() 
	{
		super();
	}

	protected  EClass eStaticClass() 
	{
		return DefinitionPackage.eINSTANCE.getScopeDefinition();
	}

	public String getLabel()
	{
		String resourceName = getName().toUpperCase() + "_LABEL";
		PresetPackageDefinition presetPkgDef = (PresetPackageDefinition) this.eContainer;
		NlsResources nlsResources = ((PresetPackageDefinitionImpl)presetPkgDef).getNlsResources();
		if(nlsResources != null)
		{
			return nlsResources.getProperty(resourceName);
		}
		
		return getName();
	}

	public  String getDescription() 
	{
		String resourceName = getName().toUpperCase() + "_DESCRIPTION";
		PresetPackageDefinition presetPkgDef = (PresetPackageDefinition) this.eContainer;
		NlsResources nlsResources = ((PresetPackageDefinitionImpl)presetPkgDef).getNlsResources();
		if(nlsResources != null)
			return nlsResources.getProperty(resourceName);
		
		return "";
	}

	public  String getName() 
	{
		return name;
	}

	public  void setName (String newName) 
	{
		String oldName = name;
		name = newName;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
	}

	public  Object eGet(EStructuralFeature eFeature, boolean resolve) 
	{
		switch (eDerivedStructuralFeatureID(eFeature)) 
		{
			case 0:
				return getName();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public  void eSet(EStructuralFeature eFeature, Object newValue) 
	{
		switch (eDerivedStructuralFeatureID(eFeature)) 
		{
			case 0:
				setName((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public  void eUnset(EStructuralFeature eFeature) 
	{
		switch (eDerivedStructuralFeatureID(eFeature)) 
		{
			case 0:
				setName(NAME_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public  boolean eIsSet(EStructuralFeature eFeature) 
	{
		switch (eDerivedStructuralFeatureID(eFeature)) 
		{
			case 0:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		}
		return eDynamicIsSet(eFeature);
	}

	public  String toString() 
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(')');
		return result.toString();
	}

	/**
	 * Passes the user session on to the containing preset package definition.
	 */
	public  void setUserSession(AuthenticationUserSession userSession)
	{
		PresetPackageDefinitionImpl presetPkgDefImpl = (PresetPackageDefinitionImpl) this.eContainer;
		presetPkgDefImpl.setUserSession(userSession);
	}
} // ScopeDefinitionImpl
