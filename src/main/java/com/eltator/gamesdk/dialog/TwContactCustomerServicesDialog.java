/*
 * Shows a customer-service contact dialog and opens the matching dialer, app, web page or
 * clipboard flow when an option is tapped. Any option whose value is empty or "0" is hidden.
 * initView binds the views and starts a wait animation. It then fills the options either from a
 * GetGameCssBean passed in the arguments under "GETGAMECSSBEAN" or from a "kf" request made by
 * initData. Both sources end in initGetGameCss, which stores the bean in getGameCssBean; onClick
 * and its helpers read contact values from that field, so taps depend on that load having
 * finished. On request failure the error text replaces the wait message and the option views keep
 * their layout visibility.
 */
package com.eltator.gamesdk.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;

import java.util.List;

public class TwContactCustomerServicesDialog extends BaseDialogFragment implements View.OnClickListener
{
    private ImageView eltator_iv_close_dia;
    private TextView eltator_tv_call_phone;
    private TextView eltator_tv_add_qq;
    private TextView eltator_tv_add_qq_group;
    private TextView eltator_tv_add_wx_gzh;
    /**
     * Set only by initGetGameCss; every click branch except close reads its contact value from
     * here.
     */
    private GetGameCssBean getGameCssBean;
    private TextView eltator_tvcontact_online;
    private LinearLayout eltator_ll_contact_customer;
    private ImageView eltator_iv_contact_customer;
    private TextView eltator_tv_contact_customer;
    /**
     * Frame animation shown in the waiting panel; it is stopped on both the success path and the
     * error path.
     */
    private AnimationDrawable mFrameAnim;
    @Override
    public String getLayoutId()
    {
        return "eltator_dialog_contact_customer";
    }

    public void initView(View view)
    {

        // Each view is found by resource name through TwUtils.addRInfo and wired to this dialog's
        // onClick, which tells the views apart by reference.
        eltator_iv_close_dia = view.findViewById(TwUtils.addRInfo("id","eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_tv_call_phone = view.findViewById(TwUtils.addRInfo("id","eltator_tv_call_phone"));
        eltator_tv_call_phone.setOnClickListener(this);
        eltator_tv_add_qq = view.findViewById(TwUtils.addRInfo("id","eltator_tv_add_qq"));
        eltator_tv_add_qq.setOnClickListener(this);
        eltator_tvcontact_online = view.findViewById(TwUtils.addRInfo("id","eltator_tvcontact_online"));
        eltator_tvcontact_online.setOnClickListener(this);
        eltator_tv_add_qq_group = view.findViewById(TwUtils.addRInfo("id","eltator_tv_add_qq_group"));
        eltator_tv_add_qq_group.setOnClickListener(this);
        eltator_tv_add_wx_gzh = view.findViewById(TwUtils.addRInfo("id","eltator_tv_add_wx_gzh"));
        eltator_tv_add_wx_gzh.setOnClickListener(this);

        eltator_ll_contact_customer = view.findViewById(TwUtils.addRInfo("id","eltator_ll_contact_customer"));
        // The waiting panel is shown up front. initGetGameCss hides it once data exists, while
        // onError keeps it visible and puts the message in it instead.
        eltator_ll_contact_customer.setVisibility(View.VISIBLE);

        eltator_iv_contact_customer = view.findViewById(TwUtils.addRInfo("id","eltator_iv_contact_customer"));
        eltator_tv_contact_customer = view.findViewById(TwUtils.addRInfo("id","eltator_tv_contact_customer"));

        // The cast requires the named drawable to be a frame animation; it runs from here until
        // data or an error arrives.
        mFrameAnim = (AnimationDrawable) getResources().getDrawable(TwUtils.addRInfo("drawable","eltator_pay_wait_anim"));
       eltator_iv_contact_customer.setImageDrawable(mFrameAnim);
       mFrameAnim.start();

        // 获取客服信息，已传入则直接使用，否则从网络请求
        if(getArguments()!=null&&getArguments().get("GETGAMECSSBEAN")!=null){
            initGetGameCss((GetGameCssBean) getArguments().get("GETGAMECSSBEAN"));
        }else{
            initData();
        }

        // Passes the root view and code 540 to the base class's inflate report.
        addViewInflateFinishReport(view,"540");
    }
    /**
     * Builds the request identity from the login return first, then from the SDK user, and falls
     * back to empty strings when neither has a value; only uid and the user's token are sent with
     * the request.
     */
    private void initData()
    {
        String uname="";
        if (null!= TwBaseInfo.gTwLoginReturn&& !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getUname()))
        {
            uname= TwBaseInfo.gTwLoginReturn.getUname();
        }
        else {
            if (TWSDK.getInstance().getUser()==null|| TextUtils.isEmpty(TWSDK.getInstance().getUser().getSdkUsername()))
            {

            }else {
                uname=TWSDK.getInstance().getUser().getUsername();
            }
        }
        // Example: if gTwLoginReturn has an empty uid and the SDK user id is "42", uid becomes
        // "42"; with no user at all, uid stays "".
        String uid = "";
        if (TwBaseInfo.gTwLoginReturn != null && !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getUid())) {
            uid = TwBaseInfo.gTwLoginReturn.getUid();
        } else {
            if (TWSDK.getInstance().getUser() == null || TextUtils.isEmpty(TWSDK.getInstance().getUser().getUserID())) {
            } else {
                uid = TWSDK.getInstance().getUser().getUserID();
            }
        }
        TwHttpUtils
                .getInstance()
                .postBASE_URL()
                .addDo("kf")
                .addParams("phpsessid", TWSDK.getInstance().getUser() == null ? "" : TWSDK.getInstance().getUser().getToken())
                .addParams("uid", uid)
                .build()
                .execute(new Callback<GetGameCssBean>(GetGameCssBean.class)
                          {

                              @Override
                              protected void onError(int status, String data)
                              {
                                  // The error data is both toasted and written into the waiting
                                  // text, so the reason stays on screen after the toast fades.
                                  ToastUtils.toastShow(getActivity(),data);
                                  mFrameAnim.stop();
                                  eltator_tv_contact_customer.setText(data);
                                  eltator_ll_contact_customer.setVisibility(View.VISIBLE);

                              }

                              @Override
                              protected void onNext(GetGameCssBean data)
                              {
                                  initGetGameCss(data);
                              }
                          }

                );

    }

    /**
     * Shared by both load paths; data.getData() must be non-null, because every check below
     * dereferences it.
     */
    private void initGetGameCss(GetGameCssBean data) {
          mFrameAnim.stop();
         eltator_ll_contact_customer.setVisibility(View.GONE);

          //对获取到的客服数据进行解析，没有内容就关闭按钮不显示，对有内容进行显示
         getGameCssBean = data;

         // Every option follows the same rule: an empty value or the literal "0" hides the view,
         // and anything else shows it. u_qq drives the group button, while qq_url drives the
         // single add button.
         if(TextUtils.isEmpty(data.getData().getU_qq())|| data.getData().getU_qq().equals("0")){
             eltator_tv_add_qq_group.setVisibility(View.GONE);
         }else{
             eltator_tv_add_qq_group.setVisibility(View.VISIBLE);
         }

         if(TextUtils.isEmpty(data.getData().getQq_url())|| data.getData().getQq_url().equals("0")){
             eltator_tv_add_qq.setVisibility(View.GONE);
         }else{
             eltator_tv_add_qq.setVisibility(View.VISIBLE);
         }

         // Reads through the field, which holds the same object as data because it was assigned
         // just above.
         if(TextUtils.isEmpty(getGameCssBean.getData().getGzh())|| getGameCssBean.getData().getGzh().equals("0")){
             eltator_tv_add_wx_gzh.setVisibility(View.GONE);
         }else{
             eltator_tv_add_wx_gzh.setVisibility(View.VISIBLE);
         }
         if(TextUtils.isEmpty(data.getData().getPhone())|| data.getData().getPhone().equals("0")){
             eltator_tv_call_phone.setVisibility(View.GONE);
         }else{
             eltator_tv_call_phone.setVisibility(View.VISIBLE);
         }

         if(TextUtils.isEmpty(data.getData().getContactURL())|| data.getData().getContactURL().equals("0")){
             eltator_tvcontact_online.setVisibility(View.GONE);
         }else{
             eltator_tvcontact_online.setVisibility(View.VISIBLE);
         }
     }

    @Override
    public void onClick(View v)
    {
         // Branches match by identity against the fields bound in initView.
         if(v==eltator_tv_call_phone){
             LogReportUtils.getDefault().onIntervalReport("550");
             try {
                 String phoneNumber = getGameCssBean.getData().getPhone();
                 Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"+phoneNumber));
                 // Sets NEW_TASK so the dialer can be started as a separate task.
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 startActivity(intent);
                 // The resolver check runs after startActivity, so code 560 is reported only when
                 // the launch did not throw and at least one activity matches the dial intent.
                 List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent,  PackageManager.MATCH_ALL);
                 if (resolveInfos != null && resolveInfos.size() > 0) {
                     //有匹配这个intent的活动
                     LogReportUtils.getDefault().onIntervalReport("560");
                 }
         }
          catch (Exception e)
          {
             e.printStackTrace();
             Log.e("eltator", "Intent.ACTION_DIAL:  "+e.getMessage());
             // Reached when no activity handles ACTION_DIAL or the phone value cannot be read; the
             // user gets a toast instead of a crash.
             ToastUtils.toastShow(mContext,"该设备暂不支持电话功能");
         }
        }
       else if(v==eltator_tv_add_qq){
         //手Q的启动
            LogReportUtils.getDefault().onIntervalReport("570");
            String qqUrl= getGameCssBean.getData().getQq_url();
            Log.i("eltator","qqUrl is "+qqUrl);
            try
            {
                // qq_url is used as a raw URI for ACTION_VIEW. If no app handles it, startActivity
                // throws and the catch shows the not-installed toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                startActivity(intent);
                List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if (resolveInfos != null && resolveInfos.size() > 0)
                {
                    //有匹配这个intent的活动
                    LogReportUtils.getDefault().onIntervalReport("580");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ToastUtils.toastShow(mContext,"未安装手Q或安装的版本不支持");
            }

        }
        else if(v==eltator_tvcontact_online) {
        LogReportUtils.getDefault().onIntervalReport("610");
            String url =getGameCssBean.getData().getContactURL();
            Log.i("eltator","contact_online is "+url);
            // Opens the contact URL in the SDK web activity, passing the URL and action code 620
            // as extras; it starts from mContext, not from the fragment.
            mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url",url).putExtra("action","620"));

    }
       else if (v==eltator_tv_add_qq_group)
        {
            LogReportUtils.getDefault().onIntervalReport("590");
            initQqGroup();
      }
        else if(v==eltator_tv_add_wx_gzh){
            initWXGzh();

        }

       else if(v==eltator_iv_close_dia){
            dismiss();
        }
    }

    /**
     * Copies the gzh value to the clipboard under the label "gzh", then shows a shared
     * TwCommomDialog that the user cannot cancel. Its right button launches an app's launcher
     * activity by explicit component name. A failure in either step shows the same not-installed
     * toast.
     */
    private void initWXGzh() {

       try{

           ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
           ClipData clip = ClipData.newPlainText("gzh", getGameCssBean.getData().getGzh());
           clipboardManager.setPrimaryClip(clip);

           TwCommomDialog.getDefault().setContent("微信公众号已复制到剪切板，请打开微信添加好友，点击“公众号”粘贴搜索").setTextSize(14).setDiaCancelable(false)
                   .setRightClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           try
                           {
                               Intent intent = new Intent();
                               ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

                               // 通过类别和组件名称在新的任务栈中启动微信主界面
                               intent.addCategory(Intent.CATEGORY_LAUNCHER);
                               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                               intent.setComponent(cmp);
                               startActivity(intent);
                               // The shared dialog is dismissed only after the launch succeeds; on
                               // failure it stays open behind the toast.
                               TwCommomDialog.getDefault().dismissAllowingStateLoss();
                           }
                           catch (Exception e)
                           {
                               ToastUtils.toastShow(mContext,"未安装微信或安装的版本不支持");
                           }

                       }
                   }).show(mContext.getFragmentManager(), "gzh");


       }
       catch (Exception e){
           ToastUtils.toastShow(mContext,"未安装微信或安装的版本不支持");
       }


    }

    /**
     * The intent carries only data and no action, so u_qq must be a URI that the system can
     * resolve on its own; any launch failure ends in the toast.
     */
    private void initQqGroup(){

         try
        {
            Intent intent = new Intent();
            intent.setData(Uri.parse(getGameCssBean.getData().getU_qq()));
             startActivity(intent);
        }
        catch (Exception e)
        {
            ToastUtils.toastShow(mContext,"未安装手Q或安装的版本不支持");
        }
      }

}
