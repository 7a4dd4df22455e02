/*
 * Hosts a CapacityKLineView and lays a toolbar of TextView buttons over it: a period label, a
 * settings button, an indicator button and a zoom-in/zoom-out pair. init builds every child, reads
 * the stored ChartSettings JSON for the default period and sizes the buttons. onLayout then places
 * them using the KLineView's paddings and width and the static KLineBgView.chartBottom. Clicks go
 * through ToolbarClickListener, whose type number picks the action: the indicator dialog, zoom
 * steps on the shared kLineView.candleWidth, or opening the settings activity. Dialog choices
 * write into kLineView fields and are reported to an optional PeriodClickListener, while stock
 * data and price scaling arrive through setStockInfo and updateStockData.
 */
package com.sellalia.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.bean.ChartSettings;
import com.sellalia.bean.ResultList;
import com.sellalia.bean.StockInfo;
import com.sellalia.gf.hq.activity.KlingSetingActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsUtils;

public class KLineFrameLayout extends FrameLayout {

    public static String TAG = KLineFrameLayout.class.getSimpleName();
    /**
     * period text resouces
     */
    private String[] periodNames = new String[]{"5\u5206\u949f", "15\u5206\u949f",
            "30\u5206\u949f", "60\u5206\u949f", "\u65e5K", "\u5468K",
            "\u6708K","\u5e74K"};
    /**
     * chart target text resouces
     */
    private String[] indicatorNames = new String[]{"\u6210\u4ea4\u91cf", "MACD",
            "KDJ","RSI"};
    /**
     * chart menus
     */
    private TextView periodButton, zoomInButton, zoomOutButton, indicatorButton,settingButton;
    /**
     * k line view
     */
    private KLineView kLineView;
    /**
     * Outer chart view; kLineView is the KLineView taken from it in init, so both fields refer to
     * the same chart.
     */
    private CapacityKLineView capacityView;
    private Resources resources;
    /**
     * zoom button size
     */
    private int buttonSize;
    /**
     * Pixel size of one label character; button widths, heights and label text sizes are multiples
     * of it.
     */
    private int textCoordinate;
    /**
     * Text size in px for the zoom labels, converted to sp in styleButton.
     */
    private int zoomTextSize;
    /**
     * small space of between zoom in and zoom out buttons
     */
    private int smallSpace;
    private Context context;
    /**
     * init overwrites this with the stored default period before the label is first set, so the 4
     * is never shown here.
     */
    private int periodId = 4; // index into periodNames
    /**
     * checked target index
     */
    private int targetId = 0;
    private PeriodClickListener periodClickListener;
    /**
     * ChartSettings last parsed from preferences; updateStockData parses it again, so a changed
     * default period shows on the next data update.
     */
    ChartSettings settings;

    /**
     * Every constructor runs init. The setters and onLayout use child views that init creates.
     */
    public KLineFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public KLineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KLineFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * targetId must be in 0..3 to index indicatorNames; this sets the label and
     * kLineView.indicatorType but calls no refreshVisibleData, so the chart changes on its next
     * redraw.
     */
    public void setTargetId(int targetId) {
        this.targetId = targetId;
        indicatorButton.setText(indicatorNames[targetId]);
        kLineView.indicatorType = targetId;
    }

    /**
     * id must be in 0..7 to index periodNames; only the field and label change, and no listener is
     * told.
     */
    public void setPeriodId(int id) {
        periodId = id;
        periodButton.setText(periodNames[periodId]);
    }

    public void setOnPeriodClickListerner(PeriodClickListener listener) {
        periodClickListener = listener;
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    public void init(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);

        resources = context.getResources();
        this.context = context;
        // Dimensions come back as px floats and are truncated to int.
        textCoordinate = (int) context.getResources().getDimension(
                AppResources.DimenResources.text_coordinate);
        buttonSize = (int) context.getResources().getDimension(
                AppResources.DimenResources.SPACE_30);
        smallSpace = (int) context.getResources().getDimension(
                AppResources.DimenResources.SPACE_10);
        zoomTextSize = (int) context.getResources().getDimension(
                AppResources.DimenResources.magnify_shrink);
        /** initialize main k-line view */
        capacityView = new CapacityKLineView(context);
        // The chart is added first; FrameLayout draws later children on top, so the buttons added
        // below overlay it.
        addView(capacityView);
        kLineView = capacityView.getKLineView();
        /** initialize control buttons */
        zoomInButton = new TextView(context);
        addView(zoomInButton);
        zoomOutButton = new TextView(context);
        addView(zoomOutButton);
        indicatorButton = new TextView(context);
        addView(indicatorButton);
        periodButton = new TextView(context);
        addView(periodButton);
        settingButton = new TextView(context);
        addView(settingButton);

        // The number given to each listener picks the branch in ToolbarClickListener.onClick; the
        // period button gets no listener here.
        zoomInButton.setOnClickListener(new ToolbarClickListener(2));
        zoomOutButton.setOnClickListener(new ToolbarClickListener(3));
        indicatorButton.setOnClickListener(new ToolbarClickListener(1));
        settingButton.setOnClickListener(new ToolbarClickListener(4));

        // textMaxLen ends as the longest label length in characters over both arrays, 4 for the
        // current labels.
        int textMaxLen = 0;

        int textMinLen = 0;
        for (String s : periodNames) {
            textMaxLen = Math.max(textMaxLen, s.length());
            textMinLen = Math.min(textMaxLen, s.length());
        }
        for (String s : indicatorNames) {
            textMaxLen = Math.max(textMaxLen, s.length());
        }

        // Width of the widest label at textCoordinate px per character, e.g. 4 * 12 = 48 px;
        // kLineView.scrollOffset is set to this plus 10, i.e. 58.
        int buttonSpace = textMaxLen * textCoordinate;

        /** k线设置*/
        settings = new Gson().fromJson(PrefsUtils.getInstance(KLineFrameLayout.this.context).getString("k_setingdata"), ChartSettings.class);
        // The stored JSON must parse to a ChartSettings, and defaultPeriodIndex must be in 0..7
        // because it indexes periodNames for the period label just below.
        periodId = settings.defaultPeriodIndex;
        /**set style of normal buttons */
        styleButton(periodButton, textMaxLen * textCoordinate,
                (int) (textCoordinate * 1.5 + 0.5), periodNames[periodId],textCoordinate,
                AppResources.ColorResources.ql_text_main,
                AppResources.ColorResources.ql_page_bg);
        // Adding 0.5 before the int cast rounds to nearest: with textCoordinate 12, width 2.5 * 12
        // + 0.5 = 30.5 -> 30 and height 1.5 * 12 + 0.5 = 18.5 -> 18.
        styleButton(settingButton, (int) (textCoordinate * 2.5 + 0.5),
                (int) (textCoordinate * 1.5 + 0.5), "\u8bbe\u7f6e", textCoordinate,
                AppResources.ColorResources.ql_page_bg,
                AppResources.DrawableBackgroundResources.btn_bg_selector);
        styleButton(
                indicatorButton,
                (int) (textCoordinate *3.5 + 0.5),
                (int) (textCoordinate * 1.5 + 0.5),
                indicatorNames[targetId],textCoordinate,
                AppResources.ColorResources.ql_page_bg,
                AppResources.DrawableBackgroundResources.btn_bg_selector);

        /**set style of zoom in/out buttons */
        styleButton(zoomInButton, buttonSize, buttonSize, "+", zoomTextSize,
                AppResources.ColorResources.blue_text_selector,
                AppResources.DrawableBackgroundResources.btn_ring_selector);
        styleButton(zoomOutButton, buttonSize, buttonSize, "\u2014", zoomTextSize,
                AppResources.ColorResources.blue_text_selector,
                AppResources.DrawableBackgroundResources.btn_ring_selector);
        /** set scrollOffset after initialing the chart bounds */

        kLineView.scrollOffset = buttonSpace + 10;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever the mode, so under wrap_content this view fills the
        // space offered; children are then measured, the buttons from their fixed LayoutParams.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    private void styleButton(TextView button, int width, int height, String text, float textSize,
                             int colorStateList, int backgroundRes) {
        // The fixed px size stored here is what measureChildren later gives each button.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        // TextView.setTextSize(float) takes sp, so the px dimension is converted first.
        button.setTextSize(DensityUtils.pxToSp(context, textSize));
        button.setBackgroundResource(backgroundRes);
        // getColorStateList accepts both plain colors and selector resources, so text color can
        // follow pressed or enabled state.
        button.setTextColor(context.getResources().getColorStateList(colorStateList));
        button.setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions are recomputed on every layout pass, whether or not the bounds changed; the
        // chart takes its measured size at the origin.
        int width;
        int height = 0;
        // layout main k-line view
        width = capacityView.getMeasuredWidth();
        height = capacityView.getMeasuredHeight();
        capacityView.layout(0, 0, width + 0, height + 0);
        // layout period button
        width = periodButton.getMeasuredWidth();
        height = periodButton.getMeasuredHeight();
        // Left edge at the chart's left padding, vertically centered in the top padding band:
        // topPadding 60 and height 18 give t = 21.
        int l = (int) kLineView.leftPadding;
        int t = ((int) kLineView.topPadding - height) / 2;
        periodButton.layout(l, t, width + l, height + t);
        // layout setting button
        width = settingButton.getMeasuredWidth();
        height = settingButton.getMeasuredHeight();
         // Right-aligned to the chart's inner right edge: width 720, rightPadding 20 and a 30 px
         // button give l = 670.
         l = kLineView.width-(int)kLineView.rightPadding-settingButton.getMeasuredWidth();
         t = ((int) kLineView.topPadding - height) / 2;
        settingButton.layout(l, t, width + l, height + t);
        // layout indicator button
        width = indicatorButton.getMeasuredWidth();
        height = indicatorButton.getMeasuredHeight();
        l = (int) kLineView.leftPadding;
        // Top is one button height below the chart bottom, e.g. chartBottom 500 and height 18 give
        // t = 518; chartBottom is a static value read through the class, shared by every chart.
        t = (int) (KLineBgView.chartBottom + height);
        indicatorButton.layout(l, t, width + l, height + t);

        // layout zoom in/out buttons
        width = zoomOutButton.getMeasuredWidth();
        height = zoomOutButton.getMeasuredHeight();
        // Zoom buttons are placed from the left edge at rightPadding plus whole steps of
        // buttonSize + smallSpace: with 20, 30 and 10, zoom-out starts at 60 and zoom-in at 100,
        // both with top chartBottom - 40.
        l = (int) kLineView.rightPadding + (buttonSize + smallSpace);
        t = (int) KLineBgView.chartBottom - (buttonSize + smallSpace);
        zoomOutButton.layout(l, t, width + l, height + t);

        width = zoomInButton.getMeasuredWidth();
        height = zoomInButton.getMeasuredHeight();

        l = (int) kLineView.rightPadding + (buttonSize + smallSpace) * 2;
        t = (int) KLineBgView.chartBottom - (buttonSize + smallSpace);
        zoomInButton.layout(l, t, width + l, height + t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }

    /**
     * contractUnit is unboxed and used as the divisor of basePrice, so it must be non-null and
     * non-zero.
     */
    public void setStockInfo(StockInfo stockInfo){
        kLineView.setPirceTimes(stockInfo.decimals,stockInfo.market);
        capacityView.setPirceTimes(stockInfo.decimals,stockInfo.contractUnit.shortValue());
        capacityView.setMarket(stockInfo.market);
        kLineView.setBasePrice(stockInfo.basePrice/stockInfo.contractUnit.shortValue());
    }

    public void updateStockData(String market,ResultList resultList){
        /**k线设置*/
        settings = new Gson().fromJson(PrefsUtils.getInstance(KLineFrameLayout.this.context).getString("k_setingdata"), ChartSettings.class);
        periodButton.setText(periodNames[settings.defaultPeriodIndex]);
        kLineView.setKLineData(market, resultList);
    }

    /**popup a dialog containing chart target/period selection */
    private void showSelectDialog(String[] array, final int type) {
        MultiChoiceDialog dialog = new MultiChoiceDialog(context);
        // type 0 means period selection and any other value means indicator selection; the same
        // value picks the branch in onSelected.
        if (type == 0) {
            dialog.setDialogTitle("\u8bbe\u7f6eK\u7ebf\u5468\u671f");
        } else {
            dialog.setDialogTitle("\u8bbe\u7f6e\u6280\u672f\u6307\u6807");
        }
        dialog.showSelection(array, new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String item, int index) {
                if (type == 0) {
                    // A period choice updates only state and label and does not redraw; data
                    // reload is left to the listener, and the crosshair is hidden only when a
                    // listener is set.
                    periodId = index;
                    // update button text
                    periodButton.setText(item);
                    //listener callback
                    if(periodClickListener!=null) {
                        periodClickListener.onPeriodSelected(index);
                        kLineView.crosshairVisible = false;
                    }
                } else {
                    // An indicator choice redraws at once through refreshVisibleData, before the
                    // listener is told.
                    targetId = index;
                    // update button text
                    indicatorButton.setText(item);
                    kLineView.indicatorType = index;
                    kLineView.refreshVisibleData();
                    //listener callback
                    if(periodClickListener!=null) {
                        periodClickListener.onTargetSelected(index);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * click button listenner
     */
    class ToolbarClickListener implements OnClickListener {
        private int clickType;

        public ToolbarClickListener(int type) {
            super();
            clickType = type;
        }

        @Override
        public void onClick(View v) {
            switch (clickType) {
                case 0: // select period
                    showSelectDialog(periodNames, clickType);
                    break;
                case 1: // select chart target
                    showSelectDialog(indicatorNames, clickType);
                    break;
                case 2: // zoom in
                    // Widens by 2 per click while the width is at most 30, so an even width stops
                    // at 32 (30 -> 32) and an odd one at 31 (29 -> 31).
                    if (kLineView.candleWidth <= 30) {
                        ++kLineView.candleWidth;
                        ++kLineView.candleWidth;
                        kLineView.refreshVisibleData();
                    }
                    break;
                case 3: // zoom out
                    // Narrows by 2 while the width is at least 10, so 10 -> 8 is the last even
                    // step and 11 -> 9 the last odd one.
                    if (kLineView.candleWidth >= 10) {
                        --kLineView.candleWidth;
                        --kLineView.candleWidth;
                        kLineView.refreshVisibleData();
                    }
                    break;
                case 4: // open k-line settings
                    // Started from this view's context; the settings stored in preferences are
                    // read again by updateStockData.
                    context.startActivity(new Intent(context, KlingSetingActivity.class));
                    break;
            }
        }
    }

    /**
     * Indices given here index periodNames and indicatorNames respectively.
     */
    public interface PeriodClickListener {
        void onPeriodSelected(int periodIndex);

        void onTargetSelected(int target);
    }
    public void setSetingInvisible(){
        // INVISIBLE keeps the button's space and onLayout still positions it; it is only hidden
        // from view and touch.
        if(settingButton!=null) settingButton.setVisibility(INVISIBLE);
    }
}
