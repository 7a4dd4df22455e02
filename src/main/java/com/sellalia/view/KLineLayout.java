/*
 * Hosts a bare KLineView with period, indicator and zoom buttons drawn over it. init adds the
 * chart, then the four TextView buttons, each wired to a ToolbarClickListener whose number picks
 * its action. It sizes the two text buttons from the widest label and the chart's bottom padding.
 * onLayout places every button relative to the chart's paddings, its width and the static
 * KLineBgView.chartBottom. Dialog choices update periodId or targetId, the button text and
 * kLineView, then notify an optional PeriodClickListener, while zoom clicks change
 * kLineView.candleWidth by 2 and redraw.
 */
package com.sellalia.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.utils.DensityUtils;

public class KLineLayout extends FrameLayout {

    public static String TAG = KLineLayout.class.getSimpleName();
    /**
     * period text resouces
     */
    private String[] periodNames = new String[]{"5\u5206\u949f", "15\u5206\u949f",
            "30\u5206\u949f", "60\u5206\u949f", "\u65e5K", "\u5468K"};
    /**
     * chart target text resouces
     */
    private String[] indicatorNames = new String[]{"\u6210\u4ea4\u91cf", "MACD",
            "KDJ","RSI"};
    /**
     * chart menus
     */
    private TextView periodButton, zoomInButton, zoomOutButton, indicatorButton;
    /**
     * k line view
     */
    private KLineView kLineView;
    private Resources resources;
    /**
     * zoom button size
     */
    private int buttonSize;
    private int textCoordinate;
    private int zoomTextSize;
    /**
     * small space of between zoom in and zoom out buttons
     */
    private int smallSpace;
    private Context context;
    /**
     * Initial index into periodNames, used for the first period label; setPeriodId and the period
     * dialog change it.
     */
    private int periodId = 4; // index into periodNames
    /**
     * checked target index
     */
    private int targetId = 0;
    private PeriodClickListener periodClickListener;

    public KLineLayout(Context context) {
        super(context);
        init(context);
    }

    public KLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * targetId must be in 0..3; the label and indicatorType change, but no redraw is requested.
     */
    public void setTargetId(int targetId) {
        this.targetId = targetId;
        indicatorButton.setText(indicatorNames[targetId]);
        kLineView.indicatorType = targetId;
    }

    /**
     * id must be in 0..5, the six entries of this class's periodNames.
     */
    public void setPeriodId(int id) {
        periodId = id;
        periodButton.setText(periodNames[periodId]);
    }

    public void setOnPeriodClickListerner(PeriodClickListener listener) {
        periodClickListener = listener;
    }

    public void init(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);

        resources = context.getResources();
        this.context = context;
        textCoordinate = (int) context.getResources().getDimension(
                AppResources.DimenResources.text_coordinate);
        buttonSize = (int) context.getResources().getDimension(
                AppResources.DimenResources.SPACE_30);
        smallSpace = (int) context.getResources().getDimension(
                AppResources.DimenResources.SPACE_10);
        zoomTextSize = (int) context.getResources().getDimension(
                AppResources.DimenResources.magnify_shrink);
        /** initialize main k-line view */
        kLineView = new KLineView(context);
        // The chart goes in first so the buttons added after it draw on top.
        addView(kLineView);
        /** initialize control buttons */
        zoomInButton = new TextView(context);
        addView(zoomInButton);
        zoomOutButton = new TextView(context);
        addView(zoomOutButton);
        indicatorButton = new TextView(context);
        addView(indicatorButton);
        periodButton = new TextView(context);
        addView(periodButton);

        zoomInButton.setOnClickListener(new ToolbarClickListener(2));
        zoomOutButton.setOnClickListener(new ToolbarClickListener(3));
        indicatorButton.setOnClickListener(new ToolbarClickListener(1));
        // Type 0 makes the period button open the period selection dialog.
        periodButton.setOnClickListener(new ToolbarClickListener(0));

        // Longest label in characters over both arrays (4 here) times textCoordinate gives
        // buttonSpace, the width of both text buttons: 4 * 12 = 48 px, and scrollOffset becomes
        // 58.
        int textMaxLen = 0;

        for (String s : periodNames) {
            textMaxLen = Math.max(textMaxLen, s.length());
        }
        for (String s : indicatorNames) {
            textMaxLen = Math.max(textMaxLen, s.length());
        }

        int buttonSpace = textMaxLen * textCoordinate;

        /**set style of normal buttons */
        styleButton(
                periodButton,
                buttonSpace,
                (int)kLineView.bottomPadding-8,
                periodNames[periodId],textCoordinate,
                AppResources.ColorResources.ql_page_bg,
                AppResources.DrawableBackgroundResources.btn_bg_selector);
        // Height is the chart's bottomPadding minus 8, read right after the KLineView is built,
        // e.g. 40 gives 32.
        styleButton(
                indicatorButton,
                buttonSpace,
                (int)kLineView.bottomPadding-8,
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
        // The spec sizes are taken whatever the mode; children are then measured, the buttons from
        // their fixed LayoutParams.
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
        // setTextSize(float) takes sp, so the px dimension is converted first.
        button.setTextSize(DensityUtils.pxToSp(context, textSize));
        button.setBackgroundResource(backgroundRes);
        button.setTextColor(context.getResources().getColorStateList(colorStateList));
        button.setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are positioned only when this view's bounds changed; a pass with the same
        // bounds leaves them where they were.
        if (changed) {
            int width;
            int height;
            // layout main k-line view
            width = kLineView.getMeasuredWidth();
            height = kLineView.getMeasuredHeight();
            kLineView.layout(0, 0, width + 0, height + 0);
            // layout period button
            width = periodButton.getMeasuredWidth();
            height = periodButton.getMeasuredHeight();
            int l = (int) kLineView.leftPadding;
            // Centered in the top padding band: topPadding 60 and height 32 give t = 14.
            int t = ((int) kLineView.topPadding - height) / 2;
            periodButton.layout(l, t, width + l, height + t);

            // layout indicator button
            width = indicatorButton.getMeasuredWidth();
            height = indicatorButton.getMeasuredHeight();
            l = (int) kLineView.leftPadding;
            // Centered in the band below the chart: chartBottom 500, bottomPadding 40 and height
            // 32 give t = 500 + 4 = 504.
            t = (int) KLineBgView.chartBottom
                    + ((int) kLineView.bottomPadding - height) / 2;
            indicatorButton.layout(l, t, width + l, height + t);
            // layout zoom in/out buttons
            width = zoomOutButton.getMeasuredWidth();
            height = zoomOutButton.getMeasuredHeight();
            // Right-aligned: width 720, rightPadding 20, buttonSize 30 and smallSpace 10 put
            // zoom-out at 620 and zoom-in at 660, each followed by a 10 px gap; both tops are
            // chartBottom - 40.
            l = kLineView.width - (int) kLineView.rightPadding
                    - (buttonSize + smallSpace) * 2;
            t = (int) KLineBgView.chartBottom - (buttonSize + smallSpace);
            zoomOutButton.layout(l, t, width + l, height + t);

            width = zoomInButton.getMeasuredWidth();
            height = zoomInButton.getMeasuredHeight();

            l = kLineView.width - (int) kLineView.rightPadding
                    - (buttonSize + smallSpace);
            t = (int) KLineBgView.chartBottom - (buttonSize + smallSpace);
            zoomInButton.layout(l, t, width + l, height + t);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }

    /**
     * Forwards straight to the chart; this layout keeps no copy of either value.
     */
    public void setPirceTimes(int pirceTimes, byte market) {
        kLineView.setPirceTimes(pirceTimes, market);
    }

    /**popup pop containing chart target/period selection */
    private void showSelectDialog(String[] array, final int type) {
        MultiChoiceDialog dialog = new MultiChoiceDialog(context);
        // type 0 means period selection, any other value indicator selection; onSelected branches
        // on the same value.
        if (type == 0) {
            dialog.setDialogTitle("\u8bbe\u7f6eK\u7ebf\u5468\u671f");
        } else {
            dialog.setDialogTitle("\u8bbe\u7f6e\u6280\u672f\u6307\u6807");
        }
        dialog.showSelection(array, new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String item, int index) {
                if (type == 0) {
                    // A period choice updates only state and label; nothing is redrawn here, so
                    // reloading data rests with the listener.
                    periodId = index;
                    // update button text
                    periodButton.setText(item);
                    //listener callback
                    if(periodClickListener!=null) periodClickListener.onPeriodSelected(index);
                } else {
                    // An indicator choice redraws at once, before the listener is told.
                    targetId = index;
                    // update button text
                    indicatorButton.setText(item);
                    kLineView.indicatorType = index;
                    kLineView.refreshVisibleData();
                    //listener callback
                    if(periodClickListener!=null) periodClickListener.onTargetSelected(index);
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
                    // Widens by 2 while the width is at most 30, so an even width stops at 32 and
                    // an odd one at 31.
                    if (kLineView.candleWidth <= 30) {
                        ++kLineView.candleWidth;
                        ++kLineView.candleWidth;
                        kLineView.refreshVisibleData();
                    }
                    break;
                case 3: // zoom out
                    // Narrows by 2 while the width is at least 10, so 10 -> 8 is the last even
                    // step.
                    if (kLineView.candleWidth >= 10) {
                        --kLineView.candleWidth;
                        --kLineView.candleWidth;
                        kLineView.refreshVisibleData();
                    }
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
}
