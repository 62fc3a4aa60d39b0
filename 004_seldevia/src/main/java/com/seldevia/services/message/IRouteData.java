/*
 * Declares a message address record: the address text and its id, its source, and its parsed parts
 * (type, friendly name, mail user and domains). It also holds a route type taken from the
 * ROUTE_TYPE constants and an int route bit mask that RouteBit values can be combined into.
 */
package com.seldevia.services.message;

/**
 * Defines message address interface
 * 
 */

public interface IRouteData {
	
	/**
	 * ROUTE_TYPE_ALL is -1, outside the 1 to 6 range used by the specific route types.
	 */
	public static final int ROUTE_TYPE_ALL = -1;
	
	public static final int ROUTE_TYPE_TO = 1;
	public static final int ROUTE_TYPE_FROM = 2;
	public static final int ROUTE_TYPE_CC = 3;
	public static final int ROUTE_TYPE_BCC = 4;
	public static final int ROUTE_TYPE_DIST_LIST = 5;
	public static final int ROUTE_TYPE_AID = 6;
	
	public static enum RouteBit {
		/**
		 * The values 1, 2 and 128 each set a single distinct bit, so OR-ing them keeps each one
		 * recoverable (SOURCE | UDA = 129); NONE is 0 and adds nothing.
		 */
		NONE((short)0), SOURCE((short)1), ART((short)2), UDA((short)128);

		private short m_value;

		RouteBit(short value) {
			m_value = value;
		}
		public short getValue() {
			return m_value;
		}
		@Override
		public String toString() {
			// Prints the numeric value rather than the constant name, so UDA prints 128.
			return String.valueOf(m_value);
		}
	}
	
	/** Returns the address Id
	 * @return
	 */
	public String getMessageAddressId();
	
	public void setMessageAddressId(String addressId);
	
	public String getMessageAddress();
	
	public void setMessageAddress(String address);
	
	public String getMessageSource();
	
	public void setMessageSource(String messageSource);

	public String getMessageAddressType();
	
	public String getMessageAddressFriendlyName();
	
	public String getMessageAddressMailUser();
	
	public String getMessageAddressPrimaryDomain();
	
	public String getMessageAddressSubDomain();
	
	public int getRouteType();
	
	public void setRouteType(int routeType);
	
	/** Adds the value to the bitmask with the use of logical or  
	 * @param mask
	 */
	public void aggregateRouteBits(int mask);
	
	public void replaceRouteBits(int mask);

	/** Returns the route bit mask
	 * @return
	 */
	public int getRouteBitMask();
	
	public void setRouteBitMask(int mask);
	
}
