/*
 * Lets the user choose which server address to use for three address lists: one list under
 * "addr_hq" and two trade lists under "addr_trade_qq" and "addr_trade_gp". Each list and each
 * current choice is read from the app's PrefsUtils store. initData works out the label shown for
 * each list. Tapping a label opens a MultiChoiceDialog with the default option first, then the
 * stored entries, and saves the full chosen entry back under the matching "select_" key. Only a
 * change to the "addr_hq" choice, either from the dialog or from message -100, rebuilds app.mHqNet
 * and calls initApp to send a record over it.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StringResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.bean.ConnectionSettings;
import com.sellalia.protocol.PacketSender;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.MultiChoiceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择交易地址
 */
public class SelectServerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SelectServerActivity.class.getSimpleName();

    private TextView titleView;
    private TextView hqAddressView;
    private TextView qqAddressView;
    private TextView gpAddressView;
    private TextView backView;
    private LinearLayout gpSelectLayout;

    /**
     * Holds the entries of the list whose dialog is open; it is cleared and refilled on each
     * showAddressDialog, and the dialog callback reads it to map a picked position back to a full
     * entry.
     */
    List<String> addressList = new ArrayList<>();
    private String defaultAddress = "自动连接最快站点";

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_select_server);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
        titleView.setText("连接服务器选择");
        hqAddressView = (TextView) findViewById(ViewIdResources.tv_hq_address);
        qqAddressView = (TextView) findViewById(ViewIdResources.tv_qq_address);
        gpAddressView = (TextView) findViewById(ViewIdResources.tv_gp_address);
        backView = (TextView) findViewById(ViewIdResources.tv_back);
        gpSelectLayout = (LinearLayout) findViewById(ViewIdResources.ll_select_gp);
    }

    @Override
    protected void initData() {
        // Creates the preference helper if the app object has none yet, since every read below
        // goes through app.spUtils.
        if (app.spUtils==null)
            app.spUtils = PrefsUtils.getInstance(this);

        // When the ini file's "HaveStock"/"isHave" value is 1, the row for the "addr_trade_gp"
        // choice is hidden.
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1) {
            gpSelectLayout.setVisibility(View.GONE);
        }

        // The same steps repeat below for the other two lists. An empty saved choice, an empty
        // list, or a choice that no entry contains leaves the default label. A matched choice is
        // shown as its field 2 split on '|', so a saved "a|b|c" is passed to extractField with
        // index 2.
        String qqAddress = defaultAddress;
        List<String> qqAddrList = app.spUtils.getList("addr_trade_qq");     //默认地址
        String sf = app.spUtils.getString("select_addr_trade_qq");            //选择的地址
        if (TextUtils.isEmpty(sf))                                                      //如果选择的为空
            qqAddress = defaultAddress;
        else {
            // Matching is by substring: the first entry that contains the saved string wins, and
            // qqAddress is then the saved string itself, not the entry.
            for (String s : qqAddrList) {
                if (s.contains(sf)) {
                    qqAddress = sf;
                    break;
                } else {
                    qqAddress = defaultAddress;
                }
            }
            if (!TextUtils.equals(qqAddress, defaultAddress)) {
                qqAddress = QuoteFormatUtils.extractField(qqAddress, 2, '|');
            }
        }
        qqAddressView.setText(qqAddress);

        String hqAddress = defaultAddress;
        List<String> hqAddrList = app.spUtils.getList("addr_hq");     //默认地址
        sf = app.spUtils.getString("select_addr_hq");            //选择的地址
        if (TextUtils.isEmpty(sf))                                                      //如果选择的为空
            hqAddress = defaultAddress;
        else {
            for (String s : hqAddrList) {
                if (s.contains(sf)) {
                    hqAddress = sf;
                    break;
                } else {
                    hqAddress = defaultAddress;
                }
            }
            if (!TextUtils.equals(hqAddress, defaultAddress)) {
                hqAddress = QuoteFormatUtils.extractField(hqAddress, 2, '|');
            }
        }
        hqAddressView.setText(hqAddress);

        String gpAddress = defaultAddress;
        List<String> gpAddrList = app.spUtils.getList("addr_trade_gp");     //默认地址
        sf = app.spUtils.getString("select_addr_trade_gp");            //选择的地址
        if (TextUtils.isEmpty(sf))                                                      //如果选择的为空
            gpAddress = defaultAddress;
        else {
            for (String s : gpAddrList) {
                if (s.contains(sf)) {
                    gpAddress = sf;
                    break;
                } else {
                    gpAddress = defaultAddress;
                }
            }
            if (!TextUtils.equals(gpAddress, defaultAddress)) {
                gpAddress = QuoteFormatUtils.extractField(gpAddress, 2, '|');
            }
        }
        gpAddressView.setText(gpAddress);
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        hqAddressView.setOnClickListener(this);
        qqAddressView.setOnClickListener(this);
        gpAddressView.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    public void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Message -100 resets the "addr_hq" choice to the default label, stores that label as
            // the choice, rebuilds the connection from the full list and resends the record
            // through initApp.
            case -100:
                hqAddressView.setText(defaultAddress);
                app.spUtils.putString("select_addr_hq", defaultAddress);
                app.initHqNet(app.spUtils.getList("addr_hq"));
                initApp();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIdResources.tv_back) {
            finish();
        } else {
            // Only the back view and the three address views have this listener, so every other
            // click here comes from an address view.
            showAddressDialog(view);
        }
    }

    /**
     * Builds the dialog options for the tapped view. onClick only routes the three address views
     * here, so addrList is always set before addAll.
     */
    private void showAddressDialog(View view) {
        final int viewId = view.getId();
        addressList.clear();
        List<String> addrList = null;

        if (viewId == ViewIdResources.tv_hq_address) {
            addrList = app.spUtils.getList("addr_hq");
        } else if (viewId == ViewIdResources.tv_qq_address) {
            addrList = app.spUtils.getList("addr_trade_qq");
        } else if (viewId == ViewIdResources.tv_gp_address) {
            addrList = app.spUtils.getList("addr_trade_gp");
        }
        addressList.addAll(addrList);

        // Option 0 is always the default label, so the options are shifted by one against
        // addressList: with two entries args has length 3, and picking pos 2 maps back to
        // addressList.get(1).
        String[] args = new String[addressList.size() + 1];
        args[0] = defaultAddress;
        for (int i = 0; i < addressList.size(); i++) {
            args[i + 1] = QuoteFormatUtils.extractField(addressList.get(i), 2, '|');
        }

        MultiChoiceDialog dialog = new MultiChoiceDialog(this);
        dialog.showSelection(args, new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String value, int pos) {
                if (viewId == ViewIdResources.tv_hq_address) {
                    hqAddressView.setText(value);
                    // Stores the full stored entry for a real address, or the default label itself
                    // for pos 0. That label is what initData later treats as no match.
                    app.spUtils.putString("select_addr_hq", pos!=0 ? addressList.get(pos - 1):value);
                    app.initHqNet(app.spUtils.getList("addr_hq"));
                    initApp();
                } else if (viewId == ViewIdResources.tv_qq_address) {
                    qqAddressView.setText(value);
                    // Only the "addr_hq" choice reconnects; a trade choice is just saved and shown
                    // here.
                    app.spUtils.putString("select_addr_trade_qq", pos!=0 ? addressList.get(pos - 1):value);
                } else if (viewId == ViewIdResources.tv_gp_address) {
                    gpAddressView.setText(value);
                    app.spUtils.putString("select_addr_trade_gp", pos!=0 ? addressList.get(pos - 1):value);
                }
            }
        });
        dialog.show();
    }

    /**
     * Does nothing unless a value is stored under "sjtxz". Otherwise it points app.mHqNet's
     * replies at this activity's handler, fills port and host from the ini "login"/"qsdm" value
     * and the ql_version string, and sends them as a record through PacketSender.
     */
    private void initApp() {
        ConnectionSettings connSettings = new ConnectionSettings();
        connSettings.userName = app.spUtils.getString("sjtxz");
        if (!TextUtils.isEmpty(connSettings.userName)) {
            /* 连接行情 */
            app.mHqNet.setHandler(handler);
            connSettings.port = iniFile.getInt("login", "qsdm", 0);
            connSettings.host = getString(StringResources.ql_version);
            PacketSender.sendRecord(app.mHqNet, connSettings);
        }
    }

}
