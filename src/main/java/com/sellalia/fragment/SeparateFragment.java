/*
 * Shows a grid of strategy combination types above a horizontally scrolling table of strategy
 * positions, and lets the user price a row and submit it through a confirm dialog. refreshData
 * sends a strategy-position query for the selected type, then a holdings query. Holdings replies
 * become PositionInfo records, and a follow-up quote request fills in their prices through
 * calStackData. Tapping a row looks up each leg's holding and queries each one; pendingRequests
 * counts the replies, and at zero calculateStrategyPrice sets the settlement price by combo code
 * and opens SeparateDialog, whose confirm calls submitOrder. All replies come through
 * handleMessage2, keyed by msg.what and msg.arg1.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableBackgroundResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.adapter.SeparateListAdapter;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.CombinationType;
import com.sellalia.bean.GroupDepositBean;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.StatusRequest;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StrategyRow;
import com.sellalia.event.TradeEvent;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.StringUtils;
import com.sellalia.view.LinkageHScrollView;
import com.sellalia.view.SeparateDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the scroll listener so that every registered LinkageHScrollView follows whichever one
 * the user scrolls.
 */
public class SeparateFragment extends BaseFragment implements LinkageHScrollView.ScrollListener {
	private static final String TAG = SeparateFragment.class.getSimpleName();

	private MultiItemAdapter<CombinationType> typeAdapter;
	private SeparateListAdapter queryAdapter;
	private TextView tv_name;
	private LinearLayout ll_group;
	private GridView lv_type;
	private LinkageHScrollView lhsv;
	private ListView lv_query;

	/**
	 * Field keys of header columns 2..n, in display order. buildHeaderColumns fills it, it is
	 * passed to SeparateListAdapter, and handleQueryResult uses it to choose which fields each row
	 * stores, so headers and cells line up.
	 */
	private List<Integer> showFieldKeys = new ArrayList<>();
	/**
	 * Every scroll view registered through registerScrollView; onScrolled copies one view's offset
	 * to all the others.
	 */
	private List<LinkageHScrollView> mViewList = new ArrayList<>();
	/**
	 * Field key of the first configured column, whose title goes into the fixed tv_name cell
	 * instead of the scrolling header.
	 */
	private int sortKey;
	private int color_divider;

	int marketType = 107;
	/**
	 * Decides the market sent by sendOrderRequest: 1 and 2 pass through, 18 becomes 1, any other
	 * value becomes 2.
	 */
	private int queryType = 18;
	//保留策略列表
	private List<CombinationType> reserveTacticsList = new ArrayList<>();
	/**
	 * -1 together with a null tempBean means no type is selected, and refreshData then queries
	 * with an empty combo code; otherwise these hold the selected grid position and its
	 * CombinationType.
	 */
	private int tempPosition = -1;
	private CombinationType tempBean = null;
	private RelativeLayout rl_buffer;

	/**
	 * Tapping the type that is already selected, or tapping while the list is empty, does nothing;
	 * any other tap stores the new selection and reloads, and the reload also redraws the grid
	 * highlight.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (tempPosition == position) return;
			if (reserveTacticsList == null || reserveTacticsList.size() <= 0) return;
			tempPosition = position;
			tempBean = reserveTacticsList.get(position);
			refreshData();
		}
	};

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutResources.ql_fragment_separate, container, false);
		return rootView;
	}

	@Override
	public void initView() {
		// The skin manager's divider color is the background of the fixed name cell and of every
		// header cell built later.
		color_divider = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_divider);

		tv_name = (TextView) rootView.findViewById(ViewIdResources.tv_name);
		tv_name.setBackgroundColor(color_divider);
		lhsv = (LinkageHScrollView) rootView.findViewById(ViewIdResources.lhsv);
		// The header scroll view is registered first, so scrolling it moves the other registered
		// views, and scrolling them moves it.
		registerScrollView(lhsv);
		ll_group = (LinearLayout) rootView.findViewById(ViewIdResources.ll_group);
		lv_query = (ListView) rootView.findViewById(ViewIdResources.lv_query);

		rl_buffer = (RelativeLayout) rootView.findViewById(ViewIdResources.rl_buffer);

		lv_type = (GridView) rootView.findViewById(ViewIdResources.lv_type);
	}

	/**
	 * Only changes the market for the next query and empties the table; it does not reload. Before
	 * initData the adapter is null and only the field changes.
	 */
	public void setQueryType(int queryType) {
		this.queryType = queryType;
		if (queryAdapter != null) {
			holdingList.clear();
			queryAdapter.setRows(holdingList);
		}
	}

	/**
	 * Entries that are null, have a blank id, or are "ZBD" or "ZXJ" never appear in the type
	 * grid. A new list drops the current selection and reloads only while visible.
	 */
	public void setDepositList(List<CombinationType> dataList) {
		if (reserveTacticsList == null) {
			dataList = new ArrayList<>();
		}
		// The kept list is cleared in place rather than replaced, because the grid adapter is
		// filled from this same list in initData.
		reserveTacticsList.clear();

		for (int i = 0; i < dataList.size(); i++) {
			CombinationType bean = dataList.get(i);
			if (bean != null && !StringUtils.isEmpty(bean.id)) {
				if (TextUtils.equals("ZBD", bean.id)) continue;
				if (TextUtils.equals("ZXJ", bean.id)) continue;
				reserveTacticsList.add(bean);
			}
		}
		// Before initData the adapter is null, so the filtered list is only stored and initData
		// hands it to the grid later.
		if (typeAdapter != null) {
			typeAdapter.replaceAll(reserveTacticsList);
			tempPosition = -1;
			tempBean = null;
			if (!isHidden())
				refreshData();
		}
	}
	@Override
	public void initData() {

		// Names the trade-config section that lists the header columns.
		String key = "opt_组合持仓";
		buildHeaderColumns(key);

		typeAdapter = new MultiItemAdapter<CombinationType>(context, LayoutResources.ql_item_deposit_type) {
			@Override
			protected void convert(AdapterViewHolder helper, CombinationType item) {
				helper.setText2(ViewIdResources.tv_type, item.name);
				// Only the item whose position equals tempPosition gets the highlighted
				// background; the rest are grey. A selection change only shows after
				// notifyDataSetChanged, which refreshData calls.
				helper.findView(ViewIdResources.ll_group).setBackgroundDrawable(tempPosition == helper.getPosition() ? getResources().getDrawable(DrawableBackgroundResources.btn_jichuzuhe_item_full) : getResources().getDrawable(DrawableBackgroundResources.btn_gray1_full));
			}
		};
		queryAdapter = new SeparateListAdapter(getActivity(), screenWidth, showFieldKeys, this);

		lv_type.setAdapter(typeAdapter);
		lv_query.setAdapter(queryAdapter);

		typeAdapter.replaceAll(reserveTacticsList);

		lv_type.setOnItemClickListener(itemClickListener);//上边的条目点击事件

		// Each tap resets both legs and the counter, so nothing from an earlier tap carries over.
		// pendingRequests counts every leg that has a code, whether or not a matching holding is
		// found, but only legs with a found holding send a detail request. For example, a two-leg
		// row with both holdings found sends two requests and needs two replies to reach zero.
		queryAdapter.setListener(new SeparateListAdapter.OnRowClickListener() {
			@Override
			public void onRowClick(StrategyRow row) {
				selectedQuery = row;
				pendingRequests = 0;
				leftOption = null;
				rightOption = null;
				if (row != null) {
					if (!StringUtils.isEmpty(row.leg1Code)) {
						pendingRequests++;
						leftOption = findMatchingOption(row.leg1Code, row.leg1Direction);
					}
					if (!StringUtils.isEmpty(row.leg2Code)) {
						pendingRequests++;
						rightOption = findMatchingOption(row.leg2Code, row.leg2Direction);
					}
					if (leftOption != null) {
						submitPositionDetail(leftOption);
					}
					if (rightOption != null) {
						submitPositionDetail(rightOption);
					}
				}
			}

		});
	}

	PositionInfo leftOption;
	PositionInfo rightOption;

	/**
	 * Scans every position for the same option code and the same side. The loop does not stop at
	 * the first hit, so when there are duplicates the last match wins. Returns null for an empty
	 * code or when nothing matches.
	 */
	private PositionInfo findMatchingOption(String legCode, int legDirect) {
		PositionInfo result = null;
		if (!StringUtils.isEmpty(legCode) && positionList != null) {
			for (PositionInfo p : positionList) {
				if (!StringUtils.isEmpty(p.optionCode)
						&& TextUtils.equals(legCode, p.optionCode)
						&& legDirect == p.side) {
					result = p;
				}
			}
		}
		return result;
	}

	/**
	 * Reads the column count from key "cn" and then one comma-separated entry per "c1", "c2", and
	 * so on. The title comes from comma field 1, and the field key from the colon-split part of
	 * comma field 3. For example, cn = 4 puts one title in tv_name and adds three header cells,
	 * each screenWidth/4 wide.
	 */
	private void buildHeaderColumns(String linkageKey) {
		tradeConfig = app.getTradeCfg();//获取配置文件
		int headerCount = tradeConfig.getInt(linkageKey, "cn", 0);
		for (int n = 0; n < headerCount; n++) {
			String k = "c" + (n + 1);
			String s = tradeConfig.getValue(linkageKey, k, "");
			String text = QuoteFormatUtils.extractField(s, 1, ',');
			String sFieldKey = QuoteFormatUtils.extractField(s, 3, ',');
			int ifieldKey = QuoteFormatUtils.parseFieldInt(sFieldKey, 1, ':');
			DebugLog.logInfo(TAG,"filedKey:"+ifieldKey);
			// Column 0 stays fixed in tv_name. Every later column is appended to the scrolling
			// header and to showFieldKeys in the same order, which keeps the header and the row
			// cells aligned.
			if (n != 0) {
				TextView textView = new TextView(context);
				LinearLayout.LayoutParams ttlp = new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT);
				textView.setLayoutParams(ttlp);
				textView.setGravity(Gravity.CENTER);
				textView.setText(text);
				textView.setTextColor(getResources().getColor(ColorResources.text_gray));
				textView.setTextSize(14);

				textView.setBackgroundColor(color_divider);

				ll_group.addView(textView);
				showFieldKeys.add(ifieldKey);
			} else { //当n等于0的时候
				sortKey = ifieldKey;
				tv_name.setText(text);
			}
		}
	}

	//请求保留策略数据
	private void sendOrderRequest(String typeCode) {
		GroupDepositBean order = new GroupDepositBean();
		order.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
		order.password = app.qqAccountInfo.basicInfo.tradePassword;

		// For example, queryType 19 is neither 1, 2 nor 18, so it is sent as market 2.
		if (queryType == 1 || queryType == 2) {
			order.market = queryType;
		} else {
			order.market = queryType == 18 ? 1 : 2;
		}
		// An empty code is sent when no type is selected.
		order.comboCode = typeCode;

		// The handler is set before each request so that the reply reaches this fragment.
		app.mTradeqqNet.setHandler(handler);
		app.mTradeqqNet.queryStrategyPositions(order);
		DebugLog.logInfo(order.toString());
	}

	//提交策略交易
	private void submitOrder(StrategyRow row){
		// Builds the order from the confirmed row's market, combo code and id, both legs with
		// their directions, and the order count.
		GroupDepositBean order = new GroupDepositBean();
		order.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
		order.password = app.qqAccountInfo.basicInfo.tradePassword;
		order.market = row.market;
		order.comboCode = row.comboCode;
		order.comboId = row.comboId;
		order.type = 46;
		order.legCode1 = row.leg1Code;
		order.legDirect1 = row.leg1Direction;
		order.legCode2 = row.leg2Code;
		order.legDirect2 = row.leg2Direction;
		order.orderCount = row.orderCount;

		app.mTradeqqNet.setHandler(handler);
		app.mTradeqqNet.submitGroupDeposit(order);
	}

	StrategyRow selectedQuery;

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on resume only when logged in to trading and visible.
		if (app.isTradeLogin && !isHidden())
			refreshData();
	}

	/**
	 * Rebuilt from scratch by every holdings reply. findMatchingOption and calStackData read it.
	 */
	private List<PositionInfo> positionList = new ArrayList<>();

	//请求持仓数据
	public void queryHoldings() {
		DebugLog.logInfo(TAG, "[146,218] 个股持仓查询");
		app.mTradeqqNet.setHandler(handler);
		StatusRequest status = new StatusRequest();
		status.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
		status.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
		app.mTradeqqNet.requestPositions(status);
	}

	/**
	 * Clears both lists, then maps each packet row by fixed field indexes into a PositionInfo and
	 * a matching StockInfo, which keeps the two lists in the same order. It then asks the quote
	 * connection for a fixed set of fields for all the codes; handleMessage2 sends arg1 36 replies
	 * to calStackData.
	 */
	public void handleHoldingList(RecordTable packet) {
		positionList.clear();
		orderInfoList.clear();
		int opCount = packet.getRowCount();
		for (int i = 0; i < opCount; i++) {
			packet.moveToRow(i);//切换到哪一条数据处理
			int rfield = packet.getInt(7);
			String timeStr = packet.getString(5);
			String sname = packet.getString(22);
			String option = packet.getString(20);
			String direction1 = packet.getString(27);
			String sCount = packet.getString(31);
			String sF = packet.getString(32);
			String hostp= packet.getString(34);
			String total = packet.getString(41);
			String openp = packet.getString(23);

			String currp = packet.getString(21);
			int totalcount = packet.getInt(28);
			String unitCost = packet.getString(29);
			String contractunit = packet.getString(54);
			String c_code = packet.getString(37);
			String c_price = packet.getString(38);
			String c_name = packet.getString(39);

			String lastAmount = packet.getString(35);

			String s_precloseP = packet.getString(34);

			String detailed = packet.getString(40);

			String c_yk = packet.getString(33);

			String stockN = packet.getString(52);

			PositionInfo p = new PositionInfo();
			p.marketType = rfield;
			p.holderAccount = timeStr;
			p.optionName = sname;
			p.optionCode = option;
			p.positionDirection = direction1;
			p.holdQuantity = sCount;
			p.availableQuantity = sF;
			p.preClosePrice = s_precloseP;
			p.totalCost = total;
			p.optionType = openp;
			p.costPrice = currp;
			p.coveredFlag = totalcount;
			p.unitCost = unitCost;
			p.contractUnitText = contractunit;
			p.openPrice = hostp;
			p.currentAmount = lastAmount;
			p.detailCost = detailed;
			p.holdCost = c_yk;
			p.stockCode = stockN;

			p.comboCode = c_code;
			p.comboPrice = c_price;
			p.comboName = c_name;
			p.latestAmount = packet.getString(36);

			// side is the value findMatchingOption compares with a leg's direction, and
			// calculateStrategyPrice uses it to tell the two legs apart.
			p.side = packet.getInt(26);

			p.costAmount = packet.getString(41);
			p.referenceCost = packet.getString(48);//参考成本

			positionList.add(p);

			StockInfo wt = new StockInfo();
			wt.code = p.optionCode;
			// A marketType of 1 becomes quote market 18 and anything else becomes 19;
			// submitPositionDetail maps 18 and 19 back to 1 and 2.
			wt.market = (byte) ((p.marketType == 1) ? 18 : 19);
			orderInfoList.add(wt);
		}

		List<Integer> values = new ArrayList<>();
		values.add(10);
		values.add(32);
		values.add(19);
		values.add(188);
		values.add(5);
		values.add(72);
		values.add(73);
		values.add(163);
		values.add(160);
		values.add(189);

		app.mHqNet.setHandler(handler);
		QuoteRequests.requestCmd36(app.mHqNet, orderInfoList, values);
	}

	/**
	 * One StockInfo per position, in the same order; it is rebuilt together with positionList.
	 */
	List<StockInfo> orderInfoList = new ArrayList<>();

	/**
	 * Sends a detail query for one leg's holding. Market values 1 and 2 pass through, 18 and 19
	 * become 1 and 2, and any other value leaves the market unset.
	 */
	private void submitPositionDetail(PositionInfo info){
		StockFields stockFields = new StockFields();
		stockFields.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
		stockFields.password = app.qqAccountInfo.basicInfo.tradePassword;
		if (info.marketType == 1 || info.marketType == 2) {
			stockFields.market = info.marketType;
		} else if (info.marketType == 18) {
			stockFields.market = 1;
		} else if (info.marketType == 19) {
			stockFields.market = 2;
		}
		stockFields.holderAccount = info.holderAccount;
		stockFields.optionCode = info.optionCode;
		stockFields.optionName = info.optionName;
		stockFields.costPrice = info.costPrice;
		app.mTradeqqNet.queryStockInfo(stockFields);
	}

	/**
	 * -1 until the first row tap. onRowClick then sets it to the number of legs that have a code,
	 * and each arg1 1 reply lowers it by one.
	 */
	private int pendingRequests = -1;

	/**
	 * 计算持仓股票明细
	 *
	 * @param orderinfolist
	 */
	private void calStackData(List<StockInfo> orderinfolist) {
		/*判断股票代码是否与服务器返回的一致，相等则改变结构内数据*/
		for (StockInfo wtfrominfo : orderinfolist) {
			// Every position with the same option code is updated, so duplicates all get the
			// quote. totalCost is filled only while it is empty, from referenceCost or, when that
			// is zero, from preClose. Every price is scaled by the quote's decimals.
			PositionInfo fdp;
			for (int j = 0; j < positionList.size(); j++) {
				fdp = positionList.get(j);
				if (TextUtils.equals(wtfrominfo.code, fdp.optionCode)) {
					if (fdp.totalCost == null || StringUtils.isEmpty(fdp.totalCost)) {
						if (wtfrominfo.referenceCost != 0) {
							fdp.totalCost = DecimalUtils.formatFloatScaled((float) wtfrominfo.referenceCost, (int) wtfrominfo.decimals, (int) wtfrominfo.decimals);//参考成本
						} else {
							fdp.totalCost = DecimalUtils.formatFloatScaled((float) wtfrominfo.preClose, (int) wtfrominfo.decimals, (int) wtfrominfo.decimals);
						}
					}
					fdp.closePrice = DecimalUtils.formatFloatScaled((float) wtfrominfo.closePrice, (int) wtfrominfo.decimals, (int) wtfrominfo.decimals);//收盘价
					fdp.lastPrice = DecimalUtils.formatFloatScaled((float) wtfrominfo.nowPrice, (int) wtfrominfo.decimals, (int) wtfrominfo.decimals);//最新成交价
					fdp.exerciseCost = DecimalUtils.formatFloatScaled((float) wtfrominfo.exerciseCost, (int) wtfrominfo.decimals, (int) wtfrominfo.decimals);//行权费用
					fdp.marketValue = DecimalUtils.formatFloatScaled((float) wtfrominfo.marketValue, (int) wtfrominfo.decimals, (int) wtfrominfo.decimals);
					fdp.contractUnit = wtfrominfo.contractUnit.shortValue();//合约单位
					fdp.expireDate = String.valueOf(wtfrominfo.expireDate);
					new SimpleDateFormat("yy-MM-dd");
					// Days between the quote's expiry date and today, with the expiry passed as
					// the decimal string of its numeric value.
					fdp.daysToExpire = DateUtils.daysBetween(String.valueOf(wtfrominfo.expireDate), DateUtils.getToday());
				}
			}
		}
	}


	@Override
	public void handleMessage2(Message msg) {
		DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
		switch (msg.what) {
			// what 100 carries data, and arg1 picks the handler. what 102 only hides the loading
			// layer and shows the list again.
			case 100:
				if (msg.arg1 == 218 && msg.obj instanceof RecordTable) {
					handleHoldingList((RecordTable) msg.obj);
				} else if (msg.arg1 == 36) {
					List<StockInfo> orderinfolist = (List<StockInfo>) msg.obj;
					calStackData(orderinfolist);
				} else if (msg.arg1 == 1 && msg.obj instanceof RecordTable) {
					// The counter drops on every detail reply, even one whose code matches neither
					// leg.
					pendingRequests--;
					RecordTable real = (RecordTable) msg.obj;
					String code = real.getString(736);//期权编码
					String stocky = real.getString(183);//現價
					String m = real.getString(184);//持仓量
					String s = real.getString(1714);

					// A reply is matched to a leg by option code. If both legs have the same code,
					// both get the same values.
					if (leftOption != null && !StringUtils.isEmpty(leftOption.optionCode) ) {
						if (TextUtils.equals(leftOption.optionCode, code)) {
							leftOption.currentPrice = stocky;
							leftOption.volume = m;
							leftOption.referencePrice = s;
						}
					}
					if (rightOption != null && !StringUtils.isEmpty(rightOption.optionCode) ) {
						if (TextUtils.equals(rightOption.optionCode, code)) {
							rightOption.currentPrice = stocky;
							rightOption.volume = m;
							rightOption.referencePrice = s;
						}
					}
					// Pricing runs only after the last expected reply, and uses whichever row was
					// tapped most recently.
					if (pendingRequests == 0) {
						calculateStrategyPrice(selectedQuery, leftOption, rightOption);
					}

				} else if (msg.arg1 == 113 && msg.obj instanceof RecordTable) {
					RecordTable recordtable = (RecordTable) msg.obj;
					// Shows the order number from field 193, then reloads the table.
					showErrorDialog("委托编号:" + recordtable.getString(193));
					refreshData();
				} else if (msg.arg1 == 114 && msg.obj instanceof RecordTable) {
					// The loading layer is hidden before parsing, so the list shows even when the
					// reply has no rows.
					rl_buffer.setVisibility(View.GONE);
					lv_query.setVisibility(View.VISIBLE);
					if (msg.obj instanceof RecordTable) {
						RecordTable data = (RecordTable) msg.obj;
						handleQueryResult(data);
					}
				}
				break;
			case 102:
				rl_buffer.setVisibility(View.GONE);
				lv_query.setVisibility(View.VISIBLE);
				break;
		}
	}

	public void registerScrollView(LinkageHScrollView view) {
		view.setOnScrollViewListener(this);
		mViewList.add(view);
	}

	/**
	 * Applies the moved view's offset to every other registered view and skips the source, which
	 * is already at that offset.
	 */
	@Override
	public void onScrolled(LinkageHScrollView scrollView, int l, int t, int oldl, int oldt) {
		for (LinkageHScrollView view : mViewList) {
			if (scrollView != view)
				view.scrollTo(l, t);
		}
	}

	/**
	 * Rows of the position table. handleQueryResult and setQueryType clear it in place, and it is
	 * the list handed to queryAdapter.setRows.
	 */
	List<StrategyRow> holdingList = new ArrayList<>();

	/**
	 * Row numbers start at 1. Leg codes, directions, combo code and id, and order count come from
	 * fixed field ids, which submitOrder and calculateStrategyPrice need. Display cells store only
	 * the trimmed fields listed in showFieldKeys.
	 */
	private void handleQueryResult(RecordTable data) {
		holdingList.clear();
		int count = data.getRowCount();
		for (int i = 0; i < count; i++) {
			data.moveToRow(i);

			StrategyRow row = new StrategyRow();
			row.index = (i + 1);

			row.holderCode = data.getString(397);
			row.market = data.getInt(22);
			row.comboCode = data.getString(1767);
			row.leg1Direction = data.getInt(1770);
			row.leg1Code = data.getString(1769);
			row.leg1Text = data.getString(1727);
			row.leg2Direction = data.getInt(1700);
			row.leg2Code = data.getString(1771);
			row.leg2Text = data.getString(1732);
			row.orderCount = data.getString(212);
			row.comboId = data.getString(1768);

			for (int key : showFieldKeys) {
				row.fieldValues.put(key, data.getString(key).trim());
			}
			holdingList.add(row);
		}
		queryAdapter.setRows(holdingList);
	}

	/**
	 * Picks a branch by combo code. A failed leg check returns early and shows no dialog.
	 * Otherwise the branch sets the settlement price, amount and leg count. For a code matching no
	 * branch, nothing is set, but the dialog is still shown with the row as it is.
	 */
	private void calculateStrategyPrice(StrategyRow row, PositionInfo leg1, PositionInfo leg2) {
		if (row != null) {
			if ("CNSJC".equals(row.comboCode)) {//c 牛市价差
				if (leg1 == null || leg2 == null) return;
				if (!TextUtils.equals(leg1.optionType, "C") || !TextUtils.equals(leg2.optionType, "C")) return;

				PositionInfo leg1Call = null;
				PositionInfo leg2Put = null;

				// side 1 and side 0 split the legs. If both legs have the same side, one slot
				// stays null and the method returns.
				if (leg1.side == 1) {
					leg1Call = leg1;
				} else if (leg1.side == 0) {
					leg2Put = leg1;
				}
				if (leg2.side == 1) {
					leg1Call = leg2;
				} else if (leg2.side == 0) {
					leg2Put = leg2;
				}
				if (leg1Call == null || leg2Put == null) return;
				//设置结算价
				row.settlementPrice = Double.parseDouble(leg1Call.holdQuantity) != 0  && Double.parseDouble(leg1Call.holdCost) != 0 ?
						DecimalUtils.divideStrings(leg1Call.holdCost, leg1Call.holdQuantity, 2) : leg1Call.referencePrice;

				// The price above is the average cost, holdCost / holdQuantity at 2 decimals when
				// both are nonzero, otherwise referencePrice; for example 500 / 2 gives 250.00.
				// The amount is orderCount times that price.
				row.settlementAmount = DecimalUtils.multiplyFormatted(String.valueOf(row.orderCount), row.settlementPrice,2);

				row.legCount = 2;

			} else if ("CXSJC".equals(row.comboCode)) {//熊市差
				if (leg1 == null || leg2 == null) return;
				if (!TextUtils.equals(leg1.optionType, "C") || !TextUtils.equals(leg2.optionType, "C")) return;
				PositionInfo leg1Call = null;
				PositionInfo leg2Put = null;
				if (leg1.side == 1) {
					leg1Call = leg1;
				} else if (leg1.side == 0) {
					leg2Put = leg1;
				}
				if (leg2.side == 1) {
					leg1Call = leg2;
				} else if (leg2.side == 0) {
					leg2Put = leg2;
				}
				// Same leg split as the branch above, but both slots must be filled before the fee
				// can be taken from both market values.
				if (leg1Call == null || leg2Put == null) return;

				//先求出gap
				String fee = DecimalUtils.multiplyFormatted(DecimalUtils.subtractStrings(leg2Put.marketValue, leg1Call.marketValue), String.valueOf(leg1Call.contractUnit), 2);
				// The fee above is (side-0 market value − side-1 market value) × the side-1
				// contract unit, and the settlement price is the average cost minus that fee. For
				// example, a price of 1500.00 and a fee of 1000.00 give 500.00.
				String price = Double.parseDouble(leg1Call.holdQuantity) != 0 && Double.parseDouble(leg1Call.holdCost) != 0 ?
						DecimalUtils.divideStrings(leg1Call.holdCost, leg1Call.holdQuantity, 2) : leg1Call.referencePrice;
				String jsPrice = DecimalUtils.subtractStrings(price, fee);//结算价
				//设置结算价
				row.settlementPrice = jsPrice;
				row.settlementAmount = DecimalUtils.multiplyFormatted(jsPrice, String.valueOf(row.orderCount),2);

				row.legCount = 2;

			} else if ("PNSJC".equals(row.comboCode)) {//牛市差(p)
				//设置结算价
				if (leg1 == null || leg2 == null) return;
				if (!TextUtils.equals(leg1.optionType, "P") || !TextUtils.equals(leg2.optionType, "P")) return;
				PositionInfo leg1Put = null;
				PositionInfo leg2Put = null;
				if (leg1.side == 1) {
					leg1Put = leg1;
				} else if (leg1.side == 0) {
					leg2Put = leg1;
				}
				if (leg2.side == 1) {
					leg1Put = leg2;
				} else if (leg2.side == 0) {
					leg2Put = leg2;
				}
				if (leg1Put == null || leg2Put == null) return;

				//先求出gap
				String fee = DecimalUtils.multiplyFormatted(DecimalUtils.subtractStrings(leg1Put.marketValue, leg2Put.marketValue), leg1Put.contractUnit + "", 2);
				// Unlike the branch above, the fee subtracts the side-0 market value from the
				// side-1 one before multiplying by the contract unit.
				String price = Double.parseDouble(leg1Put.holdQuantity) != 0 && Double.parseDouble(leg1Put.holdCost) != 0 ?
						DecimalUtils.divideStrings(leg1Put.holdCost, leg1Put.holdQuantity, 2) : leg1Put.referencePrice;
				String jsPrice = DecimalUtils.subtractStrings(price, fee);//结算价
				//设置结算价
				row.settlementPrice = jsPrice;
				row.settlementAmount = DecimalUtils.multiplyFormatted(row.settlementPrice, String.valueOf(row.orderCount),2);

				row.legCount = 2;

			} else if ("PXSJC".equals(row.comboCode)) {//psjc 熊市差(p)
				if (leg1 == null || leg2 == null) return;
				if (!TextUtils.equals(leg1.optionType, "P") || !TextUtils.equals(leg2.optionType, "P")) return;
				PositionInfo leg1Put = null;
				// Only one side-1 leg is needed. leg1 is checked first, and leg2 is used only when
				// leg1 is not side 1.
				if (leg1.side == 1) {
					leg1Put = leg1;
				} else if (leg2.side == 1) {
					leg1Put = leg2;
				}
				if (leg1Put == null) return;

				//设置结算价
				row.settlementPrice = Double.parseDouble(leg1Put.holdQuantity) != 0 && Double.parseDouble(leg1Put.holdCost) != 0 ?
						DecimalUtils.divideStrings(leg1Put.holdCost, leg1Put.holdQuantity, 2) : leg1Put.referencePrice;
				row.settlementAmount = DecimalUtils.multiplyFormatted(String.valueOf(row.orderCount), row.settlementPrice,2);

				row.legCount = 2;

			} else if ("KS".equals(row.comboCode)) {//跨式
				if (leg1 == null || leg2 == null) return;
				// Both legs must be side 1, and one must be a call and the other a put. The prices
				// rcp and isp are still taken from leg1 and leg2 in argument order, each as an
				// average cost or else the reference price.
				if (leg1.side != 1 || leg2.side != 1) return;

				PositionInfo legCall = null;
				PositionInfo legPut = null;
				if (TextUtils.equals(leg1.optionType, "C")) {
					legCall = leg1;
				} else if (TextUtils.equals(leg1.optionType, "P")) {
					legPut = leg1;
				}
				if (TextUtils.equals(leg2.optionType, "C")) {
					legCall = leg2;
				} else if (TextUtils.equals(leg2.optionType, "P")) {
					legPut = leg2;
				}
				if (legCall == null || legPut == null) return;

				double rcp = 0;
				double isp = 0;
				double icp = Double.parseDouble(leg1.holdCost);
				double iis = Double.parseDouble(leg1.holdQuantity);
				if (iis > 0 && icp > 0) {
					rcp = icp / iis; // 第一腿成交均价
				} else {
					rcp = Double.valueOf(leg1.referencePrice);
				}
				double pcp = Double.parseDouble(leg2.holdCost);
				double pis = Double.parseDouble(leg2.holdQuantity);
				if (pis > 0 && pcp > 0) {
					isp = pcp / pis; // 第二腿成交均价
				} else {
					isp = Double.valueOf(leg2.referencePrice);
				}

				String n4 = "0";
				// n4 is the exercise cost of the leg with the lower price; when the prices are
				// equal, the lower of the two costs is used.
				if (rcp == isp) { //期权价格小的那一列
					n4 = DecimalUtils.minOf(leg1.exerciseCost, leg2.exerciseCost);
				} else if (rcp > isp) {
					n4 = leg2.exerciseCost;
				} else {
					n4 = leg1.exerciseCost;
				}

				double temp1 = rcp + isp;// 认购认沽期权费相加

				double temp2 = Math.max(rcp, isp);// 取认购认沽期权费较大的一项

				double cksl = Double.parseDouble(n4) * leg1.contractUnit;

				// Works out to min(rcp, isp) − n4 × leg1's contract unit. For example, rcp 300,
				// isp 200, n4 0.01 and unit 10000 give 500 − (300 + 100) = 100.
				double strategyCb_P_PRECLOSEP = temp1 - (temp2 + cksl);// 价格

				row.settlementPrice = DecimalUtils.addToString(String.valueOf(strategyCb_P_PRECLOSEP), "0", 2);
				row.settlementAmount = DecimalUtils.multiplyFormatted(row.settlementPrice, String.valueOf(row.orderCount),2);

				row.legCount = 2;

			} else if ("KKS".equals(row.comboCode)) {//宽跨式
				// Same checks and the same formula as the branch above.
				if (leg1 == null || leg2 == null) return;
				if (leg1.side != 1 || leg2.side != 1) return;

				PositionInfo legCall = null;
				PositionInfo legPut = null;
				if (TextUtils.equals(leg1.optionType, "C")) {
					legCall = leg1;
				} else if (TextUtils.equals(leg1.optionType, "P")) {
					legPut = leg1;
				}
				if (TextUtils.equals(leg2.optionType, "C")) {
					legCall = leg2;
				} else if (TextUtils.equals(leg2.optionType, "P")) {
					legPut = leg2;
				}
				if (legCall == null || legPut == null) return;

				double rcp = 0;
				double isp = 0;
				double icp = Double.parseDouble(leg1.holdCost);
				double iis = Double.parseDouble(leg1.holdQuantity);
				if (iis > 0 && icp > 0) {
					rcp = icp / iis; // 第一腿成交均价
				} else {
					rcp = Double.valueOf(leg1.referencePrice);
				}
				double pcp = Double.parseDouble(leg2.holdCost);
				double pis = Double.parseDouble(leg2.holdQuantity);
				if (pis > 0 && pcp > 0) {
					isp = pcp / pis; // 第二腿成交均价
				} else {
					isp = Double.valueOf(leg2.referencePrice);
				}
				String n4 = "0";
				if (rcp == isp) { //期权价格小的那一列
					n4 = DecimalUtils.minOf(leg1.exerciseCost, leg2.exerciseCost);
				} else if (rcp > isp) {
					n4 = leg2.exerciseCost;
				} else {
					n4 = leg1.exerciseCost;
				}
				double temp1 = rcp + isp;// 认购认沽期权费相加

				double temp2 = Math.max(rcp, isp);// 取认购认沽期权费较大的一项

				double cksl = Double.parseDouble(n4) * leg1.contractUnit;

				double strategyCb_P_PRECLOSEP = temp1 - (temp2 + cksl);// 价格

				row.settlementPrice = DecimalUtils.addToString(String.valueOf(strategyCb_P_PRECLOSEP), "0", 2);

				row.settlementAmount = DecimalUtils.multiplyFormatted(row.settlementPrice, String.valueOf(row.orderCount),2);

				row.legCount = 2;

			} else if ("ZBD".equals(row.comboCode)) {
				// Single leg: it needs coveredFlag 0, side 1 and a call, and its price uses the
				// average-cost rule. These codes are left out of the type grid, but table rows can
				// still carry them.
				if (leg1 == null || leg1.coveredFlag != 0) return;
				if (leg1.side != 1 || !TextUtils.equals(leg1.optionType, "C")) return;

				row.settlementPrice = Double.parseDouble(leg1.holdQuantity) != 0 && Double.parseDouble(leg1.holdCost) != 0 ?
						DecimalUtils.divideStrings(leg1.holdCost, leg1.holdQuantity, 2) : leg1.referencePrice;
				row.settlementAmount = DecimalUtils.multiplyFormatted(row.settlementPrice, String.valueOf(row.orderCount),2);

				row.legCount = 1;

			} else if ("ZXJ".equals(row.comboCode)) {
				// Needs coveredFlag 1, side 1 and a call, and sets both price and amount to zero.
				if (leg1 == null || leg1.coveredFlag != 1) return;
				if (leg1.side != 1 || !TextUtils.equals(leg1.optionType, "C")) return;

				row.settlementPrice = "0";
				row.settlementAmount = "0";

				row.legCount = 1;
			}
			if (row != null) {
				showDialog(row);
			}
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (app.isTradeLogin && !isHidden())
			refreshData();
	}

	/**
	 * With no selection it queries with an empty code; otherwise it uses the selected type's id.
	 * Redraws the grid highlight, empties the table, then sends the holdings query right after the
	 * strategy query.
	 */
	private void refreshData(){
		if (tempPosition == -1 && tempBean == null) {
			tempPosition = -1;
			tempBean = null;
			sendOrderRequest("");
		} else {
			sendOrderRequest(tempBean.id);
		}
		typeAdapter.notifyDataSetChanged();//刷新类型
		queryAdapter.clearRows();//清空表格

		//持仓组合
		queryHoldings();
	}
	//更新数据
	@Override
	public void onEvent(IndexedValue value) {
		super.onEvent(value);
		// 网络超时已经断开
		if (value.getIndex() == 3 && value.getValue() instanceof String) {
			String cmd = (String) value.getValue();
			if (TextUtils.equals("DisconnectQQSucceed", cmd) && app.isTradeLogin && !isHidden() && resumed) {
				refreshData();
			}
		}
	}

	/**
	 * Confirming the dialog submits the row that the dialog hands back.
	 */
	public void showDialog(StrategyRow strategyRow) {
		final SeparateDialog dialog = SeparateDialog.newInstance(strategyRow);
		dialog.setCallback(new SeparateDialog.DialogCallback() {
			@Override
			public void onConfirm(StrategyRow strategyRow) {
				//下单
				submitOrder(strategyRow);
			}
		});
		dialog.show(getFragmentManager(), "SeparateDialog");
	}

	/**
	 * Runs on the main thread. Only events with arg2 145 and arg1 36 are repackaged as a Message
	 * and sent through handleMessage2, and they reach calStackData only when what is 100.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TradeEvent event) {
		event.getData();
		int what = event.getWhat();
		int arg1 = event.getArg1();
		int arg2 = event.getArg2();
		if (arg2 == 145 && arg1 == 36) {//重新更新个股持仓明细数据
			Message msg = new Message();
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = event.getData();
			msg.what = what;
			handleMessage2(msg);
		}
	}
}
