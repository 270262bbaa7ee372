package dev.lanmerel.capabilities.core

import dev.lanmerel.runtime.capability.CapabilityRegistry

/**
 * Registers storage capability implementations backed by [store].
 *
 * Get, set, delete, get-all and clear are suspend capabilities; observe is a flow capability.
 */
fun CapabilityRegistry.registerStorageCapabilities(store: LanmerelKeyValueStore) {
    // A missing or non-string key argument throws at the cast.
    registerSuspend(1536) { args ->
        store.get(args[0] as String)
    }
    // A missing value argument reaches set as null instead of throwing.
    registerSuspend(1537) { args ->
        store.set(args[0] as String, args.getOrNull(1))
    }
    registerSuspend(1538) { args ->
        store.delete(args[0] as String)
    }
    registerFlow(1539) { args ->
        store.observe(args[0] as String)
    }
    registerSuspend(1540) { _ ->
        store.getAll()
    }
    registerSuspend(1541) { _ ->
        store.clear()
    }
}
