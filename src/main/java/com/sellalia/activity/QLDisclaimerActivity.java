/*
 * Static disclaimer screen. It extends plain Activity instead of BaseActivity, so the title, back
 * button and body are all set up in onCreate.
 */
package com.sellalia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.utils.AssetUtils;

/**
 * 免责条款
 */

public class QLDisclaimerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.ql_activity_disclaimer);
        ((TextView) findViewById(AppResources.ViewIdResources.tv_title)).setText("免责条款");
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView contentView = (TextView) findViewById(AppResources.ViewIdResources.tv_content);
        // The body is the full text of the asset named disclaimer, read once when the screen is
        // created.
        contentView.setText(AssetUtils.readAssetText(this, "disclaimer"));
    }
}
