package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfSingleDocbaseModule;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfRelationType;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The forms D6 migration module. Before D6 the private adaptors of a form template were the
 * dmc_xfm_adaptor_config objects in the Adaptors folder beside the form's schema (the folders of the child of
 * the form's dm_xfm_form_schema relation); from D6 they are found by relation: dmc_xfm_adaptor_form (parent the
 * adaptor, child the form) or dmc_xfm_adaptor_schema (parent the adaptor, child the schema), as
 * DocbaseAdaptorConfigurationService reads both layouts. The migration relates each adaptor of the older layout to
 * its form by dmc_xfm_adaptor_form and leaves the adaptor where it is.
 *
 * The record of a migrated docbase is a dm_document named forms_d6_migration in /System/Forms, the folder of the
 * forms configuration (DocbaseAdaptorConfigurationService.CONFIG_LOCATION).
 */
public class DctmFormsD6Migration extends DfSingleDocbaseModule implements IDctmFormsD6Migration
{
    /**
     * Must stay equal to DocbaseAdaptorConfigurationService's CONFIG_LOCATION, since the record is
     * looked up in the same folder as the forms configuration.
     */
    private static final String CONFIG_LOCATION = "/System/Forms";
    private static final String MIGRATION_RECORD = "forms_d6_migration";

    /**
     * True only once migrate() has committed, because the record is saved in the same transaction
     * as every relation it made.
     */
    public boolean hasMigrated() throws DfException
    {
        IDfSession session = getSession();
        try
        {
            return !session.getIdByQualification("dm_document where folder('" + CONFIG_LOCATION
                                                 + "') and object_name='" + MIGRATION_RECORD + "'").isNull();
        }
        finally
        {
            releaseSession(session);
        }
    }

    public void migrate() throws DfException
    {
        IDfSessionManager sessionManager = getSessionManager();
        // Relation types, relations and the record share one transaction, so a failure on any form
        // undoes the relations already made for earlier forms, and no record is left behind.
        sessionManager.beginTransaction();
        IDfSession session = null;
        try
        {
            session = getSession();
            installRelationTypes(session);
            // "(all)" selects every version of each form, not only the current one, so each
            // version is related on its own.
            for (IDfId formId : queryIds(session, "select r_object_id from dm_xfm_form (all)"))
            {
                migrateForm(formId);
            }
            // The record is made only after every form has been processed, so its presence means
            // the whole run finished.
            IDfSysObject record = (IDfSysObject) session.newObject("dm_document");
            record.setObjectName(MIGRATION_RECORD);
            record.link(getConfigFolder(session));
            record.save();
            sessionManager.commitTransaction();
        }
        finally
        {
            // The transaction is still active here only when commit was never reached, that is,
            // when an exception is escaping.
            if (sessionManager.isTransactionActive())
            {
                sessionManager.abortTransaction();
            }
            if (session != null)
            {
                releaseSession(session);
            }
        }
    }

    /**
     * Relates the adaptors in the Adaptors folders of the form to the form; an adaptor already related to the form
     * or to its schema is left alone.
     *
     * @return the ids of the adaptors related to the form
     */
    public List<IDfId> migrateForm(IDfId theId) throws DfException
    {
        List<IDfId> migrated = new ArrayList<IDfId>();
        IDfSession session = getSession();
        try
        {
            // The id is escaped once and reused in every DQL literal below.
            String formId = DfUtil.escapeQuotedString(theId.getId());
            // A LinkedHashSet relates an adaptor once even when several of the form's folders are
            // the same Adaptors folder, and it keeps the order in which adaptors were found.
            Set<IDfId> adaptorIds = new LinkedHashSet<IDfId>();
            // The column is aliased to r_object_id because queryIds reads only that name.
            List<IDfId> schemaIds = queryIds(session, "select child_id as r_object_id from dm_relation where relation_name='"
                                             + IXMLSchema.RELATION_TYPE_FORM_SCHEMA + "' and parent_id='" + formId + "'");
            // the folder paths as DocbaseAdaptorConfigurationService.getFormFolderPaths finds them
            IDfCollection paths = new DfQuery("select f.r_folder_path,f.r_object_id from dm_relation r, dm_sysobject (all) s, dm_folder f where r.relation_name='"
                                              + IXMLSchema.RELATION_TYPE_FORM_SCHEMA + "' and r.parent_id='" + formId
                                              + "' and s.r_object_id=r.child_id and s.i_folder_id=f.r_object_id and f.r_folder_path is not nullstring ENABLE(ROW_BASED)")
                                  .execute(session, IDfQuery.DF_READ_QUERY);
            // The collection is read in full and closed before the adaptor queries run on the same
            // session.
            List<String> folderPaths = new ArrayList<String>();
            try
            {
                while (paths.next())
                {
                    folderPaths.add(paths.getString("r_folder_path"));
                }
            }
            finally
            {
                paths.close();
            }
            for (String folderPath : folderPaths)
            {
                // For example, a schema in /Templates/Order yields the folder
                // /Templates/Order/Adaptors.
                adaptorIds.addAll(queryIds(session, "select r_object_id from " + IDctmAdaptor.OBJECT_TYPE + " where folder('"
                                           + DfUtil.escapeQuotedString(folderPath + "/Adaptors") + "')"));
            }
            for (IDfId adaptorId : adaptorIds)
            {
                // Matches a relation of this adaptor to the form, or to any of its schemas; the
                // outer parenthesis is closed when the qualification is run.
                StringBuilder related = new StringBuilder("dm_relation where parent_id='").append(adaptorId.getId())
                    .append("' and ((relation_name='").append(IDctmAdaptorService.DMC_XFM_ADAPTOR_FORM)
                    .append("' and child_id='").append(formId).append("')");
                for (IDfId schemaId : schemaIds)
                {
                    related.append(" or (relation_name='").append(IDctmAdaptorService.DMC_XFM_ADAPTOR_SCHEMA)
                        .append("' and child_id='").append(schemaId.getId()).append("')");
                }
                // An adaptor already found through the newer layout is skipped, so running the
                // migration again makes no duplicate relations.
                if (!session.getIdByQualification(related.append(")").toString()).isNull())
                {
                    continue;
                }
                // Repeated here because migrateForm is public and may be called outside migrate();
                // an existing type returns at once.
                installRelationTypes(session);
                IDfRelation relation = (IDfRelation) session.newObject("dm_relation");
                relation.setRelationName(IDctmAdaptorService.DMC_XFM_ADAPTOR_FORM);
                relation.setParentId(adaptorId);
                relation.setChildId(theId);
                relation.setPermanentLink(true);
                relation.save();
                // Adaptors that were skipped are not in the returned list.
                migrated.add(adaptorId);
            }
        }
        finally
        {
            releaseSession(session);
        }
        return migrated;
    }

    /** Creates the relation types of the newer layout that the docbase lacks. */
    private void installRelationTypes(IDfSession session) throws DfException
    {
        installRelationType(session, IDctmAdaptorService.DMC_XFM_ADAPTOR_FORM, "dm_xfm_form", "Private adaptor of a form template");
        installRelationType(session, IDctmAdaptorService.DMC_XFM_ADAPTOR_SCHEMA, "dm_xfm_schema", "Private adaptor of a form schema");
    }

    private void installRelationType(IDfSession session, String name, String childType, String description) throws DfException
    {
        // An existing type is kept as it is, including its parent type, child type and
        // description.
        if (session.getRelationType(name) != null)
        {
            return;
        }
        IDfRelationType relationType = (IDfRelationType) session.newObject("dm_relation_type");
        relationType.setSecurityType("NONE");
        relationType.setRelationName(name);
        relationType.setParentType(IDctmAdaptor.OBJECT_TYPE);
        relationType.setChildType(childType);
        relationType.setDescription(description);
        relationType.save();
    }

    /** The path of /System/Forms, made when missing. */
    private String getConfigFolder(IDfSession session) throws DfException
    {
        // When /System/Forms is missing, /System is made as a cabinet if it is absent too; inside
        // migrate() these objects are undone along with the rest on abort.
        if (session.getFolderByPath(CONFIG_LOCATION) == null)
        {
            if (session.getFolderByPath("/System") == null)
            {
                IDfFolder system = (IDfFolder) session.newObject("dm_cabinet");
                system.setObjectName("System");
                system.save();
            }
            IDfFolder forms = (IDfFolder) session.newObject("dm_folder");
            forms.setObjectName("Forms");
            forms.link("/System");
            forms.save();
        }
        return CONFIG_LOCATION;
    }

    /**
     * Every query passed here must return a column named r_object_id. The collection is closed
     * even when reading fails.
     */
    private static List<IDfId> queryIds(IDfSession session, String dql) throws DfException
    {
        List<IDfId> ids = new ArrayList<IDfId>();
        IDfCollection collection = new DfQuery(dql).execute(session, IDfQuery.DF_READ_QUERY);
        try
        {
            while (collection.next())
            {
                ids.add(collection.getId("r_object_id"));
            }
        }
        finally
        {
            collection.close();
        }
        return ids;
    }
}
