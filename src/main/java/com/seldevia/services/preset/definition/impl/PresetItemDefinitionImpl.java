package com.seldevia.services.preset.definition.impl;

import com.seldevia.services.preset.definition.PresetItemDefinition;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.impl.NlsResources;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Preset Item Definition</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.seldevia.services.preset.definition.impl.PresetItemDefinitionImpl#getInvalidScopeDefinitions <em>Invalid Scope Definitions</em>}</li>
 *   <li>{@link com.seldevia.services.preset.definition.impl.PresetItemDefinitionImpl#getId <em>Id</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class PresetItemDefinitionImpl extends EObjectImpl implements PresetItemDefinition 
{
	public static final String copyright = "";
	/**
	 * The cached value of the '{@link #getInvalidScopeDefinitions() <em>Invalid Scope Definitions</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInvalidScopeDefinitions()
	 * @generated
	 * @ordered
	 */
	protected EList invalidScopeDefinitions = null;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	protected PresetItemDefinitionImpl() 
	{
		super();
	}

	protected  EClass eStaticClass() 
	{
		return DefinitionPackage.eINSTANCE.getPresetItemDefinition();
	}

	public  List<ScopeDefinition>  getInvalidScopeDefinitions() 
	{
		if (invalidScopeDefinitions == null) 
			invalidScopeDefinitions = new EObjectResolvingEList(ScopeDefinition.class, this, 0);
		
		return invalidScopeDefinitions;
	}

	public  String getId() 
	{
		return id;
	}

	public  void setId (String newId) 
	{
		String oldId = id;
		id = newId;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldId, id));
	}

	public  Object eGet(EStructuralFeature eFeature, boolean resolve) 
	{
		switch (eDerivedStructuralFeatureID(eFeature)) 
		{
			case 0:
				return getInvalidScopeDefinitions();
			case 1:
				return getId();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public  void eSet(EStructuralFeature eFeature, Object newValue) 
	{
		switch (eDerivedStructuralFeatureID(eFeature)) 
		{
			case 0:
				getInvalidScopeDefinitions().clear();
				getInvalidScopeDefinitions().addAll((Collection)newValue);
				return;
			case 1:
				setId((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public  void eUnset(EStructuralFeature eFeature) 
	{
		switch (eDerivedStructuralFeatureID(eFeature)) 
		{
			case 0:
				getInvalidScopeDefinitions().clear();
				return;
			case 1:
				setId(ID_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public  boolean eIsSet(EStructuralFeature eFeature) 
	{
		switch (eDerivedStructuralFeatureID(eFeature)) 
		{
			case 0:
				return invalidScopeDefinitions != null && !invalidScopeDefinitions.isEmpty();
			case 1:
				return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
		}
		return eDynamicIsSet(eFeature);
	}

	public  String toString() 
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		result.append(id);
		result.append(')');
		return result.toString();
	}

	/**
	 * Returns the label of the PresetItem that corresponds to this
	 * The label is obtained by converting the name to upper case and adding _LABEL.
	 * For example if the name is mlfilter, then the label is MLFILTER_LABEL.
	 * 
	 * Then the item label is retrieved from the localized resource.
	 * If localized resource not found, then PresetItem Id is returned.
	 */
	public String getLabel()
	{
		String resourceName = getId().toUpperCase() + "_LABEL";
		PresetPackageDefinition presetPkgDef = (PresetPackageDefinition) this.eContainer;
		NlsResources nlsResources = ((PresetPackageDefinitionImpl)presetPkgDef).getNlsResources();
		if(nlsResources != null)
		{
			return nlsResources.getProperty(resourceName);
		}
		
		return getId();
	}

	/**
	 * Returns the description of the Preset Item that corresponds to this
	 * The description is obtained by converting the name to upper case and adding _DESCRIPTION.
	 * For example if the name is mlfilter, then the description is MLFILTER_DESCRIPTION.
	 * 
	 * Then the item description is retrieved from the localized resource.
	 * If localized resource not found, then empty string is returned.
	 */
	public  String getDescription() 
	{
		String resourceName = getId().toUpperCase() + "_DESCRIPTION";
		PresetPackageDefinition presetPkgDef = (PresetPackageDefinition) this.eContainer;
		NlsResources nlsResources = ((PresetPackageDefinitionImpl)presetPkgDef).getNlsResources();
		if(nlsResources != null)
			return nlsResources.getProperty(resourceName);
		
		return "";
	}
} //PresetItemDefinitionImpl
