/*
 * Lets the user reorder the quote table's column field ids by dragging, and saves the order when
 * the screen is destroyed. The list loaded from preferences in initData is the same list that the
 * drop listener mutates and the adapter displays. onDestroy writes it back and sets a flag.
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

public class HybjFiledManageActivity extends BaseActivity {

    private FileManageAdapter fieldAdapter;
    private DragSortListView dragListView;
    private List<Integer> fieldIds;
    /**
     * Moves the id at index from to index to: with [a,b,c], from 0 and to 2, removing gives [b,c]
     * and inserting at 2 gives [b,c,a]. The list is then handed back to the adapter; equal indices
     * change nothing.
     */
    private final DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                int selectIndex = fieldIds.get(from);
                fieldIds.remove(from);
                fieldIds.add(to, selectIndex);
                fieldAdapter.setItems(fieldIds);
            }
        }
    };

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_txbj_filedmanage);
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(ViewIdResources.tv_title);
        title.setText("合约报价字段管理");

        dragListView = (DragSortListView) findViewById(ViewIdResources.dslv);

        DragSortController controller = createFloatViewManager(dragListView);
        dragListView.setFloatViewManager(controller);
        dragListView.setOnTouchListener(controller);

        dragListView.setDragEnabled(true);
        dragListView.setDropListener(dropListener);
    }

    @Override
    protected void initData() {
        fieldIds = app.spUtils.getHybjFields();
        fieldAdapter = new FileManageAdapter(context);
        fieldAdapter.setItems(fieldIds);

        dragListView.setAdapter(fieldAdapter);
    }

    /**
     * Drags start from the view with id iv_handle, removal is enabled, and drag init mode 0 is
     * passed through as is.
     */
    private DragSortController createFloatViewManager(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(ViewIdResources.iv_handle);
        controller.setRemoveEnabled(true);
        controller.setDragInitMode(0);
        return controller;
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saved on every destroy whether or not anything moved; HybjActivity reads the same ids
        // through getHybjFields.
        app.spUtils.saveHybjFields(fieldIds);
        app.spUtils.putBoolean("hybj_is_save", true);
    }
}
