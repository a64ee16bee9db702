/*
 * Base for plugging comms into a node: a subclass builds a Communications from properties and
 * turns address strings into Address objects. loadCommsFactoryOrDefault lets a subclass obtain
 * another factory by class name, falling back to LocalCommunications when no name is given.
 */
package com.soltator.monterey.node.basic;

import com.soltator.monterey.comms.api.Address;
import com.soltator.monterey.comms.api.Communications;
import com.soltator.monterey.node.api.PropertiesContext;
import com.soltator.util.exception.ExceptionUtils;
import com.soltator.util.javalang.ClassLoadingContext;

/**
 * Builds a node's comms, and parses the addresses they take.
 */
public abstract class CommunicationsFactory {

	/**
	 * Handed on to every factory loaded by name, so the factories it loads resolve classes the
	 * same way.
	 */
	private final ClassLoadingContext classLoadingContext;

	public CommunicationsFactory(ClassLoadingContext classLoadingContext) {
		this.classLoadingContext = classLoadingContext;
	}

	public abstract Communications newComms(PropertiesContext props);

	public abstract Address parseAddress(String address);

	/**
	 * A null name gives LocalCommunications' factory. Otherwise the named class is loaded through the
	 * ClassLoadingContext and constructed with it; any failure is rethrown unchecked.
	 */
	protected CommunicationsFactory loadCommsFactoryOrDefault(String factoryName, PropertiesContext props) {
		if (factoryName == null) return new LocalCommunications.Factory(classLoadingContext);
		try {
			// The loaded class needs a public constructor taking a ClassLoadingContext, as
			// LocalCommunications.Factory has; a missing class, a missing constructor or a class
			// that is not a CommunicationsFactory all end in an unchecked exception.
			return (CommunicationsFactory) classLoadingContext.loadClass(factoryName)
					.getConstructor(ClassLoadingContext.class).newInstance(classLoadingContext);
		} catch (Exception e) {
			throw ExceptionUtils.throwRuntime(e);
		}
	}
}
