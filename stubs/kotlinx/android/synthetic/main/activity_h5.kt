// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_h5
// (the compiler plugin cannot run on this Kotlin); only the names YCH5Activity uses.
package kotlinx.android.synthetic.main.activity_h5

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.xt.callshow.excellentcolor.R

/**
 * Looks up on every read; the plugin's synthetic property caches views per activity.
 */
val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.webView: WebView get() = findViewById(R.id.webView)
