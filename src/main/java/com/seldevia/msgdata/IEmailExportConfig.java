/*
 * Collects the export options: which parts of a message to include, two size limits, an output
 * data type code, an output folder and a referential path.
 */
package com.seldevia.msgdata;

public interface IEmailExportConfig
{
    // output data type configuration
    public final static int EXPORT_TYPE_XML = 1;
    public final static int EXPORT_TYPE_BIN = 2;
    public final static int EXPORT_TYPE_OBJ = 3;

    /**
     * Both limits are set together in one call, and each is read back through its own getter.
     */
    public void setMsgSizeLimit(long maxEmbeddedItemSize, long maxMsgSize);
    public void setOutputDataType(int type);

    public boolean isIncludeAttachment();
    public boolean isIncludeMetaData();
    public boolean isIncludeMsgBody();
    public boolean isIncludeNatigveMsg();
    public long getMaxEmbeddedItemSize();
    public long getMaxMsgSize();
    public int getOutputDataType();

    public void setOutputFolder (String outputfolder);
    public String getOutputFolder ();
    public boolean isIncludeMessageData();
    public void setReferentialPath (String Path);
    public String getReferentialPath ();

}
