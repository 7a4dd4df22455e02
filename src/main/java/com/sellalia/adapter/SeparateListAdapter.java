/*
 * Shows StrategyRow records as rows made of a title cell and a horizontally scrolling strip of
 * value cells, one cell per index in columns. The adapter owns its row list: setRows copies the
 * caller's rows in, clearRows empties it, and both redraw the list. Each new row's scroll view is
 * registered with the fragment. Tapping a row or its value strip passes that row's record to the
 * listener set by setListener.
 */
package com.sellalia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.StrategyRow;
import com.sellalia.fragment.SeparateFragment;
import com.sellalia.utils.DensityUtils;
import com.sellalia.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

public class SeparateListAdapter extends BaseAdapter {

    private Context context;
    /**
     * An owned list that setRows and clearRows change in place; it is never replaced.
     */
    private List<StrategyRow> rows = new ArrayList<StrategyRow>();
    private List<Integer> columns;
    private int totalWidth = 0;
    private SeparateFragment fragment;
    private SeparateListAdapter.OnRowClickListener listener;

    public SeparateListAdapter(Context context, int totalWidth, List<Integer> columns, SeparateFragment fragment) {
        this.context =  context;
        this.totalWidth = totalWidth;
        this.columns = columns;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the StrategyRow itself.
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setRows(List<StrategyRow> rows) {
        // Clearing before adding replaces the contents instead of appending to them. A null
        // argument makes addAll throw after the list is already cleared.
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    public void clearRows() {
        this.rows.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SeparateListAdapter.SeparateViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(AppResources.LayoutResources.ql_item_listview_separate, parent, false);

            viewHolder = new SeparateViewHolder();
            viewHolder.scrollView = (LinkageHScrollView) convertView.findViewById(AppResources.ViewIdResources.lhsv);
            viewHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (fragment != null) {
                fragment.registerScrollView(viewHolder.scrollView);
            }
            viewHolder.container = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_group);
            viewHolder.nameText = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_name);
            for (Integer col : columns) {
                TextView textView = new TextView(context);
                // Each cell is a quarter of totalWidth wide and 50 dp high; for example, 800 px
                // gives 200 px cells.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(totalWidth / 4, (int) DensityUtils.dp2px(context, 50));
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                viewHolder.container.addView(textView);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SeparateListAdapter.SeparateViewHolder) convertView.getTag();
        }
        final StrategyRow row = rows.get(position);
        viewHolder.nameText.setText(String.valueOf(row.title));
        viewHolder.nameText.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

        int count = 0;
        // 值
        for (int col : columns) {
            // Cells match columns by order: the nth child shows row.fieldValues for the nth column
            // index.
            View temp = viewHolder.container.getChildAt(count);
            if (temp instanceof TextView) {
                TextView textView = (TextView) temp;
                int color = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
                textView.setTextColor(color);
                textView.setText(row.fieldValues.get(col));
            }
            count++;
        }
        // Listeners are replaced on every bind, so they report the row now at this position.
        // listener is read at click time, so one set after binding still applies.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRowClick(row);

            }
        });
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRowClick(row);
            }
        });

        return convertView;
    }

    public interface OnRowClickListener {
        void onRowClick(StrategyRow row);
    }

    /**
     * Can be set after rows are shown, because click handlers read this field only when a click
     * happens.
     */
    public void setListener(SeparateListAdapter.OnRowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stored in the row's tag, so recycling skips the lookups and the cell creation.
     */
    public final class SeparateViewHolder {

        public LinkageHScrollView scrollView;
        public TextView nameText;
        public LinearLayout container;
    }

}
