/*
 * Stand-in for the platform's repository server: the server methods a session runs on an object by apply,
 * with named arguments.
 * TRANSCODE_CONTENT (PAGE, PRIORITY, SOURCE_FORMAT, TARGET_FORMAT, MESSAGE) queues a transformation of the object
 * for the media server: a dmi_queue_item named dm_mediaserver, event dm_transcode_content, item_id the object,
 * item_name its name, content_type the source format, item_type the target format, the message as given, the
 * priority, sent now by the user; the result column result_id is the item's id. The transformation server is then told that docbase's queue has an item.
 * REGISTER_ASSET (PAGE, PRIORITY) resets the object's renditions: the renditions of that page of its primary
 * content are removed, so that they are made anew (the stand-in keeps no thumbnail beside a page, see
 * DfSysObject.doSetFile); the primary content stays. The result column result is the number removed.
 */
package com.seldevia.fc.client.impl.docbase;

import com.emc.documentum.cts.server.TransformationServer;
import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ServerMethods
{
    private ServerMethods() { }

    /** Runs the method on the stored object of that id as the user; the arguments by their (upper-case) names. */
    public static Dql.Result apply(Docbase db, String user, String objectId, String method, Map<String, String> args)
        throws DfException
    {
        Dql.Result result;
        synchronized (db) {
            ObjectData object = db.object(objectId);
            if (object == null)
                throw new DfException("DM_API_E_EXIST: no object with id {0}", new Object[] {objectId});
            switch (method.toUpperCase()) {
                case "TRANSCODE_CONTENT":
                    result = transcode(db, user, object, args);
                    break;
                case "REGISTER_ASSET":
                    result = registerAsset(db, object, args);
                    break;
                default:
                    throw new DfException("DM_API_E_BADMETHOD: unknown server method {0}", new Object[] {method});
            }
        }
        if (method.equalsIgnoreCase("TRANSCODE_CONTENT"))
            TransformationServer.queued(db.name);
        return result;
    }

    private static Dql.Result transcode(Docbase db, String user, ObjectData object, Map<String, String> args)
        throws DfException
    {
        String message = args.getOrDefault("MESSAGE", "");
        ObjectData item = db.newObject("dmi_queue_item");
        item.set("name", "dm_mediaserver");
        item.set("item_id", object.id);
        item.set("item_name", object.attr("object_name") == null ? "" : object.get("object_name"));
        item.set("item_type", args.getOrDefault("TARGET_FORMAT", ""));
        item.set("content_type", args.getOrDefault("SOURCE_FORMAT", ""));
        item.set("event", "dm_transcode_content");
        item.set("message", message);
        item.set("priority", number(args, "PRIORITY"));
        item.set("sent_by", user);
        item.set("date_sent", db.eventTime());
        item.set("delete_flag", false);
        item.set("stamp", item.id);
        db.store(item);
        return single("result_id", TypeDef.ID, item.id);
    }

    private static Dql.Result registerAsset(Docbase db, ObjectData object, Map<String, String> args)
    {
        int page = number(args, "PAGE");
        ObjectData stored = object.copy();
        List<ObjectData.Content> contents = stored.contents;
        int before = contents.size();
        contents.removeIf(c -> c.rendition() && c.page() == page);
        if (contents.size() != before)
            db.store(stored);
        return single("result", TypeDef.INTEGER, before - contents.size());
    }

    private static int number(Map<String, String> args, String name)
    {
        String v = args.getOrDefault(name, "").trim();
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static Dql.Result single(String column, int dataType, Object value)
    {
        TypeDef t = new TypeDef("dm_query_result", null, null);
        t.addAttr(column, dataType, false);
        ObjectData row = new ObjectData(null, t);
        row.set(column, value);
        return new Dql.Result(t, new ArrayList<>(List.of(row)));
    }
}
