/*
 * Lets an object be written out as a single string.
 */
package com.soltator.util.javalang;

/**
 * Can be rebuilt from the string that getConstructionString returns.
 */
public interface StringConstructible {

	public String getConstructionString();
}
