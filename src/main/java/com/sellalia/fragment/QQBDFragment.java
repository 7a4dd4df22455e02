/*
 * Shows a horizontally scrolling bar of quote columns set up in the app's ini file and, below it,
 * a list of the quotes held in app.mTMenu. Both are filled from one quote feed. initData builds
 * the bar columns and reads the configured codes. Each resume or unhide restores app.mTMenu from
 * preferences when it is empty and calls requestQuote, which asks app.mHqNet for every configured
 * and menu code. Replies reach handleMessage2: a full snapshot replaces allItems, a partial one
 * swaps matching entries, and both go through updateMenuView, which splits allItems into
 * filteredItems for the bar and menuItems for the list.
 */
package com.sellalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StringResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.QQBDActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.activity.TxbjActivity;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.HScrollViewQQBD;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QQBDFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = QQBDFragment.class.getSimpleName();

    private LinearLayout menuContainer;
    private ProgressBar progressBar;
    private HScrollViewQQBD scrollView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ListView listView;
    private ImageView moreView;
    private TextView titleView;
    private TextView bdToggleView;

    /**
     * Stays true until the first full snapshot arrives; that snapshot posts message 1234 exactly
     * once, which hides progressBar.
     */
    private boolean firstLoad = true;
    private int pageIndex = 0;
    private int textColorMain;
    private int dividerColor;
    /**
     * Measured width of rightArrow, set in initData; list rows are screenWidth minus twice this
     * value wide and their name text is indented by it.
     */
    private int itemMargin;

    /**
     * Being a CopyOnWriteArrayList lets handleMessage2 remove and insert entries while it iterates
     * this list.
     */
    private final List<StockInfo> allItems = new CopyOnWriteArrayList<>(); // 所有更新报价的列表

    /**
     * Quotes from allItems whose code matches a menuConfigs entry, kept in allItems order; the
     * n-th entry fills the n-th bar column and is what that column's tap opens.
     */
    private final List<StockInfo> filteredItems = new CopyOnWriteArrayList<>();

    /**
     * Quotes from allItems whose code appears in app.mTMenu.quotes; after the first setItems the
     * adapter holds this same list object, so clearing it also empties the list view's data.
     */
    private final List<StockInfo> menuItems = new CopyOnWriteArrayList<>();

    private MenuAdapter adapter;

    /**
     * One entry per non-empty ini menu line, with the code in stockCode and the market number in
     * orderDirection; these are sent first in every quote request.
     */
    private final List<OrderStatusInfo> menuConfigs = new ArrayList<>();
    /**
     * Field order read from preferences with 30 appended, passed along with every requestCmd12
     * call.
     */
    private final List<Integer> sortIds = new ArrayList<>();
    /**
     * True while the list view is hidden; flipped by each tap on bdToggleView.
     */
    private boolean menuExpanded = false;

    /**
     * Arrow hints for the bar: the left arrow hides at scroll start and reappears while scrolling,
     * and the right arrow hides at the end and reappears on leaving it.
     */
    private final HScrollViewQQBD.ScrollStateListener scrollListener = new HScrollViewQQBD.ScrollStateListener() {
        @Override
        public void onScrollStart() {
            leftArrow.setVisibility(View.GONE);
        }

        @Override
        public void onScrolling() {
            leftArrow.setVisibility(View.VISIBLE);
        }

        @Override
        public void onScrollEnd() {
            rightArrow.setVisibility(View.GONE);
        }

        @Override
        public void onScrollLeave() {
            rightArrow.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Feeds listView from whatever list setItems last handed over; the default empty list keeps
     * getCount at 0 before the first quote arrives.
     */
    class MenuAdapter extends BaseAdapter {
        private List<StockInfo> items = new CopyOnWriteArrayList<>();

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(LayoutResources.ql_listview_qqbd, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) view.findViewById(ViewIdResources.tv_listtitle);
                viewHolder.priceView = (TextView) view.findViewById(ViewIdResources.tv_listXz);
                viewHolder.changeView = (TextView) view.findViewById(ViewIdResources.tv_listtvFd);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Row size is reset on every bind, whether the view was recycled or new: screenWidth
            // minus both margins wide, and 50 dp converted to pixels high.
            view.setLayoutParams(new AbsListView.LayoutParams(screenWidth - itemMargin * 2, (int) DensityUtils.dp2px(context, 50.0f)));
            StockInfo menuItem = items.get(position);
            viewHolder.nameView.setText(menuItem.name);
            viewHolder.nameView.setPadding(itemMargin, 0, 0, 0);
            // CellValue carries the text in displayText and a color in value, which is applied to
            // the price text.
            CellValue info = QuoteFormatUtils.buildPriceChangeItem(context, menuItem.nowPrice, menuItem.preClose, menuItem.decimals, menuItem.decimals);
            viewHolder.priceView.setText(info.displayText);
            viewHolder.priceView.setTextColor(info.value);
            CellValue changeInfo = QuoteFormatUtils.buildSignedValueItem(context, menuItem.change, menuItem.decimals, menuItem.decimals, true);
            CellValue percentInfo = QuoteFormatUtils.buildSignedValueItem(context, menuItem.changeRate, 2, 2, true);
            // Builds "change (rate%)", so displayText values 1.20 and 0.85 give "1.20 (0.85%)";
            // the color follows the change value, not the rate.
            viewHolder.changeView.setText(String.format("%s (%s%%)", changeInfo.displayText, percentInfo.displayText));
            viewHolder.changeView.setTextColor(changeInfo.value);

            return view;
        }

        /**
         * Keeps the reference instead of copying it, so later edits to the passed list show up at
         * the next notifyDataSetChanged.
         */
        void setItems(List<StockInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        class ViewHolder {
            public TextView nameView;
            public TextView priceView;
            public TextView changeView;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.ql_fragment_qqbd, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        TextView backView = (TextView) rootView.findViewById(ViewIdResources.tv_back);

        // The back button is shown only in SDK mode or when hosted by QQBDActivity, and then it
        // finishes the host activity.
        boolean isSubActivity = getActivity() instanceof QQBDActivity;
        if (app.getIsOpenSdk() || isSubActivity) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }

        listView = (ListView) rootView.findViewById(ViewIdResources.lv_qqbd);
        titleView = (TextView) rootView.findViewById(ViewIdResources.tv_title);
        bdToggleView = (TextView) rootView.findViewById(ViewIdResources.tv_bd);
        progressBar = (ProgressBar) rootView.findViewById(ViewIdResources.progressBar);
        menuContainer = (LinearLayout) rootView.findViewById(ViewIdResources.ll_hsv);
        leftArrow = (ImageView) rootView.findViewById(ViewIdResources.iv_left);
        rightArrow = (ImageView) rootView.findViewById(ViewIdResources.iv_right);
        scrollView = (HScrollViewQQBD) rootView.findViewById(ViewIdResources.hsl_qqbd);
        moreView = (ImageView) rootView.findViewById(ViewIdResources.iv_more);
        // Read here because initData colors the columns and dividers it builds from these values.
        textColorMain = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main);
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_divider);
    }

    @Override
    public void initData() {
        adapter = new MenuAdapter();
        tradeConfig = app.getMIniFile();
        // The exp section gives the column count; keys menu1 to menuN each hold a comma-separated
        // line whose field 2 is read as the code and field 3 as the market number.
        int menuCount = tradeConfig.getInt("exp", "num", 0);
        for (int index = 0; index < menuCount; ++index) {
            String key = "menu" + (index + 1);
            String menuValue = tradeConfig.getValue("exp", key, "");
            // Empty lines are skipped, so menuConfigs can be shorter than menuCount: num=3 with
            // menu2 empty gives 2 configs but still 3 columns.
            if (0 < menuValue.length()) {
                String stockCode = QuoteFormatUtils.extractField(menuValue, 2, ',');
                int marketCode = QuoteFormatUtils.parseFieldInt(menuValue, 3, ',');
                OrderStatusInfo keyValue = new OrderStatusInfo();

                keyValue.stockCode = stockCode;
                // The cast to byte keeps only the low 8 bits of the market number.
                keyValue.orderDirection = (byte) marketCode;
                menuConfigs.add(keyValue);
            }
        }

        for (int i = 0; i < menuCount; ++i) {
            // 内层
            LinearLayout outerLayout = new LinearLayout(context);
            outerLayout.setPadding(0, 0, 0, 0);
            // Each column takes about a third of the bar width; screenWidth 1080 and itemMargin 20
            // give (1080-40+10)/3 = 350 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((screenWidth - itemMargin * 2 + 10) / 3, LinearLayout.LayoutParams.MATCH_PARENT);
            outerLayout.setOrientation(LinearLayout.VERTICAL);
            outerLayout.setLayoutParams(layoutParams);
            TextView nameView = new TextView(context);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameParams.setMargins(0, 10, 0, 5);
            nameView.setLayoutParams(nameParams);
            nameView.setGravity(Gravity.CENTER);
            nameView.setTextSize(16);
            nameView.setTextColor(textColorMain);
            List<cn.seldato.skin.manager.entity.DynamicAttr> nameAttrs = new ArrayList<>();
            nameAttrs.add(new cn.seldato.skin.manager.entity.DynamicAttr("textColor", ColorResources.ql_text_main));
            TextView priceView = new TextView(context);
            LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            priceView.setLayoutParams(priceParams);
            priceView.setGravity(Gravity.CENTER);
            priceView.setTextSize(16);
            TextView changeView = new TextView(context);
            LinearLayout.LayoutParams changeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            changeParams.setMargins(0, 0, 0, 10);
            changeView.setLayoutParams(changeParams);
            changeView.setGravity(Gravity.CENTER);
            changeView.setTextSize(10);

            // 加入内层布局
            outerLayout.addView(nameView);
            outerLayout.addView(priceView);
            outerLayout.addView(changeView);
            // The column index i goes in with isTxbjMenu false, so a tap opens
            // filteredItems.get(i).
            outerLayout.setOnClickListener(new ItemClickListener(i, false));
            // 加入外层
            menuContainer.addView(outerLayout);
            // A 1 dp divider goes only between columns, so the container holds 2*menuCount-1
            // children; dividers have no children, which is how updateMenuView tells them apart.
            if (i < menuCount - 1) {
                LinearLayout dividerLayout = new LinearLayout(context);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams((int) DensityUtils.dp2px(context, 1.0f), LinearLayout.LayoutParams.MATCH_PARENT);
                dividerParams.setMargins(0, 5, 0, 5);
                dividerLayout.setLayoutParams(dividerParams);
                dividerLayout.setBackgroundColor(dividerColor);
                menuContainer.addView(dividerLayout);
                List<cn.seldato.skin.manager.entity.DynamicAttr> viewAttrsList = new ArrayList<cn.seldato.skin.manager.entity.DynamicAttr>();
                viewAttrsList.add(new cn.seldato.skin.manager.entity.DynamicAttr("background", ColorResources.ql_divider));
            }
        }
        // The bar stays hidden until updateMenuView has matching data to show.
        menuContainer.setVisibility(View.GONE);

        moreView.setImageResource(DrawableIconResources.qqbd_search);
        moreView.setVisibility(View.INVISIBLE);
        titleView.setText(getResources().getString(StringResources.ql_qqbd));
        itemMargin = DisplayUtils.measureView(rightArrow)[0];
        sortIds.clear();
        sortIds.addAll(app.spUtils.getTxbjFieldOrder());
        sortIds.add(30);
        scrollView.setScrollStateListener(scrollListener);
        bdToggleView.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click opens the app.mTMenu.quotes entry with the row's code in TxbjActivity.
                StockInfo row = (StockInfo) adapter.getItem(position);
                // Only the first entry with a matching code is opened; a row with no match does
                // nothing.
                for (int i = 0; i < app.mTMenu.quotes.size(); ++i) {
                    if (TextUtils.equals(app.mTMenu.quotes.get(i).stockCode, row.code)) {
                        openItem(i, 2, true);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Full snapshot for command 0x0c: allItems is replaced as a whole and both views are
            // refreshed.
            case 100:
                switch (msg.arg1) {
                    case 0x0c:
                        if (msg.obj instanceof PositionList) {
                            PositionList entity1 = (PositionList) msg.obj;
                            allItems.clear();
                            allItems.addAll(entity1.positions);
                            updateMenuView(allItems);
                            if (firstLoad) {
                                firstLoad = false;
                                handler.sendEmptyMessage(1234);
                            }
                        }
                        break;
                }
                break;
            // Partial update for 0x0c: each incoming quote replaces, in place, the entries with
            // the same code and market. It is ignored until a full snapshot has filled allItems.
            case 101:
                switch (msg.arg1) {
                    case 0x0c:
                        if (msg.obj instanceof PositionList) {
                            PositionList entity1 = (PositionList) msg.obj;
                            if (allItems.size() != 0) {
                                for (StockInfo menuItem0 : entity1.positions) {
                                    int index = 0;
                                    // Iterating a CopyOnWriteArrayList walks a snapshot, so the
                                    // remove and add below raise no
                                    // ConcurrentModificationException; removing and re-adding at
                                    // the same index keeps index aligned with the walk.
                                    for (StockInfo menuItem : allItems) {
                                        if (TextUtils.equals(menuItem.code, menuItem0.code) && menuItem.market == menuItem0.market) {
                                            allItems.remove(index);
                                            allItems.add(index, menuItem0);
                                        }
                                        ++index;
                                    }
                                }
                                updateMenuView(allItems);
                            }
                        }
                        break;
                }
                break;
            case 1234:
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    // 更新顶部合约栏和列表
    private void updateMenuView(List<StockInfo> items) {
        // Returns without change when detached, before initData has built columns, or for a null
        // or empty list.
        if (getActivity() == null || menuContainer.getChildCount() < 1 || items == null || items.size() < 1) {
            return;
        }
        filteredItems.clear();
        menuItems.clear();
        // An item is added once per matching config, so a code repeated in the ini gives repeated
        // bar entries; the order follows items, not menuConfigs.
        for (StockInfo menuItem : items) {
            for (OrderStatusInfo keyValue : menuConfigs) {
                if (TextUtils.equals(keyValue.stockCode, menuItem.code)) {
                    filteredItems.add(menuItem);
                }
            }
            for (StockQuoteItem menuItem0 : app.mTMenu.quotes) {
                if (TextUtils.equals(menuItem0.stockCode, menuItem.code)) {
                    menuItems.add(menuItem);
                }
            }
        }
        // If either list is empty, the bar is not refreshed and the list is only told its rows changed.
        if (filteredItems.size() < 1 || menuItems.size() < 1) {
            // menuItems, which the adapter may share, was just cleared, so this redraws the list
            // from that list's current contents.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // index walks filteredItems while i walks every child. Only layouts with more than one
        // child, the columns, take an entry, so dividers are passed over and surplus columns keep
        // their old text.
        int index = 0;
        for (int i = 0; i < menuContainer.getChildCount(); ++i) {
            if (index < filteredItems.size() && ((LinearLayout) menuContainer.getChildAt(i)).getChildCount() > 1) {
                ((TextView) ((LinearLayout) menuContainer.getChildAt(i)).getChildAt(0)).setText(filteredItems.get(index).name);
                CellValue info = QuoteFormatUtils.buildPriceChangeItem(context, filteredItems.get(index).nowPrice, filteredItems.get(index).preClose, filteredItems.get(index).decimals, filteredItems.get(index).decimals);
                ((TextView) ((LinearLayout) menuContainer.getChildAt(i)).getChildAt(1)).setText(info.displayText);
                ((TextView) ((LinearLayout) menuContainer.getChildAt(i)).getChildAt(1)).setTextColor(info.value);
                CellValue changeInfo = QuoteFormatUtils.buildSignedValueItem(context, filteredItems.get(index).change, filteredItems.get(index).decimals, filteredItems.get(index).decimals, true);
                CellValue percentInfo = QuoteFormatUtils.buildSignedValueItem(context, filteredItems.get(index).changeRate, 2, 2, true);
                ((TextView) ((LinearLayout) menuContainer.getChildAt(i)).getChildAt(2)).setText(String.format("%s  %s%%", changeInfo.displayText, percentInfo.displayText));
                ((TextView) ((LinearLayout) menuContainer.getChildAt(i)).getChildAt(2)).setTextColor(percentInfo.value);
                // When login/qsdm in the ini equals 0x3d, the change text is drawn in the main
                // text color instead.
                if (app.getMIniFile().getInt("login", "qsdm", 0) == 0x3d) {
                    ((TextView) ((LinearLayout) menuContainer.getChildAt(i)).getChildAt(2)).setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
                }
                ++index;
            }
        }
        menuContainer.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setItems(menuItems);
        }
    }

    /**
     * Only when app.mTMenu has no quotes is the JSON cached under txbj_menu parsed. Gson returns
     * null for null or empty input, and an empty cached list leaves app.mTMenu as it was; the
     * request is sent either way.
     */
    private void loadMenuData() {
        QuoteList menuData = null;
        if (app.mTMenu.quotes.size() <= 0) {
            String jsonData = app.spUtils.getString("txbj_menu");
            Gson gson = new Gson();
            menuData = gson.fromJson(jsonData, QuoteList.class);
        }
        if (menuData != null && menuData.quotes.size() > 0) {
            app.mTMenu = menuData;
        }
        requestQuote();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onHiddenChanged, this re-requests quotes whenever the fragment becomes
        // visible, but not on a resume while it is hidden.
        if (!isHidden()) {
            loadMenuData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Expanding hides the list and shows the top icon; collapsing shows the list again with
        // the bottom icon.
        if (v.getId() == ViewIdResources.tv_bd) {
            if (menuExpanded) {
                menuExpanded = false;
                bdToggleView.setCompoundDrawablesWithIntrinsicBounds(DrawableIconResources.qqbd_bottom, 0, 0, 0);
                listView.setVisibility(View.VISIBLE);
            } else {
                menuExpanded = true;
                bdToggleView.setCompoundDrawablesWithIntrinsicBounds(DrawableIconResources.qqbd_top, 0, 0, 0);
                listView.setVisibility(View.GONE);
            }
        }
    }

    // 请求报价
    private void requestQuote() {
        // The request lists the configured bar codes first, then one entry per app.mTMenu quote
        // with its market in orderDirection and its expiryDate as text in orderNo.
        List<OrderStatusInfo> menuList = new ArrayList<>();
        menuList.addAll(menuConfigs);
        for (StockQuoteItem stockQuoteItem : app.mTMenu.quotes) {
            OrderStatusInfo keyValue = new OrderStatusInfo();
            keyValue.orderDirection = stockQuoteItem.marketCode;
            keyValue.stockCode = stockQuoteItem.stockCode;
            keyValue.orderNo = String.valueOf(stockQuoteItem.expiryDate);
            menuList.add(keyValue);
        }
        // Replies are routed to this fragment's handler, ending in handleMessage2.
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd12(app.mHqNet, menuList, sortIds);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadMenuData();
        }
    }

    /**
     * Binds a fixed index and target to a view; bar columns use it with isTxbjMenu set to false.
     */
    private class ItemClickListener implements View.OnClickListener {
        private final int index;
        private final boolean isTxbjMenu;

        private ItemClickListener(int index, boolean isTxbjMenu) {
            this.index = index;
            this.isTxbjMenu = isTxbjMenu;
        }

        @Override
        public void onClick(View v) {
            openItem(index, 2, isTxbjMenu);
        }
    }

    /**
     * With isTxbjMenu true, the app.mTMenu.quotes entry at index goes to TxbjActivity as
     * sub_index. Otherwise, the filteredItems entry is written as JSON under hyinfo and
     * SubMainActivity starts with currPage as sub_index; bar indexes past filteredItems are
     * ignored.
     */
    private void openItem(int index, int currPage, boolean isTxbjMenu) {
        if (isTxbjMenu) {
            if (app.mTMenu.quotes.get(index) != null) {
                Intent intent = new Intent(context, TxbjActivity.class);
                intent.putExtra("sub_index", app.mTMenu.quotes.get(index));
                context.startActivity(intent);
            }
        } else {
            if (index < filteredItems.size() && filteredItems.get(index) != null) {
                StockInfo menuItem = filteredItems.get(index);
                OrderStatusInfo keyValue = new OrderStatusInfo();
                keyValue.orderNo = menuItem.name;
                keyValue.orderDirection = (byte) menuItem.market;
                keyValue.stockCode = menuItem.code;
                // optionType 0 maps to "C"; any other value maps to "P".
                keyValue.callPut = menuItem.optionType == 0 ? "C" : "P";
                // The chosen item goes only into preferences; the intent carries just the page
                // number.
                PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(keyValue));
                Intent intent = new Intent(context, SubMainActivity.class);
                intent.putExtra("sub_index", currPage);
                context.startActivity(intent);
            }
        }
    }
}
