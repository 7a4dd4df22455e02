/*
 * Builds a dialog that works either as a one-line text input, as a single-choice list or as a
 * frame around a view the caller supplies, and reports the result through ChoiceListener. The
 * caller picks the mode and data with one of the show* methods, and may set a title, before the
 * dialog is first shown. onCreate then inflates the layout, binds the widgets and reads those
 * fields once to decide what is visible. A tap on a list row or on the confirm button dismisses
 * the dialog and then calls the listener; ChoiceAdapter draws the rows from the shared items array
 * and selectedIndex.
 */
package com.sellalia.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;

/**
 * 统一的对话框
 * *方法必须在onCreate()之前调用
 */

public class MultiChoiceDialog extends Dialog implements View.OnClickListener {

    /**
     * Mode values read by onCreate and onClick. mode starts at 0, which matches no case, so a
     * dialog shown without a show* call keeps the inflated layout as it is, and its confirm button
     * calls no listener.
     */
    private static final int MODE_INPUT = 1;
    private static final int MODE_SINGLE_CHOICE = 2;
    private static final int MODE_CUSTOM = 3;

    // fields
    private int mode = 0;   // 窗口模式
    private String titleText = "";  // 窗口标题
    private ChoiceListener listener;    // 监听器
    private EditText inputView;    // 输入框
    private String[] items; // 用于单选的值
    private String inputText;   // 单行输入的值
    /**
     * selectedIndex is the row that gets the selected icon and that the list scrolls to. It stays
     * 0 unless showSelectionAt sets it, so plain showSelection marks the first row.
     */
    private int selectedIndex;  // 当前被选择项的索引
    private View customView;  // 自定义视图
    /**
     * A value of -1 means "leave as the layout has it": gravity -1 keeps the row labels' own
     * gravity, and listHeight -1 keeps the list's own height. Any other listHeight becomes a fixed
     * height in pixels at full width.
     */
    private int gravity = -1;
    private int reservedValue = -1;
    private int listHeight = -1;

    // layouts
    private View dividerView;   // 分隔线
    private LinearLayout groupLayout;   // 布局组
    private LinearLayout buttonLayout;  // 按钮布局
    private LinearLayout titleLayout;   // 标题布局
    private TextView titleView; // 标题
    private ListView listView;  // 列表

    public MultiChoiceDialog(Context context) {
        super(context);
        // Window features have to be requested before content is set, and content is only set
        // later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 去掉标题栏
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.ql_dialog_multifunction);  // 初始化布局及控件
        bindViews();
        titleView.setText(titleText);   // 设置标题
        switch (mode) {
            case MODE_INPUT:
                inputView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                // 设值
                listView.setVisibility(View.GONE);
                inputView.setText(inputText);
                // The cursor goes to the length of the trimmed text, so for "12" it lands after
                // the last digit, but for "  12" it lands at 2, right after the leading spaces.
                // inputText must be non-null here because trim is called on it.
                inputView.setSelection(inputText.trim().length());
                break;
            case MODE_SINGLE_CHOICE:  // 显示单选列表
                inputView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                // An empty or null title hides the whole title row, so no blank header shows above
                // the list.
                if(TextUtils.isEmpty(titleText))
                    titleLayout.setVisibility(View.GONE);
                else
                    titleLayout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                ChoiceAdapter adapter = new ChoiceAdapter();
                listView.setAdapter(adapter);   // 置入适配器
                // 设置高度
                if(listHeight != -1) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
                    listView.setLayoutParams(params);
                }
                listView.setSelection(selectedIndex);
                // 设置监听器
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                        // The dialog is dismissed before the listener runs. The listener receives
                        // the row's text and position; for example, tapping the third row of
                        // {"A","B","C"} gives ("C", 2).
                        dismiss();
                        listener.onSelected(items[position], position);
                    }
                });
                break;
            case MODE_CUSTOM:
                // A null customView leaves the layout untouched. Otherwise the view is appended to
                // the group layout and the button row is shown, so the user can confirm or cancel.
                if(customView != null) { // 显示自定义视图
                    groupLayout.addView(customView);
                    buttonLayout.setVisibility(View.VISIBLE);
                    inputView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 初始化布局及控件
     */
    private void bindViews() {
        // Looks each widget up once by resource id. onCreate and onClick use these fields, so this
        // has to run right after setContentView.
        titleView= (TextView) findViewById(ViewIdResources.tv_title);
        groupLayout = (LinearLayout) findViewById(ViewIdResources.ll_group);
        buttonLayout= (LinearLayout) findViewById(ViewIdResources.ll_button);
        titleLayout = (LinearLayout) findViewById(ViewIdResources.ll_title);
        inputView = (EditText) findViewById(ViewIdResources.et_input);
        listView = (ListView) findViewById(ViewIdResources.lv_chose);
        dividerView = findViewById(ViewIdResources.divider_line);
        Button cancelButton = (Button) findViewById(ViewIdResources.btn_cancel);
        Button confirmButton = (Button) findViewById(ViewIdResources.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 响应菜单的点击事件
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
        // Both buttons dismiss first. Only confirm then reports a value, and mode decides which
        // value.
        int id = v.getId();
        if (id == ViewIdResources.btn_cancel) {
            dismiss();
        } else if (id == ViewIdResources.btn_confirm) {
            dismiss();
            switch (mode) {
                case MODE_INPUT:
                    // Input mode reports the trimmed text with index 0; for example, " 5 " becomes
                    // "5".
                    listener.onSelected(inputView.getText().toString().trim(), 0);
                    break;
                case MODE_SINGLE_CHOICE:
                    listener.onSelected(inputView.getText().toString().trim(), 0);
                    break;
                case MODE_CUSTOM:
                    // Custom mode has no value of its own, so the listener gets an empty string
                    // and 0.
                    listener.onSelected("", 0);
                    break;
            }
        }
    }

    /**
     * 显示默认选中的选择列表
     * @param items 待显示的集
     * @param selectedIndex 选中的索引
     * @param listener 监听器
     */
    public void showSelectionAt(String[] items, int selectedIndex, ChoiceListener listener) {
        // Only stores the arguments and switches to single-choice mode; nothing appears until the
        // dialog itself is shown.
        this.mode = MODE_SINGLE_CHOICE;
        this.selectedIndex = selectedIndex;
        this.items = items;
        this.listener = listener;
    }

    /**
     * 显示选择列表
     *
     * @param items    待显示的集
     * @param listener 监听器
     */
    public void showSelection(String[] items, ChoiceListener listener) {
        this.mode = MODE_SINGLE_CHOICE;
        this.items = items;
        this.listener = listener;
    }

    /**
     * 显示选择列表
     *
     * @param gravity  对其方式
     * @param items    待显示的集
     * @param listener 监听器
     */
    public void showSelectionWithGravity(int gravity, String[] items, ChoiceListener listener) {
        this.mode = MODE_SINGLE_CHOICE;
        this.items = items;
        this.listener = listener;
        // gravity is applied to each row label when ChoiceAdapter inflates a new row.
        this.gravity = gravity;
    }

    /**
     * 显示带输入的对话框
     *
     * @param initValue 初始值
     * @param listener  监听器
     */
    public void showInput(String initValue, ChoiceListener listener) {
        this.mode = MODE_INPUT;
        this.listener = listener;
        this.inputText = initValue;
    }

    /**
     * The title is applied in onCreate. In single-choice mode, an empty title hides the title row.
     */
    public void setDialogTitle(String titleText){
        this.titleText = titleText;
    }

    /**
     * 显示自定义视图
     * @param customView 自定义视图
     * @param listener 监听器
     */
    public void showCustomView(View customView, ChoiceListener listener){
        // The view is added to the dialog's layout in onCreate, so it must not already have a
        // parent.
        this.mode=MODE_CUSTOM;
        this.customView=customView;
        this.listener=listener;
    }

    /**
     * 菜单的回调接口用于传递菜单点击的结果
     */
    public interface ChoiceListener {
        /**
         * Confirm-button callbacks pass 0 as the index in every mode; only list-row taps pass a
         * real position.
         */
        void onSelected(String text, int index);
    }

    /**
     * 定义View组件快速引用
     */
    public final class ViewHolder {
        /**
         * Keeps a row's views so that recycled rows skip findViewById. defaultIcon is captured
         * once, when the row is inflated.
         */
        public TextView label;  // 标签
        public ImageView icon;  // 图标
        public Drawable defaultIcon;  // 布局中的默认图标
    }

    /**
     * 菜单列表子项适配器
     */
    private class ChoiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count is the length of items, so items must be set before the list gets this
            // adapter.
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row: it is inflated, gravity is applied, the icon's
            // starting drawable is saved and the holder is tagged. Recycled rows reuse the tagged
            // holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), LayoutResources.ql_dialog_singlechoise_item_second, null);
                holder.label = (TextView) convertView.findViewById(ViewIdResources.text1);
                if (gravity != -1) {    //带有对齐方式属性的设置
                    holder.label.setGravity(gravity);
                }
                holder.icon = (ImageView) convertView.findViewById(ViewIdResources.ql_btn_radio_pressed);
                holder.defaultIcon = holder.icon.getDrawable();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the row at selectedIndex gets the selected icon. Other rows get back the icon
            // their layout gave them.
            if (position == selectedIndex) { // 设置选择
                holder.icon.setImageResource(DrawableIconResources.btg_icon_priority_0_selected);
            } else {
                holder.icon.setImageDrawable(holder.defaultIcon);
            }
            holder.label.setText(items[position]);  // 设置名称
            return convertView;
        }
    }

}
