/*
 * Adapts a NavController to LanmerelNavigator, with each method delegating directly to the
 * controller, whose back stack is the only state the methods share.
 */
package dev.lanmerel.capabilities.navigation

import android.net.Uri
import androidx.navigation.NavController

/**
 * Default [LanmerelNavigator] backed by a Compose Navigation `NavController`.
 *
 * `setResult` writes to the previous back stack entry's [androidx.lifecycle.SavedStateHandle],
 * which is Compose Navigation's native inter-destination result-passing pattern.
 */
class ComposeLanmerelNavigator(
    private val navController: NavController,
) : LanmerelNavigator {
    override fun push(route: String) {
        navController.navigate(route)
    }

    override fun pop(): Boolean = navController.popBackStack()

    override fun replace(route: String) {
        navController.navigate(route) {
            // Clears entries above the start destination but keeps it; launchSingleTop stops a
            // copy of the route being stacked if it is already on top after that pop.
            popUpTo(navController.graph.startDestinationId) { inclusive = false }
            launchSingleTop = true
        }
    }

    override fun popTo(
        route: String,
        inclusive: Boolean,
    ) {
        navController.popBackStack(route, inclusive)
    }

    override fun deepLink(uri: String) {
        navController.navigate(Uri.parse(uri))
    }

    override fun setResult(
        key: String,
        value: Any?,
    ) {
        // The result lands on the entry below the current one, which the next pop reveals; with no
        // such entry, nothing is written.
        navController.previousBackStackEntry
            ?.savedStateHandle
            ?.set(key, value)
    }

    override val currentRoute: String?
        get() = navController.currentDestination?.route

    /**
     * Only checks for an entry beneath the current one, leaving the stack unchanged.
     */
    override fun canPop(): Boolean = navController.previousBackStackEntry != null
}
