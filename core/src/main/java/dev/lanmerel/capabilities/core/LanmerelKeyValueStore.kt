package dev.lanmerel.capabilities.core

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import dev.lanmerel.runtime.LanmerelException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Preferences DataStore-backed key-value storage.
 *
 * Values are stored as their native Lanmerel-supported types:
 * String, Int, Long, Float, Double, Boolean.
 */
class LanmerelKeyValueStore(private val dataStore: DataStore<Preferences>) {

    /**
     * Get a value by key. Returns null if not present.
     * Only the String entry for [key] is read.
     */
    suspend fun get(key: String): Any? {
        // first() takes a single snapshot of the current preferences and stops collecting, so
        // later writes are not seen by this call.
        val prefs = dataStore.data.first()

        // Values are read back as strings only; other stored types yield null here.
        val stringKey = stringPreferencesKey(key)
        return prefs[stringKey]
    }

    /**
     * Set a value by key.
     *
     * Type of [value] determines storage key:
     *   String → stringPreferencesKey
     *   Int → intPreferencesKey
     *   Long → longPreferencesKey
     *   Float → floatPreferencesKey
     *   Double → doublePreferencesKey
     *   Boolean → booleanPreferencesKey
     *   null → removes the String entry for the key
     */
    suspend fun set(key: String, value: Any?) {
        // edit runs the block as one atomic read-modify-write, so an unsupported type throws
        // before anything is written and the store is left unchanged.
        dataStore.edit { prefs ->
            if (value == null) {
                prefs.remove(stringPreferencesKey(key))
                // This return leaves only the edit lambda, and the removal is still committed.
                return@edit
            }
            when (value) {
                is String  -> prefs[stringPreferencesKey(key)] = value
                is Int     -> prefs[intPreferencesKey(key)] = value
                is Long    -> prefs[longPreferencesKey(key)] = value
                is Float   -> prefs[floatPreferencesKey(key)] = value
                is Double  -> prefs[doublePreferencesKey(key)] = value
                is Boolean -> prefs[booleanPreferencesKey(key)] = value
                else -> throw LanmerelException(
                    "LanmerelKeyValueStore: unsupported value type ${value::class.simpleName}. " +
                    "Supported: String, Int, Long, Float, Double, Boolean."
                )
            }
        }
    }

    /**
     * Delete the String entry for a key.
     */
    suspend fun delete(key: String) {
        dataStore.edit { prefs ->
            prefs.remove(stringPreferencesKey(key))
        }
    }

    /**
     * Observe a single key — emits new value when it changes.
     * Keys match by name alone, so the value comes back in whichever supported type it was set.
     */
    fun observe(key: String): Flow<Any?> =
        dataStore.data.map { prefs ->
            prefs.asMap()[stringPreferencesKey(key)]
        }.distinctUntilChanged()

    /**
     * Get all entries.
     * String keys and their native values.
     */
    suspend fun getAll(): Map<String, Any> {
        // This is a single snapshot, as in get.
        val prefs = dataStore.data.first()
        // Typed keys are reduced to their names while values keep their native types, e.g.
        // {"count" to 3, "name" to "x"}.
        return prefs.asMap()
            .mapKeys { (key, _) -> key.name }
    }

    /**
     * Clear all entries in this store.
     */
    suspend fun clear() {
        // This removes every entry in the backing DataStore, including ones not written through
        // this class.
        dataStore.edit { prefs ->
            prefs.clear()
        }
    }
}
