/*
 * Builds the right-hand "主菜单" panel: it inflates its layout into itself, takes colors from the
 * skin manager and fills a ListView through an adapter whose row 0 is always the
 * add/remove-watchlist entry. Rows appear only after setMenuItems is called, and trade rows 1–5
 * only when it is passed true. Tapping row 0 hands the current watchlist state to the ZxListener;
 * rows 2–5 first check the app's trade login and open the login screen instead when logged out.
 * The owner drives row 0's label, red color and progress spinner through setInWatchlist and
 * setShowProgress.
 */
package com.sellalia.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.BankTransferActivity;
import com.sellalia.activity.ExerciseActivity;
import com.sellalia.activity.LockUnlockActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.activity.OptionsQueryManageActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.QlMobileApp;
import com.sellalia.gf.qlgfordre.EntrustBtnStyleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容:右侧展开菜单布局
 */
public class MenuRightView extends LinearLayout implements View.OnClickListener {
    private QlMobileApp app;
    private Context context;
    private MultiItemAdapter<String> menuAdapter;
    /**
     * Read by convert to paint row 0 red and passed to onZxToggle; a tap does not flip it, so the
     * owner must report the new state through setInWatchlist.
     */
    private boolean inWatchlist = false;
    /**
     * When true, row 0 hides its label and shows its progress view instead.
     */
    private boolean showProgress = false;
    private ZxListener zxListener;
    /**
     * Read once from the skin manager in init; every row that is not a red row 0 uses it.
     */
    private int textColor;

    public MenuRightView(Context context) {
        super(context);
        init(context);
    }

    public MenuRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors funnel here, so either inflation path gets the same children and adapter.
     */
    private void init(Context context) {
        app= QlMobileApp.getInstance();
        setOrientation(VERTICAL);
        this.context = context;

        // attachToRoot is true, so the inflated children become children of this LinearLayout,
        // which is why the findViewById calls below can run on this.
        LayoutInflater.from(context).inflate(LayoutResources.ql_view_menu_right, this, true);
        setBackgroundColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_page_bg));

        ((TextView) findViewById(ViewIdResources.tv_title)).setText("主菜单");
        findViewById(ViewIdResources.tv_back).setOnClickListener(this);

        textColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main);

        ListView listview = (ListView) findViewById(ViewIdResources.lv_menu);
        menuAdapter = new MultiItemAdapter<String>(context, LayoutResources.ql_item_listview_rightmenu) {
            @Override
            public void convert(AdapterViewHolder helper, String item) {
                // Only row 0 (the watchlist toggle) hides its arrow, keeping its space with
                // INVISIBLE so labels stay aligned.
                helper.findView(ViewIdResources.iv_arrow).setVisibility(helper.getPosition() == 0 ? INVISIBLE : VISIBLE);
                TextView textView = (TextView) helper.findView(ViewIdResources.tv_name);
                textView.setText(item);
                // 0xffff0000 is opaque red, used only for row 0 while the item is in the
                // watchlist.
                textView.setTextColor(helper.getPosition() == 0 && inWatchlist ? 0xffff0000 : textColor);
                // Label and progress view swap on row 0 only; every other row always shows its
                // label and hides the spinner.
                textView.setVisibility(helper.getPosition() == 0 && showProgress ? GONE : VISIBLE);
                helper.findView(ViewIdResources.progress).setVisibility(helper.getPosition() == 0 && showProgress ? VISIBLE : GONE);
            }
        };
        listview.setAdapter(menuAdapter);
        listview.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        if (null != zxListener) {
            zxListener.onBackClick();
        }
    }

    public interface ZxListener {
        void onZxToggle(boolean inWatchlist);
        void onBackClick();
    }

    /**
     * Positions follow the order of setMenuItems; with showTrade false only position 0 exists, so
     * cases 1–5 cannot fire.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    if (zxListener != null) {
                        // Sends the current state rather than the toggled one; the listener
                        // decides whether to add or remove.
                        zxListener.onZxToggle(inWatchlist);
                    }
                    break;
                case 1:
                    context.startActivity(new Intent(context, EntrustBtnStyleActivity.class));
                    break;
                case 2://行权
                    // Cases 2–5 share one rule: without trade login open LoginForQQActivity tagged
                    // with an item-specific from_which_page code, otherwise open the target screen
                    // directly.
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(context, LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 0x08);
                        context.startActivity(intent);
                    }else{
                        context.startActivity(new Intent(context, ExerciseActivity.class));
                    }
                    break;
                case 3:
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(context, LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 0x05);
                        context.startActivity(intent);
                    }else{
                        context.startActivity(new Intent(context, LockUnlockActivity.class));
                    }
                    break;
                case 4:
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(context, LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 0x07);
                        context.startActivity(intent);
                    }else{
                        Intent intent5 = new Intent(context, OptionsQueryManageActivity.class);
                        // Passes a fixed query_type string along with the request.
                        intent5.putExtra("query_type", "optnew_期权历史成交");
                        context.startActivity(intent5);
                    }
                    break;
                case 5:
                    if (!app.isTradeLogin) {
                        Intent intent = new Intent(context, LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 0x06);
                        context.startActivity(intent);
                    }else{
                        context.startActivity(new Intent(context, BankTransferActivity.class));
                    }
                    break;
            }
        }
    };

    /**
     * replaceAll swaps the whole list, so a second call with false drops the trade rows; row 0 is
     * reset to "加入自选" whatever inWatchlist holds, so call setInWatchlist afterwards to restore the
     * label.
     */
    public void setMenuItems(boolean showTrade){
        List<String> menus = new ArrayList<>();
        menus.add("加入自选");
        if(showTrade){
            menus.add("委托风格");
            menus.add("行权");
            menus.add("证券锁定/解锁");
            menus.add("历史查询");
            menus.add("银衍转账");
        }
        menuAdapter.replaceAll(menus);
    }

    public void setShowProgress(boolean showProgress){
        if(null != menuAdapter){
            this.showProgress = showProgress;
            // Re-runs convert for the visible rows so row 0 swaps label and spinner.
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes only row 0's text here; the red color comes from the field the next time convert
     * runs.
     */
    public void setInWatchlist(boolean inWatchlist){
        if(null != menuAdapter){
            this.inWatchlist = inWatchlist;
            if(inWatchlist){
                menuAdapter.setItem(0, "删除自选");
            } else {
                menuAdapter.setItem(0, "加入自选");
            }
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnAddZxListener(ZxListener listener){
        this.zxListener = listener;
    }
}
