package com.seldevia.services.cts.df.transform;

import com.seldevia.services.dam.df.IContentAttrValue;

import java.net.URL;

/**
 * One target produced by a CTS job: its id, URL, profile, format, page, type, size and properties.
 */
public interface ICTSTargetInfo
{
    public URL getTargetURL();

    public String getTargetId();

    public String getProfileName();

    public IContentAttrValue[] getTargetProperties();

    /**
     * An int here, whereas ICTSResponse and ICTSResponseArchive store sizes as longs.
     */
    public int getTargetFileSize();

    /**
     * Together with getPage, this identifies which page rendition of the source the target belongs
     * to.
     */
    public String getTargetPageModifier();

    public int getPage();

    public String getTargetFormat();

    public String getDfType();
}
