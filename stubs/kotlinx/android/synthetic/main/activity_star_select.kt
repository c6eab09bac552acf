// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_star_select
// (the compiler plugin cannot run on this Kotlin version).
package kotlinx.android.synthetic.main.activity_star_select

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.xt.callshow.excellentcolor.R

/**
 * Uncached lookup on every read; the plugin caches views per activity.
 */
val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
