/*
 * Uploads a player's role data and game records to the SDK server and fetches stored role info,
 * each as a signed asynchronous POST through HttpRequest. Every method builds a JSONObject, signs
 * a fixed subset of its fields by hashing the sign string with the configured app key appended,
 * then adds the unsigned extra fields. Replies arrive on the worker thread started by postAsync.
 * There, errno 1001 counts as success, and anything else counts as failure, including a null reply
 * from a network error.
 */
package com.velritec.fgsdk.module.gamerole;

import android.util.Log;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.user.UserManager;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
    游戏角色上传&获取 api接口
*/
public class GameRoleApi {
    private RoleInfo roleInfo;

    /*
        角色创建信息上传
    */
    public void createRole(RoleInfo bean, final RoleUploadListener listener) {
        // A null role returns at once without calling the listener, so the caller gets no result
        // either way.
        if (bean == null) return;

        // Each signed field gets its own try block, so a JSONException on one key does not stop
        // the others from being added; with org.json, a null getter value removes the key instead
        // of storing it.
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.put("uid", UserManager.getUsername());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json_obj.put("sdkAppid", FGSDKApi.getConfig("SDK_APP_ID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json_obj.put("serverId", bean.getServerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json_obj.put("roleId", bean.getRoleId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The sign is computed while the object holds only uid, sdkAppid, serverId and roleId,
            // so the fields added after it are sent but not covered by the signature; moving those
            // puts above this line would change what gets signed.
            String sign_str = SignUtils.buildSignString(json_obj);
            // The app key is appended as "&key=" to the sign string before the MD5 hex digest and
            // is never put into the request body itself.
            String sign = SignUtils.md5Hex(sign_str + "&key=" + FGSDKApi.getConfig("FG_APP_KEY"));
            json_obj.put("sign", sign);

            json_obj.put("serverName", bean.getServerName());
            json_obj.put("roleName", bean.getRoleName());
            json_obj.put("vip", bean.getVip());
            json_obj.put("level", bean.getLevel());
            json_obj.put("partyName", bean.getPartyName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback runs on the background thread started by postAsync, so listener code that
        // touches views must switch to the UI thread itself.
        new HttpRequest().setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/createrole").setParams(json_obj).postAsync(new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(JSONObject data) {
                if (data != null) {
                    // Success is judged only by errno 1001; a reply that was not JSON also arrives
                    // with errno 1001, because postAsync wraps the raw body that way, so it is
                    // reported as success too.
                    if (data.optInt("errno") == 1001) {
                        listener.onSuccess();
                        Log.i("UploadRoleInfo", "success");
                    } else {
                        listener.onFailure();
                        Log.i("UploadRoleInfo", "error");
                    }
                }else{
                    listener.onFailure();
                }
            }
        });
    }

    /*
        游戏记录上传
    */
    public void uploadGameRecord(RoleInfo bean, final RoleUploadListener listener) {
        // As in createRole, a null record returns without any callback.
        if (bean == null) return;

        JSONObject json_obj = new JSONObject();
        try {
            json_obj.put("uid", UserManager.getUsername());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json_obj.put("sdkAppid", FGSDKApi.getConfig("SDK_APP_ID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json_obj.put("serverId", bean.getServerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json_obj.put("roleId", bean.getRoleId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Only the four fields added above are signed; serverName, roleName, type, data and
            // ext are sent unsigned.
            String sign_str = SignUtils.buildSignString(json_obj);
            String sign = SignUtils.md5Hex(sign_str + "&key=" + FGSDKApi.getConfig("FG_APP_KEY"));
            json_obj.put("sign", sign);
            json_obj.put("serverName", bean.getServerName());
            json_obj.put("roleName", bean.getRoleName());
            json_obj.put("type", bean.getType());
            json_obj.put("data", bean.getData());
            json_obj.put("ext", bean.getExt());
        } catch (JSONException e) {
            listener.onFailure();
        }

        new HttpRequest().setUrl(FGSDKApi.getConfig("API_URL") + "/api/appsdk/gamerecord").setParams(json_obj).postAsync(new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(JSONObject data) {
                if (data != null) {
                    if (data.optInt("errno") == 1001) {
                        listener.onSuccess();
                        Log.i("UploadRoleInfo", "success");
                    } else {
                        listener.onFailure();
                        Log.i("UploadRoleInfo", "error");
                    }
                }else{
                    listener.onFailure();
                }
            }
        });
    }


    /**
     * 获取服务端保存的角色信息
     * @param username 传入用户名
     * @param url 获取信息的url,传入null走默认url
     * @param listener 加载结果回调
     */
    public void loadRoleInfo(String username,String url, final LoadRoleListener listener) {
        // An empty username is logged and the method returns with no listener call.
        if (LibSysUtils.isEmpty(username)){
            Log.i("GameRoleApi", "loadRoleInfo function params username is null");
            return;
        }

        // A null url falls back to the configured API_URL plus /api/appsdk/roleinfo; any other
        // value, even an empty one, is used as given.
        if(url == null){
            url = FGSDKApi.getConfig("API_URL") + "/api/appsdk/roleinfo";
        }

        JSONObject params_obj = new JSONObject();
        // Only sdkappid and uid are signed here; a JSONException clears params_obj, so no request
        // is made and the listener is never called.
        try {
            params_obj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            params_obj.put("uid", username);
            String sign_str = SignUtils.buildSignString(params_obj);
            String sign = SignUtils.md5Hex(sign_str + "&key=" + FGSDKApi.getConfig("FG_APP_KEY"));
            params_obj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            params_obj = null;
        }
        if (params_obj != null) {
            new HttpRequest().setUrl(url).setParams(params_obj).postAsync(new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(JSONObject data) {
                    if (data != null) {
                        // On errno 1001 the whole reply object goes to loadSuccess and the
                        // listener reads the role fields out of it; other errno values pass the
                        // reply to loadFailed, and a network failure passes null.
                        if (data.optInt("errno") == 1001) {
                            listener.loadSuccess(data);
                            Log.i("UploadRoleInfo", "success");
                        } else {
                            listener.loadFailed(data);
                            Log.i("UploadRoleInfo", "error");
                        }
                    }else{
                        listener.loadFailed(null);
                    }
                }
            });
        }
    }
}
