package com.seldevia.services.cts.impl.transform;

import com.seldevia.services.cts.df.transform.ICTSTargetInfo;
import com.seldevia.services.dam.df.IContentAttrValue;

import java.net.URL;

/**
 * Describes a single transformation target produced out of a CTS request:
 * its id, URL, profile, format, page, page modifier, type, file size
 * and content properties.
 */
 
public class CTSTargetInfo implements ICTSTargetInfo{

    /**
     * These initial values are always overwritten, because the only constructor assigns every
     * field.
     */
    private URL _myTargetURL = null;
    private String _myTargetId = null;
    private String _myDfType = null;
    private int _myPage = 0;
    private String _myTargetPageModifier = null;
    private String _myTargetFormat = null;
    private String _myProfileName = null;
    private IContentAttrValue[] _myTargetProperties = null;
    /**
     * An int holds sizes only up to Integer.MAX_VALUE bytes, about 2 GiB.
     */
    private int _myTargetFileSize= 0;

    /**
     * The parameter order differs from the field order, so callers must match it by position. No
     * argument is checked, and nulls and arrays are stored by reference as given.
     */
    public CTSTargetInfo(String theTargetId, IContentAttrValue[] theProperties, URL theResultURL, String theProfileName, int theTargetFileSize, String theTargetFormat, String thaTargetPageModifier, int thePage, String theDfType ) {
        this._myTargetURL = theResultURL;
        this._myTargetId = theTargetId;
        this._myTargetProperties = theProperties;
        this._myProfileName = theProfileName;
        this._myTargetFileSize = theTargetFileSize;
        this._myTargetFormat = theTargetFormat;
        this._myTargetPageModifier = thaTargetPageModifier;
        this._myPage = thePage;
        this._myDfType = theDfType;
    }

    /**
     * Return the unified resource locator for the target representation.
     */
    public URL getTargetURL(){
        return _myTargetURL;
    }

    /**
     * Returns the id of the target derived during the transformation processing.
     */
    public String getTargetId(){
        return _myTargetId;
    }

    /**
     * Returns the profile name applied for the transformation processing.
     */
    public String getProfileName(){
        return _myProfileName;
    }
    
    /**
     * An array of all available content attr values specific for the profile
     */
    public IContentAttrValue[] getTargetProperties() {
        // Returns the array passed to the constructor itself, so changes made by a caller reach
        // every holder of this object. May be null.
        return _myTargetProperties;
    }

    /**
     * Returns total file size in bytes.
     */
    public int getTargetFileSize(){
        return _myTargetFileSize;
    }

    /**
     * Returns the name of the target page modifier.
     */
    public String getTargetPageModifier(){
        return _myTargetPageModifier;
    }

    /**
     * Returns the page number.
     */
    public int getPage(){
        return _myPage;
    }

    /**
     * Reurns the target format.
     */
    public String getTargetFormat(){
        return _myTargetFormat;
    }
    
    /**
     * Returns the repository type of the target.
     */
    public String getDfType() {
        return _myDfType;
    }
}
