/*
 * Shows a popup at the top of the activity window with the saved account name, and then one of two
 * things happens. If LOGIN_DELAY passes, the posted timeout dismisses the popup and asks the
 * callback to log in. If the switch-account view is tapped first, the timeout is cancelled, the
 * popup is dismissed and the callback is asked to switch accounts. The timeout is posted on a
 * main-looper Handler and every dismiss removes it, so closing the popup by any path stops the
 * automatic login. The callback must be set before either event; otherwise nothing is reported.
 */
package com.eltator.gamesdk.popwindows;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.gamesdk.dialog.callback.TwSwiAccountCallBack;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 自动登录提示: 倒计时结束后登录, 可切换账号
 */
public class TwSwiAccountLoadingPop extends PopupWindow {

    /**
     * Milliseconds between showPop and the automatic login.
     */
    private static final long LOGIN_DELAY = 2000;
    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TwSwiAccountCallBack mCallBack;

    private final Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            dismiss();
            // No login is started for an activity that is already finishing.
            if (mCallBack != null && !mActivity.isFinishing()) {
                mCallBack.timeOutLogin();
            }
        }
    };

    public TwSwiAccountLoadingPop(Activity activity) {
        super(View.inflate(activity, TwUtils.addRInfo("layout", "eltator_dialog_swiaccountloading"), null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        TextView text = getContentView().findViewById(TwUtils.addRInfo("id", "eltator_tv_loading_text"));
        text.setText(TwUtils.getStringKeyForValue(activity, "eltator_account") + " 正在登录...");
        getContentView().findViewById(TwUtils.addRInfo("id", "eltator_tv_swi_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(mTimeOut);
                dismiss();
                if (mCallBack != null) {
                    mCallBack.swiAccount();
                }
            }
        });
    }

    public void setTwSwiAccountCallBack(TwSwiAccountCallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mTimeOut);
        super.dismiss();
    }

    public void showPop() {
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        mHandler.postDelayed(mTimeOut, LOGIN_DELAY);
    }
}
