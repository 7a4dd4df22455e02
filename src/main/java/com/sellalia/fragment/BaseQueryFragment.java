/*
 * Base for single-list query screens. Each row shows the item name and one cell per column id,
 * colored by profit or loss and highlighted when selected, before the subclass adds its own fields
 * in bindItem. calculateAmount gives subclasses the value of an option position as a string with
 * two decimals.
 */
package com.sellalia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.QueryItem;
import com.sellalia.utils.DebugLog;
import com.sellalia.view.ScrollListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseQueryFragment extends BaseFragment {

    private static final String TAG = BaseQueryFragment.class.getSimpleName();
    TextView nameView;
    LinearLayout groupLayout;
    ScrollListView listView;
    MultiItemAdapter<QueryItem> adapter;
    int headerIndex;
    int footerIndex;
    int selectedIndex;
    int position;
    final List<Integer> columnIds = new ArrayList<>();
    private final List<QueryItem> rows = new ArrayList<>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.ql_fragment_base_query, container, false);
    }

    @Override
    public void initView() {
        // Divider color of the current skin, used behind the header name and the column group.
        int color = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_divider);//颜色
        nameView = rootView.findViewById(ViewIdResources.tv_name);
        nameView.setBackgroundColor(color);
        groupLayout = rootView.findViewById(ViewIdResources.ll_group);
        groupLayout.setBackgroundColor(color);
        listView = rootView.findViewById(ViewIdResources.lv_query);
    }

    @Override
    protected void initData() {
        adapter = new MultiItemAdapter<QueryItem>(getActivity(), LayoutResources.ql_item_listview_basequery, rows) {
            @Override
            public void convert(AdapterViewHolder helper, QueryItem item) {
                TextView tv_name = (TextView) helper.findView(ViewIdResources.tv_name);
                tv_name.setText(item.name);
                // A '-' anywhere in profitLoss picks blue text, otherwise red. A selected row uses
                // white text on the bg_red background instead.
                if(item.profitLoss.contains("-")){
                    tv_name.setTextColor(item.selected?0xffffffff:Color.parseColor("#1467ba"));//选中时字体为白色
                }else {
                    tv_name.setTextColor(item.selected?0xffffffff:Color.parseColor("#a52424"));//选中时字体为白色
                }
                LinearLayout ll_group = (LinearLayout) helper.findView(ViewIdResources.ll_group);
                // Recycled row views still hold the cells of their previous item, so the group is
                // emptied before one cell per column is added.
                ll_group.removeAllViews();
                for (int fieldId : columnIds) {
                    TextView tv = new TextView(context);
                    // Each cell is a quarter of the screen wide, so four columns fill the screen
                    // width.
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));//根据屏幕美化
                    tv.setGravity(Gravity.CENTER);
                    if(item.profitLoss.contains("-")){
                        tv.setTextColor(item.selected?0xffffffff:Color.parseColor("#1467ba"));//选中时字体为白色
                    }else {
                        tv.setTextColor(item.selected?0xffffffff:Color.parseColor("#a52424"));//选中时字体为白色
                    }
                    tv.setText(item.fieldValues.get(fieldId));
                    ll_group.addView(tv);
                }
                helper.findView(ViewIdResources.rl_show).setVisibility(item.showDetail ? View.VISIBLE : View.GONE);
                // 0 gives unselected rows a transparent background.
                tv_name.setBackgroundColor(item.selected ? ContextCompat.getColor(context, ColorResources.bg_red) : 0);
                ll_group.setBackgroundColor(item.selected ? ContextCompat.getColor(context, ColorResources.bg_red) : 0);
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
    }

    protected abstract void bindItem(AdapterViewHolder helper, QueryItem item);

    @Override
    public void handleMessage2(Message msg) {

    }

    /**
     * @param item         期权数据
     * @param exercisePrice      行权价
     * @param underlyingPrice    标的现价
     * @param contractUnit     合约单位
     * @return 保留两位小数的金额
     */
    String calculateAmount(QueryItem item, float exercisePrice, float underlyingPrice, int contractUnit) {
        // An unknown option type or direction leaves v at 0, giving "0.00".
        float v = 0;
        DebugLog.logDebug(TAG, "标的现价："+underlyingPrice + "  成交均价:"+item.avgPrice+" 行权价："+exercisePrice+" 张数:"+item.quantity+" 合约单位:"+contractUnit);
        // Per-unit value is the floored intrinsic value minus the average price paid, with the
        // sign flipped for direction 1. For a call with direction 0, underlying 3.2, strike 3.0,
        // avgPrice 0.05, quantity 2 and unit 10000, the result is (0.2 - 0.05) × 2 × 10000 = 3000,
        // returned as "3000.00".
        if (TextUtils.equals(item.optionType, "C")) {//认购期权
            if (item.direction == 0) {//开多
                v = Math.max(underlyingPrice - exercisePrice, 0) - Math.abs(item.avgPrice);
            } else if (item.direction == 1) {//开空
                v = -Math.max(underlyingPrice - exercisePrice, 0) + Math.abs(item.avgPrice);
            }
        } else if (TextUtils.equals(item.optionType, "P")) {//认沽期权
            // For puts the intrinsic part is strike minus underlying, floored at 0. A strike of
            // 3.0 with underlying 3.2 gives 0, leaving -avgPrice for direction 0.
            if (item.direction == 0) {//开多
                v = Math.max(exercisePrice - underlyingPrice, 0) - Math.abs(item.avgPrice);
            } else if (item.direction == 1) {//开空
                v = -Math.max(exercisePrice - underlyingPrice, 0) + Math.abs(item.avgPrice);
            }
        }
        // Scaling by quantity and contract unit turns the per-unit value into a total amount.
        v = v * item.quantity * contractUnit;
        // BigDecimal takes the float's exact binary value, then rounds half up to two decimals.
        return  new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }
}
