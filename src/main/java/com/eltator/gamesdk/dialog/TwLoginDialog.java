/*
 * Hosts the SDK login dialog, swapping one of three child views (phone login, account login or
 * quick register) into mBaseChildView. initView registers with EventBus and reads the InitBean
 * flags for hiding registration and for one-tap login. showLoginView then picks the first page
 * from a resource flag, a "page" argument or the saved login records. Tab taps replace the child
 * view, and LoginEvent messages close the dialog on code 1 or fall back to phone login on code 2.
 * Neither an outside touch nor the back key dismisses the dialog.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landebex.boom.Boom;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.login.TwLoginByAccountView;
import com.eltator.gamesdk.login.TwLoginByPhoneNunView;
import com.eltator.gamesdk.login.TwRegisterQuickView;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.LoginEvent;
import de.greenrobot.event.EventBus;
import com.eltator.onelogin.TwOneLoginHelper;

import java.util.List;

/**
 * 登录界面
 */

public class TwLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    private LinearLayout mBaseChildView;
    private TextView mPhoneLogin;
    private TextView mAccountLogin;
    private TextView mQuickRegister;
    private TextView eltator_sdkversion;
    private ImageView eltator_iv_title;

    private final String MSGLOGIN="短信登录";
    private final String CODELOGIN="手机登录";
    /**
     * Both flags stay false unless InitBean.obj returns data. regHidden hides the register tab and
     * is also passed to the one-tap token request.
     */
    private boolean regHidden = false;
    private boolean mIsOneLogin = false;
    /**
     * Page ids accepted by changeView and by the "page" argument; any other value leaves the
     * container empty.
     */
    public final static int TYPE_PHONE=1;
    public final static int TYPE_ACCOUNT=2;
    public final static int TYPE_REGISTER=3;

    /**
     * The empty Bundle matters, because showLoginView calls getArguments().containsKey without a
     * null check.
     */
    public static TwLoginDialog newInstance() {

        Bundle args = new Bundle();

        TwLoginDialog fragment = new TwLoginDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied in onResume, when the dialog exists; a null dialog skips both settings.
        if(getDialog() != null ){
            getDialog().setCanceledOnTouchOutside(false);//点击dialog以外的区域dialog不消失
            disallowcancelbyBackKey();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mPhoneLogin){
            LogReportUtils.getDefault().onIntervalReport("70");
            // The one-tap token request runs only when InitBean enabled it and either a SIM card
            // is read or a pre-fetched token is still valid. The phone login view is shown either
            // way.
            if (mIsOneLogin && (CommonFunctionUtils.readSIMCard(getActivity()) || TwOneLoginHelper.getInstance().isPreGetTokenResultValidate())) {
                TwOneLoginHelper.getInstance().requestToken(getActivity(), TwUtils.getUserAgreement(getActivity()), regHidden);
            }

            setPhoneLoginType();
        } else if (v == mAccountLogin) {
            LogReportUtils.getDefault().onIntervalReport("100");
            // Account and register taps clear the container first, so repeated taps rebuild a
            // fresh view instead of stacking them.
            mBaseChildView.removeAllViews();
            showAccountLoginView();
        } else if (v == mQuickRegister) {
            mBaseChildView.removeAllViews();
            showRegisterQuickView();
        }
    }

    private void showAccountLoginView(){

        mPhoneLogin.setText(CODELOGIN);
        TwLoginByAccountView accountLoginView = new TwLoginByAccountView(mContext);
        addViewInflateFinishReport(accountLoginView,"30");
        mBaseChildView.addView(accountLoginView, getChildViewParams());
    }

    private void showLoginView() {
        Log.i("eltator","login showview oncreat");
        Boolean is_yyb_guide = false;
        //查找is_yyb_guide资源，不存在时返回0
        int result = 0;
        try
        {
            // getIdentifier returns 0 when the resource is missing, which guards the read. A
            // present value goes through Boolean.valueOf, so anything other than "true", in any
            // case, yields false.
            result = mContext.getResources().getIdentifier("is_yyb_guide", "string", mContext.getPackageName());
            if (result > 0)
            {
                //资源存在，读取其值
                is_yyb_guide =  Boolean.valueOf(mContext.getString(TwUtils.addRInfo("string", "is_yyb_guide")));
            }
        }
        catch (Exception e)
        {
            is_yyb_guide = false;
            e.printStackTrace();
        }

        if (is_yyb_guide)
        {
            showAccountLoginView();
        }
        else
        {
            Bundle bundle = getArguments();
            // An int "page" argument overrides the default; for example, page 3 opens quick
            // register.
            if (bundle.containsKey("page")) {
                int page = bundle.getInt("page");
                changeView(page);
                return;
            }
            // 查看是否有登录信息，有的话默认展示登录页，没有的话展示快速登录或者注册页
            changeView(TYPE_ACCOUNT);
        }


    }

    public void changeView(int viewId) {
        switch (viewId) {
            case TYPE_PHONE:
                showPhoneLoginView();
                break;
            case TYPE_ACCOUNT:
                // Falls back to registering only when the saved list is non-null and empty; a null
                // list still shows the account view.
                List<LoginInfo> loginInfos = LoginInfoUtils.getLoginInfoFormSDCard(getActivity());
                if (loginInfos != null && loginInfos.size() <= 0) {
                    showRegisterQuickView();
                    break;
                }
                showAccountLoginView();
                break;
            case TYPE_REGISTER:
                showRegisterQuickView();
                break;
            default:
                break;
        }

    }

    private void setPhoneLoginType() {

        // Keeps an already visible phone login view instead of rebuilding it on repeated taps.
        if(mBaseChildView != null && mBaseChildView.getChildCount()>0 && mBaseChildView.getChildAt(0) instanceof TwLoginByPhoneNunView){
            return;
        }

        mBaseChildView.removeAllViews();
        mPhoneLogin.setText(CODELOGIN);
        TwLoginByPhoneNunView phoneLoginView = new TwLoginByPhoneNunView(mContext);
        mBaseChildView.addView(phoneLoginView, getChildViewParams());
    }

    /**
     * Unlike setPhoneLoginType, this adds without clearing, so the container must already be
     * empty, as it is when changeView runs from showLoginView.
     */
    private void showPhoneLoginView() {

        mPhoneLogin.setText(CODELOGIN);
        TwLoginByPhoneNunView phoneLoginView = new TwLoginByPhoneNunView(mContext);
        mBaseChildView.addView(phoneLoginView, getChildViewParams());
    }

    /**
     * The register view requests an account from the network before it is added; report code 20 is
     * tied to its inflation.
     */
    private void showRegisterQuickView() {
        TwRegisterQuickView twRegisterQuickView = new TwRegisterQuickView(mContext);
        twRegisterQuickView.getAccountFromNet();
        addViewInflateFinishReport(twRegisterQuickView,"20");
        mBaseChildView.addView(twRegisterQuickView, getChildViewParams());
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public String getLayoutId() {
        return "eltator_login_child";
    }


    @Override
    public boolean checkIfNeedInitState() {
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogReportUtils.getDefault().onIntervalReport("40");
        // Unregistering here and again in onDestroy covers both dismissal and destruction.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    /**
     * greenrobot EventBus finds this handler by its onEventMainThread name and runs it on the main
     * thread, so the method name must stay as it is.
     */
    public void onEventMainThread(LoginEvent event) {
        // 登录成功之后关闭页面
        if (event.getCode() == 1) {
            Boom.put("login", "event", event.toString()).status(true).endEvent();

            dismiss();

        } else if (event.getCode() == 2) { // 登录失败之后跳转手机号登录页面
            Boom.put("login","boom_message",event.toString()).status(false).endEvent();
            ToastUtils.toastShow(mContext,"请确认SIM卡能正常使用并且短信权限已经打开");
             // On failure the current child is replaced by a fresh phone login view.
             mBaseChildView.removeAllViews();
            TwLoginByPhoneNunView phoneLoginView = new TwLoginByPhoneNunView(mContext);
            mBaseChildView.addView(phoneLoginView, getChildViewParams());
        }
    }

    // 防止重复弹出
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Log.i("TwLoginDialog",tag);
            // Removing this fragment in a committed transaction before showing it keeps a repeated
            // show from adding the dialog twice. Exceptions such as a commit after state save are
            // only printed.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView(View rootView) {
        // Registration here is paired with the unregister calls in onDismiss and onDestroy.
        EventBus.getDefault().register(this);

        eltator_sdkversion=rootView.findViewById(TwUtils.addRInfo("id","eltator_sdkversion"));
        if(eltator_sdkversion!=null){
            eltator_sdkversion.setText("1.6.4");
        }

        eltator_iv_title = rootView.findViewById(TwUtils.addRInfo("id","eltator_iv_title"));

        // Hides the title image when TWHttpUtils.getBooleanFromMateData returns true for the key
        // H5GAME_ISHIDETANWAN.
        if (TWHttpUtils.getBooleanFromMateData(mContext, "H5GAME_ISHIDETANWAN"))
        {
            eltator_iv_title.setVisibility(View.GONE);
        }


        mBaseChildView= rootView.findViewById(TwUtils.addRInfo("id","eltator_linearlayout_logincontrol"));
        mPhoneLogin = rootView.findViewById(TwUtils.addRInfo("id","eltator_tv_phonelogin"));
        mAccountLogin = rootView.findViewById(TwUtils.addRInfo("id","eltator_tv_alreadyaccount"));
        mQuickRegister = rootView.findViewById(TwUtils.addRInfo("id","eltator_tv_registeraccount"));

        // The flags are read before showLoginView, so the register tab visibility and the one-tap
        // setting are both settled before the first click.
        InitBean init = InitBean.obj(getActivity());
        if (init != null) {
            regHidden = init.getRegHidden() == 1;
            mIsOneLogin = init.getOnceLoginStatus() == 1;
        }
        mQuickRegister.setVisibility(regHidden ? View.GONE : View.VISIBLE);
        mPhoneLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        mQuickRegister.setOnClickListener(this);

        showLoginView();

    }

    public int dip2px(float dipValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

    // 禁止返回键关闭dialog
    private void disallowcancelbyBackKey()
    {
        getDialog().setOnKeyListener(new  DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Returning true consumes KEYCODE_BACK for both the down and up events, so the
                // dialog stays open; every other key passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }
}
