/*
 * Two-tab screen for combined exercise. Tab 0 shows a HeBinExerciseFragment and tab 1 shows a
 * HeBinExerciseCancelFragment, both inside fl_content. initData builds the fragment list with
 * initApp before checking the first radio button, because onCheckedChanged indexes into that list.
 * Pages are added under the tags tab_0 and tab_1, and initApp looks those tags up so that
 * fragments the manager restores after recreation are reused instead of duplicated.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.qqtrade.fragment.HeBinExerciseCancelFragment;
import com.sellalia.qqtrade.fragment.HeBinExerciseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并行权界面
 */
public class HeBinExerciseActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Tab pages in radio-button order, filled by initApp; each index matches a tab_ tag.
     */
    private List<BaseFragment> fragments;
    private RadioGroup tabGroup;
    // 添加currentTabIndex成员变量，用来保存当前选中的tab下标，初始化为-1
    private int currentTabIndex = -1;
    private TextView titleView;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_hebinexercise);
    }

    @Override
    protected void initViews() {
        tabGroup = (RadioGroup) findViewById(ViewIdResources.rg_tab);
        titleView = (TextView) findViewById(ViewIdResources.tv_title);

        titleView.setText("合并行权");
        iniFile.getInt("login", "qsdm", 0);
        tabGroup.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Must run before the check below, so that fragments exists when onCheckedChanged reads
        // it.
        initApp();

        //设置默认选中
        View radioButton = tabGroup.getChildAt(0);
        if (radioButton instanceof RadioButton)
            ((RadioButton) radioButton).setChecked(true);
    }

    @Override
    protected void initListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        findViewById(ViewIdResources.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initExtra() {
    }

    @Override
    public void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Only tv_back is registered for clicks here, so any click closes the screen.
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        int index = -2;
        if(checkId == ViewIdResources.rbtn_1){
            index = 0;
        }else if(checkId == ViewIdResources.rbtn_2){
            index = 1;
        }
        // 如果不是同一个按钮，那么他们的index已经变化了，那么选中的index变成新的了
        // 和原来选中的就不一样了
        if (currentTabIndex != index) {
            // 获取Fragment的管理者，准备开启事务。
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // 如果currentTabIndex不等于-1说明不是第一次进入这个界面
            if (currentTabIndex != -1) {
                transaction.hide(fragments.get(currentTabIndex));
            } else {
                // 界面重建时，管理者恢复的其他Fragment也需要隐藏
                for (int i = 0; i < fragments.size(); i++) {
                    // When no page has been shown yet, including right after recreation, any
                    // restored page other than the target is hidden so two pages do not overlap.
                    // For example, with tab_0 and tab_1 both restored and index 0, tab_1 is
                    // hidden.
                    if (i != index && fragments.get(i).isAdded()) {
                        transaction.hide(fragments.get(i));
                    }
                }
            }
            /**
             * index 判断当前的被选中的Fragment对象是不是已经被添加管理者，如果没有被添加就需要加入事务
             */
            if (!fragments.get(index).isAdded()) {
                // The tag matches the findFragmentByTag lookup in initApp.
                transaction.add(ViewIdResources.fl_content, fragments.get(index), "tab_" + index);
            }
            transaction.show(fragments.get(index)).commit();// 显示需要显示的Fragment

            /*
             * 将index的值传递给currentTabIndex，
             */
            currentTabIndex = index;
        }
    }

    /**
     * Each call reuses fragments restored by the fragment manager, builds new instances for the
     * missing ones, and replaces the list.
     */
    private void initApp() {
        fragments = new ArrayList<>();
        // The cast assumes the fragment under tab_0 is a HeBinExerciseFragment. This holds because
        // onCheckedChanged adds index 0, the HeBinExerciseFragment, under that tag.
        HeBinExerciseFragment fragment1 = (HeBinExerciseFragment) getSupportFragmentManager().findFragmentByTag("tab_0");
        if (fragment1 == null) fragment1 = new HeBinExerciseFragment();
        HeBinExerciseCancelFragment fragment2 = (HeBinExerciseCancelFragment) getSupportFragmentManager().findFragmentByTag("tab_1");
        if (fragment2 == null) fragment2 = new HeBinExerciseCancelFragment();
        fragments.add(fragment1);
        fragments.add(fragment2);
    }
}
