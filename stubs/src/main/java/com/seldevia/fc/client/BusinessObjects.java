/*
 * Stand-in for the platform's client library: the business-object registry. It reads
 * dbor.properties from the class path: "service.<interface>", "module.<interface>",
 * "type.<type name>" and "aspect.<aspect name>" each name the project's class. An object is an
 * instance of one class: that of its first aspect (in r_aspect_name) with a registered class,
 * else that of its type; the stand-in does not combine the classes of several aspects or of an
 * aspect and a registered type.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.content.DfContent;
import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.client.impl.docbase.TypeDef;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

final class BusinessObjects
{
    static final String REGISTRY = "dbor.properties";

    /** The stand-in's own classes of the built-in types. */
    private static final Map<String, Class<? extends DfPersistentObject>> BUILT_IN = Map.ofEntries(
        Map.entry("dm_sysobject", DfSysObject.class), Map.entry("dm_document", DfDocument.class),
        Map.entry("dm_folder", DfFolder.class), Map.entry("dm_user", DfUser.class),
        Map.entry("dm_group", DfGroup.class), Map.entry("dm_relation", DfRelation.class),
        Map.entry("dm_relation_type", DfRelationType.class), Map.entry("dm_type", DfType.class),
        Map.entry("dm_workflow", DfWorkflow.class), Map.entry("dm_process", DfProcess.class),
        Map.entry("dmi_workitem", DfWorkitem.class), Map.entry("dm_activity", DfActivity.class),
        Map.entry("dmi_package", DfPackage.class), Map.entry("dmi_queue_item", DfQueueItem.class),
        Map.entry("dm_router", DfRouter.class), Map.entry("dm_alias_set", DfAliasSet.class),
        Map.entry("dm_acl", DfACL.class), Map.entry("dm_format", DfFormat.class),
        Map.entry("dmr_content", DfContent.class));

    private static Properties registry;

    private BusinessObjects() { }

    private static synchronized Properties registry()
    {
        if (registry == null) {
            registry = new Properties();
            try (InputStream in = BusinessObjects.class.getClassLoader().getResourceAsStream(REGISTRY)) {
                if (in != null)
                    registry.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + REGISTRY, e);
            }
        }
        return registry;
    }

    static Object create(String kind, String name) throws DfServiceException
    {
        String className = registry().getProperty(kind + "." + name);
        if (className == null)
            throw new DfServiceException("DM_VEL_INSTANTIATION_ERROR: no {0} {1} in " + REGISTRY, new Object[] {kind, name});
        try {
            return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new DfServiceException("DM_VEL_INSTANTIATION_ERROR: cannot create " + className, e);
        }
    }

    /** An instance of the class of the object: of its first aspect with a registered class, else of its type. */
    static DfPersistentObject newObject(ObjectData data) throws DfServiceException
    {
        if (data.type.attr("r_aspect_name") != null)
            for (Object aspect : data.values("r_aspect_name"))
                if (registry().getProperty("aspect." + aspect) != null)
                    return newAspect((String) aspect);
        return newTypedObject(data.type);
    }

    /** An instance of the class registered for the aspect. */
    static DfPersistentObject newAspect(String aspectName) throws DfServiceException
    {
        Object aspect = create("aspect", aspectName);
        if (!(aspect instanceof DfPersistentObject))
            throw new DfServiceException("DM_VEL_INSTANTIATION_ERROR: the class of aspect {0} is no persistent object",
                                         new Object[] {aspectName});
        return (DfPersistentObject) aspect;
    }

    /** An instance of the class registered for the type or its nearest super type. */
    static DfPersistentObject newTypedObject(TypeDef type) throws DfServiceException
    {
        for (TypeDef t = type; t != null; t = t.superType) {
            if (registry().getProperty("type." + t.name) != null)
                return (DfPersistentObject) create("type", t.name);
            if (BUILT_IN.containsKey(t.name)) {
                try {
                    return BUILT_IN.get(t.name).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new DfServiceException("DM_VEL_INSTANTIATION_ERROR: " + t.name, e);
                }
            }
        }
        return new DfPersistentObject();
    }
}
