/*
 * Hosts two child fragments, a com.sellalia.fragment.ExerciseFragment and an AutoExerciseFragment,
 * behind a two-button RadioGroup. When the base class calls loadData, it sets the title, rebuilds
 * both children and checks the first radio button, which fires onCheckedChanged and shows tab 0
 * through the child fragment manager.
 */
package com.sellalia.qqtrade.fragment;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.fragment.AutoExerciseFragment;
import com.sellalia.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ExerciseFragment extends BaseLazyFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup;
    private TextView titleView;

    private final List<BaseFragment> fragments = new ArrayList<>();
    /**
     * -1 means no child has been shown yet, so the first switch has nothing to hide.
     */
    private int currentTab = -1; //当前选中标签

    @Override
    public int getLayoutId() {
        return AppResources.LayoutResources.ql_activity_exercise;
    }

    @Override
    public void initViews() {
        tabGroup = (RadioGroup) rootView.findViewById(AppResources.ViewIdResources.rg_tab);
        titleView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_title);

        tabGroup.setOnCheckedChangeListener(this);

        rootView.findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        titleView.setText("行权");

        // When the qsdm entry of the login section is 13, the tab bar is hidden and only tab 0,
        // checked below, is ever shown.
        if (app.getMIniFile().getInt("login", "qsdm", 0) == 13) {
            tabGroup.setVisibility(View.GONE);
        } else {
            tabGroup.setVisibility(View.VISIBLE);
        }

        // The children must exist before the button is checked, because the check fires
        // onCheckedChanged, which reads fragments.
        getAccountInfo();
        View v = tabGroup.getChildAt(0);
        if (v instanceof RadioButton) {
            RadioButton button = (RadioButton) v;
            button.setChecked(true);
        }
    }

    @Override
    public void onVisibleToUser() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than rbtn_1 maps to tab 1; for example, checking rbtn_1 gives tab 0.
        int tab = checkedId == AppResources.ViewIdResources.rbtn_1 ? 0 : 1;
        // Selecting the tab that is already current does nothing.
        if (currentTab != tab) {
            FragmentTransaction supportTransaction = getChildFragmentManager().beginTransaction();
            if (currentTab != -1) {
                supportTransaction.hide(fragments.get(currentTab));
            }
            // A child is added only the first time it is selected; after that it is just hidden
            // and shown, so it keeps its state.
            if (!fragments.get(tab).isAdded()) {
                supportTransaction.add(AppResources.ViewIdResources.fl_content, fragments.get(tab));
            }
            supportTransaction.show(fragments.get(tab));
            supportTransaction.commit();
            currentTab = tab;
        }
    }

    private void getAccountInfo() {
        com.sellalia.fragment.ExerciseFragment fragment1 = new com.sellalia.fragment.ExerciseFragment();
        AutoExerciseFragment fragment2 = new AutoExerciseFragment();

        fragments.clear();
        fragments.add(fragment1);
        fragments.add(fragment2);
    }

    @Override
    public void onClick(View v) {
        // The back view is the only view registered with this listener.
        getActivity().finish();
    }
}
