package dev.lanmerel.runtime

/**
 * Thrown when the runtime or a capability cannot do what a script asked of it.
 */
class LanmerelException(message: String) : RuntimeException(message)
