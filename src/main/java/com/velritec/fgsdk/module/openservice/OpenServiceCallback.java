/*
 * Receives the server reply's data object, directly or after the countdown dialog.
 */
package com.velritec.fgsdk.module.openservice;

import org.json.JSONObject;

public interface OpenServiceCallback {
    /**
     * 返回服务端下发的 data 对象
     */
    void onResult(JSONObject data);
}
