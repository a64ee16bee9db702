/*
 * Turns any Throwable into an unchecked throw, so callers of checked APIs such as JMS and
 * reflection need not declare those exceptions.
 */
package com.soltator.util.exception;

public class ExceptionUtils {

	/**
	 * Throws t as it is if unchecked, else wrapped in a RuntimeException. Declared to return, for "throw".
	 */
	public static RuntimeException throwRuntime(Throwable t) {
		if (t instanceof RuntimeException) throw (RuntimeException) t;
		if (t instanceof Error) throw (Error) t;
		// A checked exception travels as the cause, so the original stays visible in the stack
		// trace.
		throw new RuntimeException(t);
	}
}
