package com.seldevia.services.preset.impl;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.preset.PresetPackageCollectionItem;

/**
 * The collection item representing a single preset package, and returns package specific information.
 * Note: This class doesn't retrieve Preset Packages in the same manner as it does in the rest of the Preset system.
 * There is no unstuffing happening here, because the caller of this simply wants to iterate over the 'main' properties.
 *
 * 
 */
public class PresetPackageCollectionItemImpl extends PresetPackageCollectionItem {
	/**
	 * The collection only builds items from a non-null typed object, so null here is an illegal
	 * state.
	 */
	PresetPackageCollectionItemImpl(IDfTypedObject typedObj) {
		if (typedObj == null){
			throw new IllegalStateException("typedObj cannot be null.");
		}
		this.m_typedObject = typedObj;
	}
   /**
     * Gets the name of the item representing the preset package.
     *
     * @return the objectName in the repository of the preset package.
     * @throws <b>DfException</b> if an error occurs in the DFC/Repository
     */
    public String getObjectName() throws DfException {
         // Each getter reads a column by name from the query row, so that column must be among the
         // selected attributes.
         return this.m_typedObject.getString("object_name");
    }

    /**
     * Gets the description for the PresetPackage.
     *
     * @return the description for the PresetPackage.
     * @throws <b>DfException</b> if an error occurs in the DFC/Repository
     */
    public String getDescription() throws DfException {
        return this.m_typedObject.getString("subject");
    }

    /**
     * Gets the last modifier user that saved the preset package.
     *
     * @return the last modifier user that saved the preset package.
     * @throws <b>DfException</b> if an error occurs in the DFC/Repository
     */
    public String getLastModifier() throws DfException {
        return this.m_typedObject.getString("last_modifier");
    }

    /**
     * Gets the last modifing repository name.
     *
     * @return the last repository for the preset package.
     * @throws <b>DfException</b> if an error occurs in the DFC/Repository
     */
    public String getLastModifierRepository() throws DfException {
        return this.m_typedObject.getString("last_modifier_repository");
    }

    /**
     * Gets the last modification date of the preset package.
     *
     * @return the last modification date of the preset package.
     * @throws <b>DfException</b> if an error occurs in the DFC/Repository
     */
    public String getLastModifyDate() throws DfException {
         // The modify date is returned as the string form of the attribute, not as a date object.
         return this.m_typedObject.getString("r_modify_date");
    }


    /**
     * The configuration scope is not read by this collection item.
     *
     * @return always null.
     * @throws <b>DfException</b> if an error occurs in the database
     */
    public String getConfigScope() throws DfException {

        // This item never reads the configuration scope, so this always returns null.
        return null;
    }

    /**
     * Reads any selected column, including extra columns requested through the configurator.
     */
    public String getAttr(String attrName) throws DfException{
        return this.m_typedObject.getString(attrName);
    }

    /**
     * Holds the row the collection was positioned on when this item was created.
     */
    IDfTypedObject m_typedObject = null;


}
