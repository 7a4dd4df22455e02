/*
 * Lists the bank names from the BankDataInfo list passed as the Bank_Lst extra and returns the
 * tapped bank's name as the Bank_Name extra. The names are copied into a separate string list in
 * the same order, so a row position indexes both lists.
 */
package com.sellalia.activity;

import static com.sellalia.AppResources.LayoutResources.ql_activity_beak_name;
import static com.sellalia.AppResources.LayoutResources.ql_adapter_beak_name;
import static com.sellalia.AppResources.ViewIdResources.lst_bank_yh;
import static com.sellalia.AppResources.ViewIdResources.tv_back;
import static com.sellalia.AppResources.ViewIdResources.tv_title;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.bean.BankDataInfo;
import com.sellalia.utils.DebugLog;

import java.util.ArrayList;

public class BankNameActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BankNameActivity.class.getSimpleName();
    private TextView titleView;
    private Intent resultIntent;
    private ListView listView;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(ql_activity_beak_name);
    }

    @Override
    protected void initViews() {
        this.titleView = (TextView) findViewById(tv_title);
        this.listView = (ListView) findViewById(lst_bank_yh);
    }

    @Override
    protected void initData() {
        try {

            this.titleView.setText("选择银行");
            // With no extras the list gets no adapter and only a debug line is logged.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                @SuppressWarnings("unchecked")
                final ArrayList<BankDataInfo> bankList = (ArrayList<BankDataInfo>) bundle
                        .getSerializable("Bank_Lst");
                ArrayList<String> bankNms = new ArrayList<String>();
                // A missing Bank_Lst gives an empty list, so no row can be tapped and the click
                // handler never sees a null bankList.
                if (bankList != null) {
                    for (BankDataInfo info : bankList) {
                        bankNms.add(info.bankName);
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        ql_adapter_beak_name, bankNms);
                this.listView.setAdapter(adapter);
                this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                        resultIntent = new Intent();
                        assert bankList != null;
                        resultIntent.putExtra("Bank_Name", bankList.get(position).bankName);
                        // Result code 0 has the same value as RESULT_CANCELED, which the back
                        // button also leaves, so callers can tell a choice only by the Bank_Name
                        // extra in the data intent.
                        BankNameActivity.this.setResult(0, resultIntent);
                        BankNameActivity.this.finish();
                    }
                });
            } else {
                DebugLog.logDebug(TAG, "initData: bundle is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        findViewById(tv_back).setOnClickListener(this);
    }

    @Override
    protected void initExtra() {/* do nothing */}

    @Override
    protected void onHandleMessage(Message msg) {/* do nothing */}

    @Override
    public void onClick(View view) {
        if (view.getId() == tv_back) {
            this.finish();
        }
    }
}
