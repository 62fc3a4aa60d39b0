/*
 * Declares the definition package's identity (name, namespace URI and prefix), the numeric IDs for
 * its four classes and their features, and getters for their meta-objects. The shared instance is
 * built by DefinitionPackageImpl.init when this interface is first loaded.
 */
package com.seldevia.services.preset.definition.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface DefinitionPackage extends EPackage
{
  String copyright =  "";

  String eNAME = "definition";

  String eNS_URI = "http:///com/seldevia/services/preset/definition.ecore";

  String eNS_PREFIX = "com.seldevia.services.preset.definition";

  DefinitionPackage eINSTANCE = DefinitionPackageImpl.init();

  /**
   * Class IDs run from 0 to 3. Feature IDs restart at 0 within each class and must match the order
   * in which DefinitionPackageImpl creates the features, because its getters read features by that
   * index.
   */
  int CONFIG_TARGET_DEFINITION = 0;

  int CONFIG_TARGET_DEFINITION__ID = 0;

  int CONFIG_TARGET_DEFINITION__NAME = 1;

  int CONFIG_TARGET_DEFINITION__INPUT_SOURCE = 2;

  int CONFIG_TARGET_DEFINITION__PATH_EXPRESSION = 3;

  /**
   * Each FEATURE_COUNT is one past the last feature ID of its class; here there are 4 features,
   * numbered 0 to 3.
   */
  int CONFIG_TARGET_DEFINITION_FEATURE_COUNT = 4;

  int PRESET_ITEM_DEFINITION = 1;

  int PRESET_ITEM_DEFINITION__INVALID_SCOPE_DEFINITIONS = 0;

  int PRESET_ITEM_DEFINITION__ID = 1;

  int PRESET_ITEM_DEFINITION_FEATURE_COUNT = 2;

  int PRESET_PACKAGE_DEFINITION = 2;

  int PRESET_PACKAGE_DEFINITION__NAME = 0;

  int PRESET_PACKAGE_DEFINITION__CONFIG_TARGET_DEFINITIONS = 1;

  int PRESET_PACKAGE_DEFINITION__ITEM_DEFINITIONS = 2;

  int PRESET_PACKAGE_DEFINITION__NLS_BUNDLE = 3;

  int PRESET_PACKAGE_DEFINITION__SCOPE_DEFINITIONS = 4;

  /**
   * Five features: name, nlsBundle and three multi-valued references, with nlsBundle at 3 between
   * the references at 1, 2 and 4.
   */
  int PRESET_PACKAGE_DEFINITION_FEATURE_COUNT = 5;

  int SCOPE_DEFINITION = 3;

  int SCOPE_DEFINITION__NAME = 0;

  int SCOPE_DEFINITION_FEATURE_COUNT = 1;

  EClass getConfigTargetDefinition();

  EAttribute getConfigTargetDefinition_Id();

  EAttribute getConfigTargetDefinition_Name();

  EAttribute getConfigTargetDefinition_InputSource();

  EAttribute getConfigTargetDefinition_PathExpression();

  EClass getPresetItemDefinition();

  EReference getPresetItemDefinition_InvalidScopeDefinitions();

  EAttribute getPresetItemDefinition_Id();

  EClass getPresetPackageDefinition();

  EAttribute getPresetPackageDefinition_Name();

  EReference getPresetPackageDefinition_ConfigTargetDefinitions();

  EReference getPresetPackageDefinition_ItemDefinitions();

  EAttribute getPresetPackageDefinition_NlsBundle();

  EReference getPresetPackageDefinition_ScopeDefinitions();

  EClass getScopeDefinition();

  EAttribute getScopeDefinition_Name();

  DefinitionFactory getDefinitionFactory();

} //DefinitionPackage
