package com.eltator.gamesdk.floatView;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.dialog.TwUserCenterDialog;
import com.eltator.gamesdk.floatView.view.nologo.UserCenterNologoDialog;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.mobile.eventbus.RedPointShowEvent;
import de.greenrobot.event.EventBus;

/**
 * 悬浮球: 加在游戏 Activity 的窗口上
 */
public class TwFloatViewManager {

    private static final TwFloatViewManager sManager = new TwFloatViewManager();
    private View mFloatView;

    public static TwFloatViewManager getInstance() {
        return sManager;
    }

    public void startFloatView(final Activity activity) {
        // Removing any earlier ball first keeps at most one on screen, also when this is called
        // for a new activity.
        onDestroyFloatView();
        mFloatView = View.inflate(activity, TwUtils.addRInfo("layout", "eltator_float_view"), null);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserCenter(activity);
            }
        });
        // The ball sits at its natural size on the left edge, vertically centred, over the
        // activity's decor view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mFloatView, params);
    }

    // 用户中心; meta-data H5GAME_ISHIDETANWAN 为 true 时不带标志
    private void openUserCenter(Activity activity) {
        DialogFragment dialog = TWHttpUtils.getBooleanFromMateData(activity, "H5GAME_ISHIDETANWAN")
                ? new UserCenterNologoDialog() : new TwUserCenterDialog();
        FragmentManager manager = activity.getFragmentManager();
        dialog.show(manager, "TwUserCenterDialog");
        // show() only queues the transaction. Running it now attaches the dialog before the
        // red-point event below is posted.
        manager.executePendingTransactions();
        // 查询未读公告
        EventBus.getDefault().post(new RedPointShowEvent("0"));
    }

    /**
     * Can be called repeatedly or before startFloatView. It only detaches and forgets the view.
     */
    public void onDestroyFloatView() {
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        mFloatView = null;
    }

    /**
     * Hides without detaching, and onResume shows the same view again. Both do nothing once the
     * view is destroyed.
     */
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
