/*
 * Edits chart settings kept as one JSON object under the preference key "k_setingdata": a
 * multi-chart mode string in endValue, an on/off flag in startValue, a period code in
 * selectedIndex with its picker position in defaultPeriodIndex, and one cycle list per period code
 * chosen by six switches. initData reads the stored object and pushes it into the radio group, the
 * main switch, the period label and the cycle switches. Each change handler reloads the object,
 * changes its own field and writes the whole object back. switchChecked and selectedCycles mirror
 * the cycle switches for the current period code, and initScreenSize reloads them whenever that
 * code changes.
 */
package com.sellalia.gf.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.bean.ChartSettings;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.view.MarketPickerPopup;
import com.sellalia.view.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * initData and initListeners use the views looked up in initViews, so that hook must have run
 * before either of them.
 */
public class KlingSetingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG =KlingSetingActivity.class.getSimpleName();

    //标题栏相关
    private TextView backButton;
    private TextView titleText;
    //多图设置模式
    private RadioGroup modeRadioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    //k线标志设置
    private SwitchView klineSwitch;
    //k线周期设置
    private TextView klineTermText;
    private RelativeLayout klineTermLayout;
    //k线周期切换
    private SwitchView switch5;
    /**
     * With switch5, these six switches match switchChecked indices 0 to 5 and the cycle strings
     * "5", "10", "20", "42", "60" and "120", in that order.
     */
    private SwitchView switch10;
    private SwitchView switch20;
    private SwitchView switch42;
    private SwitchView switch60;
    private SwitchView switch120;
    //自定义弹窗
    MarketPickerPopup klineTermPopup;

    //SwitchButton数组
    public boolean[] switchChecked = {false,false,false,false,false,false};
    //多图模式选中项
    public String modeChoice;
    //k线上的标志
    public String klineSwitchState;
    //保存周期代码
    public int periodType;
    //周期选择项
    public int periodIndex;
    //保存选中的kLine周期
    public List<String> selectedCycles = new ArrayList<>();
    //保存K线设置数据
    ChartSettings settings;


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_klineseting);
    }

    @Override
    protected void initViews() {
        backButton=(TextView)findViewById(ViewIdResources.tv_back);
        titleText=(TextView)findViewById(ViewIdResources.tv_title);

        //多图设置模式相关
        modeRadioGroup=(RadioGroup)findViewById(ViewIdResources.radiogroup);
        radioButton1=(RadioButton)findViewById(ViewIdResources.radiobtn_1);
        radioButton2=(RadioButton)findViewById(ViewIdResources.radiobtn_2);
        radioButton3=(RadioButton)findViewById(ViewIdResources.radiobtn_3);

        //K线设置相关
        klineSwitch=(SwitchView)findViewById(ViewIdResources.switchButton);
        klineTermLayout=(RelativeLayout)findViewById(ViewIdResources.re_klineterm);
        klineTermText=(TextView)findViewById(ViewIdResources.tv_klineterm);

        //K线周期设置
        switch5=(SwitchView)findViewById(ViewIdResources.switchButton5);
        switch10=(SwitchView)findViewById(ViewIdResources.switchButton10);
        switch20=(SwitchView)findViewById(ViewIdResources.switchButton20);
        switch42=(SwitchView)findViewById(ViewIdResources.switchButton42);
        switch60=(SwitchView)findViewById(ViewIdResources.switchButton60);
        switch120=(SwitchView)findViewById(ViewIdResources.switchButton120);
    }

    @Override
    protected void initExtra() { }

    @Override
    protected void initData() {
        titleText.setText("k线设置");

        //初始化设置 多图模式 k线开关 k线周期

        settings=loadSettings();
        // Copies the stored mode, flag, period code and picker position into the fields that the
        // handlers later overwrite and save.
        modeChoice=settings.endValue;
        klineSwitchState=settings.startValue;
        periodType=settings.selectedIndex;
        periodIndex=settings.defaultPeriodIndex;
        DebugLog.logDebug("k线信息", "k线信息------------------："+settings.toString());
        //选中多图模式
        modeChoice=settings.endValue;
        // Expects a stored settings object whose endValue and startValue are not null, because
        // checkModeRadio and setKlineSwitch switch on these strings.
        checkModeRadio(modeChoice);
        //k线状态
        klineSwitchState=settings.startValue;
        setKlineSwitch(klineSwitchState);
        //k线周期
        periodType=settings.selectedIndex;
        // Unknown codes fall back to the day label inside periodName, so the row still shows text.
        klineTermText.setText(periodName(periodType));

        //按当前周期刷新均线开关
        initScreenSize();
    }

    //加载k线设置信息
    private ChartSettings loadSettings() {
        // Each call parses a new ChartSettings from preferences, so every handler works on the
        // latest saved state and not on an older copy in the settings field.
        return new Gson().fromJson(PrefsUtils.getInstance(context).getString("k_setingdata"), ChartSettings.class);
    }
    //保存k线设置
    private void saveSettings(ChartSettings settings) {
        // Overwrites the whole JSON string, so callers must load, change and save within one step,
        // or they would drop fields that other handlers saved.
        PrefsUtils.getInstance(context).putString("k_setingdata", new Gson().toJson(settings));
    }

    @Override
    protected void initListeners() {
        //标题栏相关
        backButton.setOnClickListener(this);
        //K线周期切换
        klineTermLayout.setOnClickListener(this);
        //SwitchButton 开关
        SwitchListener switchListener = new SwitchListener();
        // One listener serves all seven switches and tells them apart by view id.
        klineSwitch.setOnStateChangedListener(switchListener);
        switch5.setOnStateChangedListener(switchListener);
        switch10.setOnStateChangedListener(switchListener);
        switch20.setOnStateChangedListener(switchListener);
        switch42.setOnStateChangedListener(switchListener);
        switch60.setOnStateChangedListener(switchListener);
        switch120.setOnStateChangedListener(switchListener);
        //RadioButton 单选按钮
        modeRadioGroup.setOnCheckedChangeListener(new RadioModeListener());
    }

    @Override
    protected void onHandleMessage(Message msg) { }

    //RadioGroup 监听类
    public class RadioModeListener implements RadioGroup.OnCheckedChangeListener{
        //onCheckedChanged():点击RadioButton按钮时所调用的方法
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //获取变更后的选中项的ID
            int radioButtonId = checkedId;

            //根据ID设置多图模式
            if(radioButtonId==ViewIdResources.radiobtn_1){
                // Radio buttons 1 to 3 map to the mode strings "0" to "2", the same values that
                // checkModeRadio reads back. An id outside these keeps the previous modeChoice,
                // which is still saved below.
                modeChoice="0";
            }
            else if(radioButtonId==ViewIdResources.radiobtn_2){
                modeChoice="1";
            }
            else if(radioButtonId==ViewIdResources.radiobtn_3){
                modeChoice="2";
            }
            // 保存多图模式
            settings=loadSettings();
            // Only endValue changes; the flag, period and cycle lists come from the reload just
            // before it and are written back unchanged.
            settings.endValue=modeChoice;
            saveSettings(settings);
        }
    }
    //SwitchView  监听类
    public class SwitchListener implements SwitchView.OnStateChangedListener{
        @Override
        public void onSwitchOn(View v) {
            // The main switch saves its flag "1" at once, while each cycle switch only sets its
            // switchChecked slot; initApp below turns that array into the saved list.
            int id=v.getId();
            if(id==ViewIdResources.switchButton){
                klineSwitch.setOpened(true);
                klineSwitchState="1";
                //保存k线开关数据
                settings=loadSettings();
                settings.startValue=klineSwitchState;
                saveSettings(settings);
            }
            else if(id==ViewIdResources.switchButton5){
                switchChecked[0]=true;
                switch5.setOpened(true);
            }
            else if(id==ViewIdResources.switchButton10){
                switchChecked[1]=true;
                switch10.setOpened(true);
            }
            else if(id==ViewIdResources.switchButton20){
                switchChecked[2]=true;
                switch20.setOpened(true);
            }
            else if(id==ViewIdResources.switchButton42){
                switchChecked[3]=true;
                switch42.setOpened(true);
            }
            else if(id==ViewIdResources.switchButton60){
                switchChecked[4]=true;
                switch60.setOpened(true);
            }
            else if(id==ViewIdResources.switchButton120){
                switchChecked[5]=true;
                switch120.setOpened(true);
            }
            // Runs after every branch, including the main switch, so the current period's cycle
            // list is rewritten from switchChecked on every toggle.
            initApp();
        }

        @Override
        public void onSwitchOff(View v) {
            // Mirrors onSwitchOn: the main switch saves flag "0", and each cycle switch clears its
            // slot before initApp saves the list.
            int id=v.getId();
            if(id==ViewIdResources.switchButton){
                klineSwitch.setOpened(false);
                klineSwitchState="0";
                //保存k线开关数据
                settings=loadSettings();
                settings.startValue=klineSwitchState;
                saveSettings(settings);
            }
            else if(id==ViewIdResources.switchButton5){
                switchChecked[0]=false;
                switch5.setOpened(false);
            }
            else if(id==ViewIdResources.switchButton10){
                switchChecked[1]=false;
                switch10.setOpened(false);
            }
            else if(id==ViewIdResources.switchButton20){
                switchChecked[2]=false;
                switch20.setOpened(false);
            }
            else if(id==ViewIdResources.switchButton42){
                switchChecked[3]=false;
                switch42.setOpened(false);
            }
            else if(id==ViewIdResources.switchButton60){
                switchChecked[4]=false;
                switch60.setOpened(false);
            }
            else if(id==ViewIdResources.switchButton120){
                switchChecked[5]=false;
                switch120.setOpened(false);
            }
            initApp();
        }
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Leaving saves nothing more, because every change was already written when it was made.
        if (id == ViewIdResources.tv_back) finish();
        else if(id==ViewIdResources.re_klineterm){
            // The order of these labels sets the picker positions 0 to 7 that getPeriodIndex and
            // applyPeriodIndex translate to and from period codes.
            List<String> list=new ArrayList<String>();
            list.add("5分钟线");
            list.add("15分钟线");
            list.add("30分钟线");
            list.add("60分钟线");
            list.add("日线");
            list.add("周线");
            list.add("月线");
            list.add("年线");
            // The popup opens at the position derived from the stored code. On selection, the
            // label takes the chosen text, and applyPeriodIndex stores the matching code.
            klineTermPopup=MarketPickerPopup.getInstance(context, list, new MarketPickerPopup.MarketPickerListener() {
                @Override
                public void onItemSelected(String text, int position) {
                    klineTermText.setText(text);
                    applyPeriodIndex(position);
                }
            },getPeriodIndex());
            klineTermPopup.show(klineTermLayout);
        }
    }

    //自定义弹窗 --图形位置顺序和集合没关系，自行制定规则
    private int getPeriodIndex(){
        // Inverse of applyPeriodIndex, reading the stored selectedIndex rather than the periodType
        // field. For example, code 5 gives position 3, the "60分钟线" entry. Code 4 and any unknown
        // code both give position 0.
        int xt=0;
        settings=loadSettings();
        switch (settings.selectedIndex){
            case 5:
                xt=3;
                break;
            case 7:
                xt=2;
                break;
            case 6:
                xt=1;
                break;
            case 1:
                xt=4;
                break;
            case 2:
                xt=5;
                break;
            case 3:
                xt=6;
                break;
            case 12:
                xt=7;
                break;
            default:
                break;
        }
        return xt;
    }
    /**
     * Turns a picker position into a period code and keeps the position as periodIndex. For
     * example, position 2 gives code 7 and index 2. A position outside 0 to 7 keeps the previous
     * values, which are saved again unchanged.
     */
    private void applyPeriodIndex(int xd){
        switch (xd){
            case 0:
                periodType=4;
                periodIndex=0;
                break;
            case 1:
                periodType=6;
                periodIndex=1;
                break;
            case 2:
                periodType=7;
                periodIndex=2;
                break;
            case 3:
                periodType=5;
                periodIndex=3;
                break;
            case 4:
                periodType=1;
                periodIndex=4;
                break;
            case 5:
                periodType=2;
                periodIndex=5;
                break;
            case 6:
                periodType=3;
                periodIndex=6;
                break;
            case 7:
                periodType=12;
                periodIndex=7;
                break;
            default:
                break;
        }
        //保存修改之后的数据
        settings=loadSettings();
        settings.selectedIndex=periodType;
        settings.defaultPeriodIndex=periodIndex;
        saveSettings(settings);
        // Must follow the save, because initScreenSize reads the new code from storage before
        // loading that code's cycle switches.
        initScreenSize();
    }
    //k 线周期转字符
    private String periodName(int PeriodType){
        // Uses the same code-to-label pairs as the picker list. Code 1 and any unknown code both
        // yield "日线".
        String ts="日线";
        switch (PeriodType){
            case 1:
                ts="日线";
                break;
            case 2:
                ts="周线";
                break;
            case 3:
                ts="月线";
                break;
            case 12:
                ts="年线";
                break;
            case 4:
                ts="5分钟线";
                break;
            case 5:
                ts="60分钟线";
                break;
            case 6:
                ts="15分钟线";
                break;
            case 7:
                ts="30分钟线";
                break;
            default:
                break;
        }
        return ts;
    }

    //选中K线显示设置
    public void initApp(){
        //保存 选中的 K 线周期
        selectedCycles.clear();
        // Builds the list in fixed switch order whatever order the switches were toggled in. For
        // example, switches 5, 20 and 120 on give ["5","20","120"]. With all switches off, the
        // saved list is empty.
        for(int i=0;i<switchChecked.length;i++){
            switch (i){
                case 0:
                    if(switchChecked[0]){selectedCycles.add("5");}
                    break;
                case 1:
                    if(switchChecked[1]){selectedCycles.add("10");}
                    break;
                case 2:
                    if(switchChecked[2]){selectedCycles.add("20");}
                    break;
                case 3:
                    if(switchChecked[3]){selectedCycles.add("42");}
                    break;
                case 4:
                    if(switchChecked[4]){selectedCycles.add("60");}
                    break;
                case 5:
                    if(switchChecked[5]){selectedCycles.add("120");}
                    break;
                default:break;
            }
        }
        //保存K线设置修改之后的数据
        settings=loadSettings();
        // Each period code keeps its own cycle list: 4→ma1, 6→ma2, 7→ma3, 5→ma4, 1→ma5, 2→ma6, 3→ma7 and 12→ma8.
        // For example, with the 5 and 60 switches on under code 7, ma3Periods becomes ["5","60"]. An
        // unknown code stores no list, but the settings are still written back.
        switch (settings.selectedIndex){
            case 5:
                // Stores a separate copy, so later clearing or refilling selectedCycles does not
                // change the list held in settings.
                settings.ma4Periods=deepCopy(selectedCycles);
                break;
            case 7:
                settings.ma3Periods=deepCopy(selectedCycles);
                break;
            case 6:
                settings.ma2Periods=deepCopy(selectedCycles);
                break;
            case 4:
                settings.ma1Periods=deepCopy(selectedCycles);
                break;
            case 1:
                settings.ma5Periods=deepCopy(selectedCycles);
                break;
            case 2:
                settings.ma6Periods=deepCopy(selectedCycles);
                break;
            case 3:
                settings.ma7Periods=deepCopy(selectedCycles);
                break;
            case 12:
                settings.ma8Periods=deepCopy(selectedCycles);
                break;
            default:
                break;
        }
        // Saving writes only the current code's list anew; the other seven lists come back as they
        // were loaded.
        saveSettings(settings);
    }

    //List<String> 深度复制
    private List<String> deepCopy(List<String> src){
        // A null src comes back as null, since Gson leaves a null field out of the JSON it writes.
        // An empty list comes back as a new empty list.
        ChartSettings chartSettings=new ChartSettings();
        chartSettings.ma5Periods=src;
        String str=new Gson().toJson(chartSettings);
        // Copies by a Gson round trip through field ma5Periods of a scratch ChartSettings, so the result is
        // a freshly parsed list of the same strings.
        return new Gson().fromJson(str,ChartSettings.class).ma5Periods;
    }

    //初始化k线显示
    public void initScreenSize(){
        // Picks the cycle list with the same code-to-field table that initApp uses to save it. An
        // unknown code leaves the switches and switchChecked as they were.
        settings=loadSettings();
        switch (settings.selectedIndex){
            case 5:
                applyCycleSwitches(settings.ma4Periods);
                break;
            case 7:
                applyCycleSwitches(settings.ma3Periods);
                break;
            case 6:
                applyCycleSwitches(settings.ma2Periods);
                break;
            case 4:
                applyCycleSwitches(settings.ma1Periods);
                break;
            case 1:
                applyCycleSwitches(settings.ma5Periods);
                break;
            case 2:
                applyCycleSwitches(settings.ma6Periods);
                break;
            case 3:
                applyCycleSwitches(settings.ma7Periods);
                break;
            case 12:
                applyCycleSwitches(settings.ma8Periods);
                break;
            default:
                break;
        }
    }

    //在选中的时候 修改 相关的 按钮
    public void applyCycleSwitches(List<String> src){
        //首先关闭所有的K线周期按钮
        closeAllCycleSwitches();
        // Both the views and the array are reset before reopening, so a cycle missing from src
        // ends up off in both.
        switchChecked[0]=false;
        switchChecked[1]=false;
        switchChecked[2]=false;
        switchChecked[3]=false;
        switchChecked[4]=false;
        switchChecked[5]=false;
        // Keeps src itself rather than a copy, so the next initApp clears this loaded list before
        // it refills it. src must not be null, because its size is read with no check.
        selectedCycles=src;
        for(int i=0;i<src.size();i++){
            // Strings outside the six known cycles, such as "30", are ignored, and a repeated
            // entry just reopens the same switch.
            switch (src.get(i)){
                case "5":
                    switchChecked[0]=true;
                    switch5.setOpened(true);//开启 5
                    break;
                case "10":
                    switchChecked[1]=true;
                    switch10.setOpened(true);//开启 10
                    break;
                case "20":
                    switchChecked[2]=true;
                    switch20.setOpened(true);//开启 20
                    break;
                case "42":
                    switchChecked[3]=true;
                    switch42.setOpened(true);//开启 42
                    break;
                case "60":
                    switchChecked[4]=true;
                    switch60.setOpened(true);//开启 60
                    break;
                case "120":
                    switchChecked[5]=true;
                    switch120.setOpened(true);//开启 120
                    break;
                default:
                    break;
            }
        }
    }

    //关闭所有的K线周期按钮
    public void closeAllCycleSwitches(){
        // Changes only the views; callers that need switchChecked to match must clear it
        // themselves, as applyCycleSwitches does.
        switch5.setOpened(false); //关闭 5
        switch10.setOpened(false); //关闭 10
        switch20.setOpened(false); //关闭 20
        switch42.setOpened(false); //关闭 42
        switch60.setOpened(false); //关闭 60
        switch120.setOpened(false); //关闭 120
    }

    //自定义切换多图模式
    public void checkModeRadio(String choice){
        // Selects the radio button for mode "0", "1" or "2". Other strings leave the group as it
        // is, and a null choice throws when the switch reads it.
        switch (choice){
            case "0":
                modeRadioGroup.check(ViewIdResources.radiobtn_1);
                break;
            case "1":
                modeRadioGroup.check(ViewIdResources.radiobtn_2);
                break;
            case "2":
                modeRadioGroup.check(ViewIdResources.radiobtn_3);
                break;
            default:break;
        }
    }
    //设置K线开关状态
    public void setKlineSwitch(String ks){
        // Only "0" and "1" change the switch; any other flag leaves it in its current state.
        switch (ks){
            case "0":
                klineSwitch.setOpened(false);//设置为关闭
                break;
            case "1":
                klineSwitch.setOpened(true); //设置为开启
                break;
            default:break;
        }
    }
}
