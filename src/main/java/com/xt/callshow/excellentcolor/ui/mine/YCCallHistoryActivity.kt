/*
 * Shows the stored call-theme video history in a two-column grid and lets the user select and
 * delete entries. Data goes from VideoHistoryManager into mHistoryList through init and dealData,
 * which swap in an empty view when nothing is stored. The edit button first switches the adapter
 * into edit mode, and later taps open a confirmation dialog whose confirm runs deleteHistory, then
 * toDelete, then init again. Deleting the video saved under CallPhoneVideo also clears that
 * setting and posts a setCallPhone event, which this activity receives on the main thread to
 * refresh its rows. The EventBus registration made in initView is undone in onDestroy.
 */
package com.xt.callshow.excellentcolor.ui.mine

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.CallHistoryAdapter
import app.util.LogUtils
import app.util.MmkvUtils
import app.util.StatusBar
import app.util.VideoHistoryManager

import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCDeleteHistoryDialog
import com.xt.callshow.excellentcolor.model.MessageWrap
import com.xt.callshow.excellentcolor.model.VideoListBean
import com.xt.callshow.excellentcolor.phonecall.VideoListActivity
import com.xt.callshow.excellentcolor.ui.base.BaseActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 通话主题历史
 */
class YCCallHistoryActivity : BaseActivity() {
    /**
     * Created on the first non-empty load and reused afterwards; it stays null while the history
     * is empty, so setCanEdit, getNotifi and onEvent do nothing then.
     */
    private var CTAdapter: CallHistoryAdapter? = null
    /**
     * Display list refilled by dealData; its positions are the ones item clicks report and
     * VideoListActivity receives.
     */
    private var mHistoryList: MutableList<VideoListBean.DataDTO?>? = ArrayList()
    /**
     * True until the edit button is first tapped; once false, every later tap opens the delete
     * dialog instead.
     */
    private var canEdit = true
    override fun setLayoutId(): Int {
        return R.layout.activity_yc_call_history
    }

    override fun initData() {
        init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        StatusBar.setTopPadding(this, findViewById(R.id.rl_call_history_top))
        StatusBar.setLightStatusBar(this, true)
        val rcvCallHistory = findViewById<RecyclerView>(R.id.rcv_call_history)
        rcvCallHistory.setLayoutManager(GridLayoutManager(this, 2, RecyclerView.VERTICAL, false))
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { view: View? -> finish() }
        val tvEdit = findViewById<TextView>(R.id.tv_edit)
        tvEdit.setOnClickListener { view: View? ->
            if (canEdit) {
                canEdit = false
                getEdit()
            } else {
                getDelete()
            }
        }
    }

    /**
     * 加载数据
     */
    private fun dealData() {
        // Cleared first so reloading after a deletion does not duplicate entries.
        mHistoryList!!.clear()
        val videoListBeans =
            VideoHistoryManager.getAll()
        // With no history the grid is hidden and the empty view shown, and the method returns
        // before the adapter or listeners are touched.
        if (videoListBeans.size <= 0) {
            val rcRecommendedVideo = findViewById<RecyclerView>(R.id.rcv_call_history)
            rcRecommendedVideo.visibility = View.GONE
            val llNoVideo = findViewById<LinearLayout>(R.id.ll_no_video)
            llNoVideo.visibility = View.VISIBLE
            return
        }
        // Reversed in place, so a stored order A, B, C is shown as C, B, A.
        videoListBeans.reverse()
        mHistoryList!!.addAll(videoListBeans)
        if (CTAdapter == null) {
            CTAdapter = CallHistoryAdapter(this, mHistoryList)
            val rcvCallHistory = findViewById<RecyclerView>(R.id.rcv_call_history)
            rcvCallHistory.setAdapter(CTAdapter)
        } else {
            CTAdapter!!.notifyDataSetChanged()
        }
        if (CTAdapter != null) {
            // Both listeners are set again on every load, replacing the previous ones.
            CTAdapter!!.setOnItemCheckListener(object : CallHistoryAdapter.OnItemCheckListener {
                override fun onItemClick(id: String, checkBox: CheckBox?) {
                    var canDelete = false
                    var historyIds = ""
                    Log.e("historyIds", "" + id)
                    for (item in mHistoryList!!) {
                        if (item!!.isSelected == true) {
                            canDelete = true
                            if (TextUtils.isEmpty(historyIds)) {
                                historyIds = historyIds + id
                                Log.e("historyIds111", historyIds)
                            } else {
                                historyIds = historyIds + "," + id
                                Log.e("goodsIds222", historyIds)
                            }
                        }
                    }
                    // The delete button is enabled only while at least one item in the list is
                    // selected.
                    findViewById<TextView>(R.id.tv_edit).isEnabled = canDelete
                }
            })
            CTAdapter!!.setOnItemClickListener(object : CallHistoryAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Opens the player with the whole displayed list and the tapped position.
                    VideoListActivity.launch(this@YCCallHistoryActivity, mHistoryList!!, position)
                }
            })
        }
    }

    private fun deleteHistory() {
        if (mHistoryList!!.size > 0) {
            var ids = ""
            for (item in mHistoryList!!) {
                if (item!!.isSelected == true) {
                    // Each selected id is followed by a comma, e.g. ids a and b give "a,b,"; the
                    // empty piece after the last comma is skipped in toDelete.
                    ids = ids + item.id + ","
                }
            }
            // Runs even when nothing is selected; an empty string makes toDelete do nothing.
            toDelete(ids)
        }
    }

    private fun getDelete() {
        val deleteHistoryDialog = YCDeleteHistoryDialog(this)
        deleteHistoryDialog.setOnSelectButtonListener(object : YCDeleteHistoryDialog.OnSelectButtonListener {
            // Only the confirm action deletes; leaving the dialog otherwise keeps the selection.
            override fun sure() {
                deleteHistory()
            }
        })
        deleteHistoryDialog.show()
    }

    /**
     * 进入编辑模式，按钮切换为删除
     */
    private fun getEdit() {
        val tvEdit = findViewById<TextView>(R.id.tv_edit)
        // Stays disabled until the item check listener sees a selected item.
        tvEdit.isEnabled = false
        tvEdit.text = "删除"
        setCanEdit(canEdit)
        // Rebinds the rows so they redraw for the new mode.
        getNotifi()
    }

    private fun init() {
        // The edit button is hidden when no history is stored and shown otherwise, and this check
        // runs again after each deletion.
        if(VideoHistoryManager.getAll().size<=0){
            val tvEdit = findViewById<TextView>(R.id.tv_edit)
            tvEdit.visibility = View.GONE
        }else{
            val tvEdit = findViewById<TextView>(R.id.tv_edit)
            tvEdit.visibility = View.VISIBLE
        }

        dealData()
    }

    private fun toDelete(deleteVideoIds: String) {
        if (!TextUtils.isEmpty(deleteVideoIds)) {
            for (selectId in deleteVideoIds.split(",")) {
                if (!TextUtils.isEmpty(selectId)) {
                    findViewById<TextView>(R.id.tv_edit).isEnabled = false
                    val callPhoneVideo = MmkvUtils.getString("CallPhoneVideo")
                    // If the removed entry is the video saved as CallPhoneVideo, that value is
                    // cleared and a setCallPhone event is posted.
                    if (selectId == VideoHistoryManager.getIdByUrl(callPhoneVideo)) {
                        MmkvUtils.put("CallPhoneVideo", "")
                        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                    }
                    val model = VideoHistoryManager
                        .getById(selectId)
                    // The id must exist in VideoHistoryManager; a missing entry makes the non-null
                    // assertion throw.
                    VideoHistoryManager.remove(model!!)
                }
            }
            // Reloads from storage so button visibility, the empty view and the grid match what
            // remains.
            init()
        }
    }

    fun setCanEdit(edit: Boolean) {
        if (CTAdapter != null) {
            CTAdapter!!.setEditMode(edit)
        }
    }

    fun getNotifi() {
        if (CTAdapter != null) {
            // Covers every current position so each row redraws with the adapter's edit mode.
            CTAdapter!!.notifyItemRangeChanged(0, mHistoryList!!.size)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        // Only setCallPhone is handled; toDelete posts this same event, so this screen also
        // refreshes after clearing its own call video.
        if (event.message == "setCallPhone") {
            LogUtils.logDebug("update list " + event.message)
            if (CTAdapter != null) {
                CTAdapter!!.notifyDataSetChanged()
            }
        }
    }
}
