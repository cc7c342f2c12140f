package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.mobile.eventbus.RedPointShowEvent;
import de.greenrobot.event.EventBus;

/**
 * 公告: 点击阅读后标记已读, 刷新用户中心的红点
 */
public class TwNoticeDialog extends BaseDialogFragment {

    private TextView mTvContent;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_notice";
    }

    @Override
    public void initView(View rootView) {
        final LinearLayout notices = rootView.findViewById(TwUtils.addRInfo("id", "eltator_ll_notices"));
        mTvContent = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_notice_content"));
        // This needs a logged-in user, because gTwLoginReturn is read without a null check, both
        // here and in read.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("get_gg")
                .addParams("type", "1")
                .addParams("uname", TwBaseInfo.gTwLoginReturn.getUname())
                .build()
                .execute(new CallBackAdapter<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onNext(NoticeBean bean) {
                        // Builds one TextView per notice and appends it to whatever the container
                        // already holds. read == 0 adds the "[未读] " prefix, and the label is not
                        // changed after reading.
                        for (final NoticeBean.Item notice : bean.getData()) {
                            TextView item = new TextView(mContext);
                            item.setText((notice.getRead() == 0 ? "[未读] " : "") + notice.getTitle());
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    read(notice);
                                }
                            });
                            notices.addView(item);
                        }
                    }
                });
    }

    private void read(NoticeBean.Item notice) {
        mTvContent.setText(notice.getContent());
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("read_gg")
                .addParams("uname", TwBaseInfo.gTwLoginReturn.getUname())
                .addParams("id", notice.getId())
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        // Posted only after read_gg succeeds, so a failed request leaves the red
                        // point unrefreshed.
                        EventBus.getDefault().post(new RedPointShowEvent("0"));
                    }
                });
    }
}
