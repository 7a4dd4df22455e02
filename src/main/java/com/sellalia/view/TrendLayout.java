/*
 * Wraps the intraday chart in a touch layer. A press or drag inside the plot area turns on the
 * chart's crosshair at the finger's X and shows a see-through popup with the selected minute's
 * time, price, average, volume, ratio and amount. Touch handling writes touchX and touchActive and
 * passes them to TrendView.setShowLine. updatePopup then reads TrendView's selectedPoint, priceTop
 * and centerX to fill and place the popup. setRealStock must run first so the popup's price colors
 * have a base price and digit count.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.EntryList;
import com.sellalia.bean.StockInfo;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 走势控件
 */
public class TrendLayout extends FrameLayout {
    private final Context context;
    private TrendView trendView;//走势控件
    private LinearLayout popupContainer;//弹出菜单容器
    private FrameLayout.LayoutParams popupParams;//弹出菜单参数
    private final List<PopupRow> popupRows = new ArrayList<>();
    private MultiItemAdapter<PopupRow> popupAdapter;
    private float touchX = 0;
    private float touchY = 0;
    /**
     * Set by touch handling and by setIsShowPoup; it decides the crosshair passed to the chart and
     * whether updatePopup shows or hides the popup.
     */
    private boolean touchActive = false;//是否显示交叉线
    /**
     * Reference price that the popup's price and average cells are colored against.
     */
    private int basePrice;
    private int decimalDigits;

    /**
     * Only the two-argument constructor builds the chart and popup. With this one, trendView and
     * the popup stay null, so methods guarded by a trendView null check do nothing.
     */
    public TrendLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TrendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        trendView = new TrendView(context);//走势控件
        addView(trendView);

        //初始化个股详情弹出控件
        popupContainer = new LinearLayout(context);
        popupContainer.removeAllViews();
        popupContainer.setOrientation(LinearLayout.VERTICAL);
        //弹出控件的参数
        int popupWidth = (int) context.getResources().getDimension(AppResources.DimenResources.popupinfo_width);
        popupParams = new FrameLayout.LayoutParams(popupWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        popupContainer.setLayoutParams(popupParams);

        ListView lv = new ListView(context);
        lv.setDividerHeight(0);
        lv.setEnabled(false);
        // Each row shows the label as key and the cell's display text as value; the cell's value
        // field is used as the text color.
        popupAdapter = new MultiItemAdapter<PopupRow>(context, AppResources.LayoutResources.ql_view_trend_popup) {
            @Override
            protected void convert(AdapterViewHolder helper, PopupRow item) {
                helper.setText2(AppResources.ViewIdResources.tv_key, item.label);
                TextView tvValue = (TextView) helper.findView(AppResources.ViewIdResources.tv_value);
                tvValue.setText(item.cell.displayText);
                tvValue.setTextColor(item.cell.value);
            }
        };
        lv.setAdapter(popupAdapter);

        popupContainer.addView(lv);
        popupContainer.setBackgroundColor(Color.BLACK);
        // Alpha 200 of 255 keeps the black background partly see-through over the chart.
        popupContainer.getBackground().setAlpha(200);
        popupContainer.setVisibility(View.GONE);
        addView(popupContainer);
    }

    public void setIsShowPoup(boolean isShowPoup) {
        touchActive = isShowPoup;
    }

    public void setPopIsVisibility(boolean isVisibility) {
        if (isVisibility) {
            popupContainer.setVisibility(View.VISIBLE);
        } else {
            popupContainer.setVisibility(View.GONE);
        }
    }

    public Rect getRect() {
        return trendView.rect;
    }

    public void setTrendData(EntryList entryList, int beginIndex) {
        if(trendView != null){
            trendView.setTrendData(entryList,beginIndex);
        }
    }

    public void setRealStock(StockInfo realStock) {
        if(trendView != null && realStock != null){
            // Market status 1 or 2 takes the open price as base and any other status the previous
            // close, the same choice TrendView.updatePriceRange makes for its middle axis label.
            this.basePrice = (realStock.marketStatus == 1 || realStock.marketStatus == 2) ? realStock.open : realStock.preClose;
            this.decimalDigits = realStock.decimals;
            trendView.setRealStock(realStock);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(trendView != null){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getX();
                    touchY = event.getY();
                    // A press counts only strictly inside the side margins and between areaTop and
                    // areaBottom. X past the last plotted point is pulled back to lineEndX, so the
                    // crosshair stops at the end of the line.
                    if (touchX > trendView.leftMargin && touchX < getWidth() - trendView.rightMargin && touchY < trendView.areaBottom && touchY > trendView.areaTop) {
                        if (touchX > trendView.lineEndX) {
                            touchX = trendView.lineEndX;
                        }
                        touchActive = true;
                        // Stops a scrolling parent from taking over the drag, so move events keep
                        // arriving here.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        touchActive = false;
                    }
                    trendView.setShowLine(touchActive, touchX);
                    updatePopup();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    // touchY is not updated on move, so the vertical test still uses the Y of the
                    // first press.
                    if (touchX > trendView.leftMargin && touchX < getWidth() - trendView.rightMargin && touchY < trendView.areaBottom && touchY > trendView.areaTop) {
                        if (touchX > trendView.lineEndX) {
                            touchX = trendView.lineEndX;
                        }
                        touchActive = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        touchActive = false;
                    }
                    trendView.setShowLine(touchActive, touchX);
                    updatePopup();
                    break;
                // Lifting the finger leaves touchActive unchanged, so the crosshair and popup stay
                // until a later touch falls outside the area.
                case MotionEvent.ACTION_UP:
                    performClick();
                    break;
            }
            // Consuming every event while the chart exists keeps this view receiving the rest of
            // the gesture after ACTION_DOWN.
            return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Reads selectedPoint, which TrendView sets while drawing the crosshair. Because setShowLine
     * only schedules a redraw, a call right after it shows the point picked in the last finished
     * draw. Nothing happens before a first point has been picked.
     */
    public void updatePopup() {
        if (trendView != null && trendView.selectedPoint != null) {
            popupContainer.setVisibility(touchActive ? View.VISIBLE : View.GONE);
            popupParams.setMargins(0, (int) trendView.priceTop, 0, 0);
            // A touch right of centerX puts the popup on the start side, otherwise on the end
            // side, away from the finger. E.g. centerX 500 and touchX 620 give Gravity.START.
            if (touchX > trendView.centerX) {
                popupParams.gravity = Gravity.START;
            } else {
                popupParams.gravity = Gravity.END;
            }
            popupContainer.setLayoutParams(popupParams);

             // The shared list is refilled on each call and handed whole to replaceAll, so the
             // popup holds exactly these six rows.
             popupRows.clear();

            CellValue vTime = new CellValue(trendView.selectedPoint.time, Color.WHITE);
            CellValue vPrice = QuoteFormatUtils.buildPriceChangeItemPlain(context, trendView.selectedPoint.price, this.basePrice, this.decimalDigits, this.decimalDigits);
            // Average price is passed with 4 digits instead of decimalDigits, matching how
            // TrendView scales avgPrice when plotting.
            CellValue vAvg = QuoteFormatUtils.buildPriceChangeItemPlain(context, trendView.selectedPoint.avgPrice, this.basePrice, 4, this.decimalDigits);
            CellValue vVolume = new CellValue(AmountFormatter.format(trendView.selectedPoint.volume, 1), Color.YELLOW);
            CellValue vRatio = new CellValue(DecimalUtils.formatFloatScaled((float) trendView.selectedPoint.volumeRatio, 4, 2), Color.YELLOW);
            CellValue vAmount = new CellValue(AmountFormatter.format(trendView.selectedPoint.amount, 100), Color.WHITE);

            popupRows.add(new PopupRow("时间", vTime));
            popupRows.add(new PopupRow("最新", vPrice));
            popupRows.add(new PopupRow("均价", vAvg));
            popupRows.add(new PopupRow("成交", vVolume));
            popupRows.add(new PopupRow("量比", vRatio));
            popupRows.add(new PopupRow("金额", vAmount));
             popupAdapter.replaceAll(popupRows);
        }
    }

    /**
     * 设置显示交叉线
     */
    public void setShowLine() {
        // Re-sends the stored touch state to the chart; unlike the touch path, it does not refresh
        // the popup.
        trendView.setShowLine(touchActive, touchX);
    }

    public class PopupRow {
        public final String label;
        public final CellValue cell;

        public PopupRow(String label, CellValue cell) {
            this.label = label;
            this.cell = cell;
        }
    }
}
