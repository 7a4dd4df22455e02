/*
 * Lists field types by display name and lets the user move one to the top. Each row shows the name
 * SortUtils gives for the integer type at its position, plus a top icon whose listener moves that
 * type to index 0 of the same list and redraws. The list passed to setItems is kept by reference,
 * so the reordering also shows in the caller's list.
 */
package com.sellalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.app.QlMobileApp;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.SortUtils;

import java.util.List;

/**
 * 文件管理列表
 *
 */
public class FileManageAdapter extends BaseAdapter {
    private List<Integer> items;
    private final LayoutInflater inflater;

    public FileManageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Integer> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the type stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutResources.ql_item_listview_txbj_filedmanage, parent, false);
            holder = new FileViewHolder();

            holder.nameView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_name);
            holder.topIcon = (ImageView) convertView.findViewById(AppResources.ViewIdResources.iv_top);
            holder.handleIcon = (ImageView) convertView.findViewById(AppResources.ViewIdResources.iv_handle);

            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        // The top and handle icons are set only when the login section's qsdm value in the app's
        // ini file is not 61 (0 when missing); otherwise the icons come from the layout.
        int dm = QlMobileApp.getInstance().getMIniFile().getInt("login", "qsdm", 0);
        if (61 != dm) {
            holder.topIcon.setImageResource(AppResources.DrawableIconResources.filed_top);
            holder.handleIcon.setImageResource(AppResources.DrawableIconResources.filed_handle);
        }
        int type = items.get(position);
        String name = SortUtils.getFieldName(type);
        holder.nameView.setText(name);
        holder.nameView.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
        // The listener captures the position at bind time; after a move, notifyDataSetChanged
        // rebinds every row, so listeners match the new order.
        holder.topIcon.setOnClickListener(new TopClickListener(position));

        return convertView;
    }



    private class FileViewHolder {
        public TextView nameView;
        public ImageView topIcon;
        public ImageView handleIcon;
    }

    private class TopClickListener implements View.OnClickListener {
        private final int position;

        public TopClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            DebugLog.logInfo("click pos=" + position);
            // Position 0 is already on top, so nothing changes. Example: items [3, 5, 7], tap at
            // position 2: type 7 is removed and inserted first, giving [7, 3, 5].
            if (position != 0) {
                int type = items.get(position);
                // position is a primitive int, so this calls remove by index, not remove of an
                // Integer value.
                items.remove(position);
                items.add(0, type);
                notifyDataSetChanged();
            }
        }
    }
}
