/*
 * Shows a bottom popup with a three-entry wheel and a confirm button, kept as one shared instance.
 * getInstance creates it once from the first Context. The constructor inflates the layout, fills
 * the wheel through initItems and listens for wheel changes. Each change stores the current
 * entry's text in selectedMarket, which the confirm button passes to OnMarketSelectListener before
 * dismissing. setSelectedMarket moves the wheel to a named entry, and resetInstance drops the
 * cached instance only while resetPending is set.
 */
package com.sellalia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellalia.AppResources;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.view.wheel.adapters.WheelAdapter;
import com.sellalia.view.wheel.views.OnWheelChangedListener;
import com.sellalia.view.wheel.views.WheelView;

import java.util.ArrayList;

public class MarketPickerPopupWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

    private static final String TAG = MarketPickerPopupWindow.class.getSimpleName();
    /**
     * A popup that holds views is kept in a static field, so the first Context passed to
     * getInstance stays reachable until resetInstance clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static MarketPickerPopupWindow instance = null;
    /**
     * True at start so the first resetInstance clears the instance. Clearing resets it to false,
     * and further resets do nothing until setResetPending(true) is called.
     */
    private static boolean resetPending = true;
    private final Context context;
    private final ArrayList<String> items = new ArrayList<>();
    private WheelView wheelView;
    private MarketWheelAdapter adapter;
    private String selectedMarket;
    private OnMarketSelectListener listener;

    private MarketPickerPopupWindow(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // On this branch wheelView stays null, and setSelectedMarket relies on it being set.
        if (inflater == null) {
            DebugLog.logDebug(TAG, "MarketPickerWindow: inflater is empty");
        } else {
            View popupWindowView = inflater.inflate(AppResources.LayoutResources.ql_view_market_picker, new LinearLayout(this.context), false);
            setContentView(popupWindowView);
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0xff888888);
            setBackgroundDrawable(dw);
            setAnimationStyle(android.R.style.Animation_Dialog);
            update();
            View btnSelect = popupWindowView.findViewById(AppResources.ViewIdResources.btn_select);
            btnSelect.setOnClickListener(this);
            wheelView = (WheelView) popupWindowView.findViewById(AppResources.ViewIdResources.wheel);
            // Must follow the wheelView lookup, since initItems attaches the adapter to it.
            initItems();
            wheelView.setVisibleItems(3);
            wheelView.setCurrentItem(0);
            wheelView.addChangingListener(this);
        }
    }

    public static MarketPickerPopupWindow getInstance(Context context) {
        if (instance == null) {
            // Later calls return this object and ignore their context.
            instance = new MarketPickerPopupWindow(context);
        }
        return instance;
    }

    public static void setResetPending(boolean resetPending) {
        MarketPickerPopupWindow.resetPending = resetPending;
    }

    public static void resetInstance() {
        if (resetPending) {
            instance = null;
            resetPending = false;
        }
    }

    public void setSelectedMarket(String market) {
        // Searches the list by text equality; e.g. "深圳" moves the wheel to position 2, while a
        // name not in the list leaves the wheel where it was.
        int position = 0;
        for (String item : items) {
            if (TextUtils.equals(item, market)) {
                wheelView.setCurrentItem(position);
                break;
            }
            position++;
        }
    }

    private void initItems() {
        items.clear();
        items.add("全部");
        items.add("上海");
        items.add("深圳");
        // The adapter shares this list object, so its count is items.size().
        adapter = new MarketWheelAdapter(context, items, 0, 20, 16);
        wheelView.setViewAdapter(adapter);
        // selectedMarket starts at the first entry, matching the wheel, so confirming
        // without scrolling reports items.get(0).
        selectedMarket = items.get(0);
    }

    /**
     * Toggles: while the popup is showing, a call dismisses it. On API level 21 the popup sits the
     * navigation bar height above the bottom.
     */
    public void showAtBottom(View parent) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == 21) {
                showAtLocation(parent, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(this.context));
            } else {
                showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AppResources.ViewIdResources.btn_select) {
            // Any other clicked view, or a confirm with no listener set, only dismisses.
            if (listener != null)
                listener.onMarketSelected(selectedMarket);
        }
        dismiss();
    }

    public void setOnMarketSelectListener(OnMarketSelectListener listener) {
        this.listener = listener;
    }

    public interface OnMarketSelectListener {
        void onMarketSelected(String market);
    }

    private class MarketWheelAdapter extends WheelAdapter {
        private final ArrayList<String> items;

        MarketWheelAdapter(Context context, ArrayList<String> items, int currentItem, int linecorlor, int strcolor) {
            super(context, AppResources.LayoutResources.ql_item_textview, 0, currentItem, linecorlor, strcolor);
            this.items = items;
            setItemTextResource(AppResources.ViewIdResources.tvContent);
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "" + items.get(index);
        }
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the text at the wheel's current item through the adapter, so selectedMarket always
        // names a list entry.
        selectedMarket = (String) adapter.getItemText(wheel.getCurrentItem());
        // The new position is passed on to the adapter as its current index.
        adapter.setCurrentIndex(newValue);
    }
}
