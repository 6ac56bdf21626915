/*
 * Submits a user's real name and ID number to the platform and reports the answer. startAuth
 * builds a JSON body from the configured app id, the current API token and the two inputs. It
 * signs the body with an MD5 over the sign string plus the app key, then posts it asynchronously
 * to /api/appsdk/realname. The answer is parsed into a RetRecord and handed to the listener
 * through FGSDKApi.runMThread; on errno 1001, the calling activity is also closed.
 */
package com.velritec.fgsdk.module.realName;

import android.app.Activity;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.realName.impl.RealNameListener;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.ResponseUtils;
import com.velritec.fgsdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证: sends the signed name and id card of the signed-in user to the platform.
 */
public class RealNameApi {

    /**
     * The answer reaches the listener on the UI thread; on success the activity closes with
     * RESULT_OK.
     */
    public static void startAuth(final Activity act, String realname, String idcard, final RealNameListener listener) {
        JSONObject params_obj = new JSONObject();
        try {
            params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            params_obj.put("code", UserManager.getApiToken());
            params_obj.put("realname", realname);
            params_obj.put("idcard", idcard);
            // Computed from params_obj as filled so far, so a field put after this line would be
            // sent but left out of what is signed.
            params_obj.put("sign", SignUtils.md5Hex(SignUtils.buildSignString(params_obj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest().setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/realname").setParams(params_obj).postAsync(new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(JSONObject data) {
                RetRecord record = ResponseUtils.parseRetRecord(data);
                // A missing or unparseable answer is replaced by createRetRecord(0, "", 302,
                // null), so the listener always receives a non-null record.
                if (record == null) {
                    record = ResponseUtils.createRetRecord(0, "", 302, null);
                }
                FGSDKApi.runMThread.dispatchVerify(record, listener);
                // Any errno other than 1001 leaves the activity open.
                if (record.getErrno() == 1001) {
                    // setResult and finish are posted to the UI thread, whatever thread onResponse
                    // runs on; the listener has already been called by then.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            act.setResult(Activity.RESULT_OK);
                            act.finish();
                        }
                    });
                }
            }
        });
    }
}
