// Stand-in for the Kotlin Android Extensions synthetic properties of layout qh_main_fragment_year
// (the compiler plugin cannot run on this Kotlin version).
package kotlinx.android.synthetic.main.qh_main_fragment_year

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.xt.callshow.excellentcolor.R

/**
 * requireView() throws when the fragment has no view; the plugin's property gives null instead.
 */
val Fragment.rl_year_top: RelativeLayout get() = requireView().findViewById(R.id.rl_year_top)
val Fragment.tv_today_history_recycler: RecyclerView get() = requireView().findViewById(R.id.tv_today_history_recycler)
val Fragment.tv_today_history_date_before: TextView get() = requireView().findViewById(R.id.tv_today_history_date_before)
val Fragment.tv_today_history_date_after: TextView get() = requireView().findViewById(R.id.tv_today_history_date_after)
val Fragment.tv_today_history_date: TextView get() = requireView().findViewById(R.id.tv_today_history_date)
