/*
 * Static helpers for the preset service. It derives an MD5 hex key from a scope set, creates and
 * queries dmc_preset_info records, attaches and detaches the location aspect on folders, and
 * checks a local directory. attachLocationAspect marks a folder with the aspect and then adds a
 * preset-info record for it. detachLocationAspect destroys one record and removes the aspect only
 * once no record with that parent remains, so a folder referenced by several records keeps the
 * aspect. The two query methods turn matching records into PresetInfo objects.
 */
package com.seldevia.services.preset.util;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.impl.IPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class PresetServiceUtil {


    /**
     * This type name is used both to create records and in every DQL query here, so the created
     * records and the queried ones stay the same type.
     */
    private final static String         PRESET_INFO_TYPE            = "dmc_preset_info";
    private final static String         PRESET_RELATION_NAME        = "dmc_preset_context_rel_type";
    private final static String         PRESET_LOCATION_ASPECT       = "com.seldevia.services.preset.aspect.PresetLocationAspect";


    public static String getScopeSetKey(ScopeSet scopeSet)
    {
        // get the normalized scopeset string
        if ( scopeSet == null ) {
            return null;
        }

        // Scopes and their values are sorted before hashing, so equal scope sets given in a
        // different order produce the same key. The result is 32 uppercase hex characters, or null
        // if MD5 is unavailable.
        String scopeSetString = getNormalizedScopeSetString(scopeSet);
        String scopeSetKey = null;

        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII scope
            // values depends on the JVM's default encoding.
            md.update(scopeSetString.getBytes());
            byte [] key = md.digest();
    
            scopeSetKey = toHexString(key);
        }
        catch (NoSuchAlgorithmException e){
            scopeSetKey = null;
        }
        return scopeSetKey;

    }





    /**
     * Joins the values, separated by the delimiter.
     * @param values
     * @param delimiter
     */
    public static String join(String[] values, String delimiter)
    {
        // For example, {"a","b","c"} with "," gives "a,b,c"; one value gives that value alone; a
        // null or empty array gives "", and a null element is appended as "null".
        StringBuffer sb = new StringBuffer();
        if (values != null && values.length > 0) {
            for (int i=0; i < values.length - 1; i++) {
                sb.append(values[i] + delimiter);
            }
            sb.append(values[values.length - 1]);
        }
        return sb.toString();
    }






    public static String toHexString(byte[] in)
    {
        byte ch = 0x00;
        int i = 0;

        // A null or empty array returns null, not an empty string.
        if (in == null || in.length <= 0) {
            return null;
        }

        String[] pseudo = {  "0", "1", "2",
                "3", "4", "5", "6", "7", "8",
                "9", "A", "B", "C", "D", "E",
                "F" };

        // Each byte becomes two uppercase hex digits, high nibble first; for example, byte 0xAF
        // becomes "AF".
        StringBuffer out = new StringBuffer(in.length * 2);

        while (i < in.length) {
            ch = (byte) (in[i] & 0xF0); // Strip off high nibble

            // The byte is sign-extended to int before the shift. For 0xAF, masking gives byte -96,
            // and -96 >>> 4 cast back to byte is -6 (0xFA). The following mask turns that into 10,
            // which selects "A".
            ch = (byte) (ch >>> 4);
            // shift the bits down

            ch = (byte) (ch & 0x0F);
            // must do this is high order bit is on!

            out.append(pseudo[(int) ch]);
            // convert the nibble to a String Character

            ch = (byte) (in[i] & 0x0F); // Strip off low nibble

            out.append(pseudo[(int) ch]);
            // convert the nibble to a String Character

            i++;
        }

        String rslt = new String(out);

        return rslt;

    }






    /**
     * @param pathName
     */
    public static synchronized void validateDirectory(String pathName)
    {
        // The method is synchronized on the class, so concurrent calls in this JVM run one at a
        // time. A null or empty path is rejected before any file access.
        if (pathName == null || pathName.length() <= 0) {
            throw new IllegalStateException("The pathName cannot be null or empty");
        }

        // the path specified as the initial local path may
        // or may not point to a non-existing directory.
        // if it doesn't exist, create it.
        File pathFile = new File(pathName);
        if (!pathFile.exists())
        {
            // The return value of mkdirs is not relied on; existence is checked again afterwards,
            // so a directory created meanwhile by someone else still counts as success.
            pathFile.mkdirs();
            if (!pathFile.exists()) {
                throw new IllegalStateException("The path '" + pathName
                        + "' does not exist and cannot be created.");
            }
        }

        // validate the permissions of the directory
        if (!pathFile.canRead()) {
            // The checks run in this order: readable, writable, then directory. An existing plain
            // file that is readable and writable passes the first two checks and fails only at the
            // directory check.
            throw new IllegalStateException("Insufficient privilege to read from '" + pathName + "'.");
        }

        if (!pathFile.canWrite()) {
            throw new IllegalStateException("Insufficient privilege to write to '" + pathName + "'.");
        }

        // make sure the path specified points to a directory
        if (!pathFile.isDirectory()) {
            throw new IllegalStateException("The local path '" + pathName + "' is not a directory.");
        }
    }



    /**
     * 
     * @param dfSession
     * @param presetPackage
     * @param presetContext
     * @param objId
     * @throws DfException
     */
    public static void attachLocationAspect(IDfSession dfSession, PresetPackage presetPackage, PresetContext presetContext, IDfId objId) throws DfException 
    {
        // A null or non-object id does nothing, and a non-folder object is left untouched.
        if ( objId != null && objId.isObjectId() )
        {
            IDfSysObject sysObj = (IDfSysObject)dfSession.getObject( objId );
            if( sysObj instanceof IDfFolder ){
                doAttachAspect( sysObj, PRESET_LOCATION_ASPECT );
                // A new preset-info record is created on every call, even when the aspect was
                // already attached, so one folder can own several records.
                associatePresetInfo( sysObj, presetPackage, presetContext );
            }
        }
    }

    public static void detachLocationAspect(IDfSession dfSession, IDfId objId, IDfId presetInfoId) throws DfException 
    {
        if ( objId != null && objId.isObjectId() )
        {
            IDfCollection col =null;
            try{
                // The record is destroyed before the query runs. Querying first would always find
                // this record, and the aspect would never be detached.
                IDfPersistentObject presetInfo = dfSession.getObject( presetInfoId );
                if( presetInfo != null )
                    presetInfo.destroy();

                //verify whether the parent still has preset info
                String strQry = "select r_object_id from " + PRESET_INFO_TYPE+
                    " where parent_id = '" + objId.getId() + "'";

                // The query runs read-only on the same session, so it sees the destroy just made.
                IDfQuery qryObj = new DfQuery();
                qryObj.setDQL( strQry );
                col = qryObj.execute(dfSession, IDfQuery.DF_READ_QUERY);

                // none, we'll detach it
                if(!col.next())
                {
                    // The aspect comes off only when no dmc_preset_info record with this parent_id
                    // remains.
                    IDfSysObject sysObj = (IDfSysObject)dfSession.getObject( objId );            
                    if( sysObj instanceof IDfFolder ){
                        doDetachAspect( sysObj, PRESET_LOCATION_ASPECT );
                    }
                }
            }
            finally{
                // The collection is closed in the finally block, even when destroy, the query or
                // the detach throws.
                if(col!=null)
                    col.close();
            }
        }
    }



    /**
     * Attach aspect
     * @param object documentum object
     * @param aspectName aspect name
     * @throws DfException
     */
    public static void doAttachAspect(IDfPersistentObject object, String aspectName) throws DfException
    {
        // When the aspect is already present nothing is attached or saved, so repeated calls don't
        // save the object again.
        if( !hasAspect( object, aspectName))
        {
            IPersistentObject persisObj = (IPersistentObject)object;
            persisObj.attachAspect( aspectName );
            persisObj.save();
        }
    }



    /**
     * Detach aspect
     * @param object documentum object
     * @param aspectName aspect name
     * @throws DfException
     */
    public static void doDetachAspect(IDfPersistentObject object, String aspectName) throws DfException
    {
        // The object is saved only when the aspect was found and actually detached.
        if( hasAspect( object, aspectName ) )
        {
            if( object instanceof IPersistentObject )
            {
                IPersistentObject persisObj = (IPersistentObject)object;
                persisObj.detachAspect( aspectName );
                persisObj.save();
            }
        }
    }


    /**
     * Returns true when specified aspect is attached to the documentum object
     * @param object documentum object
     * @param aspectName aspect name
     * @return true when aspect found on object, otherwise false
     * @throws DfException
     */
    public static boolean hasAspect(IDfPersistentObject object, String aspectName) throws DfException
    {
        // The aspect names are scanned one by one, and a name matches only by exact,
        // case-sensitive equality.
        IPersistentObject persisObj = (IPersistentObject)object;
        IDfList aspects = (IDfList)persisObj.getAspects();
        int count = aspects.getCount();
        for (int i=0; i<count; i++)
        {
            String name = (String)aspects.get(i);
            if( aspectName.equals(name) )
            {
                return true;
            }
        }
        return false;
    }


    public static void associatePresetInfo(IDfPersistentObject obj, PresetPackage presetPackage,
            PresetContext  presetContext)  throws DfException {

        // The record is created in the object's own session, and the folder's id is stored as both
        // parent_id and child_id.
        IDfPersistentObject presetInfo = obj.getSession().newObject(PRESET_INFO_TYPE);
        presetInfo.setId("parent_id", obj.getObjectId());
        presetInfo.setId("child_id", obj.getObjectId());
        presetInfo.setString( PresetInfo.PRESET_REPOSITORY_PATH, presetContext.getPresetRepositoryPath());
        presetInfo.setString( PresetInfo.RELATION_NAME, PRESET_RELATION_NAME);
        presetInfo.setBoolean( "permanent_link", true);
        // The package id is stored in its string form, and the query methods compare against the
        // same form.
        presetInfo.setString( PresetInfo.PRESET_PACKAGE_ID, presetPackage.getObjectId().getId() );
        // Until this save the record exists only in the session, so an exception before it leaves
        // nothing behind.
        presetInfo.save();
    }


    public static List<PresetInfo> getAllPresetInfoInPackage(IDfSession dfSession, PresetPackage presetPackage, PresetContext  presetContext)
                                                                                                              throws DfException {
        List<PresetInfo> allInfoInDocbase = new ArrayList<PresetInfo>();
        IDfCollection col =null;
        PresetInfo info = null;
        String repoPath = presetContext.getPresetRepositoryPath();
        IDfId packageId = presetPackage.getObjectId();

        // The query selects records that match both the repository path and this package. The path
        // is quote-escaped, so "/it's" becomes '/it''s'; the package id is inserted through its
        // string form.
        String strQry = "select r_object_id, parent_id, is_dirty, copy_source_id from " + PRESET_INFO_TYPE;

        strQry += (" where " + PresetInfo.PRESET_REPOSITORY_PATH) + " = '" + escapeDqlLiteral(repoPath) +"'";
        strQry += (" and " + PresetInfo.PRESET_PACKAGE_ID) + " = '" + packageId +"'";	

        IDfQuery qryObj = new DfQuery();
        qryObj.setDQL( strQry );
        try{
            col = qryObj.execute(dfSession, IDfQuery.DF_READ_QUERY);
            while(col.next()){
                info = new PresetInfo();
                info.setRelationId( col.getId("r_object_id"));
                info.setObjectId( col.getId("parent_id"));
                info.setDirty( col.getBoolean("is_dirty"));
                info.setSourceObjectId( col.getId("copy_source_id"));
                // The path and package id come from the arguments rather than from the row,
                // because the query filter already makes them equal.
                info.setRepositoryPath( repoPath );
                info.setPackageId(packageId);
                allInfoInDocbase.add( info );
            }
        }
        finally{
            if(col!=null)
                col.close();
        }
        // When no record matches, an empty list is returned, never null.
        return allInfoInDocbase;
    }

    public static List<PresetInfo> getAllPresetInfo(IDfSession dfSession, PresetContext  presetContext)
                                                                                                              throws DfException {
        List<PresetInfo> allInfoInDocbase = new ArrayList<PresetInfo>();
        IDfCollection col =null;
        PresetInfo info = null;
        String repoPath = presetContext.getPresetRepositoryPath();

        // This query has no package filter, so each row's package id is read from
        // preset_package_id instead of being copied from an argument.
        String strQry = "select r_object_id, parent_id, preset_package_id, is_dirty, copy_source_id from " + PRESET_INFO_TYPE;

        strQry += (" where " + PresetInfo.PRESET_REPOSITORY_PATH) + " = '" + escapeDqlLiteral(repoPath) +"'";

        IDfQuery qryObj = new DfQuery();
        qryObj.setDQL( strQry );
        try{
            col = qryObj.execute(dfSession, IDfQuery.DF_READ_QUERY);
            while(col.next()){
                info = new PresetInfo();
                info.setRelationId( col.getId("r_object_id"));
                info.setObjectId( col.getId("parent_id"));
                info.setDirty( col.getBoolean("is_dirty"));
                info.setSourceObjectId( col.getId("copy_source_id"));
                info.setRepositoryPath( repoPath );
                info.setPackageId(col.getId("preset_package_id"));

                allInfoInDocbase.add( info );
            }
        }
        finally{
            if(col!=null)
                col.close();
        }
        return allInfoInDocbase;
    }


    public static boolean sameRepository( IDfSession session, IDfId id) throws DfException {
        // The session's docbase id is parsed as decimal and the id's docbase part as hexadecimal;
        // "12" and "c" both give 12, so they match. A non-numeric value throws
        // NumberFormatException.
        return ( Integer.parseInt( session.getDocbaseId() ) == Integer.parseInt( id.getDocbaseId(),16 ) );
    }


    // single quotes are doubled inside DQL string literals
    private static String escapeDqlLiteral(String value)
    {
        // A null value is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }


    private static String getNormalizedScopeSetString(ScopeSet scopeSet)
    {
        // The TreeSet sorts the per-scope entries and merges identical ones, so scope order never
        // changes the result.
        SortedSet<String> sortedScopeSet = new TreeSet<String>();

        List<Scope> scopes = (List<Scope>)scopeSet.getScopes();
        // A null scope list yields "[]", which is still hashed into a key.
        if(scopes != null)
        {
            Iterator<Scope> scopesIter = (Iterator<Scope>)scopeSet.getScopes().iterator();
            while(scopesIter.hasNext())
            {
                Scope scope = (Scope)scopesIter.next();

                SortedSet<String> sortedScopeValues = new TreeSet<String>();
                sortedScopeValues.addAll(scope.getValues());

                String concatenatedValues = join(
                        (String[])sortedScopeValues.toArray(new String[0]) , ",");

                String name = scope.getScopeDefinition().getName();
                // Each scope becomes "name=sortedValues;". For example, color with {red, blue}
                // gives "color=blue,red;".
                sortedScopeSet.add(name + "=" + concatenatedValues + ";");
            }
        }

        // TreeSet.toString wraps the entries in brackets and separates them with ", ". Scopes
        // color={red,blue} and size={L} give "[color=blue,red;, size=L;]".
        String scopeSetString = sortedScopeSet.toString();
        return scopeSetString;
    }
}
