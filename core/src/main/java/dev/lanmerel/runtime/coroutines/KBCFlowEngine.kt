package dev.lanmerel.runtime.coroutines

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/**
 * Applies the script's functions to flows. [callFunction] is the runtime's way to call the
 * script function with the given index on its arguments.
 */
class KBCFlowEngine(private val callFunction: suspend (fnIndex: Int, args: List<Any?>) -> Any?) {

    fun mapFlow(flow: Flow<Any?>, fnIndex: Int): Flow<Any?> =
        flow.map { callFunction(fnIndex, listOf(it)) }

    fun filterFlow(flow: Flow<Any?>, fnIndex: Int): Flow<Any?> =
        flow.filter { callFunction(fnIndex, listOf(it)) == true }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    fun flatMapLatestFlow(flow: Flow<Any?>, fnIndex: Int): Flow<Any?> =
        flow.flatMapLatest { callFunction(fnIndex, listOf(it)) as Flow<Any?> }

    fun combineFlows(flow1: Flow<Any?>, flow2: Flow<Any?>, fnIndex: Int): Flow<Any?> =
        combine(flow1, flow2) { a, b -> callFunction(fnIndex, listOf(a, b)) }
}
