package com.seldevia.message.common.addressFormats;

/**
 * Represents the parsing methods for PHN Address Format
 */
public class PHNAddressFormat extends MAILTOAddressFormat {
    static final int type = 12;

    /**
     * Parses as MAILTO, then replaces the stored type with 12.
     */
    public void parseEmailAddress() {
        super.parseEmailAddress();
        m_msgAddrData.setAddrType(type);

    }
}
