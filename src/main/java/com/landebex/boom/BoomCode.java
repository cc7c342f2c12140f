/*
 * Holds the JSON keys for an event's name, status and message, and the two status codes that
 * BoomEvent accepts, 200 and 201.
 */
package com.landebex.boom;

/*
 *
 * @description
 * boom code 控制的配置项
 */

public class BoomCode {

    /**
     * 固定不变的事件名称
     */
    public @interface Invariable {
        String EVENT = "boom_event";
        String STATUS = "boom_status";
        String MESSAGE = "boom_message";
    }

    public @interface Status {
        /**
         * 成功
         */
        int SUCCESS = 200;
        /**
         * 失败
         */
        int FAIL = 201;
    }

}
