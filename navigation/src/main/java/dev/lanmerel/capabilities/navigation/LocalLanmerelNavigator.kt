@file:JvmName("LanmerelNavigatorKt")

package dev.lanmerel.capabilities.navigation

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Carries the active [LanmerelNavigator] down the Compose tree so lanmerel-native
 * composable code can drive the same backstack the interpreter's navigation
 * capabilities drive. Defaults to `null` when none is provided.
 */
val LocalLanmerelNavigator: ProvidableCompositionLocal<LanmerelNavigator?> = compositionLocalOf<LanmerelNavigator?> { null }
