package com.seldevia.message.common.addressFormats;

/**
 * Represents the parsing methods for NONE Address Format
 * Since NONEAddress class is similar to MAPIPDL class, extends MAPIPDLAddress and refines the m_addrType
 */
public class NONEAddressFormat extends MAPIPDLAddressFormat {

    static final int type = 7;

    /**
     * Parsing is the same as MAPIPDL. Only the stored type, 7, differs.
     */
    public void parseEmailAddress() {
        super.parseEmailAddress();
        m_msgAddrData.setAddrType(type);
    }
}
