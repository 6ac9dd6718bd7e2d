/*
 * Robolectric tests of SplashActivity3, the overlay-permission step. Without the permission, it
 * shows a non-cancelable MaterialDialog whose buttons open the overlay settings or finish, and an
 * enter button whose label and action are chosen again each time the activity resumes. With the
 * permission, SplashActivity2 starts at once. The last test checks that the theme name stored
 * under KEY_THEME in the "prefs" preferences picks the activity's theme.
 */
package com.pridavo.auojs.inrt

import android.content.Context
import android.provider.Settings
import android.widget.Button
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class SplashActivity3Test {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun withoutOverlayPermissionTheDialogLeadsOnlyThroughItsButtons() {
        val activity = Robolectric.buildActivity(SplashActivity3::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Back and outside touches cannot dismiss the dialog; only its buttons lead on.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        // Opening settings leaves the activity running so that it can check again when the user
        // returns.
        assertFalse(activity.isFinishing)
        dialog.getActionButton(WhichButton.NEGATIVE).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withOverlayPermissionSplashActivity2Starts() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(SplashActivity3::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(SplashActivity2::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun enterFollowsThePermissionOnResume() {
        val controller = Robolectric.buildActivity(SplashActivity3::class.java).setup()
        val enter = controller.get().findViewById<Button>(R.id.enter)
        // This is the label while the permission is missing.
        assertEquals("点击获取悬浮窗权限", enter.text)
        enter.performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        ShadowSettings.setCanDrawOverlays(true)
        // Pausing and then resuming drives onResume, where the label and the click action are
        // chosen again.
        controller.pause().resume()
        assertEquals("下一步", enter.text)
        enter.performClick()
        // Once the permission is granted, the same button moves on to SplashActivity2.
        assertEquals(SplashActivity2::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theStoredThemeApplies() {
        val prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("KEY_THEME", "dark").commit()
        // "dark" selects AppTheme_Dark.
        assertEquals(R.style.AppTheme_Dark, Robolectric.buildActivity(SplashActivity3::class.java).setup().get().themeResId)
        prefs.edit().putString("KEY_THEME", "custom").commit()
        // This check runs on SplashActivity, so that activity reads the same preference.
        assertEquals(R.style.AppTheme_Custom, Robolectric.buildActivity(SplashActivity::class.java).setup().get().themeResId)
        prefs.edit().putString("KEY_THEME", "blue").commit()
        // A name with no style of its own, such as "blue", falls back to AppTheme.
        assertEquals(R.style.AppTheme, Robolectric.buildActivity(SplashActivity3::class.java).setup().get().themeResId)
    }
}
