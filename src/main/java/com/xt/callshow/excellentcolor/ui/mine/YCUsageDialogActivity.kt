/*
 * Shows the usage layout as a full-width panel pinned to the bottom of the window. The frame
 * animation in iv_usage_anim plays from creation until the activity is destroyed.
 */
package com.xt.callshow.excellentcolor.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.xt.callshow.excellentcolor.R

class YCUsageDialogActivity: AppCompatActivity() {

    var drawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yc_dialog_usage)
        // Gravity and size are set after setContentView so the window attributes apply to the
        // inflated layout.
        window.setGravity(Gravity.BOTTOM)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
        val ivUsageAnim = findViewById<ImageView>(R.id.iv_usage_anim)
        // The cast assumes the image holds an AnimationDrawable, and onCreate throws if it does
        // not.
        drawable = ivUsageAnim.drawable as AnimationDrawable
        drawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The animation is stopped only if it was created and is still running.
        if (drawable!=null){
            if (drawable!!.isRunning){
                drawable!!.stop()
            }
        }
    }
}
