package dev.lanmerel.capabilities.core

import dev.lanmerel.runtime.capability.CapabilityRegistry
import dev.lanmerel.runtime.lifecycle.LanmerelVirtualViewModel

/**
 * Registers state management capabilities backed by [LanmerelVirtualViewModel].
 */
fun CapabilityRegistry.registerViewModelStateCapabilities(viewModel: LanmerelVirtualViewModel) {
    register(2560) { args ->
        viewModel.getState(args[0] as String)
    }
    // A missing value argument is set as null.
    register(2561) { args ->
        viewModel.setState(args[0] as String, args.getOrNull(1))
    }
    registerFlow(2562) { args ->
        viewModel.observeState(args[0] as String)
    }
    register(2563) { args ->
        viewModel.dispatch(args[0] as String, args.getOrNull(1))
        // Returns Unit, so callers never see whatever dispatch returns.
        Unit
    }
}
