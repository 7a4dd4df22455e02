/*
 * Shows a bottom popup with year, month and day wheels, and reports the chosen date to a listener
 * when the select button is pressed. Wheel positions are indexes offset from each wheel's minimum:
 * year index plus 1970, month and day index plus 1. The constructor captures today's date once,
 * and the wheels' upper bounds are derived from it. When a year or month scroll finishes, the
 * month and day ranges are recomputed and out-of-range positions are pulled back inside them.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.view.wheel.adapters.NumericWheelAdapter;
import com.sellalia.view.wheel.views.OnWheelChangedListener;
import com.sellalia.view.wheel.views.OnWheelScrollListener;
import com.sellalia.view.wheel.views.WheelView;

import java.util.Calendar;

public class DatePickerPopup extends PopupWindow implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	private static final String TAG = DatePickerPopup.class.getSimpleName();
	private final Context context;
	private final int initialYear;
	private final int initialMonth;
	private final int initialDay;
	private final DatePickerPopup.DateSelectListener listener;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private DateWheelAdapter yearAdapter;
	private DateWheelAdapter dayAdapter;
	private DateWheelAdapter monthAdapter;
	/**
	 * Today's date, fixed at construction; currentMonth is 1-based because Calendar.MONTH counts
	 * from 0 and gets one added.
	 */
	private final int currentYear;
	private final int currentMonth;
	private final int currentDay;

	public DatePickerPopup(Context context, int initYear, int initMonth, int initDay, DateSelectListener listener) {
		this.context = context;
		initialYear = initYear;
		initialMonth = initMonth;
		initialDay = initDay;
		this.listener = listener;
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// createView reads the current date fields, so they must be assigned before this call.
		setContentView(createView());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.GRAY));
		setAnimationStyle(android.R.style.Animation_Dialog);
		update();
	}

	private View createView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater no layout can be built, and the null returned becomes the popup's
		// content.
		if (inflater == null) {
			DebugLog.logDebug(TAG, "ContractPoupWindow: inflater is empty");
			return null;
		}
		View layout = inflater.inflate(LayoutResources.ql_view_date_picker, new LinearLayout(context), false);
		layout.findViewById(ViewIdResources.btn_select).setOnClickListener(this);

		// year wheel items start at 1970
		yearWheel = (WheelView) layout.findViewById(ViewIdResources.wh_year);
		// Years run from 1970 to the current year. The starting index is the initial year minus
		// 1970, so a year two past 1970 gives index 2.
		yearAdapter = new DateWheelAdapter(context, initialYear - 1970, 16, 20, 1970, currentYear);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setVisibleItems(3);
		yearWheel.setCurrentItem(initialYear - 1970);
		yearWheel.addScrollingListener(this);
		yearWheel.addChangingListener(this);

		monthWheel = (WheelView) (layout.findViewById(ViewIdResources.wh_month));
		// Months run from 1 to getMonthLimit and show as two digits through "%02d", so 3 reads as
		// 03; the index is the month minus 1.
		monthAdapter = new DateWheelAdapter(context, initialMonth - 1, 16, 20, 1, getMonthLimit(initialYear, currentYear), "%02d");
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setVisibleItems(3);
		monthWheel.setCurrentItem(initialMonth - 1);
		monthWheel.addChangingListener(this);
		monthWheel.addScrollingListener(this);

		dayWheel = (WheelView) (layout.findViewById(ViewIdResources.wh_day));
		// Days stop at today when the initial year and month are the current ones, and otherwise
		// at the month's full length.
		dayAdapter = new DateWheelAdapter(context, initialDay - 1, 16, 20, 1, getMaxSelectableDay(initialYear, initialMonth, currentYear, currentMonth), "%02d");
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setVisibleItems(3);
		dayWheel.setCurrentItem(initialDay - 1);
		// The day wheel gets no scrolling listener, so finishing a day scroll never triggers a
		// range recalculation.
		dayWheel.addChangingListener(this);
		return layout;
	}

	@Override
	public void onScrollingStarted(WheelView ww) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {

		// Converts indexes back to values; these readings are taken before any clamping below.
		int year = yearWheel.getCurrentItem() + 1970;
		int month = monthWheel.getCurrentItem() + 1;
		int day = dayWheel.getCurrentItem() + 1;


		if (wheel == yearWheel) {
			// A past year opens all twelve months. The current year caps months at currentMonth
			// and pulls a later month back to it; for example, month 9 with currentMonth 5 moves
			// to index 4.
			if (year < currentYear) {
				monthAdapter.setMaxValue(12);
				monthAdapter.setMinValue(1);
				monthAdapter.notifyDataChanged();
				// Re-applies the wheel's own index after the data change and mirrors it into the
				// adapter so both stay in step.
				monthWheel.setCurrentItem(monthWheel.getCurrentItem());
				monthAdapter.setCurrentIndex(monthWheel.getCurrentItem());
			} else if (year == currentYear) {
				monthAdapter.setMaxValue(currentMonth);
				monthAdapter.setMinValue(1);
				monthAdapter.notifyDataChanged();
				if (month > currentMonth) {
					monthWheel.setCurrentItem(currentMonth - 1);
					monthAdapter.setCurrentIndex(currentMonth - 1);
				} else {
					monthWheel.setCurrentItem(monthWheel.getCurrentItem());
					monthAdapter.setCurrentIndex(monthWheel.getCurrentItem());
				}
			}


			// The day bound comes from the year and month read on entry; a day beyond it is moved
			// to the last allowed index.
			dayAdapter.setMaxValue(getMaxSelectableDay(year, month, currentYear, currentMonth));
			dayAdapter.setMinValue(1);
			dayAdapter.notifyDataChanged();

			if (day > getMaxSelectableDay(year, month, currentYear, currentMonth)) {
				dayWheel.setCurrentItem(getMaxSelectableDay(year, month, currentYear, currentMonth) - 1);
				dayAdapter.setCurrentIndex(getMaxSelectableDay(year, month, currentYear, currentMonth) - 1);
			} else {
				dayWheel.setCurrentItem(dayWheel.getCurrentItem());
				dayAdapter.setCurrentIndex(dayWheel.getCurrentItem());
			}
		} else if (wheel == monthWheel) {
			// A past year, or a month before the current one, allows the month's full length of days.
			if (year < currentYear || month < currentMonth) {
				dayAdapter.setMaxValue(getDaysInMonth(year, month));
				dayAdapter.setMinValue(1);
				dayAdapter.notifyDataChanged();
				if (day > getMaxSelectableDay(year, month, currentYear, currentMonth)) {
					dayWheel.setCurrentItem(getMaxSelectableDay(year, month, currentYear, currentMonth) - 1);
					dayAdapter.setCurrentIndex(getMaxSelectableDay(year, month, currentYear, currentMonth) - 1);
				} else {
					dayWheel.setCurrentItem(dayWheel.getCurrentItem());
					dayAdapter.setCurrentIndex(dayWheel.getCurrentItem());
				}
			} else if (month == currentMonth) {
				dayAdapter.setMaxValue(getMaxSelectableDay(year, month, currentYear, currentMonth));
				dayAdapter.setMinValue(1);
				dayAdapter.notifyDataChanged();
				if (day > getMaxSelectableDay(year, month, currentYear, currentMonth)) {
					dayWheel.setCurrentItem(getMaxSelectableDay(year, month, currentYear, currentMonth) - 1);
					dayAdapter.setCurrentIndex(getMaxSelectableDay(year, month, currentYear, currentMonth) - 1);
				} else {
					dayWheel.setCurrentItem(dayWheel.getCurrentItem());
					dayAdapter.setCurrentIndex(dayWheel.getCurrentItem());
				}
			}
		}
	}

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		// Mirrors each wheel change into that wheel's adapter, so the adapter's current index
		// tracks the wheel.
		if (wheel == yearWheel) {
			yearAdapter.setCurrentIndex(newValue);
		} else if (wheel == monthWheel) {
			monthAdapter.setCurrentIndex(newValue);
		}
		if (wheel == dayWheel) {
			dayAdapter.setCurrentIndex(newValue);
		}
	}

	/**
	 * Toggles the popup: shows it at the bottom when hidden and dismisses it when already showing.
	 * On API level 21 the y offset is the status bar height.
	 */
	public void show(View anchor) {
		if (!isShowing()) {

			if (Build.VERSION.SDK_INT == 21)
				showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.getStatusBarHeight(context));
			else
				showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

		} else {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ViewIdResources.btn_select) {
			if (listener != null) {
				// Reports values rather than indexes, read from the wheels at click time.
				listener.onDateSelected(yearWheel.getCurrentItem() + 1970, monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
			}
		}
		this.dismiss();
	}

	/**
	 * Thin wrapper that fixes the item layout and text view for NumericWheelAdapter; the form
	 * without a format passes null and is used for the plain year numbers.
	 */
	private class DateWheelAdapter extends NumericWheelAdapter {
		public DateWheelAdapter(Context context, int currentItem, int selectedTextSize, int textSize, int minValue, int maxValue) {
			super(context, LayoutResources.ql_item_textview, ViewIdResources.tvContent, currentItem, selectedTextSize, textSize, minValue, maxValue, null);
		}

		public DateWheelAdapter(Context context, int currentItem, int selectedTextSize, int textSize, int minValue, int maxValue, String format) {
			super(context, LayoutResources.ql_item_textview, ViewIdResources.tvContent, currentItem, selectedTextSize, textSize, minValue, maxValue, format);
		}
	}

	/**
	 * Sets day 1 of the month, then rolls the day field back by one, which wraps to the month's
	 * last day without changing month or year. For example, month 2 of a leap year gives 29. The
	 * month is 1-based, hence month - 1.
	 */
	private int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取允许的最大天数
	 *
	 * @param year      需要调整的年份
	 * @param month     需要调整的月份
	 * @param baseYear  基准年份（一般是当前年份）
	 * @param baseMonth 基准月份（一般是当前月份）
	 * @return 当前选择年月最大天数
	 */
	private int getMaxSelectableDay(int year, int month, int baseYear, int baseMonth) {
		// Both calendars keep today's day and time and differ only in year and month. When the
		// months match, or the chosen month is later, the gap is under a day and the cap is
		// currentDay. When the base is later, for example chosen month 4 against base month 5, the
		// gap is about a month, and the full length of month 4 is returned.
		Calendar cal1 = Calendar.getInstance();
		cal1.set(Calendar.YEAR, year);
		cal1.set(Calendar.MONTH, month - 1);

		long differ = cal1.getTimeInMillis();

		Calendar cal2 = Calendar.getInstance();
		cal2.set(Calendar.YEAR, baseYear);
		cal2.set(Calendar.MONTH, baseMonth - 1);

		return cal2.getTimeInMillis() - differ < DateUtils.DAY_IN_MILLIS ? currentDay : getDaysInMonth(year, month);
	}

	/**
	 * 获取允许的最大月份(未来日期)
	 *
	 * @param year     当前选择的年份
	 * @param baseYear 最大值表示的年份
	 * @return 允许的最大月份
	 */
	private int getMonthLimit(int year, int baseYear) {
		// Past years allow all 12 months; the base year or any later year stops at currentMonth.
		return year < baseYear ? 12 : currentMonth;
	}


	public interface DateSelectListener {
		void onDateSelected(int year, int month, int day);
	}

}
