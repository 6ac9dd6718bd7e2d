/*
 * Entry screen that applies the stored theme and then either fetches remote help info or starts
 * the script, depending on whether the accessibility service is enabled. The fetch sends
 * manufacturer, product and brand through UrlHttpUtil.get, and GetDataCallback handles the reply
 * by showing prompts or calling back into runScript. onResume repeats the check, so coming back
 * from the accessibility settings with the service on starts the script.
 */
package com.pridavo.auojs.inrt

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pridavo.auojs.inrt.autojs.AccessibilityServiceTool
import com.pridavo.auojs.inrt.urlhttp.UrlHttpUtil

class SplashActivity : AppCompatActivity() {
    private lateinit var prefs: SharedPreferences

    internal var debugMode = false

    companion object {
        private const val LIGHT = "light"
        private const val DARK = "dark"
        private const val CUSTOM = "custom"

        private const val KEY_PREFS = "prefs"
        private const val KEY_THEME = "KEY_THEME"

        private const val KEY_DEBUG_MODE = "debug_mode"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE)
        // A missing or unknown stored value falls back to AppTheme; for example "dark" selects
        // AppTheme_Dark.
        val theme = when(prefs.getString(KEY_THEME, LIGHT)){
            LIGHT -> R.style.AppTheme
            DARK -> R.style.AppTheme_Dark
            CUSTOM -> R.style.AppTheme_Custom
            else -> R.style.AppTheme
        }
        // setTheme has to run before super.onCreate and setContentView, or the views are inflated
        // with the manifest theme.
        setTheme(theme)
        // Read here so that GetDataCallback can use it when it builds its dialog.
        debugMode = prefs.getBoolean(KEY_DEBUG_MODE, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val enter: Button = findViewById(R.id.enter)
        enter.setOnClickListener { showAccessibilitySettingPromptIfDisabled() }

        val slug: TextView = findViewById(R.id.slug)
        val typeface = Typeface.createFromAsset(assets, "roboto_medium.ttf")
        slug.typeface = typeface

        // The enabled case is left to onResume, which always follows onCreate and calls runScript.
        if (!AccessibilityServiceTool.isAccessibilityServiceEnabled(this)) getData()
    }

    private fun showAccessibilitySettingPromptIfDisabled() {
        if (!AccessibilityServiceTool.isAccessibilityServiceEnabled(this)) {
            getData()
        } else {
            runScript()
        }
    }

    override fun onResume() {
        super.onResume()
        if (AccessibilityServiceTool.isAccessibilityServiceEnabled(this))
            runScript()
    }

    /**
     * Internal so GetDataCallback can call it. Each call starts a separate thread running
     * ScriptRunnable.
     */
    internal fun runScript() {
        Thread(ScriptRunnable(this)).start()
    }

    /**
     * Whatever the grant results, the script is started.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        runScript()
    }

    fun getData(){
        // The three Build values go in the parameter map under the keys "Manufacturer",
        // "DeviceProduct" and "DeviceBrand".
        UrlHttpUtil.get(" http://api.example/gunsApi/readAppApi/getHelpAppInfo", mutableMapOf<String,String>("Manufacturer" to getManufacturer(),
            "DeviceProduct" to getDeviceProduct(), "DeviceBrand" to getDeviceBrand()),GetDataCallback(this))
    }
    fun getManufacturer(): String {
        return Build.MANUFACTURER

    }

    fun getDeviceProduct(): String {
        return Build.PRODUCT

    }

    fun getDeviceBrand(): String{
        return Build.BRAND
    }

}
