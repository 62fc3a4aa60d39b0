package com.seldevia.services.preset.instance.impl;

import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.instance.ItemData;
import com.seldevia.services.preset.instance.PresetItem;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @generated
 */
public class InstanceFactoryImpl extends EFactoryImpl implements InstanceFactory {
	/**
	 * The copyright statement.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public static final String copyright = "";

	/**
	 * Creates the default factory implementation.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public InstanceFactoryImpl() {
		super();
	}

	/**
	 * Creates an instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param eClass the class of the instance.
	 * @return an instance of the instance.
	 * @generated
	 */
	@SuppressWarnings("fallthrough")
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case InstancePackage.OBJECT_ID_TO_DESCRIPTION_MAP_ENTRY: return (EObject)createObjectIdToDescriptionMapEntry();
			case InstancePackage.ITEM_DATA: return (EObject)createItemData();
			case InstancePackage.PRESET_ITEM: return (EObject)createPresetItem();
			case InstancePackage.PRESET_PACKAGE: return (EObject)createPresetPackage();
			case InstancePackage.SCOPE: return (EObject)createScope();
			case InstancePackage.SCOPE_SET: return (EObject)createScopeSet();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Returns the object value corresponding to the instance.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param eDataType the data type.
	 * @param initialValue the string value of the data value.
	 * @return the object value represented by the string.
	 * @generated
	 */
	@SuppressWarnings("fallthrough")
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case InstancePackage.LIST:
				return createListFromString(eDataType, initialValue);
			case InstancePackage.IDF_ID:
				return createIDfIdFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Converts the object value to a string value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param eDataType the data type.
	 * @param instanceValue the object value.
	 * @return the string value represented by the object.
	 * @generated
	 */
	@SuppressWarnings("fallthrough")
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case InstancePackage.LIST:
				return convertListToString(eDataType, instanceValue);
			case InstancePackage.IDF_ID:
				return convertIDfIdToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Creates and returns an object of class '<em>Object Id To Description Map Entry</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Object Id To Description Map Entry</em>'.
	 * @generated
	 */
	@SuppressWarnings("deprecation")
	public Map.Entry createObjectIdToDescriptionMapEntry() {
		ObjectIdToDescriptionMapEntryImpl objectIdToDescriptionMapEntry = new ObjectIdToDescriptionMapEntryImpl();
		return objectIdToDescriptionMapEntry;
	}

	/**
	 * Creates and returns an object of class '<em>Item Data</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Item Data</em>'.
	 * @generated
	 */
	public ItemData createItemData() {
		ItemDataImpl itemData = new ItemDataImpl();
		return itemData;
	}

	/**
	 * Creates and returns an object of class '<em>Preset Item</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Preset Item</em>'.
	 * @generated
	 */
	public PresetItem createPresetItem() {
		PresetItemImpl presetItem = new PresetItemImpl();
		return presetItem;
	}

	/**
	 * Creates and returns an object of class '<em>Preset Package</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Preset Package</em>'.
	 * @generated
	 */
	public PresetPackage createPresetPackage() {
		PresetPackageImpl presetPackage = new PresetPackageImpl();
		return presetPackage;
	}

	/**
	 * Creates and returns an object of class '<em>Scope</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Scope</em>'.
	 * @generated
	 */
	public Scope createScope() {
		ScopeImpl scope = new ScopeImpl();
		return scope;
	}

	/**
	 * Creates and returns an object of class '<em>Scope Set</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Scope Set</em>'.
	 * @generated
	 */
	public ScopeSet createScopeSet() {
		ScopeSetImpl scopeSet = new ScopeSetImpl();
		return scopeSet;
	}

	/**
	 * Returns the object value corresponding to the instance.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param eDataType the data type.
	 * @param initialValue the string value of the data value.
	 * @return the object value represented by the string.
	 * @generated
	 */
	public List createListFromString(EDataType eDataType, String initialValue) {
		return (List)super.createFromString(eDataType, initialValue);
	}

	/**
	 * Converts the object value to a string value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param eDataType the data type.
	 * @param instanceValue the object value.
	 * @return the string value represented by the object.
	 * @generated
	 */
	public String convertListToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * Returns the object value corresponding to the instance.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param eDataType the data type.
	 * @param initialValue the string value of the data value.
	 * @return the object value represented by the string.
	 * @generated
	 */
	public IDfId createIDfIdFromString(EDataType eDataType, String initialValue) {
		return (IDfId)super.createFromString(eDataType, initialValue);
	}

	/**
	 * Converts the object value to a string value.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param eDataType the data type.
	 * @param instanceValue the object value.
	 * @return the string value represented by the object.
	 * @generated
	 */
	public String convertIDfIdToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	public InstancePackage getInstancePackage() {
		return (InstancePackage)getEPackage();
	}

	/**
	 * Returns the Package of the Factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the Package of the Factory.
	 * @generated
	 */
	public static InstancePackage getPackage() {
		return InstancePackage.eINSTANCE;
	}

} //InstanceFactoryImpl
