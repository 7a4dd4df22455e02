/*
 * Shows the account's cancellable orders and sends cancel requests for all of them or for a
 * user-picked batch. initView wires the header views, and initData builds the row adapter and then
 * loadColumns, which fills columnKeys from the trade config. After that, resuming, unhiding or the
 * reconnect event call queryOrders. handleMessage2 turns the reply into QueryItem rows through
 * refreshOrders. Each cancel reply decrements pendingCount, and the list is queried again once it
 * reaches zero. Every horizontal scroller, header and rows alike, is kept in scrollViews so that
 * they all scroll together.
 */
package com.sellalia.gf.qlgfordre.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.IClickCallBack;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.DetailRequest;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.StatusRequest;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QLGFOrderCancelFragment extends BaseFragment implements View.OnClickListener, LinkageHScrollView.ScrollListener {

    private TextView tvName;
	private TextView tvMore;
	private LinearLayout llGroup;
	private ListView lvQuery;
	private RelativeLayout rlBuffer;

	private MultiItemAdapter<QueryItem> adapter;
	private boolean isLoaded = false;
	/**
	 * True means the next tap on tvMore enters selection mode; false means selection mode is
	 * showing and the next tap sends the chosen cancellations.
	 */
	private boolean batchMode = true;
	/**
	 * Record column read into QueryItem.name; it comes from the first configured column and is not
	 * part of columnKeys.
	 */
	private int nameColumnKey;

	/**
	 * Record column keys for the scrolling cells, in config order; the adapter and refreshOrders
	 * both iterate it, so header and row cells stay aligned.
	 */
	private final List<Integer> columnKeys = new ArrayList<>();
	private final List<QueryItem> orders = new ArrayList<>();
	private final List<LinkageHScrollView> scrollViews = new ArrayList<>();
	private final List<QueryItem> selectedOrders = new ArrayList<>();
	/**
	 * Cancel replies still outstanding; set to the number of requests just sent and counted down
	 * in handleMessage2.
	 */
	private int pendingCount = 0;

	private final static String TAG = QLGFOrderCancelFragment.class.getSimpleName();

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.qlgf_fragment_cancel, container, false);
	}

	@Override
	public void initView() {
		int orderCancelItemBg = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_divider);

		tvName = (TextView) rootView.findViewById(ViewIdResources.tv_name);
		TextView tvAll = (TextView) rootView.findViewById(ViewIdResources.tv_all);
		tvMore = (TextView) rootView.findViewById(ViewIdResources.tv_more);
		tvName.setBackgroundColor(orderCancelItemBg);

		llGroup = (LinearLayout) rootView.findViewById(ViewIdResources.ll_group);
        llGroup.setBackgroundColor(orderCancelItemBg);

		registerScrollView((LinkageHScrollView) rootView.findViewById(ViewIdResources.lhsv));
		lvQuery = (ListView) rootView.findViewById(ViewIdResources.lv_query);
		rlBuffer = (RelativeLayout) rootView.findViewById(ViewIdResources.rl_buffer);

		tvAll.setOnClickListener(this);
		tvMore.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// 绑定数据
		adapter = new MultiItemAdapter<QueryItem>(getActivity(), LayoutResources.qlgf_item_listview_cancel, orders) {
			@Override
			public void convert(AdapterViewHolder holder, QueryItem orderCancelItem) {
				// Falls back to altName when the name column is empty.
				holder.setText2(ViewIdResources.tv_name, TextUtils.isEmpty(orderCancelItem.name) ? orderCancelItem.altName : orderCancelItem.name);
                holder.setTextColor2(ViewIdResources.tv_name, cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
                // 选择状态
				holder.findView(ViewIdResources.iv_select).setVisibility(orderCancelItem.selectable ? View.VISIBLE : View.GONE);
				((ImageView) holder.findView(ViewIdResources.iv_select)).setImageResource(
                        orderCancelItem.selected ? DrawableIconResources.ql_btn_select : DrawableIconResources.ql_btn_noselect);

				LinearLayout hsv = (LinearLayout) holder.findView(ViewIdResources.ll_group);
				// Rows are recycled, so old cells are cleared before the current columns are
				// added.
				hsv.removeAllViews();
				// A recycled row yields the same scroll view again; registerScrollView's contains
				// check keeps it from being listed twice.
				registerScrollView((LinkageHScrollView) holder.findView(ViewIdResources.lhsv));
				for (Integer columnKey : columnKeys) {
					TextView tv = new TextView(context);
					// Each cell is a fifth of the screen wide, matching the header cells made in
					// loadColumns.
					tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
					tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
					// Column 30 gets the row's suffix, read from record column 33, appended to its
					// value.
					if (columnKey == 30) {
						tv.setText(String.format("%s%s", orderCancelItem.columnValues.get(columnKey), orderCancelItem.suffix));
					} else {
						tv.setText(orderCancelItem.columnValues.get(columnKey));
					}
					hsv.addView(tv);
				}
				//item点击事件
				holder.findView(ViewIdResources.iv_select).setOnClickListener(new ItemSelectClickListener(holder.getPosition()));
			}
		};
		lvQuery.setAdapter(adapter);
		loadColumns();
	}

	private void loadColumns() {
		tradeConfig = app.getTradeCfg();
		// Section "f_222" holds the column count under "cn" and one entry per column under "c1",
		// "c2" and so on. For example, cn=4 makes c1 the name header and c2 to c4 three scrolling
		// columns.
		int columnsCount = tradeConfig.getInt("f_222", "cn", 0);
		int filedKey;
		for (int i = 0; i < columnsCount; i++) {
			String key = "c" + (i + 1);
			String rawData = tradeConfig.getValue("f_222", key, "");
			// The header text is field 1 and the record key is field 3 of the comma-separated
			// entry, with that field further split on ':'.
			String filedName = QuoteFormatUtils.extractField(rawData, 1, ',');
			String filedKeyStr = QuoteFormatUtils.extractField(rawData, 3, ',');
			filedKey = QuoteFormatUtils.parseFieldInt(filedKeyStr, 1, ':');
			DebugLog.logInfo(TAG, "filedKey:" + filedKey);
			// Only the first column feeds the fixed name header; the rest become scrolling header
			// cells.
			if (i != 0) {
				TextView cellView = new TextView(context);
				LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(screenWidth / 5,
						ViewGroup.LayoutParams.MATCH_PARENT);
				cellView.setLayoutParams(viewParams);
				cellView.setGravity(Gravity.CENTER);
				cellView.setText(filedName);
				cellView.setTextColor(ContextCompat.getColor(context, ColorResources.text_gray));
				cellView.setTextSize(14);
				llGroup.addView(cellView);
				columnKeys.add(filedKey);
			} else {
				nameColumnKey = filedKey;
				tvName.setText(filedName);
			}
		}
	}

	private void registerScrollView(LinkageHScrollView newScrollView) {
		// Listener assignment is repeated even for known views; the list itself never holds
		// duplicates.
		newScrollView.setOnScrollViewListener(this);
		if (!scrollViews.contains(newScrollView)) {
			scrollViews.add(newScrollView);
		}
	}

	@Override
	public void onScrolled(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
		for (LinkageHScrollView v : scrollViews) {
			// The source view is skipped so that it does not fight its own scroll.
			if (scrollView != v) {
				v.smoothScrollTo(x, y);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each refresh also leaves selection mode and drops any pending picks, restoring the batch
		// label.
		if (app.isTradeLogin && !isHidden()) {
			queryOrders();
			this.batchMode = true;
			selectedOrders.clear();
			tvMore.setText("批量撤单");
		}
	}

	@Override
	public void handleMessage2(Message msg) {
		DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
		switch (msg.what) {
			case 100: {
				// Message 100 carries a RecordTable; arg1 222 matches the tag queryOrders passes,
				// and 214 the tag cancelOrder passes.
				if (msg.arg1 == 222 && msg.obj instanceof RecordTable) {
					rlBuffer.setVisibility(View.GONE);
					lvQuery.setVisibility(View.VISIBLE);
					refreshOrders((RecordTable) msg.obj);
				} else if (msg.arg1 == 214 && msg.obj instanceof RecordTable) {
					pendingCount--;
					// Requeries once, after the last reply of a batch, rather than after each
					// cancel.
					if (pendingCount == 0) {
						queryOrders();
					}
				}
			}
			break;
			case 102:
				lvQuery.setVisibility(View.VISIBLE);
				rlBuffer.setVisibility(View.GONE);
				if (msg.obj instanceof String) {
					// An error reporting an empty result set is treated as an empty order list
					// rather than a failure.
					if (((String) msg.obj).contains("结果集没有记录")) {
						if (adapter != null) {
							orders.clear();
							selectedOrders.clear();
							adapter.replaceAll(orders);
						}
					}
				}
				break;
		}
	}

	private void queryOrders() {
		// The loading panel replaces the list until a reply arrives in handleMessage2.
		rlBuffer.setVisibility(View.VISIBLE);
		lvQuery.setVisibility(View.GONE);
		// The handler is set again before each request so that replies come to this fragment.
		app.mTradeqqNet.setHandler(handler);
		StatusRequest bean = new StatusRequest();
		bean.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
		bean.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
		app.mTradeqqNet.requestQuery(bean, 222);
	}

	private void refreshOrders(RecordTable rsp) {
		// Rows are rebuilt from scratch, so the selected flags on previous items are lost.
		orders.clear();
		int num = rsp.getRowCount();
		DebugLog.logInfo(TAG, "期权撤单 num:" + num);
		for (int i = 0; i < num; i++) {
			rsp.moveToRow(i);
			QueryItem item = new QueryItem();
			item.suffix = rsp.getString(33);
			for (int columnKey : columnKeys) {
				// Values are stored per configured key and trimmed for display.
				item.columnValues.put(columnKey, rsp.getString(columnKey).trim());
			}
			item.name = rsp.getString(nameColumnKey);
			item.field30 = rsp.getString(30);
			item.field39 = rsp.getString(39);
			item.field38 = rsp.getString(38);
			// The fields from here on are kept only so that cancelOrder can build the request for
			// this order.
			item.requestType = rsp.getInt(7);
			item.stockCode = rsp.getString(20);
			item.startDate = rsp.getString(21);
			item.field23 = rsp.getString(23);
			item.field46 = rsp.getString(46);
			item.endDate = rsp.getString(62);
			item.remark = rsp.getString(63);
			item.reserved = rsp.getString(5);

			orders.add(item);
		}
		adapter.replaceAll(orders);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == ViewIdResources.tv_all) {
			cancelAllOrders();
		} else if (id == ViewIdResources.tv_more) {
			// With no orders, neither mode changes and only the message is shown.
			if (orders.size() > 0) {
				if (batchMode) {
					batchMode = false;
					Iterator<QueryItem> iterator = orders.iterator();

					while (iterator.hasNext()) {
						QueryItem item = iterator.next();
						// The first tap shows a select icon on every row; nothing is sent yet.
						item.selectable = true;
					}

					tvMore.setText("确定撤单");
				} else {
					// The second tap sends only when something was picked; otherwise selection
					// mode stays on.
					if (selectedOrders.size() > 0) {
						batchMode = true;

						Iterator<QueryItem> iterator = orders.iterator();

						while (iterator.hasNext()) {
							QueryItem item = iterator.next();
							item.selectable = false;
							item.selected = false;
						}

						tvMore.setText("批量撤单");

						// The count is set before sending, so each 214 reply counts down from the
						// batch size.
						pendingCount = selectedOrders.size();
						for (QueryItem item : selectedOrders) {
							cancelOrder(item);
						}
						showErrorDialog("委托已发送");
						selectedOrders.clear();
					} else {
						showErrorDialog("请选择要撤单的合约!");
					}
				}

				// Redraws the rows so the icon visibility and checked state match the new flags.
				adapter.replaceAll(orders);
			} else {
				showErrorDialog("无单可撤!");
			}
		}
	}

	private void cancelOrder(QueryItem item) {
		app.mTradeqqNet.setHandler(handler);
		DetailRequest bean = new DetailRequest();
		bean.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
		bean.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
		bean.requestType = item.requestType;
		bean.stockCode = item.stockCode;
		bean.startDate = item.startDate;
		bean.endDate = item.endDate;
		bean.remark = item.remark;
		bean.reserved = item.reserved;
		DebugLog.logError("bean.gdzh" + bean.reserved);
		app.mTradeqqNet.requestCancel(bean, 214);
	}

	private void cancelAllOrders() {
		// Refuses when the list is empty; otherwise all orders are sent only after the user
		// confirms.
		if (orders.size() == 0) {
			showErrorDialog("无单可撤!");
		} else {
			showDialog("提示", "您确定撤销所有?", false);
			dialog.setonClick(new IClickCallBack() {
				@Override
				public void onClickOk() {
					// One request per order; for example, 3 orders means 3 replies, and then one
					// requery.
					pendingCount = orders.size();
					Iterator<QueryItem> iterator = orders.iterator();

					while (iterator.hasNext()) {
						QueryItem item = iterator.next();
						cancelOrder(item);
					}

					showErrorDialog("全部撤单已发送!");
				}

				@Override
				public void onClickCancel() {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Same reset as onResume, applied when the fragment becomes visible again.
		if (app.isTradeLogin && !isHidden()) {
			queryOrders();
			this.batchMode = true;
			selectedOrders.clear();
			tvMore.setText("批量撤单");
		}
	}

	@Override
	public void onEvent(IndexedValue event) {
		super.onEvent(event);
		// Index 3 with the value "DisconnectQQSucceed" triggers a reload, but only while the
		// fragment is logged in, visible and resumed.
		if (event.getIndex() == 3) {
			if (event.getValue() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getValue())) {
				if (app.isTradeLogin && !isHidden() && resumed) {
					queryOrders();
					this.batchMode = true;
					selectedOrders.clear();
					tvMore.setText("批量撤单");
				}
			}
		}
	}

	private class ItemSelectClickListener implements View.OnClickListener {
		private final int position;

		ItemSelectClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Toggles the item and keeps selectedOrders in step, so a second tap removes it again.
			QueryItem item = orders.get(position);
			//改变选择状态
			if (item.selected) {
				item.selected = false;
				selectedOrders.remove(item);
			} else {
				item.selected = true;
				selectedOrders.add(item);
			}
			adapter.replaceAll(orders);
		}
	}
}
