/*
 * Backs a pager in which each page is a MonthView for one month. instantiateItem turns the page
 * position into a month, using the start date held in attrsBean, and fills the view with that
 * month's dates and row count. destroyItem detaches a page's view and queues it on recycledViews,
 * and instantiateItem takes views from the front of that queue before it builds new ones.
 * viewsByPosition tracks the views attached at each moment. setAttrsBean must be called before the
 * pager asks for any page, because instantiateItem reads attrsBean without a null check.
 */
package app.calendar.pager;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.lib.core.common.calendar.widget.attrs.CalendarAttrs;
import app.lib.core.common.calendar.widget.util.CalendarCellUtils;
import app.lib.core.common.calendar.widget.util.CalendarUtil;

import com.xt.callshow.excellentcolor.diary.calcore.view.MonthView;

import java.util.LinkedList;

import androidx.viewpager.widget.PagerAdapter;

public class CalendarPagerAdapter extends PagerAdapter {

    /**
     * 页面数量
     */
    public int pageCount;

    /**
     * 对象复用
     */
    public LinkedList<MonthView> recycledViews;

    /**
     * Maps each page position to its attached MonthView. instantiateItem adds the entry and
     * destroyItem removes it, so the map only ever holds pages that are live in the container.
     */
    public SparseArray<MonthView> viewsByPosition;
    public CalendarAttrs attrsBean;

    public CalendarPagerAdapter(int pageCount) {
        this.recycledViews = new LinkedList<>();
        this.viewsByPosition = new SparseArray<>();
        this.pageCount = pageCount;
    }

    public SparseArray<MonthView> getViewsByPosition() {
        return viewsByPosition;
    }

    public void setAttrsBean(CalendarAttrs attrsBean) {
        this.attrsBean = attrsBean;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        MonthView monthView = (MonthView) object;
        container.removeView(monthView);
        //将显示过的对象进行回收重复利用
        recycledViews.addLast(monthView);
        viewsByPosition.remove(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MonthView monthView;
        if (!recycledViews.isEmpty()) {
            // 别忘了复用它
            monthView = recycledViews.removeFirst();
        } else {
            monthView = new MonthView(container.getContext());
        }
        // The first and second ints of ym become the first two arguments of getMonthDates and
        // getMonthRows.
        int[] ym = CalendarUtil.position2YearMonth(position, attrsBean.getStartDate()[0], attrsBean.getStartDate()[1]);
        // Attrs and month data are set again on every call, so a recycled view shows this page's
        // month and not the one it held before.
        monthView.setAttrsBean(attrsBean);
        monthView.setMonthData(CalendarUtil.getMonthDates(
                ym[0], ym[1], attrsBean.getMonthOptions()), CalendarCellUtils.getMonthRows(ym[0], ym[1]));
        viewsByPosition.put(position, monthView);
        container.addView(monthView);
        return monthView;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a reference comparison is
        // enough.
        return view == object;
    }
}
