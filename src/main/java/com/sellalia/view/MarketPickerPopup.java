/*
 * Shows a bottom popup with one wheel of strings and reports the chosen string and its index when
 * the select button is pressed. Callers obtain it through getInstance, which keeps one static
 * popup until dismiss clears it. The wheel's change callback keeps selectedIndex and the adapter's
 * highlighted index in step with the wheel.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.view.wheel.adapters.WheelAdapter;
import com.sellalia.view.wheel.views.OnWheelChangedListener;
import com.sellalia.view.wheel.views.WheelView;

import java.util.ArrayList;
import java.util.List;

public class MarketPickerPopup extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

	private Context context;
	private MarketPickerListener listener;
	private View contentView;
	private int selectedIndex = 0;
	private List<String> items = new ArrayList<String>();
	/**
	 * Reused by getInstance until the popup is closed, by a selection or any other way.
	 */
	private static MarketPickerPopup sInstance = null;
	private WheelView wheelView;
	private StringWheelAdapter adapter;

	private MarketPickerPopup(Context context, List<String> items, MarketPickerListener listener, int selected) {
		this.context = context;
		// The caller's list is kept by reference, and both the adapter and onClick read from it.
		this.items = items;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(LayoutResources.ql_view_market_picker, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.GRAY));
		setAnimationStyle(android.R.style.Animation_Dialog);
		update();
		contentView.findViewById(ViewIdResources.btn_select).setOnClickListener(this);
		wheelView = (WheelView) (contentView.findViewById(ViewIdResources.wheel));
		// setupWheel creates the adapter, so it must run before setCurrentIndex below uses it.
		setupWheel();
		wheelView.setVisibleItems(3);
		// selected must be a valid index into items, because onClick later reads
		// items.get(selectedIndex).
		selectedIndex = selected;
		wheelView.setCurrentItem(selectedIndex);
		wheelView.addChangingListener(this);
		adapter.setCurrentIndex(selectedIndex);
	}

	/**
	 * If a popup is held, it is returned as is and the new items, listener and selection are
	 * ignored. They take effect only after closing the popup clears the instance.
	 */
	public static MarketPickerPopup getInstance(Context context, List<String> items, MarketPickerListener l, int selected) {
		if (sInstance == null) {
			sInstance = new MarketPickerPopup(context, items, l, selected);
		}
		return sInstance;
	}

	/**
	 * Adapter for string based wheel. Highlights the current value if it is set
	 */
	private class StringWheelAdapter extends WheelAdapter {

		private List<String> items;

		/**
		 * Constructor
		 *
		 * @param context
		 *            the current context
		 * @param currentItem
		 *            the item to highlight
		 */
		protected StringWheelAdapter(Context context, List<String> items, int currentItem, int selectedTextSize, int textSize) {
			// Passes 0 as the item text id, then points the adapter at tvContent through
			// setItemTextResource.
			super(context, LayoutResources.ql_item_textview, 0, currentItem, selectedTextSize, textSize);
			this.items = items;
			setItemTextResource(ViewIdResources.tvContent);
		}

		@Override
		public View getItemView(int index, View cachedView, ViewGroup parent) {
			View view = super.getItemView(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// A null list counts as empty, so the wheel shows no items.
			return items == null ? 0 : items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// String concatenation turns a null element into the text "null" instead of throwing.
			return "" + items.get(index);
		}
	}

	/**
	 * 市场选择
	 */
	public interface MarketPickerListener {
		void onItemSelected(String item, int index);
	}

	private void setupWheel() {
		// The adapter starts at index 0; the constructor then moves both the wheel and the adapter
		// to the requested index.
		adapter = new StringWheelAdapter(context, items, 0, 20, 16);
		wheelView.setViewAdapter(adapter);
	}

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads the wheel's current item rather than newValue, and logs both.
		selectedIndex = wheel.getCurrentItem();
		DebugLog.logDebug("cur:" + selectedIndex + "new:" + newValue);
		adapter.setCurrentIndex(selectedIndex);
	}

	/**
	 * Shows the popup at the bottom when hidden; otherwise dismisses it, which also clears the
	 * shared instance. On API level 21 the y offset is the status bar height.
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
		// Other clicks are ignored and leave the popup open.
		if (viewId == ViewIdResources.btn_select) {
			if (listener != null) {
				listener.onItemSelected(items.get(selectedIndex), selectedIndex);
			}
			this.dismiss();
		}
	}

	/**
	 * Clearing the static here covers every close that goes through dismiss, so the next
	 * getInstance builds a fresh popup with the new items.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		sInstance = null;
	}
}
