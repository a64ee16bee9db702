/*
 * Nodes send a serializable message to an address under an id, and hear messages by subscribing a
 * Listener to an id at an address. The injectable variant also takes messages that arrived some
 * other way and hands each to the listeners of its id.
 */
package com.soltator.monterey.comms.api;

import java.io.Serializable;

/**
 * What a node sends and receives messages through. Messages are addressed by id.
 */
public interface Communications {

	public void send(Address to, String id, Serializable message);

	public void subscribe(Address from, String id, Listener listener);

	public interface Listener {
		public void onMessage(String id, Serializable message);
	}

	/**
	 * A message that arrived from elsewhere is injected, and reaches the listeners subscribed to its id.
	 */
	public interface InjectableCommunications extends Communications {
		public void inject(String id, Serializable message);
	}
}
