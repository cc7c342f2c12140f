/*
 * Shows the logged-in account's recharge history. initView posts pay_record with the account name
 * and, on success, appends one text row per record. Each row shows the order id, the amount in
 * yuan and the state, as formatted by Record.toString().
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 充值记录
 */
public class TwPayRecordFrgment extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "eltator_dialog_pay_record";
    }

    @Override
    public void initView(View rootView) {
        final LinearLayout records = rootView.findViewById(TwUtils.addRInfo("id", "eltator_ll_pay_records"));
        // Records are looked up by account name from the shared login result, so a login must have
        // completed before this dialog is built.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("pay_record")
                .addParams("uname", TwBaseInfo.gTwLoginReturn.getUname())
                .build()
                .execute(new CallBackAdapter<PayRecordBean>(PayRecordBean.class) {
                    @Override
                    protected void onNext(PayRecordBean bean) {
                        for (PayRecordBean.Record record : bean.getData()) {
                            TextView item = new TextView(mContext);
                            item.setText(record.toString());
                            records.addView(item);
                        }
                    }
                });
    }
}
