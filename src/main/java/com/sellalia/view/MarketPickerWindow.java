/*
 * Shows a bottom-anchored popup with a wheel of market names. The names come from the given
 * StockQuoteItem list, in the same order, so a wheel position is also an index into that list.
 * onWheelChanged copies the wheel position into selectedIndex, and the select button hands
 * markets.get(selectedIndex) to the listener. getInstance builds one shared instance and returns
 * that same instance on every later call, ignoring any new context or market list. The instance is
 * replaced only after releaseInstance clears it, and that works only while sCanReset is true.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellalia.AppResources;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.view.wheel.adapters.WheelAdapter;
import com.sellalia.view.wheel.views.OnWheelChangedListener;
import com.sellalia.view.wheel.views.WheelView;

import java.util.ArrayList;
import java.util.List;

public class MarketPickerWindow extends PopupWindow
        implements View.OnClickListener, OnWheelChangedListener {

    private final static String TAG = MarketPickerWindow.class.getSimpleName();

    /**
     * The single shared popup is kept in a static field, so it also holds on to the Context it was
     * built with for as long as it stays set.
     */
    @SuppressLint("StaticFieldLeak")
    private static MarketPickerWindow sInstance = null;
    /**
     * Gates releaseInstance. A successful release clears this flag, so setReusable(true) must be
     * called again before the next release has any effect.
     */
    private static boolean sCanReset = true;

    private final Context context;
    private OnMarketSelectedListener listener;
    private WheelView wheelView;

    /**
     * Wheel position, used as an index into both markets and marketNames. setupWheel fills
     * marketNames in list order, so the same index names the same market in both.
     */
    private int selectedIndex = 0;
    private MarketWheelAdapter adapter;

    private List<StockQuoteItem> markets = new ArrayList<>();
    private final ArrayList<String> marketNames = new ArrayList<>();

    private MarketPickerWindow(Context context, List<StockQuoteItem> markets) {
        this.context = context;
        this.markets = markets;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the constructor stops here, so no content view is set and wheelView
        // is never assigned.
        if (inflater == null) {
            DebugLog.logDebug(TAG, "StockPickerWindow: inflater is empty");
            return;
        }
        View contentView = inflater.inflate(AppResources.LayoutResources.ql_view_market_picker, new LinearLayout(context), false);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is what lets the focusable, outside-touchable popup close on
        // outside touches on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0xFF888888));
        setAnimationStyle(android.R.style.Animation_Dialog);
        update();

        contentView.findViewById(AppResources.ViewIdResources.btn_select).setOnClickListener(this);

        wheelView = (WheelView) contentView.findViewById(AppResources.ViewIdResources.wheel);
        // Must run after wheelView is looked up, because setupWheel attaches the adapter to it.
        setupWheel();
        wheelView.setVisibleItems(3);
        // Starting at 0 matches selectedIndex's initial value, so pressing select before any
        // scroll returns the first market.
        wheelView.setCurrentItem(0);
        wheelView.addChangingListener(this);
    }

    /**
     * A second call with a different market list still returns the wheel built from the first
     * list.
     */
    public static MarketPickerWindow getInstance(Context context, List<StockQuoteItem> markets) {
        if (sInstance == null) {
            sInstance = new MarketPickerWindow(context, markets);
        }

        return sInstance;
    }

    public static void setReusable(boolean isReusable) {
        sCanReset = isReusable;
    }

    /**
     * Example: after setReusable(true), the first releaseInstance nulls the instance and clears
     * the flag. A second releaseInstance then does nothing.
     */
    public static void releaseInstance() {
        if (sCanReset) {
            sInstance = null;
            sCanReset = false;
        }
    }

    /**
     * Scans the names in order and moves the wheel to the first exact match; for "B" in ["A","B"]
     * the wheel goes to 1. TextUtils.equals treats two nulls as equal. When no name matches, the
     * wheel stays where it is.
     */
    public void selectByName(String marketName) {
        int i = 0;
        for (String name : marketNames) {
            if (TextUtils.equals(name, marketName)) {
                wheelView.setCurrentItem(i);
                break;
            }
            i++;
        }
    }

    private void setupWheel() {
        marketNames.clear();

        for (StockQuoteItem market : markets) {
            marketNames.add(market.stockName);
        }

        // The adapter starts at index 0; 20 and 16 are passed through as its maxsize and minsize
        // arguments.
        adapter = new MarketWheelAdapter(context, marketNames, 0, 20, 16);
        wheelView.setViewAdapter(adapter);
    }

    /**
     * Acts as a toggle: a call while the popup is showing dismisses it instead. On API 21 alone
     * the popup is lifted by the navigation bar height.
     */
    public void showAt(View anchor) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.ViewIdResources.btn_select) {
            // The bounds check keeps a stale or empty selection from reaching markets.get.
            if (listener != null && selectedIndex < markets.size()) {
                listener.onMarketSelected(markets.get(selectedIndex));
            }
        }

        // Every click closes the popup, whether or not a market was reported.
        dismiss();
    }

    public interface OnMarketSelectedListener {
        void onMarketSelected(StockQuoteItem market);
    }

    public void setOnMarketSelectedListener(OnMarketSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the position back from the wheel instead of using newValue. The adapter is then
        // given the same index so it can style the current row.
        selectedIndex = wheel.getCurrentItem();
        DebugLog.logDebug("cur:" + selectedIndex + "new:" + newValue);
        adapter.setCurrentIndex(selectedIndex);
    }

    /**
     * Feeds marketNames to the wheel, with ql_item_textview rows whose tvContent view shows the
     * text.
     */
    private class MarketWheelAdapter extends WheelAdapter {
        private final ArrayList<String> items;

        MarketWheelAdapter(Context context, final ArrayList<String> items,
                                  int current, int maxsize, int minsize) {
            super(context, AppResources.LayoutResources.ql_item_textview, 0, current, maxsize, minsize);
            this.items = items;
            setItemTextResource(AppResources.ViewIdResources.tvContent);
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The string concatenation turns a null name into the text "null" instead of passing
            // null on.
            return "" + items.get(index);
        }

        @Override
        public int getItemsCount() {
            // A null list counts as zero items.
            return items == null ? 0 : items.size();
        }
    }
}
