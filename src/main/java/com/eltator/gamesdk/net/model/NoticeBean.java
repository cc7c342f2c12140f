package com.eltator.gamesdk.net.model;

import java.util.List;

public class NoticeBean extends BaseData {
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {
        private int read;
        private String title;

        public int getRead() {
            return read;
        }

        public String getTitle() {
            return title;
        }
    }
}
