/*
 * Robolectric tests of SplashActivity2's permission step. After a short delay, it asks for
 * whichever of READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE is still denied, then starts
 * SplashActivity and finishes, whatever the answer. The tests advance the main looper by hand to
 * get past that delay.
 */
package com.pridavo.auojs.inrt

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivity2Test {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun asksForTheDeniedPermissionsThenGoesOnWhateverTheAnswer() {
        // With phone state already granted, only storage is left to ask for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val first = Robolectric.buildActivity(SplashActivity2::class.java).setup().get()
        // Nothing is requested during setup; the request comes from a delayed post on the main
        // looper.
        assertNull(shadowOf(first).lastRequestedPermission)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val request = shadowOf(first).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        // The denial is fed back as the user's answer.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial still leads on to SplashActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        // The denial is not remembered: a new instance asks again.
        val later = Robolectric.buildActivity(SplashActivity2::class.java).setup().get()
        assertNotNull(shadowOf(later).lastRequestedPermission)
    }

    @Test
    fun withEveryPermissionGrantedGoesOnWithoutAsking() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(SplashActivity2::class.java).setup().get()
        // Even with nothing to ask, going on waits for the looper to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
