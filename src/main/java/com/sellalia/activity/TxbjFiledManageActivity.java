/*
 * Lets the user reorder the T-quote field list, a list of Integer ids from
 * spUtils.getTxbjFieldOrder, shown by FileManageAdapter in a DragSortListView. Drags start from
 * each row's iv_handle view. Each drop moves one id within fieldOrder and hands the list back to
 * the adapter. The final order, plus "txbj_is_save" set to true, is written to preferences in
 * onDestroy, so any way of leaving the screen keeps the changes.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.FileManageAdapter;
import com.sellalia.view.dslv.DragSortController;
import com.sellalia.view.dslv.DragSortListView;

import java.util.List;

public class TxbjFiledManageActivity extends BaseActivity {

    private FileManageAdapter fieldAdapter;
    private DragSortListView dragListView;
    private List<Integer> fieldOrder;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_txbj_filedmanage);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(ViewIdResources.tv_title)).setText("T型报价字段管理");

        dragListView = (DragSortListView) findViewById(ViewIdResources.dslv);
        // The controller is both the float-view manager and the touch listener, so it sees the
        // touches that start drags.
        DragSortController controller = createFloatViewManager(dragListView);
        dragListView.setFloatViewManager(controller);
        dragListView.setOnTouchListener(controller);
        dragListView.setDragEnabled(true);
        dragListView.setDropListener(dropListener);
    }

    @Override
    protected void initData() {
        fieldOrder = app.spUtils.getTxbjFieldOrder();
        fieldAdapter = new FileManageAdapter(context);
        fieldAdapter.setItems(fieldOrder);
        dragListView.setAdapter(fieldAdapter);
    }

    @Override
    protected void initListeners() {
        findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    /**
     * Drags start only from the iv_handle view in each row, and removal is enabled on the
     * controller.
     */
    private DragSortController createFloatViewManager(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(ViewIdResources.iv_handle);
        controller.setRemoveEnabled(true);
        controller.setDragInitMode(0);
        return controller;
    }

    private final DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                // remove(int) removes by position, not by value, which matters on a List<Integer>.
                // Example: moving 0 to 2 on [a,b,c,d] gives [b,c,d], then [b,c,a,d].
                int temp = fieldOrder.get(from);
                fieldOrder.remove(from);
                fieldOrder.add(to, temp);
                fieldAdapter.setItems(fieldOrder);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves in onDestroy, so the order is stored whether the user leaves with back or the
        // title's back text.
        app.spUtils.saveTxbjFieldOrder(fieldOrder);
        app.spUtils.putBoolean("txbj_is_save", true);
    }
}
