package com.seldevia.services.dam.df.rendition;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.dam.df.IContentAttrValue;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * This interface specifies the methods provided by the content analysis directive
 * processing service for processing ContentStandards.
 */
public interface IRenditionService extends IDfService, Serializable { 

    /**
     * These are plain key names. Like every field in an interface they are implicitly public,
     * static and final, so the explicit modifiers here change nothing.
     */
    public static final String RENDITION_NAME = "rendition_name";
    public static final String RENDITION_DESCRIPTION_NAME = "rendition_description_name";
    /**
     * This is a fixed leading string. As a compile-time constant it is copied into callers, so a
     * change reaches them only when they are recompiled.
     */
    public static final String PAGE_MODIFIER_PREFIX = "dctm_pm_";
    /**
     * The column names are joined at compile time into one comma-separated list of five names.
     * Each piece except the last needs its trailing ", " or adjacent names run together, and a new
     * column appended after content_attr_data_type needs a comma put after that name.
     */
    public static final String RENDITION_CONTENT_ATTRS = "content_attr_name, " +
	    "content_attr_value, " +
	    "content_attr_num_value, " +
	    "content_attr_date_value, " +
	    "content_attr_data_type";

    /**
     * Reads rendition properties for a specified rendition.
     * @param objectId object ID
     * @param format full format
     * @param page page number
     * @param page_modifier page modifier
     * @return rendition properties.
     * @throws DfException
     */
    public IContentAttrValue[] getRenditionProperties( IDfId objectId, String format, int page, String page_modifier) throws DfException;

    /**
     * Reads rendition properties for a specified rendition in a specified locale.
     * @param objectId object ID
     * @param format full format
     * @param page page number
     * @param page_modifier page modifier
     * @param locale locale
     * @return rendition properties.
     * @throws DfException
     */
    public IContentAttrValue[] getRenditionProperties( IDfId objectId, String format, int page, String page_modifier, Locale locale) throws DfException;

    /**
     * Reads rendition standard properties for a specified rendition.
     * @param objectId object ID
     * @param format full format
     * @param page page number
     * @param page_modifier page modifier
     * @return rendition properties.
     * @throws DfException
     */
    public IContentAttrValue[] getStandardRenditionProperties( IDfId objectId, String format, int page, String page_modifier) throws DfException;

    /**
     * Sets rendition properties for a specified rendition.
     * @param objectId object ID
     * @param format full format
     * @param page page number
     * @param page_modifier page modifier
     * @param attrs rendition properties
     * @return if the operation succeeds.
     * @throws DfException
     */
    public boolean setRenditionProperties( IDfId objectId, String format, int page, String page_modifier, IContentAttrValue[] attrs) throws DfException;

    /**
     * Generates an unique page_modifier for a specified object and full format.
     * @param objectId object ID
     * @param fullFormat full format
     * @return unique page_modifier
     * @throws DfException
     */
    public String generateUniquePageModifier( IDfId objectId, String fullFormat) throws DfException;

    /**
     * Initializes file locale mappings. Maps file is typically named as rendition standard name plus
     * _locale_map.properties, such as dmr_content_p_locale_map.properties. Unless there is a specific
     * mapping required, key is locale language plus country, e.g, en_US; value is a 10-characters hex
     * NLS code, e.g., 0409000000.
     * @param name rendition standard name
     * @param prepend tells if file-name maps should prepend rendition standard name
     * @param maxIdle max idle time in seconds before map instance is released, 0 will disable auto-release. 
     * @throws DfException
     */
    public void initLocaleMaps( String name, boolean prepend, int maxIdle) throws DfException;

    /**
     * Locks locale mapping instance of a standard to prevent it from being auto-released.
     * @param name rendition standard name
     * @throws DfException
     */
    public void lockLocaleMaps( String name) throws DfException;

    /**
     * Unlocks locale mapping instance of a standard to allow it being auto-released if it's idle.
     * @param name rendition standard name
     * @throws DfException
     */
    public void unlockLocaleMaps( String name) throws DfException;

    /**
     * Commits locale mapping instance of a standard so that changes are saved to the underlying
     * files.
     * @param name rendition standard name
     * @throws DfException
     */
    public void commitLocaleMaps( String name) throws DfException;

    /**
     * Gets a list of managed locales whose mappings are cached in memory.
     * @param name rendition standard name
     * @return array of locales
     * @throws DfException
     */
    public Locale [] getManagedLocales( String name) throws DfException;

    /**
     * Gets file name to NLS mapping of a specified locale.
     * @param name rendition standard name
     * @param locale locale that the mapping is needed for
     * @return hash map instance of mapping
     * @throws DfException
     */
    public Map getLocaleMapping( String name, Locale locale) throws DfException;

    /**
     * Sets file name to NLS mapping of a specified locale. Existing mapping for the locale will
     * be overwritten. IMPORTANT: LocaleMapping will set autoRelease to false and lock the instance
     * to prevent other threads from getting other locales that haven't been set yet. Be sure to use
     * lockLocaleMaps() / unlockLocaleMaps() if you set mapping for a different locale or the
     * new mapping has to be saved to the underlying file by commitLocaleMaps().
     * @param name rendition standard name
     * @param mapping file-name/NLS map of the locale
     * @param locale locale whose mapping being updated
     * @throws DfException
     */
    public void setLocaleMapping( String name, Map mapping, Locale locale) throws DfException;

    /**
     * Adds a file-name/NLS pair to a locale.
     * @param name rendition standard name
     * @param filename file prefix, will be prepended with rendition standard and has .properties
     * appended automatically, such as _locale_map_japanese.properties
     * @param nlsCode 10-characters NLS code; default decimal separator will only be inserted after
     * 5th character
     * @param locale locale that the map entry is in
     * @throws DfException
     */
    public void setLocaleString( String name, String filename, String nlsCode, Locale locale) throws DfException;
    
    /*
     * Retrieve the equivalent file-name for a given NLS code using a specified locale
     * @param name rendition standard name
     * @param nlsCode 10-character NLS code
     * @param locale locale that the map entry is in
     * @return file-name equivalent if found, empty string if not found
     * @throws DfException
     */
    public String getNeutralString(String name, String nlsCode, Locale locale) throws DfException;
    
    /*
     * Retrieve the standard localized string representation of the specified locale
     * @param name rendition standard name
     * @param locale string of the 5-character language and country abbreviations separated by an underscore
     * @return localized string if found, empty string if not found
     * @throws DfException
     */
    public String getStandardString(String name, String locale, boolean toUpperCase) throws DfException;
    
    /*
     * Retrieve the NLS-equivalent localized file-name
     * @param name rendition standard name
     * @param locale string of the 5-character language and country abbreviations separated by an underscore
     * @return localized string if filename exists in the NLS code, empty string if not found
     * @throws DfException
     */
    public String getLocalizedString(String name, String locale, Locale defaultLocale) throws DfException;

    /*
     * Removes a specified nlsCode from a locale.
     * @param name rendition standard name
     * @param nlsCode 10-characters NLS code
     * @param locale locale that the map entry is in
     * @throws DfException
     */
    public void removeLocaleString( String name, String nlsCode, Locale locale) throws DfException;
    
    /*
     * Reports whether cached Locale instances will be released after a period of inactivity.
     * @param rendStd rendition standard name
     */
    public boolean getLocaleMapAutoRelease(String rendStd);

    /**
     * Sets auto-release to zero maxIdle time, which disables auto-release.
     * @param rendStd rendition standard name
     * @param enabled whether auto-release is enabled or disabled
     */
    public void setLocaleMapAutoRelease(String rendStd, boolean enabled);
    
    /**
     * Sets maxIdle time of auto-release feature.
     * @param rendStd rendition standard name
     * @param maxIdle max idle time in seconds before cached Locale instances will be released
     */
    public void setAutoReleaseMaxIdle(String rendStd, int maxIdle);
    
    /*
     * Gets maxIdle time of auto-release feature.
     * @param rendStd rendition standard name
     * @return maxIdle max idle time in seconds before cached Locale instances will be released
     */
    public int getAutoReleaseMaxIdle(String rendStd);
    
    /*
     * Removes cached mapping for a rendition standard.
     * @param rendStd rendition standard name
     */
    public void releaseLocaleMaps(String rendStd);
}
