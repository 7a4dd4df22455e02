/*
 * Loads the account's option positions for exercise, shows them in the inherited query list, and
 * keeps one row selected for the parent exercise screen. Column titles and the record field keys
 * to read come from the "opt_行权持仓" trade config section, built once in initData. queryPositions
 * sends the request with this fragment's handler, and the reply reaches handleMessage2.
 * showPositions then turns each row into a QueryItem, picks the selection and asks for quotes for
 * rows without profit text, and quoteHandler fills that column when quotes arrive. Queries and
 * selection updates happen only while the shared static parent is an ExerciseFragment.
 */
package com.sellalia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.gf.qlgfordre.fragment.BaseQueryFragment;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class ExercisePositionFragment extends BaseQueryFragment {

    /**
     * Static, so every instance shares the parent most recently passed to newInstance.
     */
    @SuppressLint("StaticFieldLeak")
	private static BaseFragment parentFragment;
    private static final String TAG = ExercisePositionFragment.class.getSimpleName();
    
    /**
     * Rebuilt as a new list on each reply in showPositions; its positions match the adapter
     * positions used by the click listener.
     */
    private List<QueryItem> positions;
    
    /**
     * Index in positions of the selected row, or -1 when none; reset on each reply.
     */
    private int selectedIndex = -1;
    /**
     * Item taken from the activity intent; a position with the same code and marketCode is marked
     * selected when rows arrive.
     */
    private QueryItem selectedItem = null;
    
    /**
     * Stores the parent statically before creating the fragment; the new fragment gets no
     * arguments.
     */
    public static ExercisePositionFragment newInstance(BaseFragment base) {
    	parentFragment = base;
    	ExercisePositionFragment pf = new ExercisePositionFragment();
        return pf;
    }
    
    @Override
    public void initData() {
        super.initData();
        // Columns must be set up before rows arrive, since showPositions reads the keys they set.
        initColumns();
        lvQuery.setOnItemClickListener(itemClickListener);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
        	// An absent extra leaves selectedItem null, and refreshList then selects the first row
        	// instead.
        	selectedItem = (QueryItem) intent.getSerializableExtra("select_item");
        }
        // No query is sent unless trade is logged in and the parent is an ExerciseFragment.
        if (app.isTradeLogin) {
        	if(parentFragment instanceof ExerciseFragment) {
        		queryPositions();
        	}
        }
    }
    
    /** 根据配置创建显示列 */
	private void initColumns() {
        // Each entry "c1" to "cN" is a comma-separated value: field 1 is the title and the key is
        // parsed from the third field with ':' as separator. For a count of 3, the entries read
        // are "c1", "c2" and "c3".
        tradeConfig = app.getTradeCfg();
        int colCount = tradeConfig.getInt("opt_行权持仓", "cn", 0);
        for (int i = 0; i < colCount; i++) {
        	String key = "c" + (i + 1);
        	String value = tradeConfig.getValue("opt_行权持仓", key, "");
        	String title = QuoteFormatUtils.extractField(value, 1, ',');
        	int filedKey = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
        	DebugLog.logInfo(TAG, "filedKey:" + filedKey);
        	// The first column sets the name title, and its key goes to columnCount, which
        	// showPositions reads as the name field. It is not added to columnIndexes, so only the
        	// later columns fill item.values.
        	if (i == 0) {
        		columnCount = filedKey;
        		tvName.setText(title);
        	} else {
        		TextView tv = new TextView(context);
        		tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
        		tv.setGravity(Gravity.CENTER);
        		tv.setText(title);
        		tv.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.text_gray));
        		tv.setTextSize(14);
        		llGroup.addView(tv);
        		// Columns are matched by title: one containing "可用" sets paddingLeft, "浮动盈亏" sets
        		// paddingTop and "行权盈亏" sets rowHeight. These fields then serve as record field
        		// keys in showPositions and quoteHandler.
        		if (title.contains("可用")) {
        			paddingLeft = filedKey;
        		}
        		if (TextUtils.equals(title, "浮动盈亏")) {
        			paddingTop = filedKey;
        		}
        		if (TextUtils.equals(title, "行权盈亏")) {
        			rowHeight = filedKey;
        		}
        		columnIndexes.add(filedKey);
        	}
        }
    }

    @Override
	public void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
		switch (msg.what) {
			case 100:
				// Only a reply with what 100 and arg1 226 that carries a RecordTable is shown.
				if (msg.arg1 ==  226) {
					if (msg.obj instanceof  RecordTable) {
						showPositions((RecordTable) msg.obj);
					}
				}
			break;
		}
	}

	@Override
    public void bindItem(AdapterViewHolder holder, QueryItem item) {

    }
    
    /** 查询持仓 */
    private void queryPositions() {
		// Pointing the trade connection at this handler routes the reply to handleMessage2.
		app.mTradeqqNet.setHandler(handler);
    	TradeRequestBase struct = new TradeRequestBase();
    	struct.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
    	struct.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
    	app.mTradeqqNet.queryCombinedPositions(struct);
    }

	private void showPositions(RecordTable packet) {
        // A reply arriving after the fragment is detached is dropped, and the previous list stays.
        if (getActivity() == null) return;
		selectedIndex = -1;
        positions = new ArrayList<>();
        List<StockInfo> subscribeList = new ArrayList<>();
        int count = packet.getRowCount();
        for (int i = 0; i < count; i++) {
        	packet.moveToRow(i);
        	QueryItem item = new QueryItem();
            item.values.clear();
        	// Values are trimmed and stored under the record field key of each configured column.
        	for (int columnKey : columnIndexes) {
        		String value = packet.getString(columnKey).trim();
        		item.values.put(columnKey, value);
        	}
        	// Fixed field indexes fill the remaining item properties straight from the current
        	// row.
        	item.marketValue = packet.getString(paddingLeft);	// 可用
        	item.costValue = packet.getString(paddingTop); 
        	item.name = packet.getString(columnCount).trim();
        	item.profitText = packet.getString(rowHeight);
        	item.code = packet.getString(20);
        	item.holdQuantity = packet.getString(23);
        	item.expiryDate = packet.getString(24);
        	item.availableQty = packet.getInt(26);
        	item.shareholderAccount = packet.getString(5);
        	item.marketCode = packet.getInt(7);
        	String priceText = packet.getString(50);
        	item.priceText = priceText;
        	// An unparsable price leaves item.price at its default, and quoteHandler uses the
        	// quote price when it is 0.
        	try {
        		item.price = Float.parseFloat(priceText);	
        	} catch (Exception e) {
			}
        	String costText = packet.getString(48);
        	try {
        		// Field 48 is read as the cost first, with field 40 used when it is empty. A parse
        		// failure leaves costPrice unset.
        		if (TextUtils.isEmpty(costText)) {
        			costText = packet.getString(40);
        		}
        		item.costPrice = Float.parseFloat(costText);
        	} catch (Exception e) {
        	}
        	// The ratio is read as an int first. If that throws, the text is parsed as a float,
        	// and text that still fails gives 0.
        	try {
        		item.profitRatio = packet.getInt(31);
        	} catch (Exception e) {
        		String ratioText = packet.getString(31);
        		try {
        			item.profitRatio = Float.parseFloat(ratioText);
        		} catch (Exception e2) {
        			item.profitRatio = 0;
        		}
        	}
        	// A match needs both code and marketCode; if several rows match, the last one holds
        	// selectedIndex.
        	if (selectedItem != null && TextUtils.equals(selectedItem.code, item.code) && selectedItem.marketCode == item.marketCode) {
        		item.selected = true;
        		selectedIndex = i;
        	}
            positions.add(item);
            // Only rows without profit text are subscribed for quotes. marketCode 1 maps to market
            // 18, and any other value maps to 19.
            if (TextUtils.isEmpty(item.profitText)) {
            	StockInfo info = new StockInfo();
            	info.code = item.code;
            	info.market = (byte) (item.marketCode == 1 ? 18 : 19);
            	subscribeList.add(info);
            }
        }
        // The list is shown before quotes are requested, so rows appear even if no quote reply
        // comes.
        refreshList();
        if (subscribeList.size() > 0) {
        	requestQuotes(subscribeList);
        }
    }

    private void requestQuotes(List<StockInfo> subscribeList) {
    	// Quote replies go to quoteHandler, not the trade handler, and arrive as what 100 with
    	// arg1 36.
    	app.mHqNet.setHandler(quoteHandler);
    	List<Integer> subIndexs = new ArrayList<>();	// 订阅字段
    	subIndexs.add(9);
    	subIndexs.add(10);
    	subIndexs.add(19);
    	subIndexs.add(170);
    	subIndexs.add(188);
    	QuoteRequests.requestCmd36(app.mHqNet, subscribeList, subIndexs);
    }
    
    /**
     * Receives the quote replies requested by requestQuotes and writes a value into each matching
     * position's rowHeight column.
     */
    private final ActivityHandler quoteHandler = new ActivityHandler((BaseActivity) getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DebugLog.logInfo(TAG, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
                switch (msg.what) {

                    case 100:
                        if (msg.arg1 == 36) {
                            try {
                                //行情返回
                                List<StockInfo> stocks = (List<StockInfo>) msg.obj;
                                // Quotes are matched to positions by code only, so rows with the
                                // same code in both markets are both updated. Any exception is
                                // logged and leaves the adapter unrefreshed.
                                for (QueryItem item : positions) {
                                	for (StockInfo stock : stocks) {
                                		if (TextUtils.equals(stock.code, item.code)) {
                                			float newPrice = item.price;
                                			// When the position's own price is 0, the quote's
                                			// nowPrice, formatted with its decimals and parsed
                                			// back, is used instead.
                                			if (newPrice == 0) {
                                    			String val = DecimalUtils.formatFloatScaled((float)stock.nowPrice, (int) stock.decimals, (int) stock.decimals);
                                                try {
                                                    newPrice = Float.parseFloat(val);
                                                } catch (Exception e) {}
                                    		}
                                			// Rows that already have profit text keep it, and the
                                			// others get the value calculated from the price,
                                			// reference price and precision flag.
                                			String value = TextUtils.isEmpty(item.profitText) ? 
                                					calcProfit(item, newPrice, (float)stock.referencePrice, stock.precisionFlag.shortValue()) : item.profitText;
                                			item.values.put(rowHeight, value);
                                		}
                                	}
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                DebugLog.logError(TAG, e.toString());
                            }
                        }
                        break;
                }
            }
        };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logInfo(TAG, "hidden:" + hidden);
        // Showing the fragment again re-sends the position query when the parent is an
        // ExerciseFragment.
        if (!hidden) {
        	if(parentFragment instanceof ExerciseFragment) {
        		queryPositions();
        	}
        }
    }
    
    /** 列表条目点击事件 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the row that is already selected does nothing. Otherwise the parent gets the
			// tapped item, the old row is unmarked and the adapter is given the whole list again.
			if (selectedIndex != position) {
				QueryItem item = positions.get(position);
				if(parentFragment instanceof ExerciseFragment) {
					((ExerciseFragment)parentFragment).setSelectedItem(item);
				}
				item.selected = true;
				if (selectedIndex != -1) {
					positions.get(selectedIndex).selected = false;
				}
				adapter.replaceAll(positions);
				selectedIndex = position;
			}
		}
	};
    
    private void refreshList() {
        if (getActivity() == null) return;
        // With rows present and an ExerciseFragment parent, the intent's item is passed on if
        // there is one. Otherwise the first row becomes the selection: three rows and no intent
        // item give selectedIndex 0. With no rows the parent is not told anything.
        if (positions.size() > 0 && parentFragment instanceof ExerciseFragment) {
        	if (selectedItem != null) {
        		((ExerciseFragment)parentFragment).setSelectedItem(selectedItem);
        	} else {
        		((ExerciseFragment)parentFragment).setSelectedItem(positions.get(0));
        		
        		positions.get(0).selected = true;
        		selectedIndex = 0;
        	}
        	
        }
        // Runs even when the list is empty, so the old rows are cleared.
        adapter.replaceAll(positions);
    }
    
    @Override
    public void onEvent(IndexedValue event) {
    	super.onEvent(event);
    	int index = event.getIndex();
    	// A "DisconnectQQSucceed" string on event index 3 triggers a fresh query. This happens
    	// only when trade is logged in, the parent is an ExerciseFragment, and this fragment is
    	// visible and resumed.
    	if (index == 3) {
    		Object obj = event.getValue();
    		if ((obj instanceof  String) && TextUtils.equals("DisconnectQQSucceed", (String) obj)) {
    			if (app.isTradeLogin && parentFragment instanceof ExerciseFragment && !isHidden() && resumed) {
    				queryPositions();
    			}
    		}
    	}
    }
}
