/*
 * Lets the user pick a saved qq or gp account and hands the choice back to the calling screen. On
 * each resume, accounts are read from preferences under QQ_Account<i> and GP_Account<i> and
 * filtered by addAccountEntry. They are shown in two expandable lists whose children are each
 * account's stock codes. Tapping a group finishes with result 577 and that account's groupCode,
 * and back finishes with 578. The opener's page code decides which sections show and whether group
 * taps act.
 */
package com.sellalia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AccountExpandableAdapter;
import com.sellalia.adapter.CustomExpandableListView;
import com.sellalia.bean.StockCodeItem;
import com.sellalia.bean.StockGroup;
import com.sellalia.utils.BeanPrefs;
import com.sellalia.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountManageActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvAccountAdd;
	private TextView tvAccountDelete;
	private TextView tvTitle;
	private TextView tvBack;
	private LinearLayout layoutQq;
	private LinearLayout layoutGp;
	private CustomExpandableListView qqList;

	/**
	 * Kept parallel with qqChildren: addAccountEntry appends to both together, so index i of the
	 * children holds the stock codes of account i.
	 */
	private List<StockGroup> qqAccounts;// 存储qq账户信息
	private List<List<String>> qqChildren;// 存储qq某个账户的股票信息

	/**
	 * Same pairing as the qq lists, filled by initScreenSize.
	 */
	private List<StockGroup> gpAccounts;// 存储gp账户信息
	private List<List<String>> gpChildren;// 存储gp某个账户的股票信息

	private CustomExpandableListView gpList;

	private TextView tvAccountQqAdd;

	private TextView tvAccountQqDelete;

	private LinearLayout layoutQqBlock;
	private LinearLayout layoutGpBlock;
	// 存储用户信息的id集合
	private List<String> accountKeys;

	// 获取存储对象
	private PrefsUtils dataStore;
	// json解析对象
	private final Gson gson = new Gson();

	/**
	 * Scratch holder reused by both loaders; after a load it holds the last account read.
	 */
	private StockGroup currentAccount = new StockGroup();

	/** 对话框对象 **/
	private ProgressDialog progressDialog = null;

	// 从哪个activity跳转而来
	private int fromWhichPage = -1;
	private static final String TAG = AccountManageActivity.class.getSimpleName();

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(LayoutResources.ql_activity_account_manage);
	}

	@Override
	protected void initViews() {
		// Snapshot the current fund accounts and the saved counters; the counters bound the key
		// scans in the loaders and are written back under the same keys in onDestroy.
		app.QQZJZH = app.qqAccountInfo.basicInfo.fundAccount;
		app.GPZJZH = app.gpAccountInfo.basicInfo.fundAccount;

		app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
		app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");


		try {
			// A missing extra leaves -1, which falls to the default branch in initApp and still
			// allows group taps.
			Intent intent = getIntent();
			fromWhichPage = intent.getIntExtra("from_which_page_account", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		tvTitle = (TextView) findViewById(ViewIdResources.tv_title);
		tvBack = (TextView) findViewById(ViewIdResources.tv_back);
		qqList = (CustomExpandableListView) findViewById(ViewIdResources.elv);
		tvAccountAdd = (TextView) findViewById(ViewIdResources.tv_account_add);
		tvAccountDelete = (TextView) findViewById(ViewIdResources.tv_account_delect);
		layoutQq = (LinearLayout) findViewById(ViewIdResources.layout_qq);
		layoutGp = (LinearLayout) findViewById(ViewIdResources.layout_gp);
		gpList = (CustomExpandableListView) findViewById(ViewIdResources.elv_qq);
		tvAccountQqAdd = (TextView) findViewById(ViewIdResources.tv_account_qq_add);
		tvAccountQqDelete = (TextView) findViewById(ViewIdResources.tv_account_qq_delect);
		layoutQqBlock = (LinearLayout) findViewById(ViewIdResources.layout_qq_block);
		layoutGpBlock = (LinearLayout) findViewById(ViewIdResources.layout_gp_block);
		dataStore = PrefsUtils.getInstance(this);

		initApp();
	}

	/**
	 * 账户显示
	 */
	private void initApp() {
		// 13 shows only the qq block and 14 only the gp block; 0 shows layoutQq and layoutGp while
		// 1 and 11 hide them; any other value leaves the inflated layout unchanged.
		switch (fromWhichPage) {
			case 0:
				layoutQq.setVisibility(View.VISIBLE);
				layoutGp.setVisibility(View.VISIBLE);
				break;
			case 13:
				layoutGpBlock.setVisibility(View.GONE);
				layoutQqBlock.setVisibility(View.VISIBLE);
				layoutQq.setVisibility(View.GONE);
				layoutGp.setVisibility(View.GONE);
				break;
			case 14:
				layoutQqBlock.setVisibility(View.GONE);
				layoutGpBlock.setVisibility(View.VISIBLE);
				layoutQq.setVisibility(View.GONE);
				layoutGp.setVisibility(View.GONE);
				break;
			case 1:
				layoutQq.setVisibility(View.GONE);
				layoutGp.setVisibility(View.GONE);
				break;
			case 11:
				layoutQq.setVisibility(View.GONE);
				layoutGp.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	protected void initData() {
		tvTitle.setText("账户选择");
		/**
		 * qq账户
		 */
		qqAccounts = new ArrayList<StockGroup>();
		// Lists start empty here; the loaders return early while they are still null.
		qqChildren = new ArrayList<List<String>>();

		/**
		 * gp账户
		 */
		gpAccounts = new ArrayList<StockGroup>();
		gpChildren = new ArrayList<List<String>>();

	}

	/**
	 * Rebuilds the gp list from saved accounts, attaches the adapter and installs the tap handler;
	 * called from onResume and after a gp logout.
	 */
	private void initScreenSize() {
		// 加载已保存的gp账户
		if (gpAccounts == null || gpChildren == null) {
			return;
		}
		gpAccounts.clear();
		gpChildren.clear();

		// Scans downward from COUNTGP + 1 to 0 and skips absent keys: with COUNTGP = 2 it tries
		// GP_Account3, 2, 1, 0, so the highest-numbered saved account becomes group 0.
		int index = app.COUNTGP + 1;
		for (int i = index; i >= 0; i--) {

			StockGroup stockGroup = BeanPrefs.loadBean(gson, dataStore, "GP_Account" + i);

			if (stockGroup != null) {
				currentAccount = BeanPrefs.loadBean(gson, dataStore, "GP_Account" + i);
				// accountKeys is created only in loadQqAccounts, so that method must run first;
				// onResume keeps this order, and gp keys land after the qq ones.
				accountKeys.add("GP_Account" + i);

				if (currentAccount != null) {
					List<String> subChildren = new ArrayList<String>();
					for (StockCodeItem scItem : currentAccount.stockItems) {
						subChildren.add(scItem.code);
					}

					addAccountEntry(currentAccount, subChildren, false);
				}
			}
		}
		// The gp login flag and type 1 are passed where the qq list passes its own flag and 0.
		AccountExpandableAdapter adapter = new AccountExpandableAdapter(activity, gpAccounts, gpChildren, app.isGpLogin, 1);
		gpList.setAdapter(adapter);
		gpList.setGroupIndicator(null);
		gpList.setDivider(null);

		// 已登录时默认展开第一个账户
		if (app.isGpLogin) {
			gpList.expandGroup(0);
		}

		gpList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// Taps do nothing when opened from page 11 or when COUNTGP is 0. While gp is
				// logged in, group 0 only shows a toast, and any other group returns its
				// groupCode. Returning true consumes the tap, so groups never toggle by touch.
				if (fromWhichPage != 11 && app.COUNTGP != 0) {
					if (groupPosition == 0) {
						if (app.isGpLogin) {
							showToast("该账号已登陆");
						} else {
							returnGpAccount(gpAccounts.get(groupPosition).groupCode);
						}
					} else {
						returnGpAccount(gpAccounts.get(groupPosition).groupCode);
					}
				}
				return true;
			}
		});

	}


	private void loadQqAccounts() {

		if (qqAccounts == null || qqChildren == null) {
			return;
		}
		qqAccounts.clear();
		qqChildren.clear();

		// A fresh key list on each load; initScreenSize then appends to this same list.
		accountKeys = new ArrayList<String>();

		// Same downward scan as the gp loader, bounded by COUNTQQ.
		int index = app.COUNTQQ + 1;
		for (int i = index; i >= 0; i--) {
			StockGroup stockGroup = null;

			stockGroup = BeanPrefs.loadBean(gson, dataStore, "QQ_Account" + i);

			if (stockGroup != null) {
				currentAccount = BeanPrefs.loadBean(gson, dataStore, "QQ_Account" + i);
				accountKeys.add("QQ_Account" + i);

				if (currentAccount != null) {
					List<String> subChildren = new ArrayList<String>();
					for (StockCodeItem scItem : currentAccount.stockItems) {
						subChildren.add(scItem.code);
					}

					addAccountEntry(currentAccount, subChildren, true);
				}
			}
		}

		AccountExpandableAdapter adapter = new AccountExpandableAdapter(activity, qqAccounts, qqChildren, app.isTradeLogin, 0);
		qqList.setAdapter(adapter);
		qqList.setGroupIndicator(null);
		qqList.setDivider(null);

		// 已登录时默认展开第一个账户
		if (app.isTradeLogin) {
			qqList.expandGroup(0);
		}


		qqList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// Mirror of the gp handler: blocked on page 11 or when COUNTQQ is 0, and group 0
				// only toasts while trade login is active.
				if (fromWhichPage != 11 && app.COUNTQQ != 0) {
					if (groupPosition != 0) {
						returnQqAccount(qqAccounts.get(groupPosition).groupCode);
					} else {
						if (!app.isTradeLogin) {
							returnQqAccount(qqAccounts.get(groupPosition).groupCode);
						} else {
							showToast("该账号已登陆");
						}
					}

				}

				return true;
			}
		});
	}


	/**
	 * On page 11 only the account whose groupCode equals the current qq fund account is kept, and
	 * this check uses the qq fund account for gp entries as well. On any other page every loaded
	 * account is appended to the chosen pair of lists.
	 */
	private void addAccountEntry(StockGroup stockGroup, List<String> subChildren, boolean isQq) {

		boolean isNeedAddEntry = true;
		if (fromWhichPage == 11) {// 只保留当前qq资金账号

			isNeedAddEntry = stockGroup.groupCode.equals(app.qqAccountInfo.basicInfo.fundAccount);
		}

		if (isNeedAddEntry) {
			if (isQq) {
				qqAccounts.add(stockGroup);
				qqChildren.add(subChildren);

			} else {
				gpAccounts.add(stockGroup);
				gpChildren.add(subChildren);

			}
		}

	}

	@Override
	protected void initListeners() {
		tvBack.setOnClickListener(this);
		tvAccountAdd.setOnClickListener(this);
		tvAccountDelete.setOnClickListener(this);
		tvAccountQqAdd.setOnClickListener(this);
		tvAccountQqDelete.setOnClickListener(this);

	}


	@Override
	protected void initExtra() {

	}

	@Override
	protected void onHandleMessage(Message msg) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the counters under the keys initViews reads them from.
		app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
		app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadQqAccounts();
		initScreenSize();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Add buttons return an empty account code to the caller; delete buttons log out and reset
		// the saved login time to "0".
		if (id == ViewIdResources.tv_account_add) {
			returnQqAccount("");
		} else if (id == ViewIdResources.tv_account_delect) {
			logoutQq();
			app.spUtils.putString("login_time_qq", "0");
		} else if (id == ViewIdResources.tv_account_qq_add) {
			returnGpAccount("");
		} else if (id == ViewIdResources.tv_account_qq_delect) {
			logoutGp();
			app.spUtils.putString("login_time_gp", "0");
		} else if (id == ViewIdResources.tv_back) {
			// 578 marks a plain back exit; an account choice uses 577 with extras.
			setResult(578);
			this.finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so holding the key doesn't repeat it; it gives the
		// same exit as the back view.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(578);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 登出股票账户
	 */
	private void logoutGp() {
		// Clearing the flag before the reload makes the rebuilt list skip auto-expansion and lets
		// group 0 be picked again; with no login only a toast is shown.
		if (app.isGpLogin) {
			app.isGpLogin = false;
			app.mTradegpNet.disconnect();
			gpAccounts.clear();
			gpChildren.clear();
			initScreenSize();
		} else {
			showToast("当前没有账号在登陆状态");
		}

	}

	/**
	 * 登出qq账户
	 */
	private void logoutQq() {
		if (app.isTradeLogin) {
			app.isTradeLogin = false;
			app.mTradeqqNet.disconnect();
			qqAccounts.clear();
			qqChildren.clear();
			loadQqAccounts();
		} else {
			showToast("当前没有账号在登陆状态");
		}
	}


	/**
	 * 返回股票账号
	 */
	private void returnGpAccount(String gpZjzh) {
		// The result carries from_which_page 3 plus the gp fund account code under
		// account_gp_zjzh.
		Intent intent = new Intent();
		intent.putExtra("from_which_page", 3);
		intent.putExtra("account_gp_zjzh", gpZjzh);
		setResult(577, intent);
		finish();
	}

	private void returnQqAccount(String qqZjzh) {
		Intent intent = new Intent();
		intent.putExtra("from_which_page", 3);
		intent.putExtra("account_qq_zjzh", qqZjzh);
		setResult(577, intent);
		finish();
	}
}
