/*
 * Parses a GWISE address of the form "name"<a.b.c> into friendly name, primary domain, sub domain
 * and mail user, and records type 3.
 */
package com.seldevia.message.common.addressFormats;

import com.seldevia.message.common.Util;
import com.seldevia.services.message.internal.IMessageAddressTable;

/**
 * Represents the parsing methods for GWISE Email Address Format
 */
public class GWISEAddressFormat implements IAddressFormat {
    static final int type = 3;
    com.seldevia.services.message.internal.IMessageAddressTable m_msgAddrData;

    public void init(IMessageAddressTable addrData) {
        m_msgAddrData = addrData;
    }

    public void parseEmailAddress() {
        String values = Util.unescapeString(m_msgAddrData.getAddress());
        String RemainingString;
        int position_quote = values.lastIndexOf('"');
        int first_dot_position, last_dot_position;

        // The name runs from after the opening quote to the last double quote; the remainder skips
        // that quote, the character after it and the final character, so "Ann"<dom.po.ann> leaves
        // dom.po.ann.
        m_msgAddrData.setFriendlyName(values.substring(1, position_quote));
        RemainingString = values.substring(position_quote + 2, values.length() - 1);
        // set the type
        m_msgAddrData.setAddrType(type);

        // Now find the main domain and user for the email address
        first_dot_position = RemainingString.indexOf('.');
        // Without any dot only the friendly name and type are stored.
        if (first_dot_position != -1) {
            m_msgAddrData.setPrimaryDomain(RemainingString.substring(0, first_dot_position));
            last_dot_position = RemainingString.lastIndexOf('.');
            // With one dot the part after it is the mail user; with more, dom.po.ann gives primary
            // dom, sub domain po and user ann, and a.b.c.d gives sub domain b.c.
            if (last_dot_position == first_dot_position) // The string contains only two
            // components and <mailuser> is the
            // last.
            {
                m_msgAddrData.setMailUser(RemainingString.substring(first_dot_position + 1, RemainingString.length()));
            } else if (last_dot_position > first_dot_position) {
                m_msgAddrData.setSubDomain(RemainingString.substring(first_dot_position + 1, last_dot_position));
                m_msgAddrData.setMailUser(RemainingString.substring(last_dot_position + 1, RemainingString.length()));
            }
        }
    }
}
