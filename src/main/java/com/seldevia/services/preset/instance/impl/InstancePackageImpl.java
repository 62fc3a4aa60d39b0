package com.seldevia.services.preset.instance.impl;

import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.definition.impl.DefinitionPackage;
import com.seldevia.services.preset.definition.impl.DefinitionPackageImpl;
import com.seldevia.services.preset.instance.ItemData;
import com.seldevia.services.preset.instance.PresetItem;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class InstancePackageImpl extends EPackageImpl implements InstancePackage
{
    public static final String copyright = "";

    private EClass objectIdToDescriptionMapEntryEClass = null;

    private EClass itemDataEClass = null;

    private EClass presetItemEClass = null;

    private EClass presetPackageEClass = null;

    private EClass scopeEClass = null;

    private EClass scopeSetEClass = null;

    private EDataType listEDataType = null;

    private EDataType iDfIdEDataType = null;

    private InstancePackageImpl()
    {
        // The superclass constructor registers this package under the namespace URI, which is why
        // init() can later find it in the registry.
        super("http:///com/seldevia/services/preset/instance.ecore", InstanceFactory.eINSTANCE);
    }

    private static boolean isInited = false;

    /**
     * Creates, registers, and initializes the <b>Package</b> for this
     * model, and for the definition package upon which it depends.
     * <p>The packages are initialized in two steps:
     * meta-model objects for all of the packages are created before any
     * are initialized, since one package's meta-model objects may refer to
     * those of another.
     * <p>Invocation of this method will not affect any packages that have
     * already been initialized.
     * @see #createPackageContents()
     * @see #initializePackageContents()
     */
    public static InstancePackage init()
    {
        // Later calls skip every step and return whatever the registry holds for the namespace
        // URI.
        if (isInited) return (InstancePackage) EPackage.Registry.INSTANCE.getEPackage("http:///com/seldevia/services/preset/instance.ecore");

        // Obtain or create and register package
        InstancePackageImpl theInstancePackage = (InstancePackageImpl) (EPackage.Registry.INSTANCE.getEPackage("http:///com/seldevia/services/preset/instance.ecore") instanceof InstancePackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http:///com/seldevia/services/preset/instance.ecore") : new InstancePackageImpl());

        // Set before the definition package is touched, so a call back into init() from the
        // definition package's own setup returns at the first check. That call reads the package
        // this constructor already registered instead of building a second one.
        isInited = true;

        // Obtain or create and register interdependencies
        DefinitionPackageImpl theDefinitionPackage = (DefinitionPackageImpl) (EPackage.Registry.INSTANCE.getEPackage("http:///com/seldevia/services/preset/definition.ecore") instanceof DefinitionPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http:///com/seldevia/services/preset/definition.ecore") : DefinitionPackage.eINSTANCE);

        // Create package meta-data objects
        theInstancePackage.createPackageContents();
        theDefinitionPackage.createPackageContents();

        // Initialize created meta-data
        theInstancePackage.initializePackageContents();
        // Both packages get their contents created before either is initialized. Initialization
        // here resolves classes of the definition package, such as ConfigTargetDefinition, and the
        // definition package may likewise refer to classes of this one.
        theDefinitionPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theInstancePackage.freeze();

        return theInstancePackage;
    }

    /**
     * Returns the meta object for class '{@link java.util.Map.Entry <em>Object Id To Description Map Entry</em>}'.
     * @see java.util.Map.Entry
     */
    public EClass getObjectIdToDescriptionMapEntry()
    {
        return objectIdToDescriptionMapEntryEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link java.util.Map.Entry <em>Key</em>}'.
     * @see java.util.Map.Entry#getKey()
     * @see #getObjectIdToDescriptionMapEntry()
     */
    public EAttribute getObjectIdToDescriptionMapEntry_Key()
    {
        // Features are looked up by position, so the index must equal the order in which
        // createPackageContents creates them for this class: key at 0, value at 1. This works only
        // after createPackageContents has run; before that the class field is null.
        return (EAttribute) objectIdToDescriptionMapEntryEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link java.util.Map.Entry <em>Value</em>}'.
     * @see java.util.Map.Entry#getValue()
     * @see #getObjectIdToDescriptionMapEntry()
     */
    public EAttribute getObjectIdToDescriptionMapEntry_Value()
    {
        return (EAttribute) objectIdToDescriptionMapEntryEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for class '{@link com.seldevia.services.preset.instance.ItemData <em>Item Data</em>}'.
     * @see com.seldevia.services.preset.instance.ItemData
     */
    public EClass getItemData()
    {
        return itemDataEClass;
    }

    /**
     * Returns the meta object for the reference list '{@link com.seldevia.services.preset.instance.ItemData#getConfigTargetDefinitions <em>Config Target Definitions</em>}'.
     * @see com.seldevia.services.preset.instance.ItemData#getConfigTargetDefinitions()
     * @see #getItemData()
     */
    public EReference getItemData_ConfigTargetDefinitions()
    {
        // Position 0 is also the feature ID that ItemDataImpl uses in its switch statements and
        // notifications, and positions 1 to 4 match the attribute getters below. Reordering the
        // create calls shifts all of them.
        return (EReference) itemDataEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.ItemData#getConfigData <em>Config Data</em>}'.
     * @see com.seldevia.services.preset.instance.ItemData#getConfigData()
     * @see #getItemData()
     */
    public EAttribute getItemData_ConfigData()
    {
        return (EAttribute) itemDataEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.ItemData#getModifyOperation <em>Modify Operation</em>}'.
     * @see com.seldevia.services.preset.instance.ItemData#getModifyOperation()
     * @see #getItemData()
     */
    public EAttribute getItemData_ModifyOperation()
    {
        return (EAttribute) itemDataEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.ItemData#getVersion <em>Version</em>}'.
     * @see com.seldevia.services.preset.instance.ItemData#getVersion()
     * @see #getItemData()
     */
    public EAttribute getItemData_Version()
    {
        return (EAttribute) itemDataEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.ItemData#getBindingDefinitionId <em>Binding Definition Id</em>}'.
     * @see com.seldevia.services.preset.instance.ItemData#getBindingDefinitionId()
     * @see #getItemData()
     */
    public EAttribute getItemData_BindingDefinitionId()
    {
        return (EAttribute) itemDataEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Returns the meta object for class '{@link com.seldevia.services.preset.instance.PresetItem <em>Preset Item</em>}'.
     * @see com.seldevia.services.preset.instance.PresetItem
     */
    public EClass getPresetItem()
    {
        return presetItemEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetItem#getItemDefinitionId <em>Item Definition Id</em>}'.
     * @see com.seldevia.services.preset.instance.PresetItem#getItemDefinitionId()
     * @see #getPresetItem()
     */
    public EAttribute getPresetItem_ItemDefinitionId()
    {
        return (EAttribute) presetItemEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetItem#getPackageDefinitionName <em>Package Definition Name</em>}'.
     * @see com.seldevia.services.preset.instance.PresetItem#getPackageDefinitionName()
     * @see #getPresetItem()
     */
    public EAttribute getPresetItem_PackageDefinitionName()
    {
        return (EAttribute) presetItemEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the containment reference list '{@link com.seldevia.services.preset.instance.PresetItem#getItemData <em>Item Data</em>}'.
     * @see com.seldevia.services.preset.instance.PresetItem#getItemData()
     * @see #getPresetItem()
     */
    public EReference getPresetItem_ItemData()
    {
        return (EReference) presetItemEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for class '{@link com.seldevia.services.preset.instance.PresetPackage <em>Preset Package</em>}'.
     * @see com.seldevia.services.preset.instance.PresetPackage
     */
    public EClass getPresetPackage()
    {
        return presetPackageEClass;
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetPackage#getName <em>Name</em>}'.
     * @see com.seldevia.services.preset.instance.PresetPackage#getName()
     * @see #getPresetPackage()
     */
    public EAttribute getPresetPackage_Name()
    {
        return (EAttribute) presetPackageEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetPackage#getDescription <em>Description</em>}'.
     * @see com.seldevia.services.preset.instance.PresetPackage#getDescription()
     * @see #getPresetPackage()
     */
    public EAttribute getPresetPackage_Description()
    {
        return (EAttribute) presetPackageEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the containment reference '{@link com.seldevia.services.preset.instance.PresetPackage#getConfigScope <em>Config Scope</em>}'.
     * @see com.seldevia.services.preset.instance.PresetPackage#getConfigScope()
     * @see #getPresetPackage()
     */
    public EReference getPresetPackage_ConfigScope()
    {
        return (EReference) presetPackageEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetPackage#getLastModifier <em>Last Modifier</em>}'.
     * @see com.seldevia.services.preset.instance.PresetPackage#getLastModifier()
     * @see #getPresetPackage()
     */
    public EAttribute getPresetPackage_LastModifier()
    {
        return (EAttribute) presetPackageEClass.getEStructuralFeatures().get(3);
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetPackage#getLastAuthenticationRepository <em>Last Authentication Repository</em>}'.
     * @see com.seldevia.services.preset.instance.PresetPackage#getLastAuthenticationRepository()
     * @see #getPresetPackage()
     */
    public EAttribute getPresetPackage_LastAuthenticationRepository()
    {
        return (EAttribute) presetPackageEClass.getEStructuralFeatures().get(4);
    }

    /**
     * Returns the meta object for the attribute '{@link com.seldevia.services.preset.instance.PresetPackage#getLockedBy <em>Locked By</em>}'.
     * @see com.seldevia.services.preset.instance.PresetPackage#getLockedBy()
     * @see #getPresetPackage()
     */
    public EAttribute getPresetPackage_LockedBy()
    {
        return (EAttribute) presetPackageEClass.getEStructuralFeatures().get(5);
    }

    /**
     * Returns the meta object for the containment reference list '{@link com.seldevia.services.preset.instance.PresetPackage#getItems <em>Items</em>}'.
     * @see com.seldevia.services.preset.instance.PresetPackage#getItems()
     * @see #getPresetPackage()
     */
    public EReference getPresetPackage_Items()
    {
        return (EReference) presetPackageEClass.getEStructuralFeatures().get(6);
    }

    /**
     * Returns the meta object for class '{@link com.seldevia.services.preset.instance.Scope <em>Scope</em>}'.
     * @see com.seldevia.services.preset.instance.Scope
     */
    public EClass getScope()
    {
        return scopeEClass;
    }

    /**
     * Returns the meta object for the attribute list '{@link com.seldevia.services.preset.instance.Scope#getValues <em>Values</em>}'.
     * @see com.seldevia.services.preset.instance.Scope#getValues()
     * @see #getScope()
     */
    public EAttribute getScope_Values()
    {
        return (EAttribute) scopeEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for the containment reference list '{@link com.seldevia.services.preset.instance.Scope#getValueDescriptor <em>Value Descriptor</em>}'.
     * @see com.seldevia.services.preset.instance.Scope#getValueDescriptor()
     * @see #getScope()
     */
    public EReference getScope_ValueDescriptor()
    {
        return (EReference) scopeEClass.getEStructuralFeatures().get(1);
    }

    /**
     * Returns the meta object for the reference '{@link com.seldevia.services.preset.instance.Scope#getScopeDefinition <em>Scope Definition</em>}'.
     * @see com.seldevia.services.preset.instance.Scope#getScopeDefinition()
     * @see #getScope()
     */
    public EReference getScope_ScopeDefinition()
    {
        return (EReference) scopeEClass.getEStructuralFeatures().get(2);
    }

    /**
     * Returns the meta object for class '{@link com.seldevia.services.preset.instance.ScopeSet <em>Scope Set</em>}'.
     * @see com.seldevia.services.preset.instance.ScopeSet
     */
    public EClass getScopeSet()
    {
        return scopeSetEClass;
    }

    /**
     * Returns the meta object for the containment reference list '{@link com.seldevia.services.preset.instance.ScopeSet#getScopes <em>Scopes</em>}'.
     * @see com.seldevia.services.preset.instance.ScopeSet#getScopes()
     * @see #getScopeSet()
     */
    public EReference getScopeSet_Scopes()
    {
        return (EReference) scopeSetEClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for data type '{@link java.util.List <em>List</em>}'.
     * @see java.util.List
     */
    public EDataType getList()
    {
        return listEDataType;
    }

    /**
     * Returns the meta object for data type '{@link com.seldevia.fc.common.IDfId <em>IDf Id</em>}'.
     * @see com.seldevia.fc.common.IDfId
     */
    public EDataType getIDfId()
    {
        return iDfIdEDataType;
    }

    /**
     * Returns the factory that creates the instances of the model.
     * @return the factory that creates the instances of the model.
     */
    public InstanceFactory getInstanceFactory()
    {
        // The cast holds because the constructor passes InstanceFactory.eINSTANCE to the
        // superclass as the factory.
        return (InstanceFactory) getEFactoryInstance();
    }

    private boolean isCreated = false;

    /**
     * Creates the meta-model objects for the package.  This method is
     * guarded to have no affect on any invocation but its first.
     */
    public void createPackageContents()
    {
        // Both init() and the cross-package setup can reach this method, and a second run would
        // add a second set of classifiers to the package.
        if (isCreated) return;
        isCreated = true;

        // Create classes and their features
        objectIdToDescriptionMapEntryEClass = createEClass(0);
        createEAttribute(objectIdToDescriptionMapEntryEClass, 0);
        createEAttribute(objectIdToDescriptionMapEntryEClass, 1);

        // Classifier IDs 0 to 7 are handed out in this order, classes first and then data types.
        // The numbers after each class are feature positions within that class and must stay in
        // step with the indexed getters above and the switch cases in the implementation classes.
        itemDataEClass = createEClass(1);
        createEReference(itemDataEClass, 0);
        createEAttribute(itemDataEClass, 1);
        createEAttribute(itemDataEClass, 2);
        createEAttribute(itemDataEClass, 3);
        createEAttribute(itemDataEClass, 4);

        presetItemEClass = createEClass(2);
        createEAttribute(presetItemEClass, 0);
        createEAttribute(presetItemEClass, 1);
        createEReference(presetItemEClass, 2);

        presetPackageEClass = createEClass(3);
        createEAttribute(presetPackageEClass, 0);
        createEAttribute(presetPackageEClass, 1);
        createEReference(presetPackageEClass, 2);
        createEAttribute(presetPackageEClass, 3);
        createEAttribute(presetPackageEClass, 4);
        createEAttribute(presetPackageEClass, 5);
        createEReference(presetPackageEClass, 6);

        scopeEClass = createEClass(4);
        createEAttribute(scopeEClass, 0);
        createEReference(scopeEClass, 1);
        createEReference(scopeEClass, 2);

        scopeSetEClass = createEClass(5);
        createEReference(scopeSetEClass, 0);

        // Create data types
        listEDataType = createEDataType(6);
        iDfIdEDataType = createEDataType(7);
    }

    private boolean isInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model.  This
     * method is guarded to have no affect on any invocation but its first.
     */
    public void initializePackageContents()
    {
        // Setting the flag first means a re-entrant call during initialization returns at once
        // instead of initializing the package twice.
        if (isInitialized) return;
        isInitialized = true;

        // Initialize package
        setName("instance");
        setNsPrefix("com.seldevia.services.preset.instance");
        // This must stay identical to the URI passed to the constructor and used for the registry
        // lookups in init(). Otherwise the registry key and the package namespace diverge.
        setNsURI("http:///com/seldevia/services/preset/instance.ecore");

        // Obtain other dependent packages
        DefinitionPackageImpl theDefinitionPackage = (DefinitionPackageImpl) EPackage.Registry.INSTANCE.getEPackage("http:///com/seldevia/services/preset/definition.ecore");

        // Initialize classes and features; add operations and parameters
        initEClass(objectIdToDescriptionMapEntryEClass, Map.Entry.class, "ObjectIdToDescriptionMapEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getObjectIdToDescriptionMapEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getObjectIdToDescriptionMapEntry_Value(), ecorePackage.getEString(), "value", null, 0, -1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(itemDataEClass, ItemData.class, "ItemData", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Non-containment with proxy resolution: the targets belong to the definition model and
        // are only referenced from here. This matches the resolving list ItemDataImpl creates for
        // this feature.
        initEReference(getItemData_ConfigTargetDefinitions(), theDefinitionPackage.getConfigTargetDefinition(), null, "configTargetDefinitions", null, 0, -1, ItemData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getItemData_ConfigData(), ecorePackage.getEString(), "configData", null, 0, 1, ItemData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // modifyOperation is a plain int with bounds 0 to 1, and a value never set reads as 0.
        initEAttribute(getItemData_ModifyOperation(), ecorePackage.getEInt(), "modifyOperation", null, 0, 1, ItemData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getItemData_Version(), ecorePackage.getEString(), "version", null, 0, 1, ItemData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getItemData_BindingDefinitionId(), ecorePackage.getEString(), "bindingDefinitionId", null, 0, 1, ItemData.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Operations declare reflective signatures only; the Java bodies live in the
        // implementation classes. A null return type declares a void operation, as on
        // removeItemData below.
        EOperation op = addEOperation(itemDataEClass, theDefinitionPackage.getConfigTargetDefinition(), "getConfigTargetDefinition"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "targetDefinitionId"); //$NON-NLS-1$

        initEClass(presetItemEClass, PresetItem.class, "PresetItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getPresetItem_ItemDefinitionId(), ecorePackage.getEString(), "itemDefinitionId", null, 0, 1, PresetItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getPresetItem_PackageDefinitionName(), ecorePackage.getEString(), "packageDefinitionName", null, 0, 1, PresetItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Containment with upper bound -1: a PresetItem owns any number of ItemData objects, and
        // adding one to another container removes it from this one.
        initEReference(getPresetItem_ItemData(), this.getItemData(), null, "itemData", null, 0, -1, PresetItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        op = addEOperation(presetItemEClass, this.getItemData(), "getItemData"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "bindingDefinitionId"); //$NON-NLS-1$

        addEOperation(presetItemEClass, null, "removeItemData"); //$NON-NLS-1$
        op = addEOperation(presetItemEClass, ecorePackage.getEInt(), "getItemDataIndex"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "bindingDefinitionId"); //$NON-NLS-1$

        initEClass(presetPackageEClass, PresetPackage.class, "PresetPackage", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getPresetPackage_Name(), ecorePackage.getEString(), "name", null, 0, 1, PresetPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getPresetPackage_Description(), ecorePackage.getEString(), "description", null, 0, 1, PresetPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // A PresetPackage owns at most one ScopeSet.
        initEReference(getPresetPackage_ConfigScope(), this.getScopeSet(), null, "configScope", null, 0, 1, PresetPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getPresetPackage_LastModifier(), ecorePackage.getEString(), "lastModifier", null, 0, 1, PresetPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getPresetPackage_LastAuthenticationRepository(), ecorePackage.getEString(), "lastAuthenticationRepository", null, 0, 1, PresetPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getPresetPackage_LockedBy(), ecorePackage.getEString(), "lockedBy", null, 0, 1, PresetPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Items are contained, and each item in turn contains its ItemData, so removing an item
        // from this list detaches its ItemData as well.
        initEReference(getPresetPackage_Items(), this.getPresetItem(), null, "items", null, 0, -1, PresetPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // No structural feature backs the object id, so it appears only through these two
        // operations and not among the attributes above.
        addEOperation(presetPackageEClass, this.getIDfId(), "getObjectId"); //$NON-NLS-1$

        op = addEOperation(presetPackageEClass, null, "setObjectId"); //$NON-NLS-1$
        addEParameter(op, this.getIDfId(), "objectId"); //$NON-NLS-1$

        op = addEOperation(presetPackageEClass, this.getPresetItem(), "getItem"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "packageDefinitionName"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "itemDefinitionId"); //$NON-NLS-1$

        op = addEOperation(presetPackageEClass, null, "setConfigData"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "packageDefinitionName"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "itemDefinitionId"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "bindingDefinitionId"); //$NON-NLS-1$
        // targetDefIds is typed by the List data type declared below, so the parameter is a raw
        // java.util.List.
        addEParameter(op, this.getList(), "targetDefIds"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEInt(), "operation"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "configData"); //$NON-NLS-1$

        op = addEOperation(presetPackageEClass, ecorePackage.getEString(), "getConfigData"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "packageDefinitionName"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "itemDefinitionId"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "bindingDefinitionId"); //$NON-NLS-1$

        op = addEOperation(presetPackageEClass, null, "removeConfigData"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "packageDefinitionName"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "itemDefinitionId"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "bindingDefinitionId"); //$NON-NLS-1$

        initEClass(scopeEClass, Scope.class, "Scope", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getScope_Values(), ecorePackage.getEString(), "values", null, 0, -1, Scope.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // The value descriptors are owned ObjectIdToDescriptionMapEntry objects.
        initEReference(getScope_ValueDescriptor(), this.getObjectIdToDescriptionMapEntry(), null, "valueDescriptor", null, 0, -1, Scope.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // Scope definitions are referenced, not owned, and are resolved from proxies like the
        // config target definitions.
        initEReference(getScope_ScopeDefinition(), theDefinitionPackage.getScopeDefinition(), null, "scopeDefinition", null, 0, 1, Scope.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        op = addEOperation(scopeEClass, null, "add"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "value"); //$NON-NLS-1$

        op = addEOperation(scopeEClass, null, "addAll"); //$NON-NLS-1$
        addEParameter(op, this.getList(), "values"); //$NON-NLS-1$

        op = addEOperation(scopeEClass, null, "remove"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "value"); //$NON-NLS-1$

        addEOperation(scopeEClass, null, "removeAll"); //$NON-NLS-1$

        op = addEOperation(scopeEClass, null, "replaceAll"); //$NON-NLS-1$
        addEParameter(op, this.getList(), "values"); //$NON-NLS-1$

        op = addEOperation(scopeEClass, null, "replace"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "oldValue"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "newValue"); //$NON-NLS-1$

        op = addEOperation(scopeEClass, ecorePackage.getEBoolean(), "contains"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "value"); //$NON-NLS-1$

        initEClass(scopeSetEClass, ScopeSet.class, "ScopeSet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEReference(getScopeSet_Scopes(), this.getScope(), null, "scopes", null, 0, -1, ScopeSet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        op = addEOperation(scopeSetEClass, null, "add"); //$NON-NLS-1$
        addEParameter(op, this.getScope(), "scope"); //$NON-NLS-1$

        op = addEOperation(scopeSetEClass, null, "remove"); //$NON-NLS-1$
        addEParameter(op, this.getScope(), "scope"); //$NON-NLS-1$

        op = addEOperation(scopeSetEClass, null, "removeScopeWithName"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "scopeName"); //$NON-NLS-1$

        op = addEOperation(scopeSetEClass, ecorePackage.getEBoolean(), "containsScopeWithName"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "scopeName"); //$NON-NLS-1$

        op = addEOperation(scopeSetEClass, this.getScope(), "getScopeWithName"); //$NON-NLS-1$
        addEParameter(op, ecorePackage.getEString(), "scopeName"); //$NON-NLS-1$

        // Initialize data types
        initEDataType(listEDataType, List.class, "List", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
        initEDataType(iDfIdEDataType, IDfId.class, "IDfId", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

        // Create resource
        createResource("http:///com/seldevia/services/preset/instance.ecore");
    }

} //InstancePackageImpl
