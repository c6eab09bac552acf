// Stand-in for the Kotlin Android Extensions synthetic properties of layout ycactivity_item_video
// (the compiler plugin cannot run on this Kotlin); only the names YCItemVideoActivity uses.
package kotlinx.android.synthetic.main.ycactivity_item_video

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xt.callshow.excellentcolor.R

/**
 * findViewById runs on every read here; Kotlin Android Extensions caches each found view per
 * activity.
 */
val Activity.rl_item_top: RelativeLayout get() = findViewById(R.id.rl_item_top)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.rcv_video: RecyclerView get() = findViewById(R.id.rcv_video)
val Activity.ll_no_network: LinearLayout get() = findViewById(R.id.ll_no_network)
val Activity.tv_try_again: TextView get() = findViewById(R.id.tv_try_again)
