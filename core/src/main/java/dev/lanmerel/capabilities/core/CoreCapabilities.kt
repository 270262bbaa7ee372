/*
 * Holds the core capability module's version string as a compile-time constant.
 */
package dev.lanmerel.capabilities.core

const val MODULE_VERSION = "0.1.0-alpha01"
