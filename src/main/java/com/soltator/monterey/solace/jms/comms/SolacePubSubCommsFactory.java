/*
 * Creates publish/subscribe comms over a Solace broker by wrapping a delegate comms in JmsComms.
 * It also parses broker addresses from their comma-separated construction string.
 */
package com.soltator.monterey.solace.jms.comms;

import com.soltator.monterey.comms.api.Address;
import com.soltator.monterey.comms.api.Communications;
import com.soltator.monterey.jms.comms.JmsComms;
import com.soltator.monterey.node.api.PropertiesContext;
import com.soltator.monterey.node.basic.CommunicationsFactory;
import com.soltator.util.javalang.ClassLoadingContext;

public class SolacePubSubCommsFactory extends CommunicationsFactory {

	public SolacePubSubCommsFactory(ClassLoadingContext bundleContext) {
		super(bundleContext);
	}

	@Override
	public Communications newComms(PropertiesContext props) {
		// The delegate factory is chosen by the delegateCommsClass property through
		// loadCommsFactoryOrDefault. The comms it returns must implement InjectableCommunications,
		// or the cast throws ClassCastException.
		String delegateFactoryName = props.getProperty("delegateCommsClass");
		CommunicationsFactory delegateFactory = loadCommsFactoryOrDefault(delegateFactoryName, props);
		Communications.InjectableCommunications delegate = (Communications.InjectableCommunications) delegateFactory.newComms(props);

		return SolaceJmsComms.newInstance(delegate, JmsComms.FACTORY);
	}

	public Address parseAddress(String address) {
		return new SolaceJmsComms.BasicSolaceBrokerAddress(address);
	}
}
