/*
 * Builds JSON response strings and parses server bodies into RetRecord objects. buildResponse and
 * buildResponseFromMap both produce an object with status, message, dataInfo and params, where
 * params must be JSON object text. The parse methods read the fields errno, message and
 * statusCode, which are all required, and an optional data object that falls back to an empty
 * object, giving null when the input can't be read.
 */
package com.velritec.fgsdk.utils;

import com.velritec.fgsdk.module.user.bean.RetRecord;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtils {


    public static String buildResponse(boolean status, String message, String data, String params) {

        String result;
        try {

            // Data that is not JSON object text, such as "[1,2]" or "abc", lands in the catch
            // below and is sent as null.
            JSONObject dataObj = new JSONObject(data);
            result = buildResponseJson(status, message, dataObj, params);
        } catch (JSONException e) {

            result = buildResponseJson(status, message, null, params);
        }

        return result;
    }

    private static String buildResponseJson(boolean status, String message, JSONObject body, String params) {
        JSONObject responseJson = new JSONObject();
        try {
            responseJson.put("status", status);
            responseJson.put("message", message);
            // org.json's put with a null value removes the key, so a null body or a null message
            // leaves that key out of the result.
            responseJson.put("dataInfo", body);
            // If params is not JSON object text, the exception is caught after status, message and
            // dataInfo are already set, so the string returned simply has no params key.
            responseJson.put("params", new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseJson.toString();
    }

    public static String buildResponseFromMap(boolean status, String message, Map<Object, Object> dataMap, String params) {
        return buildResponseJson(status, message, new JSONObject(dataMap), params);
    }


    public static RetRecord parseRetRecord(JSONObject body_obj) {
        RetRecord retMsg = null;
        if (body_obj != null) {
            try {

                retMsg = new RetRecord();
                // errno, message and statusCode are required: if any is missing or has the wrong
                // type, the outer catch returns null for the whole record.
                retMsg.setErrno(body_obj.getInt("errno"));
                retMsg.setMessage(body_obj.getString("message"));
                retMsg.setStatusCode(body_obj.getInt("statusCode"));
                // data that is missing, JSON null or the text "null" becomes an empty object, and
                // data of another type, such as an array, falls into the inner catch and becomes
                // empty too, so a returned record always has non-null data.
                if (body_obj.opt("data") == null || "null".equals(body_obj.opt("data").toString())) {
                    retMsg.setData(new JSONObject());
                } else {
                    try {
                        JSONObject dataObj = body_obj.getJSONObject("data");
                        retMsg.setData(dataObj);
                    } catch (JSONException e) {
                        retMsg.setData(new JSONObject());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retMsg = null;
            }
        }
        return retMsg;

    }


    /**
     * Null input and text that is not a JSON object both give null.
     */
    public static RetRecord parseRetRecordFromString(String body_str) {
        RetRecord result = null;
        if (body_str != null) {
            try {
                result = parseRetRecord(new JSONObject(body_str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Stores the values as given; data is not replaced when null.
     */
    public static RetRecord createRetRecord(int errno, String message, int statusCode, JSONObject data) {
        RetRecord record = new RetRecord();
        record.setErrno(errno);
        record.setMessage(message);
        record.setStatusCode(statusCode);
        record.setData(data);
        return record;
    }

    /**
     * Null or empty text gives null without parsing. Otherwise it needs errno, statusCode and
     * message, in that order, and returns null if any is missing. Any failure reading data,
     * including a missing or non-object value, gives an empty object instead.
     */
    public static RetRecord parseRetRecordLenient(String str) {
        RetRecord ret = null;
        try {
            if (str != null && !"".equals(str)) {
                ret = new RetRecord();
                JSONObject obj = new JSONObject(str);
                int errno = obj.getInt("errno");
                ret.setErrno(errno);
                try {
                    ret.setData(obj.getJSONObject("data"));
                } catch (Exception e) {
                    ret.setData(new JSONObject());
                }
                int status_code = obj.getInt("statusCode");
                ret.setStatusCode(status_code);
                String msg = obj.getString("message");
                ret.setMessage(msg);
            }
        } catch (JSONException e) {
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }


}
