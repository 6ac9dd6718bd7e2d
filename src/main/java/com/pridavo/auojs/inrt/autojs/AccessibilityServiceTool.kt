/*
 * Checks whether this app's accessibility service is turned on, and opens the system accessibility
 * settings so the user can turn it on.
 */
package com.pridavo.auojs.inrt.autojs

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.pridavo.auojs.inrt.App

object AccessibilityServiceTool {

    /** True when the app's own service is among the enabled accessibility services. */
    fun isAccessibilityServiceEnabled(context: Context): Boolean {
        // The setting holds flattened component names joined by colons, such as
        // "other.app/.Service:pkg/pkg.Service"; when it is unset, the result is false.
        val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
        val service = ComponentName(context, AccessibilityService::class.java)
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == service }
    }

    fun goToAccessibilitySetting() {
        // NEW_TASK is needed because the application context is not an activity.
        App.instance.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
