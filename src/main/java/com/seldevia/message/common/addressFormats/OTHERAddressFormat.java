package com.seldevia.message.common.addressFormats;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.message.common.Util;
import com.seldevia.services.message.internal.IMessageAddressTable;

/**
 * Represents the parsing methods for Other Email Address Format
 * An address of the form "friendly name"<rest> stores the friendly name and
 * the rest as primary domain. Any other address is stored as friendly name
 * and the address itself is cleared.
 */
public class OTHERAddressFormat implements IAddressFormat {
    static final int type = 13;
    com.seldevia.services.message.internal.IMessageAddressTable m_msgAddrData;

    public void init(IMessageAddressTable addrData) {
        m_msgAddrData = addrData;
    }

    public void parseEmailAddress() {
        String addr = m_msgAddrData.getAddress();
        // The address is split before unescaping, and each part is unescaped on its own.
        String[] s = addr.split("\"<");
        // In standard format the there would be two elements in the 
        // array.  
        if (s.length == 2) {
            //The friendly name is first entry
            m_msgAddrData.setFriendlyName(Util.unescapeString(s[0].substring(1)));
            // The rest without the closing '>' goes into the primary domain field
            m_msgAddrData.setPrimaryDomain(Util.unescapeString(s[1].substring(0, s[1].length() - 1)));
        } else {

            DfLogger.getLogger(this).warn("[INVALID_ADDRESS_FORMAT]error: Ambiguous Address Format:" + addr);
            // The whole unescaped address becomes the friendly name, and the address field is
            // cleared so it is not reused.
            m_msgAddrData.setFriendlyName(Util.unescapeString(addr));
            m_msgAddrData.setAddress(null);
        }
        m_msgAddrData.setAddrType(type);
    }
}
