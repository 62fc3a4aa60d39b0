/*
 * Holds one preset-info record: its relation id, object id, copy-source id, package id, repository
 * path and dirty flag, each set and read through plain accessors. The string constants are
 * attribute names of the stored record, and PresetServiceUtil uses some of them when it writes and
 * queries these records. A PresetServiceUtil query fills each instance from one result row.
 */
package com.seldevia.services.preset.util;

import com.seldevia.fc.common.IDfId;

public class PresetInfo
{
    /**
     * Each constant is the attribute name of the stored record, so changing one changes the column
     * read or written in the repository.
     */
    public static final String RELATION_NAME        = "relation_name";
    public static final String IS_DIRTY             = "is_dirty";
    public static final String PRESET_REPOSITORY_PATH = "preset_repository_path";
    public static final String PARENT_ID            = "parent_id";
    public static final String CHILD_ID             = "child_id";
    public static final String COPY_SOURCE_ID       = "copy_source_id";
	public static final String PRESET_PACKAGE_ID    = "preset_package_id";


    public void setRelationId( IDfId relationId ) {
        m_relationId = relationId;
    }

    public void setObjectId( IDfId objectId ) {
        m_objectId = objectId;
    }

    public void setSourceObjectId( IDfId sourceObjectId ) {
        m_sourceObjectId = sourceObjectId;
    }

    public void setDirty(boolean dirty) {
        m_isDirty = dirty;
    }

    public void setRepositoryPath(String repositoryPath) {
        m_repositoryPath = repositoryPath;
    }

    public void setPackageId(IDfId id) {
        m_packageId = id;
    }


    public IDfId getRelationId() {
        return m_relationId;
    }

    public IDfId getObjectId() {
        return m_objectId;
    }

    public IDfId getSourceObjectId() {
        return m_sourceObjectId;
    }

    public boolean getDirty() {
        return m_isDirty;
    }

    public String getRepositoryPath() {
        return m_repositoryPath;
    }

    public IDfId getPackageId() {
        return m_packageId;
    }

    /**
     * The fields are package-private and start as null or false, so a fresh instance reports no
     * ids, no path and not dirty until its setters are called.
     */
    String m_repositoryPath = null;
    IDfId m_relationId = null;
    IDfId m_objectId = null;
    IDfId m_sourceObjectId = null;
    IDfId m_packageId = null;
    boolean m_isDirty = false;
}
