package com.eltator.gamesdk.net.model;

import java.util.List;

/**
 * Response model whose data list holds notice items. Each item is read-only and exposes an id,
 * title, content and an integer read value whose meaning is not set here.
 */
public class NoticeBean extends BaseData {
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {
        private String id;
        private int read;
        private String title;
        private String content;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public int getRead() {
            return read;
        }

        public String getTitle() {
            return title;
        }
    }
}
