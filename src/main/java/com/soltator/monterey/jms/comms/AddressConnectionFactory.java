/*
 * Maps an address to the JMS ConnectionFactory that connects to it; JmsComms asks it only when it
 * has no connection to that address yet.
 */
package com.soltator.monterey.jms.comms;

import com.soltator.monterey.comms.api.Address;

import javax.jms.ConnectionFactory;

public interface AddressConnectionFactory {

	public ConnectionFactory getConnectionFactoryForAddress(Address address);
}
