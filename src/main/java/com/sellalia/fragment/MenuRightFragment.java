/*
 * Right-side menu shown as a list. Row 0 adds or removes the current item from self-selection
 * through a listener. Once updateMenuItems reports trade login, rows 1–5 open
 * EntrustBtnStyleActivity, ExerciseActivity, LockUnlockActivity, OptionsQueryManageActivity and
 * BankTransferActivity. The flags selfSelected and loading decide how row 0 is drawn, and their
 * setters redraw the list. The adapter exists only after onCreateView, so updates made earlier
 * have no effect. The back view hands control to the host's initApp.
 */
package com.sellalia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.activity.BankTransferActivity;
import com.sellalia.activity.EntrustBtnStyleActivity;
import com.sellalia.activity.ExerciseActivity;
import com.sellalia.activity.LockUnlockActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.activity.OptionsQueryManageActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.QlMobileApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 主菜单
 * 加入自选
 * 委托风格
 * 行权
 * 证券锁定/解锁
 * 历史查询
 * 银衍转账
 */
public class MenuRightFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Application singleton set in initView; its isTradeLogin is read on every row click.
     */
    private QlMobileApp app;
    private MenuRightFragment.OnSelfSelectListener listener;
    private MultiItemAdapter<String> menuAdapter;
    /**
     * Decides row 0's label and red colour, and is passed to the listener on click.
     */
    private boolean selfSelected = false;
    /**
     * While true, row 0 shows its progress view in place of the label.
     */
    private boolean loading = false;
    private int textColor;
    /**
     * Positions follow the order built in updateMenuItems; without trade login only row 0 exists.
     * Row 1 has no login check, while rows 2–5 re-check isTradeLogin and pass their own
     * from_which_page number (8, 5, 7, 6) to LoginForQQActivity.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:// 加入自选 / 删除自选
                    // The listener receives the state from before the click. selfSelected changes
                    // only through setSelfSelected.
                    if (listener != null) {
                        listener.onSelfSelectClick(selfSelected);
                    }
                    break;
                case 1:// 委托风格
                    // Started with request code 1.
                    startActivityForResult(new Intent(getActivity(), EntrustBtnStyleActivity.class), 1);
                    break;
                case 2:// 行权
                    if (!app.isTradeLogin) {
                        Intent loginIntent = new Intent(getActivity(), LoginForQQActivity.class);
                        loginIntent.putExtra("from_which_page", 8);
                        startActivity(loginIntent);
                    } else {
                        startActivity(new Intent(getActivity(), ExerciseActivity.class));
                    }

                    break;
                case 3:// 锁定、解锁
                    if (!app.isTradeLogin) {
                        Intent loginIntent = new Intent(getActivity(), LoginForQQActivity.class);
                        loginIntent.putExtra("from_which_page", 5);
                        startActivity(loginIntent);
                    } else {
                        startActivity(new Intent(getActivity(), LockUnlockActivity.class));
                    }
                    break;
                case 4:// 历史查询
                    if (!app.isTradeLogin) {
                        Intent loginIntent = new Intent(getActivity(), LoginForQQActivity.class);
                        loginIntent.putExtra("from_which_page", 7);
                        startActivity(loginIntent);
                    } else {
                        Intent intent = new Intent(getActivity(), OptionsQueryManageActivity.class);
                        intent.putExtra("query_type", "optnew_期权历史成交");
                        startActivity(intent);
                    }
                    break;
                case 5:// 银衍转账
                    if (!app.isTradeLogin) {
                        Intent loginIntent = new Intent(getActivity(), LoginForQQActivity.class);
                        loginIntent.putExtra("from_which_page", 6);
                        startActivity(loginIntent);
                    } else {
                        startActivity(new Intent(getActivity(), BankTransferActivity.class));
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResources.ql_fragment_menu_right, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        // Runs inside onCreateView, so app, textColor and menuAdapter are set once the view
        // exists.
        app = QlMobileApp.getInstance();

        TextView titleView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_title);
        titleView.setText("主菜单");
        rootView.findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(this);

        textColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);

        final ListView menuList = (ListView) rootView.findViewById(AppResources.ViewIdResources.lv_menu);
        // Rows are drawn from the flags at bind time. Row 0 hides its arrow, turns red when
        // selfSelected, and shows the progress view instead of the label while loading. Other rows
        // always show their arrow and a label in textColor.
        menuAdapter = new MultiItemAdapter<String>(getActivity(), AppResources.LayoutResources.ql_item_listview_rightmenu) {

            @Override
            public void convert(AdapterViewHolder holder, String s) {
                holder.findView(AppResources.ViewIdResources.iv_arrow).setVisibility(holder.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
                TextView nameText = (TextView) holder.findView(AppResources.ViewIdResources.tv_name);
                nameText.setText(s);
                nameText.setTextColor(holder.getPosition() == 0 && selfSelected ? Color.RED : textColor);
                nameText.setVisibility(holder.getPosition() == 0 && loading ? View.GONE : View.VISIBLE);

                holder.findView(AppResources.ViewIdResources.progress).setVisibility(holder.getPosition() == 0 && loading ? View.VISIBLE : View.GONE);
            }
        };
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Only the back view is registered with this listener; with a host other than SubMainActivity
     * a click does nothing.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).initApp();
        }
    }

    /**
     * Uses menuAdapter without a null check, so it must be called after onCreateView.
     */
    public void updateMenuItems(boolean isTradeLogin) {
        // The list is rebuilt in full. Row 0's label and colour both follow selfSelected.
        List<String> itemNames = new ArrayList<>();
        itemNames.add(selfSelected ? "删除自选" : "加入自选");
        if (isTradeLogin) {
            itemNames.add("委托风格");
            itemNames.add("行权");
            itemNames.add("证券锁定/解锁");
            itemNames.add("历史查询");
            itemNames.add("银衍转账");
        }
        menuAdapter.replaceAll(itemNames);
    }

    /**
     * Before the adapter exists the call is dropped and the flag keeps its old value.
     */
    public void setLoading(boolean loading) {
        if (menuAdapter != null) {
            this.loading = loading;
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces row 0's label in place instead of rebuilding the list. Like setLoading, it is
     * ignored before the adapter exists.
     */
    public void setSelfSelected(boolean selected) {
        if (menuAdapter != null) {
            this.selfSelected = selected;
            if (selected) {
                menuAdapter.setItem(0, "删除自选");
            } else {
                menuAdapter.setItem(0, "加入自选");
            }
        }
    }

    public void setOnSelfSelectListener(MenuRightFragment.OnSelfSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives row 0 clicks along with the selection state from before the click.
     */
    public interface OnSelfSelectListener {
        void onSelfSelectClick(boolean selected);
    }

}
