/*
 * Keeps a copy-on-write list of listeners for each id in a concurrent map. send and inject both
 * call every listener of the id synchronously on the caller's thread and ignore the address, so a
 * message sent before anyone subscribes reaches no one.
 */
package com.soltator.monterey.node.basic;

import com.soltator.monterey.comms.api.Address;
import com.soltator.monterey.comms.api.Communications;
import com.soltator.monterey.node.api.PropertiesContext;
import com.soltator.util.javalang.ClassLoadingContext;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The default comms: delivers within the process to the listeners of a message's id, whatever the address.
 */
public class LocalCommunications implements Communications.InjectableCommunications {

	/**
	 * computeIfAbsent gives concurrent first subscribers to one id a single shared list, and
	 * copy-on-write lets inject iterate while others subscribe.
	 */
	private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

	@Override
	public void subscribe(Address from, String id, Listener listener) {
		// The same listener subscribed twice is added twice, so it is called twice for each
		// message.
		listeners.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	@Override
	public void send(Address to, String id, Serializable message) {
		inject(id, message);
	}

	@Override
	public void inject(String id, Serializable message) {
		// An id with no listeners gives the empty list and nothing is delivered; a listener that
		// throws skips those after it and the exception reaches the sender.
		for (Listener listener : listeners.getOrDefault(id, Collections.emptyList())) {
			listener.onMessage(id, message);
		}
	}

	public static class Factory extends CommunicationsFactory {

		public Factory(ClassLoadingContext classLoadingContext) {
			super(classLoadingContext);
		}

		@Override
		public Communications newComms(PropertiesContext props) {
			return new LocalCommunications();
		}

		@Override
		public Address parseAddress(String address) {
			// Addresses are ignored here, so there is nothing to parse and every call throws.
			throw new UnsupportedOperationException();
		}
	}
}
