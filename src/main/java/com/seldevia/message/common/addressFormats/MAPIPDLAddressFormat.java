/*
 * Extracts only the friendly name from a MAPIPDL address, taking the text between the first two
 * double quotes, and records type 6.
 */
package com.seldevia.message.common.addressFormats;

import com.seldevia.message.common.Util;
import com.seldevia.services.message.internal.IMessageAddressTable;

/**
 * Represents the parsing methods for MAPIPDL Address Format
 */
public class MAPIPDLAddressFormat implements IAddressFormat {

    static final int type = 6;
    IMessageAddressTable m_msgAddrData;

    public void init(IMessageAddressTable addrData) {
        m_msgAddrData = addrData;
    }

    public void parseEmailAddress() {
        String unescapedAddr = Util.unescapeString(m_msgAddrData.getAddress());
        String[] s = unescapedAddr.split("\"");
        // For "Team"<x> the split gives "", "Team" and "<x>"; an address without a double quote
        // leaves one element and throws here.
        m_msgAddrData.setFriendlyName(s[1]);
        m_msgAddrData.setAddrType(type);
    }
}
