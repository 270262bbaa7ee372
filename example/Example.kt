/*
 * Builds a NavHostController with two routes and registers the core, flow, view-model and
 * navigation modules on one registry, plus one app capability through KBCRoomBridge. It then
 * prints the result of each call. The order of calls matters: kv.set comes before kv.get,
 * vm.setState before vm.getState, and nav.push before the route queries, so each read sees the
 * earlier write.
 */
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import dev.lanmerel.capabilities.core.CapabilityIds
import dev.lanmerel.capabilities.core.KBCRoomBridge
import dev.lanmerel.capabilities.core.registerCoreCapabilities
import dev.lanmerel.capabilities.core.registerFlowCapabilities
import dev.lanmerel.capabilities.core.registerViewModelStateCapabilities
import dev.lanmerel.capabilities.navigation.ComposeLanmerelNavigator
import dev.lanmerel.capabilities.navigation.registerNavigationCapabilities
import dev.lanmerel.runtime.capability.CapabilityRegistry
import dev.lanmerel.runtime.coroutines.KBCFlowEngine
import dev.lanmerel.runtime.lifecycle.LanmerelVirtualViewModel
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The host's part, as an Android app that embeds the runtime does it: create a registry, register
 * the capability modules on it and call capabilities by id. Robolectric stands in for the Android
 * host. Run it with `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /** Compose Navigation supplies an app's navigators; this host has screens that show nothing. */
    @Navigator.Name("screen")
    class ScreenNavigator : Navigator<NavDestination>() {
        /**
         * Destinations are created bare. The graph setup below gives each one its route.
         */
        override fun createDestination() = NavDestination(this)
    }

    @Test
    fun run() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val navController = NavHostController(context).apply {
            setViewModelStore(ViewModelStore())
            val screens = ScreenNavigator().also { navigatorProvider.addNavigator(it) }
            // The graph holds "home" and "settings" and starts at "home", so the back stack begins
            // with home.
            graph = NavGraph(navigatorProvider.getNavigator(NavGraphNavigator::class.java)).apply {
                listOf("home", "settings").forEach { addDestination(screens.createDestination().apply { route = it }) }
                setStartDestination("home")
            }
        }

        val registry = CapabilityRegistry()
        // Passing a DataStore in filesDir is what makes the kv ids exist in this registry.
        registry.registerCoreCapabilities(context, PreferenceDataStoreFactory.create { File(context.filesDir, "example.preferences_pb") })
        // The engine ignores the function index and multiplies the first argument by ten, so
        // mapping 1, 2, 3 prints [10, 20, 30].
        registry.registerFlowCapabilities(KBCFlowEngine { _, args -> (args[0] as Int) * 10 })
        // Dispatched actions are printed rather than handled, showing where a script would receive
        // them.
        registry.registerViewModelStateCapabilities(LanmerelVirtualViewModel { action, payload -> println("script handles $action($payload)") })
        registry.registerNavigationCapabilities(ComposeLanmerelNavigator(navController))
        // 0x4000 is an app-range id. Calling it with 7 gives "user #7".
        KBCRoomBridge(registry).findOne(0x4000) { args -> "user #${args[0]}" }

        // Packs the varargs into the positional list and prints the call's result under a readable
        // name.
        suspend fun show(name: String, id: Short, vararg args: Any) = println("$name -> ${registry.call(id, args.toList())}")
        show("kv.set", CapabilityIds.KV_SET, "greeting", "hello")
        show("kv.get", CapabilityIds.KV_GET, "greeting")
        show("platform.locale", CapabilityIds.DEVICE_LOCALE)
        show("dispatchers.io", CapabilityIds.DISPATCHER_IO)
        // FLOW_MAP returns a Flow, so it is collected to a list before printing instead of going
        // through show.
        println("flow.map -> ${(registry.call(CapabilityIds.FLOW_MAP, listOf(flowOf(1, 2, 3), 0)) as Flow<*>).toList()}")
        show("vm.setState", CapabilityIds.VM_SET_STATE, "count", 1)
        show("vm.getState", CapabilityIds.VM_GET_STATE, "count")
        show("vm.dispatch", CapabilityIds.VM_DISPATCH, "increment", 1)
        // Pushing "settings" over "home" comes first, so the currentRoute and canPop calls after
        // it read that stack.
        show("nav.push", CapabilityIds.NAV_PUSH, "settings")
        show("nav.currentRoute", CapabilityIds.NAV_CURRENT_ROUTE)
        show("nav.canPop", CapabilityIds.NAV_CAN_POP)
        show("app.findOne", 0x4000, 7)
    }
}
