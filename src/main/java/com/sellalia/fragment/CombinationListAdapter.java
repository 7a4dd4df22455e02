/*
 * Binds a list of two-leg option combination positions to list rows. setItems swaps in the data.
 * getView inflates or recycles a row and fills an upper block from the first leg and a lower block
 * from the second. It colours each block by the sign of that leg's floating profit and hides a
 * block whose leg is null. Each newly inflated row's horizontal scroll view is handed to the
 * owning fragment. Taps on a row's index or main area go back to the supplied listener with the
 * item and its position.
 */
package com.sellalia.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.CombinationItem;
import com.sellalia.bean.PositionInfo;
import com.sellalia.utils.StringUtils;
import com.sellalia.view.HScrollViewZHSB;

import java.util.List;

/**
 * 组合持仓查询Adapter
 */
public class CombinationListAdapter extends BaseAdapter {

    /**
     * Used to create the inflater and to look up the price up and down colours.
     */
    Context context;
    /**
     * Held by reference as given to setItems; null counts as an empty list, and getView and the
     * click listeners read from it at the time of use.
     */
    List<CombinationItem> items;
    private LayoutInflater inflater;

    /**
     * May be null; when set, the scroll view of every newly inflated row is registered with it.
     */
    private CombinationFragment fragment;

    /**
     * Receives row taps; when null, taps do nothing.
     */
    private OnItemActionListener listener;

    public CombinationListAdapter(Context context, CombinationFragment fragment, OnItemActionListener listener) {
        this.context = context;
        this.fragment = fragment;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the backing list without copying it and tells attached views the old data is
     * invalid, so they rebuild.
     */
    public void setItems(List<CombinationItem> items) {
        this.items = items;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids follow position rather than the item.
        return position;
    }

    /**
     * Reuses convertView when one is given; otherwise it inflates the row layout and caches every
     * child view in a ViewHolder stored as the tag, so later binds skip findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutResources.lin_content, parent, false);
            holder = new ViewHolder();
            holder.mainLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_main);
            holder.scrollView = (HScrollViewZHSB) convertView.findViewById(AppResources.ViewIdResources.hsvc);
            holder.indexView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_xuhao);
            holder.nameView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_celuename);
            holder.topLeftLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_top_left);
            holder.topHymcView = (TextView) convertView.findViewById(AppResources.ViewIdResources.top_tv_hymc);
            holder.topQqlbView = (TextView) convertView.findViewById(AppResources.ViewIdResources.top_tv_qqlb);

            holder.topCclbView = (TextView) convertView.findViewById(AppResources.ViewIdResources.top_tv_cclb);
            holder.topKyslView = (TextView) convertView.findViewById(AppResources.ViewIdResources.top_tv_kysl);
            holder.topSjccView = (TextView) convertView.findViewById(AppResources.ViewIdResources.top_tv_sjcc);

            holder.topZhdjslView = (TextView) convertView.findViewById(AppResources.ViewIdResources.top_tv_zhdjsl);
            holder.bottomLeftLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_bottom_left);
            holder.bottomHymcView = (TextView) convertView.findViewById(AppResources.ViewIdResources.bottom_tv_hymc);
            holder.bottomQqlbView = (TextView) convertView.findViewById(AppResources.ViewIdResources.bottom_tv_qqlb);

            holder.bottomCclbView = (TextView) convertView.findViewById(AppResources.ViewIdResources.bottom_tv_cclb);
            holder.bottomKyslView = (TextView) convertView.findViewById(AppResources.ViewIdResources.bottom_tv_kysl);
            holder.bottomSjccView = (TextView) convertView.findViewById(AppResources.ViewIdResources.bottom_tv_sjcc);
            holder.bottomZhdjslView = (TextView) convertView.findViewById(AppResources.ViewIdResources.bottom_tv_zhdjsl);

            holder.sfbzjView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_sfbzj);

            holder.topRightLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_top_right);
            holder.topZxjView = (TextView) convertView.findViewById(AppResources.ViewIdResources.top_tv_zxj);
            holder.topCbjView = (TextView) convertView.findViewById(AppResources.ViewIdResources.top_tv_cbj);
            holder.topFdykView = (TextView) convertView.findViewById(AppResources.ViewIdResources.top_tv_fdyk);
            holder.topYwczybzjView = (TextView) convertView.findViewById(AppResources.ViewIdResources.top_tv_ywczybzj);


            holder.bottomRightLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_bottom_right);
            holder.bottomZxjView = (TextView) convertView.findViewById(AppResources.ViewIdResources.bottom_tv_zxj);
            holder.bottomCbjView = (TextView) convertView.findViewById(AppResources.ViewIdResources.bottom_tv_cbj);
            holder.bottomFdykView = (TextView) convertView.findViewById(AppResources.ViewIdResources.bottom_tv_fdyk);
            holder.bottomYwczybzjView = (TextView) convertView.findViewById(AppResources.ViewIdResources.bottom_tv_ywczybzj);

            // Turns off the overscroll effect, then registers the scroll view with the fragment
            // once, when the row is first created; recycled rows are not registered again.
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null)
                fragment.addScrollView(holder.scrollView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so a row that hid a block for a missing leg on an earlier bind must
        // be made visible again before binding.
        holder.topLeftLayout.setVisibility(View.VISIBLE);
        holder.bottomLeftLayout.setVisibility(View.VISIBLE);
        holder.topRightLayout.setVisibility(View.VISIBLE);
        holder.bottomRightLayout.setVisibility(View.VISIBLE);

        // A null entry skips all text and colour binding but still gets click listeners below.
        CombinationItem item = items.get(position);
        if (item != null) {
            // The shown index is one-based: position 0 shows "1".
            holder.indexView.setText(String.valueOf(position + 1));
            // An empty name, like the other empty text fields below, falls back to the placeholder
            // "- - -".
            holder.nameView.setText(StringUtils.isEmpty((CharSequence) item.typeName) ? "- - -" : item.typeName);

            PositionInfo topItem = item.firstLeg;
            if (topItem != null) {
                holder.topHymcView.setText(StringUtils.isEmpty((CharSequence) topItem.name) ? "- - -" : topItem.name);
                // Option type "C" is shown as 认购 and "P" as 认沽; an empty type shows the
                // placeholder.
                if (!StringUtils.isEmpty((CharSequence) topItem.optionType)) {//期权类别
                    if (TextUtils.equals(topItem.optionType, "C"))
                        holder.topQqlbView.setText("认购");
                    else if (TextUtils.equals(topItem.optionType, "P"))
                        holder.topQqlbView.setText("认沽");
                } else
                    holder.topQqlbView.setText("- - -");

                // Position side 0 shows 权利方 and 1 shows 义务方, matching the holder field comment.
                if (topItem.positionSide == 0)
                    holder.topCclbView.setText("权利方");
                else if (topItem.positionSide == 1)
                    holder.topCclbView.setText("义务方");

                // Available quantity comes from the combination, not the leg, so both blocks show
                // the same value.
                holder.topKyslView.setText(StringUtils.isEmpty((CharSequence) item.maxQuantity) ? "- - -" : item.maxQuantity);
                holder.topSjccView.setText(StringUtils.isEmpty((CharSequence) topItem.quantity) ? "- - -" : topItem.quantity);//实际持仓
                // Appended to an empty string, so the value is shown as it is, with no
                // placeholder.
                holder.topZhdjslView.setText(topItem.frozenQuantity + "");//组合冻结数量
                holder.topZxjView.setText(StringUtils.isEmpty((CharSequence) topItem.latestPrice) ? "- - -" : topItem.latestPrice);//最新价
                holder.topCbjView.setText(StringUtils.isEmpty((CharSequence) topItem.costPrice) ? "- - -" : topItem.costPrice);//成本价
                holder.topFdykView.setText(StringUtils.isEmpty((CharSequence) topItem.floatingProfit) ? "- - -" : topItem.floatingProfit);//浮动盈亏
                holder.topYwczybzjView.setText(StringUtils.isEmpty((CharSequence) topItem.marginAmount) ? "- - -" : topItem.marginAmount);//占用保证金

                // Floating profit decides the block colour. "12.5" gives the up colour and "-3"
                // the down colour. "0", or an empty, null or non-numeric value that the catch
                // leaves at 0.0, keeps the skin's main text colour.
                double zhenfu = 0.0;
                try {
                    zhenfu = Double.valueOf(topItem.floatingProfit);
                } catch (Exception e) {
                }
                // The neutral colour comes from the skin manager, while the up and down colours
                // come straight from the app resources.
                int textColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
                if (zhenfu > 0)
                    textColor = context.getResources().getColor(AppResources.ColorResources.ql_price_up);
                else if (zhenfu < 0)
                    textColor = context.getResources().getColor(AppResources.ColorResources.ql_price_down);

                // Every text in the upper block takes the same colour, including name and type,
                // not just the profit.
                holder.topHymcView.setTextColor(textColor);
                holder.topQqlbView.setTextColor(textColor);
                holder.topCclbView.setTextColor(textColor);
                holder.topKyslView.setTextColor(textColor);
                holder.topSjccView.setTextColor(textColor);
                holder.topZhdjslView.setTextColor(textColor);
                holder.topZxjView.setTextColor(textColor);
                holder.topCbjView.setTextColor(textColor);
                holder.topFdykView.setTextColor(textColor);
                holder.topYwczybzjView.setTextColor(textColor);
            } else {
                // Without a first leg, the whole upper block, left and right, is hidden.
                holder.topLeftLayout.setVisibility(View.GONE);
                holder.topRightLayout.setVisibility(View.GONE);
            }

            // Shared by both legs; an empty value shows 无仓位 instead of the usual placeholder.
            holder.sfbzjView.setText(StringUtils.isEmpty((CharSequence) item.totalReleasedMargin) ? "无仓位" : item.totalReleasedMargin);

            // The lower block is bound from the second leg by the same rules as the upper one.
            PositionInfo downItem = item.secondLeg;
            if (downItem != null) {
                holder.bottomHymcView.setText(StringUtils.isEmpty((CharSequence) downItem.name) ? "- - -" : downItem.name);
                if (!StringUtils.isEmpty((CharSequence) downItem.optionType)) {//期权类别
                    if (TextUtils.equals(downItem.optionType, "C"))
                        holder.bottomQqlbView.setText("认购");
                    else if (TextUtils.equals(downItem.optionType, "P"))
                        holder.bottomQqlbView.setText("认沽");
                } else
                    holder.bottomQqlbView.setText("- - -");

                if (downItem.positionSide == 0)
                    holder.bottomCclbView.setText("权利方");
                else if (downItem.positionSide == 1)
                    holder.bottomCclbView.setText("义务方");

                holder.bottomKyslView.setText(StringUtils.isEmpty((CharSequence) item.maxQuantity) ? "- - -" : item.maxQuantity);
                holder.bottomSjccView.setText(StringUtils.isEmpty((CharSequence) downItem.quantity) ? "- - -" : downItem.quantity);//实际持仓
                holder.bottomZhdjslView.setText(downItem.frozenQuantity + "");//组合冻结数量
                holder.bottomZxjView.setText(StringUtils.isEmpty((CharSequence) downItem.latestPrice) ? "- - -" : downItem.latestPrice);//最新价
                holder.bottomCbjView.setText(StringUtils.isEmpty((CharSequence) downItem.costPrice) ? "- - -" : downItem.costPrice);//成本价
                holder.bottomFdykView.setText(StringUtils.isEmpty((CharSequence) downItem.floatingProfit) ? "- - -" : downItem.floatingProfit);//浮动盈亏
                holder.bottomYwczybzjView.setText(StringUtils.isEmpty((CharSequence) downItem.marginAmount) ? "- - -" : downItem.marginAmount);//占用保证金

                double zhenfu = 0.0;
                try {
                    zhenfu = Double.valueOf(downItem.floatingProfit);
                } catch (Exception e) {
                }
                int textColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
                if (zhenfu > 0)
                    textColor = context.getResources().getColor(AppResources.ColorResources.ql_price_up);
                else if (zhenfu < 0)
                    textColor = context.getResources().getColor(AppResources.ColorResources.ql_price_down);

                holder.bottomHymcView.setTextColor(textColor);
                holder.bottomQqlbView.setTextColor(textColor);
                holder.bottomCclbView.setTextColor(textColor);
                holder.bottomKyslView.setTextColor(textColor);
                holder.bottomSjccView.setTextColor(textColor);
                holder.bottomZhdjslView.setTextColor(textColor);
                holder.bottomZxjView.setTextColor(textColor);
                holder.bottomCbjView.setTextColor(textColor);
                holder.bottomFdykView.setTextColor(textColor);
                holder.bottomYwczybzjView.setTextColor(textColor);
            } else {
                holder.bottomLeftLayout.setVisibility(View.GONE);
                holder.bottomRightLayout.setVisibility(View.GONE);
            }
        }

        // Listeners are created anew on every bind, so a recycled row reports its current
        // position, not the one it was created for.
        holder.indexView.setOnClickListener(new ItemClickListener(position));
        holder.mainLayout.setOnClickListener(new ItemClickListener(position));

        return convertView;
    }

    /**
     * Caches one row's views. Top fields belong to the first leg and bottom fields to the second,
     * each split into a left and a right layout that are hidden together.
     */
    private class ViewHolder {
        LinearLayout mainLayout;//主要信息布局
        HScrollViewZHSB scrollView;//滑动布局
        TextView indexView;
        TextView nameView;

        LinearLayout topLeftLayout;
        TextView topHymcView;//合约名称
        TextView topQqlbView;//期权类别
        TextView topCclbView;//持仓类别 0 权利方 1 义务方
        TextView topKyslView;//可用数量
        TextView topSjccView;//实际持仓
        TextView topZhdjslView;//组合冻结数量

        LinearLayout bottomLeftLayout;
        TextView bottomHymcView;//合约名称
        TextView bottomQqlbView;//期权类别
        TextView bottomCclbView;//持仓类别 0 权利方 1 义务方
        TextView bottomKyslView;//可用数量
        TextView bottomSjccView;//实际持仓
        TextView bottomZhdjslView;//组合冻结数量

        TextView sfbzjView;//收付保证金

        LinearLayout topRightLayout;
        TextView topZxjView;//最新价
        TextView topCbjView;//成本价
        TextView topFdykView;//浮动盈亏
        TextView topYwczybzjView;//义务仓占用保证金

        LinearLayout bottomRightLayout;
        TextView bottomZxjView;//最新价
        TextView bottomCbjView;//成本价
        TextView bottomFdykView;//浮动盈亏
        TextView bottomYwczybzjView;//义务仓占用保证金
    }

    /**
     * Callback for row taps, given the item, its position and the tapped view.
     */
    public interface OnItemActionListener {
        void onItemClick2(CombinationItem item, int pos, View anchorView);
    }

    /**
     * Remembers a row position and, on click, looks the item up in the adapter's current list
     * before calling the listener.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        private ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick2(items.get(position), position, v);
        }
    }
}
