/*
 * Lets the user pick one of three entrust button styles and stores the choice as 0, 1 or 2 under
 * the preference key "entrust_gf_btn_style". initViews reads the stored value and shows only the
 * matching marker image. Each SelectStyle handler shows its own marker, saves its index, returns
 * result code 222 and closes the screen. The back button and the back key return the same 222
 * code, so the caller cannot tell from the result whether a style was changed.
 */
package com.sellalia.gf.qlgfordre;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.BaseActivity;

public class EntrustBtnStyleActivity extends BaseActivity {

    /**
     * Marker images for styles 0, 1 and 2; exactly one is set visible when the stored value is in
     * range.
     */
    private ImageView tv1,tv2,tv3;
    private TextView tvTitle;


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.qlgf_activity_entrustbtn_style);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(ViewIdResources.tv_title);
        tv1 = (ImageView)findViewById(ViewIdResources.iv_selected);
        tv2 = (ImageView)findViewById(ViewIdResources.iv_selected2);
        tv3 = (ImageView)findViewById(ViewIdResources.iv_selected3);

        // Defaults to 1 when nothing is stored, so the second marker shows on first use; a stored
        // value outside 0–2 leaves all three markers as the layout defines them.
        int selectStyle = app.spUtils.getInt("entrust_gf_btn_style", 1);
        if(selectStyle==0){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.INVISIBLE);
            tv3.setVisibility(View.INVISIBLE);
        }else if(selectStyle==1){
            tv1.setVisibility(View.INVISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.INVISIBLE);
        }else if(selectStyle==2){
            tv1.setVisibility(View.INVISIBLE);
            tv2.setVisibility(View.INVISIBLE);
            tv3.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void initData() {
        tvTitle.setText("委托风格");
    }

    @Override
    protected void initListeners() {
        findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same result code as the select handlers, so the caller reacts the same
                // way after any exit.
                setResult(222);
                EntrustBtnStyleActivity.this.finish();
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
     * Stores 0 for the first style; the visibility changes are made just before the activity
     * finishes.
     */
    public void SelectStyle(View view) {

        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.INVISIBLE);
        tv3.setVisibility(View.INVISIBLE);
        app.spUtils.putInt("entrust_gf_btn_style", 0);
        setResult(222);
        finish();

    }

    public void SelectStyle2(View view) {
        tv1.setVisibility(View.INVISIBLE);
        tv2.setVisibility(View.VISIBLE);
        tv3.setVisibility(View.INVISIBLE);
        app.spUtils.putInt("entrust_gf_btn_style", 1);
        setResult(222);
        finish();
    }

    public void SelectStyle3(View view) {
        tv1.setVisibility(View.INVISIBLE);
        tv2.setVisibility(View.INVISIBLE);
        tv3.setVisibility(View.VISIBLE);
        app.spUtils.putInt("entrust_gf_btn_style", 2);
        setResult(222);
        finish();
    }

    /**
     * Overridden so the hardware back key also returns 222 instead of the default result.
     */
    @Override
    public void onBackPressed() {
        setResult(222);
        finish();
    }
}
