/*
 * Stand-in for the Solace JNDI context factory, as no Solace broker can be had here: binds "cloudCF"
 * to an in-process ActiveMQ broker named after the provider URL's host and port.
 */
package com.solacesystems.jndi;

import java.net.URI;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

public class SolJNDIInitialContextFactory extends ActiveMQInitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable environment) throws NamingException {
		Hashtable<Object, Object> env = new Hashtable<>(environment);
		URI url = URI.create((String) environment.get(Context.PROVIDER_URL));
		// Solace's factory queries the broker at this URL; this stub runs ActiveMQ in-process.
		env.put(Context.PROVIDER_URL, "vm://" + url.getHost() + "-" + url.getPort() + "?broker.persistent=false&broker.useJmx=false");
		env.put("connectionFactoryNames", "cloudCF");
		return super.getInitialContext(env);
	}
}
