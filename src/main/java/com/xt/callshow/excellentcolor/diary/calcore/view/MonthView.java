package com.xt.callshow.excellentcolor.diary.calcore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.lib.core.common.calendar.widget.attrs.CalendarAttrs;

import com.xt.callshow.excellentcolor.diary.calcore.bean.CalendarDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One month as a grid of 7 columns, weeks from Sunday. A tap on a day of the month makes it the
 * chosen day and reports it to the CalendarView holding this page.
 */
public class MonthView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint chosenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cellHeight;

    private CalendarAttrs attrsBean;
    private List<CalendarDay> dates = new ArrayList<>();
    private int rows = 6;

    public MonthView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        cellHeight = 44 * density;
        textPaint.setTextSize(15 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        chosenPaint.setColor(0xFFFF8A3D);
    }

    public void setAttrsBean(CalendarAttrs attrsBean) {
        this.attrsBean = attrsBean;
    }

    /**
     * @param dates rows x 7 cells; a null cell stays empty
     */
    public void setMonthData(List<CalendarDay> dates, int rows) {
        this.dates = dates;
        this.rows = rows;
        requestLayout();
        invalidate();
    }

    public List<CalendarDay> getDates() {
        return dates;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (rows * cellHeight);
        setMeasuredDimension(width, height);
    }

    private boolean isChosen(CalendarDay day) {
        return attrsBean != null && attrsBean.getSingleDate() != null
                && day.getType() == CalendarDay.CURRENT_MONTH
                && Arrays.equals(attrsBean.getSingleDate(), day.getDate());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float rowHeight = rows == 0 ? 0 : getHeight() / (float) rows;
        for (int i = 0; i < dates.size(); i++) {
            CalendarDay day = dates.get(i);
            if (day == null) continue;
            float cx = (i % 7 + 0.5f) * cellWidth;
            float cy = (i / 7 + 0.5f) * rowHeight;
            if (isChosen(day)) {
                canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.4f, chosenPaint);
                textPaint.setColor(0xFFFFFFFF);
            } else if (day.getType() == CalendarDay.CURRENT_MONTH) {
                textPaint.setColor(0xFF333333);
            } else {
                textPaint.setColor(0xFFBBBBBB);
            }
            canvas.drawText(String.valueOf(day.getDay()), cx,
                    cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    /**
     * The cell under a point, or null outside the grid or on an empty cell.
     */
    private CalendarDay dayAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0 || rows == 0) return null;
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / (float) rows));
        int index = row * 7 + col;
        if (col < 0 || col > 6 || index < 0 || index >= dates.size()) return null;
        return dates.get(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            CalendarDay day = dayAt(event.getX(), event.getY());
            // Only days of this month can be chosen.
            if (day != null && day.getType() == CalendarDay.CURRENT_MONTH) {
                if (attrsBean != null) attrsBean.setSingleDate(day.getDate());
                ViewParent parent = getParent();
                if (parent instanceof CalendarView) {
                    ((CalendarView) parent).onDayChosen(this, day);
                } else {
                    invalidate();
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
