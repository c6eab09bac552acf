/*
 * Pages items horizontally in a RecyclerView. onLayoutChildren and scrollHorizontallyBy both clamp
 * the single scroll state, offsetX, and then call fill, which rebuilds only the pages in view. An
 * item's place comes from its index alone: the page is index / (rows*columns), and the row and
 * column within the page follow from the remainder. The scrollbar methods report offsetX against a
 * range of one page width per page.
 */
package com.xt.callshow.excellentcolor.view.horizontal

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out in pages of rows x columns, filled row by row, pages side by side; one page is
 * as wide and as high as the RecyclerView's inner area, and the list scrolls horizontally.
 */
class HorizontalPageLayoutManager(private val rows: Int, private val columns: Int) :
    RecyclerView.LayoutManager() {

    private val onePage = rows * columns
    private var offsetX = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally(): Boolean = true

    private fun pageWidth(): Int = width - paddingLeft - paddingRight

    private fun pageHeight(): Int = height - paddingTop - paddingBottom

    /**
     * Rounds up: 10 items in 2x3 pages gives (10 + 5) / 6 = 2 pages.
     */
    val totalPages: Int
        get() = (itemCount + onePage - 1) / onePage

    /**
     * This is the last page's left edge. With 3 pages 400 px wide it is 800; with no items or a
     * single page it is 0.
     */
    private fun maxOffset(): Int = maxOf(0, (totalPages - 1) * pageWidth())

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            offsetX = 0
            return
        }
        if (state.isPreLayout) return
        // Clamping here covers removals that shrink the page count while the list is scrolled to a
        // later page.
        offsetX = offsetX.coerceIn(0, maxOffset())
        fill(recycler)
    }

    /**
     * Left edge of an item relative to the first page, before scrolling.
     */
    private fun itemLeft(position: Int): Int {
        val page = position / onePage
        // Example with columns 3 and onePage 6: position 10 is on page 1 with remainder 4, which
        // gives column 1 and, in itemTop, row 1.
        val column = (position % onePage) % columns
        return page * pageWidth() + column * (pageWidth() / columns)
    }

    private fun itemTop(position: Int): Int = ((position % onePage) / columns) * (pageHeight() / rows)

    /**
     * Lays out the items of the pages that show in [offsetX, offsetX + page width] and recycles
     * the rest.
     */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val pageWidth = pageWidth()
        // A zero-sized page would make the divisions below meaningless, so nothing is placed until
        // the view has a size.
        if (pageWidth <= 0 || pageHeight() <= 0) return
        val itemWidth = pageWidth / columns
        val itemHeight = pageHeight() / rows
        val firstPage = offsetX / pageWidth
        // Mid-scroll, two pages can show: with width 400 and offsetX 500, firstPage is 1 and
        // lastPage is 899 / 400 = 2, capped at the last page.
        val lastPage = minOf(totalPages - 1, (offsetX + pageWidth - 1) / pageWidth)
        val from = firstPage * onePage
        val to = minOf(itemCount, (lastPage + 1) * onePage)
        for (position in from until to) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            // The used-space arguments leave exactly one cell, so a MATCH_PARENT item measures
            // itemWidth by itemHeight.
            measureChildWithMargins(
                view,
                pageWidth - itemWidth,
                pageHeight() - itemHeight
            )
            val left = paddingLeft + itemLeft(position) - offsetX
            val top = paddingTop + itemTop(position)
            // Every item gets a full cell whatever its measured size. Pixels left over from
            // integer division stay empty at a page's right edge, for example 1 px when 1000 / 3 =
            // 333.
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight)
        }
        // Views still in scrap were not re-added, so they belong to pages off screen and go back
        // to the pool. toList copies the list first because recycling changes it.
        for (view in recycler.scrapList.toList()) {
            recycler.recycleView(view.itemView)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val newOffset = (offsetX + dx).coerceIn(0, maxOffset())
        // Returns the distance actually scrolled, which is 0 at either end once the clamp holds
        // offsetX.
        val consumed = newOffset - offsetX
        offsetX = newOffset
        fill(recycler)
        return consumed
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State): Int = offsetX

    override fun computeHorizontalScrollRange(state: RecyclerView.State): Int = totalPages * pageWidth()

    override fun computeHorizontalScrollExtent(state: RecyclerView.State): Int = pageWidth()

}
