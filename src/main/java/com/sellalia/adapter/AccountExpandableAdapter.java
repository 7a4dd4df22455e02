/*
 * Builds the rows of an expandable account list: each group is a StockGroup whose code is shown
 * masked, and each child is a plain text row built in code. The group list and the child lists
 * line up by group position, so childAccounts.get(g) holds the children of accounts.get(g). When
 * selection marking is on, the first group is drawn as the current account. Each child row stores
 * its group and child positions in its view tag, and its click listener reads them back to find
 * the group code for a toast and a log line.
 */
package com.sellalia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.AppResources;
import com.sellalia.bean.StockGroup;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;

import java.util.List;

/**
 * 账号信息管理列表Adapter
 */
public class AccountExpandableAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<StockGroup> accounts;
	private final List<List<String>> childAccounts;
	private boolean selectable = false;//是否标示当前账号
	/**
	 * Text color of the groups other than group 0 when marking is on. It is read from the skin
	 * manager once, at construction, so a later skin change does not reach this adapter.
	 */
	private final int selectedColor;
	/**
	 * Only modes 0 and 1 set an icon in getGroupView; any other value leaves the icon, text color
	 * and label as the layout inflates them.
	 */
	private int displayMode = 0;

	public AccountExpandableAdapter(Context context, List<StockGroup> accounts,
			List<List<String>> childAccounts, boolean isAnimating, int displayMode) {
		this.context = context;
		this.accounts = accounts;
		this.childAccounts = childAccounts;
		// selectable takes the isAnimating argument; it only affects group views when displayMode
		// is 0 or 1.
		this.selectable = isAnimating;
		this.displayMode = displayMode;
		selectedColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childAccounts.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the outer list is null or empty or the group's entry is null, so a group
		// without child data still shows but has no rows under it.
		return (childAccounts == null || childAccounts.size() == 0 ||
				childAccounts.get(groupPosition) == null) ? 0 : childAccounts.get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// AccountClickListener reads the row's positions from the view tag.
		// convertView is ignored, so a new TextView is built on each call.
		TextView child = createChildView(childAccounts.get(groupPosition).get(childPosition));
		child.setTag(new int[]{groupPosition, childPosition});
		return child;
	}

	@Override
	public int getGroupCount() {
		// A null account list shows as an empty list.
		return accounts == null ? 0 : accounts.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return accounts.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A fresh layout is inflated on every call; convertView is not reused.
		View layout = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_elv_group, parent, false);
		TextView user = (TextView) layout.findViewById(AppResources.ViewIdResources.tv_user);
		TextView state = (TextView) layout.findViewById(AppResources.ViewIdResources.tv_state);

		if (displayMode == 0) {
			// With marking on, group 0 is the current account: selected icon, red text and the
			// 当前账号 label; every other group gets the normal icon, the skin text color and an empty
			// label.
			if (selectable) {
				user.setCompoundDrawablesWithIntrinsicBounds(groupPosition == 0 ? AppResources.DrawableIconResources.account_select : AppResources.DrawableIconResources.account_normal, 0, 0, 0);

				user.setTextColor(groupPosition == 0 ? Color.RED : selectedColor);
				state.setText(groupPosition == 0 ? "当前账号" : "");
			} else {
				// With marking off every group gets the normal icon and keeps the layout's text
				// color and label.
				user.setCompoundDrawablesWithIntrinsicBounds(groupPosition == 0 ? AppResources.DrawableIconResources.account_normal : AppResources.DrawableIconResources.account_normal, 0, 0, 0);
			}
		} else if (displayMode == 1) {
			if (selectable) {
				user.setCompoundDrawablesWithIntrinsicBounds(groupPosition == 0 ? AppResources.DrawableIconResources.account_select : AppResources.DrawableIconResources.account_normal, 0, 0, 0);

				user.setTextColor(groupPosition == 0 ? Color.RED : selectedColor);
				state.setText(groupPosition == 0 ? "当前账号" : "");
			} else {
				user.setCompoundDrawablesWithIntrinsicBounds(groupPosition == 0 ? AppResources.DrawableIconResources.account_normal : AppResources.DrawableIconResources.account_normal, 0, 0, 0);
			}
		}
		user.setText(maskAccount(accounts.get(groupPosition).groupCode));

		return layout;
	}

	/**
	 * 隐藏账号
	 *
	 */
	private String maskAccount(String account) {
		// Examples: null or "" gives ""; "12345678901" keeps the first four characters and
		// everything from index 8, giving "1234****901"; "123456" becomes "1234****" cut back to
		// six characters, "1234**"; four characters or fewer come back unchanged. The result
		// always has the input's length.
		if (TextUtils.isEmpty(account)) {
			account = "";
		} else if (account.length() > 8) {
			String head = account.substring(0, 4);
			String tail = account.substring(8);
			account = head + "****" + tail;
		} else if (account.length() > 4 && account.length() <= 8) {
			String head = account.substring(0, 4);
			account = (head + "****").substring(0, account.length());
		}
		return account;
	}

	/**
	 * 创建子级View
	 *
	 * @param info 账号
	 */
	@SuppressLint({"ResourceAsColor", "RtlHardcoded"})
	private TextView createChildView(String info) {
		// Rows are 50dp tall and indented 40dp from the left, converted to pixels for this
		// context.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 50));
		TextView view = new TextView(context);
		view.setLayoutParams(layoutParams);
		view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		view.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.bg_gray));
		view.setPadding((int) DensityUtils.dp2px(context, 40), 0, 0, 0);
		view.setText(info);
		// Each row gets its own listener holding its text, which the toast and log show as the
		// label.
		view.setOnClickListener(new AccountClickListener(info));

		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Click handler for a child row: the label is the row's text, and the group code comes from
	 * the positions that getChildView stored in the view's tag.
	 */
	private class AccountClickListener implements View.OnClickListener {

		String label = "";

		public AccountClickListener(String label) {
			this.label = label;
		}

		@Override
		public void onClick(View v) {

			// The group comes from the tag of the view that was clicked.
			int[] pos = (int[]) v.getTag();
			String accountStr = accounts.get(pos[0]).groupCode;

			DebugLog.logError("股东账号", label + ":" + pos[0]
					+ "//" + pos[1] + "账户:" + accountStr);

			// The toast shows the unmasked group code, while the group row shows the masked one.
			Toast.makeText(context, "股东账号:" + label + "账户:" + accountStr,
					Toast.LENGTH_SHORT).show();
		}
	}
}
