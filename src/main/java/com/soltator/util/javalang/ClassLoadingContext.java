/*
 * Loads a class by name, throwing ClassNotFoundException when none is found.
 */
package com.soltator.util.javalang;

public interface ClassLoadingContext {

	public Class<?> loadClass(String name) throws ClassNotFoundException;
}
