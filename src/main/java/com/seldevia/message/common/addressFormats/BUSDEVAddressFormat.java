/*
 * Parses BUSDEV addresses with the fax rules, then records type 5 instead.
 */
package com.seldevia.message.common.addressFormats;

public class BUSDEVAddressFormat extends FAXAddressFormat {
	static final int type = 5;
	
	public void parseEmailAddress(){
		super.parseEmailAddress();
		m_msgAddrData.setAddrType(type);
	}

}
