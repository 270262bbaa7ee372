/*
 * Connects four view-model state capability ids to the given view model, with each handler casting
 * args[0] to a String key; observe is registered as a flow, and the other three are plain
 * registrations.
 */
package dev.lanmerel.capabilities.core

import dev.lanmerel.runtime.capability.CapabilityRegistry
import dev.lanmerel.runtime.lifecycle.LanmerelVirtualViewModel

/**
 * Registers state management capabilities backed by [LanmerelVirtualViewModel].
 */
fun CapabilityRegistry.registerViewModelStateCapabilities(viewModel: LanmerelVirtualViewModel) {
    register(CapabilityIds.VM_GET_STATE) { args ->
        viewModel.getState(args[0] as String)
    }
    // A missing second argument is passed as null.
    register(CapabilityIds.VM_SET_STATE) { args ->
        viewModel.setState(args[0] as String, args.getOrNull(1))
    }
    registerFlow(CapabilityIds.VM_OBSERVE_STATE) { args ->
        viewModel.observeState(args[0] as String)
    }
    register(CapabilityIds.VM_DISPATCH) { args ->
        viewModel.dispatch(args[0] as String, args.getOrNull(1))
        // The handler yields Unit whatever dispatch returns.
        Unit
    }
}
