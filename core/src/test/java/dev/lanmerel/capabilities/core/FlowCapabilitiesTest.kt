/*
 * Drives the flow-operator, state-flow and view-model ids through registries built on fakes.
 * KBCFlowEngine is backed by a small function table chosen by index, and the view model records
 * dispatched actions. Operator tests collect each returned Flow to a list. The view-model test
 * interleaves calls with a running collector.
 */
package dev.lanmerel.capabilities.core

import dev.lanmerel.runtime.capability.CapabilityRegistry
import dev.lanmerel.runtime.coroutines.KBCFlowEngine
import dev.lanmerel.runtime.lifecycle.LanmerelVirtualViewModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class FlowCapabilitiesTest {
    /**
     * Index 0 multiplies by ten and index 1 tests for evenness. Index 2 returns a flow that
     * repeats its argument twice. Any other index joins the first two arguments as text.
     */
    private val engine = KBCFlowEngine { fnIndex, args ->
        when (fnIndex) {
            0 -> (args[0] as Int) * 10
            1 -> (args[0] as Int) % 2 == 0
            2 -> flowOf(args[0], args[0])
            else -> "${args[0]}${args[1]}"
        }
    }
    private val registry = CapabilityRegistry().apply { registerFlowCapabilities(engine) }

    private fun collect(id: Short, vararg args: Any) = runBlocking { (registry.call(id, args.toList()) as Flow<*>).toList() }

    @Test
    fun operatorsApplyTheScriptFunctions() {
        assertEquals(listOf(10, 20, 30), collect(CapabilityIds.FLOW_MAP, flowOf(1, 2, 3), 0))
        assertEquals(listOf(2, 4), collect(CapabilityIds.FLOW_FILTER, flowOf(1, 2, 3, 4), 1))
        // flatMapLatest swaps in the flow from index 2 for the single 5, which gives 5, 5.
        assertEquals(listOf(5, 5), collect(CapabilityIds.FLOW_FLAT_MAP_LATEST, flowOf(5), 2))
        assertEquals(listOf("ab"), collect(CapabilityIds.FLOW_COMBINE, flowOf("a"), flowOf("b"), 3))
        assertEquals(listOf(1, 2), collect(CapabilityIds.FLOW_TAKE, flowOf(1, 2, 3), 2))
        // flowOf completes at once, so debounce sends only the last value, 3, when the source
        // ends.
        assertEquals(listOf(3), collect(CapabilityIds.FLOW_DEBOUNCE, flowOf(1, 2, 3), 50L))
        // Only repeats that follow each other are dropped, so the final 1 survives after the 2.
        assertEquals(listOf(1, 2, 1), collect(CapabilityIds.FLOW_DISTINCT_UNTIL_CHANGED, flowOf(1, 1, 2, 2, 1)))
        // The test expects a ClassCastException when the function index arrives as a Long instead
        // of an Int.
        assertThrows(ClassCastException::class.java) { collect(CapabilityIds.FLOW_MAP, flowOf(1), 0L) }
    }

    @Test
    fun stateAndSharedFlowsAreCreated() = runBlocking {
        assertEquals(7, (registry.call(CapabilityIds.STATE_FLOW_CREATE, listOf(7)) as MutableStateFlow<*>).value)
        @Suppress("UNCHECKED_CAST")
        val shared = registry.call(CapabilityIds.SHARED_FLOW_CREATE, listOf(1)) as MutableSharedFlow<Any?>
        shared.emit("x")
        assertEquals(listOf("x"), shared.replayCache)
    }

    @Test
    fun viewModelStateIsKeptObservedAndActionsDispatched() = runBlocking {
        val actions = mutableListOf<Pair<String, Any?>>()
        val vm = CapabilityRegistry().apply { registerViewModelStateCapabilities(LanmerelVirtualViewModel { a, p -> actions += a to p }) }
        vm.call(CapabilityIds.VM_SET_STATE, listOf("count", 1))
        assertEquals(1, vm.call(CapabilityIds.VM_GET_STATE, listOf("count")))
        // UNDISPATCHED starts the collector right away, so it subscribes and takes the current 1
        // before the next set writes 2. take(2) then ends the collection.
        val observed = async(start = CoroutineStart.UNDISPATCHED) {
            (vm.call(CapabilityIds.VM_OBSERVE_STATE, listOf("count")) as Flow<*>).take(2).toList()
        }
        vm.call(CapabilityIds.VM_SET_STATE, listOf("count", 2))
        assertEquals(listOf(1, 2), observed.await())
        vm.call(CapabilityIds.VM_DISPATCH, listOf("increment", 5))
        assertEquals(listOf("increment" to 5), actions)
    }
}
