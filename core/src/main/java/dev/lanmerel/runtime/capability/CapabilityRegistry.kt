package dev.lanmerel.runtime.capability

import dev.lanmerel.runtime.LanmerelException
import kotlinx.coroutines.flow.Flow

/**
 * Holds the capability handlers by Short id. The runtime calls them through [call] with a
 * positional argument list; registering an id again replaces its handler.
 */
class CapabilityRegistry {
    private val handlers = HashMap<Short, suspend (List<Any>) -> Any?>()

    fun register(id: Short, handler: (List<Any>) -> Any?) {
        handlers[id] = { args -> handler(args) }
    }

    fun registerSuspend(id: Short, handler: suspend (List<Any>) -> Any?) {
        handlers[id] = handler
    }

    /** The handler's Flow is what [call] returns; the runtime collects it. */
    fun registerFlow(id: Short, handler: (List<Any>) -> Flow<Any?>) = register(id, handler)

    suspend fun call(id: Short, args: List<Any> = emptyList()): Any? {
        val handler = handlers[id]
            ?: throw LanmerelException("No capability registered under id 0x${id.toUShort().toString(16)}")
        return handler(args)
    }
}
