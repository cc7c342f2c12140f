/*
 * Base for SDK dialogs: subclasses name a layout resource and fill its views in initView. When
 * checkIfNeedInitState is true and TwBaseInfo has no login return, onCreateView skips initView and
 * onStart dismisses the dialog. Subclasses that keep the default can therefore rely on a login
 * return being present inside initView.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;

import org.json.JSONObject;

/**
 * SDK 弹窗的基类: 按名字加载布局, 再调用 initView
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView from getActivity, so it is null before the view is created.
     */
    protected Activity mContext;

    public abstract String getLayoutId();

    public abstract void initView(View rootView);

    /**
     * 是否需要已登录的用户, 没有时关闭
     */
    public boolean checkIfNeedInitState() {
        return true;
    }

    private boolean hasNoState() {
        return checkIfNeedInitState() && TwBaseInfo.gTwLoginReturn == null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for the no-title style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The layout is looked up by the name from getLayoutId through TwUtils.addRInfo.
        View rootView = inflater.inflate(TwUtils.addRInfo("layout", getLayoutId()), container, false);
        if (!hasNoState()) {
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dismisses while allowing state loss, so it does not throw if the activity state is
        // already saved.
        if (hasNoState()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * view 布局完成后上报
     */
    protected void addViewInflateFinishReport(View view, String code) {
        addViewInflateFinishReport(view, code, null);
    }

    protected void addViewInflateFinishReport(final View view, final String code, final JSONObject data) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the report fires on the first layout pass
                // only and not on every relayout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LogReportUtils.getDefault().onIntervalReport(code, data);
            }
        });
    }
}
