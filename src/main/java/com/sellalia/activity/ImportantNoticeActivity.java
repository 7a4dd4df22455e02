/*
 * Shows a two-tab notice screen: the first tab lists notices built locally by NoticeManager, and
 * the second runs a chain of trade queries and lists the option notices built from the replies.
 * Every network reply arrives through onHandleMessage, where msg.what 100 carries a RecordTable
 * result and 102 a failure, and arg1 selects the reply type. For the second tab, the holdings
 * reply sets pendingCount and sends one per-stock query per row; each per-stock reply fills
 * entrustList and decrements the count, and the list is rebuilt only when it reaches zero. A
 * separate chain (register result, file info, text message) feeds resultText.
 */
package com.sellalia.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.adapter.MultiItemSupport;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.CountedName;
import com.sellalia.bean.FlaggedText;
import com.sellalia.bean.OptionInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.constant.NoticeManager;
import com.sellalia.protocol.PacketSender;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ImportantNoticeActivity extends BaseActivity {

    private static final String TAG = ImportantNoticeActivity.class.getSimpleName();

    /**
     * Each title's index becomes its RadioButton id, so the checkedId seen by TabCheckListener is
     * also the page number passed to loadTabData.
     */
    private final String[] tabTitles = {"全部", "我的期权"};

    private RadioGroup tabGroup;
    /**
     * -1 means no tab has been checked yet, so the first check animates the cursor in from one tab
     * width left of the first tab.
     */
    private int currentTab = -1;
    private ImageView cursorImage;

    private QlMobileApp app2;
    private int qsCode ;
    private ListView listView;
    private TextView resultText;
    /**
     * Replaced wholesale by the NoticeManager builders; refreshList renders whatever this list
     * holds at the time it is called.
     */
    private ArrayList<FlaggedText> noticeItems;
    private NoticeManager noticeManager;
    private RelativeLayout bufferLayout;
    private ProgressBar progressBar;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };
    /**
     * holdingList is filled from the holdings reply rows and entrustList from the per-stock
     * replies; both are cleared at the start of every holdings reply and handed to noticeManager
     * together once all per-stock replies are in.
     */
    private final List<PositionInfo> holdingList = new ArrayList<>();
    private final List<OptionInfo> entrustList = new ArrayList<>();
    // number of per-stock option replies still outstanding
    private int pendingCount = -1;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_notice);
    }

    @Override
    protected void initViews() {
        findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(ViewIdResources.tv_title);
        titleText.setText("通告");
        tabGroup = (RadioGroup) findViewById(ViewIdResources.rl_notice_tab);
        cursorImage = (ImageView) findViewById(ViewIdResources.iv_notice_cursor);
        listView = (ListView) findViewById(ViewIdResources.lv_notice_grid);
        listView.setDividerHeight(0);
        bufferLayout = (RelativeLayout) findViewById(ViewIdResources.rl_notice_buffer);
        progressBar = (ProgressBar) findViewById(ViewIdResources.pb_notice_bar);
        resultText = (TextView) findViewById(ViewIdResources.tv_notice_result);

        // noticeManager must exist before initApp, because selectTab there schedules a delayed
        // loadTabData that uses it.
        noticeManager = NoticeManager.getInstance(this);
        initApp();
        initScreenSize();
        loadNotice();
        // Fills the first tab at once; the delayed load scheduled by selectTab(0) rebuilds the
        // same list 300 ms later.
        loadTabData(0);
    }

    @Override
    protected void initData() {
        app2 = QlMobileApp.getInstance();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Any other what value, and any arg1 not listed below, is ignored.
            case 100: {
                // Within what 100 the reply code in arg1 selects the handler. Replies whose obj is
                // not a RecordTable are ignored.
                if (msg.arg1 == 218 && msg.obj instanceof RecordTable) {
                    handleHoldingList((RecordTable) msg.obj);
                } else if (msg.arg1 == 112 && msg.obj instanceof RecordTable) {
                    DebugLog.logError(TAG, "145,112");
                    handleRegisterResult((RecordTable) msg.obj);
                } else if (msg.arg1 == 110 && msg.obj instanceof RecordTable) {
                    DebugLog.logError(TAG, "145,110");
                    handleFileInfoMessage((RecordTable) msg.obj);
                } else if (msg.arg1 == 111 && msg.obj instanceof RecordTable) {
                    DebugLog.logError(TAG, "145,111");
                    showTextNotice((RecordTable) msg.obj);
                } else if (msg.arg1 == 226 && msg.obj instanceof RecordTable) {
                    // Each row becomes a QueryItem holding the stock code (column 20) and call/put
                    // flag (column 23); the list goes to noticeManager, and the displayed list is
                    // not refreshed here.
                    RecordTable response = (RecordTable) msg.obj;
                    List<QueryItem> items = new ArrayList<>();
                    int count = response.getRowCount();
                    for (int i = 0; i < count; i++) {
                        response.moveToRow(i);
                        QueryItem item = new QueryItem();
                        item.stockCode = response.getString(20);
                        item.callPutFlag = response.getString(23);
                        items.add(item);
                    }
                    noticeManager.setRightsHoldings(items);
                } else if (msg.arg1 == 252 && msg.obj instanceof RecordTable) {
                    // Decremented before the check below, so with 3 holding rows the count goes 3,
                    // 2, 1, 0 and the list is built on the third reply.
                    pendingCount--;
                    RecordTable response = (RecordTable) msg.obj;
                    OptionInfo item = new OptionInfo();
                    item.securityCode = response.getString(20);
                    item.contractCode = response.getString(28);
                    item.securityName = response.getString(29);
                    // An empty exercise price becomes 0.0; a non-empty value that is not a number
                    // makes parseDouble throw NumberFormatException.
                    if (TextUtils.isEmpty(response.getString(27))) {
                        item.exercisePrice = 0.0;
                    } else {
                        item.exercisePrice = Double.parseDouble(response.getString(27));
                    }
                    item.market = response.getInt(7);
                    // Only the exact string "C" maps to 0; any other flag, including null, maps to
                    // 1.
                    item.optionType = "C".equals(response.getString(23)) ? 0 : 1;
                    entrustList.add(item);
                    DebugLog.logInfo(item.toString());
                    // The per-stock replies are only turned into notices after every one has
                    // arrived, so a partial list is never shown.
                    if (pendingCount == 0) {
                        bufferLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        noticeManager.setPositions(entrustList);
                        noticeManager.setOptionHoldings(holdingList);
                        noticeItems = noticeManager.buildOptionNoticeList(true);
                        refreshList();
                    }
                }
                break;
            }
            case 102: {
                // A failure on the holdings, per-stock or 226 query replaces the list with a
                // single placeholder row; failures for other reply types are ignored.
                if (msg.arg1 == 218 || msg.arg1 == 252 || msg.arg1 == 226) {
                    bufferLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    noticeItems.clear();
                    noticeItems.add(new FlaggedText(false, "无相关数据", true));
                    refreshList();
                }
                break;
            }
        }
    }

    /**
     * Builds one RadioButton per title with id equal to its index; buttons share the screen width
     * equally, e.g. 1080 px over 2 tabs gives 540 px each.
     */
    private void initApp(){
        final ColorStateList textColors = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColorStateList(ColorResources.text_main_red_selector);
        final int tabCount = tabTitles.length;
        for (int i = 0; i < tabCount; i++) {
            RadioButton tabButton = new RadioButton(context);
            tabButton.setId(i);
            tabButton.setButtonDrawable(android.R.color.transparent);
            tabButton.setGravity(Gravity.CENTER);
            tabButton.setText(tabTitles[i]);
            tabButton.setTextColor(textColors);
            tabButton.setTextSize(18);
            tabGroup.addView(tabButton, screenWidth / tabCount, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        tabGroup.setOnCheckedChangeListener(new TabCheckListener());
        // Checking the first button fires TabCheckListener, which animates the cursor and
        // schedules loadTabData(0).
        selectTab(0);
    }

    /**
     * An index with no child, or a missing tabGroup, leaves the selection unchanged.
     */
    private void selectTab(int page) {
        if(tabGroup != null) {
            View tabChild = tabGroup.getChildAt(page);
            if(tabChild instanceof RadioButton){
                ((RadioButton)tabChild).setChecked(true);
            }
        }
    }

    private void initScreenSize() {
        // Centres a 60 dp cursor inside the first tab, e.g. tab width 540 px and 60 dp = 180 px
        // gives (540 - 180) / 2 = 180 px.
        final int offsetX = (int) ((screenWidth / tabTitles.length - DensityUtils.dp2px(context, 60)) / 2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offsetX, 0);
        cursorImage.setImageMatrix(matrix);
    }

    private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Computed once when the listener is created, so screenWidth must already be set at that
         * point.
         */
        private final int tabWidth = screenWidth / tabTitles.length;
        @Override
        public void onCheckedChanged(RadioGroup group, final int checkedId) {
            // Slides from the previous tab's left edge to the new one's; setFillAfter keeps the
            // cursor there after the animation ends.
            TranslateAnimation animation = new TranslateAnimation(currentTab * tabWidth, checkedId * tabWidth, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorImage.startAnimation(animation);
            if (currentTab != checkedId) {
                // The load waits 300 ms, the length of the cursor animation, and runs only when
                // the checked tab actually changed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTabData(checkedId);
                    }
                }, 300);
                currentTab = checkedId;
            }
        }
    }

    /**
     * Page 0 is built from local data; page 1 depends on trade login; any other page does nothing.
     */
    private void loadTabData(int page) {
        switch (page) {
            case 0:
                bufferLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                noticeItems = noticeManager.buildNoticeList();
                refreshList();
                break;
            case 1:
                queryHoldings();
                break;
        }
    }

    private void handleFileInfo(CountedName fileInfo) {
        requestFile(fileInfo);
    }

    private void requestFileList(){
        requestQsCode();
    }

    // //////////////////////功能函数区///////////////////////////////////

    private void requestFile(CountedName fileInfo) {
        // app2 is fetched lazily because this can run before initData has set it.
        if(app2 == null){
            app2 = QlMobileApp.getInstance();
        }
		app2.mMessageNet.setHandler(handler);
        String fileName = fileInfo.name;
        // A request is sent only when the reply's count is 0; any other count sends nothing.
        if (fileInfo.count == 0) {  //判断固定请求
            PacketSender.sendCode(app2.mMessageNet, fileName, qsCode);
            DebugLog.logInfo(TAG, "正在发送145,111 filedName: "+fileName+" qsdm: "+qsCode);
        }
    }

    /**
     * 请求消息文本请求包
     */
    private void requestQsCode() {
        if(app2 == null){
            app2 = QlMobileApp.getInstance();
        }
        assert(app2.mMessageNet != null);
        app2.mMessageNet.setHandler(handler);
        // Kept in a field so the later requestFile call sends the same qsdm code read from the
        // "login" section of the ini file (0 if absent).
        qsCode = app2.getMIniFile().getInt("login", "qsdm", 0);
        PacketSender.sendFlag(app2.mMessageNet, qsCode);
        DebugLog.logInfo(TAG, "正在发送145,110 qsdm: "+qsCode);
    }

    private void loadNotice() {
        noticeManager.initDatabase();
    }

    private void refreshList() {
        // Two view types: rows with enabled set use the notice title layout (type 1), others the
        // content layout (type 2).
        MultiItemSupport support = new MultiItemSupport() {

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemType(int position, Object o) {
                return itemTypeFor(position, (FlaggedText)o);
            }

            @Override
            public int getLayoutId(int position, Object o) {
                return layoutIdFor(position, (FlaggedText)o);
            }

            public int itemTypeFor(int position, FlaggedText item) {
                return item.enabled ? 1 : 2;
            }

            public int layoutIdFor(int position, FlaggedText item) {
                return item.enabled ? LayoutResources.ql_item_notice_title : LayoutResources.ql_item_opquery_content;
            }
        };
        // A new adapter is set on every refresh, so the list always reflects the current
        // noticeItems reference.
        MultiItemAdapter adapter = new MultiItemAdapter<FlaggedText>(this, noticeItems, support) {
            @Override
            protected void convert(AdapterViewHolder viewHolder, FlaggedText item) {
                if(viewHolder.layoutId == LayoutResources.ql_item_notice_title){
                    viewHolder.setText2(ViewIdResources.tv_notice_title, item.text);
                } else if(viewHolder.layoutId == LayoutResources.ql_item_opquery_content){
                    viewHolder.setText2(ViewIdResources.tv_label, item.text);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void queryHoldings() {
        // When trade login holds, the holdings query runs; otherwise an option notice list is
        // built without position data (argument false).
        if(app == null || app.isTradeLogin) {
            startHoldingQuery();
        } else {
            noticeItems = noticeManager.buildOptionNoticeList(false);
            refreshList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 985 from a started activity re-runs the holdings query.
        if (resultCode == 985) {
            startHoldingQuery();
        }
    }

    /**
     * Shows the progress state, then sends the holdings and account queries; the list reappears
     * when the replies are handled.
     */
    private void startHoldingQuery() {
        bufferLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        requestHoldingList();
        requestAccountAssets();
    }

    /**
     * 个股持仓查询
     */
    private void requestHoldingList() {
        DebugLog.logInfo(TAG, "[146,218] 个股持仓查询");
        bufferLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // Routes trade replies to this activity's handler so they reach onHandleMessage.
        app.mTradeqqNet.setHandler(handler);

        AccountSummary data = new AccountSummary();
        data.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        data.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.queryStockHoldings(data);
    }

    /**
     * Each call produces one per-stock reply (arg1 252), which pendingCount tracks.
     */
    private void sendTradeQuery(int exchangeType, String stkCode, String stkName) {
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.request(this.app.qqAccountInfo.basicInfo.fundAccount, exchangeType, stkCode, stkName);
    }

    /**
     * 消息文本请求推送注册返回
     */
    private void handleRegisterResult(RecordTable response){
        // Column 25 is 1 on success and 0 on failure; success starts the file-list request, and
        // any other value is ignored.
        int isSuccess = response.getInt(25);
        if (1 == isSuccess) {
            DebugLog.logInfo(TAG, "注册文本资讯服务器成功");
            requestFileList();
        } else if (0 == isSuccess) {
            DebugLog.logError(TAG, "注册文本资讯服务器失败");
        }
    }

    /**
     * 推送文本消息的回报包
     */
    private void showTextNotice(RecordTable response) {
        if(app2 == null){
            app2 = QlMobileApp.getInstance();
        }
        // The text comes from the stored "MESSAGE" preference; the response table itself is not
        // read.
        String message = app2.spUtils.getString("MESSAGE");
        DebugLog.logInfo(TAG,"已获取到文本数据: "+ message);
        if (message != null) {
            resultText.setText(message);
        } else {
            resultText.setText("暂无消息");
        }
    }

    private void handleFileInfoMessage(RecordTable response) {
        CountedName fileInfo = new CountedName();
        fileInfo.name = response.getString(20);
        fileInfo.count= response.getInt(21);
        DebugLog.logInfo(TAG,"fileInfo.fileName: " + fileInfo.name + " fileInfo.fileType:" + fileInfo.count);
        // An empty file name means there is nothing to fetch, so only the placeholder text is set.
        if("".equals(fileInfo.name)){
            resultText.setText("暂无消息");
        }else{
            handleFileInfo(fileInfo);
        }
    }

    private void handleHoldingList(RecordTable response) {
        holdingList.clear();
        entrustList.clear();
        List<StockInfo> stockList = new ArrayList<>();
        int size = response.getRowCount();
        // Set before any per-stock query is sent, so replies count down from the full row count.
        pendingCount = size;
        // With no rows no per-stock queries go out, so the placeholder row is shown immediately.
        if(size < 1) {
            bufferLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            noticeItems.clear();
            noticeItems.add(new FlaggedText(false, "无相关数据", true));
            refreshList();
        } else {
            for (int i = 0; i < size; i++) {
                response.moveToRow(i);
                PositionInfo info = new PositionInfo();
                info.exchangeType = response.getInt(7);
                info.stockName = response.getString(5);
                info.stockCode = response.getString(20);
                info.holdVolume = response.getString(22).trim();
                info.remark = response.getString(46);
                holdingList.add(info);
                DebugLog.logInfo(TAG, "持仓列表:"+info.exchangeType+","+
                        info.stockName+","+info.stockCode+","+info.holdVolume+","+info.remark);
                StockInfo stockInfo = new StockInfo();
                // Exchange type 1 maps to market code 18 and 2 to 19; other types leave marketCode
                // at its default.
                if(info.exchangeType == 1){
                    stockInfo.marketCode = 18;
                }else if(info.exchangeType == 2){
                    stockInfo.marketCode = 19;
                }
                stockInfo.code = response.getString(20);
                stockList.add(stockInfo);
                //数据查询
                sendTradeQuery(info.exchangeType, info.stockCode, info.stockName);
            }
        }
    }

    private void requestAccountAssets() {
        // Replies to the account query are delivered to this activity's handler.
        app2.mTradeqqNet.setHandler(handler);

        TradeRequestBase data = new TradeRequestBase();
        data.fundAccount = this.app2.qqAccountInfo.basicInfo.fundAccount;
        data.tradePassword = this.app2.qqAccountInfo.basicInfo.tradePassword;
        app2.mTradeqqNet.requestAccount(data);
    }

}
