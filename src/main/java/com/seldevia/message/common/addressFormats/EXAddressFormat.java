package com.seldevia.message.common.addressFormats;

import com.seldevia.message.common.Util;
import com.seldevia.services.message.internal.IMessageAddressTable;

/**
 * Represents the parsing methods for Exchange Server Address Format
 */

public class EXAddressFormat implements IAddressFormat {
	static final int type = 0;
	com.seldevia.services.message.internal.IMessageAddressTable m_msgAddrData;
	public void init(IMessageAddressTable addrData){
		m_msgAddrData = addrData;
	}
    public void parseEmailAddress(){

    	/** Getting the Address field in the m_msgAddrData object wrapper
		* Example of the Address: ""John Doe/Unit/Example"<SERVER-01>"
		*/
    	
		String[] s = m_msgAddrData.getAddress().split("\"<");
		// Expects the address to contain "\"<", otherwise s[1] is out of range. substring(1) drops
		// the opening quote of the friendly name.
		s[0] = Util.unescapeString(s[0].substring(1));
		s[1] = Util.unescapeString(s[1]);
		boolean friendlyNameSet = false;
		boolean mailuserSet = false;
		boolean primaryDomainSet = false;
		boolean subDomainSet = false;
		boolean entriesProcessed = false;
		// The first non-empty entry is the friendly name. The second is split into X.500 style
		// parts. Any later entry becomes the mail user only if no cn= part set it.
		for (int i = 0; i < s.length; i++) {
			// Eliminate the Address array entries that do not have any relevant data
			if (s[i].equals("\"") || s[i].equals(""))
				continue;
			if (!friendlyNameSet) {
				// s[i] is friendlyname, set this info
				m_msgAddrData.setFriendlyName(s[i]);
				friendlyNameSet = true;
			} else if (!entriesProcessed) {

				// Remove the last character of the entry which would be > for Exchange
				// Email addresses
				String[] t = s[i].substring(0, s[i].length() - 1).split("/");
				// For example, "/o=Org/ou=Site/cn=recipients/cn=jdoe>" gives primary domain "Org",
				// subdomain "Site" and mail user "jdoe". Only the first match of each kind is
				// kept.
				for (int j = 0; j < t.length; j++) {
					if (t[j].equals("\"") || t[j].equals("")) {
						continue;
					}
					if (!primaryDomainSet && t[j].indexOf("o=") != -1) {
						m_msgAddrData.setPrimaryDomain(t[j].substring(2));
						primaryDomainSet = true;
					} else if (!subDomainSet && t[j].indexOf("ou=") != -1) {
						m_msgAddrData.setSubDomain(t[j].substring(3));
						subDomainSet = true;
					} else if (!mailuserSet && t[j].indexOf("cn=") != -1) {
						String user = t[j].substring(3);
						
						// A "recipients" container is skipped so the following cn= part can become
						// the mail user.
						if (!user.equals("recipients")) {
							m_msgAddrData.setMailUser(user);
							mailuserSet = true;
						} 
						
					}
				}
				entriesProcessed = true;
			}else if (!mailuserSet) {
				m_msgAddrData.setMailUser(s[i]);
				mailuserSet = true;
			}
		}
		m_msgAddrData.setAddrType(type);
    }
}
