/*
 * Runs a demo node from the command line. Factories are tried one after another: for each, comms
 * are built with no properties set, the listener for id example is subscribed at the address
 * parsed from the first argument, the remaining words are sent, and the node waits for them before
 * moving to the next factory. The framework is then stopped and the process exits.
 */
package com.soltator.monterey.solace.jms;

import com.soltator.monterey.comms.api.Address;
import com.soltator.monterey.comms.api.Communications;
import com.soltator.monterey.node.basic.CommunicationsFactory;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Does the node's part: starts Felix and the bundle, and through each CommunicationsFactory it
 * registers, sends the words and prints what arrives. Arguments: address, bundle jar, words.
 */
public class ExampleNode {

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework();
		BundleContext context = framework.getBundleContext();
		// The jar is installed by its file URI and started at once, so its Activator has
		// registered its factories before the lookup below.
		context.installBundle(new File(args[1]).toURI().toString()).start();
		for (ServiceReference<?> reference : context.getAllServiceReferences(CommunicationsFactory.class.getName(), null)) {
			CommunicationsFactory factory = (CommunicationsFactory) context.getService(reference);
			// Every property lookup answers null.
			Communications comms = factory.newComms(name -> null);
			Address address = factory.parseAddress(args[0]);
			// One count per word: the arguments address, jar, a, b give a latch of two, and with
			// no words it is zero and await returns at once.
			CountDownLatch received = new CountDownLatch(args.length - 2);
			// Subscribed before sending, so factories that use topics also receive the words.
			comms.subscribe(address, "example", (id, message) -> {
				System.out.println(factory.getClass().getName() + " received: " + message);
				received.countDown();
			});
			for (int i = 2; i < args.length; i++) comms.send(address, "example", args[i]);
			// The result of await is ignored: after ten seconds the loop moves on even if some
			// words have not arrived.
			received.await(10, TimeUnit.SECONDS);
		}
		framework.stop();
		// A timeout of zero waits without limit.
		framework.waitForStop(0);
		System.exit(0); // the comms keep their connections open: the API has no close
	}

	/**
	 * Felix, exporting the node's packages and javax.jms from the class path.
	 */
	static Framework startFramework() throws Exception {
		// The system bundle exports these packages from the class path, so the bundle and this
		// code share one copy of each class, which the cast to CommunicationsFactory in main
		// needs. Cleaning on first init empties the cache, so bundles installed by an earlier run
		// are not restored.
		Framework framework = new FrameworkFactory().newFramework(Map.of(
				Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.soltator.monterey.comms.api,com.soltator.monterey.jms.comms,"
						+ "com.soltator.monterey.node.api,com.soltator.monterey.node.basic,com.soltator.util.exception,"
						+ "com.soltator.util.javalang,javax.jms;version=2.0.3",
				Constants.FRAMEWORK_STORAGE, "target/felix-cache",
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		return framework;
	}
}
