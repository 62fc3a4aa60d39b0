/*
 * Turns an address type string into a parser that implements IAddressFormat, keeping one parser
 * per type in a map owned by the calling thread. createParserInstance maps unknown types to OTHER,
 * then returns the thread's cached parser or has loadProperFormatClass build <type>AddressFormat
 * by reflection and cache it. Parsers are reused, so init must supply fresh data before each
 * parseEmailAddress.
 */
package com.seldevia.message.common.addressFormats;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads the proper parsing class based on the address type information.
 * Parser instances are cached per thread.
 */

public class AddressParserFactory {

    /**
     * Types with a dedicated parser class; any other value, null included, is treated as OTHER.
     */
    static final Set htmapping =  new HashSet(23);

    static {
        htmapping.add("EX");
        htmapping.add("SMTP");
        htmapping.add("NOTES");
        htmapping.add("GWISE");
        htmapping.add("FAX");
        htmapping.add("BUSDEV");
        htmapping.add("MAPIPDL");
        htmapping.add("MAILTO");
        htmapping.add("NONE");
        htmapping.add("SYSTEM");
        htmapping.add("UNKNOWN");
        htmapping.add("RFAX");
        htmapping.add("PHN");
        htmapping.add("MS");
        htmapping.add("X400");

    }

	/**
	 * Each thread gets its own type-to-parser HashMap, so cached instances are never shared across
	 * threads.
	 */
	public static final ThreadLocal m_localparsingHelperTable = new ThreadLocal() {
		protected synchronized Object initialValue() {
			return new HashMap();
		}
	};

	/**
	 * Retrieves the appropriate parser instance
	 * using the address type 
	 * @param addrType -- address type
	 * @return the proper parser instance
	 */
	public static IAddressFormat createParserInstance(String addrType) throws ClassNotFoundException, IllegalAccessException, InstantiationException{
		IAddressFormat m_addrFormat;
		if(!htmapping.contains(addrType)){
			addrType = "OTHER";
		}
		HashMap hmap = (HashMap) m_localparsingHelperTable.get();
		if (hmap.containsKey(addrType)) {
			m_addrFormat = (IAddressFormat) hmap.get(addrType);
		} else {
			// For "SMTP" this loads SMTPAddressFormat from this package; reflection needs a
			// no-argument constructor.
			m_addrFormat = loadProperFormatClass("com.seldevia.message.common.addressFormats." + addrType + "AddressFormat", addrType);
		}
		return m_addrFormat;
	}	
	
	private static IAddressFormat loadProperFormatClass(String name, String addrType) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		IAddressFormat m_addrFormat = (IAddressFormat) Class.forName(name).newInstance();
		HashMap hmap = (HashMap) m_localparsingHelperTable.get();
		hmap.put(addrType, m_addrFormat);
		return m_addrFormat;
	}
}
