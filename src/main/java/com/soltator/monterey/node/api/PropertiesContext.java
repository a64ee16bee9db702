/*
 * Gives a node its named configuration values as strings.
 */
package com.soltator.monterey.node.api;

public interface PropertiesContext {

	/**
	 * Returns null when the property is unset.
	 */
	public String getProperty(String name);
}
