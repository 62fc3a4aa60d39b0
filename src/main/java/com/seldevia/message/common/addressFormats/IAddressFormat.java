package com.seldevia.message.common.addressFormats;

import com.seldevia.services.message.internal.IMessageAddressTable;

/**
 * This is an interface definition methods specified here are to be 
 * implemented by the individual address type classes
 */
public interface IAddressFormat {
	/**
	 * Reads the address from the table given to init and writes the parsed fields back.
	 */
	void parseEmailAddress();
	/**
	 * Must be called before parseEmailAddress.
	 */
	void init(IMessageAddressTable addrData);
}
