package dev.lanmerel.runtime.lifecycle

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A script's view model: state kept by key, and actions handed to the script's [actionHandler].
 */
class LanmerelVirtualViewModel(private val actionHandler: (action: String, payload: Any?) -> Unit) {
    private val state = ConcurrentHashMap<String, MutableStateFlow<Any?>>()

    private fun entry(key: String) = state.getOrPut(key) { MutableStateFlow(null) }

    fun getState(key: String): Any? = state[key]?.value

    fun setState(key: String, value: Any?) {
        entry(key).value = value
    }

    /** Emits the key's current value, then each change. */
    fun observeState(key: String): Flow<Any?> = entry(key)

    fun dispatch(action: String, payload: Any?) = actionHandler(action, payload)
}
