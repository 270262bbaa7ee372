package dev.lanmerel.capabilities.navigation

import dev.lanmerel.capabilities.core.CapabilityIds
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
    register(CapabilityIds.NAV_PUSH) { args ->
        navigator.push(args[0] as String)
    }
    // pop
    register(CapabilityIds.NAV_POP) { _ ->
        navigator.pop()
    }
    // replace
    register(CapabilityIds.NAV_REPLACE) { args ->
        navigator.replace(args[0] as String)
    }
    // popTo
    register(CapabilityIds.NAV_POP_TO) { args ->
        navigator.popTo(
            route = args[0] as String,
            inclusive = args.getOrNull(1) as? Boolean ?: false,
        )
    }
    // deepLink
    register(CapabilityIds.NAV_DEEP_LINK) { args ->
        navigator.deepLink(args[0] as String)
    }
    // setResult
    register(CapabilityIds.NAV_SET_RESULT) { args ->
        navigator.setResult(
            key = args[0] as String,
            value = args.getOrNull(1),
        )
    }
    // currentRoute
    register(CapabilityIds.NAV_CURRENT_ROUTE) { _ ->
        navigator.currentRoute
    }
    // canPop
    register(CapabilityIds.NAV_CAN_POP) { _ ->
        navigator.canPop()
    }
}
