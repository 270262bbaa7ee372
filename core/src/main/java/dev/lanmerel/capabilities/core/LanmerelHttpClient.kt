package dev.lanmerel.capabilities.core

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.sse.SSE
import io.ktor.client.plugins.sse.sseSession
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/** Maximum time in milliseconds to wait for a single HTTP request to complete. */
private const val REQUEST_TIMEOUT_MS = 30_000L

/** Maximum time in milliseconds to wait for a TCP connection to be established. */
private const val CONNECT_TIMEOUT_MS = 10_000L

/** Maximum number of retries. */
private const val MAX_RETRIES = 2

/**
 * HTTP client of the network capabilities, on Ktor's OkHttp engine. An error status comes back as
 * a [LanmerelHttpResponse]; only a failed connection throws.
 */
class LanmerelHttpClient(private val client: HttpClient) {

    suspend fun get(url: String, headers: Map<String, String>) = request("GET", url, headers, null)

    suspend fun post(url: String, body: String, headers: Map<String, String>) = request("POST", url, headers, body)

    suspend fun put(url: String, body: String, headers: Map<String, String>) = request("PUT", url, headers, body)

    suspend fun delete(url: String, headers: Map<String, String>) = request("DELETE", url, headers, null)

    suspend fun request(method: String, url: String, headers: Map<String, String>, body: String?): LanmerelHttpResponse {
        val response = client.request(url) {
            this.method = HttpMethod.parse(method.uppercase())
            headers.forEach { (name, value) -> header(name, value) }
            body?.let { setBody(it) }
        }
        return LanmerelHttpResponse(
            statusCode = response.status.value,
            headers = response.headers.entries().associate { (name, values) -> name to values.joinToString(",") },
            body = response.bodyAsText(),
        )
    }

    /** The data of each server-sent event, in order, while the stream is collected. */
    fun sse(url: String, headers: Map<String, String>): Flow<String?> = flow {
        val session = client.sseSession(url) { headers.forEach { (name, value) -> header(name, value) } }
        try {
            emitAll(session.incoming.map { it.data })
        } finally {
            session.cancel()
        }
    }

    companion object {
        fun build() = LanmerelHttpClient(HttpClient(OkHttp) {
            install(HttpTimeout) {
                requestTimeoutMillis = REQUEST_TIMEOUT_MS
                connectTimeoutMillis = CONNECT_TIMEOUT_MS
            }
            install(HttpRequestRetry) { retryOnExceptionOrServerErrors(MAX_RETRIES) }
            install(SSE)
        })
    }
}
