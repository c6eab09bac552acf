// Stand-in for Kotlin Android Extensions (the compiler plugin cannot run on current Kotlin): the views of
// layout activity_main that MainActivity uses.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xt.callshow.excellentcolor.R

/**
 * Each getter calls findViewById on every read, whereas Kotlin Android Extensions caches each
 * found view in the activity.
 */
val Activity.ll_one: LinearLayout get() = findViewById(R.id.ll_one)
val Activity.ll_two: LinearLayout get() = findViewById(R.id.ll_two)
val Activity.ll_three: LinearLayout get() = findViewById(R.id.ll_three)
val Activity.ll_four: LinearLayout get() = findViewById(R.id.ll_four)
val Activity.ll_five: LinearLayout get() = findViewById(R.id.ll_five)
val Activity.tv_one: TextView get() = findViewById(R.id.tv_one)
val Activity.tv_two: TextView get() = findViewById(R.id.tv_two)
val Activity.tv_three: TextView get() = findViewById(R.id.tv_three)
val Activity.tv_four: TextView get() = findViewById(R.id.tv_four)
val Activity.tv_five: TextView get() = findViewById(R.id.tv_five)
val Activity.iv_one: ImageView get() = findViewById(R.id.iv_one)
val Activity.iv_two: ImageView get() = findViewById(R.id.iv_two)
val Activity.iv_three: ImageView get() = findViewById(R.id.iv_three)
val Activity.iv_four: ImageView get() = findViewById(R.id.iv_four)
val Activity.iv_five: ImageView get() = findViewById(R.id.iv_five)
