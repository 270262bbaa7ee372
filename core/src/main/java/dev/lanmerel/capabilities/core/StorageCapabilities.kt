package dev.lanmerel.capabilities.core

import dev.lanmerel.runtime.capability.CapabilityRegistry

/**
 * Registers storage capability implementations backed by [store].
 *
 * Get, set, delete, get-all and clear are suspend capabilities; observe is a flow capability.
 */
fun CapabilityRegistry.registerStorageCapabilities(store: LanmerelKeyValueStore) {
    // A missing or non-string key argument throws at the cast.
    registerSuspend(CapabilityIds.KV_GET) { args ->
        store.get(args[0] as String)
    }
    // A missing value argument reaches set as null instead of throwing.
    registerSuspend(CapabilityIds.KV_SET) { args ->
        store.set(args[0] as String, args.getOrNull(1))
    }
    registerSuspend(CapabilityIds.KV_DELETE) { args ->
        store.delete(args[0] as String)
    }
    registerFlow(CapabilityIds.KV_OBSERVE) { args ->
        store.observe(args[0] as String)
    }
    registerSuspend(CapabilityIds.KV_GET_ALL) { _ ->
        store.getAll()
    }
    registerSuspend(CapabilityIds.KV_CLEAR) { _ ->
        store.clear()
    }
}
