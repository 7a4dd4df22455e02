/*
 * List adapter for editing a list of OrderStatusInfo entries in place. Each row shows the entry's
 * orderNo and offers delete, a reminder toggle and move-to-top. All three actions change the items
 * list directly and then call notifyDataSetChanged. Because setItems keeps the caller's list by
 * reference, the caller sees these edits too. Delete waits for confirmation in a DialogUtils
 * dialog, while toggle and move act at once.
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
import com.sellalia.app.IClickCallBack;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DialogUtils;

import java.util.List;

public class ZxManageAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Null until setItems runs; getCount then reports zero rows, so getView never reads it.
     */
    private List<OrderStatusInfo> items;

    public ZxManageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<OrderStatusInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ManageViewHolder manageViewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.LayoutResources.ql_item_listview_manage_zx, parent, false);
            manageViewHolder = new ManageViewHolder();
            manageViewHolder.deleteView = (ImageView) convertView.findViewById(AppResources.ViewIdResources.iv_del);
            manageViewHolder.nameView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_name);
            manageViewHolder.remindView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_remind);
            manageViewHolder.topView = (ImageView) convertView.findViewById(AppResources.ViewIdResources.iv_top);
            convertView.setTag(manageViewHolder);
        } else {
            manageViewHolder = (ManageViewHolder) convertView.getTag();
        }
        // Listeners are rebound with the current position on every call because recycled rows move
        // between positions.
        manageViewHolder.deleteView.setOnClickListener(new DeleteClickListener(position));
        OrderStatusInfo zxInfo = this.items.get(position);
        manageViewHolder.nameView.setText(zxInfo.orderNo);
        // The label shows text only while cancelable is true, so that flag is the on/off state
        // flipped by ToggleRemindListener.
        manageViewHolder.remindView.setText(zxInfo.cancelable ? "栏目建设中" : "");
        manageViewHolder.remindView.setOnClickListener(new ToggleRemindListener(position));
        manageViewHolder.topView.setOnClickListener(new MoveToTopListener(position));
        return convertView;
    }

    private class ManageViewHolder {
        public ImageView deleteView;
        public TextView nameView;
        public TextView remindView;
        public ImageView topView;
    }

    /**
     * Removes the row only after the user confirms in the dialog; cancel leaves the list
     * unchanged.
     */
    private class DeleteClickListener implements View.OnClickListener {
        private final int position;

        public DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            DialogUtils dialogUtils = new DialogUtils(context, "是否确认删除该自选？", "", null, false);
            dialogUtils.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    // Removes by the index captured when the row was bound, then redraws so later
                    // rows shift up.
                    items.remove(position);
                    notifyDataSetChanged();
                }

                @Override
                public void onClickCancel() {
                }
            });
            dialogUtils.show();
        }
    }

    private class ToggleRemindListener implements View.OnClickListener {
        private final int position;

        public ToggleRemindListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            OrderStatusInfo info = items.get(position);
            // Flipping the flag and refreshing changes this row's label text on the next bind.
            info.cancelable = !info.cancelable;
            notifyDataSetChanged();
        }
    }

    private class MoveToTopListener implements View.OnClickListener {
        private final int position;

        public MoveToTopListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            DebugLog.logInfo("click pos=" + position);
            // The first row is already on top, so nothing moves.
            if (position == 0) {
                return;
            }
            OrderStatusInfo data = items.get(position);
            // Example: with items A, B, C, tapping C's top icon gives C, A, B.
            items.remove(position);
            items.add(0, data);
            notifyDataSetChanged();
        }
    }
}
