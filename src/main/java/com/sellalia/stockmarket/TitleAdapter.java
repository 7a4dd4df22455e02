/*
 * Feeds a horizontal RecyclerView of equal-width text tabs. Selection and click handling stay with
 * the owner. setTitles keeps a reference to the caller's list, not a copy, so the owner changes
 * selectState on those same objects and then calls notifyDataSetChanged. Each bind paints the tab
 * from its selectState and wires a click that passes that exact SortColumn to the listener. The
 * listener can then find the tab by identity and read its id.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向标题栏(市场/分类)，每屏显示 4 个标题，选中的标题为红色
 */
public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleHolder> {
	private static final int VISIBLE_COUNT = 4;

	private final Context context;
	private final int itemWidth;
	private List<SortColumn> titles = new ArrayList<SortColumn>();
	private StockMarketActivity.OnStockItemClickListener listener;

	public TitleAdapter(Context context, int width) {
		this.context = context;
		// Integer division; any remainder of up to 3 px is left unused, for example 1050 / 4 = 262
		// with 2 px spare.
		this.itemWidth = width / VISIBLE_COUNT;
	}

	public void setTitles(ArrayList<SortColumn> titles) {
		// The same list is kept, so later changes the caller makes show after
		// notifyDataSetChanged; setting null makes getItemCount return 0.
		this.titles = titles;
	}

	public void setOnItemClickListener(StockMarketActivity.OnStockItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView textView = new TextView(context);
		// A fixed width stops the tabs from shrinking to their text; with setHasFixedSize in the
		// activity, the strip size does not depend on the content.
		textView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setGravity(Gravity.CENTER);
		return new TitleHolder(textView);
	}

	@Override
	public void onBindViewHolder(TitleHolder holder, int position) {
		// Final so the click listener below keeps the column of this bind, not a later one.
		final SortColumn column = titles.get(position);
		holder.textView.setText(column.getTitle());
		if (column.getSelectState() == 1) {
			holder.textView.setTextColor(0xffff0000);
		} else {
			holder.textView.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
		}
		// Set again on every bind, because a recycled view would otherwise still report the column
		// it showed before.
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before setOnItemClickListener, or after it was set to null, do nothing.
				if (listener != null) {
					listener.onItemClick(v, column);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return titles == null ? 0 : titles.size();
	}

	static class TitleHolder extends RecyclerView.ViewHolder {
		final TextView textView;

		TitleHolder(TextView itemView) {
			super(itemView);
			this.textView = itemView;
		}
	}
}
