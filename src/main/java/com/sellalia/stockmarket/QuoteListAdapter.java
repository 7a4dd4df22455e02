/*
 * Adapts the same stock rows into a narrow fixed column showing only the first two configured
 * columns, stacked vertically in each row. setData keeps the caller's stock list and builds one
 * SparseArray of CellValue per stock, keyed by column id, through ColumnIconFactory. getView
 * creates two TextViews per new row view and refills them from the precomputed row on every bind.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.StockInfo;
import com.sellalia.utils.ColumnIconFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情列表适配器
 * 
 */
public class QuoteListAdapter extends BaseAdapter {
	/**
	 * Holds the list passed to setData itself rather than a copy; getCount and getItem treat a
	 * null list as empty.
	 */
	List<StockInfo> items = new ArrayList<StockInfo>();
	/**
	 * One entry per stock in items, keyed by column id; it must stay as long as items for
	 * getView's rows.get(position).
	 */
	List<SparseArray<CellValue>> rows = new ArrayList<SparseArray<CellValue>>();
	List<Integer> columns = new ArrayList<Integer>();
	Context context;
	int columnWidth;

	public QuoteListAdapter(Context context, int columnWidth) {
		super();
		this.context = context;
		this.columnWidth = columnWidth;
	}

	/**
	 * Rebuilds rows from scratch for the new columns; data must be non-null here because the loop
	 * iterates over it.
	 */
	public void setData(List<StockInfo> data, List<Integer> columns) {
		this.items = data;
		this.columns = columns;
		this.rows.clear();
		for (StockInfo stock : data) {
			this.rows.add(ColumnIconFactory.buildBlueIcons(context, stock, columns));
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuoteListHolder holder = null;
		if (null == convertView) {
			holder = new QuoteListHolder();
			convertView = LayoutInflater.from(context).inflate(LayoutResources.ql_item_mlistview_query, parent, false);
			holder.container = (LinearLayout) convertView.findViewById(ViewIdResources.ll_itme);
			// Vertical and centred, so the first column's text sits above the second column's
			// text.
			holder.container.setOrientation(LinearLayout.VERTICAL);
			holder.container.setGravity(Gravity.CENTER);
			// Removes the inflated children so that child 0 and child 1 are exactly the two
			// TextViews added below.
			holder.container.removeAllViews();

			TextView code = new TextView(context);
			code.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			code.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
			// setTextSize(float) is in sp, so the first line (12sp) is drawn larger than the
			// second (10sp).
			code.setTextSize(12f);
			holder.container.addView(code);

			TextView name = new TextView(context);
			name.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			name.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
			name.setTextSize(10f);
			holder.container.addView(name);
			convertView.setTag(holder);
		} else {
			holder = (QuoteListHolder) convertView.getTag();
		}

		if (null != rows.get(position)) {
			// 数据加载
			SparseArray<CellValue> row = rows.get(position);
			// Only column ids 0 and 1 are shown; for columns [a, b, c], child 0 shows a's value
			// and child 1 shows b's.
			for (int i = 0; i < 2; i++) {
				TextView cell = (TextView) holder.container.getChildAt(i);
				CellValue valu = row.get(columns.get(i));
				// No null check here, so every row must contain a CellValue for both of the first
				// two column ids.
				cell.setText(valu.displayText);
				// 特殊处理
				if (valu.index != -1) {
					// 设置背景色
					cell.setBackgroundColor(valu.index);
				}
			}
		}

		return convertView;
	}

	class QuoteListHolder {
		LinearLayout container;
	}
}
