/*
 * Lets the user continue to SplashActivity2 only once the overlay permission is held. onCreate
 * applies the saved theme, then forwards at once if the permission is already granted, or else
 * shows a dialog that cannot be cancelled and asks for it. onResume relabels the enter button each
 * time the activity returns to the foreground. The button checks the permission again when tapped
 * before it forwards.
 */
package com.pridavo.auojs.inrt

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.pridavo.autojs.util.FloatingPermission

class SplashActivity3 : AppCompatActivity() {

    companion object {
        private const val KEY_PREFS = "prefs"
        private const val KEY_THEME = "KEY_THEME"
        private const val LIGHT = "light"
        private const val DARK = "dark"
        private const val CUSTOM = "custom"
        private const val KEY_DEBUG_MODE = "debug_mode"
    }

    private lateinit var prefs: SharedPreferences
    private lateinit var enter: Button
    private var debugMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE)
        val currentTheme = prefs.getString(KEY_THEME, LIGHT)
        // A missing key is read as LIGHT, and any stored value other than the three known names
        // falls back to AppTheme.
        val themeId = when (currentTheme) {
            LIGHT -> R.style.AppTheme
            DARK -> R.style.AppTheme_Dark
            CUSTOM -> R.style.AppTheme_Custom
            else -> R.style.AppTheme
        }
        // setTheme runs before super.onCreate and setContentView so that the chosen style applies
        // to the inflated layout.
        setTheme(themeId)
        debugMode = prefs.getBoolean(KEY_DEBUG_MODE, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        findViewById<TextView>(R.id.slug).apply {
            typeface = Typeface.createFromAsset(assets, "roboto_medium.ttf")
            text = ""
        }
        enter = findViewById(R.id.enter)
        enter.visibility = View.VISIBLE
        // The check runs again at tap time, so once the user grants the permission and comes back,
        // one tap moves on; without it, the tap asks again.
        enter.setOnClickListener {
            if (FloatingPermission.canDrawOverlays(this)) {
                startActivity(Intent(this, SplashActivity2::class.java))
                finish()
            } else {
                FloatingPermission.ensurePermissionGranted(this)
            }
        }
        // Without the overlay permission, ask for it before moving on
        if (!FloatingPermission.canDrawOverlays(this)) {
            MaterialDialog(this).apply {
                title(R.string.text_dialogs_permission)
                message(R.string.text_dialogs_permission2)
                // Both ways of dismissing the dialog are turned off, so only agree or disagree
                // closes it, and disagree closes the activity as well.
                cancelOnTouchOutside(false)
                cancelable(false)
                positiveButton(R.string.text_agree) {
                    FloatingPermission.ensurePermissionGranted(this@SplashActivity3)
                }
                negativeButton(R.string.text_disagree) {
                    finish()
                }
                debugMode(false)
                show()
            }
        } else {
            startActivity(Intent(this, SplashActivity2::class.java))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs after returning from the permission screen, so the label tracks
        // whether the permission is now held.
        if (FloatingPermission.canDrawOverlays(this)) {
            enter.text = "下一步"
        } else {
            enter.text = "点击获取悬浮窗权限"
        }
    }
}
