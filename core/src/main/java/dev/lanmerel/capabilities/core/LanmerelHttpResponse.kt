package dev.lanmerel.capabilities.core

/**
 * Normalized HTTP response.
 *
 * @param statusCode   HTTP status code (e.g. 200, 404, 500)
 * @param headers      Response headers map (header name to value)
 * @param body         The response body as a String
 */
data class LanmerelHttpResponse(
    val statusCode: Int,
    val headers: Map<String, String>,
    val body: String
) {
    val isSuccess: Boolean get() = statusCode in SUCCESS_RANGE
    /**
     * Codes below 200 and 300..399 count as neither success nor error, so these flags are not
     * complements.
     */
    val isError: Boolean get() = statusCode >= ERROR_THRESHOLD

    private companion object {
        val SUCCESS_RANGE = 200..299
        const val ERROR_THRESHOLD = 400
    }
}
