/*
 * Base fragment that inflates a subclass layout and sets up the app, the context and EventBus. It
 * holds back loadData until getAccountInfo has been called twice: once from onActivityCreated and
 * once from the first setUserVisibleHint(true), in either order. After that, later visibility
 * changes from the visible hint and from resume/pause become onVisibleToUser and onInvisibleToUser
 * calls, with the first resume and the first hide handled separately. It also offers toast,
 * message dialog and progress dialog helpers, each of which replaces any dialog of its kind that
 * is already showing.
 */
package com.sellalia.qqtrade.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sellalia.app.IClickCallBack;
import com.sellalia.app.IndexedValue;
import com.sellalia.app.QlMobileApp;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.ProgressMessageDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseLazyFragment extends Fragment {
    private static final String TAG = BaseLazyFragment.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static DialogUtils dialog;
    boolean uiVisible;
    QlMobileApp app;
    Context context;
    boolean resumed;
    View rootView;
    int statusBarHeight;
    private boolean firstVisible = true;
    private boolean firstHidden = true;
    /**
     * The first onResume is swallowed so that the initial show is reported only through
     * setUserVisibleHint.
     */
    private boolean skipResume = true;
    private ProgressMessageDialog progressDialog;
    /**
     * Set by the first getAccountInfo call; the second call finds it set and runs loadData.
     */
    private boolean ready;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 falls back to the Fragment default, and then initBase and initViews
        // never run, so app, context and rootView stay unset.
        if (getLayoutId() != 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            // initBase runs before initViews so that subclasses can already use app and context
            // there.
            initBase();
            initViews();

            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One of the two calls getAccountInfo waits for; the other comes from the first true
        // visible hint.
        getAccountInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (skipResume) {
            skipResume = false;
            return;
        }
        // Visibility is reported only when the visible hint is also true, so a resumed page that
        // is not selected stays silent.
        if (getUserVisibleHint()) {
            onVisibleToUser();
        }
        resumed = true;
        uiVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onInvisibleToUser();
        }
        resumed = false;
        uiVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initBase.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(IndexedValue event) {
    }

    void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    void showDialog(String title, String message, boolean isOnlyShowOk) {
        try {
            // A dialog that is already showing is cancelled and dropped before the new one is
            // created.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(context, title, message, null, isOnlyShowOk);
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

    void showMessageDialog(String message) {
        // Null or empty messages show nothing; otherwise the message becomes the dialog title,
        // with an empty body and only an OK button.
        if (!TextUtils.isEmpty(message)){
            showDialog(message,"",true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first true hint only counts toward getAccountInfo; later true hints call
            // onVisibleToUser.
            if (firstVisible) {
                firstVisible = false;
                getAccountInfo();
            } else {
                onVisibleToUser();
            }
            uiVisible = true;
        } else {
            // The first false hint goes to onFirstInvisible, which does nothing, so a page created
            // off screen gets no onInvisibleToUser.
            if (firstHidden) {
                firstHidden = false;
                onFirstInvisible();
            } else {
                onInvisibleToUser();
            }
            uiVisible = false;
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void onVisibleToUser();

    // 首次调用只做标记，第二次调用（界面已创建且可见）时才加载数据
    private synchronized void getAccountInfo() {
        // For example, onActivityCreated sets ready, and then the first setUserVisibleHint(true)
        // finds it set and calls loadData; synchronized makes the check and the set one step.
        if (ready) {
            loadData();
        } else {
            ready = true;
        }
    }

    private void onFirstInvisible() {

    }

    void onInvisibleToUser() {

    }

    protected abstract void loadData();

    private void initBase() {
        app = QlMobileApp.getInstance();
        context = getActivity();
        statusBarHeight = DisplayUtils.getScreenWidth(getActivity());
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    void showProgress(String message) {
        // Same replacement rule as showDialog, but this field belongs to each instance.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressMessageDialog(getActivity(), message);
        progressDialog.show();
    }

    void dismissProgress() {
        // Does nothing when no progress dialog exists, and nulling the field makes a repeat call
        // do nothing.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
