/*
 * Shows the current cancellable orders and sends cancel requests for them. buildHeader lays out
 * the columns from config section f_222, queryOrders asks the trade network for request 222, and
 * handleMessage2 turns the reply into rows through fillOrders. A tap on a row selects that row.
 * The right icon cancels one order with request 214, and cancelAll sends 214 for every row after a
 * confirmation dialog. The list is queried again on resume, when the fragment becomes visible and
 * after a disconnect event, in each case only while logged in.
 */
package com.sellalia.fragment;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.app.IClickCallBack;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.DetailRequest;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.StatusRequest;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LinkageHScrollView;

/**  
 * @Description: 撤单界面
 * 
 */
public class OrderCancelFragment extends BaseOrderQueryFragment {

	/**
	 * Index in rows of the last tapped row, or -1 when none; fillOrders resets it because it
	 * rebuilds the rows.
	 */
	private int selectedRow = -1;
	private boolean cancelSent = false;
	/**
	 * Record field shown in the fixed name column, taken from the first config column.
	 */
	private int headerFieldKey;

	@Override
	public void initData() {
		super.initData();
		buildHeader();
	}

	/**
	 * The config gives a count under cn and entries c1..cN. Each entry is split on ','; the label
	 * is at index 1, and index 3 holds a ':'-separated spec whose index-1 part is the record field
	 * key. With cn=3, c1 fills nameView and sets headerFieldKey, while c2 and c3 become header
	 * cells a fifth of the screen wide and append their keys to columnIds in order.
	 */
	private void buildHeader() {
		tradeConfig = this.app.getTradeCfg();
		int cn = tradeConfig.getInt("f_222", "cn" , 0);
		for(int i=0;i<cn;i++) {
			
			String cName = "c"+(i+1);
			String item = tradeConfig.getValue("f_222", cName ,"");
			String name = QuoteFormatUtils.extractField(item, 1, ',');
			String field = QuoteFormatUtils.extractField(item, 3, ',');
			int filedKey = QuoteFormatUtils.parseFieldInt(field, 1, ':');
			DebugLog.logInfo("OrderCancelFragment", "filedKey:"+filedKey);
			
			if(i==0) {
				this.headerFieldKey = filedKey;
				this.nameView.setText(name);
			}else {
				TextView view = new TextView(context);
				view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
				view.setGravity(Gravity.CENTER);
				view.setText(name);
				view.setTextColor(ContextCompat.getColor(context,ColorResources.text_gray));
				view.setTextSize(14f);
				groupLayout.addView(view);
				this.columnIds.add(filedKey);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(app.isTradeLogin && !isHidden()) {
			queryOrders();
		}
	}

	@Override
	public void bindItem(AdapterViewHolder holder, final QueryItem item) {
		// Cells are recreated on every bind, so clearing first keeps a recycled row from gaining
		// extra columns. Values are read in columnIds order so they line up with the header.
		LinearLayout group = (LinearLayout) holder.findView(ViewIdResources.ll_group);
		group.removeAllViews();
		addScrollView((LinkageHScrollView) holder.findView(ViewIdResources.lhsv));
		for(Integer col : this.columnIds) {
			TextView view = new TextView(context);
			view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			view.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
			view.setText((CharSequence) item.fieldValues.get(col.intValue()));
			group.addView(view);
		}
		// The row listeners capture the adapter position, while the cancel icon captures the item
		// itself.
		holder.findView(ViewIdResources.tv_name).setOnClickListener(new RowClickListener(holder.getPosition()));
		group.setOnClickListener(new RowClickListener(holder.getPosition()));
		holder.findView(ViewIdResources.iv_right).setOnClickListener(new CancelClickListener(item));
	}

	@Override
	public void handleMessage2(Message msg){
		super.handleMessage2(msg);
		DebugLog.logInfo("OrderCancelFragment", "what:"+msg.what+" arg1:"+msg.arg1);
        switch (msg.what){
            // what 100 carries a reply identified by the request code in arg1: 222 is the order
            // list and 214 is a cancel result.
            case 100:
                if (msg.arg1 == 222) {
                    if (msg.obj instanceof RecordTable) {
                        bufferLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        fillOrders((RecordTable) msg.obj);
                    }
                }else if (msg.arg1 == 214) {
                    if (msg.obj instanceof RecordTable) {
                        // While cancelSent is set, cancel responses no longer show the dialog
                        // or re-query. A single cancel clears the flag.
                        if (!this.cancelSent) {
                            showErrorDialog("委托已发送");
							queryOrders();
                        }
                    }
                }
				break;
            // what 102 ends loading. When its text reports an empty result set, the list is
            // cleared instead of keeping stale rows.
            case 102:
				listView.setVisibility(View.VISIBLE);
                bufferLayout.setVisibility(View.GONE);
                if (msg.obj instanceof String && ((String) msg.obj).contains("结果集没有记录") && this.adapter != null) {
                    this.rows.clear();
                    this.adapter.replaceAll(this.rows);
                }
                break;
        }
	}

	/**
	 * Hides the list behind the loading view until the 222 reply arrives; the handler is set first
	 * so the reply reaches this fragment.
	 */
	public void queryOrders() {
		bufferLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		this.app.mTradeqqNet.setHandler(handler);
		StatusRequest bean = new StatusRequest();
		bean.fundAccount = this.app.qqAccountInfo.basicInfo.fundAccount;
		bean.tradePassword = this.app.qqAccountInfo.basicInfo.tradePassword;
		this.app.mTradeqqNet.requestQuery(bean, 222);
	}

	private void fillOrders(RecordTable response) {
		this.rows.clear();
		this.selectedRow = -1;

		int num = response.getRowCount();
		DebugLog.logInfo("OrderCancelFragment", "期权撤单 num:"+num);
		for(int i = 0; i < num; i++) {
			response.moveToRow(i);
			QueryItem item = new QueryItem();
			for (Integer col : this.columnIds) {
				// Only the configured columns are copied into fieldValues, and they are trimmed.
				// The fixed fields below are read whatever the config says, and some of them feed
				// sendCancel.
				item.fieldValues.put(col.intValue(), response.getString(col.intValue()).trim());
			}
			item.headerValue = response.getString(headerFieldKey);
			item.field30 = response.getString(30);
			item.field39 = response.getString(39);
			item.field38 = response.getString(38);
			item.field7 = response.getInt(7);
			item.field20 = response.getString(20);
			item.field21 = response.getString(21);
			item.field23 = response.getString(23);
			item.field46 = response.getString(46);
			item.field62 = response.getString(62);
			item.field63 = response.getString(63);
			item.shareholderAccount = response.getString(5);
			this.rows.add(item);
		}

		this.adapter.replaceAll(this.rows);
	}

	/**
	 * Copies the order's stored fields into a DetailRequest; code 214 routes the reply to the
	 * cancel branch of handleMessage2.
	 */
	private void sendCancel(QueryItem item) {
		this.app.mTradeqqNet.setHandler(handler);
		DetailRequest bean = new DetailRequest();
		bean.fundAccount = this.app.qqAccountInfo.basicInfo.fundAccount;
		bean.tradePassword = this.app.qqAccountInfo.basicInfo.tradePassword;
		bean.requestType = item.field7;
		bean.stockCode = item.field20;
		bean.startDate = item.field21;
		bean.endDate = item.field62;
		bean.remark = item.field63;
		bean.reserved = item.shareholderAccount;
		DebugLog.logError("bean.gdzh" + bean.reserved);
		this.app.mTradeqqNet.requestCancel(bean, 214);
	}

	/**
	 * With no rows only an error dialog shows. Otherwise, after confirmation, one cancel is sent
	 * per row and then the summary dialog appears.
	 */
	public void cancelAll() {
		if (this.rows.size() == 0) {
			showErrorDialog("无单可撤!");
		} else {
			showDialog("提示", "您确定撤销所有?", false);
			dialog.setonClick(new IClickCallBack() {
				@Override
				public void onClickOk() {
					for (QueryItem item : rows) {
						sendCancel(item);
					}
					cancelSent = true;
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
		if(app.isTradeLogin && !isHidden()) {
			queryOrders();
		}
	}

	@Override
	public void onEvent(IndexedValue event) {
		super.onEvent(event);
		// Index 3 with DisconnectQQSucceed queries again only when logged in, visible and resumed.
		if (event.getIndex() == 3) {
			if (event.getValue() instanceof String) {
				if (TextUtils.equals("DisconnectQQSucceed", (String)event.getValue()))  {
					if(app.isTradeLogin && !isHidden() && resumed) {
						queryOrders();
					}
				}
			}
		}
	}

	private class RowClickListener implements View.OnClickListener{

		private final int position;

		public RowClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			QueryItem item = rows.get(this.position);
			// Tapping the selected row again toggles it, while tapping another row selects it and
			// clears the previous one. For example, starting from -1, tapping row 2 selects it.
			// Tapping row 2 again unselects it, with selectedRow still 2. Tapping row 4 then
			// selects 4 and clears 2.
			if (selectedRow == this.position) {
				item.selected = !item.selected;
			} else {
				item.selected = true;
				if (selectedRow != -1) {
					rows.get(selectedRow).selected = false;
				}
			}
			selectedRow = this.position;
			adapter.replaceAll(rows);
		}
	}

	private class CancelClickListener implements View.OnClickListener {

		private final QueryItem item;

		public CancelClickListener(QueryItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View view) {
			cancelSent = false;
			sendCancel(item);
		}
	}
}
