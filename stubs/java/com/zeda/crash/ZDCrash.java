/*
 * Stand-in for the ZDCrash crash-report SDK (not served): it keeps the OAID it is given and reports nothing.
 */
package com.zeda.crash;

public class ZDCrash {

    private static final ZDCrash sCrash = new ZDCrash();
    private String mOaid;

    public static ZDCrash getInstance() {
        return sCrash;
    }

    public void setOaid(String oaid) {
        mOaid = oaid;
    }
}
