/*
 * A full-screen viewer for one image: its only view is an ImageView, and Glide fills it from the
 * URL in the intent's imageUrl extra.
 */
package com.pridavo.auojs.inrt

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** Shows the help image of the "imageUrl" extra whole. */
class ImageViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageView = ImageView(this)
        setContentView(imageView)
        // fitCenter scales the image to fit inside the view and keeps its aspect ratio.
        Glide.with(this).load(intent.getStringExtra("imageUrl")).apply(RequestOptions().fitCenter()).into(imageView)
    }
}
