/*
 * Works like the publish/subscribe factory, except that the wrapped JmsComms is built with
 * JmsComms.FACTORY_USING_QUEUES instead of JmsComms.FACTORY. Addresses are parsed the same way,
 * from the url,username,vpn construction string.
 */
package com.soltator.monterey.solace.jms.comms;

import com.soltator.monterey.comms.api.Address;
import com.soltator.monterey.comms.api.Communications;
import com.soltator.monterey.jms.comms.JmsComms;
import com.soltator.monterey.node.api.PropertiesContext;
import com.soltator.monterey.node.basic.CommunicationsFactory;
import com.soltator.util.javalang.ClassLoadingContext;

public class SolacePubSubQueueCommsFactory extends CommunicationsFactory {

	public SolacePubSubQueueCommsFactory(ClassLoadingContext bundleContext) {
		super(bundleContext);
	}

	@Override
	public Communications newComms(PropertiesContext props) {
		String delegateFactoryName = props.getProperty("delegateCommsClass");
		CommunicationsFactory delegateFactory = loadCommsFactoryOrDefault(delegateFactoryName, props);
		// The delegate is created from the same props and must implement InjectableCommunications,
		// or the cast throws ClassCastException.
		Communications.InjectableCommunications delegate = (Communications.InjectableCommunications) delegateFactory.newComms(props);

		// The creator is the only difference from the publish/subscribe factory; the Solace
		// address adapter built inside newInstance stays the same.
		return SolaceJmsComms.newInstance(delegate, JmsComms.FACTORY_USING_QUEUES);
	}

	public Address parseAddress(String address) {
		return new SolaceJmsComms.BasicSolaceBrokerAddress(address);
	}
}
