/*
 * A running broker that gives its address and can be shut down.
 */
package com.soltator.monterey.comms.api;

public interface PubSubBroker {

	public Address getAddress();

	public void shutdown() throws Exception;
}
