/*
 * Starts a JDK HttpServer on loopback and sends the network capabilities to it. One endpoint
 * echoes the request back. The other streams server-sent events. Port 0 lets the OS pick a free
 * port, which base reads back once the server is running. Every test sends real HTTP through
 * registerNetworkCapabilities and casts the result to a response or a Flow.
 */
package dev.lanmerel.capabilities.core

import com.sun.net.httpserver.HttpServer
import dev.lanmerel.runtime.capability.CapabilityRegistry
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkCapabilitiesTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The reply joins the method, the Token header and the body. GET gets 404 and any other
        // method gets 201, so one endpoint covers both success and error.
        createContext("/echo") { exchange ->
            val reply = "${exchange.requestMethod} ${exchange.requestHeaders.getFirst("Token")} " +
                exchange.requestBody.readBytes().decodeToString()
            exchange.responseHeaders.add("Served", "echo")
            val status = if (exchange.requestMethod == "GET") 404 else 201
            // A length of 0 tells HttpServer to stream a body of any length until the stream is
            // closed.
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use { it.write(reply.toByteArray()) }
        }
        createContext("/events") { exchange ->
            exchange.responseHeaders.add("Content-Type", "text/event-stream")
            exchange.sendResponseHeaders(200, 0)
            // Each "data:" line followed by a blank line is one event, so this writes three
            // events.
            exchange.responseBody.use { it.write("data: one\n\ndata: two\n\ndata: three\n\n".toByteArray()) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"
    private val registry = CapabilityRegistry().apply { registerNetworkCapabilities() }

    @After
    fun stop() = server.stop(0)

    @Test
    fun requestReachesTheServerAndItsAnswerComesBack() = runBlocking {
        val response = registry.call(CapabilityIds.HTTP_POST, listOf("$base/echo", "hello", mapOf("Token" to "t1"))) as LanmerelHttpResponse
        assertEquals(201, response.statusCode)
        // The server sends "Served", but the test looks it up as "served", so it expects header
        // names in lower case.
        assertEquals("echo", response.headers["served"])
        assertEquals("POST t1 hello", response.body)
        assertTrue(response.isSuccess)
    }

    @Test
    fun errorStatusComesBackAsAResponse() = runBlocking {
        val response = registry.call(CapabilityIds.HTTP_GET, listOf("$base/echo")) as LanmerelHttpResponse
        // The GET has no Token header and no body, so the echo is "GET null " with a trailing
        // space. The 404 comes back as a response, not an exception.
        assertEquals(404 to "GET null ", response.statusCode to response.body)
        assertTrue(response.isError)
    }

    @Test
    fun serverSentEventsArriveInOrder() = runBlocking {
        val events = registry.call(CapabilityIds.SSE_SUBSCRIBE, listOf("$base/events")) as Flow<*>
        // The three data payloads must arrive in the order the server wrote them.
        assertEquals(listOf("one", "two", "three"), events.toList())
    }
}
