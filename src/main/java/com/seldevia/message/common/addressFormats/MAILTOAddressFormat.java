/*
 * Parses a MAILTO address made of a quoted name followed by user@domain, optionally in angle
 * brackets, into friendly name, mail user, sub domain and primary domain, and records type 10.
 * MSAddressFormat and PHNAddressFormat reuse this parse and then overwrite the type.
 */
package com.seldevia.message.common.addressFormats;

import com.seldevia.message.common.Util;
import com.seldevia.services.message.internal.IMessageAddressTable;

/**
 * Represents the parsing methods for MAILTO Address Format
 */
public class MAILTOAddressFormat implements IAddressFormat {

    static final int type = 10;
    com.seldevia.services.message.internal.IMessageAddressTable m_msgAddrData;

    public void init(com.seldevia.services.message.internal.IMessageAddressTable addrData) {
        m_msgAddrData = addrData;
    }

    public void parseEmailAddress() {

        boolean friendlyNameSet = false;
        boolean mailuserSet = false;
        boolean primaryDomainSet = false;

        String unescapedAddr = Util.unescapeString(m_msgAddrData.getAddress());
        // Segments between double quotes: the first non-empty one is the name, and each later one
        // is parsed as an address.
        String[] s = unescapedAddr.split("\"");
        for (int i = 0; i < s.length; i++) {
            if (s[i].equals("") || s[i].equals("\""))
                continue;
            if (!friendlyNameSet) {
                // Character 39 is a single quote; only a name at least two characters long that
                // starts and ends with one is stored without them.
                if (s[i].length() < 2 || s[i].charAt(0) != 39 || s[i].charAt(s[i].length() - 1) != 39) {
                    m_msgAddrData.setFriendlyName(s[i]);
                } else {
                    m_msgAddrData.setFriendlyName(s[i].substring(1, s[i].length() - 1));
                }
                friendlyNameSet = true;
            } else {
                String[] t = null;
                int position_left_angle;
                int position_right_angle;
                int length = s[i].length();

                position_left_angle = s[i].indexOf("<");
                position_right_angle = s[i].indexOf(">");

                if ((position_left_angle == 0) && (position_right_angle == length - 1))
                    t = s[i].substring(1, s[i].length() - 1).split("@");
                else
                    t = s[i].split("@");

                // Pieces are not checked for emptiness here, so an empty first piece becomes the
                // mail user.
                for (int j = 0; j < t.length; j++) {

                    if (!mailuserSet) {
                        m_msgAddrData.setMailUser(t[j]);
                        mailuserSet = true;
                    } else if (!primaryDomainSet) {
                        // A dotless domain is stored without setting the flag, so a later piece
                        // may replace it; one dot keeps the whole domain, while mail.example.com
                        // gives sub domain mail and primary example.com.
                        int firstPeriodposition = t[j].indexOf('.');
                        if (firstPeriodposition == -1) {
                            m_msgAddrData.setPrimaryDomain(t[j]);
                        } else {
                            int secondPeriodposition = t[j].lastIndexOf('.');
                            if (firstPeriodposition == secondPeriodposition) {
                                m_msgAddrData.setPrimaryDomain(t[j]);
                            } else {
                                m_msgAddrData.setSubDomain(t[j].substring(0, firstPeriodposition));
                                m_msgAddrData.setPrimaryDomain(t[j].substring(firstPeriodposition + 1, t[j].length()));
                            }
                            primaryDomainSet = true;
                        }
                    }
                }
            }
        }
        m_msgAddrData.setAddrType(type);
    }

}
