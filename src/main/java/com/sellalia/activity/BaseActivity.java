/*
 * Abstract base screen that connects each subclass to the app's shared services before the
 * subclass builds itself. onCreate attaches the activity to the skin manager, applies the current
 * skin, takes the application singleton and its ini reader, makes sure the quote network exists
 * and measures the screen, then runs the subclass hooks in a fixed order: extra, layout, views,
 * listeners, data. Worker code reports back through the handler field, which shows or suppresses
 * error dialogs and clears the loading dialog before passing every message to onHandleMessage.
 * Event bus registration follows onResume and onPause, so network events arrive only while the
 * screen is in front.
 */
package com.sellalia.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.app.IClickCallBack;
import com.sellalia.app.IndexedValue;
import com.sellalia.app.QlMobileApp;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.receiver.NetworkChangedEvent;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.ProgressMessageDialog;

import java.util.Timer;
import java.util.TimerTask;

import cn.seldato.skin.manager.base.SkinViewFactory;
import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.loader.SkinManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity implements ISkinUpdate {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * activity is this instance and context is the application context; both stay null until
     * initApp runs in onCreate.
     */
    protected FragmentActivity activity;
    protected Context context;

    protected QlMobileApp app;
    protected IniFileReader iniFile;
    /**
     * Pixel sizes of the default display, filled once by initScreenSize during onCreate and not
     * updated afterwards.
     */
    protected int screenWidth;
    int screenHeight;
    private DialogUtils dialog;
    private ProgressMessageDialog loadingDialog;

    protected boolean isRequesting;
    /** 布局中引用皮肤颜色的控件，随皮肤换色 */
    private final SkinViewFactory skinViews = new SkinViewFactory(ColorResources.ql_text_main);
    /**
     * When a subclass sets this to true, the handler still closes the loading dialog for -100 and
     * 102 but shows no error dialog, leaving the error to onHandleMessage.
     */
    boolean isSubHandError = false;

    public ActivityHandler handler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + " isSubHandError:" + isSubHandError);
            switch (msg.what) {
                // -100 always closes the loading dialog, then shows obj as an error only if it is
                // a String.
                case -100:
                    dismissLoading();
                    if (msg.obj instanceof String && !isSubHandError) {// 显示错误框
                        showErrorDialog((String) msg.obj);
                    }
                    break;
                case 102:
                    // With the ini value login/qsdm equal to 34 and arg1 equal to 1, the loading
                    // dialog stays up and nothing is shown here; onHandleMessage still receives
                    // the message.
                    if (iniFile.getInt("login", "qsdm", 0) == 34 && msg.arg1 == 1) {

                    } else {
                        dismissLoading();
                        if (msg.obj instanceof String && !isSubHandError) {// 显示错误框
                            // These three server texts are only logged, never shown; contains()
                            // matches them anywhere inside a longer message.
                            if (((String) msg.obj).contains("不支持的功能号:[146,254]") || ((String) msg.obj).contains("结果集没有记录") || ((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                Log.d(TAG, "handleMessage: " + msg.obj);
                            } else {
                                showErrorDialog((String) msg.obj);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // arg1 of 0 or 1 keeps the loading dialog open; any other value, such as 2, closes it
            // whatever what is.
            if (0 != msg.arg1 && 1 != msg.arg1)
                dismissLoading();
            onHandleMessage(msg);
        }
    };

    /**
     * 设置布局
     */
    protected abstract void initLayout(Bundle savedInstanceState);

    /**
     * 处理Handler消息
     */
    protected abstract void onHandleMessage(Message msg);

    /**
     * 初始化View
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化监听器
     */
    protected abstract void initListeners();

    /**
     * 初始化其他
     */
    protected abstract void initExtra();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The skin is attached and applied before the subclass hooks, and initApp runs before them
        // too because the hooks may use app, iniFile and the screen size it fills in.
        SkinManager.getInstance().attach(this);
        onThemeUpdate();
        initApp();
        initExtra();
        initLayout(savedInstanceState);// 设置布局
        initViews();
        initListeners();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(IndexedValue event) {
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // skinViews gets the first chance to build each inflated view so it can recolour it on
        // skin changes; null falls back to normal inflation.
        View view = skinViews.onCreateView(name, context, attrs);
        return view != null ? view : super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onThemeUpdate() {
        skinViews.apply();
        // 布局未设底色的页面显示窗口背景：取皮肤的页面底色（对话框式窗口保留主题背景）
        if (!getWindow().isFloating()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(SkinManager.getInstance().getColor(ColorResources.ql_page_bg)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attach in onCreate so the skin manager stops calling onThemeUpdate on this
        // destroyed activity.
        SkinManager.getInstance().detach(this);
    }

    private void initApp() {
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        context = this.getApplicationContext();
        activity = this;

        // The quote network is built only if absent, creating PrefsUtils lazily and feeding it the
        // saved "addr_hq" list.
        if (app.mHqNet == null) {
            if (app.spUtils == null)
                app.spUtils = PrefsUtils.getInstance(this);
            app.initHqNet(app.spUtils.getList("addr_hq"));// 初始化
        }
        initScreenSize();
    }

    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check avoids EventBus's exception on double registration; registering also delivers
        // the last sticky NetworkChangedEvent at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Unlike initApp, this also rebuilds the network when mAddrNum_hq is 0.
        if (app.mHqNet == null || app.mAddrNum_hq == 0) {
            if (app.spUtils == null)
                app.spUtils = PrefsUtils.getInstance(this);
            app.initHqNet(app.spUtils.getList("addr_hq"));// 初始化
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 网络变化
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkChangedEvent event) {
        DebugLog.logInfo(TAG, "NetworkChangedReceiver--->" + event.isConnected());
        if (app == null) {
            return;
        }
        // Re-login happens only for a logged-in user and only when the event reports a connection;
        // disconnects are just logged.
        if (!app.isQQLogined) {
            return;
        }

        DebugLog.logInfo(TAG, "NetworkChangedReceiver--->" + event.isConnected() + "  isQqLogined:" + app.isQQLogined + "  isTradeLogin:" + app.isTradeLogin);
        if (event.isConnected()) {
            // 连接成功后再次登录
            DebugLog.logInfo(TAG, "NetworkChangedReceiver--->网络连接成功,重新登录");
            ReLoginForQq.getInstance().reLogin();
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any dialog already showing is closed first, so only one is open; both buttons just dismiss
     * it, and exceptions while showing are logged rather than thrown.
     */
    void showDialog(String noticeInfo, String title, boolean isOneBtn) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(activity, noticeInfo, title, null, isOneBtn);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            DebugLog.logError("BaseActivity--->DialogShow:" + e.toString());
        }
    }

    protected void showErrorDialog(String msg) {
        // A null or empty message shows nothing; otherwise a one-button dialog with an empty
        // title.
        if (!TextUtils.isEmpty(msg))
            showDialog(msg, "", true);
    }

    /**
     * Each call replaces any visible loading dialog with a new one carrying msg.
     */
    protected void showLoading(String msg) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialog = new ProgressMessageDialog(activity, msg);
        loadingDialog.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        }, 6000);

    }

    protected void dismissLoading() {
        try {
            // Does nothing when no dialog is held, which lets the handler call it for any number
            // of messages.
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the fragments that the fragment manager restored into the container after the
     * activity was recreated, so the tab fragments built anew are not added over them.
     */
    protected void removeRestoredFragments(int containerId) {
        FragmentTransaction cleanup = getSupportFragmentManager().beginTransaction();
        for (Fragment old : getSupportFragmentManager().getFragments()) {
            // Only fragments placed in this container are removed; fragments in other containers
            // stay.
            if (old.getId() == containerId) {
                cleanup.remove(old);
            }
        }
        // commitNow finishes the removal before returning, so the caller can add the new fragments
        // to the container right after.
        cleanup.commitNow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch no view consumed hides the soft keyboard when some view has focus and reports
        // whether it was hidden; without focus the default handling decides.
        boolean isMyHideInput = false;
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                isMyHideInput = inputMethodManager.hideSoftInputFromWindow(
                        this.getCurrentFocus().getWindowToken(), 0);
        } else {
            isMyHideInput = super.onTouchEvent(event);
        }
        return isMyHideInput;
    }

    @Override
    public Resources getResources() {
        final Resources resources = super.getResources();
        // setToDefaults resets the configuration on every call, so fontScale goes back to 1.0 and
        // resources ignore the user's system font size.
        final Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }
}
