/*
 * Base class for the app's fragments. onCreateView collects the app singleton, the context and the
 * screen size, and registers the fragment with the default EventBus. When the host is a
 * BaseActivity it also builds a message handler. It then calls the subclass hooks
 * createContentView, initView and initData, in that order. The handler shows error dialogs for
 * failure replies and then passes each message that arrives while the fragment is attached to
 * handleMessage2. Shared helpers show toasts, one alert dialog at a time and one loading dialog
 * per fragment; onDestroy closes the loading dialog and unregisters from EventBus.
 */
package com.sellalia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sellalia.activity.BaseActivity;
import com.sellalia.app.IClickCallBack;
import com.sellalia.app.IndexedValue;
import com.sellalia.app.QlMobileApp;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.ProgressMessageDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();
    protected int screenWidth;
    protected int screenHeight;
    protected QlMobileApp app;
    protected IniFileReader tradeConfig;
    /**
     * Stays null unless the host activity is a BaseActivity.
     */
    protected ActivityHandler handler = null;
    protected Context context;
    /**
     * True between onResume and onPause, so subclasses can tell whether the fragment is in the
     * foreground.
     */
    protected boolean resumed;

    protected View rootView;
    private ProgressMessageDialog loadingDialog;
    /**
     * Static, so every BaseFragment instance shares one alert dialog, and opening one from any
     * fragment replaces whichever is showing.
     */
    @SuppressLint("StaticFieldLeak")
    protected static DialogUtils dialog;
    /**
     * Package-visible switch for the error dialogs of reply 102. It is reset to true on each
     * onCreateView, so a subclass that turns it off must do so again after the view is recreated.
     */
    boolean showErrorTips = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showErrorTips = true;
        app = QlMobileApp.getInstance();
        context = getActivity();
        screenWidth = DisplayUtils.getScreenWidth(getActivity());
        screenHeight = DisplayUtils.getScreenHeight(getActivity());//获取屏幕高度
        // EventBus throws when an already registered subscriber registers again. Since only
        // onDestroy unregisters, a recreated view finds the instance still registered, and this
        // check is what prevents the throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getActivity() instanceof BaseActivity)
            handler = new ActivityHandler((BaseActivity) getActivity()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Any reply closes the loading dialog first, whatever its code.
                    dismissLoading();
                    // A detached fragment drops the message entirely, including the handleMessage2
                    // callback.
                    if (getActivity() == null) {
                        return;
                    }
                    switch (msg.what) {
                        case -100://错误信息对话框
                            dismissLoading();
                            showErrorDialog((String) msg.obj);
                            break;
                        case 102://交易数据提示
                            dismissLoading();
                            // For these argument combinations (232, 26, or 2 with 16) no dialog is
                            // shown, but the message still reaches handleMessage2 below.
                            if (msg.arg1 == 232) {
                                break;
                            }
                            if (msg.arg1 == 26 || (msg.arg1 == 2 && msg.arg2 == 16)) {
                                break;
                            }
                            if (showErrorTips) {
                                if (msg.obj instanceof String) {
                                    String obj = (String) msg.obj;
                                    // String replies that are empty, or that contain the
                                    // no-records phrase or the server reply timeout phrase, are
                                    // suppressed; any other text becomes an error dialog.
                                    if (!TextUtils.isEmpty(obj) && !obj.contains("结果集没有记录") && !((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                        showErrorDialog((String) msg.obj);
                                    }
                                }
                            }

                            break;
                        // Codes 106 and 107 expect obj to be a String and only log when it carries
                        // the timeout phrase; no dialog is shown.
                        case 106:
                            if (((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                Log.d(TAG, "handleMessage: 接收委托服务器应答数据超时");
                            }
                            break;
                        case 107:
                            if (((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                Log.d(TAG, "handleMessage: 接收委托服务器应答数据超时");
                            }
                            break;
                        default:
                            break;
                    }
                    // Subclasses see every message after the base handling, including the error
                    // codes above.
                    handleMessage2(msg);
                }
            };
        // rootView must be assigned before initView, because subclasses look up their widgets in
        // it.
        rootView = createContentView(inflater, container, savedInstanceState);//创建视图
        initView();//初始化视图控件
        initData();//初始化数据
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Pairs with the registration in onCreateView; without it the bus would keep delivering
        // to, and referencing, the destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initData();

    public abstract void handleMessage2(Message msg);

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(IndexedValue data) {
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any dialog already showing is closed first, then a new one is built with the given title and
     * message. Both buttons only dismiss it, and exceptions are logged rather than thrown.
     */
    protected void showDialog(String title, String message, boolean teach) {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                    dialog = null;
                }
            }
            dialog = new DialogUtils(context, title, message, null, teach);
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
            DebugLog.logError(TAG, "DialogShow--->" + e.toString());
        }
    }

    protected void showErrorDialog(String message) {
        if (!TextUtils.isEmpty(message)) {
            // The text is passed as the title, with an empty message body and teach set to true.
            showDialog(message, "", true);
        }
    }

    /**
     * A loading dialog that exists but is no longer showing is not cancelled here, just replaced
     * by the new one.
     */
    protected void showLoading(String mess) {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadingDialog = new ProgressMessageDialog(getActivity(), mess);
        loadingDialog.show();
        // After 6000 ms the timer task only cancels its own timer, ending that timer's thread. The
        // dialog stays until dismissLoading or the next showLoading.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        }, 6000);
    }

    /**
     * Does nothing when no loading dialog is held. It is called on every handler message and in
     * onDestroy.
     */
    protected void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
