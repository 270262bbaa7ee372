/*
 * Exposes Flow operators and flow constructors as registry capabilities. Each handler reads
 * positional arguments and casts them, so a wrong type throws ClassCastException. Map, filter,
 * flatMapLatest and combine pass a function index to the KBCFlowEngine. Take, debounce and
 * distinctUntilChanged apply the kotlinx.coroutines operator directly.
 */
package dev.lanmerel.capabilities.core

import dev.lanmerel.runtime.capability.CapabilityRegistry
import dev.lanmerel.runtime.coroutines.KBCFlowEngine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.take

fun CapabilityRegistry.registerFlowCapabilities(flowEngine: KBCFlowEngine) {

    register(CapabilityIds.FLOW_MAP) { args ->
        @Suppress("UNCHECKED_CAST")
        val flow    = args[0] as Flow<Any?>
        // The Int in args[1] is not checked here and goes to the engine unchanged.
        val fnIndex = args[1] as Int
        flowEngine.mapFlow(flow, fnIndex)
    }

    register(CapabilityIds.FLOW_FILTER) { args ->
        @Suppress("UNCHECKED_CAST")
        val flow    = args[0] as Flow<Any?>
        val fnIndex = args[1] as Int
        flowEngine.filterFlow(flow, fnIndex)
    }

    register(CapabilityIds.FLOW_FLAT_MAP_LATEST) { args ->
        @Suppress("UNCHECKED_CAST")
        val flow    = args[0] as Flow<Any?>
        val fnIndex = args[1] as Int
        flowEngine.flatMapLatestFlow(flow, fnIndex)
    }

    // Combine takes three arguments: two flows first, then the function index at args[2].
    register(CapabilityIds.FLOW_COMBINE) { args ->
        @Suppress("UNCHECKED_CAST")
        val flow1   = args[0] as Flow<Any?>
        val flow2   = args[1] as Flow<Any?>
        val fnIndex = args[2] as Int
        flowEngine.combineFlows(flow1, flow2, fnIndex)
    }

    // kotlinx.coroutines take requires a count above zero, so a count of 0 throws
    // IllegalArgumentException.
    register(CapabilityIds.FLOW_TAKE) { args ->
        @Suppress("UNCHECKED_CAST")
        val flow  = args[0] as Flow<Any?>
        val count = args[1] as Int
        flow.take(count)
    }

    register(CapabilityIds.FLOW_DEBOUNCE) { args ->
        @Suppress("UNCHECKED_CAST")
        val flow       = args[0] as Flow<Any?>
        // The duration must be boxed as a Long. An Int in args[1] fails the cast instead of
        // widening.
        val durationMs = args[1] as Long
        flow.debounce(durationMs)
    }

    register(CapabilityIds.FLOW_DISTINCT_UNTIL_CHANGED) { args ->
        @Suppress("UNCHECKED_CAST")
        (args[0] as Flow<Any?>).distinctUntilChanged()
    }

    // A non-null args[0] becomes the initial value. An empty list or a null first argument yields
    // a StateFlow that starts at null.
    register(CapabilityIds.STATE_FLOW_CREATE) { args ->
        args.getOrNull(0)?.let { MutableStateFlow(it) } ?: MutableStateFlow(null)
    }

    register(CapabilityIds.SHARED_FLOW_CREATE) { args ->
        val replay = (args.getOrNull(0) as? Int) ?: 0
        MutableSharedFlow<Any?>(replay = replay)
    }
}
