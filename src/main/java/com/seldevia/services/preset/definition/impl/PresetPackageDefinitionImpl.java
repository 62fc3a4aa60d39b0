package com.seldevia.services.preset.definition.impl;

import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.definition.PresetItemDefinition;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.impl.AuthenticationUserSession;
import com.seldevia.services.preset.impl.NlsResources;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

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
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Preset Package Definition</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.seldevia.services.preset.definition.impl.PresetPackageDefinitionImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.seldevia.services.preset.definition.impl.PresetPackageDefinitionImpl#getConfigTargetDefinitions <em>Config Target Definitions</em>}</li>
 *   <li>{@link com.seldevia.services.preset.definition.impl.PresetPackageDefinitionImpl#getItemDefinitions <em>Item Definitions</em>}</li>
 *   <li>{@link com.seldevia.services.preset.definition.impl.PresetPackageDefinitionImpl#getNlsBundle <em>Nls Bundle</em>}</li>
 *   <li>{@link com.seldevia.services.preset.definition.impl.PresetPackageDefinitionImpl#getScopeDefinitions <em>Scope Definitions</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class PresetPackageDefinitionImpl extends EObjectImpl implements PresetPackageDefinition 
{
	public static final String copyright = "";
	private NlsResources					m_packageNlsResources;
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
	/**
	 * The cached value of the '{@link #getConfigTargetDefinitions() <em>Config Target Definitions</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getConfigTargetDefinitions()
	 * @generated
	 * @ordered
	 */
	protected EList configTargetDefinitions = null;

	/**
	 * The cached value of the '{@link #getItemDefinitions() <em>Item Definitions</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getItemDefinitions()
	 * @generated
	 * @ordered
	 */
	protected EList itemDefinitions = null;

	/**
	 * The default value of the '{@link #getNlsBundle() <em>Nls Bundle</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getNlsBundle()
	 * @generated
	 * @ordered
	 */
	protected static final String NLS_BUNDLE_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getNlsBundle() <em>Nls Bundle</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getNlsBundle()
	 * @generated
	 * @ordered
	 */
	protected String nlsBundle = NLS_BUNDLE_EDEFAULT;
	/**
	 * The cached value of the '{@link #getScopeDefinitions() <em>Scope Definitions</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScopeDefinitions()
	 * @generated
	 * @ordered
	 */
	protected EList scopeDefinitions = null;
	private AuthenticationUserSession m_userSession = null;
	private String localPresetPath = null;

	protected PresetPackageDefinitionImpl() 
	{
		super();
	}

	protected  EClass eStaticClass() 
	{
		return DefinitionPackage.eINSTANCE.getPresetPackageDefinition();
	}

	/**
	 * Sets the user session; the cached NLS resources are dropped when the
	 * session is cleared or its locale changes.
	 */
	public  void setUserSession(AuthenticationUserSession userSession)
	{
		if(userSession != null)
		{
			if(m_userSession != null)
			{
				if(!userSession.getLocale().equals(m_userSession.getLocale()))
				{
					m_userSession = userSession;
					m_packageNlsResources = null;
				}
			}
			m_userSession = userSession;
		}
		else
		{
			m_packageNlsResources = null;
			m_userSession = userSession;
		}

	}
	public void setLocalPresetPath(String localPath){
		localPresetPath=localPath;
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

	public  List getConfigTargetDefinitions() 
	{
		if (configTargetDefinitions == null) 
			configTargetDefinitions = new EObjectContainmentEList(ConfigTargetDefinition.class, this, 1);
		
		return configTargetDefinitions;
	}

	public  List getItemDefinitions() 
	{
		if (itemDefinitions == null) 
			itemDefinitions = new EObjectContainmentEList(PresetItemDefinition.class, this, 2);
		
		return itemDefinitions;
	}

	public  String getNlsBundle() 
	{
		return nlsBundle;
	}

	public  void setNlsBundle (String newNlsBundle) 
	{
		String oldNlsBundle = nlsBundle;
		nlsBundle = newNlsBundle;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldNlsBundle, nlsBundle));
	}

	public  List getScopeDefinitions() 
	{
		if (scopeDefinitions == null) 
			scopeDefinitions = new EObjectContainmentEList(ScopeDefinition.class, this, 4);
		
		return scopeDefinitions;
	}

	/**
	 * Returns the named ScopeDefinition entity from this Definition file.
	 * @param scopeName 
	 * @return the named ScopeDefinition entity from this Definition file obj of named type could not be found then null is returned.
	 */
	public  ScopeDefinition getScopeDefinition(String scopeName) 
	{
		if(scopeName == null)
			throw new IllegalArgumentException();

		List ScopeDefinitions = getScopeDefinitions();
		Iterator iter = ScopeDefinitions.iterator();
		while (iter.hasNext()) 
		{
			ScopeDefinition type = (ScopeDefinition) iter.next();
			if(scopeName.equals(type.getName()))
				return type;
		}

		return null;
	}

	/**
	 * Returns the named PresetItemDefinition entity from this 
	 * Definition file.
	 * @param id 
	 * @return the named PresetItemDefinition entity from this Definition file obj of named type could not be found then null is returned.
	 */
	public  PresetItemDefinition getItemDefinition(String id) 
	{
		if(id == null || id.length() <= 0)
			throw new IllegalArgumentException();

		PresetItemDefinition def = null;

		Iterator iterItemDefs = getItemDefinitions().iterator();
		while (iterItemDefs.hasNext()) 
		{
			def = (PresetItemDefinition)iterItemDefs.next();
			if(id.equals(def.getId()))
				return def;  
		}

		return null;
	}

	public  NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) 
	{
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 1:
					return ((InternalEList)getConfigTargetDefinitions()).basicRemove(otherEnd, msgs);
				case 2:
					return ((InternalEList)getItemDefinitions()).basicRemove(otherEnd, msgs);
				case 4:
					return ((InternalEList)getScopeDefinitions()).basicRemove(otherEnd, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public  Object eGet(EStructuralFeature eFeature, boolean resolve) 
	{
		switch (eDerivedStructuralFeatureID(eFeature)) 
		{
			case 0:
				return getName();
			case 1:
				return getConfigTargetDefinitions();
			case 2:
				return getItemDefinitions();
			case 3:
				return getNlsBundle();
			case 4:
				return getScopeDefinitions();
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
			case 1:
				getConfigTargetDefinitions().clear();
				getConfigTargetDefinitions().addAll((Collection)newValue);
				return;
			case 2:
				getItemDefinitions().clear();
				getItemDefinitions().addAll((Collection)newValue);
				return;
			case 3:
				setNlsBundle((String)newValue);
				return;
			case 4:
				getScopeDefinitions().clear();
				getScopeDefinitions().addAll((Collection)newValue);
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
			case 1:
				getConfigTargetDefinitions().clear();
				return;
			case 2:
				getItemDefinitions().clear();
				return;
			case 3:
				setNlsBundle(NLS_BUNDLE_EDEFAULT);
				return;
			case 4:
				getScopeDefinitions().clear();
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
			case 1:
				return configTargetDefinitions != null && !configTargetDefinitions.isEmpty();
			case 2:
				return itemDefinitions != null && !itemDefinitions.isEmpty();
			case 3:
				return NLS_BUNDLE_EDEFAULT == null ? nlsBundle != null : !NLS_BUNDLE_EDEFAULT.equals(nlsBundle);
			case 4:
				return scopeDefinitions != null && !scopeDefinitions.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

	public  String toString() 
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", nlsBundle: ");
		result.append(nlsBundle);
		result.append(')');
		return result.toString();
	}

	/**
	 * Lazily creates the NLS resources for the user session's locale
	 * (English when there is none), loaded from the local preset path.
	 */
	NlsResources getNlsResources()
	{
		if(m_packageNlsResources == null)
		{
			String localeString = null;

			AuthenticationUserSession userSession = getUserSession();
			if(userSession != null)
				localeString = getUserSession().getLocale();

			Locale locale = null;
			if(localeString != null)
				locale = new Locale(localeString);
			else
				locale = Locale.ENGLISH;		

			// create array of URLs containing download path where resources will be available.
			URL localPathURL = null;

			// convert local path to URL.
			File localPathFile = new File(getLocalPresetPath());       
			try {
				localPathURL = localPathFile.toURL();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			URL [] urls = new URL[1]; 
			urls[0] = localPathURL;

			m_packageNlsResources = new NlsResources(locale, getNlsBundle(), urls);
		}

		return m_packageNlsResources;
	}

	/**
	 * Returns the ConfigTargetDefinition with the given id, or null if none matches.
	 */
	public  ConfigTargetDefinition getConfigTargetDefinition(String targetId)
	{
		ConfigTargetDefinition targetDef = null;

		if(null !=targetId)
		{
			Iterator<ConfigTargetDefinition> targetDefsIter = getConfigTargetDefinitions().iterator();
			while(targetDefsIter.hasNext())
			{
				ConfigTargetDefinition def = targetDefsIter.next();
				String id = def.getId();

				if(targetId!=null && targetId.equals(id))
				{
					targetDef = def;
					break;
				}
			}
		}
		else
		{
			throw new IllegalStateException(
				"ConfigTargetDefinition::getConfigTargetDefintion(String targetId)" +
				" requires a non-null targetId parameter.");
		}

		return targetDef;
	}

	private  AuthenticationUserSession getUserSession()
	{	
		return m_userSession;
	}

	private  String getLocalPresetPath(){	
		return localPresetPath;
	}
} // PresetPackageDefinitionImpl
