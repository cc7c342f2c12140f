/*
 * Response model holding a list of Items, each a set of eight named address strings.
 */
package com.eltator.gamesdk.net.model;

import java.util.List;

public class BackupDomainBean extends BaseData {

    private List<Item> lists;

    public List<Item> getLists() {
        return lists;
    }

    public static class Item {
        private String apisdk;
        private String pay;
        private String gdtapi;
        private String www;
        private String msdk;
        private String api_sdk;
        private String payapi;
        private String userlg;

        public String getApisdk() {
            return apisdk;
        }

        public String getPay() {
            return pay;
        }

        public String getGdtapi() {
            return gdtapi;
        }

        public String getWww() {
            return www;
        }

        public String getMsdk() {
            return msdk;
        }

        public String getApi_sdk() {
            return api_sdk;
        }

        public String getPayapi() {
            return payapi;
        }

        public String getUserlg() {
            return userlg;
        }

        /**
         * Joins all eight fields with a bar; a null field becomes the text null, so a null field
         * and the string null compare equal.
         */
        private String key() {
            return apisdk + "|" + pay + "|" + gdtapi + "|" + www + "|" + msdk + "|" + api_sdk + "|" + payapi + "|" + userlg;
        }

        /**
         * equals and hashCode both use the key, which keeps them consistent for HashSet or HashMap
         * use, e.g. dropping duplicate sets.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Item && key().equals(((Item) o).key());
        }

        @Override
        public int hashCode() {
            return key().hashCode();
        }
    }
}
