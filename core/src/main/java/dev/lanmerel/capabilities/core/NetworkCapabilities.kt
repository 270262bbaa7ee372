/*
 * Registers HTTP capability handlers on a CapabilityRegistry. Each handler reads positional
 * arguments from its args list and passes them to one shared LanmerelHttpClient. Five handlers use
 * registerSuspend, and the SSE handler uses registerFlow to hand back the client's sse result.
 */
package dev.lanmerel.capabilities.core

import dev.lanmerel.runtime.capability.CapabilityRegistry

fun CapabilityRegistry.registerNetworkCapabilities(
    httpClient: LanmerelHttpClient = LanmerelHttpClient.build()
) {

    // 0x0500 - http.get(url, headers)
    registerSuspend(CapabilityIds.HTTP_GET) { args ->
        val url = args[0] as String
        // Headers are optional: a missing argument or a non-Map value yields an empty map, and the
        // cast does not check key or value types at runtime.
        @Suppress("UNCHECKED_CAST")
        val headers = args.getOrNull(1) as? Map<String, String> ?: emptyMap()
        httpClient.get(url, headers)
    }

    // 0x0501 - http.post(url, body, headers)
    registerSuspend(CapabilityIds.HTTP_POST) { args ->
        val url = args[0] as String
        // Index 1 is required here; if it is missing or not a String, this line throws.
        val body = args[1] as String
        @Suppress("UNCHECKED_CAST")
        val headers = args.getOrNull(2) as? Map<String, String> ?: emptyMap()
        httpClient.post(url, body, headers)
    }

    // 0x0502 - http.put(url, body, headers)
    registerSuspend(CapabilityIds.HTTP_PUT) { args ->
        val url = args[0] as String
        val body = args[1] as String
        @Suppress("UNCHECKED_CAST")
        val headers = args.getOrNull(2) as? Map<String, String> ?: emptyMap()
        httpClient.put(url, body, headers)
    }

    // 0x0503 - http.delete(url, headers)
    registerSuspend(CapabilityIds.HTTP_DELETE) { args ->
        val url = args[0] as String
        @Suppress("UNCHECKED_CAST")
        val headers = args.getOrNull(1) as? Map<String, String> ?: emptyMap()
        httpClient.delete(url, headers)
    }

    // 0x0504 - http.request(method, url, headers, body)
    registerSuspend(CapabilityIds.HTTP_REQUEST) { args ->
        val method = args[0] as String
        val url = args[1] as String
        @Suppress("UNCHECKED_CAST")
        val headers = args.getOrNull(2) as? Map<String, String> ?: emptyMap()
        // Unlike post and put, the body here stays null when it is absent or not a String.
        val body = args.getOrNull(3) as? String
        httpClient.request(method, url, headers, body)
    }

    // 0x0505 - http.sse(url, headers) -> Flow
    registerFlow(CapabilityIds.SSE_SUBSCRIBE) { args ->
        val url = args[0] as String
        @Suppress("UNCHECKED_CAST")
        val headers = args.getOrNull(1) as? Map<String, String> ?: emptyMap()
        httpClient.sse(url, headers)
    }
}
