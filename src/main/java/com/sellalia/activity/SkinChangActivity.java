/*
 * Lets the user switch between the default look and a dark skin. The choice is saved as the
 * boolean "skin_style" (true means default) and applied through SkinManager. The two check icons
 * mirror the saved choice.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.utils.AssetUtils;

import java.io.File;

/**
 * 界面风格切换
 */
public class SkinChangActivity extends BaseActivity {

    private TextView titleView;
    private ImageView defaultStyleIcon;
    private ImageView blackStyleIcon;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_skin_chang);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
        defaultStyleIcon = (ImageView) findViewById(ViewIdResources.iv_selected);
        blackStyleIcon = (ImageView) findViewById(ViewIdResources.iv_selected2);

        // A missing "skin_style" key reads as true, so the default style is marked until the user
        // picks the dark one.
        if (app.spUtils.getBoolean("skin_style",true)) {
            defaultStyleIcon.setVisibility(View.VISIBLE);
            blackStyleIcon.setVisibility(View.INVISIBLE);
        } else {
            defaultStyleIcon.setVisibility(View.INVISIBLE);
            blackStyleIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        titleView.setText("风格切换");
    }

    @Override
    protected void initListeners() {
        findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Takes a View and is public, the signature Android uses for click handlers declared in layout
     * XML. It saves the default choice and tells SkinManager to restore the built-in theme.
     */
    public void SelectStyle(View v){
        defaultStyleIcon.setVisibility(View.VISIBLE);
        blackStyleIcon.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("skin_style", true);
        cn.seldato.skin.manager.loader.SkinManager.getInstance().restoreDefaultTheme();
    }

    public void SelectStyle2(View v){
        blackStyleIcon.setVisibility(View.VISIBLE);
        defaultStyleIcon.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("skin_style", false);
        // The dark skin is copied from the assets "black.skin" to the root of external storage
        // before loading, because SkinManager.load is given a file path. The copy runs on every
        // selection.
        String skinPackagePath = Environment.getExternalStorageDirectory() + File.separator + "black.skin";
        AssetUtils.copyAssetToFile(context, "black.skin", skinPackagePath);
        File file = new File(skinPackagePath);
        cn.seldato.skin.manager.loader.SkinManager.getInstance().load(file.getAbsolutePath(), null);
    }

}
