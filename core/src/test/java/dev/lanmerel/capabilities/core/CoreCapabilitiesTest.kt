/*
 * Checks registerCoreCapabilities against a Robolectric application. With a preferences DataStore,
 * the key-value ids store, read, observe, delete and clear typed values. Without one, those ids
 * are missing, but the dispatcher ids still answer. The platform ids are checked through Android's
 * shadowed services. Each test builds its own CapabilityRegistry and calls ids in sequence through
 * the blocking run helper, so later assertions depend on the calls made before them.
 */
package dev.lanmerel.capabilities.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Vibrator
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import dev.lanmerel.runtime.LanmerelException
import dev.lanmerel.runtime.capability.CapabilityRegistry
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoreCapabilitiesTest {
    /**
     * JUnit gives each test a new folder, so the DataStore file never carries values from one test
     * into the next.
     */
    @get:Rule val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the suspending call to completion and packs the varargs into the positional list that
     * handlers read by index. With no arguments, the handler gets an empty list.
     */
    private fun CapabilityRegistry.run(id: Short, vararg args: Any) = runBlocking { call(id, args.toList()) }

    @Test
    fun storageWorksThroughTheCoreSetWhenGivenADataStore() {
        val dataStore = PreferenceDataStoreFactory.create { File(folder.root, "kv.preferences_pb") }
        val registry = CapabilityRegistry().apply { registerCoreCapabilities(app, dataStore) }

        // A String, an Int, a Double and a Boolean are stored here, so the KV_GET_ALL check below
        // can show that each value comes back with its own type.
        registry.run(CapabilityIds.KV_SET, "name", "Ada")
        registry.run(CapabilityIds.KV_SET, "count", 3)
        registry.run(CapabilityIds.KV_SET, "ratio", 0.5)
        registry.run(CapabilityIds.KV_SET, "on", true)
        assertEquals("Ada", registry.run(CapabilityIds.KV_GET, "name"))
        @Suppress("UNCHECKED_CAST")
        val count = registry.run(CapabilityIds.KV_OBSERVE, "count") as Flow<Any?>
        assertEquals(3, runBlocking { count.first() })
        assertEquals(mapOf("name" to "Ada", "count" to 3, "ratio" to 0.5, "on" to true), registry.run(CapabilityIds.KV_GET_ALL))

        registry.run(CapabilityIds.KV_DELETE, "name")
        assertNull(registry.run(CapabilityIds.KV_GET, "name"))
        // A list is a value type the store does not accept, and the test expects the refusal to
        // come out as LanmerelException.
        assertThrows(LanmerelException::class.java) { registry.run(CapabilityIds.KV_SET, "list", listOf(1)) }
        registry.run(CapabilityIds.KV_CLEAR)
        // After KV_CLEAR, KV_GET_ALL gives an empty map, not null.
        assertEquals(emptyMap<String, Any>(), registry.run(CapabilityIds.KV_GET_ALL))
    }

    @Test
    fun withoutADataStoreNoStorageIdIsRegisteredButTheDispatchersAre() {
        val registry = CapabilityRegistry().apply { registerCoreCapabilities(app) }
        // No DataStore was passed, so no KV handler exists, and CapabilityRegistry.call throws
        // LanmerelException for the unknown id.
        assertThrows(LanmerelException::class.java) { registry.run(CapabilityIds.KV_GET, "name") }
        // assertSame shows that the dispatcher ids return the kotlinx Dispatchers objects
        // themselves.
        assertSame(Dispatchers.IO, registry.run(CapabilityIds.DISPATCHER_IO))
        assertSame(Dispatchers.Default, registry.run(CapabilityIds.DISPATCHER_DEFAULT))
        assertSame(Dispatchers.Main, registry.run(CapabilityIds.DISPATCHER_MAIN))
        assertSame(Dispatchers.Unconfined, registry.run(CapabilityIds.DISPATCHER_UNCONFINED))
    }

    @Test
    fun platformIdsWorkThroughAndroid() {
        val events = mutableListOf<Pair<String, Map<String, Any?>>>()
        // The tracker records each event so the analytics call can be checked by name and
        // properties.
        val registry = CapabilityRegistry().apply { registerCoreCapabilities(app, analyticsTracker = { e, p -> events += e to p }) }

        registry.run(CapabilityIds.ANALYTICS_TRACK, "opened", mapOf("screen" to "home"))
        assertEquals(listOf("opened" to mapOf("screen" to "home")), events)
        registry.run(CapabilityIds.TOAST, "Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        registry.run(CapabilityIds.VIBRATE, 40L)
        // The Robolectric vibrator shadow records the one-shot duration, so the 40L sent here
        // should read back as 40.
        assertEquals(40L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        registry.run(CapabilityIds.CLIPBOARD_SET, "copied")
        assertEquals("copied", registry.run(CapabilityIds.CLIPBOARD_GET))
        registry.run(CapabilityIds.OPEN_URL, "lanmerel://docs")
        // nextStartedActivity takes the intent that OPEN_URL started on the application context.
        // NEW_TASK is checked because Android needs that flag to start an activity from a Context
        // that is not an Activity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "lanmerel://docs", intent.action to intent.dataString)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The camera permission starts out denied. After the shadow grants it, the same call flips
        // to true.
        assertEquals(false, registry.run(CapabilityIds.CHECK_PERMISSION, Manifest.permission.CAMERA))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(true, registry.run(CapabilityIds.CHECK_PERMISSION, Manifest.permission.CAMERA))
        // "en-US" is the locale of the default Robolectric configuration.
        assertEquals("en-US", registry.run(CapabilityIds.DEVICE_LOCALE))
        // The version is written into the shadow package info, so APP_VERSION has a known value to
        // return.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.4.0"
        assertEquals("2.4.0", registry.run(CapabilityIds.APP_VERSION))
        registry.run(CapabilityIds.LOG, "script", "started")
        // single() also asserts that exactly one log was written under the tag "script".
        assertEquals("started", ShadowLog.getLogsForTag("script").single().msg)
    }

    @Test
    fun permissionRequestGoesToTheActivityAndAnalyticsNeedNoTracker() {
        // A real Activity is needed here because REQUEST_PERMISSION only asks through an Activity
        // context.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val registry = CapabilityRegistry().apply { registerCoreCapabilities(activity) }
        // 7 is the request code. The assertion below checks that it reaches the activity next to
        // the permission.
        registry.run(CapabilityIds.REQUEST_PERMISSION, Manifest.permission.CAMERA, 7)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA) to 7, request.requestedPermissions.toList() to request.requestCode)
        // No tracker was given, so the analytics call gives null and throws nothing.
        assertNull(registry.run(CapabilityIds.ANALYTICS_TRACK, "opened"))
    }
}
