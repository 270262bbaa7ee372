@file:JvmName("NavigationCapabilitiesKt")

package dev.lanmerel.capabilities.navigation

import dev.lanmerel.runtime.capability.CapabilityRegistry

/**
 * Registers the standard navigation capability ids (0x0700..0x0705, 0x0707, 0x0708)
 * against [navigator].
 *
 * Bodies are pure delegation — no branching on argument count beyond supplying
 * documented defaults.
 *
 * ```kotlin
 * val registry = CapabilityRegistry()
 * registry.registerNavigationCapabilities(ComposeLanmerelNavigator(navController))
 * ```
 */
fun CapabilityRegistry.registerNavigationCapabilities(navigator: LanmerelNavigator) {
    // push
    0x0700.toShort().let { id ->
        register(id) { args ->
            navigator.push(args[0] as String)
        }
    }
    // pop
    0x0701.toShort().let { id ->
        register(id) { _ ->
            navigator.pop()
        }
    }
    // replace
    0x0702.toShort().let { id ->
        register(id) { args ->
            navigator.replace(args[0] as String)
        }
    }
    // popTo
    0x0703.toShort().let { id ->
        register(id) { args ->
            navigator.popTo(
                route = args[0] as String,
                inclusive = args.getOrNull(1) as? Boolean ?: false,
            )
        }
    }
    // deepLink
    0x0704.toShort().let { id ->
        register(id) { args ->
            navigator.deepLink(args[0] as String)
        }
    }
    // setResult
    0x0705.toShort().let { id ->
        register(id) { args ->
            navigator.setResult(
                key = args[0] as String,
                value = args.getOrNull(1),
            )
        }
    }
    // currentRoute
    0x0708.toShort().let { id ->
        register(id) { _ ->
            navigator.currentRoute
        }
    }
    // canPop
    0x0707.toShort().let { id ->
        register(id) { _ ->
            navigator.canPop()
        }
    }
}
