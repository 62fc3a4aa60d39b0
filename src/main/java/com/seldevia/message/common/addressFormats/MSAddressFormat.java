package com.seldevia.message.common.addressFormats;

/**
 * Represents the parsing methods for Microsoft Address Format
 * extends MAILTOAddress class and refines the m_addrType
 */
public class MSAddressFormat extends MAILTOAddressFormat {
    static final int type = 13;

    /**
     * Parses as MAILTO, then replaces the stored type with 13.
     */
    public void parseEmailAddress() {
        super.parseEmailAddress();
        m_msgAddrData.setAddrType(type);
    }
}
