/*
 * Holds one config target definition as an EMF model object with four string attributes: id, name,
 * inputSource and pathExpression, each null by default. Each typed setter stores the value and
 * then, only when eNotificationRequired reports listeners, sends a SET notification carrying the
 * old value, the new value and the feature ID from DefinitionPackage. The reflective eGet, eSet,
 * eUnset and eIsSet methods map a feature to that same ID and route it to the typed accessors, so
 * reflective and typed writes notify in the same way. Features this class does not handle fall
 * through to EObjectImpl's dynamic handling.
 */
package com.seldevia.services.preset.definition.impl;

import com.seldevia.services.preset.definition.ConfigTargetDefinition;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ConfigTargetDefinitionImpl extends EObjectImpl
    implements ConfigTargetDefinition {
   public static final String copyright = "";

   /**
    * Protected so that instances are made through
    * DefinitionFactoryImpl.createConfigTargetDefinition rather than directly.
    */
   protected ConfigTargetDefinitionImpl() {
   }

   /**
    * Ties this object to the ConfigTargetDefinition EClass built by DefinitionPackageImpl; reading
    * eINSTANCE here initializes the package if it is not yet loaded.
    */
   protected EClass eStaticClass() {
      return DefinitionPackage.eINSTANCE.getConfigTargetDefinition();
   }

   protected static final String ID_EDEFAULT = null;
   protected String id = ID_EDEFAULT;

   public String getId() {
      return id;
   }

   public void setId(String newId) {
      // The old value is captured before the write so the notification can report both values;
      // with no listeners the notification is skipped, but the field is still updated.
      String oldId = id;
      id = newId;
      if (eNotificationRequired()) {
         eNotify(new ENotificationImpl(this, Notification.SET,
                 DefinitionPackage.CONFIG_TARGET_DEFINITION__ID, oldId, id));
      }
   }

   protected static final String NAME_EDEFAULT = null;
   protected String name = NAME_EDEFAULT;

   public String getName() {
      return name;
   }

   public void setName(String newName) {
      String oldName = name;
      name = newName;
      if (eNotificationRequired()) {
         eNotify(new ENotificationImpl(this, Notification.SET,
                 DefinitionPackage.CONFIG_TARGET_DEFINITION__NAME, oldName, name));
      }
   }

   protected static final String INPUT_SOURCE_EDEFAULT = null;
   protected String inputSource = INPUT_SOURCE_EDEFAULT;

   public String getInputSource() {
      return inputSource;
   }

   public void setInputSource(String newInputSource) {
      String oldInputSource = inputSource;
      inputSource = newInputSource;
      if (eNotificationRequired()) {
         eNotify(new ENotificationImpl(this, Notification.SET,
                 DefinitionPackage.CONFIG_TARGET_DEFINITION__INPUT_SOURCE, oldInputSource, inputSource));
      }
   }

   protected static final String PATH_EXPRESSION_EDEFAULT = null;
   protected String pathExpression = PATH_EXPRESSION_EDEFAULT;

   public String getPathExpression() {
      return pathExpression;
   }

   public void setPathExpression(String newPathExpression) {
      String oldPathExpression = pathExpression;
      pathExpression = newPathExpression;
      if (eNotificationRequired()) {
         eNotify(new ENotificationImpl(this, Notification.SET,
                  DefinitionPackage.CONFIG_TARGET_DEFINITION__PATH_EXPRESSION, oldPathExpression, pathExpression));
      }
   }

   public Object eGet(EStructuralFeature eFeature, boolean resolve) {
      // eDerivedStructuralFeatureID turns the feature into its per-class ID, 0 to 3 here, matching
      // the order in which DefinitionPackageImpl created the attributes; for example, the
      // inputSource attribute yields 2 and the call returns getInputSource().
      switch (eDerivedStructuralFeatureID(eFeature)) {
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__ID:
            return getId();
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__NAME:
            return getName();
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__INPUT_SOURCE:
            return getInputSource();
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__PATH_EXPRESSION:
            return getPathExpression();
      }
      return eDynamicGet(eFeature, resolve);
   }

   public void eSet(EStructuralFeature eFeature, Object newValue) {
      switch (eDerivedStructuralFeatureID(eFeature)) {
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__ID:
            // The cast throws ClassCastException for a value that is not a String; null passes the
            // cast and clears the attribute.
            setId((String)newValue);
            return;
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__NAME:
            setName((String)newValue);
            return;
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__INPUT_SOURCE:
            setInputSource((String)newValue);
            return;
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__PATH_EXPRESSION:
            setPathExpression((String)newValue);
            return;
      }
      eDynamicSet(eFeature, newValue);
   }

   public void eUnset(EStructuralFeature eFeature) {
      // Unsetting writes the null default back through the setter, so listeners receive a SET
      // notification rather than an UNSET one.
      switch (eDerivedStructuralFeatureID(eFeature)) {
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__ID:
            setId(ID_EDEFAULT);
            return;
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__NAME:
            setName(NAME_EDEFAULT);
            return;
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__INPUT_SOURCE:
            setInputSource(INPUT_SOURCE_EDEFAULT);
            return;
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__PATH_EXPRESSION:
            setPathExpression(PATH_EXPRESSION_EDEFAULT);
            return;
      }
      eDynamicUnset(eFeature);
   }

   public boolean eIsSet(EStructuralFeature eFeature) {
      switch (eDerivedStructuralFeatureID(eFeature)) {
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__ID:
            // With a null default the equals branch never runs, so the attribute counts as set
            // exactly when its field is non-null.
            return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__NAME:
            return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__INPUT_SOURCE:
            return INPUT_SOURCE_EDEFAULT == null ? inputSource != null : !INPUT_SOURCE_EDEFAULT.equals(inputSource);
         case DefinitionPackage.CONFIG_TARGET_DEFINITION__PATH_EXPRESSION:
            return PATH_EXPRESSION_EDEFAULT == null ? pathExpression != null : !PATH_EXPRESSION_EDEFAULT.equals(pathExpression);
      }
      return eDynamicIsSet(eFeature);
   }

   public String toString() {
      // A proxy has not been resolved, so its attribute fields are not meaningful and only the
      // base description is returned.
      if (eIsProxy()) return super.toString();

      // For id "t1" and everything else null, the result is the base text followed by " (id: t1,
      // name: null, inputSource: null, pathExpression: null)"; null fields print as the word null.
      StringBuffer result = new StringBuffer(super.toString());
      result.append(" (id: ");
      result.append(id);
      result.append(", name: ");
      result.append(name);
      result.append(", inputSource: ");
      result.append(inputSource);
      result.append(", pathExpression: ");
      result.append(pathExpression);
      result.append(')');
      return result.toString();
   }
}
