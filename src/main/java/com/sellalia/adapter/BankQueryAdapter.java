/*
 * Shows bank query results as list rows, each with a name label and a horizontally scrolling strip
 * of text cells. Rows are recycled through BankViewHolder: the cells are built once per inflated
 * row, one per column id, and refilled on each bind from the ClientInfo at that position. Each new
 * row's scroll view is handed to the owning fragment, which collects them so the rows can scroll
 * sideways together. Data arrives through setItems, which swaps the list and redraws.
 */
package com.sellalia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.ClientInfo;
import com.sellalia.fragment.BankQueryFragment;
import com.sellalia.utils.DensityUtils;
import com.sellalia.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 银证转账---银证查询
 *
 */
public class BankQueryAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> columnIds;    // 标题数据
    private int cellWidth = 0;                // Cell 宽度
    /**
     * Starts empty; setItems may replace it with null, which getCount reports as zero rows.
     */
    private List<ClientInfo> items = new ArrayList<>();
    private final BankQueryFragment fragment;

    public BankQueryAdapter(Context context, int cellWidth, List<Integer> columnIds, BankQueryFragment activity) {
        this.context = context;
        this.cellWidth = cellWidth;
        this.columnIds = columnIds;
        this.fragment = activity;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself rather than the ClientInfo at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<ClientInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_listview_bankquery, parent, false);
            holder = new BankViewHolder();
            holder.divider = convertView.findViewById(AppResources.ViewIdResources.view_bank_list_item);
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(AppResources.ViewIdResources.lhsv);
            // 关闭越界滚动效果
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // 收集哪些横向滚动可以联动
            if (fragment != null) {
                // Registered only when the row is first inflated, so each scroll view is added
                // once even though the row is rebound many times.
                fragment.addScrollView(holder.scrollView);
            }
            holder.cellContainer = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_group);
            holder.nameView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_name);
            holder.nameView.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

            // One cell per column id; the count is fixed at inflation, so later changes to
            // columnIds do not change rows already built.
            int childCount = columnIds.size();
            for (int i = 0; i < childCount; i++) {
                TextView cell = new TextView(context);
                // Each cell is a fifth of cellWidth wide and 40dp high: with cellWidth 1000px a
                // cell is 200px, so five cells fill the width and any more scroll sideways.
                cell.setLayoutParams(new LinearLayout.LayoutParams(cellWidth / 5, (int) DensityUtils.dp2px(context, 40)));
                cell.setGravity(Gravity.CENTER);
                holder.cellContainer.addView(cell);
            }
            convertView.setTag(holder);
        } else {
            holder = (BankViewHolder) convertView.getTag();
        }
        ClientInfo info = items.get(position);
        // The divider is hidden on every row.
        holder.divider.setVisibility(View.GONE);
        holder.nameView.setText(info.title);

        int cellCount = holder.cellContainer.getChildCount();
        // Cells are filled by their index in the container, not by column id; children that are
        // not TextViews are skipped.
        for (int i = 0; i < cellCount; i++) {
            View view = holder.cellContainer.getChildAt(i);
            if (!(view instanceof TextView)) {
                continue;
            }
            TextView cell = (TextView) view;

            // The color is reapplied from the skin manager on every bind.
            cell.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
            String cellText = getCellText(i, info);
            cell.setText(cellText);
            // A new listener carrying this row's position replaces the one set for the view's
            // previous row.
            cell.setOnClickListener(new CellClickListener(position));
        }

        return convertView;
    }

    private String getCellText(int index, ClientInfo info) {
        // Index 0 to 3 map to name, ID number, phone and address; any higher index gets an empty
        // string, so cells past the fourth stay blank.
        String text = "";
        switch (index) {
            case 0:
                text = info.clientName;
                break;
            case 1:
                text = info.idNumber;
                break;
            case 2:
                text = info.phone;
                break;
            case 3:
                text = info.address;
                break;
        }
        return text;
    }

    /**
     * Holds the views found at inflation so rebinding skips findViewById; stored as the row view's
     * tag.
     */
    public final class BankViewHolder {
        public View divider;                // Item 分割线
        public LinkageHScrollView scrollView;           // 水平滚动View
        public TextView nameView;
        public LinearLayout cellContainer;        // Cell 容器View
    }

    private class CellClickListener implements View.OnClickListener {
        private final int position;

        private CellClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
        }
    }
}
