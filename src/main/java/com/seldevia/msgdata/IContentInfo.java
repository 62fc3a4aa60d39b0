package com.seldevia.msgdata;

public interface IContentInfo
{
    String getContentEncoding();
    void setContentEncoding(String contentEncoding);
    String getContentName();
    void setContentName(String contentName);
    /**
     * The position is kept as a String, not as a number.
     */
    String getContentPosition();
    void setContentPosition(String contentPosition);

    /**
     * This flag when set indicates the string passed within getContentData() is
     * to be interpreted as a reference rather than content data itself.
     *
     * @return
     */
    boolean isReference();
    void setReference(boolean isReference);
    String getContentMimeType();
    void setContentMimeType(String contentMimeType);

    String getContentFormat();
    void setContentFormat(String contentFormat);

    /**
     * The data can be either the string representation of the binary data or
     * a URL reference to the content.
     *
     * @return
     */
    Object getContentData();
    /**
     * Takes any Object. When isReference is set, it holds a reference instead of the content
     * itself.
     */
    void setContentData(Object contentData);

    /**
     * Text and byte views of the content data set through setContentData.
     */
    String getDataAsString();
    String getObjectType();
    void setObjectType(String objectType);
    String getDestinationFolderPath();
    void setDestinationFolderPath(String folderPath);
    String getACLName();
    void setACLName(String aclName);
    String getACLDomain();
    void setACLDomain(String aclDomain);

    String[] getAuthors();
    void setAuthors(String[] authors);

    String getOwnerName();
    void setOwnerName(String ownerName);

    /**
     * Byte form of the same content data that getDataAsString returns as text.
     */
    byte[] getDataAsByteArray();

}
