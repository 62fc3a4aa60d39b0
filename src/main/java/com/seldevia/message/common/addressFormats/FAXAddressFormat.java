/*
 * Parses a fax address made of a quoted name followed by a bracketed user@host part into friendly
 * name, mail user and primary domain, then records type 4.
 */
package com.seldevia.message.common.addressFormats;

import com.seldevia.message.common.Util;
import com.seldevia.services.message.internal.IMessageAddressTable;

/**
 * Represents the parsing methods for FAX Address Format
 */

public class FAXAddressFormat implements IAddressFormat {
    static final int type = 4;
    com.seldevia.services.message.internal.IMessageAddressTable m_msgAddrData;

    public void init(IMessageAddressTable addrData) {
        m_msgAddrData = addrData;
    }

    public void parseEmailAddress() {
        boolean friendlyNameSet = false;
        boolean mailuserSet = false;
        boolean primaryDomainSet = false;
        String unescapedAddr = Util.unescapeString(m_msgAddrData.getAddress());
        // For the unescaped value "Jane"<fax@host> the split gives "", "Jane" and "<fax@host>";
        // the first non-empty segment is the name, and later ones hold the address.
        String[] s = unescapedAddr.split("\"");
        for (int i = 0; i < s.length; i++) {
            if (s[i].equals("") || s[i].equals("\""))
                continue;
            if (!friendlyNameSet) {
                // Character 39 is a single quote; a name wrapped in single quotes is stored
                // without them.
                if (!(s[i].length() > 1 && s[i].charAt(0) == 39 && s[i].charAt(s[i].length() - 1) == 39)) {
                    m_msgAddrData.setFriendlyName(s[i]);
                } else {
                    m_msgAddrData.setFriendlyName(s[i].substring(1, s[i].length() - 1));
                }
                friendlyNameSet = true;
            } else {
                // Drops the first and last character of the segment, the angle brackets, and
                // splits on @: the first non-empty piece is the mail user, the second the primary
                // domain, and further pieces are ignored.
                String[] t = s[i].substring(1, s[i].length() - 1).split("@");
                for (int j = 0; j < t.length; j++) {
                    if (t[j].equals("") || t[j].equals("\""))
                        continue;
                    if (!mailuserSet) {
                        m_msgAddrData.setMailUser(t[j]);
                        mailuserSet = true;
                    } else if (!primaryDomainSet) {
                        m_msgAddrData.setPrimaryDomain(t[j]);
                        primaryDomainSet = true;
                    }
                }
            }
        }
        m_msgAddrData.setAddrType(type);

    }
}
