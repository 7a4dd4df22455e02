/*
 * Compound view that shows a selected label; tapping its main row toggles a PopupWindow list below
 * it, backed by one adapter that setDataList fills. Choosing an item copies its text into the
 * label and closes the popup. The popupWindow field doubles as the open/closed flag: non-null
 * means showing, so closing goes through dismissPopWindow to reset it.
 */
package com.sellalia.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.utils.DebugLog;

import java.util.List;

/**
 * 自定义下拉列表View
 */
public class QLDropDownListView extends LinearLayout{

    private static final String LOG_TAG = QLDropDownListView.class.getSimpleName();

    /** 登录方式显示 */
    private TextView loginWayView;

    private PopupWindow popupWindow = null;
    private MultiItemAdapter<String> adapter;

    public QLDropDownListView(Context context,AttributeSet attrs) {
        super(context,attrs);
        initView();
    }

    private void initView() {

        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater is unavailable, the view stays empty and adapter stays null, so
        // setDataList then does nothing.
        if (layoutInflater == null) {
            DebugLog.logDebug(LOG_TAG,"initView: layoutInflater is empty");
            return;
        }
        View view = layoutInflater.inflate(AppResources.LayoutResources.ql_view_dropdownlistview, this, true);

        loginWayView = (TextView) view.findViewById(AppResources.ViewIdResources.tv_loginWay);

        // adapter
        initAdapter();

        view.findViewById(AppResources.ViewIdResources.rl_main).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null field means closed: the first tap builds and shows a fresh popup, and the
                // next tap dismisses it.
                if (popupWindow == null) {
                    showPopWindow();
                } else {
                    dismissPopWindow();
                }
            }
        });
    }
    private void initAdapter() {
        adapter = new MultiItemAdapter<String>(getContext(), AppResources.LayoutResources.ql_item_listview_textview) {

            @Override
            protected void convert(AdapterViewHolder holder,String item) {
                holder.setText2(AppResources.ViewIdResources.tv_label,item);
            }

        };
    }

    private void showPopWindow() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) {
            DebugLog.logDebug(LOG_TAG,"showPopWindow: layoutInflater is empty");
            return;
        }
        // A throwaway LinearLayout parent with attach false lets the layout's root params resolve
        // without adding the view to that parent.
        View view = layoutInflater.inflate(AppResources.LayoutResources.ql_view_dropdownlist_popupwindow, new LinearLayout(getContext()), false);

        ListView listView = (ListView)view.findViewById(AppResources.ViewIdResources.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // A new popup and list are built on every open; the shared adapter keeps the data between
        // opens.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(AppResources.ColorResources.bg_gray));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(QLDropDownListView.this);
    }

    /**
     * Called only while popupWindow is non-null; nulling it afterwards resets the toggle in the
     * click listener.
     */
    private void dismissPopWindow() {
        popupWindow.dismiss();
        popupWindow = null;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter directly, since no header rows are added to the list.
            loginWayView.setText(adapter.getItem(position));
            dismissPopWindow();
        }
    };

    /**
     * Ignored when initView returned early and no adapter exists.
     */
    public void setDataList(List<String> data) {
        if (adapter != null) {
            adapter.replaceAll(data);
        }
    }
}
