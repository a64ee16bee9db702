/*
 * Tests the bundle's Activator in a Felix framework started once for the whole class. It checks
 * the two CommunicationsFactory services the Activator registers and how a delegate name read from
 * properties is used. It also checks that topics lose a message sent before subscribing while
 * queues keep it, the delivery mode each SolaceJmsComms variant uses, and that an address of
 * another kind is rejected.
 */
package com.soltator.monterey.solace.jms;

import static org.junit.Assert.*;

import com.soltator.monterey.comms.api.*;
import com.soltator.monterey.jms.comms.JmsComms;
import com.soltator.monterey.node.basic.*;
import com.soltator.monterey.solace.jms.comms.*;

import java.util.*;
import java.util.concurrent.*;

import javax.jms.*;

import org.junit.*;
import org.osgi.framework.BundleContext;

public class ActivatorTest {

	private static final String ADDRESS = "smf://localhost:55555,user,vpn";
	private static BundleContext context;

	@BeforeClass
	public static void startActivator() throws Exception {
		// Starts the Activator directly with the framework's context, rather than installing the
		// bundle jar.
		context = ExampleNode.startFramework().getBundleContext();
		new Activator().start(context);
	}

	private static CommunicationsFactory factory(Class<?> type) throws Exception {
		// Takes the first service registered under the type's name; with none registered,
		// getAllServiceReferences gives null and this throws NullPointerException.
		return (CommunicationsFactory) context.getService(context.getAllServiceReferences(type.getName(), null)[0]);
	}

	@Test
	public void registersBothFactoriesUnderTheGenericAndTheirOwnName() throws Exception {
		// Exactly two services under the generic name, and each can also be found under its own
		// class name.
		assertEquals(2, context.getAllServiceReferences(CommunicationsFactory.class.getName(), null).length);
		assertTrue(factory(SolacePubSubCommsFactory.class) instanceof SolacePubSubCommsFactory);
		assertTrue(factory(SolacePubSubQueueCommsFactory.class) instanceof SolacePubSubQueueCommsFactory);
	}

	/**
	 * The delegate gets the default delegate, so its JmsComms reaches the cast.
	 */
	@Test(expected = ClassCastException.class)
	public void delegateThatIsNotInjectableFailsTheCast() throws Exception {
		// The properties below answer the first lookup, whatever name is asked, with the queue
		// factory's class name, and every later lookup with null.
		Iterator<String> delegates = Collections.singleton(SolacePubSubQueueCommsFactory.class.getName()).iterator();
		factory(SolacePubSubCommsFactory.class).newComms(name -> delegates.hasNext() ? delegates.next() : null);
	}

	@Test
	public void topicsDeliverOnlyWhatIsSentAfterSubscribingAndQueuesKeepIt() throws Exception {
		// A topic loses the message sent before subscribing, so one arrives; a queue holds it for
		// the first consumer, so both arrive in send order.
		assertEquals("[after]", sendAroundSubscribe(SolacePubSubCommsFactory.class, 1));
		assertEquals("[before, after]", sendAroundSubscribe(SolacePubSubQueueCommsFactory.class, 2));
	}

	private static String sendAroundSubscribe(Class<?> type, int count) throws Exception {
		CommunicationsFactory factory = factory(type);
		// Every property reads as null.
		Communications comms = factory.newComms(name -> null);
		Address address = factory.parseAddress(ADDRESS);
		BlockingQueue<Object> received = new LinkedBlockingQueue<>();
		// The factory's class name is the id, so the topic run and the queue run use different
		// destinations.
		comms.send(address, type.getName(), "before");
		comms.subscribe(address, type.getName(), (id, message) -> received.add(message));
		comms.send(address, type.getName(), "after");
		List<Object> first = new ArrayList<>();
		while (first.size() < count) first.add(received.poll(10, TimeUnit.SECONDS));
		return first.toString();
	}

	@Test
	public void defaultVariantSendsPersistentWhereFactorySendsNonPersistent() throws Exception {
		// Without a factory argument, newInstance gives comms that send PERSISTENT; with
		// JmsComms.FACTORY it sends NON_PERSISTENT, as JmsComms.newProducer sets.
		assertEquals(DeliveryMode.PERSISTENT, deliveryModeOf(SolaceJmsComms.newInstance(new LocalCommunications())));
		assertEquals(DeliveryMode.NON_PERSISTENT, deliveryModeOf(SolaceJmsComms.newInstance(new LocalCommunications(), JmsComms.FACTORY)));
	}

	private static int deliveryModeOf(JmsComms comms) throws Exception {
		SolaceJmsComms.SolaceBrokerAddress address = new SolaceJmsComms.BasicSolaceBrokerAddress(ADDRESS);
		JMSContext jms = address.getConnectionFactory().createContext();
		// The consumer exists before the send, since a topic delivers only to consumers present at
		// that moment.
		JMSConsumer consumer = jms.createConsumer(jms.createTopic("delivery"));
		comms.send(address, "delivery", "message");
		// receive gives null on timeout, which then fails here with NullPointerException.
		return consumer.receive(10000).getJMSDeliveryMode();
	}

	@Test
	public void addressOfAnotherKindIsRejectedNamingItsType() throws Exception {
		// An anonymous Address, of neither Solace address type.
		Address other = new Address() {
		};
		Communications comms = factory(SolacePubSubCommsFactory.class).newComms(name -> null);
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> comms.send(other, "id", "message"));
		// Only the end of the message is checked: it must name the rejected address's runtime
		// class.
		assertTrue(e.getMessage().endsWith(" of type " + other.getClass()));
	}
}
