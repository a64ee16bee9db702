/*
 * Bridges Communications to JMS. send lazily opens and caches one started connection per address,
 * one send session per address and one producer per id and address. subscribe registers the
 * listener on the injectable delegate and adds a JMS consumer whose arrivals are injected into
 * that delegate, so listeners only ever see messages through the delegate. The destination kind is
 * a hook: topics by default, queues in FACTORY_USING_QUEUES.
 */
package com.soltator.monterey.jms.comms;

import com.soltator.monterey.comms.api.Address;
import com.soltator.monterey.comms.api.Communications;
import com.soltator.util.exception.ExceptionUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

/**
 * Comms over JMS: an id names a destination at the broker address. What arrives is injected into the delegate.
 */
public class JmsComms implements Communications {

	/**
	 * Callers choose topics or queues by passing FACTORY or FACTORY_USING_QUEUES.
	 */
	public interface JmsCommsFactory {
		public JmsComms newInstance(Communications.InjectableCommunications comms, AddressConnectionFactory addressConnectionFactory);
	}

	/**
	 * Destinations are topics.
	 */
	public static final JmsCommsFactory FACTORY = JmsComms::new;

	/**
	 * Destinations are queues, so a message sent before anyone subscribes waits for the first consumer.
	 */
	public static final JmsCommsFactory FACTORY_USING_QUEUES = (comms, addressConnectionFactory) -> new JmsComms(comms, addressConnectionFactory) {
		@Override
		protected Destination destination(Session session, String id) throws JMSException {
			return session.createQueue(id);
		}
	};

	/**
	 * Holds the cached producer for one id and address.
	 */
	public static class JmsProducer {
		private final MessageProducer producer;

		public JmsProducer(MessageProducer producer) {
			this.producer = producer;
		}

		public MessageProducer getProducer() {
			return producer;
		}
	}

	private final Communications.InjectableCommunications comms;
	private final AddressConnectionFactory addressConnectionFactory;
	/**
	 * Each address has one connection, shared by its send session and every consumer session, and
	 * equal addresses share it because the map uses Address equality.
	 */
	private final Map<Address, Connection> connections = new HashMap<>();
	/**
	 * One send session per address, reused for every id sent there; JMS sessions are
	 * single-threaded, which is why send and subscribe are synchronized.
	 */
	private final Map<Address, Session> sendSessions = new HashMap<>();
	/**
	 * Keyed by the list [id, address], which compares element by element: sending twice to "x" at
	 * a reuses one producer, while sending to "y" at a makes a second producer on the same
	 * session.
	 */
	private final Map<List<Object>, JmsProducer> producers = new HashMap<>();

	public JmsComms(Communications.InjectableCommunications comms, AddressConnectionFactory addressConnectionFactory) {
		this.comms = comms;
		this.addressConnectionFactory = addressConnectionFactory;
	}

	/**
	 * A producer on the destination named by the id, sending NON_PERSISTENT messages.
	 */
	protected JmsProducer newProducer(String id, Address toAddress, Session session) {
		try {
			MessageProducer producer = session.createProducer(destination(session, id));
			// Overrides the JMS default of PERSISTENT, so a broker is not asked to keep these
			// messages across a restart.
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			return new JmsProducer(producer);
		} catch (JMSException e) {
			throw ExceptionUtils.throwRuntime(e);
		}
	}

	/**
	 * Sends an ObjectMessage through the producer made once for this id and address.
	 */
	@Override
	public synchronized void send(Address to, String id, Serializable message) {
		try {
			Session session = sendSessions.get(to);
			// If newSession throws, nothing is stored, so the next send tries again.
			if (session == null) sendSessions.put(to, session = newSession(to));
			List<Object> key = Arrays.asList(id, to);
			JmsProducer producer = producers.get(key);
			if (producer == null) producers.put(key, producer = newProducer(id, to, session));
			producer.getProducer().send(session.createObjectMessage(message));
		} catch (JMSException e) {
			throw ExceptionUtils.throwRuntime(e);
		}
	}

	/**
	 * Registers the listener on the delegate, and consumes in a session of its own, since a session
	 * with a message listener may not send.
	 */
	@Override
	public synchronized void subscribe(Address from, String id, Listener listener) {
		// Registering on the delegate first means the listener is in place before the consumer can
		// inject anything.
		comms.subscribe(from, id, listener);
		try {
			// Each subscription gets a new session and consumer, even for an id already
			// subscribed; on a topic, each arrival is then injected once per consumer.
			Session session = newSession(from);
			session.createConsumer(destination(session, id)).setMessageListener(message -> {
				try {
					// Runs on the JMS provider's delivery thread, outside this object's lock; a
					// message that is not an ObjectMessage fails this cast.
					comms.inject(id, ((ObjectMessage) message).getObject());
				} catch (JMSException e) {
					throw ExceptionUtils.throwRuntime(e);
				}
			});
		} catch (JMSException e) {
			throw ExceptionUtils.throwRuntime(e);
		}
	}

	/**
	 * A session on the one started connection to this address.
	 */
	private Session newSession(Address address) throws JMSException {
		Connection connection = connections.get(address);
		if (connection == null) {
			connection = addressConnectionFactory.getConnectionFactoryForAddress(address).createConnection();
			// Consumers receive nothing until their connection is started, so it is started once,
			// when it is first made.
			connection.start();
			connections.put(address, connection);
		}
		// Non-transacted and AUTO_ACKNOWLEDGE, so a message counts as consumed once onMessage
		// returns.
		return connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	/**
	 * A topic delivers only to consumers present when the message is sent.
	 */
	protected Destination destination(Session session, String id) throws JMSException {
		return session.createTopic(id);
	}
}
