/*
 * Registers the four standard coroutine dispatchers under their capability ids, so callers can
 * look one up by id.
 */
package dev.lanmerel.capabilities.core

import dev.lanmerel.runtime.capability.CapabilityRegistry
import kotlinx.coroutines.Dispatchers

/**
 * Each handler ignores its arguments and returns the same dispatcher object on every call.
 */
fun CapabilityRegistry.registerDispatcherCapabilities() {
    register(CapabilityIds.DISPATCHER_IO)         { Dispatchers.IO }
    register(CapabilityIds.DISPATCHER_DEFAULT)    { Dispatchers.Default }
    register(CapabilityIds.DISPATCHER_MAIN)       { Dispatchers.Main }
    register(CapabilityIds.DISPATCHER_UNCONFINED) { Dispatchers.Unconfined }
}
