package dev.lanmerel.capabilities.navigation

/**
 * Navigation capability a lanmerel script can drive. The default implementation,
 * [ComposeLanmerelNavigator], wraps Compose Navigation's `NavController`.
 */
interface LanmerelNavigator {
    /** Navigate to [route] keeping the backstack. */
    fun push(route: String)

    /** Pop the top entry. Returns true if the backstack actually changed. */
    fun pop(): Boolean

    /** Navigate to [route], popping the backstack back to the graph's start destination. */
    fun replace(route: String)

    /**
     * Pop entries until [route] is on top; when [inclusive], that entry is popped as well.
     */
    fun popTo(
        route: String,
        inclusive: Boolean = false,
    )

    /**
     * Navigate to the destination matching [uri]; the default implementation parses it with
     * Uri.parse.
     */
    fun deepLink(uri: String)

    /**
     * Write [value] into the previously opened destination's `SavedStateHandle`
     * under [key]. Receiving destinations observe it via
     * `entry.savedStateHandle.get<T>(key)` / `getLiveData`.
     *
     * No-op if there is no previous destination in the backstack.
     */
    fun setResult(
        key: String,
        value: Any?,
    )

    /** Route of the currently displayed destination, or `null` if not yet known. */
    val currentRoute: String?

    fun canPop(): Boolean
}
