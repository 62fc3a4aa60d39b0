/*
 * Implements IMessagingX with an init method whose body does nothing.
 */
package com.seldevia.message.com;

public class MessagingX implements IMessagingX {

	@Override
	public void init() {
	}

}
