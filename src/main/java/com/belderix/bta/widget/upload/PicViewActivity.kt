package com.belderix.bta.widget.upload

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import com.belderix.bta.BaseActivity
import com.bumptech.glide.Glide

/**
 * Shows one picture (extra "path": a URL or file path) full screen; a tap closes it.
 */
class PicViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageView = ImageView(this)
        imageView.setBackgroundColor(Color.BLACK)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setOnClickListener { finish() }
        setContentView(imageView)
        Glide.with(this).load(intent.getStringExtra("path")).into(imageView)
    }
}
