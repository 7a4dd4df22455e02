/*
 * Shows a fixed eleven-row order-book ladder: five sell levels, a blank separator row, then five
 * buy levels. Each row shows its level label, while its price and quantity cells show dashes, so
 * the list carries labels only and no live data.
 */
package com.sellalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalia.AppResources;

import java.util.ArrayList;
import java.util.List;

public class OrderBookAdapter extends BaseAdapter {

	private final Context context;
	private List<String> labels;

	public OrderBookAdapter(Context context) {
		this.context = context;
		initLabels();
	}

	/**
	 * Order sets the ladder: index 0 is the fifth sell level at the top, index 5 is the separator,
	 * and index 10 is the fifth buy level.
	 */
	private void initLabels() {
		labels = new ArrayList<>();
		labels.add("卖五");
		labels.add("卖四");
		labels.add("卖三");
		labels.add("卖二");
		labels.add("卖一");
		labels.add("");
		labels.add("买一");
		labels.add("买二");
		labels.add("买三");
		labels.add("买四");
		labels.add("买五");
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The row is inflated with a null parent and no view holder, so each bind looks up the
			// three text views again.
			convertView = View.inflate(this.context, AppResources.LayoutResources.ql_item_subject_lst, null);
		}

		TextView tvSell = (TextView)convertView.findViewById(AppResources.ViewIdResources.tv_item_sub_sell);
		TextView tvDJ = (TextView)convertView.findViewById(AppResources.ViewIdResources.tv_item_sub_dj);
		TextView tvNum = (TextView)convertView.findViewById(AppResources.ViewIdResources.tv_item_sub_num);

		tvSell.setText(labels.get(position));
		// row 5 is the empty separator between the sell and buy levels
		tvDJ.setText( (position == 5) ? "" : "----");
		tvNum.setText( (position == 5) ? "" : "----");

		return convertView;
	}

}
