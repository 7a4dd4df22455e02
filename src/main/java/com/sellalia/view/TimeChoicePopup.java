/*
 * Shows a drop-down list of eight time options plus a cancel entry, with the option at the given
 * index highlighted. Picking an option recolors it, reports a fixed code and its position to the
 * listener, and dismisses the popup; cancel only dismisses. A separate anchorView is made visible
 * on show and hidden again by the dismiss listener. create builds a fresh popup on every call and
 * stores it in a static field that each click clears.
 */
package com.sellalia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StyleResources;
import com.sellalia.AppResources.ViewIdResources;

public class TimeChoicePopup extends PopupWindow implements View.OnClickListener {
	private static TimeChoicePopup sInstance = null;
	/**
	 * Called without a null check on every option click, so it must be non-null.
	 */
	TimeChoiceListener listener;
	private Context context;
/**
 * Index of the option highlighted when the view is built, 0 to 7.
 */
private int selectedIndex;
	private View contentView;
	private TextView timeOption1;
	private TextView timeOption2;
	private TextView timeOption3;
	/**
	 * Not the view the popup is positioned on: show makes it visible and dismissal hides it.
	 */
	View anchorView;
	private TextView timeOption4;
	private TextView timeOption5;
	private TextView timeOption6;
	private TextView timeOption7;
	private TextView timeOption8;
	private TextView cancelView;
	Activity activity;
	public interface TimeChoiceListener {
		void onTimeSelected(int min, int index);
	}

	/**
	 * Always replaces any stored instance; it neither reuses nor dismisses an earlier popup.
	 */
	public static TimeChoicePopup create(Context context, Activity activity, TimeChoiceListener l, int selected ,View anchorView) {
		sInstance = new TimeChoicePopup(context, activity, l, selected ,anchorView);
		return sInstance;
	}

	public TimeChoicePopup(Context context, Activity activity, TimeChoiceListener listener, int selectedIndex,View anchorView) {
		this.context = context;
		this.activity = activity;
		this.listener = listener;
		this.selectedIndex=selectedIndex;
		this.anchorView = anchorView;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(LayoutResources.choictime_poupwindow, null);
		timeOption1 = (TextView) contentView.findViewById(ViewIdResources.tv_time1);
		timeOption2 = (TextView) contentView.findViewById(ViewIdResources.tv_time2);
		timeOption3 = (TextView) contentView.findViewById(ViewIdResources.tv_time3);
		timeOption4 = (TextView) contentView.findViewById(ViewIdResources.tv_time4);
		timeOption5 = (TextView) contentView.findViewById(ViewIdResources.tv_time5);
		timeOption6 = (TextView) contentView.findViewById(ViewIdResources.tv_time6);
		timeOption7 = (TextView) contentView.findViewById(ViewIdResources.tv_time7);
		timeOption8 = (TextView) contentView.findViewById(ViewIdResources.tv_time8);
		cancelView = (TextView) contentView.findViewById(ViewIdResources.tv_cancel);
		timeOption1.setOnClickListener(this);
		timeOption2.setOnClickListener(this);
		timeOption3.setOnClickListener(this);
		timeOption4.setOnClickListener(this);
		timeOption5.setOnClickListener(this);
		timeOption6.setOnClickListener(this);
		timeOption7.setOnClickListener(this);
		timeOption8.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// Resets all eight options to the normal color, then highlights the one at selectedIndex;
		// an index outside 0 to 7 leaves none highlighted.
		resetTextColors();
		switch (selectedIndex) {
			case 0:
				timeOption1.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
				break;
			case 1:
				timeOption2.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
				break;
			case 2:
				timeOption3.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
				break;
			case 3:
				timeOption4.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
				break;
			case 4:
				timeOption5.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
				break;
			case 5:
				timeOption6.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
				break;
			case 6:
				timeOption7.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
				break;
			case 7:
				timeOption8.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
				break;
		}

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(StyleResources.AnimTop);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Hides anchorView on each dismissal, including those from option and cancel clicks.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				anchorView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * anchorView is shown before the popup opens, and the popup drops down below the passed
	 * anchor, which may be a different view.
	 */
	public void show(View anchor) {
		anchorView.setVisibility(View.VISIBLE);
		showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Codes do not follow positions: the first option sends 4 with index 0, the fifth sends 1
		// with index 4, and the last sends 12 with index 7.
		if (viewId == ViewIdResources.tv_time1) {
			resetTextColors();
			timeOption1.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
			listener.onTimeSelected(4, 0);
			// Clears the stored instance, then dismisses, which also hides anchorView through the
			// dismiss listener.
			sInstance = null;
			TimeChoicePopup.this.dismiss();
		} else if (viewId == ViewIdResources.tv_time2) {
			resetTextColors();
			timeOption2.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
			listener.onTimeSelected(6, 1);
			sInstance = null;
			TimeChoicePopup.this.dismiss();
		} else if (viewId == ViewIdResources.tv_time3) {
			resetTextColors();
			timeOption3.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
			listener.onTimeSelected(7, 2);
			sInstance = null;
			TimeChoicePopup.this.dismiss();
		} else if (viewId == ViewIdResources.tv_time4) {
			resetTextColors();
			timeOption4.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
			listener.onTimeSelected(5, 3);
			sInstance = null;
			TimeChoicePopup.this.dismiss();
		} else if (viewId == ViewIdResources.tv_time5) {
			resetTextColors();
			timeOption5.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
			listener.onTimeSelected(1, 4);
			sInstance = null;
			TimeChoicePopup.this.dismiss();
		} else if (viewId == ViewIdResources.tv_time6) {
			resetTextColors();
			timeOption6.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
			listener.onTimeSelected(2, 5);
			sInstance = null;
			TimeChoicePopup.this.dismiss();
		} else if (viewId == ViewIdResources.tv_time7) {
			resetTextColors();
			timeOption7.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
			listener.onTimeSelected(3, 6);
			sInstance = null;
			TimeChoicePopup.this.dismiss();
		} else if (viewId == ViewIdResources.tv_time8) {
			resetTextColors();
			timeOption8.setTextColor(ContextCompat.getColor(context, ColorResources.ql_kline_2));
			listener.onTimeSelected(12, 7);
			sInstance = null;
			TimeChoicePopup.this.dismiss();
			sInstance = null;
			TimeChoicePopup.this.dismiss();
		} else if (viewId == ViewIdResources.tv_cancel) {
			sInstance = null;
			TimeChoicePopup.this.dismiss();

		}

	}

	/**
	 * Paints all eight options in the normal color; runs before each highlight so only one option
	 * stands out.
	 */
	public void resetTextColors() {
		timeOption1.setTextColor(ContextCompat.getColor(context, ColorResources.ql_more_list_bg));
		timeOption2.setTextColor(ContextCompat.getColor(context, ColorResources.ql_more_list_bg));
		timeOption3.setTextColor(ContextCompat.getColor(context, ColorResources.ql_more_list_bg));
		timeOption4.setTextColor(ContextCompat.getColor(context, ColorResources.ql_more_list_bg));
		timeOption5.setTextColor(ContextCompat.getColor(context, ColorResources.ql_more_list_bg));
		timeOption6.setTextColor(ContextCompat.getColor(context, ColorResources.ql_more_list_bg));
		timeOption7.setTextColor(ContextCompat.getColor(context, ColorResources.ql_more_list_bg));
		timeOption8.setTextColor(ContextCompat.getColor(context, ColorResources.ql_more_list_bg));
	}
}
