package com.eltator.gamesdk.floatView;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 悬浮球: 加在游戏 Activity 的窗口上
 */
public class TwFloatViewManager {

    private static final TwFloatViewManager sManager = new TwFloatViewManager();
    private View mFloatView;

    public static TwFloatViewManager getInstance() {
        return sManager;
    }

    public void startFloatView(Activity activity) {
        onDestroyFloatView();
        mFloatView = View.inflate(activity, TwUtils.addRInfo("layout", "eltator_float_view"), null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mFloatView, params);
    }

    public void onDestroyFloatView() {
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        mFloatView = null;
    }

    public void onPause() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    public void onResume() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }
}
