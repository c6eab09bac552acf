package widget.pager.snap

import androidx.recyclerview.widget.PagerSnapHelper

/**
 * Snaps a full-screen RecyclerView one page per fling (VideoListActivity).
 */
class RecyclerSnapHelper : PagerSnapHelper()
