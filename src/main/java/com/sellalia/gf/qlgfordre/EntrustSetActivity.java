/*
 * Hosts the entrust-settings screen: it sets the title, hides the "more" icon in the shared title
 * bar and places a new EntrustSetFragment in fl_container. initData uses tvTitle and ivMore, which
 * initViews assigns, so initViews must run first. Back only finishes the activity and sets no
 * result.
 */
package com.sellalia.gf.qlgfordre;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.gf.qlgfsub.fragment.EntrustSetFragment;

public class EntrustSetActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvBack;
    private ImageView ivMore;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.qlgf_activity_my_choose);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(ViewIdResources.tv_title);
        tvBack = (TextView) findViewById(ViewIdResources.tv_back);

        ivMore = (ImageView) findViewById(ViewIdResources.iv_more);
    }

    @Override
    protected void initData() {
        tvTitle.setText("委托设置");
        // INVISIBLE rather than GONE keeps the icon's space, so the title bar layout does not
        // shift.
        ivMore.setVisibility(View.INVISIBLE);

        // replace swaps out whatever fragment already sits in the container, so calling initData
        // again does not stack fragments.
        FragmentTransaction lfm = getSupportFragmentManager().beginTransaction();
        EntrustSetFragment fragment = new EntrustSetFragment();
        lfm.replace(ViewIdResources.fl_container, fragment);
        lfm.commit();

    }

    @Override
    protected void initListeners() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntrustSetActivity.this.finish();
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
     * Only forwards to the superclass; no extra handling is done on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
