package com.soltator.monterey.comms.api;

/**
 * The address of a message broker.
 */
public interface BrokerAddress extends Address {
}
