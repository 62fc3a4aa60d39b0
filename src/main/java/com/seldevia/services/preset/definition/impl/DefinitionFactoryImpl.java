/*
 * Creates model objects for the definition package. The create method maps an EClass to one of
 * four implementation classes by classifier ID, and each typed create method simply instantiates
 * its Impl class.
 */
package com.seldevia.services.preset.definition.impl;

import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.definition.PresetItemDefinition;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class DefinitionFactoryImpl extends EFactoryImpl implements DefinitionFactory
{
  public static final String copyright =  "";

  public EObject create(EClass eClass)
  {
    // Classifier IDs are the constants in DefinitionPackage, assigned in the order
    // DefinitionPackageImpl creates its EClasses. An EClass with ID 2 yields a new
    // PresetPackageDefinitionImpl, and any ID outside 0 to 3 throws IllegalArgumentException
    // naming the class.
    switch (eClass.getClassifierID())
    {
      case DefinitionPackage.CONFIG_TARGET_DEFINITION: return (EObject)createConfigTargetDefinition();
      case DefinitionPackage.PRESET_ITEM_DEFINITION: return (EObject)createPresetItemDefinition();
      case DefinitionPackage.PRESET_PACKAGE_DEFINITION: return (EObject)createPresetPackageDefinition();
      case DefinitionPackage.SCOPE_DEFINITION: return (EObject)createScopeDefinition();
      default:
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
    }
  }

  public ConfigTargetDefinition createConfigTargetDefinition()
  {
    ConfigTargetDefinitionImpl configTargetDefinition = new ConfigTargetDefinitionImpl();
    return configTargetDefinition;
  }

  public PresetItemDefinition createPresetItemDefinition()
  {
    PresetItemDefinitionImpl presetItemDefinition = new PresetItemDefinitionImpl();
    return presetItemDefinition;
  }

  public PresetPackageDefinition createPresetPackageDefinition()
  {
    PresetPackageDefinitionImpl presetPackageDefinition = new PresetPackageDefinitionImpl();
    return presetPackageDefinition;
  }

  public ScopeDefinition createScopeDefinition()
  {
    ScopeDefinitionImpl scopeDefinition = new ScopeDefinitionImpl();
    return scopeDefinition;
  }

  public DefinitionPackage getDefinitionPackage()
  {
    // Returns the package this factory is attached to; DefinitionPackageImpl's constructor pairs
    // the shared factory instance with that package.
    return (DefinitionPackage)getEPackage();
  }

  public static DefinitionPackage getPackage()
  {
    // Static access that triggers package initialization on first use.
    return DefinitionPackage.eINSTANCE;
  }

} //DefinitionFactoryImpl
