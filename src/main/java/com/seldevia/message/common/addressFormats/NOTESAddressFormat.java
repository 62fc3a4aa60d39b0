/*
 * Parses a NOTES address of the form "name"<key=value/...> into friendly name, mail user, primary
 * domain and sub domain, then records type 2. Keys are matched case-insensitively: cn gives the
 * mail user, o the primary domain, and each ou is joined with / into the sub domain.
 */
package com.seldevia.message.common.addressFormats;

import com.seldevia.message.common.Util;
import com.seldevia.services.message.internal.IMessageAddressTable;

import java.util.StringTokenizer;

/**
 * Represents the parsing methods for NOTES Email Address Format
 */
public class NOTESAddressFormat implements IAddressFormat {
    static final int type = 2;
    com.seldevia.services.message.internal.IMessageAddressTable m_msgAddrData;

    public void init(IMessageAddressTable addrData) {
        m_msgAddrData = addrData;
    }

    public void parseEmailAddress() {
        String values = Util.unescapeString(m_msgAddrData.getAddress());
        String RemainingString;
        int position_quote = values.lastIndexOf('"');
        int position_lt = values.lastIndexOf('<');

        // The name ends at the last quote before the last <, so quotes inside the bracketed part
        // are ignored.
        if (position_quote > position_lt) {
            position_quote = values.lastIndexOf('"', position_lt);
        }

        m_msgAddrData.setFriendlyName(values.substring(1, position_quote));
        // Skips the quote and < after the name and the closing character;
        // "Bob"<CN=Bob/OU=Sales/OU=East/O=Acme> leaves CN=Bob/OU=Sales/OU=East/O=Acme, giving user
        // Bob, primary Acme and sub domain Sales/East.
        RemainingString = values.substring(position_quote + 2, values.length() - 1);
        StringTokenizer stok = new StringTokenizer(RemainingString, "/");

        StringBuffer sb = new StringBuffer();
        while (stok.hasMoreElements()) {
            String unit = stok.nextToken();
            int separator_position = unit.indexOf('=');
            String lhs, rhs;
            if (separator_position != -1) {
                lhs = unit.substring(0, separator_position);
                rhs = unit.substring(separator_position + 1, unit.length());
            } else {
                // A component without '=' is taken as the mail user and ends the parsing
                if (m_msgAddrData.getMailUser() != null) {
                    m_msgAddrData.setMailUser(null);
                }
                m_msgAddrData.setMailUser(unit);
                // Components after a bare user are not read, yet the ou values gathered so far are
                // still stored below.
                break;
            }
            if (lhs.equalsIgnoreCase("cn")) {
                if (m_msgAddrData.getMailUser() != null) {
                    m_msgAddrData.setMailUser(null);
                }
                m_msgAddrData.setMailUser(rhs);
            } else if (lhs.equalsIgnoreCase("o")) {
                m_msgAddrData.setPrimaryDomain(rhs);
            } else if (lhs.equalsIgnoreCase("ou")) {
                if (sb.length() == 0) {
                    sb.append(rhs);
                } else
                    sb.append("/").append(rhs);
            }
        }
        m_msgAddrData.setSubDomain(sb.toString());
        m_msgAddrData.setAddrType(type);
    }
}
