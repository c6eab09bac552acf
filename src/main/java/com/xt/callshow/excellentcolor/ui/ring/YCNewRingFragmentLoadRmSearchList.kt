/*
 * Fetches a list of strings and rebuilds the YCFlowLayout with one inflated tag per string.
 * Clicking a tag hides the keyboard, copies the string into searchContent and the EditText, and
 * records it with searchHiUtils. It then shows the history newest-first or hides the history
 * panel, sets status to "flow", pauses playback and calls toRefreshSearchData. Any exception goes
 * to toException.
 */
package com.xt.callshow.excellentcolor.ui.ring

import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ViewUtils
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.api.VIDEO_URL
import com.xt.callshow.excellentcolor.api.YCommonRetrofitClient
import com.xt.callshow.excellentcolor.model.RmSearchBean
import java.util.HashMap
import java.util.UUID

suspend fun YCNewRingFragment.loadRmSearchList(){
    try {
        val map:HashMap<String,Any> = HashMap();
        map.put("a", "YOUR_APP_KEY");
        map.put("tc", UUID.randomUUID().toString().replace("-",""));
        val list: RmSearchBean = YCommonRetrofitClient(VIDEO_URL).getService().getRmSearchList(map);
        val flowLayout = requireView().findViewById<YCFlowLayout>(R.id.fl_jishenyiqu);
        // Old tags are cleared first, so repeated calls don't stack duplicates.
        flowLayout.removeAllViews();
        // Null data throws here. The catch reports it and the already cleared
        // layout stays empty.
        for (i in 0 until list.data!!.size) {
            // The view is inflated without a parent and is attached by the addView call below.
            val cell = LayoutInflater.from(requireActivity())!!.inflate(R.layout.item_tag,null,false);
            val tv =  cell.findViewById<TextView>(R.id.tv_tag);
            tv.text=list.data!![i];
            requireView().findViewById<YCFlowLayout>(R.id.fl_jishenyiqu).addView(cell);
            // The click lambda captures i, so each tag acts on its own string.
            ViewUtils.setClickAction(tv) {
                toHideSoft()
                searchContent=list.data!![i];
                requireView().findViewById<EditText>(R.id.ring_r).setText(Editable.Factory.getInstance().newEditable(list.data!![i]));
                searchHiUtils!!.addHistory(list.data!![i]);
                val mutableList =  searchHiUtils!!.getHistory();
                // When the history is empty, ll_no_search_history is set to GONE; otherwise it is
                // made visible and the list is refilled.
                if (mutableList.size<=0){
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.GONE;
                }else{
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility=View.VISIBLE;
                    // This reverses the returned list in place, so its last entry is shown first;
                    // for example [a, b, c] is shown as [c, b, a].
                    mutableList.reverse();
                    searchMPHistoryAdapter?.setNewInstance(mutableList as MutableList<String>)
                    searchMPHistoryAdapter?.notifyDataSetChanged();
                    requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter=searchMPHistoryAdapter
                }
                status = "flow";
                // Playback is stopped before a new search starts.
                if (isPlaying())pause();
               toRefreshSearchData()
            }
        }
    }catch (ex: Exception){
        toException(ex);
    }
}
