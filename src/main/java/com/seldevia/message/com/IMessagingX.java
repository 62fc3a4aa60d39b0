/*
 * Declares a single init hook that takes no arguments and returns nothing.
 */
package com.seldevia.message.com;

public interface IMessagingX {

	void init();
	
}
