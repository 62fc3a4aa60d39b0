/*
 * Parses a SYSTEM address into a friendly name and a mail user and records type 8;
 * UNKNOWNAddressFormat reuses this and then records type 9.
 */
package com.seldevia.message.common.addressFormats;

import com.seldevia.message.common.Util;
import com.seldevia.services.message.internal.IMessageAddressTable;

/**
 * Represents the parsing methods for System Address Format
 */
public class SYSTEMAddressFormat implements IAddressFormat {
    static final int type = 8;
    com.seldevia.services.message.internal.IMessageAddressTable m_msgAddrData;

    public void init(IMessageAddressTable addrData) {
        m_msgAddrData = addrData;
    }

    public void parseEmailAddress() {
        boolean mailuserSet = false;
        boolean friendlyNameSet = false;
        String unescapedAddr = Util.unescapeString(m_msgAddrData.getAddress());
        String[] s = unescapedAddr.split("\"");
        for (int i = 0; i < s.length; i++) {
            // Empty segments and a lone single quote are skipped.
            if (s[i].length() == 0 || s[i].equals("\'") || s[i].equals("\"")) {
                continue;
            }
            if (!friendlyNameSet) {
                // A name wrapped in single quotes (character 39) is stored without them.
                if (!(s[i].length() > 1 && s[i].charAt(0) == 39 && s[i].charAt(s[i].length() - 1) == 39)) {
                    m_msgAddrData.setFriendlyName(s[i]);
                } else {
                    m_msgAddrData.setFriendlyName(s[i].substring(1, s[i].length() - 1));
                }
                friendlyNameSet = true;

            } else if (!mailuserSet) {
                // The next segment loses its first and last character, so "Admin"<sysadm> gives
                // user sysadm; later segments are ignored.
                m_msgAddrData.setMailUser(s[i].substring(1, s[i].length() - 1));
                mailuserSet = true;
            }
        }
        m_msgAddrData.setAddrType(type);

    }
}
