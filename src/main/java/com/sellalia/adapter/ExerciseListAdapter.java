/*
 * Binds QueryItem records to list rows that each show a numbered name-and-expiry line plus a
 * button. The button starts ExerciseActivity with that row's record under the "select_item" extra.
 * The mode fixed at construction decides which rows get text: 0 writes only the first three
 * positions and blanks the rest, 1 writes every position, and any other value leaves whatever text
 * a recycled row already held. Each row's views are found once and kept in a holder stored as the
 * view's tag.
 */
package com.sellalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.activity.ExerciseActivity;
import com.sellalia.bean.QueryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExerciseListAdapter extends BaseAdapter{

	private final Context context;
	/**
	 * The constructor always overwrites this with its argument; a null list makes getCount return
	 * 0.
	 */
	private List<QueryItem> orders = new ArrayList<>();
    private final int mode;

	public ExerciseListAdapter(Context context, List<QueryItem> orders, int mode){
		this.orders = orders;
		this.context =  context;
        this.mode = mode;
	}

	@Override
	public int getCount() {
		if (orders == null) return 0;
		return orders.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ExerciseViewHolder viewHolder;
		// Only a new row is inflated and searched for its views; a recycled row brings its holder
		// back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(AppResources.LayoutResources.ql_fragment_sy_lst, parent, false);

			viewHolder = new ExerciseViewHolder();
			viewHolder.contentText = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_content1);
			viewHolder.exerciseButton = (Button) convertView.findViewById(AppResources.ViewIdResources.btn_r1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ExerciseViewHolder) convertView.getTag();
		}

        // mode 0 fills in only the first three rows
        if (mode == 0) {
            if (position < 3) {
                // Numbering is 1-based: position 0 reads "1." followed by the name and then the
                // expiry date.
                viewHolder.contentText.setText(String.format(Locale.getDefault(),
                        "%d.%s到期日%s", (position + 1), this.orders.get(position).name, this.orders.get(position).expiryDate));
            } else {
                // Blanking matters because a recycled row may still show text from the position it
                // showed before.
                viewHolder.contentText.setText("");
            }
        } else if (mode == 1) {
            viewHolder.contentText.setText(String.format(Locale.getDefault(),
                    "%d.%s到期日%s", (position + 1), this.orders.get(position).name, this.orders.get(position).expiryDate));
        }

        viewHolder.exerciseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured on each bind, so a recycled button opens the record now at
                // its position, not an earlier one.
                Intent intent = new Intent(context, ExerciseActivity.class);
                intent.putExtra("select_item", orders.get(position));
                context.startActivity(intent);
            }
        });

		return convertView;
	}

	public final class ExerciseViewHolder {

		public TextView contentText;
		public Button exerciseButton;
	}
}
