/*
 * Shows the app-wide watch list app.mZxStockInfos in a drag-sort list and lets the user reorder it
 * by dragging. A drop moves the item inside that shared list and hands the list back to the
 * adapter. onDestroy saves the whole list as JSON under zx_data, so the new order outlives the
 * screen.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.adapter.ZxManageAdapter;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.view.dslv.DragSortController;
import com.sellalia.view.dslv.DragSortListView;

/**
 * 自选拖拽排序界面
 */
public class ManageZxActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private DragSortListView dragListView;

    private ZxManageAdapter stockAdapter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_manage_zx);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(AppResources.ViewIdResources.tv_title);
        dragListView = findViewById(AppResources.ViewIdResources.dslv);

        // One controller serves as both float view manager and touch listener, with drags tied to
        // the iv_handle view in each row.
        DragSortController controller = createFloatController(dragListView);

        dragListView.setFloatViewManager(controller);
        dragListView.setOnTouchListener(controller);
        dragListView.setDragEnabled(true);
        dragListView.setDropListener(dropListener);
    }

    @Override
    protected void initData() {
        titleView.setText(AppResources.StringResources.ql_title_manage_zx);
        stockAdapter = new ZxManageAdapter(this);
        stockAdapter.setItems(app.mZxStockInfos);
        dragListView.setAdapter(stockAdapter);
    }

    @Override
    protected void initListeners() {
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Only the back view gets this listener, so any click here closes the screen.
        finish();
    }

    private final DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop at the same index changes nothing. Otherwise the item is removed and then
            // inserted, so dragging index 0 to 2 in [A, B, C] gives [B, C, A].
            if (from != to) {
                OrderStatusInfo item = app.mZxStockInfos.get(from);
                app.mZxStockInfos.remove(from);
                app.mZxStockInfos.add(to, item);
                stockAdapter.setItems(app.mZxStockInfos);
            }
        }
    };

    private DragSortController createFloatController(DragSortListView listView) {
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(AppResources.ViewIdResources.iv_handle);
        controller.setRemoveEnabled(true);
        controller.setDragInitMode(0);
        return controller;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saved on every close, whether or not the order changed, by serializing the shared list
        // with Gson.
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
    }
}
