/*
 * Shows a list of reminder items passed in by the starting activity in the "Remind_Query_List"
 * extra, rendered with ExerciseListAdapter, and closes when the back view is tapped.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.ExerciseListAdapter;
import com.sellalia.bean.QueryItem;

import java.util.List;

public class ImportantRemindActivity extends BaseActivity implements View.OnClickListener{

    private ListView remindList;
    private TextView titleText;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_important_remind);
    }

    @Override
    protected void initViews() {
        titleText = (TextView)findViewById(ViewIdResources.tv_title);
        remindList = (ListView) findViewById(ViewIdResources.lst_remind);
    }

    @Override
    protected void initData() {
        try {
            titleText.setText("重要消息提醒");
            // The unchecked cast and adapter setup sit in the try block, so any exception there,
            // including a missing titleText, is printed and leaves the list without an adapter.
            List<QueryItem> listDatas = (List<QueryItem>) getIntent().getSerializableExtra("Remind_Query_List");
            ExerciseListAdapter adapter = new ExerciseListAdapter(this, listDatas, 1);
            remindList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        findViewById(ViewIdResources.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View view) {
        // Only the back view is registered with this listener, so other ids need no handling.
        if(view.getId() == ViewIdResources.tv_back){
            finish();
        }
    }
}
