/*
 * Lets the user choose between two order-button styles, stored as the boolean preference
 * 'entrust_btn_style'. True means the second style, which is also the default when nothing is
 * stored. The check icon for the stored style is shown when the views are bound, and picking
 * either style saves it and closes the screen. Each exit path here sets result code 222 before
 * finishing.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;

public class EntrustBtnStyleActivity extends BaseActivity {

    private TextView titleView;
    private ImageView selectedIcon1;
    private ImageView selectedIcon2;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_entrustbtn_style);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
        selectedIcon1 = (ImageView) findViewById(ViewIdResources.iv_selected);
        selectedIcon2 = (ImageView) findViewById(ViewIdResources.iv_selected2);

        // A missing preference counts as true, so the second icon is marked by default.
        boolean isCheck = app.spUtils.getBoolean("entrust_btn_style", true);
        if (isCheck) {
            selectedIcon1.setVisibility(View.INVISIBLE);
            selectedIcon2.setVisibility(View.VISIBLE);
        } else {
            selectedIcon1.setVisibility(View.VISIBLE);
            selectedIcon2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        titleView.setText("委托风格");
    }

    @Override
    protected void initListeners() {
        findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(222);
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

    /**
     * SelectStyle saves false and SelectStyle2 saves true. Both take a View so they can act as
     * click handlers, and both return 222 and close at once.
     */
    public void SelectStyle(View v){
        selectedIcon1.setVisibility(View.VISIBLE);
        selectedIcon2.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("entrust_btn_style", false);
        setResult(222);
        finish();
    }
    public void SelectStyle2(View v){
        selectedIcon1.setVisibility(View.INVISIBLE);
        selectedIcon2.setVisibility(View.VISIBLE);
        app.spUtils.putBoolean("entrust_btn_style", true);
        setResult(222);
        finish();
    }

    /**
     * System back also reports 222, so the caller receives the same code whether or not a style
     * was picked.
     */
    @Override
    public void onBackPressed() {
        setResult(222);
        finish();
    }
}
