package com.xt.callshow.excellentcolor.diary.calcore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.calendar.pager.CalendarPagerAdapter;
import app.lib.core.common.calendar.widget.attrs.CalendarAttrs;
import app.lib.core.common.calendar.widget.util.CalendarCellUtils;
import app.lib.core.common.calendar.widget.util.CalendarUtil;

import com.xt.callshow.excellentcolor.diary.calcore.bean.CalendarDay;
import com.xt.callshow.excellentcolor.diary.calcore.listener.OnPagerChangeListener;
import com.xt.callshow.excellentcolor.diary.calcore.listener.OnSingleChooseListener;

/**
 * A month calendar: a ViewPager of MonthViews, one page per month from the start to the end
 * month of its CalendarAttrs. Call setYearMonth / setDate, then render().
 */
public class CalendarView extends ViewPager {

    private final CalendarAttrs attrsBean = new CalendarAttrs();
    private int[] initYearMonth;
    private CalendarPagerAdapter calendarPagerAdapter;
    private OnSingleChooseListener singleChooseListener;
    private OnPagerChangeListener pagerChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pagerChangeListener != null) {
                    pagerChangeListener.onPagerChange(position, CalendarUtil.position2YearMonth(position,
                            attrsBean.getStartDate()[0], attrsBean.getStartDate()[1]));
                }
            }
        });
    }

    private static int[] parse(String date) {
        String[] parts = date.split("\\.");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    /**
     * The month shown first, "year.month".
     */
    public void setYearMonth(String yearMonth) {
        initYearMonth = parse(yearMonth);
    }

    /**
     * The chosen day, "year.month.day".
     */
    public void setDate(String date) {
        attrsBean.setSingleDate(parse(date));
    }

    public void render() {
        int[] start = attrsBean.getStartDate();
        int[] end = attrsBean.getEndDate();
        calendarPagerAdapter = new CalendarPagerAdapter(
                CalendarUtil.yearMonth2Position(end[0], end[1], start[0], start[1]) + 1);
        calendarPagerAdapter.setAttrsBean(attrsBean);
        setAdapter(calendarPagerAdapter);
        int[] shown = initYearMonth != null ? initYearMonth : attrsBean.getSingleDate();
        if (shown != null) {
            setCurrentItem(CalendarUtil.yearMonth2Position(shown[0], shown[1], start[0], start[1]), false);
        }
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        this.singleChooseListener = listener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        this.pagerChangeListener = listener;
    }

    public void previousMonth() {
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);
        }
    }

    public void nextMonth() {
        if (calendarPagerAdapter != null && getCurrentItem() < calendarPagerAdapter.getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
    }

    /**
     * Rebuilds the month data of the pages on screen and redraws them.
     */
    public void refresh() {
        if (calendarPagerAdapter == null) return;
        SparseArray<MonthView> views = calendarPagerAdapter.getViewsByPosition();
        for (int i = 0; i < views.size(); i++) {
            int[] ym = CalendarUtil.position2YearMonth(views.keyAt(i),
                    attrsBean.getStartDate()[0], attrsBean.getStartDate()[1]);
            views.valueAt(i).setMonthData(CalendarUtil.getMonthDates(ym[0], ym[1], attrsBean.getMonthOptions()),
                    CalendarCellUtils.getMonthRows(ym[0], ym[1]));
        }
    }

    /**
     * Called by a MonthView when one of its days is tapped; the choice is already in the attrs.
     */
    void onDayChosen(MonthView view, CalendarDay day) {
        SparseArray<MonthView> views = calendarPagerAdapter.getViewsByPosition();
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).invalidate();
        }
        if (singleChooseListener != null) {
            singleChooseListener.onSingleChoose(view, day);
        }
    }

    /**
     * With a height that is not fixed, the pager takes the height of its tallest page.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The first pass adds the pages; then the pager takes their own height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
