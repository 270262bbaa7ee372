package dev.lanmerel.capabilities.core

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.widget.Toast
import dev.lanmerel.runtime.capability.CapabilityRegistry

/**
 * Registers the platform capabilities, each done through Android's own API on [context]. Analytics
 * events go to [analyticsTracker], and are dropped when there is none.
 */
fun CapabilityRegistry.registerPlatformCapabilities(
    context:          Context,
    analyticsTracker: ((event: String, properties: Map<String, Any?>) -> Unit)?,
) {
    register(CapabilityIds.ANALYTICS_TRACK) { args ->
        @Suppress("UNCHECKED_CAST")
        val properties = args.getOrNull(1) as? Map<String, Any?> ?: emptyMap()
        analyticsTracker?.invoke(args[0] as String, properties)
    }
    register(CapabilityIds.TOAST) { args ->
        Toast.makeText(context, args[0] as String, Toast.LENGTH_SHORT).show()
    }
    // The duration must arrive as a Long, in milliseconds.
    register(CapabilityIds.VIBRATE) { args ->
        context.getSystemService(Vibrator::class.java)!!
            .vibrate(VibrationEffect.createOneShot(args[0] as Long, VibrationEffect.DEFAULT_AMPLITUDE))
    }
    register(CapabilityIds.CLIPBOARD_SET) { args ->
        context.getSystemService(ClipboardManager::class.java)!!
            .setPrimaryClip(ClipData.newPlainText("text", args[0] as String))
    }
    register(CapabilityIds.CLIPBOARD_GET) { _ ->
        context.getSystemService(ClipboardManager::class.java)!!
            .primaryClip?.getItemAt(0)?.coerceToText(context)?.toString()
    }
    register(CapabilityIds.OPEN_URL) { args ->
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(args[0] as String)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
    // The request code defaults to 0; a Context that is no Activity cannot ask.
    register(CapabilityIds.REQUEST_PERMISSION) { args ->
        (context as? Activity)?.requestPermissions(arrayOf(args[0] as String), args.getOrNull(1) as? Int ?: 0)
    }
    register(CapabilityIds.CHECK_PERMISSION) { args ->
        context.checkSelfPermission(args[0] as String) == PackageManager.PERMISSION_GRANTED
    }
    register(CapabilityIds.DEVICE_LOCALE) { _ ->
        context.resources.configuration.locales[0].toLanguageTag()
    }
    register(CapabilityIds.APP_VERSION) { _ ->
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
    // log(tag, message) at the info level.
    register(CapabilityIds.LOG) { args ->
        Log.i(args[0] as String, args[1] as String)
    }
}
