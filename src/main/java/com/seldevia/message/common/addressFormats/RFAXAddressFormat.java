/*
 * Parses with the fax rules, then keeps only the text after the first = in the primary domain, so
 * x=y becomes y and a=b=c becomes b; records type 11.
 */
package com.seldevia.message.common.addressFormats;

/**
 * Represents the parsing methods for RFAX Email Address Format
 */
public class RFAXAddressFormat extends FAXAddressFormat {
    static final int type = 11;

    public void parseEmailAddress() {
        super.parseEmailAddress();
        String[] s;
        if (m_msgAddrData.getPrimaryDomain() != null) {
            s = m_msgAddrData.getPrimaryDomain().split("=");
            if (s.length > 1) {
                m_msgAddrData.setPrimaryDomain(s[1]);
            }
        }
        m_msgAddrData.setAddrType(type);
    }
}
