/*
 * Config-driven two-pane query list. initData lets the subclass run beforeQuery, reads the column
 * layout from the trade configuration, builds the header row and two adapters, then asks the
 * subclass to loadData. The left list shows the first column and the right list the remaining
 * ones, while linked horizontal scrollers keep the right header and content in step. Replies
 * arrive through handleMessage2: a RecordTable for the expected function id replaces the rows and
 * refreshes both lists, while an error reply only ends the refresh. Pulling down calls loadData
 * again.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.OptionsQueryManageActivity;
import com.sellalia.bean.QueryItem;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.MLinkageHScrollView;
import com.sellalia.view.ScrollListView;
import com.sellalia.view.internal.ILoadingLayout;
import com.sellalia.view.internal.PullToRefreshBase;
import com.sellalia.view.internal.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMQueryFragment extends BaseFragment {
    /**
     * Config section name read in initData. It is static, so all instances share one value;
     * beforeQuery runs just before it is read, so a subclass can set it there.
     */
    static String path = "";
    private ScrollListView leftListView;
    private ScrollListView rightListView;
    private ColumnAdapter leftAdapter;
    private ColumnAdapter rightAdapter;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private LinearLayout ll_title;
    private TextView tv_title;
    private RelativeLayout rl_buffer;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.ql_item_mlistview_base_orderquery, container, false);
    }

    @Override
    public void initView() {
        //设置双向滑动
        leftListView = rootView.findViewById(ViewIdResources.lv_Left);
        rightListView = rootView.findViewById(ViewIdResources.lv_right);
        MLinkageHScrollView mLhsTitle = rootView.findViewById(ViewIdResources.lhsv_title);
        MLinkageHScrollView mLhsContent = rootView.findViewById(ViewIdResources.lhsv_Content);
        mPullToRefreshScrollView = rootView.findViewById(ViewIdResources.contentScrollView);
        tv_title = rootView.findViewById(ViewIdResources.tv_title);
        ll_title = rootView.findViewById(ViewIdResources.ll_title);
        rl_buffer = rootView.findViewById(ViewIdResources.rl_buffer);

        // Each horizontal scroller is linked to the other, so scrolling the title row scrolls the
        // content and the reverse.
        mLhsTitle.setLinkageScrollView(mLhsContent);
        mLhsContent.setLinkageScrollView(mLhsTitle);

        // refreshListener is set by a field initializer, so it already exists when initView runs.
        mPullToRefreshScrollView.setOnRefreshListener(refreshListener);
    }

    @Override
    public void initData() {
        tradeConfig = app.getTradeCfg();

        SparseArray<String> headers = new SparseArray<>();

        // Runs before any config value is read, so it can prepare path.
        beforeQuery();

        // The func1 entry of section path names the column section: comma field 2, then its first
        // space-separated part parsed as an int and prefixed with "f_". For example, a number 5
        // selects section "f_5".
        String line = tradeConfig.getValue(path, "func1", "");
        line = QuoteFormatUtils.extractField(line, 2, ',');
        line = "f_" + QuoteFormatUtils.parseFieldInt(line, 1, ' ');
        // In that section, cn gives the column count (absent means 0, which yields no columns),
        // func holds the function id in comma field 2, and c_title holds the screen title.
        int fieldCount = tradeConfig.getInt(line, "cn", 0);
        String func = tradeConfig.getValue(line, "func", "");
        String c_title = tradeConfig.getValue(line, "c_title", "");
        // Replies whose arg1 differs from this id are ignored in handleMessage2.
        funcId = QuoteFormatUtils.parseFieldInt(func, 2, ',');
        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).titleView.setText(c_title);
        }

        // Cleared so a repeated initData does not append a second set of columns.
        columnIds.clear();
        // Each key c1 through c<cn> gives the title in comma field 1, and in comma field 3 the
        // field id as its first ':' part. With cn = 3, keys c1, c2 and c3 are read. A repeated
        // field id is added to columnIds twice and its title overwritten in headers.
        for (int i = 0; i < fieldCount; i++) {
            String fieldKey = "c" + (i + 1);
            String fieldValue = tradeConfig.getValue(line, fieldKey, "");
            int leftIndex = 1;
            String title = QuoteFormatUtils.extractField(fieldValue, leftIndex, ',');//左边标题
            int fieldId = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(fieldValue, leftIndex + 2, ','), 1, ':');//fieldId
            columnIds.add(fieldId);
            headers.put(fieldId, title);
        }

        // Column 0 labels the fixed left header tv_title. Every other column gets a new header
        // cell one fifth of the screen wide, matching the cells built in ColumnAdapter.
        for (int i = 0; i < columnIds.size(); i++) {
            if (i == 0) {
                tv_title.setText(headers.get(columnIds.get(i)));
                tv_title.setTextColor(ContextCompat.getColor(context, ColorResources.text_gray));
                tv_title.setBackgroundColor(ContextCompat.getColor(context, ColorResources.bg_gray));
                tv_title.setTextSize(14);
            } else {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(headers.get(columnIds.get(i)));
                textView.setTextColor(ContextCompat.getColor(context, ColorResources.text_gray));
                textView.setPadding(0, 15, 0, 15);
                textView.setTextSize(14);
                textView.setBackgroundColor(ContextCompat.getColor(context, ColorResources.bg_gray));
                ll_title.addView(textView);
            }
        }
        // Argument 1 makes the left adapter show only column 0, and 0 makes the right adapter show
        // columns 1 onward. Both read the same rows list, so their rows stay aligned.
        leftAdapter = new ColumnAdapter(1);
        rightAdapter = new ColumnAdapter(0);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);

        // The request goes out here, and its reply arrives later through the handler.
        loadData();
        setupRefreshLabels();
    }

    //设置下拉刷新
    private void setupRefreshLabels() {
        // Refresh is pulled from the top only, with custom labels and no loading icon.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout headerLoadingLayout = mPullToRefreshScrollView.getLoadingLayoutProxy(true, false);
        headerLoadingLayout.setPullLabel("下拉刷新");
        headerLoadingLayout.setRefreshingLabel("正在刷新...");
        headerLoadingLayout.setReleaseLabel("松开刷新");
        headerLoadingLayout.setLoadingDrawable(null);
    }

    //下拉刷新监听
    private final PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            loadData();
        }
    };

    protected abstract void loadData();

    protected abstract void beforeQuery();

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 100:
                // Only a RecordTable answering this fragment's function id is used, so replies to
                // other requests leave the lists untouched.
                if (msg.arg1 == funcId) {
                    if (msg.obj instanceof RecordTable) {
                        fillRows(((RecordTable) msg.obj));
                        rl_buffer.setVisibility(View.GONE);
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                        mPullToRefreshScrollView.onRefreshComplete();
                    }
                }
                break;
            // On an error reply, whose dialog BaseFragment has already handled, the lists keep
            // their old rows. The buffer view is still hidden and the pull-to-refresh spinner
            // stopped.
            case 102:
                rl_buffer.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                mPullToRefreshScrollView.onRefreshComplete();
                break;
        }
    }

    /**
     * Rebuilds rows from scratch: each record becomes a QueryItem mapping every configured field
     * id to its string value. A table of 3 records with 4 columns yields 3 items of 4 entries
     * each. Nothing happens when the fragment is detached.
     */
    private void fillRows(RecordTable responsePacket) {
        if (getActivity() == null) {
            return;
        }

        rows.clear();
        int row = responsePacket.getRowCount();
        for (int i = 0; i < row; i++) {
            responsePacket.moveToRow(i);
            QueryItem rowData = new QueryItem();
            rowData.fieldValues.clear();
            for (int id : columnIds) {
                rowData.fieldValues.put(id, responsePacket.getString(id));
            }
            rows.add(rowData);
        }
    }

    /**
     * Shared by both adapters and refilled in place by fillRows, so the adapters keep the same
     * list reference.
     */
    private final List<QueryItem> rows = new ArrayList<>();

    private final List<Integer> columnIds = new ArrayList<>();

    /**
     * Stays 0 until initData reads it from the config.
     */
    private int funcId = 0;

    /**
     * Renders one side of the split table: column 1 is the left single-cell list, column 0 the
     * right multi-cell list.
     */
    class ColumnAdapter extends BaseAdapter {
        final int column;

        public ColumnAdapter(int column) {
            this.column = column;
        }

        class ViewHolder {
            LinearLayout values;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are created only when a row view is first inflated. A recycled view keeps the
            // cell count it was built with, which matches only while columnIds does not change.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(LayoutResources.ql_item_mlistview_query, parent, false);
                holder.values = convertView.findViewById(ViewIdResources.ll_itme);
                switch (column) {
                    case 0:
                        // The right side gets one cell per column except the first, so 4 columns
                        // give 3 cells.
                        for (int j = 0; j < columnIds.size() - 1; j++) {
                            TextView textView = new TextView(context);
                            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));

                            holder.values.addView(textView);
                        }
                        break;

                    case 1:
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
                        holder.values.addView(textView);
                        break;

                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            switch (column) {
                case 0:
                    // Cell j-1 shows column j. With ids [a, b, c, d], cells 0 to 2 show b, c and
                    // d.
                    for (int j = 1; j < columnIds.size(); j++) {
                        TextView cvv = (TextView) holder.values.getChildAt(j - 1);
                        int fieldId = columnIds.get(j);
                        cvv.setText(rows.get(position).fieldValues.get(fieldId));
                    }
                    break;
                case 1:
                    // The left side shows only column 0, in its single cell.
                    TextView cvv = (TextView) holder.values.getChildAt(0);
                    int fieldId = columnIds.get(0);
                    cvv.setText(rows.get(position).fieldValues.get(fieldId));
                    break;
            }
            return convertView;
        }
    }
}
