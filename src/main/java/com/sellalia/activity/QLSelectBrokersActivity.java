/*
 * Shows the broker list from the brokers.cfg asset and hands the tapped broker back through
 * EventBus. initData parses section "list_all", keys c1..cN with N taken from "num", into CodeText
 * items. Each item holds an int code from field 1 and display text from field 2, and the items are
 * loaded into the list. A tap posts the chosen item wrapped in InfoHolder and closes the screen.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.CodeText;
import com.sellalia.bean.InfoHolder;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*
 * 选择券商界面
 */
public class QLSelectBrokersActivity extends BaseActivity {

    private ListView brokerListView;

    /**
     * Filled in initData. The click listener indexes it by row position, so its order must match
     * the adapter's.
     */
    private List<CodeText> brokers = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_select_brokers);
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(ViewIdResources.tv_title);
        title.setText("请选择");
        View back = findViewById(ViewIdResources.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        brokerListView = (ListView) findViewById(ViewIdResources.lv_brokers);
    }

    @Override
    protected void initData() {
        IniFileReader mIniFile = new IniFileReader();
        String mStr = mIniFile.readAsset(context, "brokers.cfg");
        mIniFile.parse(mStr);
        brokers = new ArrayList<>();
        // A missing or 0 "num" gives an empty list, and the click guard below then returns early.
        int all_num = mIniFile.getInt("list_all", "num", 0);
        for (int i = 0; i < all_num; i++) {
            CodeText codeText = new CodeText();
            String key = "c" + (i + 1);
            String value = mIniFile.getValue("list_all", key, "");
            codeText.code = QuoteFormatUtils.parseFieldInt(value, 1, ',');
            codeText.text = QuoteFormatUtils.extractField(value, 2, ',');
            brokers.add(codeText);
        }

        // The adapter starts empty; replaceAll after setAdapter loads the parsed brokers into it.
        MultiItemAdapter<CodeText> mAdapter = new MultiItemAdapter<CodeText>(context,LayoutResources.ql_item_listview_textview) {
            @Override
            protected void convert(AdapterViewHolder holder, CodeText item) {
                holder.setText2(ViewIdResources.tv_label,item.text);
            }
        };
        brokerListView.setAdapter(mAdapter);
        mAdapter.replaceAll(brokers);
        brokerListView.setOnItemClickListener(itemClickListener);

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (brokers == null || brokers.size() == 0)
                return;
            // The choice is delivered as a sticky InfoHolder EventBus event, not as an activity
            // result: the login screen below is paused (unregistered) now and takes it when it resumes.
            EventBus.getDefault().postSticky(new InfoHolder(brokers.get(position)));
            finish();
        }
    };
}
