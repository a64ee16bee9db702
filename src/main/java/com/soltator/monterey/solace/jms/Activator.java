/*
 * Registers two communications factories as OSGi services when the bundle starts, one for
 * publish/subscribe and one built on queues. Each is published under both the generic
 * CommunicationsFactory name and its own class name, so a lookup by either name finds it.
 */
package com.soltator.monterey.solace.jms;

import com.soltator.monterey.node.basic.CommunicationsFactory;
import com.soltator.monterey.solace.jms.comms.SolacePubSubCommsFactory;
import com.soltator.monterey.solace.jms.comms.SolacePubSubQueueCommsFactory;
import com.soltator.util.javalang.OsgiClassLoadingContextFromBundle;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		// Each factory gets its own class loading context built from the bundle context and this
		// bundle's class loader; passing null as the third argument registers the service with no
		// extra properties.
		context.registerService(
				new String[] {
						CommunicationsFactory.class.getName(),
						SolacePubSubCommsFactory.class.getName()
				}, 
				new SolacePubSubCommsFactory(new OsgiClassLoadingContextFromBundle(context, Activator.class.getClassLoader())), 
				null);

		context.registerService(
				new String[] {
						CommunicationsFactory.class.getName(),
						SolacePubSubQueueCommsFactory.class.getName()
				}, 
				new SolacePubSubQueueCommsFactory(new OsgiClassLoadingContextFromBundle(context, Activator.class.getClassLoader())), 
				null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
