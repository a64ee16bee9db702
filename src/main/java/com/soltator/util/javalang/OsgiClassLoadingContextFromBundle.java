/*
 * Resolves class names for code running under OSGi, where one class loader may not see every
 * bundle's classes.
 */
package com.soltator.util.javalang;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Loads through the class loader, and where that fails, through each bundle the context sees.
 */
public class OsgiClassLoadingContextFromBundle implements ClassLoadingContext {

	private final BundleContext bundleContext;
	private final ClassLoader classLoader;

	public OsgiClassLoadingContextFromBundle(BundleContext bundleContext, ClassLoader classLoader) {
		this.bundleContext = bundleContext;
		this.classLoader = classLoader;
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		try {
			return classLoader.loadClass(name);
		} catch (ClassNotFoundException e) {
			// Bundles are tried in the order getBundles returns them, and the first that loads the
			// class wins, so a name found in two bundles resolves to the earlier one.
			for (Bundle bundle : bundleContext.getBundles()) {
				try {
					return bundle.loadClass(name);
				} catch (ClassNotFoundException notInThisBundle) {
				}
			}
			// When no bundle has the class, the class loader's own exception is rethrown, not a
			// bundle's.
			throw e;
		}
	}
}
