/*
 * Hosts two tabs for option exercise, each a fragment in the fl_content container, switched by a
 * RadioGroup. initData builds the fragment list and checks the first radio button.
 * onCheckedChanged hides the current fragment, adds the chosen one on first use and shows it, so
 * fragments are added lazily and never removed. currentIndex records the shown tab, with -1
 * meaning none is shown yet.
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
import com.sellalia.fragment.AutoExerciseFragment;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.fragment.ExerciseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明:期权行权
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private int currentIndex = -1;
    private List<BaseFragment> fragments;
    private RadioGroup tabGroup;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_exercise);
    }

    @Override
    protected void initViews() {
        tabGroup = (RadioGroup) findViewById(ViewIdResources.rg_tab);
        ((TextView) findViewById(ViewIdResources.tv_title)).setText("行权");
        // When the value stored under 'login'/'qsdm' is 13, the tab bar is hidden so the user
        // cannot switch tabs.
        if(iniFile.getInt("login","qsdm",0) == 13){
            tabGroup.setVisibility(View.GONE);
        }else {
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        initApp();
        // Checking the first child marks tab 0 in the group. If that child is not a RadioButton,
        // nothing is checked.
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            radioButton.setChecked(true);
        }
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
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than rbtn_1 maps to position 1.
        int position = checkedId == ViewIdResources.rbtn_1 ? 0 : 1;

        // Re-selecting the tab already shown does nothing.
        if (currentIndex != position) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (currentIndex != -1) {
                // The previous fragment is hidden, not removed, so its state survives switching
                // back.
                ft.hide(fragments.get(currentIndex));
            }
            if (!fragments.get(position).isAdded()) {
                ft.add(ViewIdResources.fl_content, fragments.get(position));
            }
            ft.show(fragments.get(position)).commit();
            currentIndex = position;
        }
    }

    // 创建各页签的Fragment
    private void initApp() {
        removeRestoredFragments(ViewIdResources.fl_content);
        // fragments must be filled before any check change, because onCheckedChanged indexes it at
        // position 0 or 1.
        fragments = new ArrayList<>();
        ExerciseFragment exerciseFragment = new ExerciseFragment();
        AutoExerciseFragment autoExerciseFragment = new AutoExerciseFragment();

        fragments.add(exerciseFragment);
        fragments.add(autoExerciseFragment);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
