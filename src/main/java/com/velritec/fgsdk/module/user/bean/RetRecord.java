/*
 * Mutable holder for one parsed platform answer; callers such as RealNameApi treat errno 1001 as
 * success, and no field is checked when set.
 */
package com.velritec.fgsdk.module.user.bean;

import org.json.JSONObject;

/**
 * One platform answer: errno (1001 is success), message, statusCode and data.
 */
public class RetRecord {
    private int errno;
    private String message;
    private int statusCode;
    private JSONObject data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
