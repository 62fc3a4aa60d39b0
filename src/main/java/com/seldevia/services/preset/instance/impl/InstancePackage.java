package com.seldevia.services.preset.instance.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.seldevia.services.preset.instance.impl.InstanceFactory
 * @generated
 */
public interface InstancePackage extends EPackage {
	/**
	 * The copyright statement.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	String copyright = "";

	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "instance";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "http:///com/seldevia/services/preset/instance.ecore";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "com.seldevia.services.preset.instance";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	InstancePackage eINSTANCE = com.seldevia.services.preset.instance.impl.InstancePackageImpl.init();

	/**
	 * The meta object id for the '{@link com.seldevia.services.preset.instance.impl.ObjectIdToDescriptionMapEntryImpl <em>Object Id To Description Map Entry</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.seldevia.services.preset.instance.impl.ObjectIdToDescriptionMapEntryImpl
	 * @see com.seldevia.services.preset.instance.impl.InstancePackageImpl#getObjectIdToDescriptionMapEntry()
	 * @generated
	 */
	int OBJECT_ID_TO_DESCRIPTION_MAP_ENTRY = 0;

	/**
	 * The feature id for the '<em><b>Key</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int OBJECT_ID_TO_DESCRIPTION_MAP_ENTRY__KEY = 0;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int OBJECT_ID_TO_DESCRIPTION_MAP_ENTRY__VALUE = 1;

	/**
	 * The number of structural features of the '<em>Object Id To Description Map Entry</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int OBJECT_ID_TO_DESCRIPTION_MAP_ENTRY_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '{@link com.seldevia.services.preset.instance.impl.ItemDataImpl <em>Item Data</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.seldevia.services.preset.instance.impl.ItemDataImpl
	 * @see com.seldevia.services.preset.instance.impl.InstancePackageImpl#getItemData()
	 * @generated
	 */
	int ITEM_DATA = 1;

	/**
	 * The feature id for the '<em><b>Config Target Definitions</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_DATA__CONFIG_TARGET_DEFINITIONS = 0;

	/**
	 * The feature id for the '<em><b>Config Data</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_DATA__CONFIG_DATA = 1;

	/**
	 * The feature id for the '<em><b>Modify Operation</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_DATA__MODIFY_OPERATION = 2;

	/**
	 * The feature id for the '<em><b>Version</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_DATA__VERSION = 3;

	/**
	 * The feature id for the '<em><b>Binding Definition Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_DATA__BINDING_DEFINITION_ID = 4;

	/**
	 * The number of structural features of the '<em>Item Data</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int ITEM_DATA_FEATURE_COUNT = 5;

	/**
	 * The meta object id for the '{@link com.seldevia.services.preset.instance.impl.PresetItemImpl <em>Preset Item</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.seldevia.services.preset.instance.impl.PresetItemImpl
	 * @see com.seldevia.services.preset.instance.impl.InstancePackageImpl#getPresetItem()
	 * @generated
	 */
	int PRESET_ITEM = 2;

	/**
	 * The feature id for the '<em><b>Item Definition Id</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_ITEM__ITEM_DEFINITION_ID = 0;

	/**
	 * The feature id for the '<em><b>Package Definition Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_ITEM__PACKAGE_DEFINITION_NAME = 1;

	/**
	 * The feature id for the '<em><b>Item Data</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_ITEM__ITEM_DATA = 2;

	/**
	 * The number of structural features of the '<em>Preset Item</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_ITEM_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.seldevia.services.preset.instance.impl.PresetPackageImpl <em>Preset Package</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.seldevia.services.preset.instance.impl.PresetPackageImpl
	 * @see com.seldevia.services.preset.instance.impl.InstancePackageImpl#getPresetPackage()
	 * @generated
	 */
	int PRESET_PACKAGE = 3;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_PACKAGE__NAME = 0;

	/**
	 * The feature id for the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_PACKAGE__DESCRIPTION = 1;

	/**
	 * The feature id for the '<em><b>Config Scope</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_PACKAGE__CONFIG_SCOPE = 2;

	/**
	 * The feature id for the '<em><b>Last Modifier</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_PACKAGE__LAST_MODIFIER = 3;

	/**
	 * The feature id for the '<em><b>Last Authentication Repository</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_PACKAGE__LAST_AUTHENTICATION_REPOSITORY = 4;

	/**
	 * The feature id for the '<em><b>Locked By</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_PACKAGE__LOCKED_BY = 5;

	/**
	 * The feature id for the '<em><b>Items</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_PACKAGE__ITEMS = 6;

	/**
	 * The number of structural features of the '<em>Preset Package</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int PRESET_PACKAGE_FEATURE_COUNT = 7;

	/**
	 * The meta object id for the '{@link com.seldevia.services.preset.instance.impl.ScopeImpl <em>Scope</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.seldevia.services.preset.instance.impl.ScopeImpl
	 * @see com.seldevia.services.preset.instance.impl.InstancePackageImpl#getScope()
	 * @generated
	 */
	int SCOPE = 4;

	/**
	 * The feature id for the '<em><b>Values</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SCOPE__VALUES = 0;

	/**
	 * The feature id for the '<em><b>Value Descriptor</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SCOPE__VALUE_DESCRIPTOR = 1;

	/**
	 * The feature id for the '<em><b>Scope Definition</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SCOPE__SCOPE_DEFINITION = 2;

	/**
	 * The number of structural features of the '<em>Scope</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SCOPE_FEATURE_COUNT = 3;

	/**
	 * The meta object id for the '{@link com.seldevia.services.preset.instance.impl.ScopeSetImpl <em>Scope Set</em>}' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.seldevia.services.preset.instance.impl.ScopeSetImpl
	 * @see com.seldevia.services.preset.instance.impl.InstancePackageImpl#getScopeSet()
	 * @generated
	 */
	int SCOPE_SET = 5;

	/**
	 * The feature id for the '<em><b>Scopes</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SCOPE_SET__SCOPES = 0;

	/**
	 * The number of structural features of the '<em>Scope Set</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int SCOPE_SET_FEATURE_COUNT = 1;

	/**
	 * The meta object id for the '<em>List</em>' data type.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see java.util.List
	 * @see com.seldevia.services.preset.instance.impl.InstancePackageImpl#getList()
	 * @generated
	 */
	int LIST = 6;

	/**
	 * The meta object id for the '<em>IDf Id</em>' data type.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see com.seldevia.fc.common.IDfId
	 * @see com.seldevia.services.preset.instance.impl.InstancePackageImpl#getIDfId()
	 * @generated
	 */
	int IDF_ID = 7;


	/**
	 * Returns the meta object for class '{@link com.seldevia.services.preset.instance.ItemData <em>Item Data</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Item Data</em>'.
	 * @generated
	 */
	EClass getItemData();

	/**
	 * Returns the meta object for the reference '{@link com.seldevia.services.preset.instance.ItemData#getConfigTargetDefinitions <em>Config Target Definitions</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Config Target Definitions</em>'.
	 * @see com.seldevia.services.preset.instance.ItemData#getConfigTargetDefinitions()
	 * @see #getItemData()
	 * @generated
	 */
	EReference getItemData_ConfigTargetDefinitions();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.ItemData#getConfigData <em>Config Data</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Config Data</em>'.
	 * @see com.seldevia.services.preset.instance.ItemData#getConfigData()
	 * @see #getItemData()
	 * @generated
	 */
	EAttribute getItemData_ConfigData();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.ItemData#getModifyOperation <em>Modify Operation</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Modify Operation</em>'.
	 * @see com.seldevia.services.preset.instance.ItemData#getModifyOperation()
	 * @see #getItemData()
	 * @generated
	 */
	EAttribute getItemData_ModifyOperation();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.ItemData#getVersion <em>Version</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Version</em>'.
	 * @see com.seldevia.services.preset.instance.ItemData#getVersion()
	 * @see #getItemData()
	 * @generated
	 */
	EAttribute getItemData_Version();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.ItemData#getBindingDefinitionId <em>Binding Definition Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Binding Definition Id</em>'.
	 * @see com.seldevia.services.preset.instance.ItemData#getBindingDefinitionId()
	 * @see #getItemData()
	 * @generated
	 */
	EAttribute getItemData_BindingDefinitionId();

	/**
	 * Returns the meta object for class '{@link com.seldevia.services.preset.instance.PresetItem <em>Preset Item</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Preset Item</em>'.
	 * @generated
	 */
	EClass getPresetItem();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetItem#getItemDefinitionId <em>Item Definition Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Item Definition Id</em>'.
	 * @see com.seldevia.services.preset.instance.PresetItem#getItemDefinitionId()
	 * @see #getPresetItem()
	 * @generated
	 */
	EAttribute getPresetItem_ItemDefinitionId();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetItem#getPackageDefinitionName <em>Package Definition Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Package Definition Name</em>'.
	 * @see com.seldevia.services.preset.instance.PresetItem#getPackageDefinitionName()
	 * @see #getPresetItem()
	 * @generated
	 */
	EAttribute getPresetItem_PackageDefinitionName();

	/**
	 * Returns the meta object for the reference '{@link com.seldevia.services.preset.instance.PresetItem#getItemData <em>Item Data</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Item Data</em>'.
	 * @see com.seldevia.services.preset.instance.PresetItem#getItemData()
	 * @see #getPresetItem()
	 * @generated
	 */
	EReference getPresetItem_ItemData();

	/**
	 * Returns the meta object for class '{@link com.seldevia.services.preset.instance.PresetPackage <em>Preset Package</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Preset Package</em>'.
	 * @generated
	 */
	EClass getPresetPackage();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetPackage#getName <em>Name</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.seldevia.services.preset.instance.PresetPackage#getName()
	 * @see #getPresetPackage()
	 * @generated
	 */
	EAttribute getPresetPackage_Name();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetPackage#getDescription <em>Description</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Description</em>'.
	 * @see com.seldevia.services.preset.instance.PresetPackage#getDescription()
	 * @see #getPresetPackage()
	 * @generated
	 */
	EAttribute getPresetPackage_Description();

	/**
	 * Returns the meta object for the reference '{@link com.seldevia.services.preset.instance.PresetPackage#getConfigScope <em>Config Scope</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Config Scope</em>'.
	 * @see com.seldevia.services.preset.instance.PresetPackage#getConfigScope()
	 * @see #getPresetPackage()
	 * @generated
	 */
	EReference getPresetPackage_ConfigScope();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetPackage#getLastModifier <em>Last Modifier</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Last Modifier</em>'.
	 * @see com.seldevia.services.preset.instance.PresetPackage#getLastModifier()
	 * @see #getPresetPackage()
	 * @generated
	 */
	EAttribute getPresetPackage_LastModifier();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetPackage#getLastAuthenticationRepository <em>Last Authentication Repository</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Last Authentication Repository</em>'.
	 * @see com.seldevia.services.preset.instance.PresetPackage#getLastAuthenticationRepository()
	 * @see #getPresetPackage()
	 * @generated
	 */
	EAttribute getPresetPackage_LastAuthenticationRepository();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetPackage#getLockedBy <em>Locked By</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Locked By</em>'.
	 * @see com.seldevia.services.preset.instance.PresetPackage#getLockedBy()
	 * @see #getPresetPackage()
	 * @generated
	 */
	EAttribute getPresetPackage_LockedBy();

	/**
	 * Returns the meta object for the reference '{@link com.seldevia.services.preset.instance.PresetPackage#getItems <em>Items</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Items</em>'.
	 * @see com.seldevia.services.preset.instance.PresetPackage#getItems()
	 * @see #getPresetPackage()
	 * @generated
	 */
	EReference getPresetPackage_Items();

	/**
	 * Returns the meta object for class '{@link com.seldevia.services.preset.instance.Scope <em>Scope</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Scope</em>'.
	 * @generated
	 */
	EClass getScope();

	/**
	 * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.Scope#getValues <em>Values</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Values</em>'.
	 * @see com.seldevia.services.preset.instance.Scope#getValues()
	 * @see #getScope()
	 * @generated
	 */
	EAttribute getScope_Values();

	/**
	 * Returns the meta object for the reference '{@link com.seldevia.services.preset.instance.Scope#getValueDescriptor <em>Value Descriptor</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Value Descriptor</em>'.
	 * @see com.seldevia.services.preset.instance.Scope#getValueDescriptor()
	 * @see #getScope()
	 * @generated
	 */
	EReference getScope_ValueDescriptor();

	/**
	 * Returns the meta object for the reference '{@link com.seldevia.services.preset.instance.Scope#getScopeDefinition <em>Scope Definition</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Scope Definition</em>'.
	 * @see com.seldevia.services.preset.instance.Scope#getScopeDefinition()
	 * @see #getScope()
	 * @generated
	 */
	EReference getScope_ScopeDefinition();

	/**
	 * Returns the meta object for class '{@link com.seldevia.services.preset.instance.ScopeSet <em>Scope Set</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Scope Set</em>'.
	 * @generated
	 */
	EClass getScopeSet();

	/**
	 * Returns the meta object for the reference '{@link com.seldevia.services.preset.instance.ScopeSet#getScopes <em>Scopes</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the reference '<em>Scopes</em>'.
	 * @see com.seldevia.services.preset.instance.ScopeSet#getScopes()
	 * @see #getScopeSet()
	 * @generated
	 */
	EReference getScopeSet_Scopes();

	/**
	 * Returns the meta object for data type '{@link java.util.List <em>List</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for data type '<em>List</em>'.
	 * @see java.util.List
	 * @generated
	 */
	EDataType getList();

	/**
	 * Returns the meta object for data type '{@link com.seldevia.fc.common.IDfId <em>IDf Id</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for data type '<em>IDf Id</em>'.
	 * @see com.seldevia.fc.common.IDfId
	 * @generated
	 */
	EDataType getIDfId();

	/**
	 * Returns the meta object for class '{@link java.util.Map.Entry <em>Object Id To Description Map Entry</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>Object Id To Description Map Entry</em>'.
	 * @see java.util.Map.Entry
	 * @generated
	 */
	EClass getObjectIdToDescriptionMapEntry();

	/**
	 * Returns the meta object for the attribute '{@link java.util.Map.Entry <em>Key</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Key</em>'.
	 * @see java.util.Map.Entry
	 * @see #getObjectIdToDescriptionMapEntry()
	 * @generated
	 */
	EAttribute getObjectIdToDescriptionMapEntry_Key();

	/**
	 * Returns the meta object for the attribute '{@link java.util.Map.Entry <em>Value</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for the attribute '<em>Value</em>'.
	 * @see java.util.Map.Entry
	 * @see #getObjectIdToDescriptionMapEntry()
	 * @generated
	 */
	EAttribute getObjectIdToDescriptionMapEntry_Value();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	InstanceFactory getInstanceFactory();

} //InstancePackage
