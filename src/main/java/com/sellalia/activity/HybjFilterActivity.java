/*
 * Lets the user pick a quote (a market and a stock) and one option in each of four button groups,
 * returns them to the caller in a result Intent, and can keep them between visits. initData loads
 * the quote menu and, when the save switch is on, restores the last title and the four positions
 * from app.spUtils. The market and stock pickers and the Select* click methods then change the
 * shared state: curTitle, stockList and the cur/last position pairs. btn_ok packs these into the
 * result, and onDestroy writes them back to preferences while saving is on.
 */
package com.sellalia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StringResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.view.MarketPickerPopupWindow;
import com.sellalia.view.MarketPickerWindow;

import java.util.ArrayList;
import java.util.List;

public class HybjFilterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_root;
    private TextView tv_title, tv_market, tv_stock;
    private ImageView iv_save;
    private Button btn_ok;
    private Button[] mTypeButtons, mDateButtons, mXsdButtons, mHydButtons;

    /**
     * Quote menu taken from app.mTMenu, or parsed from the stored "txbj_menu" JSON when that list
     * is empty; when it is null, no default title is taken from it.
     */
    private QuoteList menu;
    /**
     * Quotes offered by the stock picker; the list object is never replaced, only cleared and
     * refilled from menu.quotes for the current market.
     */
    private final List<StockQuoteItem> stockList = new ArrayList<>();
    /**
     * Mirrors the stored "is_save_hysx" flag; when it is true, onDestroy persists the selections
     * through initApp.
     */
    private boolean isSave = false;
    /**
     * Set only when btn_ok is pressed with a non-null curTitle; onDestroy reads it to decide
     * whether to report RESULT_CANCELED.
     */
    private boolean isOk = false;

    /**
     * 当前选中的标的
     */
    private StockQuoteItem curTitle;
    /**
     * In each pair, cur is the chosen index into its button array and last is the index whose
     * button currently shows as selected, so the Select* methods know which button to clear.
     */
    private int lastTypePos = 0, curTypePos = 0; // 选中下标
    private int lastDatePos = 0, curDatePos = 0; // 选中下标
    private int lastXsdPos = 0, curXsdPos = 0;   // 选中下标
    private int lastHydPos = 0, curHydPos = 0;   // 选中下标

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_hybj_filter);
    }

    @Override
    protected void initViews() {
        ll_root = (LinearLayout) findViewById(ViewIdResources.ll_root);
        tv_title = (TextView) findViewById(ViewIdResources.tv_title);

        tv_market = (TextView) findViewById(ViewIdResources.tv_market);
        tv_stock = (TextView) findViewById(ViewIdResources.tv_stock);
        iv_save = (ImageView) findViewById(ViewIdResources.iv_save);
        btn_ok = (Button) findViewById(ViewIdResources.btn_ok);

        // Array order defines the positions: index 0 is type_1 and so on. The array lengths 3, 5,
        // 7 and 4 bound the valid positions for each group.
        mTypeButtons = new Button[3];
        mTypeButtons[0] = (Button) findViewById(ViewIdResources.type_1);
        mTypeButtons[1] = (Button) findViewById(ViewIdResources.type_2);
        mTypeButtons[2] = (Button) findViewById(ViewIdResources.type_3);

        mDateButtons = new Button[5];
        mDateButtons[0] = (Button) findViewById(ViewIdResources.date_1);
        mDateButtons[1] = (Button) findViewById(ViewIdResources.date_2);
        mDateButtons[2] = (Button) findViewById(ViewIdResources.date_3);
        mDateButtons[3] = (Button) findViewById(ViewIdResources.date_4);
        mDateButtons[4] = (Button) findViewById(ViewIdResources.date_5);

        mXsdButtons = new Button[7];
        mXsdButtons[0] = (Button) findViewById(ViewIdResources.xsd_1);
        mXsdButtons[1] = (Button) findViewById(ViewIdResources.xsd_2);
        mXsdButtons[2] = (Button) findViewById(ViewIdResources.xsd_3);
        mXsdButtons[3] = (Button) findViewById(ViewIdResources.xsd_4);
        mXsdButtons[4] = (Button) findViewById(ViewIdResources.xsd_5);
        mXsdButtons[5] = (Button) findViewById(ViewIdResources.xsd_6);
        mXsdButtons[6] = (Button) findViewById(ViewIdResources.xsd_7);

        mHydButtons = new Button[4];
        mHydButtons[0] = (Button) findViewById(ViewIdResources.hyd_1);
        mHydButtons[1] = (Button) findViewById(ViewIdResources.hyd_2);
        mHydButtons[2] = (Button) findViewById(ViewIdResources.hyd_3);
        mHydButtons[3] = (Button) findViewById(ViewIdResources.hyd_4);
    }

    @Override
    protected void initData() {
        MarketPickerPopupWindow.setResetPending(true);
        MarketPickerWindow.setReusable(true);

        tv_title.setText(StringResources.ql_title_sxtj);
        // A non-empty in-memory menu wins; otherwise the cached JSON is parsed.
        if (app.mTMenu.quotes.size() <= 0) {
            menu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), QuoteList.class);
        } else {
            menu = app.mTMenu;
        }
        // The default title is the menu's first quote; saved settings below replace it.
        if (menu != null) {
            curTitle = menu.quotes.get(0);
        }

        // Restoring also sets each last position to the saved one, so the first Select* click
        // clears the restored button rather than button 0.
        if (app.spUtils.getBoolean("is_save_hysx")) {
            iv_save.setImageResource(DrawableIconResources.rbtn_on);
            isSave = true;

            String temp = app.spUtils.getString("hybj_title");
            curTitle = new Gson().fromJson(temp, StockQuoteItem.class);
            curTypePos = app.spUtils.getInt("hybj_type_pos");
            lastTypePos = curTypePos;
            curDatePos = app.spUtils.getInt("hybj_date_pos");
            lastDatePos = curDatePos;
            curXsdPos = app.spUtils.getInt("hybj_xsd_pos");
            lastXsdPos = curXsdPos;
            curHydPos = app.spUtils.getInt("hybj_hyd_pos");
            lastHydPos = curHydPos;
        }

        // Only quotes in curTitle's market go into stockList. The label maps marketCode 1 to "上海"
        // and every other code to "深圳".
        stockList.clear();
        if (curTitle != null) {
            if (menu != null) {
                for (StockQuoteItem stock : menu.quotes) {
                    if (stock.marketCode == curTitle.marketCode) {
                        stockList.add(stock);
                    }
                }
            }
            tv_market.setText(curTitle.marketCode == 1 ? "上海" : "深圳");
            tv_stock.setText(curTitle.stockName);
        }

        // Marks one button per group; with no saved settings all four groups start at index 0.
        mTypeButtons[curTypePos].setSelected(true);
        mDateButtons[curDatePos].setSelected(true);
        mXsdButtons[curXsdPos].setSelected(true);
        mHydButtons[curHydPos].setSelected(true);
    }

    @Override
    protected void initListeners() {
        findViewById(ViewIdResources.tv_back).setOnClickListener(this);
        iv_save.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIdResources.tv_back) {
            finish();
        } else if (id == ViewIdResources.iv_save) {
            if (isSave) {
                iv_save.setImageResource(DrawableIconResources.rbtn_off);
                isSave = false;
                app.spUtils.putBoolean("is_save_hysx", false);
            } else {
                iv_save.setImageResource(DrawableIconResources.rbtn_on);
                isSave = true;
                app.spUtils.putBoolean("is_save_hysx", true);
            }
        } else if (id == ViewIdResources.btn_ok) {
            // Positions are shifted down by one for the result, so the first button of a group
            // yields -1 and, for example, curXsdPos 6 yields 5. With no title the screen closes
            // without RESULT_OK, and isOk stays false.
            if (curTitle != null) {
                isOk = true;

                Intent intent = new Intent();
                intent.putExtra("hybj_title", curTitle);
                intent.putExtra("hybj_type", curTypePos - 1);
                intent.putExtra("hybj_date", curDatePos - 1);
                intent.putExtra("hybj_xsd", curXsdPos - 1);
                intent.putExtra("hybj_hyd", curHydPos - 1);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Opens the market popup with curTitle's market preselected, using the same code-to-label
     * mapping as tv_market; nothing happens when no title is set, and the View argument is not
     * read.
     */
    public void SelectMarket(View v) {
        if (curTitle != null) {
            MarketPickerPopupWindow.resetInstance();
            MarketPickerPopupWindow mup = MarketPickerPopupWindow.getInstance(this);
            mup.setSelectedMarket(curTitle.marketCode == 1 ? "上海" : "深圳");
            mup.setOnMarketSelectListener(new MarketPickerPopupWindow.OnMarketSelectListener() {
                @Override
                public void onMarketSelected(String selectedItem) {
                    // stockList is rebuilt on each choice: "全部" takes every quote, "深圳" maps to
                    // code 2, and any other text maps to code 1.
                    stockList.clear();
                    if (TextUtils.equals(selectedItem, "全部")) {
                        for (StockQuoteItem stock : menu.quotes) {
                            stockList.add(stock);
                        }
                    } else {
                        int marketType;
                        if (TextUtils.equals(selectedItem, "深圳")) {
                            marketType = 2;
                        } else {
                            marketType = 1;
                        }
                        for (StockQuoteItem stock : menu.quotes) {
                            if (stock.marketCode == marketType) {
                                stockList.add(stock);
                            }
                        }

                        // 所选市场无标的时提示并改用另一市场的标的
                        if (stockList.size() == 0 && marketType == 2) {
                            // This fallback returns early, so stockList then holds the other
                            // market's quotes while tv_market and curTitle keep their previous
                            // values. For example, choosing "深圳" when only code-1 quotes exist
                            // leaves the old label and title but lists the code-1 stocks.
                            showToast("当前深圳市场无标的");
                            for (StockQuoteItem stock : menu.quotes) {
                                if (stock.marketCode == 1) {
                                    stockList.add(stock);
                                }
                            }
                            return;
                        } else if (stockList.size() == 0 && marketType == 1) {
                            showToast("当前上海市场无标的");
                            for (StockQuoteItem stock : menu.quotes) {
                                if (stock.marketCode == 2) {
                                    stockList.add(stock);
                                }
                            }
                            return;
                        }
                    }
                    // Reached only when stockList is non-empty. For example, choosing "全部" shows
                    // "全部" as the label and makes menu.quotes' first entry the title.
                    tv_market.setText(TextUtils.isEmpty(selectedItem) ? "" : selectedItem);
                    curTitle = stockList.get(0); // 默认第一个
                    tv_stock.setText(curTitle.stockName);

                    MarketPickerWindow.setReusable(true);
                }
            });
            mup.showAtBottom(ll_root);
        }
    }

    /**
     * Opens the stock picker over the current stockList, with curTitle's name preselected; nothing
     * happens when stockList is empty. releaseInstance runs before getInstance on every opening,
     * and the View argument is not read.
     */
    public void SelectStock(View v) {
        if (stockList.size() != 0) {
            MarketPickerWindow.releaseInstance();
            MarketPickerWindow mPickerWindow = MarketPickerWindow.getInstance(this, stockList);
            if (curTitle != null) {
                mPickerWindow.selectByName(curTitle.stockName);
            }
            mPickerWindow.setOnMarketSelectedListener(new MarketPickerWindow.OnMarketSelectedListener() {
                @Override
                public void onMarketSelected(StockQuoteItem stockQuoteItem) {
                    // A null pick clears both curTitle and the label. After that, btn_ok closes
                    // without a result and initApp stores nothing.
                    curTitle = stockQuoteItem;
                    tv_stock.setText(stockQuoteItem == null ? "" : stockQuoteItem.stockName);
                }
            });
            mPickerWindow.showAt(ll_root);
        }
    }

    /**
     * 选中类型按钮
     */
    public void SelectHyType(View v) {
        // Maps the clicked id to its array index; an id that matches no button leaves curTypePos
        // unchanged. Clicking the button that is already selected changes nothing, because cur
        // then equals last.
        int id = v.getId();
        if (id == ViewIdResources.type_1) {
            curTypePos = 0;
        } else if (id == ViewIdResources.type_2) {
            curTypePos = 1;
        } else if (id == ViewIdResources.type_3) {
            curTypePos = 2;
        }
        // The new button is selected before the old one is cleared, and last is updated so the
        // next click clears the right button.
        if (curTypePos != lastTypePos) {
            mTypeButtons[curTypePos].setSelected(true);
            mTypeButtons[lastTypePos].setSelected(false);
            lastTypePos = curTypePos;
        }
    }

    /**
     * 选中日期按钮
     */
    public void SelectHyDate(View v) {
        // Same scheme as SelectHyType, over five date buttons with indices 0 to 4.
        int id = v.getId();
        if (id == ViewIdResources.date_1) {
            curDatePos = 0;
        } else if (id == ViewIdResources.date_2) {
            curDatePos = 1;
        } else if (id == ViewIdResources.date_3) {
            curDatePos = 2;
        } else if (id == ViewIdResources.date_4) {
            curDatePos = 3;
        } else if (id == ViewIdResources.date_5) {
            curDatePos = 4;
        }
        if (curDatePos != lastDatePos) {
            mDateButtons[curDatePos].setSelected(true);
            mDateButtons[lastDatePos].setSelected(false);
            lastDatePos = curDatePos;
        }
    }

    /**
     * 选中 xsd 按钮
     */
    public void SelectHyXsd(View v) {
        // Same scheme over seven xsd buttons with indices 0 to 6.
        int id = v.getId();
        if (id == ViewIdResources.xsd_1) {
            curXsdPos = 0;
        } else if (id == ViewIdResources.xsd_2) {
            curXsdPos = 1;
        } else if (id == ViewIdResources.xsd_3) {
            curXsdPos = 2;
        } else if (id == ViewIdResources.xsd_4) {
            curXsdPos = 3;
        } else if (id == ViewIdResources.xsd_5) {
            curXsdPos = 4;
        } else if (id == ViewIdResources.xsd_6) {
            curXsdPos = 5;
        } else if (id == ViewIdResources.xsd_7) {
            curXsdPos = 6;
        }
        if (curXsdPos != lastXsdPos) {
            mXsdButtons[curXsdPos].setSelected(true);
            mXsdButtons[lastXsdPos].setSelected(false);
            lastXsdPos = curXsdPos;
        }
    }

    /**
     * 选中 hyd 按钮
     */
    public void SelectHyHyd(View v) {
        // Same scheme over four hyd buttons with indices 0 to 3.
        int id = v.getId();
        if (id == ViewIdResources.hyd_1) {
            curHydPos = 0;
        } else if (id == ViewIdResources.hyd_2) {
            curHydPos = 1;
        } else if (id == ViewIdResources.hyd_3) {
            curHydPos = 2;
        } else if (id == ViewIdResources.hyd_4) {
            curHydPos = 3;
        }
        if (curHydPos != lastHydPos) {
            mHydButtons[curHydPos].setSelected(true);
            mHydButtons[lastHydPos].setSelected(false);
            lastHydPos = curHydPos;
        }
    }

    /**
     * 保存标的设置参数
     */
    private void initApp() {
        // Stores the raw indices, which initData reads back, and the same values minus one under
        // the names used in the result Intent. For example, type position 0 is stored as 0 under
        // "hybj_type_pos" and as -1 under "hybj_type". Nothing is written while curTitle is null.
        if (curTitle != null) {
            app.spUtils.putString("hybj_title", new Gson().toJson(curTitle));
            app.spUtils.putInt("hybj_type_pos", curTypePos);
            app.spUtils.putInt("hybj_date_pos", curDatePos);
            app.spUtils.putInt("hybj_xsd_pos", curXsdPos);
            app.spUtils.putInt("hybj_hyd_pos", curHydPos);

            app.spUtils.putInt("hybj_type", curTypePos - 1);
            app.spUtils.putInt("hybj_date", curDatePos - 1);
            app.spUtils.putInt("hybj_xsd", curXsdPos - 1);
            app.spUtils.putInt("hybj_hyd", curHydPos - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Whenever isOk is false, whether after back or after btn_ok with no title, the result is
        // set to RESULT_CANCELED here.
        if (!isOk) {
            this.setResult(Activity.RESULT_CANCELED);
        }
        // Saving runs on every destruction while the switch is on, whether or not the user
        // confirmed, so unconfirmed selections are stored too.
        if (isSave) {
            initApp();
        }
    }
}
