/*
 * Lists CellValue rows, each with a text, a background and two clickable icons: the left icon's
 * state is kept in colorIndex and the right icon's in level. The mode set by setMode decides what
 * a tap on an icon does. In some modes it moves a single selection (selectLeft/selectRight). In
 * others it moves one end of a range (moveFirst/moveSecond). In the rest it recomputes the icons
 * of every row from the two range ends (refreshLeft/refreshRight). Each tap mutates the CellValue
 * objects in place and then calls notifyDataSetChanged, and getView redraws the icons from the new
 * states. IndexListener and RangeListener receive the new selection or range unless suppressNotify
 * is set.
 */
package com.sellalia.gf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.CellValue;

import java.util.ArrayList;
import java.util.List;

public class PolicyAdapter extends BaseAdapter {

    private final Context context;
    private final List<CellValue> items = new ArrayList();
    /**
     * Single-selection row, shared by selectLeft and selectRight; -1 means nothing is selected
     * yet.
     */
    private int selectedIndex = -1;
    /**
     * Range ends used by the move, set and refresh methods; -1 means an end is not placed yet.
     */
    private int firstIndex = -1;
    private int secondIndex = -1;
    private IndexListener indexListener = null;
    private RangeListener rangeListener = null;
    /**
     * Until setMode is called, no case in either click listener matches -1, so taps only redraw.
     */
    private int mode = -1;
    /**
     * Gates both listener callbacks; within this class it is only ever set to false, by the click
     * listener constructors.
     */
    private boolean suppressNotify = false;

    public PolicyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed; rows are reached only through the adapter's own
        // list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Copies the references into the adapter's own list, so later icon changes mutate the caller's
     * CellValue objects. The selection and range indexes are left as they were.
     */
    public void setItems(List<CellValue> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PolicyViewHolder holder;
        if (convertView == null) {
            holder = new PolicyViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(AppResources.LayoutResources.ql_item_listview_txbj_mid, parent, false);
            holder.contentView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_content);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(AppResources.ViewIdResources.rl_main);
            holder.leftIcon = (ImageView) convertView.findViewById(AppResources.ViewIdResources.iv_left);
            holder.rightIcon = (ImageView) convertView.findViewById(AppResources.ViewIdResources.iv_right);
            convertView.setTag(holder);
        } else {
            holder = (PolicyViewHolder) convertView.getTag();
        }
        CellValue cellValue = items.get(position);
        holder.contentView.setText(cellValue.displayText);
        holder.contentView.setTextColor(cellValue.value);
        // Here CellValue.index is used as a drawable resource id for the row background.
        holder.rootLayout.setBackgroundResource(cellValue.index);
        setIcon(cellValue.colorIndex, holder.leftIcon);
        setIcon(cellValue.level, holder.rightIcon);
        // A state of 0 still shows the normal icon, but the icon is disabled, so a listener left
        // over from a recycled view does not fire.
        if (cellValue.colorIndex != 0) {
            holder.leftIcon.setEnabled(true);
            holder.leftIcon.setOnClickListener(new LeftClickListener(position));
        } else {
            holder.leftIcon.setEnabled(false);
        }
        if (cellValue.level != 0) {
            holder.rightIcon.setEnabled(true);
            holder.rightIcon.setOnClickListener(new RightClickListener(position));
        } else {
            holder.rightIcon.setEnabled(false);
        }
        return convertView;
    }

    // Maps an icon state to its drawable; unknown states hide the icon.
    public static void setIcon(int status, ImageView imageView) {
        if (status == 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(AppResources.DrawableIconResources.policy_cb_normal);
        } else if (status == 1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(AppResources.DrawableIconResources.policy_cb_buy_normal);
        } else if (status == 2) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(AppResources.DrawableIconResources.policy_cb_buy);
        } else if (status == 3) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(AppResources.DrawableIconResources.policy_cb_sell_normal);
        } else if (status == 4) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(AppResources.DrawableIconResources.policy_cb_sell);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Reached in modes 1, 2 and 5. Mode 2 uses left states 1 and 2, while modes 1 and 5 use 3 and
     * 4. The old row reverts to the first state and the tapped row takes the second. For example,
     * in mode 2 with selectedIndex 3, tapping row 5 sets row 3 to 1 and row 5 to 2, and then
     * reports 5. Tapping the selected row again does nothing.
     */
    private void selectLeft(int position) {
        if (position != this.selectedIndex) {
            if (this.mode == 2) {
                if (selectedIndex >= 0) items.get(selectedIndex).colorIndex = 1;
                items.get(position).colorIndex = 2;
            } else if (mode == 5 || mode == 1) {
                if (selectedIndex >= 0) items.get(selectedIndex).colorIndex = 3;
                items.get(position).colorIndex = 4;
            }
            this.selectedIndex = position;
            if (this.indexListener != null && !this.suppressNotify) {
                indexListener.onIndexChanged(position);
            }
        }
    }

    /**
     * Right-icon mirror of selectLeft for modes 0, 3 and 4. Modes 0 and 3 use level states 1 and
     * 2, mode 4 uses 3 and 4. Both methods share selectedIndex.
     */
    private void selectRight(int position) {
        if (position != this.selectedIndex) {
            if (mode == 3 || mode == 0) {
                if (selectedIndex >= 0) items.get(selectedIndex).level = 1;
                items.get(position).level = 2;
            } else if (mode == 4) {
                if (selectedIndex >= 0) items.get(selectedIndex).level = 3;
                items.get(position).level = 4;
            }
            this.selectedIndex = position;
            if (this.indexListener != null && !this.suppressNotify) {
                indexListener.onIndexChanged(position);
            }
        }
    }

    /**
     * In modes 6 and 7 only the left marker moves. In modes 12 and 13 both markers collapse onto
     * the tapped row. For example, in mode 12 with first 2 and second 6, tapping row 4 sets row
     * 2's colorIndex to 1, row 4's to 2, row 6's level to 3 and row 4's to 4, and then reports (4,
     * 4).
     */
    private void moveFirst(int position) {
        if (position != this.firstIndex) {
            switch (mode) {
                case 6:
                    if (firstIndex >= 0) items.get(firstIndex).colorIndex = 1;
                    items.get(position).colorIndex = 2;
                    firstIndex = position;
                    break;
                case 7:
                    if (firstIndex >= 0) items.get(firstIndex).colorIndex = 3;
                    items.get(position).colorIndex = 4;
                    firstIndex = position;
                    break;
                case 12:
                    if (firstIndex >= 0) items.get(firstIndex).colorIndex = 1;
                    items.get(position).colorIndex = 2;
                    if (secondIndex >= 0) items.get(secondIndex).level = 3;
                    items.get(position).level = 4;
                    firstIndex = position;
                    secondIndex = position;
                    break;
                case 13:
                    if (firstIndex >= 0) items.get(firstIndex).colorIndex = 3;
                    items.get(position).colorIndex = 4;
                    if (secondIndex >= 0) items.get(secondIndex).level = 1;
                    items.get(position).level = 2;
                    firstIndex = position;
                    secondIndex = position;
                    break;
                default:
                    break;
            }
            if (this.rangeListener != null && !this.suppressNotify) {
                rangeListener.onRangeChanged(position, secondIndex);
            }
        }
    }

    /**
     * Mirror of moveFirst for the right icon. It reports (firstIndex, position), and in modes 12
     * and 13 it collapses both markers exactly as moveFirst does.
     */
    private void moveSecond(int position) {
        if (position != this.secondIndex) {
            switch (mode) {
                case 6:
                    if (secondIndex >= 0) items.get(secondIndex).level = 1;
                    items.get(position).level = 2;
                    secondIndex = position;
                    break;
                case 7:
                    if (secondIndex >= 0) items.get(secondIndex).level = 3;
                    items.get(position).level = 4;
                    secondIndex = position;
                    break;
                case 12:
                    if (firstIndex >= 0) items.get(firstIndex).colorIndex = 1;
                    items.get(position).colorIndex = 2;
                    if (secondIndex >= 0) items.get(secondIndex).level = 3;
                    items.get(position).level = 4;
                    firstIndex = position;
                    secondIndex = position;
                    break;
                case 13:
                    if (firstIndex >= 0) items.get(firstIndex).colorIndex = 3;
                    items.get(position).colorIndex = 4;
                    if (secondIndex >= 0) items.get(secondIndex).level = 1;
                    items.get(position).level = 2;
                    firstIndex = position;
                    secondIndex = position;
                    break;
                default:
                    break;
            }
            if (this.rangeListener != null && !this.suppressNotify) {
                rangeListener.onRangeChanged(firstIndex, position);
            }
        }
    }

    /**
     * Used in modes 8 and 10; it stores the end and recomputes every row through refreshLeft.
     */
    private void setFirst(int position) {
        if (position != this.firstIndex) {
            this.firstIndex = position;
            refreshLeft();
        }
    }

    private void setSecond(int position) {
        if (position != this.secondIndex) {
            this.secondIndex = position;
            refreshLeft();
        }
    }

    /**
     * Left icons appear only on rows above secondIndex and right icons only on rows below
     * firstIndex. For example, with 7 rows, first 2 and second 5, colorIndex becomes 1,1,2,1,1,0,0
     * and level becomes 0,0,0,3,3,4,3. While secondIndex is still -1, every colorIndex becomes 0.
     */
    private void refreshLeft() {
        int i = 0;
        for (CellValue value : items) {
            if (i < secondIndex) {

                if (firstIndex == i) {
                    value.colorIndex = 2;
                } else {
                    value.colorIndex = 1;
                }

            } else {
                value.colorIndex = 0;
            }

            if (i > firstIndex) {
                if (i == secondIndex) {
                    value.level = 4;
                } else {
                    value.level = 3;
                }
            } else {
                value.level = 0;
            }
            i++;
        }
        if (this.rangeListener != null && !this.suppressNotify) {
            this.rangeListener.onRangeChanged(this.firstIndex, this.secondIndex);
        }
    }

    /**
     * Used in modes 9 and 11; it stores the end and recomputes every row through refreshRight.
     */
    private void setFirstRight(int position) {
        if (position != this.firstIndex) {
            this.firstIndex = position;
            refreshRight();
        }
    }

    private void setSecondRight(int position) {
        if (position != this.secondIndex) {
            this.secondIndex = position;
            refreshRight();
        }
    }

    /**
     * Mirror of refreshLeft: left icons appear on rows below secondIndex and right icons on rows
     * above firstIndex. For example, with 7 rows, first 5 and second 2, colorIndex becomes
     * 0,0,0,1,1,2,1 and level becomes 3,3,4,0,0,0,0.
     */
    private void refreshRight() {
        int i = 0;
        for (CellValue value : items) {
            if (i > secondIndex) {

                if (firstIndex == i) {
                    value.colorIndex = 2;
                } else {
                    value.colorIndex = 1;
                }

            } else {
                value.colorIndex = 0;
            }

            if (i < firstIndex) {
                if (i == secondIndex) {
                    value.level = 4;
                } else {
                    value.level = 3;
                }
            } else {
                value.level = 0;
            }
            i++;
        }
        if (this.rangeListener != null && !this.suppressNotify) {
            this.rangeListener.onRangeChanged(this.firstIndex, this.secondIndex);
        }
    }

    /**
     * Only stores the mode. Icon states and indexes are not reset, so the items must already carry
     * states that match the new mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIndexListener(IndexListener listener) {
        this.indexListener = listener;
    }

    public void setRangeListener(RangeListener listener) {
        this.rangeListener = listener;
    }

    class PolicyViewHolder {
        public TextView contentView;
        public RelativeLayout rootLayout;
        private ImageView leftIcon;
        private ImageView rightIcon;
    }

    /**
     * Called by selectLeft and selectRight with the newly selected row.
     */
    public interface IndexListener {
        void onIndexChanged(int position);
    }

    /**
     * Receives the range ends after a change, in the order (firstIndex, secondIndex).
     */
    public interface RangeListener {
        void onRangeChanged(int start, int end);
    }

    private class LeftClickListener implements View.OnClickListener {
        private final int position;

        public LeftClickListener(int position) {
            this.position = position;
            // Every bind of an enabled left icon creates this listener, which clears
            // suppressNotify and so turns the callbacks back on.
            suppressNotify = false;
        }

        public void onClick(View view) {
            // Modes 0, 3 and 4 have no left-icon action, so a tap in those modes only redraws.
            switch (mode) {
                case 1:
                case 2:
                case 5:
                    selectLeft(this.position);
                    break;
                case 6:
                case 7:
                case 12:
                case 13:
                    moveFirst(this.position);
                    break;
                case 8:
                case 10:
                    setFirst(this.position);
                    break;
                case 9:
                case 11:
                    setFirstRight(this.position);
                    break;
            }
            // Redraws after every tap, even one that changed nothing, because the icon states live
            // in the CellValue objects and show only after a rebind.
            notifyDataSetChanged();
        }
    }

    private class RightClickListener implements View.OnClickListener {
        private final int position;

        public RightClickListener(int position) {
            this.position = position;
            PolicyAdapter.this.suppressNotify = false;
        }

        public void onClick(View arg0) {
            // Modes 1, 2 and 5 have no right-icon action, so a tap in those modes only redraws.
            switch (mode) {
                case 0:
                case 3:
                case 4:
                    selectRight(this.position);
                    break;
                case 6:
                case 7:
                case 12:
                case 13:
                    moveSecond(this.position);
                    break;
                case 8:
                case 10:
                    setSecond(this.position);
                    break;
                case 9:
                case 11:
                    setSecondRight(this.position);
                    break;
            }
            notifyDataSetChanged();
        }
    }
}
