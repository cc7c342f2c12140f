/*
 * Receives one of three payment outcomes; code is the parsed status and resultStatus is the same
 * status as raw text.
 */
package com.eltator.alipay.callback;

public interface AlipayResultCallBack {
    void paySuccess(int code, String memoStr, String resultStatus);

    void payCancel(int code, String memoStr, String resultStatus);

    void payFail(int code, String memoStr, String resultStatus);
}
