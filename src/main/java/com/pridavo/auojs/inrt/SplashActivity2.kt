/*
 * First screen: it asks for storage and phone-state permissions and then hands off to
 * SplashActivity. The enter button is hidden here. When Pref.isFirstUsing is true, main is posted
 * with a 500 ms delay; otherwise it runs at once. checkPermission requests only the permissions
 * that are still denied, and proceed then starts SplashActivity and finishes this screen.
 */
package com.pridavo.auojs.inrt

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

class SplashActivity2 : AppCompatActivity() {
    private var enter: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        enter = findViewById(R.id.enter)
        enter!!.visibility = View.INVISIBLE

        val slug = findViewById<TextView>(R.id.slug)
        val typeface = Typeface.createFromAsset(assets, "roboto_medium.ttf")
        slug.typeface = typeface

        if (!Pref.isFirstUsing) {
            main()
        } else {
            // Handler() with no argument binds to the current thread's looper, here the main
            // thread, so main runs on the UI thread.
            Handler().postDelayed(object : Runnable{
                override fun run() {
                    main()
                }

            }, INIT_TIMEOUT)
        }
    }

    private fun main() {
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    private fun proceed() {
        startActivity(Intent(this, SplashActivity::class.java))
        // Finishing keeps this screen off the back stack, so pressing back in SplashActivity does
        // not return here.
        finish()
    }

    /**
     * The request code and grant results are not checked, so denying a permission still moves on
     * to SplashActivity.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        proceed()
    }

    private fun checkPermission(vararg permissions: String) {
        // Below Android M, permissions are granted at install time, so the flow goes straight on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val requestPermissions = getRequestPermissions(permissions)
            if (requestPermissions.isNotEmpty()) {
                requestPermissions(requestPermissions, PERMISSION_REQUEST_CODE)
            } else {
                proceed()
            }
        } else {
            proceed()
        }
    }

    @RequiresApi(android.os.Build.VERSION_CODES.M)
    private fun getRequestPermissions(permissions: Array<out String>): Array<String> {
        val list = ArrayList<String>()
        for (permission in permissions) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                list.add(permission)
            }
        }
        return list.toTypedArray()
    }

    companion object {
        private const val INIT_TIMEOUT: Long = 500
        private const val PERMISSION_REQUEST_CODE = 11186
    }
}
