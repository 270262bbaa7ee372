package dev.lanmerel.capabilities.core

import kotlinx.coroutines.flow.Flow

// --- Room capabilities for KBC ---

/**
 * Registers a streaming [Flow]-based Room capability.
 * The [fn] receives the args and returns the [Flow] to observe.
 */
fun KBCRoomBridge.observeList(
    id: Short,
    fn: (List<*>) -> Flow<List<*>>
): KBCRoomBridge =
    flowCapability(id) { args -> fn(args) }

/**
 * Registers a suspending mutating Room capability.
 * Returns the bridge returned by [KBCRoomBridge.suspendCapability].
 */
fun KBCRoomBridge.mutate(
    id: Short,
    fn: suspend (List<*>) -> Unit
): KBCRoomBridge =
    suspendCapability(id) { args -> fn(args) }

/**
 * Registers a suspending single-shot Room query capability.
 * Returns the bridge returned by [KBCRoomBridge.suspendCapability].
 */
fun KBCRoomBridge.findOne(
    id: Short,
    fn: suspend (List<*>) -> Any?
): KBCRoomBridge =
    suspendCapability(id, fn)
