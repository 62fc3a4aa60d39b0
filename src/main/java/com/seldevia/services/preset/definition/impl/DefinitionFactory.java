package com.seldevia.services.preset.definition.impl;

import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.definition.PresetItemDefinition;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the four definition classes. Callers get interface types, never the Impl classes.
 */
public interface DefinitionFactory extends EFactory
{
  String copyright =  "";

  /**
   * Built once when this interface is loaded. DefinitionPackageImpl's constructor hands this same
   * instance to its superclass, which links the package to this factory.
   */
  DefinitionFactory eINSTANCE = new DefinitionFactoryImpl();

  /**
   * Returns a new object of class '<em>Config Target Definition</em>'.
   * @return a new object of class '<em>Config Target Definition</em>'.
   */
  ConfigTargetDefinition createConfigTargetDefinition();

  /**
   * Returns a new object of class '<em>Preset Item Definition</em>'.
   * @return a new object of class '<em>Preset Item Definition</em>'.
   */
  PresetItemDefinition createPresetItemDefinition();

  /**
   * Returns a new object of class '<em>Preset Package Definition</em>'.
   * @return a new object of class '<em>Preset Package Definition</em>'.
   */
  PresetPackageDefinition createPresetPackageDefinition();

  /**
   * Returns a new object of class '<em>Scope Definition</em>'.
   * @return a new object of class '<em>Scope Definition</em>'.
   */
  ScopeDefinition createScopeDefinition();

  /**
   * Returns the package supported by this factory.
   * @return the package supported by this factory.
   */
  DefinitionPackage getDefinitionPackage();

} //DefinitionFactory
