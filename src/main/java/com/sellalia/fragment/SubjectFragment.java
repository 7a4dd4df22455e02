/*
 * Drives a buy/sell order screen. The user picks a six-digit code on a custom keyboard, which sets
 * the market type and calls loadQuote. The quote reply fills the five-level order book, the limit
 * prices and the price field, then calls queryOrderInfo, and an arg1 26 reply carries the maximum
 * quantity shown as hints. Network replies arrive in handleMessage2, keyed by msg.what and
 * msg.arg1, and share state through fields such as currentQuote, contractCode, marketType,
 * maxSellQty and quoteAvailable, plus the app-wide flags isPurchase, isMarket and dishPrice.
 * Submitting validates the inputs, shows a confirmation dialog and calls submitOrder only on
 * confirm, while a radio-button tab strip with an animated cursor swaps SubPositionFragment
 * children into one container.
 */
package com.sellalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.LoginForGPActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.adapter.OrderBookAdapter;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.TableRow;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.OrderConfirmDialog;
import com.sellalia.view.SubPricePopupWindow;
import com.sellalia.view.SubjectKeyboardPopup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubjectFragment extends BaseFragment implements View.OnClickListener, SubMainActivity.RefreshListener {
	private static final String TAG = SubjectFragment.class.getSimpleName();

	private ImageView cursorView;
	/**
	 * Left inset in pixels that centres the cursor image inside one tab; set by initCursor and
	 * doubled into the tab step width by TabChangeListener.
	 */
	private int cursorOffset = 0;

	private final int cursorWidthDp = 60;
	/**
	 * Index of the checked tab, 0 to 3; radio button ids equal these indexes, so it doubles as the
	 * cursor position and as the type passed to createChildFragment.
	 */
	private int currentTab = 0;
	private final String[] tabTitles = {"持仓", "撤单", "委托", "成交"};

	private Button buyTabButton, sellTabButton;
	private RadioGroup tabGroup;
	private EditText quantityEdit;
	private TextView availableText;
	private EditText contractEdit;
	private RelativeLayout minusLayout, plusLayout;
	private EditText priceEdit, maxQuantityEdit;
	private TextView upperLimitText, lowerLimitText, upperTickText, lowerTickText;
	private RelativeLayout subtractLayout, priceLayout;
	private TextView priceText;  //市价
	private Button submitButton;
	private ListView depthList;

	private String contractName = "";
	private String contractCode = "";
	/**
	 * Market of the current contract, 1 or 2 in this code; set from the quote reply, the stored
	 * hyinfo or the code prefix, and passed to every quote, query and order request.
	 */
	private byte marketType = 1;
	private StockInfo currentQuote;
	/**
	 * When true, loadQuote also rebuilds the child fragment of the current tab; every caller shown
	 * sets it before calling.
	 */
	public boolean refreshOnQuery = true;
	/**
	 * orderPrice tracks the price last applied by the step buttons, book rows or quote; priceTick
	 * is one unit of the last price decimal, recomputed per quote, so 2 decimals give 0.01.
	 */
	private Double orderPrice, priceTick = 0.01;
	/**
	 * Cleared by clearQuote and set again by an arg1 26 reply; while false, what 101 messages no
	 * longer redraw the order book.
	 */
	private boolean quoteAvailable = true;
	/**
	 * Three fixed decimals: 9.99 formats as 9.990.
	 */
	private final DecimalFormat priceFormat = new DecimalFormat("#0.000");
	/**
	 * Latest maximum quantity from an arg1 26 reply; it starts at -1, so before any reply the
	 * submit check rejects every positive quantity, and submitOrder uses it when the quantity
	 * field is empty.
	 */
	private int maxSellQty = -1;

	/**
	 * Set only when createChildFragment builds tab 0; handleMessage2 delivers holdings and deal
	 * tables to it and skips them while it is null.
	 */
	private SubPositionFragment positionFragment;

	/**
	 * 是否保持价格文本
	 * 仅在刷新时为true
	 */
	public boolean keepPriceText = false;

	public static SubjectFragment newInstance() {
		SubjectFragment fragment = new SubjectFragment();
		return fragment;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutResources.ql_fragment_subject_new, container, false);
		return rootView;
	}

	@Override
	public void initView() {
		// onClick dispatches on these same view ids, so changing an id here requires the matching
		// branch there to change too.
		buyTabButton = (Button) rootView.findViewById(ViewIdResources.btn_sub_mairu);
		sellTabButton = (Button) rootView.findViewById(ViewIdResources.btn_sub_maichu);

		availableText = (TextView) rootView.findViewById(ViewIdResources.tv_ky);
		contractEdit = (EditText) rootView.findViewById(ViewIdResources.tv_contract);

		minusLayout = (RelativeLayout) rootView.findViewById(ViewIdResources.ll_sub_jian);
		plusLayout = (RelativeLayout) rootView.findViewById(ViewIdResources.ll_sub_jia);
		upperLimitText = (TextView) rootView.findViewById(ViewIdResources.tv_sub_zt);
		lowerLimitText = (TextView) rootView.findViewById(ViewIdResources.tv_sub_dt);
		priceEdit = (EditText) rootView.findViewById(ViewIdResources.tv_sub_ztdtjia);
		maxQuantityEdit = (EditText) rootView.findViewById(ViewIdResources.tv_sub_zdkm);
		submitButton = (Button) rootView.findViewById(ViewIdResources.btn_sub_mr);
		depthList = (ListView) rootView.findViewById(ViewIdResources.lst_sub_Buy);

		tabGroup = (RadioGroup) rootView.findViewById(ViewIdResources.rl_tab);

		subtractLayout = (RelativeLayout) rootView.findViewById(ViewIdResources.rl_sub_subtract);
		priceLayout = (RelativeLayout) rootView.findViewById(ViewIdResources.rl_sub_price);
		priceText = (TextView) rootView.findViewById(ViewIdResources.et_sub_price);
		upperTickText = (TextView) rootView.findViewById(ViewIdResources.tv_sub_zttv);
		lowerTickText = (TextView) rootView.findViewById(ViewIdResources.tv_sub_dttv);

		Button deleteButton = (Button) rootView.findViewById(ViewIdResources.btn_sub_delete);
		Button addButton = (Button) rootView.findViewById(ViewIdResources.btn_sub_add);
		quantityEdit = (EditText) rootView.findViewById(ViewIdResources.ed_sub_num);

		// The quantity step buttons are kept only as locals and are reached again through the
		// btn_sub_delete and btn_sub_add branches of onClick.
		deleteButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		bindClickListeners();
	}

	private void bindClickListeners() {
		// Registers for refresh callbacks only when hosted by SubMainActivity; every click below
		// is routed to onClick.
		if (getActivity() instanceof SubMainActivity) {
			((SubMainActivity) getActivity()).setRefreshListener(this);
		}

		buyTabButton.setOnClickListener(this);
		sellTabButton.setOnClickListener(this);

		contractEdit.setOnClickListener(this);
		plusLayout.setOnClickListener(this);
		minusLayout.setOnClickListener(this);

		priceEdit.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		priceText.setOnClickListener(this);
		upperLimitText.setOnClickListener(this);
		lowerLimitText.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Restores the buy or sell styling from the app-wide isPurchase flag, which outlives this
		// fragment.
		updateTabStyle(app.isPurchase);

		// isMarket true shows the editable price row; false shows the market-price label row,
		// whose text getPriceTypeCode maps to a price-type code.
		if (app.isMarket) {
			subtractLayout.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.GONE);
		} else {
			subtractLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
		}

		// On ACTION_DOWN the contract field swaps the system keyboard for SubjectKeyboardPopup:
		// TYPE_NULL keeps the soft keyboard away, and the selected state marks the field until the
		// popup is dismissed. Returning false lets the EditText still handle the touch.
		contractEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideKeyboard(maxQuantityEdit);
					contractEdit.setInputType(InputType.TYPE_NULL);
					contractEdit.setSelected(true);
					// A new popup is built on each press and kept in contractKeyboard, which
					// keyboardListener uses to refresh its button states.
					contractKeyboard = new SubjectKeyboardPopup(getActivity(), app.mTradeqqNet);
					contractKeyboard.updateButtonsEnabled("" + contractEdit.getText().toString());
					contractKeyboard.setOnKeyboardListener(keyboardListener);
					contractKeyboard.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							contractEdit.setSelected(false);
						}
					});
					contractKeyboard.showAt(rootView.findViewById(ViewIdResources.ll_subject_main));
				}
				return false;
			}
		});
		// Restores the last contract saved by handleMessage2, reading the fields the way they were
		// written there: orderNo holds the name and orderDirection the market.
		String hyInfo = app.spUtils.getString("hyinfo");
		if (!TextUtils.isEmpty(hyInfo)) {
			Gson gson = new Gson();
			OrderStatusInfo statusInfo = gson.fromJson(hyInfo, OrderStatusInfo.class);
			contractName = statusInfo.orderNo;
			contractCode = statusInfo.stockCode;
			marketType = statusInfo.orderDirection;

			contractEdit.setText(String.format("%s %s", contractCode, contractName));
		}

		// Each tab label uses the skin manager's selector so checked and unchecked tabs get
		// different colours.
		ColorStateList tabTextColor =
				cn.seldato.skin.manager.loader.SkinManager.getInstance().getColorStateList(ColorResources.text_main_red_selector);

		final int tabCount = tabTitles.length;
		// Radio button ids are set to 0..3 so TabChangeListener can use checkedId directly as tab
		// index, cursor step and child type; each button takes an equal share of screenWidth.
		for (int i = 0; i < tabCount; i++) {
			RadioButton radioButton = new RadioButton(context);
			radioButton.setId(i);
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setText(tabTitles[i]);
			radioButton.setTextColor(tabTextColor);
			radioButton.setTextSize(18.0f);
			tabGroup.addView(radioButton, screenWidth / tabCount, -1);
		}

		// initCursor must run before TabChangeListener is constructed, because the listener reads
		// cursorOffset once into stepWidth when it is created.
		initCursor();
		tabGroup.setOnCheckedChangeListener(new TabChangeListener());
		// Checking the first tab fires the listener, which slides the cursor from 0 to 0 and loads
		// the tab 0 child fragment.
		View firstChild = tabGroup.getChildAt(0);
		if (firstChild instanceof RadioButton) {
			((RadioButton) firstChild).setChecked(true);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the host activity reports checkedId 4 and the trading login flag is
		// set; the cast assumes a SubMainActivity host.
		if (((SubMainActivity) getActivity()).checkedId == 4 && app.isGpLogin) {
			refreshOnQuery = true;
			keepPriceText = false;
			loadQuote(contractCode, marketType);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the app-wide flag so the next instance starts with the editable price row shown
		// by initData.
		app.isMarket = true;
	}

	/**
	 * Each step equals one tab width: with screenWidth 1080 and a cursor 180 px wide (60 dp at
	 * density 3), cursorOffset is (270 - 180) / 2 = 45 and stepWidth is 45 * 2 + 180 = 270.
	 */
	private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
		private final int stepWidth = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, cursorWidthDp));

		/**
		 * 根据当前显示模块移动游标不同距离，充实子类型
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Animates from the old tab's x to the new one; moving from tab 0 to tab 2 translates
			// from 0 to 540 px in the example above, and setFillAfter keeps the cursor where it
			// lands.
			Animation animation = new TranslateAnimation(stepWidth * currentTab, stepWidth * checkedId, 0, 0);
			currentTab = checkedId;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursorView.startAnimation(animation);

			// The child is replaced by a fresh instance on each tab change, so no child state
			// carries across switches.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(ViewIdResources.fl_query, createChildFragment(checkedId));
			transaction.commit();
		}
	}

	@Override
	public void handleMessage2(Message msg) {
		// what 100 carries replies routed by arg1; what 101 with arg1 10 only redraws the order
		// book.
		switch (msg.what) {
			case 100:
				DebugLog.logError(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
				if (msg.arg1 == 10) {//持仓 行情
					// Under arg1 10 a RecordTable is treated as a holdings table and a StockInfo
					// as a quote reply.
					if (msg.obj instanceof RecordTable && positionFragment != null) {
						RecordTable packet = (RecordTable) msg.obj;
						if (getActivity() == null)
							return;

						// Column indexes are fixed positions in the reply rows. app.lstStock is
						// replaced even when empty, and the child is updated from it every time.
						int count = packet.getRowCount();
						List<AccountSummary> holdings = new ArrayList<>();
						for (int i = 0; i < count; i++) {
							AccountSummary position = new AccountSummary();

							packet.moveToRow(i);
							position.market = packet.getInt(1);
							position.code = packet.getString(9);
							position.name = packet.getString(37);
							position.quantity = packet.getString(24);
							position.availableQuantity = packet.getString(23);
							position.category = packet.getString(7);
							position.balance = packet.getString(8);
							position.costPrice = packet.getString(25);
							position.currentPrice = packet.getString(26);
							position.marketValue = packet.getString(39);
							position.frozenBuyQuantity = packet.getString(34);
							position.shareholderCode = packet.getString(22);
							holdings.add(position);
						}
						app.lstStock = holdings;
						positionFragment.showHoldings(app.lstStock);
					} else if (msg.obj instanceof StockInfo) {//接收行情数据
						// The quote is stored before the activity check, and the limit-price
						// branches of onClick read it from here.
						currentQuote = (StockInfo) msg.obj;
						if (getActivity() == null) return;

						if (currentQuote != null) {
							updateDepth(currentQuote);
							// A quote without code or name stops here, after the book is drawn,
							// leaving the contract fields, limits and saved contract unchanged.
							if (TextUtils.isEmpty(currentQuote.code) || TextUtils.isEmpty(currentQuote.name))
								return;
						}
						contractEdit.setText(String.format("%s %s", currentQuote.code, currentQuote.name));
						contractCode = currentQuote.code;
						contractName = currentQuote.name;

						if (TextUtils.isEmpty("" + currentQuote.market)) {
							if (contractEdit.getText().toString().contains("000")) {
								marketType = 2;
							} else {
								marketType = 1;
							}
						} else {
							marketType = currentQuote.market;
						}

						// Fills the limit labels and the price field and sets priceTick before the
						// price label and the delayed query below read them.
						updatePriceLimits(currentQuote);

						// onRefresh sets keepPriceText so a refresh keeps the market-price label
						// the user picked; other loads reset the label to the default for market 1
						// or for any other market.
						if (!keepPriceText) {
							if (marketType == 1) {
								priceText.setText("五档即成剩撤");
							} else {
								priceText.setText("对方最优价格");
							}
						}

						// queryOrderInfo runs 500 ms later on the current thread's looper, after
						// the price field has been filled, so the query sends the new price.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								queryOrderInfo();
							}
						}, 500);

						// Persists the contract for initData and loadQuote; the name goes into
						// orderNo and the market into orderDirection, matching how they are read
						// back.
						com.sellalia.bean.OrderStatusInfo hyInfo = new com.sellalia.bean.OrderStatusInfo();
						hyInfo.orderNo = currentQuote.name;
						hyInfo.orderDirection = currentQuote.market;
						hyInfo.stockCode = currentQuote.code;
						PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(hyInfo));

						// Marks the contract as self-selected when its code is in
						// app.mZxStockInfos, and passes that to the right-side menu only when the
						// host is SubMainActivity and the menu exists.
						boolean isSelfStock = false;
						for (com.sellalia.bean.OrderStatusInfo temp : app.mZxStockInfos) {
							if (TextUtils.equals(temp.stockCode, currentQuote.code)) {
								isSelfStock = true;
								break;
							}
						}
						if (!(getActivity() instanceof SubMainActivity))
							return;
						SubMainActivity activity = (SubMainActivity) getActivity();
						if (activity == null || activity.menuRightFragment == null)
							return;
						activity.menuRightFragment.setSelfSelected(isSelfStock);
					}
				} else if (msg.arg1 == 26) {//查询可委托数量
					// arg1 26 carries an Integer quantity; both hints show it as a maximum buy or
					// sell depending on isPurchase, and quoteAvailable is set again so what 101
					// messages resume redrawing.
					dismissLoading();
					maxSellQty = (int) msg.obj;
					if (getActivity() == null) return;
					if (app.isPurchase) {
						maxQuantityEdit.setHint("最大可买:" + maxSellQty);
					} else {
						maxQuantityEdit.setHint("最大可卖:" + maxSellQty);
					}
					if (app.isPurchase) {
						quantityEdit.setHint("可买:" + maxSellQty);
					} else {
						quantityEdit.setHint("可卖:" + maxSellQty);
					}
					quoteAvailable = true;
				} else if (msg.arg1 == 27) {
					// arg1 27 shows the text in column 19 of the reply as a long toast, then
					// rebuilds the current tab child.
					if (getActivity() == null) return;
					if (!(msg.obj instanceof RecordTable)) return;
					RecordTable packet = (RecordTable) msg.obj;
					String errorInfo = packet.getString(19);
					Toast.makeText(context, errorInfo, Toast.LENGTH_LONG).show();

					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(ViewIdResources.fl_query, createChildFragment(currentTab));
					transaction.commit();
				} else if ((msg.arg1 == 7 || msg.arg1 == 5 || msg.arg1 == 3)
						&& msg.obj instanceof RecordTable && positionFragment != null) {
					RecordTable packet = (RecordTable) msg.obj;
					positionFragment.showDeals(packet);
				}
				break;
			case 101:
				// Messages are dropped while quoteAvailable is false, which clearQuote sets, so a
				// cleared book is not redrawn by a later update.
				if (quoteAvailable) {
					if (msg.arg1 == 10) {
						if (msg.obj instanceof StockInfo) {
							currentQuote = (StockInfo) msg.obj;
							updateDepth(currentQuote);
						}
					}
				}
				break;
		}
	}

	/**
	 * 更新买卖盘行情
	 */
	private void updateDepth(StockInfo quote) {
		// A quote with a null code clears the whole quote area instead of drawing a book.
		if (getActivity() == null) return;
		if (quote.code == null) {
			clearQuote();
			return;
		}
		// Rows run from the fifth ask down to the first ask, then a blank separator, then the
		// first to fifth bid, so the best ask sits just above the best bid; list rows 0 to 4 read
		// array indexes 4 to 0 and row 5 is the separator.
		final List<TableRow> rows = new ArrayList<TableRow>();
		rows.add(new TableRow("卖五", QuoteFormatUtils.buildPriceItemWithTheme(context, quote.askPrices[4], quote.preClose, quote.decimals, quote.decimals), AmountFormatter.format(quote.askVolumes[4], quote.contractUnit)));
		rows.add(new TableRow("卖四", QuoteFormatUtils.buildPriceItemWithTheme(context, quote.askPrices[3], quote.preClose, quote.decimals, quote.decimals), AmountFormatter.format(quote.askVolumes[3], quote.contractUnit)));
		rows.add(new TableRow("卖三", QuoteFormatUtils.buildPriceItemWithTheme(context, quote.askPrices[2], quote.preClose, quote.decimals, quote.decimals), AmountFormatter.format(quote.askVolumes[2], quote.contractUnit)));
		rows.add(new TableRow("卖二", QuoteFormatUtils.buildPriceItemWithTheme(context, quote.askPrices[1], quote.preClose, quote.decimals, quote.decimals), AmountFormatter.format(quote.askVolumes[1], quote.contractUnit)));
		rows.add(new TableRow("卖一", QuoteFormatUtils.buildPriceItemWithTheme(context, quote.askPrices[0], quote.preClose, quote.decimals, quote.decimals), AmountFormatter.format(quote.askVolumes[0], quote.contractUnit)));

		rows.add(new TableRow("", null, ""));
		rows.add(new TableRow("买一", QuoteFormatUtils.buildPriceItemWithTheme(context, quote.bidPrices[0], quote.preClose, quote.decimals, quote.decimals), AmountFormatter.format(quote.bidVolumes[0], quote.contractUnit)));
		rows.add(new TableRow("买二", QuoteFormatUtils.buildPriceItemWithTheme(context, quote.bidPrices[1], quote.preClose, quote.decimals, quote.decimals), AmountFormatter.format(quote.bidVolumes[1], quote.contractUnit)));
		rows.add(new TableRow("买三", QuoteFormatUtils.buildPriceItemWithTheme(context, quote.bidPrices[2], quote.preClose, quote.decimals, quote.decimals), AmountFormatter.format(quote.bidVolumes[2], quote.contractUnit)));
		rows.add(new TableRow("买四", QuoteFormatUtils.buildPriceItemWithTheme(context, quote.bidPrices[3], quote.preClose, quote.decimals, quote.decimals), AmountFormatter.format(quote.bidVolumes[3], quote.contractUnit)));
		rows.add(new TableRow("买五", QuoteFormatUtils.buildPriceItemWithTheme(context, quote.bidPrices[4], quote.preClose, quote.decimals, quote.decimals), AmountFormatter.format(quote.bidVolumes[4], quote.contractUnit)));

		// The adapter is rebuilt on each update; a row's colour comes from CellValue.value, and
		// the separator row gets empty texts.
		MultiItemAdapter<TableRow> adapter = new MultiItemAdapter<TableRow>(context, LayoutResources.ql_item_subject_lst, rows) {
			@Override
			public void convert(AdapterViewHolder helper, TableRow item) {
				helper.setText2(ViewIdResources.tv_item_sub_sell, item.title);
				TextView tvnum = (TextView) helper.findView(ViewIdResources.tv_item_sub_num);
				tvnum.setText(item.value == null ? "" : item.value.displayText);
				if (item.value != null) {
					tvnum.setTextColor(item.value.value);
				}

				View tvvalue = helper.findView(ViewIdResources.tv_value);
				if (tvvalue instanceof TextView) {
					((TextView) tvvalue).setTextColor(item.value == null ? 0 : item.value.value);
				}

				TextView tvdj = (TextView) helper.findView(ViewIdResources.tv_item_sub_dj);
				// A volume of "0" shows as dashes in white; other non-empty volumes use a gold
				// colour, and the separator's empty volume leaves that view's text untouched.
				if (item.unit.equals("0")) {
					helper.setText2(ViewIdResources.tv_item_sub_dj, "----");
					tvdj.setTextColor(Color.WHITE);
				} else if (!TextUtils.isEmpty(item.unit)) {
					helper.setText2(ViewIdResources.tv_item_sub_dj, item.unit);
					tvdj.setTextColor(Color.rgb(200, 152, 53));
				}

			}
		};
		depthList.setAdapter(adapter);
		// Tapping a book row copies its price into the price field and orderPrice, then queries
		// again; the separator row and rows showing the dash placeholder are ignored.
		depthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (rows.get(position).value == null || rows.get(position).value.displayText.equals("- - - -"))
					return;

				// The displayed text is parsed back to a number, so "10.5" becomes "10.500" in the
				// field.
				priceEdit.setText(priceFormat.format(Double.parseDouble(rows.get(position).value.displayText)));
				orderPrice = Double.parseDouble(rows.get(position).value.displayText);
				queryOrderInfo();
			}
		});
	}

	/**
	 * 更新涨跌停价格及当前价格
	 */
	private void updatePriceLimits(StockInfo quote) {
		// Both limits are formatted against limitBase, so their colour reflects the move from that
		// base.
		CellValue up = QuoteFormatUtils.buildPriceItemWithTheme(context, quote.limitUp, quote.limitBase, quote.decimals, quote.decimals);
		CellValue down = QuoteFormatUtils.buildPriceItemWithTheme(context, quote.limitDown, quote.limitBase, quote.decimals, quote.decimals);
		upperLimitText.setText(String.format("涨停：%s", up.displayText));
		lowerLimitText.setText(String.format("跌停：%s", down.displayText));

		// One unit of the last decimal: decimals 3 gives 1 / 10^3 = 0.001.
		priceTick = (1 / Math.pow(10, quote.decimals));
		// The price field is prefilled with the last price, or with the previous close when
		// nowPrice is 0; with 3 decimals it goes through priceFormat so trailing zeros stay, for
		// example 1.200 rather than 1.2.
		if (quote.nowPrice == 0) {
			if (quote.decimals == 3) {
				priceEdit.setText(String.format("%s", priceFormat.format(DecimalUtils.toScaledDouble(quote.preClose, quote.decimals, quote.decimals))));
			} else {
				priceEdit.setText(String.format("%s", DecimalUtils.toScaledDouble(quote.preClose, quote.decimals, quote.decimals)));
			}
		} else {
			if (quote.decimals == 3) {
				priceEdit.setText(String.format("%s", priceFormat.format(DecimalUtils.toScaledDouble(quote.nowPrice, quote.decimals, quote.decimals))));
			} else {
				priceEdit.setText(String.format("%s", DecimalUtils.toScaledDouble(quote.nowPrice, quote.decimals, quote.decimals)));
			}
		}

		// A non-empty app.dishPrice overrides the prefilled price; onPause clears it.
		if(!TextUtils.isEmpty(app.dishPrice)){
			priceEdit.setText(app.dishPrice);
		}

		// orderPrice follows the quote only when the upper limit has a real value and not the dash
		// placeholder.
		if (!up.displayText.equals("----")) {
			orderPrice = DecimalUtils.toScaledDouble(quote.nowPrice, quote.decimals, quote.decimals);
		}

		upperTickText.setText(String.valueOf(priceTick));
		lowerTickText.setText(String.valueOf(priceTick));
	}

	/**
	 * Resets the quote area to placeholders and sets quoteAvailable false so what 101 messages
	 * stop redrawing; the empty OrderBookAdapter and null item listener keep taps on old rows from
	 * setting a price.
	 */
	private void clearQuote() {
		priceEdit.setText("----");
		upperLimitText.setText("涨停：----");
		lowerLimitText.setText("跌停：----");
		quantityEdit.setHint("");
		quoteAvailable = false;

		OrderBookAdapter adapter = new OrderBookAdapter(getActivity());
		depthList.setAdapter(adapter);
		depthList.setOnItemClickListener(null);
	}

	private void initCursor() {
		cursorView = (ImageView) rootView.findViewById(ViewIdResources.cursor);

		// The offset centres the 60 dp cursor in one tab; the matrix shifts the image by that
		// offset before any animation runs.
		float itemWidth = screenWidth / tabTitles.length;
		cursorOffset = (int) ((itemWidth - DensityUtils.dp2px(context, cursorWidthDp)) / 2);
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorView.setImageMatrix(matrix);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Switching side flips the app-wide flag, restyles the buttons and queries again with the
		// new buySellType.
		if (id == ViewIdResources.btn_sub_mairu) {
			app.isPurchase = true;
			updateTabStyle(true);
			queryOrderInfo();

		} else if (id == ViewIdResources.btn_sub_maichu) {
			app.isPurchase = false;
			updateTabStyle(false);
			queryOrderInfo();

		} else if (id == ViewIdResources.ll_sub_jian) {
			// Price minus one tick, floored at 0: 10.000 with tick 0.01 becomes 9.990. Text that
			// isInvalidNumber rejects only shows a toast.
			if (isInvalidNumber(priceEdit.getText().toString().trim())) {
				showToast("请输入购买数量！");
			} else {
				orderPrice = Double.parseDouble(priceEdit.getText().toString().trim());
				orderPrice = orderPrice - priceTick;
				if (orderPrice <= 0)
					orderPrice = 0.0;
				priceEdit.setText(priceFormat.format(orderPrice));
			}

		} else if (id == ViewIdResources.ll_sub_jia) {
			if (isInvalidNumber(priceEdit.getText().toString().trim())) {
				showToast("请输入购买数量！");
			} else {
				// Price plus one tick with no upper bound: 9.990 becomes 10.000.
				orderPrice = Double.parseDouble(priceEdit.getText().toString().trim());
				orderPrice = orderPrice + priceTick;
				priceEdit.setText(priceFormat.format(orderPrice));
			}

		} else if (id == ViewIdResources.tv_sub_ztdtjia) {
			Log.d(TAG, "onClick: empty body");

		} else if (id == ViewIdResources.btn_sub_mr) {
			// Checks run in order and stop at the first failure: contract present, quantity
			// present, quantity not above maxSellQty, quantity above 0, shareholder account for
			// marketType present; only then does the confirmation dialog open. Quantity 300 with
			// maxSellQty 200 fails the third check.
			if (TextUtils.isEmpty(contractEdit.getText().toString().trim())) {
				showToast("请输入正确的券商代码！");

			} else if (TextUtils.isEmpty(quantityEdit.getText().toString().trim())) {
				showToast("请输入委托数量！");

			}else if(Integer.parseInt(quantityEdit.getText().toString().trim())>maxSellQty){
				showToast("最大可卖超出范围");

			}else if(Integer.parseInt(quantityEdit.getText().toString().trim())<=0){
				showToast("委托数量不能小于0");

			} else if (TextUtils.isEmpty(app.gpAccountInfo.getShareholderAccount(marketType))) {
				showToast("股东账号为空");

			} else {
				showConfirmDialog(app.isPurchase);
			}
		} else if (id == ViewIdResources.et_sub_price) {
			hideKeyboard(maxQuantityEdit);
			// The popup receives whether marketType is 1 and the current contract text; a picked
			// entry arrives through priceSelectListener.
			final boolean HA = (marketType == 1);
			priceText.setSelected(true);
			SubPricePopupWindow priceWindow = new SubPricePopupWindow(getActivity(), HA);
			priceWindow.onValueChanged("" + contractEdit.getText().toString());
			priceWindow.setListener(priceSelectListener);
			priceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					priceText.setSelected(false);
				}
			});
			priceWindow.togglePopup(rootView.findViewById(ViewIdResources.ll_subject_main));

		} else if (id == ViewIdResources.btn_sub_delete) {
			// Quantity steps down by 100 only while it is above 100: 350 becomes 250, while 100 or
			// 80 stay as they are.
			if (isInvalidNumber(quantityEdit.getText().toString().trim())) {
				showToast("请输入购买数量！");
			} else {
				int qty = Integer.parseInt(quantityEdit.getText().toString().trim());
				if (qty > 100) {
					qty = qty - 100;
					quantityEdit.setText(String.format(Locale.getDefault(), "%d", qty));
				}
			}

		} else if (id == ViewIdResources.btn_sub_add) {
			// Invalid or empty text starts at 100; otherwise 100 is added, so 250 becomes 350.
			if (isInvalidNumber(quantityEdit.getText().toString().trim())) {
				quantityEdit.setText(String.format(Locale.getDefault(), "%d", 100));
			} else {
				int qty = Integer.parseInt(quantityEdit.getText().toString().trim());
				qty = qty + 100;
				quantityEdit.setText(String.valueOf(qty));
			}
		} else if (id == ViewIdResources.tv_sub_zt) {//涨停
			// The limit labels copy the scaled limit price into the price field with three
			// decimals; nothing happens before the first quote arrives.
			if (currentQuote != null) {
				priceEdit.setText(priceFormat.format(DecimalUtils.toScaledDouble(currentQuote.limitUp, currentQuote.decimals, currentQuote.decimals)));
			}

		} else if (id == ViewIdResources.tv_sub_dt) {//跌停
			if (currentQuote != null) {
				priceEdit.setText(priceFormat.format(DecimalUtils.toScaledDouble(currentQuote.limitDown, currentQuote.decimals, currentQuote.decimals)));
			}

		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh keeps the chosen market-price label through keepPriceText, but rebuilds the
		// tab child like the other loads.
		refreshOnQuery = true;
		keepPriceText = true;
		loadQuote(contractCode, marketType);
	}

	/**
	 * Maps a tab index to a SubPositionFragment with a sub_child_type of 100, 7, 5 or 3; tab 1
	 * also passes the contract code, name and the submit button's buy or sell label. Only tab 0
	 * stores the child in positionFragment; other tabs leave that field as it was.
	 */
	private BaseFragment createChildFragment(int type) {
		Bundle bundle = new Bundle();
		BaseFragment fragment = null;
		switch (type) {
			case 0://持仓
				bundle.putInt("sub_child_type", 100);
				bundle.putString("hyname", contractName);
				positionFragment = SubPositionFragment.newInstance(this, bundle, marketType);
				fragment = positionFragment;
				break;
			case 1://撤单
				bundle.putInt("sub_child_type", 7);
				bundle.putString("HYDM", contractCode);
				bundle.putString("hyname", contractName);
				bundle.putString("MMLB", submitButton.getText().toString().trim() + "");
				fragment = SubPositionFragment.newInstance(this, bundle, marketType);
				break;
			case 2://委托
				bundle.putInt("sub_child_type", 5);
				fragment = SubPositionFragment.newInstance(this, bundle, marketType);
				break;
			case 3://成交
				bundle.putInt("sub_child_type", 3);
				fragment = SubPositionFragment.newInstance(this, bundle, marketType);
				break;
			default://持仓
				bundle.putInt("sub_child_type", 100);
				fragment = SubPositionFragment.newInstance(this, bundle, marketType);
				break;
		}
		return fragment;
	}

	/**
	 * Swaps the highlight between the two side buttons and sets the submit button's label and
	 * colour for that side.
	 */
	private void updateTabStyle(boolean isbuy) {
		if (isbuy) {
			buyTabButton.setBackgroundColor(ContextCompat.getColor(context, ColorResources.sub_btn_qbg));
			sellTabButton.setBackgroundColor(ContextCompat.getColor(context, ColorResources.sub_btn_bg));
			buyTabButton.setTextColor(ContextCompat.getColor(context, ColorResources.sub_text_white));
			sellTabButton.setTextColor(ContextCompat.getColor(context, ColorResources.sub_text_red));
			submitButton.setText("买入");
			submitButton.setBackgroundColor(ContextCompat.getColor(context, ColorResources.red));
		} else {
			buyTabButton.setBackgroundColor(ContextCompat.getColor(context, ColorResources.sub_btn_bg));
			sellTabButton.setBackgroundColor(ContextCompat.getColor(context, ColorResources.sub_btn_qbg));
			buyTabButton.setTextColor(ContextCompat.getColor(context, ColorResources.sub_text_red));
			sellTabButton.setTextColor(ContextCompat.getColor(context, ColorResources.sub_text_white));
			submitButton.setText("卖出");
			submitButton.setBackgroundColor(ContextCompat.getColor(context, ColorResources.sub_text_green));
		}
	}

	/**
	 * A picked market-price label replaces priceText and runs queryOrderInfo again so the hints
	 * follow the new price type.
	 */
	private final SubPricePopupWindow.InputListener priceSelectListener = new SubPricePopupWindow.InputListener() {

		@Override
		public void onInputChanged(String str) {
			priceText.setText(str);
			queryOrderInfo();
		}
	};

	/**
	 * Builds the confirmation lines in display order; the contract text is cut to its first six
	 * characters, so "123456 Name" becomes "123456", and that value is written back to
	 * contractCode, which submitOrder then sends.
	 */
	private void showConfirmDialog(boolean isBuy) {
		ArrayList<String> contents = new ArrayList<>();
		Bundle bundle = new Bundle();
		bundle.putString("order_name", "委托下单");
		contents.add("资金账号：" + app.gpAccountInfo.basicInfo.fundAccount);
		contents.add("股东账号：" + app.gpAccountInfo.getShareholderAccount(marketType));
		contractCode = contractEdit.getText().toString().trim();
		if (contractCode.length() > 6) {
			contractCode = contractCode.substring(0, 6);
		}
		DebugLog.logInfo(TAG,"合约代码 ：" +contractCode);
		contents.add("标的代码：" + contractCode + "(" + contractName + ")");
		if (isBuy) {
			contents.add("买卖类型：买入");
		} else {
			contents.add("买卖类型：卖出");
		}
		// isMarket true shows the typed price; false shows the market-price label instead.
		if (app.isMarket) {
			contents.add("委托价格：" + priceEdit.getText().toString().trim());
		} else {
			contents.add("市价方式：" + priceText.getText().toString().trim());
		}
		contents.add("委托数量：" + quantityEdit.getText().toString().trim());
		bundle.putStringArrayList("order_content", contents);
		OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
		// submitOrder runs only from the dialog's confirm callback.
		dialog.setListener(confirmListener);
		dialog.show(getFragmentManager(), "entrustConfirmDialog");
	}

	private final OrderConfirmDialog.ConfirmListener confirmListener = new OrderConfirmDialog.ConfirmListener() {
		@Override
		public void onConfirm() {
			submitOrder();
		}
	};

	/**
	 * 查询行情
	 */
	private void requestQuote(String code, byte marketType) {
		// Points the quote connection at this fragment's handler before sending the request for
		// the given code and market.
		app.mHqNet.setHandler(handler);
		QuoteRequests.requestCmd10(app.mHqNet, marketType, code);
	}

	/**
	 * Sends a request with queryType 22 for the current side, price and contract, passing 1 to
	 * placeOrder where submitOrder passes 0. The quantity hint is cleared first and stays empty
	 * until an arg1 26 reply sets it. A missing shareholder account shows a toast, while a missing
	 * fund account or password returns silently.
	 */
	private void queryOrderInfo() {
		quantityEdit.setHint("");
		app.mTradegpNet.setHandler(handler);

		OrderInfo bean = new OrderInfo();
		String gdzh = app.gpAccountInfo.getShareholderAccount(marketType);
		if (TextUtils.isEmpty(gdzh)) {
			showToast("股东账号不能为空");
			return;
		}
		if (TextUtils.isEmpty(app.gpAccountInfo.basicInfo.fundAccount))
			return;
		if (TextUtils.isEmpty(app.gpAccountInfo.basicInfo.tradePassword))
			return;

		bean.shareholderAccount = gdzh;
		bean.marketCode = marketType;
		bean.fundAccount = app.gpAccountInfo.basicInfo.fundAccount;
		bean.tradePassword = app.gpAccountInfo.basicInfo.tradePassword;
		bean.contractCode = contractCode;
		if (!"---".equals(priceEdit.getText().toString().trim())) {
			bean.entrustPrice = priceEdit.getText().toString().trim();
		}

		if (app.isPurchase) {
			bean.buySellType = 1;
		} else {
			bean.buySellType = 2;
		}
		bean.queryType = 22;
		String priceTypeCode = "0";
		// isMarket sends price type "0"; otherwise the code comes from the market-price label.
		if (app.isMarket) {
			priceTypeCode = "0";
		} else {
			priceTypeCode = getPriceTypeCode();
		}
		app.mTradegpNet.placeOrder(bean, 1, priceTypeCode);
	}

	/**
	 * Returns the code of the first label phrase that priceText contains, checked in order, or "0"
	 * when none matches; submitOrder repeats the same mapping inline.
	 */
	private String getPriceTypeCode() {
		String priceTypeCode = "0";
		if (priceText.getText().toString().trim().contains("对方最优价格")) {
			priceTypeCode = "01";
		} else if (priceText.getText().toString().trim().contains("本方最优价格")) {
			priceTypeCode = "02";
		} else if (priceText.getText().toString().trim().contains("即时成交剩余撤销")) {
			priceTypeCode = "03";
		} else if (priceText.getText().toString().trim().contains("五档即成剩撤")) {
			priceTypeCode = "04";
		} else if (priceText.getText().toString().trim().contains("全额成交或撤销")) {
			priceTypeCode = "05";
		} else if (priceText.getText().toString().trim().contains("五档即成剩撤")) {
			priceTypeCode = "04";
		} else if (priceText.getText().toString().trim().contains("五档即成剩转限价")) {
			priceTypeCode = "06";
		}

		return priceTypeCode;
	}

	/**
	 * 提交委托
	 */
	private void submitOrder() {
		// Validates price text, shareholder account, fund account and contract code in that order,
		// each failure shown as a long toast; an empty quantity field falls back to maxSellQty.
		if (TextUtils.isEmpty(priceEdit.getText().toString().trim())) {
			Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();

		} else {
			String gdzh = app.gpAccountInfo.getShareholderAccount(marketType);
			if (TextUtils.isEmpty(gdzh)) {
				Toast.makeText(context, "股东账号不能为null", Toast.LENGTH_LONG).show();

			} else if (TextUtils.isEmpty(app.gpAccountInfo.basicInfo.fundAccount)) {
				Toast.makeText(context, "资金账号不能为null", Toast.LENGTH_LONG).show();

			} else if (TextUtils.isEmpty(contractCode)) {
				Toast.makeText(context, "交易市场不能为null", Toast.LENGTH_LONG).show();

			} else {
				app.mTradegpNet.setHandler(handler);

				OrderInfo bean = new OrderInfo();
				bean.shareholderAccount = gdzh;
				bean.marketCode = marketType;
				bean.fundAccount = app.gpAccountInfo.basicInfo.fundAccount;
				bean.tradePassword = app.gpAccountInfo.basicInfo.tradePassword;
				bean.contractCode = contractCode;
				if (TextUtils.isEmpty(quantityEdit.getText().toString().trim())) {
					bean.entrustQuantity = maxSellQty;
				} else {
					bean.entrustQuantity = Integer.parseInt(quantityEdit.getText().toString().trim());
				}
				String priceTypeCode = "0";
				// With isMarket the typed price is sent with type "0"; otherwise the price is sent
				// empty and the type comes from the label, and an empty label returns without
				// sending.
				if (app.isMarket) {
					if (!"---".equals(priceEdit.getText().toString().trim())) {
						bean.entrustPrice = priceEdit.getText().toString().trim();
					}
					priceTypeCode = "0";
				} else {
					bean.entrustPrice = "";

					if (TextUtils.isEmpty(priceText.getText().toString().trim()))
						return;
					if (priceText.getText().toString().trim().contains("对方最优价格")) {
						priceTypeCode = "01";
					} else if (priceText.getText().toString().trim().contains("本方最优价格")) {
						priceTypeCode = "02";
					} else if (priceText.getText().toString().trim().contains("即时成交剩余撤销")) {
						priceTypeCode = "03";
					} else if (priceText.getText().toString().trim().contains("五档即成剩撤")) {
						priceTypeCode = "04";
					} else if (priceText.getText().toString().trim().contains("全额成交或撤销")) {
						priceTypeCode = "05";
					} else if (priceText.getText().toString().trim().contains("五档即成剩撤")) {
						priceTypeCode = "04";
					} else if (priceText.getText().toString().trim().contains("五档即成剩转限价")) {
						priceTypeCode = "06";
					}
				}

				// buySellType 1 is buy and 2 is sell, the same values queryOrderInfo uses.
				if (app.isPurchase) {
					bean.buySellType = 1;
				} else {
					bean.buySellType = 2;
				}

				DebugLog.logError("买入下单：", priceTypeCode + "");
				DebugLog.logError("  bean.entrustPrice ：", bean.entrustPrice + "");
				app.mTradegpNet.placeOrder(bean, 0, priceTypeCode);
			}
		}
	}

	/**
	 * Becoming visible while logged in requests a quote directly, without loadQuote's loading
	 * dialog or child rebuild; becoming visible while logged out opens the login screen.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		DebugLog.logInfo(TAG, "onHiddenChanged");
		if (!hidden && app.isGpLogin) {
			requestQuote(contractCode, marketType);
		} else if (!hidden) {
			startActivity(new Intent(getActivity(), LoginForGPActivity.class));
		}
	}

	/**
	 * True for empty text or for text the pattern does not match in full: "12", "12.", ".5" and
	 * "-3.5" pass, while "1.2.3" and "abc" count as invalid.
	 */
	private boolean isInvalidNumber(String number) {
		Pattern p = Pattern.compile("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)"); // 正则表达式
		Matcher m = p.matcher(number); // 操作的字符串
		if (TextUtils.isEmpty(number) || !m.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when detached, logged out or hidden, or when no contract was ever saved under
	 * "hyinfo", in which case the child is not rebuilt either. The request uses the hyName
	 * argument, but only if the saved contract has a code; the tab child is rebuilt when
	 * refreshOnQuery is set.
	 */
	public void loadQuote(String hyName, byte marketType) {
		if (getActivity() == null || !app.isGpLogin || this.isHidden())
			return;
		String hyInfo = app.spUtils.getString("hyinfo");
		if (TextUtils.isEmpty(hyInfo))
			return;
		Gson gson = new Gson();
		OrderStatusInfo statusInfo = gson.fromJson(hyInfo, OrderStatusInfo.class);
		if (!TextUtils.isEmpty(statusInfo.stockCode)) {
			showLoading("请求数据,请稍后...");
			requestQuote(hyName, marketType);
		}

		if (refreshOnQuery) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(ViewIdResources.fl_query, createChildFragment(currentTab));
			transaction.commit();
		}
	}

	/**
	 * Popup created on each touch of the contract field; the key listener refreshes its enabled
	 * buttons after every key.
	 */
	private SubjectKeyboardPopup contractKeyboard;

	private final SubjectKeyboardPopup.SubjectKeyboardListener keyboardListener =
			new SubjectKeyboardPopup.SubjectKeyboardListener() {
				@Override
				public void onKeyPressed(String key) {
					// Key "##" deletes one character from text of 1 to 6 characters and cuts
					// longer text, such as a code followed by a name, to its first six; "**"
					// clears the field and the quote area; any other key is appended.
					switch (key) {
						case "##":
							String value = contractEdit.getText().toString();
							if (value.length() > 0 && value.length() <= 6) {
								if (value.length() > 0) {
									value = value.substring(0, value.length() - 1);
									contractEdit.setText(value);
								}
							} else if (value.length() > 6) {
								value = value.substring(0, 6);
								contractEdit.setText(value);
							}
							break;
						case "**":
							contractEdit.setText("");
							clearQuote();
							break;
						default:
							// Appending stops once the text is longer than six characters; when it
							// reaches exactly six, the market is chosen from the first three
							// digits and a full load with child rebuild starts.
							if (contractEdit.getText().toString().length() > 6)
								break;

							contractEdit.getText().append(key);
							if (contractEdit.getText().toString().length() == 6) {
								refreshOnQuery = true;

								String tmp = contractEdit.getText().toString().substring(0, 3);
								// Prefixes 000, 200 and 300 map to market 2 and all others to 1: a
								// code starting 600 gives 1, one starting 300 gives 2.
								if (tmp.contains("000") || tmp.contains("200") ||
										tmp.contains("300")) {
									marketType = 2;
								} else {
									marketType = 1;
								}
								keepPriceText = false;
								loadQuote(contractEdit.getText().toString(), marketType);
							}
							break;
					}
					contractKeyboard.updateButtonsEnabled("" + contractEdit.getText().toString());
				}
			};

	/**
	 * Hides the system soft keyboard for the given view's window before a custom popup opens;
	 * nothing happens when the input service is missing or inactive.
	 */
	private static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing dishPrice limits its override of the price field to quotes received before the
		// fragment pauses.
		app.dishPrice ="";
	}

	@Override
	public void onEvent(IndexedValue msg) {
		super.onEvent(msg);
		// Index 3 events with the text "DisconnectGPSucceed" reload the quote and child, but only
		// while logged in, not hidden and resumed.
		switch (msg.getIndex()) {
			case 3:
				if (msg.getValue() instanceof String) {
					String value = (String) msg.getValue();
					if (TextUtils.equals("DisconnectGPSucceed", value)
							&& app.isGpLogin
							&& !this.isHidden()
							&& resumed) {
						refreshOnQuery = true;
						keepPriceText = false;
						loadQuote(contractCode, marketType);
					}
				}
				break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Becoming visible reloads quote and child when logged in and attached; the super call
		// runs last in every case except the detached return.
		if (isVisibleToUser) {
			if (getActivity() == null) {
				return;
			}

			if (app.isGpLogin) {
				refreshOnQuery = true;
				keepPriceText = false;
				loadQuote(contractCode, marketType);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

}
