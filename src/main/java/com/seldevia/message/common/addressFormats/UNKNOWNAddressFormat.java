package com.seldevia.message.common.addressFormats;

/**
 * Represents the parsing methods for UNKNOWN Address Format
 * Since UNKNOWN class is similar to SYSTEM class, extends SYSTEM Address class and refines the m_addrType
 */
public class UNKNOWNAddressFormat extends SYSTEMAddressFormat {

    static final int type = 9;

    /**
     * Parses as SYSTEM, then replaces the stored type with 9.
     */
    public void parseEmailAddress() {
        super.parseEmailAddress();
        m_msgAddrData.setAddrType(type);
    }
}
