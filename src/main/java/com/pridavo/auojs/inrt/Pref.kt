/*
 * Records in private shared preferences whether the app has been launched before. It reaches them
 * through App.instance, so callers pass no Context.
 */
package com.pridavo.auojs.inrt

import android.content.Context

object Pref {
    private const val KEY_FIRST_USING = "first_using"

    /** True on the first launch only: reading it records that the app has been used. */
    val isFirstUsing: Boolean
        get() {
            // App.instance is lateinit, so this getter must not run before App.onCreate.
            val prefs = App.instance.getSharedPreferences("pref", Context.MODE_PRIVATE)
            val firstUsing = prefs.getBoolean(KEY_FIRST_USING, true)
            if (firstUsing) prefs.edit().putBoolean(KEY_FIRST_USING, false).apply()
            return firstUsing
        }
}
