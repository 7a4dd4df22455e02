/*
 * Shows a title-less dialog listing strings, each with a radio icon, and marks the row at
 * selectedIndex. Tapping a row updates selectedIndex and selectedValue and redraws the list. The
 * confirm button closes the dialog and reports the value and index. onCreate reads title and
 * items, so setData, and setTitle if a title is wanted, must be called before the dialog is first
 * shown.
 */
package com.sellalia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;

import java.util.List;

/** 单选项对话框 */
public class SingleChoiceDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private ListView listView;
    private View divider;
    private Button confirmButton;
    private Context context;

    /**
     * Starts as the index passed to setData and then follows row taps. The adapter compares
     * against it on every redraw.
     */
    private int selectedIndex;
    private List<String> items;
    private String selectedValue;
    private String title;

    private OnItemSelectedListener listener;

    public SingleChoiceDialog(Context context) {
        super(context);
        // Requested in the constructor so it comes before setContentView in onCreate, as the
        // platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    private MultiItemAdapter<String> adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.ql_dialog_singlechoice);
        initViews();
        titleView.setText(title);
        // A null or empty title hides the title view completely, so the list starts at the top.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        adapter = new MultiItemAdapter<String>(context, AppResources.LayoutResources.ql_dialog_singlechoise_itme) {
            @Override
            protected void convert(AdapterViewHolder holder, String item) {
                // The icon depends only on whether the row's position equals selectedIndex. That
                // is why a notifyDataSetChanged after a tap is enough to move the checked mark.
                if (selectedIndex == holder.getPosition()) {
                    holder.setImageResource2(AppResources.ViewIdResources.iv_choise, AppResources.DrawableIconResources.ql_btn_radio_on_pressed);
                } else {
                    holder.setImageResource2(AppResources.ViewIdResources.iv_choise, AppResources.DrawableIconResources.ql_btn_radio_off_pressed);
                }
                holder.setText2(AppResources.ViewIdResources.tv_msg, item);
            }
        };

        listView.setAdapter(adapter);
        adapter.addAll(items);
        // Scrolls so the initially chosen row is visible.
        listView.setSelection(selectedIndex);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Both fields are updated together, so the value and index reported on confirm
                // always refer to the same row.
                selectedValue = items.get(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        titleView = (TextView) findViewById(AppResources.ViewIdResources.tv_title);
        listView = (ListView) findViewById(AppResources.ViewIdResources.lv_chose);
        divider = findViewById(AppResources.ViewIdResources.divider_line);
        confirmButton = (Button) findViewById(AppResources.ViewIdResources.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, then the listener is called without a null check; setData must
        // have supplied a listener.
        dismiss();
        listener.onItemSelected(selectedValue, selectedIndex);
    }

    /** 设置数据 */
    public void setData(List<String> choices, int index, OnItemSelectedListener listener) {
        this.selectedIndex = index;
        this.selectedValue = choices.get(index);
        this.items = choices;
        this.listener = listener;
    }

    /** 设置标题 */
    public void setTitle(String title) {
        this.title = title;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String value, int index);
    }
}
