/*
 * Shows the star entries from YCStarTools.list in a three-column grid and closes once one is
 * tapped. The tapped position is saved under "star_position" in MmkvUtils, plus one.
 * YCStarSelectAdapter reads that same key, minus one, to decide which cell shows its selection
 * mark. The key name and the offset must stay the same in both files.
 */
package com.xt.callshow.excellentcolor.ui.constellation

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import app.util.MmkvUtils
import app.util.StatusBar

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_star_select.*

class YCStarSelectActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_star_select
    }
    private var mKKStarSelectAdapter: YCStarSelectAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        StatusBar.setTopPadding(this, rl_top)
        StatusBar.setLightStatusBar(this, true)

        iv_back.setOnClickListener { finish() }

        mKKStarSelectAdapter = YCStarSelectAdapter()

        mKKStarSelectAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int,
            ) {
                // The selected star is stored 1-based
                MmkvUtils.put("star_position", position + 1)

                refreshAndClose()
            }
        })

        recyclerView.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        recyclerView.adapter = mKKStarSelectAdapter
        // The click handler saves positions in this list, so the order of the items decides which
        // star a saved number refers to.
        mKKStarSelectAdapter!!.setNewInstance(YCStarTools.list)
    }

    // Refreshes the selection marks and closes the screen
    private fun refreshAndClose() {
        // Rebinding every cell reruns convert, which rereads "star_position", so the mark moves to
        // the tapped cell before finish runs.
        mKKStarSelectAdapter!!.notifyDataSetChanged()
        finish()
    }

    override fun initData() {
    }
}
