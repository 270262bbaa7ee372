package dev.lanmerel.capabilities.core

import dev.lanmerel.runtime.capability.CapabilityRegistry
import kotlinx.coroutines.flow.Flow

/**
 * Registers app-side capabilities, and each method returns this so registrations can be chained.
 */
class KBCRoomBridge(private val registry: CapabilityRegistry) {

    fun suspendCapability(id: Short, fn: suspend (List<Any>) -> Any?): KBCRoomBridge {
        // This rejects core IDs. The signed comparison also rejects 0x8000 and above, because
        // those are negative as a Short.
        require(id >= CapabilityIds.APP_SPECIFIC_START) {
            "Room bridge capabilities must use IDs >= 0x${CapabilityIds.APP_SPECIFIC_START.toUShort().toString(16)}. Got: 0x${id.toUShort().toString(16)}"
        }
        registry.registerSuspend(id, fn)
        return this
    }

    fun flowCapability(id: Short, fn: (List<Any>) -> Flow<Any?>): KBCRoomBridge {
        require(id >= CapabilityIds.APP_SPECIFIC_START) {
            "Room bridge capabilities must use app-specific IDs >= 0x${CapabilityIds.APP_SPECIFIC_START.toUShort().toString(16)}. Got: 0x${id.toUShort().toString(16)}"
        }
        registry.registerFlow(id, fn)
        return this
    }

    fun syncCapability(id: Short, fn: (List<Any>) -> Any?): KBCRoomBridge {
        require(id >= CapabilityIds.APP_SPECIFIC_START) {
            "Room bridge capabilities must use app-specific IDs >= 0x${CapabilityIds.APP_SPECIFIC_START.toUShort().toString(16)}. Got: 0x${id.toUShort().toString(16)}"
        }
        registry.register(id, fn)
        return this
    }

    // --- Room capabilities for KBC ---

    /**
     * Registers a streaming [Flow]-based Room capability.
     * The [fn] receives the args and returns the [Flow] to observe.
     */
    fun observeList(
        id: Short,
        fn: (List<*>) -> Flow<List<*>>
    ): KBCRoomBridge =
        flowCapability(id) { args -> fn(args) }

    /**
     * Registers a suspending mutating Room capability.
     * Returns the bridge returned by [KBCRoomBridge.suspendCapability].
     */
    fun mutate(
        id: Short,
        fn: suspend (List<*>) -> Unit
    ): KBCRoomBridge =
        suspendCapability(id) { args -> fn(args) }

    /**
     * Registers a suspending single-shot Room query capability.
     * Returns the bridge returned by [KBCRoomBridge.suspendCapability].
     */
    fun findOne(
        id: Short,
        fn: suspend (List<*>) -> Any?
    ): KBCRoomBridge =
        suspendCapability(id, fn)
}
