/*
 * Registers one capability of every bridge kind through a single chained KBCRoomBridge. It calls
 * each id back through the registry, then checks that ids outside the app range are refused.
 */
package dev.lanmerel.capabilities.core

import dev.lanmerel.runtime.capability.CapabilityRegistry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class KBCRoomBridgeTest {
    @Test
    fun appCapabilitiesAnswerThroughTheRegistry() = runBlocking {
        val registry = CapabilityRegistry()
        val saved = mutableListOf<Any?>()
        // Each method returns the bridge, so the chain fills one registry. 0x7FFF is the largest
        // positive Short, which makes it the top of the accepted range.
        KBCRoomBridge(registry)
            .suspendCapability(0x4000) { args -> (args[0] as Int) * 2 }
            .flowCapability(0x4001) { args -> flowOf(args[0], args[1]) }
            .syncCapability(0x4002) { args -> args.size }
            .observeList(0x4003) { args -> flowOf(listOf(args[0]), listOf(args[0], args[0])) }
            .mutate(0x4004) { args -> saved += args[0] }
            .findOne(0x7FFF) { args -> "row ${args[0]}" }

        assertEquals(42, registry.call(0x4000, listOf(21)))
        assertEquals(listOf("a", "b"), (registry.call(0x4001, listOf("a", "b")) as Flow<*>).toList())
        assertEquals(3, registry.call(0x4002, listOf(1, 2, 3)))
        // For the argument 1, observeList emits [1] and then [1, 1].
        assertEquals(listOf(listOf(1), listOf(1, 1)), (registry.call(0x4003, listOf(1)) as Flow<*>).toList())
        registry.call(0x4004, listOf("x"))
        assertEquals(listOf("x"), saved)
        assertEquals("row 9", registry.call(0x7FFF, listOf(9)))
    }

    @Test
    fun idsOutsideTheAppRangeAreRefused() {
        val bridge = KBCRoomBridge(CapabilityRegistry())
        // 0x3FFF is refused and 0x4000 is accepted above, so the lower bound lies between them.
        assertThrows(IllegalArgumentException::class.java) { bridge.syncCapability(0x3FFF) { 0 } }
        // 0x8000.toShort() is -32768, which is below the start under the signed comparison.
        assertThrows(IllegalArgumentException::class.java) { bridge.findOne(0x8000.toShort()) { 0 } }
    }
}
