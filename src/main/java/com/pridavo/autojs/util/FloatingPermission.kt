/*
 * Checks for, and sends the user to grant, the permission to draw over other apps.
 */
package com.pridavo.autojs.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object FloatingPermission {

    fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** Opens the system screen where the user lets this app draw over other apps. */
    fun ensurePermissionGranted(context: Context) {
        // The package: URI opens the setting for this app alone, not the list of all apps.
        context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)))
    }
}
