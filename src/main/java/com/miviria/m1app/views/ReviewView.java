/*
 * Builds a two-tab pager with a week report and a month report for the previous calendar month,
 * then binds it to the tab strip in the given layout. Month boundaries are worked out from the
 * current local time as epoch seconds before the fragments are created.
 */
package com.miviria.m1app.views;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.R;
import com.miviria.m1app.frgs.ReviewChildFragment;
import com.miviria.m1app.frgs.ReviewWeekFragment;
import com.miviria.m1app.views.utils.TabPagerAdapter;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReviewView {
	public ReviewView(LinearLayout layout, FragmentManager fm) {
        Calendar cal;
        Calendar cal_thisM_start = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat;
        String dateMonth;
        long beforeTime;
        long thisMonthTime;
        long lastMonthTime;

        // get this month time
        cal = Calendar.getInstance();
        // Truncates to midnight on the first day of the current month in the default time zone;
        // the times below are in seconds.
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // cal_thisM_start is the same object as cal, so the later add calls move it too.
        cal_thisM_start = cal;
        beforeTime = cal.getTimeInMillis() / 1000;
        thisMonthTime = beforeTime;

        // last month
        cal.add(Calendar.MONTH, -1);
        // Abbreviated month name in the default locale, taken after cal has moved back one month,
        // so the month tab title names the previous month.
        simpleDateFormat = new SimpleDateFormat("MMM");
        dateMonth = simpleDateFormat.format(cal.getTime());
        lastMonthTime = cal.getTimeInMillis() / 1000;
        beforeTime = lastMonthTime;


        // last last month
        cal.add(Calendar.MONTH, -1);
        // Example: run in the fifth month, thisMonthTime is the start of the fifth, lastMonthTime
        // of the fourth and beforeTime of the third; Calendar.add rolls the year, so in the first
        // month these fall in the previous year.
        beforeTime = cal.getTimeInMillis() / 1000;


		// Titles and fragments are paired by index: week report first, month report second.
		ArrayList<String> dataTitle = new ArrayList<>();
		ArrayList<Fragment> dataFragment = new ArrayList<>();
		
		//Week Report
		dataTitle.add(layout.getContext().getResources().getString(R.string.reviewFrag_weekReport));
		//Month Report
		dataTitle.add(String.format(layout.getContext().getResources().getString(R.string.reviewFrag_monthReport), dateMonth));
		
		dataFragment.add(ReviewWeekFragment.newInstance());

		// Receives, in order, the start of last month, of this month, of the month before last,
		// and of last month again.
		dataFragment.add(ReviewChildFragment.newInstance(lastMonthTime, thisMonthTime, beforeTime, lastMonthTime));

		TabPagerAdapter adapter = new TabPagerAdapter(fm, dataTitle, dataFragment);
		ViewPager pager = (ViewPager)layout.findViewById(R.id.tabFrag_pager);
		pager.setAdapter(adapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) layout.findViewById(R.id.tabFrag_tab);
		tabs.setViewPager(pager);
	}
	
}
