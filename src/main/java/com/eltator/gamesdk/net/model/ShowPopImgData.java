/*
 * Response carrying an int show value and a url string.
 */
package com.eltator.gamesdk.net.model;

public class ShowPopImgData extends BaseData {
    private int show;
    private String url;

    public int getShow() {
        return show;
    }

    public String getUrl() {
        return url;
    }
}
