/*
 * Asks the server which content version applies to the configured game type and reports it to a
 * listener as an eContentVersion ordinal. Without an FG_GAME_TYPE config, the listener gets
 * THIRDPARTY at once. Otherwise sdkappid and number are posted to API_URL plus /api/app/gametype,
 * and the reply's data value is both stored in the static contentVersion and passed to the
 * listener.
 */
package com.velritec.fgsdk.module.gametype;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.enums.eContentVersion;
import com.velritec.fgsdk.module.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查内容版本号
 */
public class ContentVersionLoader {

    /**
     * Set only by a server reply that is not null, so it stays null until then, including whenever
     * the game type config is absent.
     */
    private static eContentVersion contentVersion;

    public static eContentVersion getContentVersion() {
        return contentVersion;
    }

    void init() {

    }

    public interface OnCheckListener {
        /**
         * 回调
         * @param contentVersion 类型
         */
        void onCheck(int contentVersion);
    }


    /**
     * 检查内容版本号
     */
    public static void checkContentVersion(final OnCheckListener listener) {
        eContentVersion version = eContentVersion.THIRDPARTY;
        if(FGSDKApi.getConfig("FG_GAME_TYPE") == null) {
            listener.onCheck(version.ordinal());
            return ;
        }
        JSONObject param_obj = new JSONObject();
        try {
            param_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            param_obj.put("number", FGSDKApi.getConfig("FG_GAME_TYPE"));
        } catch (JSONException e) {
            param_obj = null;
            e.printStackTrace();
        }

        if(param_obj != null) {
            new HttpRequest()
                    .setUrl(FGSDKApi.getConfig("API_URL")+ "/api/app/gametype")
                    .setParams(param_obj)
                    .postAsync(new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(JSONObject data) {
                            if(data != null) {
                                // optInt gives 0 when data is missing, which selects the first
                                // constant; the value is used directly as an ordinal, so it must
                                // lie within the enum's range.
                                int code = data.optInt("data");
                                contentVersion = eContentVersion.values()[code];
                                listener.onCheck(code);
                            } else {
                                listener.onCheck(eContentVersion.THIRDPARTY.ordinal());
                            }
                        }
                    });
        }
    }
}
