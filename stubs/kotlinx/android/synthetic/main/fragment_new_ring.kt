// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_new_ring
// (the compiler plugin cannot run on this Kotlin); only the names YCNewRingFragment uses.
package kotlinx.android.synthetic.main.fragment_new_ring

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xt.callshow.excellentcolor.R

/**
 * requireView() throws IllegalStateException while the fragment has no view, before onCreateView
 * returns or after onDestroyView, where a Kotlin Android Extensions property gives null then; it
 * also searches on every read, while the plugin caches views per fragment.
 */
val Fragment.rl_new_ring_top: RelativeLayout get() = requireView().findViewById(R.id.rl_new_ring_top)
val Fragment.rl_ring: RelativeLayout get() = requireView().findViewById(R.id.rl_ring)
val Fragment.rcv_hot_ring: RecyclerView get() = requireView().findViewById(R.id.rcv_hot_ring)
val Fragment.rcv_new_ring: RecyclerView get() = requireView().findViewById(R.id.rcv_new_ring)
val Fragment.re_ring_sslb: RecyclerView get() = requireView().findViewById(R.id.re_ring_sslb)
val Fragment.re_ring_ssls: RecyclerView get() = requireView().findViewById(R.id.re_ring_ssls)
val Fragment.ll_ring_new: LinearLayout get() = requireView().findViewById(R.id.ll_ring_new)
val Fragment.ll_ring_hot: LinearLayout get() = requireView().findViewById(R.id.ll_ring_hot)
val Fragment.ll_ring_dy: LinearLayout get() = requireView().findViewById(R.id.ll_ring_dy)
val Fragment.ll_ring_lx: LinearLayout get() = requireView().findViewById(R.id.ll_ring_lx)
val Fragment.ll_ring_more: LinearLayout get() = requireView().findViewById(R.id.ll_ring_more)
val Fragment.rr_ring: RelativeLayout get() = requireView().findViewById(R.id.rr_ring)
val Fragment.ll_ring_qkls: LinearLayout get() = requireView().findViewById(R.id.ll_ring_qkls)
val Fragment.tv_new_song: TextView get() = requireView().findViewById(R.id.tv_new_song)
val Fragment.tv_recommend_song: TextView get() = requireView().findViewById(R.id.tv_recommend_song)
val Fragment.tv_try_again: TextView get() = requireView().findViewById(R.id.tv_try_again)
val Fragment.tv_cancel: TextView get() = requireView().findViewById(R.id.tv_cancel)
val Fragment.wss: TextView get() = requireView().findViewById(R.id.wss)
val Fragment.yc1: SmartRefreshLayout get() = requireView().findViewById(R.id.yc1)
val Fragment.refreshLayout2: SmartRefreshLayout get() = requireView().findViewById(R.id.refreshLayout2)
val Fragment.yc2: LinearLayout get() = requireView().findViewById(R.id.yc2)
val Fragment.yc3: LinearLayout get() = requireView().findViewById(R.id.yc3)
val Fragment.ring_r: EditText get() = requireView().findViewById(R.id.ring_r)
val Fragment.ll_no_network: LinearLayout get() = requireView().findViewById(R.id.ll_no_network)
val Fragment.ll_no_search_history: LinearLayout get() = requireView().findViewById(R.id.ll_no_search_history)
val Fragment.vpager: ViewPager get() = requireView().findViewById(R.id.vpager)
