/*
 * Lists the gifts the server offers to the logged-in account and fetches a gift code on tap.
 * initView posts gift_list with the uid and adds one clickable text row per returned gift. Tapping
 * a row posts gift_code with the uid and that gift's id. The reply's code is written, together
 * with the gift name, into the single code TextView.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GiftBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 礼包: 服务器的礼包列表, 点击领取后显示礼包码
 */
public class TwGiftBagDialog extends BaseDialogFragment {

    /**
     * One text view shared by all rows, so each claimed code replaces the one shown before.
     */
    private TextView mTvCode;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_gift_bag";
    }

    @Override
    public void initView(View rootView) {
        final LinearLayout gifts = rootView.findViewById(TwUtils.addRInfo("id", "eltator_ll_gifts"));
        mTvCode = rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_code"));
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("gift_list")
                .addParams("uid", TwBaseInfo.gTwLoginReturn.getUid())
                .build()
                .execute(new CallBackAdapter<GiftBean>(GiftBean.class) {
                    @Override
                    protected void onNext(GiftBean bean) {
                        // Rows are appended to whatever the container already holds, one per gift
                        // in list order.
                        for (final GiftBean.Gift gift : bean.getData()) {
                            TextView item = new TextView(mContext);
                            item.setText(gift.getName() + "  领取");
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    takeGift(gift);
                                }
                            });
                            gifts.addView(item);
                        }
                    }
                });
    }

    private void takeGift(final GiftBean.Gift gift) {
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("gift_code")
                .addParams("uid", TwBaseInfo.gTwLoginReturn.getUid())
                .addParams("gift_id", gift.getId())
                .build()
                .execute(new CallBackAdapter<GiftBean>(GiftBean.class) {
                    @Override
                    protected void onNext(GiftBean bean) {
                        // The name comes from the gift captured for the tapped row, since the
                        // gift_code reply is read only for its code.
                        mTvCode.setText(gift.getName() + " 礼包码: " + bean.getCode());
                    }
                });
    }
}
