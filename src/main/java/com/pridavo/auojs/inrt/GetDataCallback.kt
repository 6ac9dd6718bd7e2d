/*
 * Decides what happens after the device-info request sent by SplashActivity.getData: prompt the
 * user to enable the accessibility service, or start the script. A failed request and an empty
 * body both lead to a plain prompt that cannot be dismissed. A JSON body with "imgurl" and "msg"
 * instead gets a modal dialog showing that text and the image loaded with Glide, and tapping the
 * image opens ImageViewActivity. In every branch, an already enabled service skips the dialog and
 * calls activity.runScript. In the dialogs, agreeing opens the accessibility settings and
 * disagreeing finishes the activity.
 */
package com.pridavo.auojs.inrt

import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pridavo.auojs.inrt.autojs.AccessibilityServiceTool
import com.pridavo.auojs.inrt.urlhttp.CallBackUtil
import org.json.JSONException
import org.json.JSONObject
import android.content.Intent
import android.os.Bundle

class GetDataCallback(private val activity: SplashActivity) : CallBackUtil.CallBackString(){

    /**
     * Neither code nor errorMessage is read; only the service state picks between the prompt and
     * running the script. onResponse also routes malformed bodies here.
     */
    override fun onFailure(code:Int,errorMessage:String){
        val enable=AccessibilityServiceTool.isAccessibilityServiceEnabled(activity)
        if (!enable) {
            Toast.makeText(activity, "未获取无障碍权限", Toast.LENGTH_LONG).show()
            val dialog = MaterialDialog(activity)

            dialog.title(R.string.text_need_to_enable_accessibility_service)
            dialog.message(R.string.explain_accessibility_permission)
            // Together with cancelable(false), this means back presses and outside taps do not
            // close the dialog, so the user must agree or disagree.
            dialog.cancelOnTouchOutside(false)
            dialog.cancelable(false)
            dialog.positiveButton(R.string.text_agree, click = { AccessibilityServiceTool.goToAccessibilitySetting() })
            dialog.negativeButton(R.string.text_disagree, click = { activity.finish() })
            dialog.debugMode(false)
            dialog.show()
        } else {
            activity.runScript()
        }
    }
    override fun onResponse(response:String){
        Log.d("onResponse", response)

        // An empty body repeats the onFailure logic inline rather than calling it.
        if (TextUtils.isEmpty(response)) {

            val enable=AccessibilityServiceTool.isAccessibilityServiceEnabled(activity)
            if (!enable) {
                Toast.makeText(activity, "未获取无障碍权限", Toast.LENGTH_LONG).show()
                val dialog = MaterialDialog(activity)

                dialog.title(R.string.text_need_to_enable_accessibility_service)
                dialog.message(R.string.explain_accessibility_permission)
                dialog.cancelOnTouchOutside(false)
                dialog.cancelable(false)
                dialog.positiveButton(R.string.text_agree, click = { AccessibilityServiceTool.goToAccessibilitySetting() })
                dialog.negativeButton(R.string.text_disagree, click = { activity.finish() })
                dialog.debugMode(false)
                dialog.show()
            } else {
                activity.runScript()
            }
        }
        else{
            // A body that is not a JSON object with "imgurl" and "msg" gets the plain prompt.
            val json=try { JSONObject(response) } catch (e: JSONException) { JSONObject() }
            // The 0 and the body handed to onFailure are ignored there, so this only reruns the
            // service check.
            if (!json.has("imgurl") || !json.has("msg")) return onFailure(0, response)
            val imageUrl=json.getString("imgurl")
            val jsonText=json.getString("msg")

            Log.d("onResponseImage", imageUrl)
            Log.d("onResponseText", jsonText)

            val enable=AccessibilityServiceTool.isAccessibilityServiceEnabled(activity)


            if (!enable) {
                Toast.makeText(activity, "未获取无障碍权限", Toast.LENGTH_LONG).show()
                // This dialog does not set cancelable or cancelOnTouchOutside, so the library
                // defaults apply here.
                val dialog = MaterialDialog(activity, ModalDialog)


                dialog.title(R.string.text_need_to_enable_accessibility_service)
                dialog.customView(R.layout.custom_view)
                dialog.positiveButton(R.string.text_agree, click = { AccessibilityServiceTool.goToAccessibilitySetting() })
                dialog.negativeButton(R.string.text_disagree, click = { activity.finish() })
                // debugMode is the flag SplashActivity reads from its preferences in onCreate.
                dialog.debugMode(activity.debugMode)
                dialog.show()
                // The views are looked up after show, in the layout installed by customView above,
                // so both ids must exist in R.layout.custom_view.
                val customView = dialog.getCustomView()
                val tv_content = customView.findViewById<TextView>(R.id.tv_content)
                tv_content.text = jsonText
                val image_content = customView.findViewById<ImageView>(R.id.image_content)
                val requestOptions = RequestOptions().fitCenter()
                // fitCenter scales the image to fit inside the view and keeps its aspect ratio.
                // Glide.with(activity) ties the load to the activity's lifecycle.
                Glide.with(activity).load(imageUrl).apply(requestOptions).into(image_content)
                image_content.setOnClickListener {
                    val intent = Intent(activity, ImageViewActivity::class.java)
                    val bundle = Bundle()
                    // The URL is passed under the extra key "imageUrl", so the receiving activity
                    // must read that same key.
                    bundle.putString("imageUrl", imageUrl)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                }

            } else {
                activity.runScript()
            }
        }
    }

}
