package com.seldevia.services.message;

import java.util.Map;

/**
 * Defines route user interaface data structure.
 * 
 */

public interface IMessageRouteUserData {

	/** Return a route info hash id typically descibing the relation
	 * to the user data.
	 * @return
	 */
	public String getHashId();

	/** Returns a map of all user data
	 * - map.key() represents the message routeId/submapId
	 * - map.value() represents the message value
	 * @return
	 */
	public Map getAllRouteUserData();
	
	/** Returns the route user data value for the given submapId
	 * - return the content for the mapId key or null
	 * @param value
	 * @return
	 */
	public String getRouteUserDataValue(String value);
	
	/** add a dm_route_info to the conatiner
	 * @param userData
	 * @param submapId
	 */
	public void addRouteUserData(String userData, String submapId); 
	
}
