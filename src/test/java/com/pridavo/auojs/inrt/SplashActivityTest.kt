/*
 * Robolectric tests of SplashActivity, the accessibility step, run against a local HelpServer.
 * While the app's service is off, the activity asks the help server about the device and shows a
 * non-cancelable dialog: the server's help text and image for a known device, or else a plain
 * explanation whose buttons open accessibility settings or finish. When the service is on, it runs
 * the bundled script instead, and the script logs under the tag main.js. The request, Glide and
 * the script all work off the main thread, so waitFor polls the main looper with real sleeps.
 */
package com.pridavo.auojs.inrt

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.pridavo.auojs.inrt.autojs.AccessibilityService
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.HelpServer

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: HelpServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    /** Binds the help server, which answers only once started. */
    private fun bindServer() = HelpServer().also { server = it }

    /** Runs the main looper until [done] holds, while the request, Glide or the script work. */
    private fun waitFor(done: () -> Boolean) {
        // 400 rounds with a 25 ms sleep each give about 10 s before the test fails.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    private fun nextDialog(start: () -> Unit): MaterialDialog {
        // Dialogs already shown are counted first, so that an earlier dialog is not taken for the
        // new one.
        val shown = ShadowDialog.getShownDialogs().size
        start()
        waitFor { ShadowDialog.getShownDialogs().size > shown }
        return ShadowDialog.getShownDialogs().last() as MaterialDialog
    }

    private fun assertPlainPrompt(dialog: MaterialDialog) {
        // The plain prompt puts the explanation in the dialog's own message view, not in a custom
        // help view.
        val message = dialog.view.findViewById<TextView>(R.id.md_text_message)
        assertEquals(app.getString(R.string.explain_accessibility_permission), message.text.toString())
        assertFalse(shadowOf(dialog).isCancelable)
    }

    private fun enableService() {
        val service = ComponentName(app, AccessibilityService::class.java).flattenToString()
        // This app's service is placed second in the colon-separated list, so the check must split
        // the list, not match the whole string.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/.Service:$service")
    }

    @Test
    fun aKnownDeviceGetsTheServersHelpAndItsImage() {
        bindServer().start()
        // Xiaomi is a brand the help server knows.
        ShadowBuild.setBrand("Xiaomi")
        // With debug_mode set in "prefs", the dialog's layout is expected to show debug mode.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("debug_mode", true).commit()
        val dialog = nextDialog { Robolectric.buildActivity(SplashActivity::class.java).setup() }
        val help = dialog.getCustomView()
        assertTrue(help.findViewById<TextView>(R.id.tv_content).text.startsWith("小米手机："))
        assertTrue(dialog.view.debugMode)
        val image = help.findViewById<ImageView>(R.id.image_content)
        // The image is loaded asynchronously, so the test waits for Glide before clicking.
        waitFor { image.drawable != null }
        image.performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The click hands the image's URL to the full-size viewer as the imageUrl extra.
        assertEquals("http://api.example/images/xiaomi.png", intent.getStringExtra("imageUrl"))
        val full = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get()
        val fullImage = full.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ImageView
        // Waiting here proves the viewer loads the same URL.
        waitFor { fullImage.drawable != null }
    }

    @Test
    fun anUnknownDeviceABadReplyOrAnUnreachableServerGetsThePlainPrompt() {
        val server = bindServer().apply { start() }
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        // With the default build brand, the server reports an unknown device.
        assertPlainPrompt(nextDialog { controller.setup() })
        val enter = controller.get().findViewById<Button>(R.id.enter)
        ShadowBuild.setBrand("Broken")
        // Each click on enter repeats the request and shows a new dialog.
        assertPlainPrompt(nextDialog { enter.performClick() })
        // With the server stopped, the request fails with an exception, and that too gives the
        // plain prompt.
        server.stop()
        val dialog = nextDialog { enter.performClick() }
        assertPlainPrompt(dialog)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
        dialog.getActionButton(WhichButton.NEGATIVE).performClick()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun withTheServiceOnTheBundledScriptRuns() {
        enableService()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The wait ends at the first script log; the sleep then gives a second run time to log,
        // and exactly one log must be seen.
        waitFor { ShadowLog.getLogsForTag("main.js").isNotEmpty() }
        Thread.sleep(500)
        val logs = ShadowLog.getLogsForTag("main.js")
        assertEquals(1, logs.size)
        // The log ends with the package name, which the script reaches through the activity it is
        // given.
        assertTrue(logs[0].msg.endsWith(" in " + app.packageName))
    }

    @Test
    fun aServiceTurnedOnWhileTheRequestIsPendingRunsTheScriptInstead() {
        // The server is bound but not started, so the request stays pending until start.
        val server = bindServer()
        ShadowBuild.setBrand("Xiaomi")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        enableService()
        server.start()
        waitFor { ShadowLog.getLogsForTag("main.js").isNotEmpty() }
        // The late reply shows no dialog because the service is on by then.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }
}
