// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_yc_mine
// (the compiler plugin cannot run on this Kotlin); only the names YCMineActivity uses.
package kotlinx.android.synthetic.main.activity_yc_mine

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.xt.callshow.excellentcolor.R

/**
 * Every read calls findViewById again; the plugin's synthetic properties cache found views per
 * activity.
 */
val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.iv_sz_qchc: TextView get() = findViewById(R.id.iv_sz_qchc)
val Activity.iv_update_right: TextView get() = findViewById(R.id.iv_update_right)
val Activity.rl_update: RelativeLayout get() = findViewById(R.id.rl_update)
val Activity.rl_sz_qchc: RelativeLayout get() = findViewById(R.id.rl_sz_qchc)
val Activity.cb_push: CheckBox get() = findViewById(R.id.cb_push)
val Activity.rl_delete: RelativeLayout get() = findViewById(R.id.rl_delete)
val Activity.rl_delete_user: RelativeLayout get() = findViewById(R.id.rl_delete_user)
