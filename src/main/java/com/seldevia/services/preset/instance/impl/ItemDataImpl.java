package com.seldevia.services.preset.instance.impl;

import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.instance.ItemData;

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
 * An implementation of the model object '<em><b>Item Data</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ItemDataImpl#getConfigTargetDefinitions <em>Config Target Definitions</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ItemDataImpl#getConfigData <em>Config Data</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ItemDataImpl#getModifyOperation <em>Modify Operation</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ItemDataImpl#getVersion <em>Version</em>}</li>
 *   <li>{@link com.seldevia.services.preset.instance.impl.ItemDataImpl#getBindingDefinitionId <em>Binding Definition Id</em>}</li>
 * </ul>
 * </p>
 *
 */
public class ItemDataImpl extends EObjectImpl implements ItemData
{
  public static final String copyright = "";

  /**
     * The cached value of the '{@link #getConfigTargetDefinitions() <em>Config Target Definitions</em>}' reference list.
     * @see #getConfigTargetDefinitions()
 */
  protected EList configTargetDefinitions = null;

  /**
     * The default value of the '{@link #getConfigData() <em>Config Data</em>}' attribute.
     * @see #getConfigData()
 */
  protected static final String CONFIG_DATA_EDEFAULT = null;

  /**
         * The cached value of the '{@link #getConfigData() <em>Config Data</em>}' attribute.
         * @see #getConfigData()
 */
  protected String configData = CONFIG_DATA_EDEFAULT;

  /**
     * The default value of the '{@link #getModifyOperation() <em>Modify Operation</em>}' attribute.
     * @see #getModifyOperation()
 */
  protected static final int MODIFY_OPERATION_EDEFAULT = 0;

  /**
         * The cached value of the '{@link #getModifyOperation() <em>Modify Operation</em>}' attribute.
         * @see #getModifyOperation()
 */
  protected int modifyOperation = MODIFY_OPERATION_EDEFAULT;

  /**
     * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * @see #getVersion()
 */
  protected static final String VERSION_EDEFAULT = null;

  /**
         * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
         * @see #getVersion()
 */
  protected String version = VERSION_EDEFAULT;

  /**
     * The default value of the '{@link #getBindingDefinitionId() <em>Binding Definition Id</em>}' attribute.
     * @see #getBindingDefinitionId()
 */
  protected static final String BINDING_DEFINITION_ID_EDEFAULT = null;

  /**
         * The cached value of the '{@link #getBindingDefinitionId() <em>Binding Definition Id</em>}' attribute.
         * @see #getBindingDefinitionId()
 */
  protected String bindingDefinitionId = BINDING_DEFINITION_ID_EDEFAULT;

  protected ItemDataImpl()
  {
    super();
  }

  protected EClass eStaticClass()
  {
    return InstancePackage.eINSTANCE.getItemData();
  }

  /**
     * Returns the value of the '<em><b>Config Target Definitions</b></em>' reference list.
     * The list contents are of type {@link com.seldevia.services.preset.definition.ConfigTargetDefinition}.
     * @return the value of the '<em>Config Target Definitions</em>' reference list.
     * @see InstancePackageImpl#getItemData_ConfigTargetDefinitions()
     */
  public List getConfigTargetDefinitions()
  {
    // The list is created on first access. eIsSet tests the field directly, so checking whether
    // the feature is set never allocates it.
    if (configTargetDefinitions == null)
    {
      // Feature ID 0 ties list changes to the configTargetDefinitions feature in notifications.
      // The list resolves proxies when elements are read, and adding a definition does not change
      // that definition's container.
      configTargetDefinitions = new EObjectResolvingEList(ConfigTargetDefinition.class, this, 0);
    }
    return configTargetDefinitions;
  }

  /**
     * Returns the value of the '<em><b>Config Data</b></em>' attribute.
     * @return the value of the '<em>Config Data</em>' attribute.
     * @see #setConfigData(String)
     * @see InstancePackageImpl#getItemData_ConfigData()
     */
  public String getConfigData()
  {
    return configData;
  }

  /**
         * Sets the value of the '{@link com.seldevia.services.preset.instance.ItemData#getConfigData <em>Config Data</em>}' attribute.
         * @param newConfigData the new value of the '<em>Config Data</em>' attribute.
         * @see #getConfigData()
         */
  public void setConfigData(String newConfigData)
  {
    String oldConfigData = configData;
    configData = newConfigData;
    // A notification goes out whenever an adapter listens, even if the new value equals the old
    // one. The number 1 is this attribute's feature ID.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldConfigData, configData));
  }

  /**
     * Returns the value of the '<em><b>Modify Operation</b></em>' attribute.
     * @return the value of the '<em>Modify Operation</em>' attribute.
     * @see #setModifyOperation(int)
     * @see InstancePackageImpl#getItemData_ModifyOperation()
     */
  public int getModifyOperation()
  {
    return modifyOperation;
  }

  /**
         * Sets the value of the '{@link com.seldevia.services.preset.instance.ItemData#getModifyOperation <em>Modify Operation</em>}' attribute.
         * @param newModifyOperation the new value of the '<em>Modify Operation</em>' attribute.
         * @see #getModifyOperation()
         */
  public void setModifyOperation(int newModifyOperation)
  {
    int oldModifyOperation = modifyOperation;
    modifyOperation = newModifyOperation;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, oldModifyOperation, modifyOperation));
  }

  /**
     * Returns the value of the '<em><b>Version</b></em>' attribute.
     * @return the value of the '<em>Version</em>' attribute.
     * @see #setVersion(String)
     * @see InstancePackageImpl#getItemData_Version()
     */
  public String getVersion()
  {
    return version;
  }

  /**
         * Sets the value of the '{@link com.seldevia.services.preset.instance.ItemData#getVersion <em>Version</em>}' attribute.
         * @param newVersion the new value of the '<em>Version</em>' attribute.
         * @see #getVersion()
         */
  public void setVersion(String newVersion)
  {
    String oldVersion = version;
    version = newVersion;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, oldVersion, version));
  }

  /**
     * Returns the value of the '<em><b>Binding Definition Id</b></em>' attribute.
     * @return the value of the '<em>Binding Definition Id</em>' attribute.
     * @see #setBindingDefinitionId(String)
     * @see InstancePackageImpl#getItemData_BindingDefinitionId()
     */
  public String getBindingDefinitionId()
  {
    return bindingDefinitionId;
  }

  /**
         * Sets the value of the '{@link com.seldevia.services.preset.instance.ItemData#getBindingDefinitionId <em>Binding Definition Id</em>}' attribute.
         * @param newBindingDefinitionId the new value of the '<em>Binding Definition Id</em>' attribute.
         * @see #getBindingDefinitionId()
         */
  public void setBindingDefinitionId(String newBindingDefinitionId)
  {
    String oldBindingDefinitionId = bindingDefinitionId;
    bindingDefinitionId = newBindingDefinitionId;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, oldBindingDefinitionId, bindingDefinitionId));
  }

  public ConfigTargetDefinition getConfigTargetDefinition(String targetDefinitionId)
  {
    // TODO: implement this method
    throw new UnsupportedOperationException();
  }

  public Object eGet(EStructuralFeature eFeature, boolean resolve)
  {
    // Cases are this class's feature IDs 0 to 4, in the order InstancePackageImpl creates them.
    // Any other feature falls through to dynamic storage.
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case 0:
      return getConfigTargetDefinitions();
    case 1:
      return getConfigData();
    case 2:
      // eGet returns Object, so the int is boxed.
      return new Integer(getModifyOperation());
    case 3:
      return getVersion();
    case 4:
      return getBindingDefinitionId();
    }
    return eDynamicGet(eFeature, resolve);
  }

  public void eSet(EStructuralFeature eFeature, Object newValue)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case 0:
      getConfigTargetDefinitions().clear();
      // Replaces the whole list. The list is emptied before the cast runs, so a value that is not
      // a Collection throws only after the old references are gone.
      getConfigTargetDefinitions().addAll((Collection) newValue);
      return;
    case 1:
      setConfigData((String) newValue);
      return;
    case 2:
      // Needs a non-null Integer; null throws NullPointerException when unboxed.
      setModifyOperation(((Integer) newValue).intValue());
      return;
    case 3:
      setVersion((String) newValue);
      return;
    case 4:
      setBindingDefinitionId((String) newValue);
      return;
    }
    eDynamicSet(eFeature, newValue);
  }

  public void eUnset(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case 0:
      // Unsetting empties the list rather than dropping it, and eIsSet then reports it as unset.
      getConfigTargetDefinitions().clear();
      return;
    case 1:
      setConfigData(CONFIG_DATA_EDEFAULT);
      return;
    case 2:
      setModifyOperation(MODIFY_OPERATION_EDEFAULT);
      return;
    case 3:
      setVersion(VERSION_EDEFAULT);
      return;
    case 4:
      setBindingDefinitionId(BINDING_DEFINITION_ID_EDEFAULT);
      return;
    }
    eDynamicUnset(eFeature);
  }

  public boolean eIsSet(EStructuralFeature eFeature)
  {
    switch (eDerivedStructuralFeatureID(eFeature))
    {
    case 0:
      // A list never created and an empty list both count as unset.
      return configTargetDefinitions != null && !configTargetDefinitions.isEmpty();
    case 1:
      return CONFIG_DATA_EDEFAULT == null ? configData != null : !CONFIG_DATA_EDEFAULT.equals(configData);
    case 2:
      // Because the default is 0, an explicit 0 cannot be told apart from a value never set. The
      // string attributes behave the same way with their null defaults.
      return modifyOperation != MODIFY_OPERATION_EDEFAULT;
    case 3:
      return VERSION_EDEFAULT == null ? version != null : !VERSION_EDEFAULT.equals(version);
    case 4:
      return BINDING_DEFINITION_ID_EDEFAULT == null ? bindingDefinitionId != null : !BINDING_DEFINITION_ID_EDEFAULT.equals(bindingDefinitionId);
    }
    return eDynamicIsSet(eFeature);
  }

  public String toString()
  {
    // A proxy prints only the superclass form, without attribute values.
    if (eIsProxy())
    {
      return super.toString();
    }

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (configData: "); //$NON-NLS-1$
    result.append(configData);
    result.append(", modifyOperation: "); //$NON-NLS-1$
    result.append(modifyOperation);
    result.append(", version: "); //$NON-NLS-1$
    result.append(version);
    result.append(", bindingDefinitionId: "); //$NON-NLS-1$
    result.append(bindingDefinitionId);
    result.append(')');
    return result.toString();
  }

} //ItemDataImpl
