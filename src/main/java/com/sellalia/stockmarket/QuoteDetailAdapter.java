/*
 * Adapts a list of stocks into table rows, each showing every column except the first two as a
 * fixed-width, centred text cell. setData stores the stocks and builds one SparseArray of
 * CellValue per stock through ColumnIconFactory, keyed by column id, so rows stays parallel to
 * items. getView builds a row's cells only once, when it inflates a new view. It then fills them
 * on each bind from the precomputed row, so bindings do no formatting work.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DimenResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.StockInfo;
import com.sellalia.utils.ColumnIconFactory;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票详情适配器
 * 
 */
public class QuoteDetailAdapter extends BaseAdapter {
	/**
	 * Parallel lists: rows.get(i) holds the cell values for items.get(i), and both are rebuilt
	 * together in setData.
	 */
	private List<StockInfo> items = new ArrayList<StockInfo>();
	private List<SparseArray<CellValue>> rows = new ArrayList<SparseArray<CellValue>>();
	/**
	 * Column ids in display order; getView reads ids from index 2 on, so the first two columns
	 * never appear in this adapter.
	 */
	private List<Integer> columns = new ArrayList<Integer>();
	private Context context;
	/**
	 * Total width available to the cells; each cell takes one fifth of it, whatever the column
	 * count.
	 */
	private int columnWidth;

	public QuoteDetailAdapter(Context context, int columnWidth) {
		super();
		this.context = context;
		this.columnWidth = columnWidth;
	}

	/**
	 * Copies the stocks into the adapter's own list, then rebuilds every row from the new column
	 * list; it does not call notifyDataSetChanged itself.
	 */
	public void setData(List<StockInfo> items, List<Integer> columns) {
		this.items.clear();
		this.items.addAll(items);
		this.columns = columns;
		this.rows.clear();
		for (StockInfo stock : items) {
			this.rows.add(ColumnIconFactory.buildBlueIcons(context, stock, columns));
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuoteDetailHolder holder = null;
		if (null == convertView) {
			holder = new QuoteDetailHolder();
			// Cells are built only when a view is inflated, so their count comes from the columns
			// current at that moment; for example 7 columns give 5 TextViews, each columnWidth/5
			// wide and 40dp high.
			convertView = LayoutInflater.from(context).inflate(LayoutResources.ql_item_mlistview_query, parent, false);
			holder.container = (LinearLayout) convertView.findViewById(ViewIdResources.ll_itme);

			// 除前两列外，每列一个单元格
			holder.container.setOrientation(LinearLayout.HORIZONTAL);
			// Clearing the inflated children makes child index i line up exactly with column i +
			// 2.
			holder.container.removeAllViews();
			for (int i = 0; i < columns.size() - 2; i++) {
				TextView title = new TextView(context);
				title.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5,
						(int) DensityUtils.dp2px(context, 40.0F)));
				title.setGravity(Gravity.CENTER);
				title.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
				holder.container.addView(title);
			}
			convertView.setTag(holder);
		} else {
			// A recycled view keeps the cells it was built with; only their contents are rewritten
			// below.
			holder = (QuoteDetailHolder) convertView.getTag();
		}

		// A position with no row data keeps whatever the recycled view last showed.
		if (null != rows.get(position)) {
			// 跳过前两列，填写其余列数据
			SparseArray<CellValue> row = rows.get(position);
			for (int i = 0; i < columns.size() - 2; i++) {
				TextView cell = (TextView) holder.container.getChildAt(i);
				// Offset by 2 because child 0 holds the third column: with columns [a, b, c, d],
				// child 0 shows c and child 1 shows d.
				CellValue valu = row.get(columns.get(i + 2));
				// cell is null when the column list has grown since this view was built, so
				// getChildAt runs past the last child; that column is then skipped.
				if (null != valu && null != cell) {
					// Null or empty text shows "---" so the cell never renders blank.
					if (TextUtils.isEmpty(valu.displayText)) {
						cell.setText("---");
					} else {
						cell.setText(valu.displayText);
					}
					// The CellValue's value field is used directly as the text colour.
					cell.setTextColor(valu.value);
					// getDimension already returns pixels, so the size is set in PX to avoid
					// scaling it a second time.
					cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenResources.font_sm6));
					// An index of -1 means no background colour; any other value is applied as the
					// colour.
					if (valu.index != -1) {
						// 设置背景色
						cell.setBackgroundColor(valu.index);
					}
				}
			}
		}

		return convertView;
	}

	class QuoteDetailHolder {
		LinearLayout container;
	}
}
