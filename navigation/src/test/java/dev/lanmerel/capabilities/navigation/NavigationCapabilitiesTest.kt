/*
 * Tests the navigation capabilities against a real NavHostController, and tests the composition
 * local that provides the navigator. The first test changes one back stack step by step, so each
 * assertion depends on the calls before it. The second runs a bare Compose composition to read the
 * local with and without a provider.
 */
package dev.lanmerel.capabilities.navigation

import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import dev.lanmerel.capabilities.core.CapabilityIds
import dev.lanmerel.runtime.capability.CapabilityRegistry
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NavigationCapabilitiesTest {
    /** The caller's side: Compose Navigation supplies an app's navigators. */
    @Navigator.Name("screen")
    class ScreenNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
    }

    /**
     * The graph holds "home", "list" and the pattern "detail/{id}", and starts at home. A
     * ViewModelStore is set so that entries have a savedStateHandle.
     */
    private val navController = NavHostController(RuntimeEnvironment.getApplication()).apply {
        setViewModelStore(ViewModelStore())
        val screens = ScreenNavigator().also { navigatorProvider.addNavigator(it) }
        graph = NavGraph(navigatorProvider.getNavigator(NavGraphNavigator::class.java)).apply {
            listOf("home", "list", "detail/{id}").forEach { addDestination(screens.createDestination().apply { route = it }) }
            findNode("detail/{id}")!!.addDeepLink("lanmerel://detail/{id}")
            setStartDestination("home")
        }
    }
    private val navigator = ComposeLanmerelNavigator(navController)

    @Test
    fun capabilitiesDriveTheNavController() = runBlocking {
        val registry = CapabilityRegistry().apply { registerNavigationCapabilities(navigator) }
        suspend fun call(id: Short, vararg args: Any) = registry.call(id, args.toList())

        // Only home is on the stack at the start, so there is nothing to pop.
        assertEquals(false, call(CapabilityIds.NAV_CAN_POP))
        call(CapabilityIds.NAV_PUSH, "list")
        assertEquals("list", call(CapabilityIds.NAV_CURRENT_ROUTE))
        assertEquals(true, call(CapabilityIds.NAV_CAN_POP))
        call(CapabilityIds.NAV_SET_RESULT, "picked", 42)
        // The result lands in the savedStateHandle of the entry below "list", which is home.
        assertEquals(42, navController.previousBackStackEntry!!.savedStateHandle.get<Int>("picked"))
        call(CapabilityIds.NAV_PUSH, "detail/1")
        // inclusive defaults to false, so popping to "list" leaves list on top.
        call(CapabilityIds.NAV_POP_TO, "list")
        assertEquals("list", call(CapabilityIds.NAV_CURRENT_ROUTE))
        call(CapabilityIds.NAV_REPLACE, "detail/2")
        // drop(1) skips the graph's own entry at the bottom. Replace swapped list for detail, so
        // home and the detail pattern remain.
        assertEquals(listOf("home", "detail/{id}"), navController.currentBackStack.value.drop(1).map { it.destination.route })
        call(CapabilityIds.NAV_DEEP_LINK, "lanmerel://detail/3")
        // The deep link pushes a detail entry whose id argument is taken from the URI.
        assertEquals("3", navController.currentBackStackEntry!!.arguments!!.getString("id"))
        assertEquals(true, call(CapabilityIds.NAV_POP))
        // Popping the deep-linked entry reveals the earlier detail/2, whose route is still the
        // pattern.
        assertEquals("detail/{id}", call(CapabilityIds.NAV_CURRENT_ROUTE))
    }

    @Test
    fun providedNavigatorReachesTheComposeTree() {
        // outside starts non-null, so assertNull proves that the composition overwrote it with the
        // local's default.
        var outside: LanmerelNavigator? = navigator
        var inside: LanmerelNavigator? = null
        // The applier does nothing because the content emits no nodes. It only lets the
        // composition run.
        val composition = Composition(object : AbstractApplier<Unit>(Unit) {
            override fun insertTopDown(index: Int, instance: Unit) {}
            override fun insertBottomUp(index: Int, instance: Unit) {}
            override fun remove(index: Int, count: Int) {}
            override fun move(from: Int, to: Int, count: Int) {}
            override fun onClear() {}
        }, Recomposer(EmptyCoroutineContext))
        // setContent runs the first composition right away, so both variables are set before
        // dispose.
        composition.setContent {
            outside = LocalLanmerelNavigator.current
            CompositionLocalProvider(LocalLanmerelNavigator provides navigator) { inside = LocalLanmerelNavigator.current }
        }
        composition.dispose()
        assertNull(outside)
        assertSame(navigator, inside)
    }
}
