/*
 * Draws the strike-price column of the T quote and, in a strategy mode, the pick icons on each
 * side. getView asks getLeftStatus and getRightStatus for each row's icon state from the mode and
 * the picked rows; IconClickListener records a pick, calls the single or pair listener, then
 * redraws. Modes 0 to 5 track one row in selectedIndex, and modes 6 to 13 track two rows in
 * firstIndex (left icon) and secondIndex (right icon).
 */
package com.sellalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.gf.adapter.PolicyAdapter;
import com.sellalia.bean.CellValue;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价中间(行权价)列表。策略模式(setMode)下每行两侧各有一个选择图标：
 * 模式0~5选一个合约(onStrategyClick)，模式6~13选一对合约(onStrategyPairClick)。
 * 图标状态: 0 不可选, 1 买(未选), 2 买(选中), 3 卖(未选), 4 卖(选中), 其它不显示。
 */
public class TxbjMidAdapter extends BaseAdapter {

    private final Context context;
    private final List<CellValue> items = new ArrayList<>();
    /**
     * -1 means no strategy: both statuses are -1, the icons stay disabled and taps do nothing.
     */
    private int mode = -1;
    private int selectedIndex = -1;
    private int firstIndex = -1;
    private int secondIndex = -1;
    private OnStrategyClickListener strategyClickListener = null;
    private OnStrategyPairClickListener strategyPairClickListener = null;

    public TxbjMidAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<CellValue> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 设置策略模式。新请求的列表(isPush 为 false)清除已选行，推送刷新保留已选行。
     */
    public void setMode(int mode, boolean isPush) {
        this.mode = mode;
        if (!isPush) {
            selectedIndex = -1;
            firstIndex = -1;
            secondIndex = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * 清除已选行(切换月份后合约链改变)
     */
    public void clearSelection() {
        selectedIndex = -1;
        firstIndex = -1;
        secondIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * The overloads pick the listener slot by its type; single and pair listeners are held
     * separately.
     */
    public void setOnItemClickListener(OnStrategyClickListener listener) {
        this.strategyClickListener = listener;
    }

    public void setOnItemClickListener(OnStrategyPairClickListener listener) {
        this.strategyPairClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_listview_txbj_mid, parent, false);
            holder.contentView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_content);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(AppResources.ViewIdResources.rl_main);
            holder.leftIcon = (ImageView) convertView.findViewById(AppResources.ViewIdResources.iv_left);
            holder.rightIcon = (ImageView) convertView.findViewById(AppResources.ViewIdResources.iv_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CellValue cellValue = items.get(position);
        holder.contentView.setText(cellValue.displayText);
        // CellValue's value is used as the text colour and its index as the background colour,
        // with -1 meaning no background.
        holder.contentView.setTextColor(cellValue.value);
        if (cellValue.index != -1) {
            holder.rootLayout.setBackgroundColor(cellValue.index); // buildTickItems gives the strike cell a colour
        } else {
            // Clearing matters on recycled rows, which may still carry another strike's
            // background.
            holder.rootLayout.setBackgroundResource(0);
        }
        int leftStatus = getLeftStatus(position);
        int rightStatus = getRightStatus(position);
        PolicyAdapter.setIcon(leftStatus, holder.leftIcon);
        PolicyAdapter.setIcon(rightStatus, holder.rightIcon);
        // A status of 0 or below leaves the icon disabled with no listener, so hidden and blocked
        // icons ignore taps.
        holder.leftIcon.setEnabled(leftStatus > 0);
        holder.leftIcon.setOnClickListener(leftStatus > 0 ? new IconClickListener(position, true) : null);
        holder.rightIcon.setEnabled(rightStatus > 0);
        holder.rightIcon.setOnClickListener(rightStatus > 0 ? new IconClickListener(position, false) : null);
        return convertView;
    }

    /**
     * 左侧图标状态
     */
    private int getLeftStatus(int position) {
        // Each single mode uses one side only: modes 1, 2 and 5 the left icon, modes 0, 3 and 4
        // the right; the other side returns -1.
        switch (mode) {
            case 2:
                return position == selectedIndex ? 2 : 1;
            case 1:
            case 5:
                return position == selectedIndex ? 4 : 3;
            case 6:
            case 12:
                return position == firstIndex ? 2 : 1;
            case 7:
            case 13:
                return position == firstIndex ? 4 : 3;
            case 8:
            case 10:
                // 买入行在卖出行之上
                if (secondIndex == -1 || position < secondIndex) {
                    return position == firstIndex ? 2 : 1;
                }
                return 0;
            case 9:
            case 11:
                // 买入行在卖出行之下
                if (position > secondIndex) {
                    return position == firstIndex ? 2 : 1;
                }
                return 0;
            default:
                return -1;
        }
    }

    /**
     * 右侧图标状态
     */
    private int getRightStatus(int position) {
        switch (mode) {
            case 0:
            case 3:
                return position == selectedIndex ? 2 : 1;
            case 4:
                return position == selectedIndex ? 4 : 3;
            case 6:
            case 13:
                return position == secondIndex ? 2 : 1;
            case 7:
            case 12:
                return position == secondIndex ? 4 : 3;
            case 8:
            case 10:
                // Mirror of the left side: with firstIndex -1 every row qualifies, and with the
                // buy leg at row 2 only rows 3 and later can be the sell leg.
                if (position > firstIndex) {
                    return position == secondIndex ? 4 : 3;
                }
                return 0;
            case 9:
            case 11:
                // Here the sell leg must sit above the buy leg; an unset firstIndex allows every
                // row.
                if (firstIndex == -1 || position < firstIndex) {
                    return position == secondIndex ? 4 : 3;
                }
                return 0;
            default:
                return -1;
        }
    }

    private class IconClickListener implements View.OnClickListener {
        private final int position;
        private final boolean isLeft;

        IconClickListener(int position, boolean isLeft) {
            this.position = position;
            this.isLeft = isLeft;
        }

        @Override
        public void onClick(View v) {
            if (mode >= 0 && mode <= 5) {
                // Re-tapping the picked row fires no callback but still redraws.
                if (position != selectedIndex) {
                    selectedIndex = position;
                    if (strategyClickListener != null) {
                        strategyClickListener.onStrategyClick(position);
                    }
                }
            } else if (mode >= 6 && mode <= 13) {
                // Either side's icon sets both indexes, so the callback receives equal values.
                if (mode == 12 || mode == 13) {
                    // 同一行权价的一对合约
                    firstIndex = position;
                    secondIndex = position;
                } else if (isLeft) {
                    firstIndex = position;
                } else {
                    secondIndex = position;
                }
                // Fires on every pair tap, even while the other leg is still -1; the caller gets
                // first and second as bearIndex and bullIndex.
                if (strategyPairClickListener != null) {
                    strategyPairClickListener.onStrategyPairClick(firstIndex, secondIndex);
                }
            }
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        TextView contentView;
        RelativeLayout rootLayout;
        ImageView leftIcon;
        ImageView rightIcon;
    }

    /**
     * 单合约策略选择
     */
    public interface OnStrategyClickListener {
        void onStrategyClick(int position);
    }

    /**
     * 两合约策略选择
     */
    public interface OnStrategyPairClickListener {
        /**
         * The indexes are firstIndex then secondIndex, with -1 for a leg not yet picked.
         */
        void onStrategyPairClick(int bearIndex, int bullIndex);
    }
}
