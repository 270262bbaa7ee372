/*
 * Wires the core capability groups into a registry in one call: network, optional key-value
 * storage, platform and dispatchers.
 */
package dev.lanmerel.capabilities.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import dev.lanmerel.runtime.capability.CapabilityRegistry

fun CapabilityRegistry.registerCoreCapabilities(
    context:          Context,
    dataStore:        DataStore<Preferences>? = null,
    httpClient:       LanmerelHttpClient         = LanmerelHttpClient.build(),
    analyticsTracker: ((event: String, properties: Map<String, Any?>) -> Unit)? = null,
) {
    registerNetworkCapabilities(httpClient)
    // Storage capabilities are registered only when a DataStore is given. Flow capabilities are
    // not registered by this function.
    dataStore?.let { registerStorageCapabilities(LanmerelKeyValueStore(it)) }
    registerPlatformCapabilities(context, analyticsTracker)
    registerDispatcherCapabilities()
}
