/*
 * Builds the Ecore meta-model for the definition package once and registers it. init creates or
 * reuses the package object, then runs two phases: createPackageContents makes the four EClasses
 * and their features by ID, and initializePackageContents gives them names, types, bounds and
 * operations. The getters read features by position in each EClass's feature list, so they depend
 * on that creation order and can be used only after createPackageContents. The instance package is
 * created and initialized in the same pass, and boolean flags make init, createPackageContents and
 * initializePackageContents each do their work once.
 */
package com.seldevia.services.preset.definition.impl;

import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.definition.PresetItemDefinition;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.instance.impl.InstancePackage;
import com.seldevia.services.preset.instance.impl.InstancePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class DefinitionPackageImpl extends EPackageImpl implements DefinitionPackage
{
  public static final String copyright =  "";

  /**
   * These stay null until createPackageContents assigns them; the class getters below return the
   * fields directly.
   */
  private EClass configTargetDefinitionEClass = null;

  private EClass presetItemDefinitionEClass = null;

  private EClass presetPackageDefinitionEClass = null;

  private EClass scopeDefinitionEClass = null;

  private DefinitionPackageImpl()
  {
    // Passing eNS_URI to EPackageImpl registers this package in EPackage.Registry under that URI,
    // and that entry is what the isInited branch of init looks up.
    super(eNS_URI, DefinitionFactory.eINSTANCE);
  }

  private static boolean isInited = false;

  public static DefinitionPackage init()
  {
    // A later call, including any re-entrant one made during the steps below, skips setup and
    // returns the package already registered under eNS_URI.
    if (isInited) return (DefinitionPackage)EPackage.Registry.INSTANCE.getEPackage(DefinitionPackage.eNS_URI);

    // Reuses a DefinitionPackageImpl that is already registered if there is one; otherwise it
    // constructs a new one, which registers itself.
    DefinitionPackageImpl theDefinitionPackage = (DefinitionPackageImpl)(EPackage.Registry.INSTANCE.getEPackage(DefinitionPackage.eNS_URI) instanceof DefinitionPackageImpl ? EPackage.Registry.INSTANCE.getEPackage(DefinitionPackage.eNS_URI) : new DefinitionPackageImpl());

    // The flag is set before the instance package is touched, so a call back into init from there
    // returns at the first line instead of building a second package.
    isInited = true;

    // Follows the same pattern for the instance package: a registered InstancePackageImpl is
    // reused, otherwise InstancePackage.eINSTANCE is read, which loads that package.
    InstancePackageImpl theInstancePackage = (InstancePackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http:///com/seldevia/services/preset/instance.ecore") instanceof InstancePackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http:///com/seldevia/services/preset/instance.ecore") : InstancePackage.eINSTANCE);

    // Create package meta-data objects
    theDefinitionPackage.createPackageContents();
    // Both packages have their classes created before either is initialized, so any classifiers
    // referenced during initialization already exist.
    theInstancePackage.createPackageContents();

    // Initialize created meta-data
    theDefinitionPackage.initializePackageContents();
    theInstancePackage.initializePackageContents();

    // Mark meta-data to indicate it can't be changed
    theDefinitionPackage.freeze();

    // Only the definition package is frozen here; the caller receives it fully created and
    // initialized.
    return theDefinitionPackage;
  }

  public EClass getConfigTargetDefinition()
  {
    return configTargetDefinitionEClass;
  }

  public EAttribute getConfigTargetDefinition_Id()
  {
    // Index 0 is the first feature created for this class in createPackageContents, matching
    // CONFIG_TARGET_DEFINITION__ID; the cast relies on that slot holding an attribute.
    return (EAttribute)configTargetDefinitionEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getConfigTargetDefinition_Name()
  {
    return (EAttribute)configTargetDefinitionEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getConfigTargetDefinition_InputSource()
  {
    return (EAttribute)configTargetDefinitionEClass.getEStructuralFeatures().get(2);
  }

  public EAttribute getConfigTargetDefinition_PathExpression()
  {
    return (EAttribute)configTargetDefinitionEClass.getEStructuralFeatures().get(3);
  }

  public EClass getPresetItemDefinition()
  {
    return presetItemDefinitionEClass;
  }

  public EReference getPresetItemDefinition_InvalidScopeDefinitions()
  {
    // Here slot 0 holds a reference and slot 1 holds the id attribute, so for each class the cast
    // type follows the creation order.
    return (EReference)presetItemDefinitionEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getPresetItemDefinition_Id()
  {
    return (EAttribute)presetItemDefinitionEClass.getEStructuralFeatures().get(1);
  }

  public EClass getPresetPackageDefinition()
  {
    return presetPackageDefinitionEClass;
  }

  public EAttribute getPresetPackageDefinition_Name()
  {
    return (EAttribute)presetPackageDefinitionEClass.getEStructuralFeatures().get(0);
  }

  public EReference getPresetPackageDefinition_ConfigTargetDefinitions()
  {
    return (EReference)presetPackageDefinitionEClass.getEStructuralFeatures().get(1);
  }

  public EReference getPresetPackageDefinition_ItemDefinitions()
  {
    return (EReference)presetPackageDefinitionEClass.getEStructuralFeatures().get(2);
  }

  public EAttribute getPresetPackageDefinition_NlsBundle()
  {
    // nlsBundle sits at index 3, between the references at 1, 2 and 4, as created in
    // createPackageContents.
    return (EAttribute)presetPackageDefinitionEClass.getEStructuralFeatures().get(3);
  }

  public EReference getPresetPackageDefinition_ScopeDefinitions()
  {
    return (EReference)presetPackageDefinitionEClass.getEStructuralFeatures().get(4);
  }

  public EClass getScopeDefinition()
  {
    return scopeDefinitionEClass;
  }

  public EAttribute getScopeDefinition_Name()
  {
    return (EAttribute)scopeDefinitionEClass.getEStructuralFeatures().get(0);
  }

  public DefinitionFactory getDefinitionFactory()
  {
    // Returns the factory passed to the constructor, DefinitionFactory.eINSTANCE, cast to its
    // typed interface.
    return (DefinitionFactory)getEFactoryInstance();
  }

  private boolean isCreated = false;

  public void createPackageContents()
  {
    // The guard makes repeated calls harmless; because the flag is set first, a nested call
    // returns immediately.
    if (isCreated) return;
    isCreated = true;

    // These calls take the ID constants and append features in call order, so reordering these
    // lines changes which feature each getter's fixed index returns.
    configTargetDefinitionEClass = createEClass(CONFIG_TARGET_DEFINITION);
    createEAttribute(configTargetDefinitionEClass, CONFIG_TARGET_DEFINITION__ID);
    createEAttribute(configTargetDefinitionEClass, CONFIG_TARGET_DEFINITION__NAME);
    createEAttribute(configTargetDefinitionEClass, CONFIG_TARGET_DEFINITION__INPUT_SOURCE);
    createEAttribute(configTargetDefinitionEClass, CONFIG_TARGET_DEFINITION__PATH_EXPRESSION);

    presetItemDefinitionEClass = createEClass(PRESET_ITEM_DEFINITION);
    createEReference(presetItemDefinitionEClass, PRESET_ITEM_DEFINITION__INVALID_SCOPE_DEFINITIONS);
    createEAttribute(presetItemDefinitionEClass, PRESET_ITEM_DEFINITION__ID);

    presetPackageDefinitionEClass = createEClass(PRESET_PACKAGE_DEFINITION);
    createEAttribute(presetPackageDefinitionEClass, PRESET_PACKAGE_DEFINITION__NAME);
    createEReference(presetPackageDefinitionEClass, PRESET_PACKAGE_DEFINITION__CONFIG_TARGET_DEFINITIONS);
    createEReference(presetPackageDefinitionEClass, PRESET_PACKAGE_DEFINITION__ITEM_DEFINITIONS);
    createEAttribute(presetPackageDefinitionEClass, PRESET_PACKAGE_DEFINITION__NLS_BUNDLE);
    createEReference(presetPackageDefinitionEClass, PRESET_PACKAGE_DEFINITION__SCOPE_DEFINITIONS);

    scopeDefinitionEClass = createEClass(SCOPE_DEFINITION);
    createEAttribute(scopeDefinitionEClass, SCOPE_DEFINITION__NAME);
  }

  private boolean isInitialized = false;

  public void initializePackageContents()
  {
    // Uses the same once-only guard. This phase must follow createPackageContents because it
    // fetches the features through the index getters.
    if (isInitialized) return;
    isInitialized = true;

    // Initialize package
    setName(eNAME);
    setNsPrefix(eNS_PREFIX);
    setNsURI(eNS_URI);

    // Initialize classes and features; add operations and parameters
    initEClass(configTargetDefinitionEClass, ConfigTargetDefinition.class, "ConfigTargetDefinition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // Each attribute is a single optional EString: default null, lower bound 0, upper bound 1,
    // stored, changeable and not an ID attribute.
    initEAttribute(getConfigTargetDefinition_Id(), ecorePackage.getEString(), "id", null, 0, 1, ConfigTargetDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getConfigTargetDefinition_Name(), ecorePackage.getEString(), "name", null, 0, 1, ConfigTargetDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getConfigTargetDefinition_InputSource(), ecorePackage.getEString(), "inputSource", null, 0, 1, ConfigTargetDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getConfigTargetDefinition_PathExpression(), ecorePackage.getEString(), "pathExpression", null, 0, 1, ConfigTargetDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(presetItemDefinitionEClass, PresetItemDefinition.class, "PresetItemDefinition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // An upper bound of -1 makes the list unbounded. This reference is not a containment and
    // resolves proxies, so the scope definitions it lists are owned by some other container.
    initEReference(getPresetItemDefinition_InvalidScopeDefinitions(), this.getScopeDefinition(), null, "invalidScopeDefinitions", null, 0, -1, PresetItemDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getPresetItemDefinition_Id(), ecorePackage.getEString(), "id", null, 0, 1, PresetItemDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    // Declares a getLabel operation with no parameters that returns EString; only its signature is
    // recorded in the model.
    addEOperation(presetItemDefinitionEClass, ecorePackage.getEString(), "getLabel");

    addEOperation(presetItemDefinitionEClass, ecorePackage.getEString(), "getDescription");

    initEClass(presetPackageDefinitionEClass, PresetPackageDefinition.class, "PresetPackageDefinition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getPresetPackageDefinition_Name(), ecorePackage.getEString(), "name", null, 0, 1, PresetPackageDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // These three are containment references, so a PresetPackageDefinition owns its config target,
    // item and scope definitions, which are kept without proxy resolution.
    initEReference(getPresetPackageDefinition_ConfigTargetDefinitions(), this.getConfigTargetDefinition(), null, "configTargetDefinitions", null, 0, -1, PresetPackageDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEReference(getPresetPackageDefinition_ItemDefinitions(), this.getPresetItemDefinition(), null, "itemDefinitions", null, 0, -1, PresetPackageDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getPresetPackageDefinition_NlsBundle(), ecorePackage.getEString(), "nlsBundle", null, 0, 1, PresetPackageDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEReference(getPresetPackageDefinition_ScopeDefinitions(), this.getScopeDefinition(), null, "scopeDefinitions", null, 0, -1, PresetPackageDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    // Each lookup operation takes one EString parameter, here targetId, and returns the matching
    // definition type.
    EOperation op = addEOperation(presetPackageDefinitionEClass, this.getConfigTargetDefinition(), "getConfigTargetDefinition");
    addEParameter(op, ecorePackage.getEString(), "targetId");

    op = addEOperation(presetPackageDefinitionEClass, this.getPresetItemDefinition(), "getItemDefinition");
    addEParameter(op, ecorePackage.getEString(), "id");

    op = addEOperation(presetPackageDefinitionEClass, this.getScopeDefinition(), "getScopeDefinition");
    addEParameter(op, ecorePackage.getEString(), "name");

    // A scope definition carries only a name attribute plus two parameterless operations that
    // return EString.
    initEClass(scopeDefinitionEClass, ScopeDefinition.class, "ScopeDefinition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getScopeDefinition_Name(), ecorePackage.getEString(), "name", null, 0, 1, ScopeDefinition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    addEOperation(scopeDefinitionEClass, ecorePackage.getEString(), "getDescription");

    addEOperation(scopeDefinitionEClass, ecorePackage.getEString(), "getLabel");

    // Create resource
    createResource(eNS_URI);
  }

} //DefinitionPackageImpl
