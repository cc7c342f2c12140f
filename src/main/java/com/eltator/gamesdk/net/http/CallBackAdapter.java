package com.eltator.gamesdk.net.http;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.statistics.util.ToastUtils;

import java.lang.reflect.Type;

/**
 * Typed callback base for models that extend BaseData. By default an error is shown as a toast on
 * the application context, which works even when no activity is at hand.
 */
public abstract class CallBackAdapter<T extends BaseData> extends Callback<T> {

    public CallBackAdapter(Type mType) {
        super(mType);
    }

    @Override
    protected void onError(int errorCode, String errorMsg) {
        ToastUtils.toastShow(TWSDK.getInstance().getApplication(), errorMsg);
    }
}
