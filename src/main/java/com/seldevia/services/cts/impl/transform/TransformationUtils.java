/*
 * Static helpers for transformation code: a per-docbase cached check of whether the
 * dm_transform_request type exists, parsing of underscore-separated locale strings into Locale,
 * and literal substring replacement.
 */
package com.seldevia.services.cts.impl.transform;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

public class TransformationUtils
{

    public TransformationUtils()
    {
    }

    /**
     * Looks the docbase name up in m_TR_cache first and queries dm_type only on a miss, so a
     * docbase is queried only until its answer is cached. A DfException during the query closes
     * the collection if it is open and caches false, so a failed check is remembered as absent.
     */
    public static boolean transformRequestTypeExists(IDfSession dfSession)
        throws DfException
    {
        IDfCollection coll = null;
        String strDocbase = dfSession.getDocbaseName();
        Boolean objectExists = (Boolean)m_TR_cache.get(strDocbase);
        if(objectExists == null)
        {
            try
            {
                IDfQuery query = new DfQuery();
                query.setDQL("select name from dm_type where name='dm_transform_request'");
                coll = query.execute(dfSession, IDfQuery.DF_READ_QUERY);
                // Any returned row means the type is defined in this docbase.
                if(coll.next())
                    objectExists = Boolean.valueOf(true);
                else
                    objectExists = Boolean.valueOf(false);
                coll.close();
                m_TR_cache.put(strDocbase, objectExists);
            }
            catch(DfException e)
            {
                try
                {
                    if(coll != null)
                        coll.close();
                }
                catch(Exception ex) { }
                objectExists = Boolean.valueOf(false);
                m_TR_cache.put(strDocbase, objectExists);
            }
        }
        return objectExists.booleanValue();
    }

    /**
     * Splits on underscores: "en" gives Locale("en"), "en_US" adds the country, "en_US_WIN" adds a
     * variant, and tokens after the third are ignored. StringTokenizer skips empty tokens, so
     * "_US" yields language "US", and a string of only underscores makes nextToken throw
     * NoSuchElementException.
     */
    public static Locale createLocale(String strLocale)
    {
        if(strLocale == null || strLocale.length() == 0)
            throw new IllegalArgumentException("strLocale is a mandatory parameter");
        StringTokenizer tokens = new StringTokenizer(strLocale, "_");
        String strLanguage = tokens.nextToken();
        Locale locale;
        if(tokens.hasMoreTokens())
        {
            String strCountry = tokens.nextToken();
            if(tokens.hasMoreTokens())
            {
                String strVarient = tokens.nextToken();
                locale = new Locale(strLanguage, strCountry, strVarient);
            } else
            {
                locale = new Locale(strLanguage, strCountry);
            }
        } else
        {
            locale = new Locale(strLanguage);
        }
        return locale;
    }

    /**
     * Replaces every non-overlapping occurrence of strSearch, scanning left to right with plain
     * indexOf rather than a pattern: replace("a.b.c", ".", "-") gives "a-b-c", and replace("aaa",
     * "aa", "X") gives "Xa". When nothing matches, the source string itself is returned.
     */
    public static String replace(String strSource, String strSearch, String strReplace)
    {
        if(strSource == null || strSearch == null || strReplace == null)
            throw new IllegalArgumentException("TransformationUtils.replace(...) null paramater passed");
        int iTo = strSource.indexOf(strSearch);
        if(iTo == -1)
            return strSource;
        StringBuffer buf = new StringBuffer(strSource.length());
        int searchLen = strSearch.length();
        int iFrom = 0;
        do
        {
            if(iTo > iFrom)
                buf.append(strSource.substring(iFrom, iTo));
            iFrom = iTo + searchLen;
            buf.append(strReplace);
            iTo = strSource.indexOf(strSearch, iFrom);
        } while(iTo != -1);
        // Appends whatever text follows the last match.
        if(iFrom < strSource.length())
            buf.append(strSource.substring(iFrom));
        return buf.toString();
    }

    /**
     * Maps docbase name to a Boolean existence flag shared by all callers; entries are never
     * removed.
     */
    private static final HashMap m_TR_cache = new HashMap(17, 1.0F);

}
