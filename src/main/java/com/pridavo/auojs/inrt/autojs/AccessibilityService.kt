/*
 * An accessibility service that ignores every event. Only whether it is enabled matters, and
 * AccessibilityServiceTool checks that.
 */
package com.pridavo.auojs.inrt.autojs

import android.view.accessibility.AccessibilityEvent

/** The service that the user turns on so that the bundled script may run. */
class AccessibilityService : android.accessibilityservice.AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent) {}

    override fun onInterrupt() {}
}
