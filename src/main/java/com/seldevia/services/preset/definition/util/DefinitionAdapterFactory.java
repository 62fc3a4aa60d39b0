package com.seldevia.services.preset.definition.util;

import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.definition.PresetItemDefinition;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.definition.impl.DefinitionPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * <!-- end-user-doc -->
 * @see com.seldevia.services.preset.definition.impl.DefinitionPackage
 */
public class DefinitionAdapterFactory extends AdapterFactoryImpl
{

  public static final String copyright = "";

    /**
   * The cached model package
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   */
  protected static DefinitionPackage modelPackage;

  /**
   * Creates an instance of the adapter factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   */
  public DefinitionAdapterFactory()
  {
    if (modelPackage == null)
    {
      modelPackage = DefinitionPackage.eINSTANCE;
    }
  }

  /**
   * Returns whether this factory is applicable for the type of the object.
   * <!-- begin-user-doc -->
   * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
   * <!-- end-user-doc -->
   * @return whether this factory is applicable for the type of the object.
   * @generated
   */
  public boolean isFactoryForType(Object object)
  {
    if (object == modelPackage)
    {
      return true;
    }
    if (object instanceof EObject)
    {
      return ((EObject)object).eClass().getEPackage() == modelPackage;
    }

    return false;
  }

  /**
   * The switch the delegates to the <code>createXXX</code> methods.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected DefinitionSwitch modelSwitch =
    new DefinitionSwitch()
    {
      public Object caseConfigTargetDefinition(ConfigTargetDefinition object)
      {
        return createConfigTargetDefinitionAdapter();
      }
      public Object casePresetItemDefinition(PresetItemDefinition object)
      {
        return createPresetItemDefinitionAdapter();
      }
      public Object casePresetPackageDefinition(PresetPackageDefinition object)
      {
        return createPresetPackageDefinitionAdapter();
      }
      public Object caseScopeDefinition(ScopeDefinition object)
      {
        return createScopeDefinitionAdapter();
      }
      public Object defaultCase(EObject object)
      {
        return createEObjectAdapter();
      }
    };

  /**
   * Creates an adapter for the <code>target</code>.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param target the object to adapt.
   * @return the adapter for the <code>target</code>.
   * @generated
   */
  public Adapter createAdapter(Notifier target)
  {
    return (Adapter)modelSwitch.doSwitch((EObject)target);
  }


  /**
   * Creates a new adapter for an object of class '{@link com.seldevia.services.preset.definition.PresetItemDefinition <em>Preset Item Definition</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.seldevia.services.preset.definition.PresetItemDefinition
   * @generated
   */
  public Adapter createPresetItemDefinitionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.seldevia.services.preset.definition.PresetPackageDefinition <em>Preset Package Definition</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.seldevia.services.preset.definition.PresetPackageDefinition
   * @generated
   */
  public Adapter createPresetPackageDefinitionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for an object of class '{@link com.seldevia.services.preset.definition.ScopeDefinition <em>Scope Definition</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @see com.seldevia.services.preset.definition.ScopeDefinition
   * @generated
   */
  public Adapter createScopeDefinitionAdapter()
  {
    return null;
  }

    /**
   * Creates a new adapter for an object of class '{@link com.seldevia.services.preset.definition.ConfigTargetDefinition <em>Config Target Definition</em>}'.
   * <!-- begin-user-doc -->
   * This default implementation returns null so that we can easily ignore cases;
   * it's useful to ignore a case when inheritance will catch all the cases anyway.
   * <!-- end-user-doc -->
   * @return the new adapter.
   */
  public Adapter createConfigTargetDefinitionAdapter()
  {
    return null;
  }

  /**
   * Creates a new adapter for the default case.
   * <!-- begin-user-doc -->
   * This default implementation returns null.
   * <!-- end-user-doc -->
   * @return the new adapter.
   * @generated
   */
  public Adapter createEObjectAdapter()
  {
    return null;
  }

}
