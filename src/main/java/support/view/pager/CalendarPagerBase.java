package support.view.pager;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the month pager's adapter: a plain ViewPager adapter.
 */
public abstract class CalendarPagerBase extends PagerAdapter {
}
