/*
 * Renders the launcher activity's screen to a PNG so it can be looked at without a device. The
 * decor view is drawn into a bitmap, any showing dialog is drawn centred over a half-dark scrim,
 * and the result is written to target/screen.png.
 */
package com.pridavo.auojs.inrt

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start, left out of the default test run: `mvn test -Dtest=StartApp` launches the launcher,
 * SplashActivity3, in Robolectric and saves the screen, with any dialog over it, as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // NATIVE graphics mode gives the laid-out views real sizes and real drawing, and
        // createBitmap needs a non-zero width and height.
        val screen = Robolectric.buildActivity(SplashActivity3::class.java).setup().get().window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            val view = it.window!!.decorView
            // An alpha of 128 out of 255 darkens the screen by about half, like a dialog's dim.
            canvas.drawARGB(128, 0, 0, 0)
            // This centres the dialog: a 1080-wide screen and a 900-wide dialog shift it 90 px to
            // the right.
            canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
            view.draw(canvas)
        }
        // PNG is lossless, so quality 100 has no effect. The relative path resolves against the
        // working directory.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
