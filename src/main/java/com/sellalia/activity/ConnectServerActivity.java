/*
 * Shows which servers the app is currently connected to. The quote address is shown whenever it is
 * present. The option-trading and stock-trading addresses are shown only when the matching login
 * flag on the app is also set. Views are bound in initViews and filled in initData, so initViews
 * has to have run first. Each address is cut into host and port text for its own TextView, and any
 * view with nothing to show is set GONE. A click on the back view closes the screen.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;

public class ConnectServerActivity extends BaseActivity implements View.OnClickListener{

    private TextView hqView;
    private TextView qqView;
    private TextView gpView;
    private TextView backView;
    private ArrayList<String> addressList = new ArrayList<>();

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_connect_server);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(ViewIdResources.tv_title)).setText("当前连接服务器");
        hqView = (TextView) findViewById(ViewIdResources.tv_hq);
        qqView = (TextView) findViewById(ViewIdResources.tv_qq);
        gpView = (TextView) findViewById(ViewIdResources.tv_gp);
        backView = (TextView) findViewById(ViewIdResources.tv_back);
    }

    @Override
    protected void initData() {
        // The three addresses are read from the shared app object each time initData runs, so the
        // screen reflects the connection state at that moment.
        String addre_hq = app.mConnectAddress.hqAddress; //hq
        String addre_qq = app.mConnectAddress.qqAddress; //qq
        String addre_gp = app.mConnectAddress.gpAddress; //gp

        StringBuilder hqBuilder = new StringBuilder();
        StringBuilder qqBuilder = new StringBuilder();
        StringBuilder gpBuilder = new StringBuilder();
        // An empty or null quote address hides its view entirely rather than showing an empty
        // label.
        if(TextUtils.isEmpty(addre_hq)){
            hqView.setVisibility(View.GONE);
        }else{
            hqBuilder.append("行情\n");
            // Only field 1 of the '|'-separated address is kept. That field is then split on ':',
            // with field 1 shown as the IP and field 2 parsed as an int port, so the port prints
            // as a number rather than raw text.
            addre_hq = QuoteFormatUtils.extractField(addre_hq, 1, '|');
            String ip = QuoteFormatUtils.extractField(addre_hq, 1, ':');
            int port = QuoteFormatUtils.parseFieldInt(addre_hq, 2, ':');
            hqBuilder.append(ip).append(" 端口：").append(port);
            hqView.setText(hqBuilder.toString());
        }
        // Option-trading info needs both a non-empty address and app.isTradeLogin; if either is
        // missing, the view is hidden.
        if(TextUtils.isEmpty(addre_qq) || !app.isTradeLogin){
            qqView.setVisibility(View.GONE);
        }else{
            qqBuilder.append("期权交易\n");
            addre_qq = QuoteFormatUtils.extractField(addre_qq, 1, '|');
            String ip = QuoteFormatUtils.extractField(addre_qq, 1, ':');
            int port = QuoteFormatUtils.parseFieldInt(addre_qq, 2, ':');
            qqBuilder.append(ip).append(" 端口：").append(port);
            qqView.setText(qqBuilder.toString());
        }
        // Same rule as the option-trading branch, but gated on app.isGpLogin.
        if(TextUtils.isEmpty(addre_gp) || !app.isGpLogin){
            gpView.setVisibility(View.GONE);
        }else{
            gpBuilder.append("股票交易\n");
            addre_gp = QuoteFormatUtils.extractField(addre_gp, 1, '|');
            String ip = QuoteFormatUtils.extractField(addre_gp, 1, ':');
            int port = QuoteFormatUtils.parseFieldInt(addre_gp, 2, ':');
            gpBuilder.append(ip).append(" 端口：").append(port);
            gpView.setText(gpBuilder.toString());
        }
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View view) {
        // Only the back view registers this listener, so any click here just closes the screen.
        finish();
    }
}
