/*
 * Shows a grid menu whose entries depend on the mode reported by QlMobileApp. onCreate builds a
 * list of MenuItem icon and title pairs, hands it to MenuAdapter for the GridView, and routes each
 * click by its grid position to a QlMobileApp call. MenuAdapter inflates one recyclable cell per
 * item, caches the cell's label in a ViewHolder tag, and draws the item's icon above its title.
 */
package com.calririx.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.qianlongqqb.gf.test.R;
import com.sellalia.app.QlMobileApp;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The order in which entries are added fixes their grid positions, and the click listener
		// below matches those positions by index.
		List<MenuItem> menuItems = new ArrayList<>();
		// modes 1 and 0 only offer the simulated entry
		if (1 == QlMobileApp.getInstance().getMode() || 0 == QlMobileApp.getInstance().getMode()) {
			menuItems.add(new MenuItem(R.mipmap.home_qqb, "模拟期权宝"));
		} else {
			menuItems.add(new MenuItem(R.mipmap.home_marketindex, "大盘指数"));
			menuItems.add(new MenuItem(R.mipmap.home_ranking, "综合排名"));
			menuItems.add(new MenuItem(R.mipmap.home_bankuai, "板块行情"));
			menuItems.add(new MenuItem(R.mipmap.home_futures, "期货行情"));
			menuItems.add(new MenuItem(R.mipmap.home_waipan, "外盘行情"));
			menuItems.add(new MenuItem(R.mipmap.home_foreignexchange, "外汇行情"));
			menuItems.add(new MenuItem(R.mipmap.home_fund, "基金行情"));
			menuItems.add(new MenuItem(R.mipmap.home_hk, "港股行情"));
			menuItems.add(new MenuItem(R.mipmap.home_hugangtong, "港股通"));
			menuItems.add(new MenuItem(R.mipmap.home_qqb, "期权宝"));
		}

		GridView gvMenu = (GridView) findViewById(R.id.grid);
		MenuAdapter mGvMenuAdapter = new MenuAdapter(this, menuItems);
		gvMenu.setAdapter(mGvMenuAdapter);
		gvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are list indexes. In the one-item list only 0 exists. In the ten-item
				// list, 9 is the last entry and 8 is the one before it. Every other position is
				// ignored.
				if (position == 9 || position == 0) {
					QlMobileApp.getInstance().EntrySdkHomePage(MainActivity.this);
				} else if (position == 8) {
					QlMobileApp.getInstance().logoutGFQQ();
				}
			}
		});
	}

	public class MenuAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this with the caller's list, so the adapter shares the
		 * activity's list rather than copying it. That list may be null, which getCount treats as
		 * empty.
		 */
		private List<MenuItem> items = new ArrayList<>();
		private final Context context;

		public MenuAdapter(Context context, List<MenuItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled cell is available, so a new one is inflated and
			// its label lookup is cached in a tag. Otherwise the cached holder avoids calling
			// findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_gridview_menu, parent, false);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.tv_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MenuItem item = items.get(position);
			holder.label.setText(item.title);
			// From API 17, the resource id is set as the top drawable with intrinsic bounds. Older
			// levels load the drawable and set its bounds from its minimum size by hand, because
			// setCompoundDrawables expects the bounds to be set already.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				holder.label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, item.iconRes, 0, 0);
			} else {
				Drawable drawable = getResources().getDrawable(item.iconRes);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.label.setCompoundDrawables(null, drawable, null, null);
			}
			// The gap between icon and text is given in pixels, not dp.
			holder.label.setCompoundDrawablePadding(10);
			return convertView;
		}

		public final class ViewHolder {
			public TextView label;
		}
	}

	/**
	 * An immutable pair of a drawable resource id and a display title. Note that the constructor
	 * takes the icon first.
	 */
	private class MenuItem {
		private final String title;
		private final int iconRes;

		public MenuItem(int iconRes, String title) {
			this.iconRes = iconRes;
			this.title = title;
		}
	}
}
