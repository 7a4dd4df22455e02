/*
 * A title-less dialog whose only content is a ListView of strings. setItems fills the list and
 * sets the click handler. A click first closes the dialog and then gives the listener the string
 * and its index taken from the same array the adapter shows, so the two always match.
 */
package com.sellalia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list of strings to pick one from. Picking an item dismisses the dialog and reports the item
 * and its index.
 */
public class ListSelectDialog extends Dialog {

    /**
     * This is the whole content view; setItems attaches its adapter and click handler here.
     */
    private final ListView listView;

    public ListSelectDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = new ListView(context);
        setContentView(listView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * @param gravity  gravity of each item's text
     * @param items    the items in the order they are listed
     * @param listener told the item picked and its index
     */
    public void setItems(final int gravity, final String[] items, final OnItemSelectListener listener) {
        // Gravity is set again on each getView call, so rows that are recycled keep the requested
        // alignment. Calling setItems again replaces both the adapter and the click handler.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(gravity);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed before the listener runs, so a listener that opens another
                // dialog is not shown under this one.
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(items[position], position);
                }
            }
        });
    }

    public interface OnItemSelectListener {
        void onItemSelected(String item, int position);
    }
}
