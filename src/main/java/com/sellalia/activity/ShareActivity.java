/*
 * Shows a fixed sharing screen with a title and a back view that closes the activity; it handles
 * no data or messages.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;

/**
 * 二维码分享
 */
public class ShareActivity extends BaseActivity {

    private TextView backView;
    private TextView titleView;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_share);
    }

    @Override
    protected void initViews() {
        backView = (TextView) findViewById(ViewIdResources.tv_back);
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
    }

    @Override
    protected void initData() {
        titleView.setText("二维码分享");
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

}
