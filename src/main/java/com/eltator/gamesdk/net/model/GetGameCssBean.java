/*
 * Response whose data object holds contact fields (u_qq, qq_url, gzh, phone, contactURL) and a
 * nested GameCircle with download and game addresses; every field is read-only.
 */
package com.eltator.gamesdk.net.model;

import java.io.Serializable;

/**
 * 客服信息和游戏圈地址
 */
public class GetGameCssBean extends BaseData implements Serializable {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Nested types implement Serializable like the parent so the whole tree can be serialized; a
     * non-serializable member would make serialization fail.
     */
    public static class Data implements Serializable {
        private GameCircle game_circle;
        private String u_qq;
        private String qq_url;
        private String gzh;
        private String phone;
        private String contactURL;

        public GameCircle getGame_circle() {
            return game_circle;
        }

        public String getU_qq() {
            return u_qq;
        }

        public String getQq_url() {
            return qq_url;
        }

        public String getGzh() {
            return gzh;
        }

        public String getPhone() {
            return phone;
        }

        public String getContactURL() {
            return contactURL;
        }
    }

    public static class GameCircle implements Serializable {
        private String download_url;
        private String game_url;

        public String getDownload_url() {
            return download_url;
        }

        public String getGame_url() {
            return game_url;
        }
    }
}
