/*
 * setUpRecycleView installs a fling listener and a scroll listener that share startOffset and
 * lastPage. A drag records its start offset, and a fling then picks the next, previous or same
 * page from that offset and the direction, and scrolls there. When scrolling goes idle off a page
 * boundary it snaps to the nearest page. When it goes idle on a boundary, it reports the page if
 * it changed. updatePageInfo resets the counters from the current position.
 */
package com.common.lib.util.view.pager

import androidx.recyclerview.widget.RecyclerView

/**
 * Page snapping for a horizontally paged RecyclerView (one page = the scroll extent, as a
 * HorizontalPageLayoutManager reports it): a fling or a drag ends on a whole page, and the page
 * index goes to the listeners whenever scrolling stops on another page.
 */
class PageScrollHelper {

    interface OnPageChangeListener {
        fun onPageChange(index: Int)
    }

    /**
     * null until setUpRecycleView is called; offset and extent then read as 0, and nothing
     * scrolls.
     */
    private var recyclerView: RecyclerView? = null
    private val listeners = ArrayList<OnPageChangeListener>()
    private var lastPage = 0
    /**
     * Offset when the current drag or fling started.
     */
    private var startOffset = 0

    private val onFlingListener = object : RecyclerView.OnFlingListener() {
        override fun onFling(velocityX: Int, velocityY: Int): Boolean {
            val extent = pageExtent()
            if (extent <= 0) return false
            val base = startOffset / extent
            // With extent 1080 and startOffset 2160, base is 2: right flings go to 3 and left
            // flings to 1. From 2500, a left fling returns to 2.
            val page = when {
                velocityX > 0 -> base + 1
                velocityX < 0 && startOffset % extent == 0 -> base - 1
                else -> base
            }
            scrollToPage(page.coerceIn(0, maxOf(0, pageCount - 1)))
            // Returning true consumes the fling, so RecyclerView does not run its own.
            return true
        }
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val extent = pageExtent()
            if (extent <= 0) return
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                startOffset = offset()
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val offset = offset()
                if (offset % extent != 0) {
                    // A drag let go between pages: settle on the nearer one.
                    scrollToPage(((offset + extent / 2) / extent).coerceIn(0, maxOf(0, pageCount - 1)))
                    return
                }
                startOffset = offset
                val page = offset / extent
                if (page != lastPage) {
                    lastPage = page
                    listeners.forEach { it.onPageChange(page) }
                }
            }
        }
    }

    fun setUpRecycleView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.onFlingListener = onFlingListener
        recyclerView.addOnScrollListener(onScrollListener)
    }

    /**
     * Starts counting pages afresh from the current scroll position.
     */
    fun updatePageInfo() {
        val extent = pageExtent()
        startOffset = offset()
        lastPage = if (extent > 0) startOffset / extent else 0
    }

    private fun offset(): Int = recyclerView?.computeHorizontalScrollOffset() ?: 0

    private fun pageExtent(): Int = recyclerView?.computeHorizontalScrollExtent() ?: 0

    /**
     * Pages the current data fills, read from the list each time.
     */
    val pageCount: Int
        get() {
            val extent = pageExtent()
            if (extent <= 0) return 0
            // A range of 3240 over an extent of 1080 gives 3 pages; a partly filled last page is
            // not counted.
            return (recyclerView?.computeHorizontalScrollRange() ?: 0) / extent
        }

    fun scrollToPage(index: Int) {
        val rv = recyclerView ?: return
        val extent = pageExtent()
        if (extent <= 0) return
        val dx = index * extent - offset()
        // No scroll starts when the list is already on the page, so no idle event follows.
        if (dx != 0) rv.smoothScrollBy(dx, 0)
    }

    fun addOnPageChangeListener(listener: OnPageChangeListener) {
        listeners.add(listener)
    }
}
