/*
 * Evaluates the main.js asset in a fresh Rhino scope on whatever thread runs it, with the activity
 * exposed to the script. Errors from opening or running the script are logged, not thrown.
 */
package com.pridavo.auojs.inrt

import android.app.Activity
import android.util.Log
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject

/** Runs the app's bundled script with Rhino, with the activity reachable as "activity". */
class ScriptRunnable(private val activity: Activity) : Runnable {

    override fun run() {
        // Context.enter ties a Rhino context to the current thread, and the exit in finally must
        // pair with it on that same thread.
        val context = Context.enter()
        try {
            // Android can't load the classes that Rhino compiles, so the script is interpreted.
            context.optimizationLevel = -1
            val scope = context.initStandardObjects()
            ScriptableObject.putProperty(scope, "activity", Context.javaToJS(activity, scope))
            val script = activity.assets.open(SCRIPT).bufferedReader().use { it.readText() }
            context.evaluateString(scope, script, SCRIPT, 1, null)
        } catch (e: Exception) {
            // A failing script is logged under TAG and does not end the thread that runs it.
            Log.e(TAG, "The script failed", e)
        } finally {
            Context.exit()
        }
    }

    companion object {
        private const val TAG = "ScriptRunnable"
        private const val SCRIPT = "main.js"
    }
}
