package com.soltator.monterey.comms.api;

import java.io.Serializable;

/**
 * Where messages are sent to or received from.
 */
public interface Address extends Serializable {
}
