package dev.lanmerel.capabilities.core

/** Maximum time in milliseconds to wait for a single HTTP request to complete. */
private const val REQUEST_TIMEOUT_MS = 30_000L

/** Maximum time in milliseconds to wait for a TCP connection to be established. */
private const val CONNECT_TIMEOUT_MS = 10_000L

/** Maximum number of retries. */
private const val MAX_RETRIES = 2
