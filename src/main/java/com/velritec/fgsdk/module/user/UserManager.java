/*
 * Keeps the SDK's signed-in user session: the user name and API token in static fields, and the
 * full user JSON saved under one store key. Login starts in login or loginWithBean, which record
 * the login type and listener, and then dispatchLogin routes by type to guest login or to
 * platformLogin. platformLogin posts a signed request; on errno 1001 it hands the returned token
 * to queryUser, which fetches and saves the user record, and the result reaches the stored
 * listener through FGSDKApi.runMThread. Authentication, user info, logout and the exit prompt all
 * read or clear that same saved record and in-memory state.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.enums.eOption;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.PlatformLoginResultListener;
import com.velritec.fgsdk.module.user.impl.QueryUserListener;
import com.velritec.fgsdk.module.user.impl.UserExitGameListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.module.user.impl.UserLoginOutListener;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.ui.dialog.MainLoginDialog;
import com.velritec.fgsdk.ui.dialog.StaticDialogManager;
import com.velritec.fgsdk.ui.dialog.ThirdPartyLoginDialog;
import com.velritec.fgsdk.utils.LibSysUtils;
import com.velritec.fgsdk.utils.ResponseUtils;
import com.velritec.fgsdk.utils.SharedPreferencesUtils;
import com.velritec.fgsdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    /**
     * Receives the auth results that platformLogin's response handling dispatches. It is set by
     * login and loginWithBean, so the latest login call's listener gets every later result,
     * including that of a switch-account retry.
     */
    private static UserListener userListener = null;
    /**
     * In-memory user name. It is set by setUsername or by a queryUser response with errno 1001,
     * cleared by both logout paths, and sent as "username" in every platformLogin request.
     */
    private static String username;
    /**
     * In-memory token; getApiToken overwrites it with the saved record's value whenever a record
     * exists.
     */
    private static String apiToken;
    private static eLogin loginType;
    private static final String userInfoKey = "fg_user_info";
    /**
     * Created lazily from FGSDKApi.getRunActivity(), and only in queryUser and getUserInfo. Until
     * one of them runs it stays null, and the methods that check it fall back to memory or report
     * that no user is saved.
     */
    private static SharedPreferencesUtils cacheStore = null;

    public static eLogin getLoginType() {
        return loginType;
    }

    public static String getUsername() {
        return username;
    }

    public static String getApiToken() {
        // The saved record wins over memory: api_token is read from the saved JSON and copied into
        // apiToken. If that JSON cannot be parsed or has no api_token, the JSONException is caught
        // and null is returned even when apiToken holds a value. The in-memory token is used only
        // when nothing is saved.
        if (cacheStore != null && cacheStore.getString(userInfoKey) != null) {
            try {
                RetRecord record = ResponseUtils.createRetRecord(1001, "", 200, new JSONObject(cacheStore.getString(userInfoKey)));
                apiToken = record.getData().getString("api_token");
                return apiToken;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!LibSysUtils.isEmpty(apiToken)) {
            return apiToken;
        }
        return null;
    }

    /**
     * Returns true unless the saved user JSON has a non-empty usertype, and also true when that
     * JSON cannot be parsed. It reads cacheStore directly, so the store must already exist.
     */
    private static boolean hasNoUsertype() {
        boolean result = true;
        try {
            JSONObject user_obj = new JSONObject(cacheStore.getString(userInfoKey));
            String type = user_obj.optString("usertype");
            if (!LibSysUtils.isEmpty(type)) {
                result = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * set api token
     *
     * @param token param String
     */
    public static void setApiToken(String token) {
        // Memory is always updated. The saved record gets the new api_token only when a record
        // exists, so without one the token lives only in memory. A parse failure leaves the saved
        // record untouched.
        apiToken = token;
        if (cacheStore != null && cacheStore.getString(userInfoKey) != null) {
            try {
                JSONObject user_obj = new JSONObject(cacheStore.getString(userInfoKey));
                user_obj.put("api_token", apiToken);
                cacheStore.putString(userInfoKey, user_obj.toString());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * set username
     *
     * @param name param String
     */
    public static void setUsername(String name) {
        username = name;
    }

    /**
     * show Login Dialog
     *
     * @param activity param Activity
     * @param listener param UserListener
     */
    public static void showLoginDialog(
        Activity activity,
        UserListener listener
    ) {
        MainLoginDialog mlDialog = new MainLoginDialog(activity, listener);
        mlDialog.show();
    }

    /**
     * auth user
     *
     * @param activity param Activity
     * @param listener param UserListener
     */
    public static void authenticate(Activity activity, final UserListener listener) {
        // getApiToken also refreshes apiToken from the saved record, so the fallback JSON below
        // uses the current value. Without a token, the login dialog takes over and afterAuth is
        // not called here. With a token, afterAuth runs synchronously on the caller's thread,
        // whereas the login paths report through runMThread.
        if (getApiToken() == null) {
            showLoginDialog(activity, listener);
        } else {
            try {
                // A token set through setApiToken alone has no saved record: the record then holds
                // that token and the username.
                JSONObject data = cacheStore != null && cacheStore.getString(userInfoKey) != null
                    ? new JSONObject(cacheStore.getString(userInfoKey))
                    : new JSONObject().put("api_token", apiToken).put("username", username);
                RetRecord record = ResponseUtils.createRetRecord(1001, "", 200, data);
                listener.afterAuth(record);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static holder that carries the phone number and captcha from loginWithPhone to
     * dispatchLogin's PHONE branch. The values persist after the call, so a later PHONE login
     * without a bean reuses the last ones.
     */
    private static class PhoneLoginParams {
        private static String phone;
        private static String code;
    }

    /**
     * login with phone
     *
     * @param type         param eLogin
     * @param activity     param Activity
     * @param listener     param UserListener
     * @param phone        param String
     * @param phoneCaptcha param String
     */
    public static void loginWithPhone(eLogin type, Activity activity, UserListener listener, String phone, String phoneCaptcha) {
        // These must be set before login, because dispatchLogin reads them synchronously within
        // that call.
        PhoneLoginParams.phone = phone;
        PhoneLoginParams.code = phoneCaptcha;
        login(type, activity, listener);
    }

    /**
     * login
     *
     * @param type     param eLogin
     * @param activity param Activity
     * @param listener param UserListener
     */
    public static void login(eLogin type, Activity activity, UserListener listener) {
        // login and loginWithBean differ only in the bean they hand to dispatchLogin. Both store
        // the type and listener statically first, because platformLogin's asynchronous callback
        // reports to userListener rather than to the listener argument.
        loginType = type;
        userListener = listener;
        dispatchLogin(type, activity, listener, null);
    }

    /**
     * login
     *
     * @param type     param eLogin
     * @param activity param Activity
     * @param bean     param LoginBean
     * @param listener param UserListener
     */
    public static void loginWithBean(eLogin type, Activity activity, LoginBean bean, UserListener listener) {
        loginType = type;
        userListener = listener;
        dispatchLogin(type, activity, listener, bean);
    }

    private static void dispatchLogin(
        eLogin type,
        Activity activity,
        final UserListener listener,
        LoginBean bean
    ) {
        // GUEST goes to GuestLogin with the listener passed in, and QQ and WX start no request
        // here. PHONE and every other type go to platformLogin with option LOGIN, whose response
        // is reported to userListener.
        switch (type) {
            case GUEST:
                GuestLogin guestLogin = GuestLogin.getInstance(activity);
                guestLogin.login(listener);
                break;
            case QQ:
            case WX:
                break;
            case PHONE:
                // A bean from loginWithBean is used as given. Otherwise the phone number becomes
                // the openid and the captcha becomes the code, which platformLogin sends as "code"
                // for PHONE.
                if (bean == null) {
                    bean = new LoginBean();
                    bean.setOpenid(PhoneLoginParams.phone);
                    bean.setCode(PhoneLoginParams.code);
                }

                platformLogin(type, bean, new PlatformLoginResultListener() {
                    @Override
                    public void onSuccess(String authInfo) {

                    }

                    @Override
                    public void onFailed() {

                    }
                }, eOption.LOGIN);
                break;
            default:
                // Other types get an empty bean when none is given, so platformLogin sends
                // whatever the bean's getters return for openid and the optional fields.
                if (bean == null) {
                    bean = new LoginBean();
                }
                platformLogin(type, bean, new PlatformLoginResultListener() {
                    @Override
                    public void onSuccess(String authInfo) {
                    }

                    @Override
                    public void onFailed() {
                    }
                }, eOption.LOGIN);
                break;
        }
    }

    /**
     * query user
     *
     * @param token         param String
     * @param queryUserListener param QueryUserListener
     */
    public static void queryUser(String token,
                                 final QueryUserListener queryUserListener
    ) {
        // The token must be non-null and non-empty; otherwise the call only logs, and no request
        // is made and no listener is called.
        if (!"".equals(token) && token != null) {
            JSONObject paramsObj = new JSONObject();
            try {

                paramsObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                paramsObj.put("code", token);
                // The sign is the MD5 of SignUtils.buildSignString over sdkappid and code,
                // followed by "&key=" and FG_APP_KEY. It is computed before it is put, so it is
                // not part of its own input.
                paramsObj.put("sign",
                    SignUtils.md5Hex(SignUtils.buildSignString(paramsObj)
                        + "&key="
                        + FGSDKApi.getConfig("FG_APP_KEY"))
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Posts to API_URL + "/api/sdklogin". Each of the three response outcomes below
            // reports through FGSDKApi.runMThread.dispatchUserInfo.
            new HttpRequest().setUrl(FGSDKApi.getConfig("API_URL") + "/api/sdklogin").setParams(paramsObj).postAsync(new HttpRequest.ResponseCallback() {

                @Override
                public void onResponse(JSONObject data) {
                    if (data != null) {
                        // Only errno 1001 updates the session: token, username and the full data
                        // JSON saved under userInfoKey, with the store created if needed. If
                        // api_token is missing, the JSONException skips the rest; if only username
                        // is missing, the token is kept but nothing is saved. The record is
                        // dispatched in either case.
                        if (data.optInt("errno") == 1001) {
                            RetRecord record = ResponseUtils.parseRetRecord(data);
                            try {
                                apiToken = record.getData().getString("api_token");
                                username = record.getData().getString("username");
                                if (cacheStore == null) {
                                    cacheStore = SharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
                                }
                                cacheStore.putString(userInfoKey, record.getData().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            FGSDKApi.runMThread.dispatchUserInfo(record, queryUserListener);
                        } else {
                            // Other errno values are passed on unchanged, and the stored state is
                            // left alone.
                            FGSDKApi.runMThread.dispatchUserInfo(ResponseUtils.parseRetRecord(data), queryUserListener);
                        }
                    } else {
                        // A null response becomes a made-up record with 0, 302 and empty data, the
                        // same shape this class uses for its other no-user cases.
                        FGSDKApi.runMThread.dispatchUserInfo(ResponseUtils.createRetRecord(0, "", 302, new JSONObject()), queryUserListener);
                    }
                }
            });
        } else {
            Log.e("query User ERROR", "token is null");
        }
    }

    /**
     * start Login
     *
     * @param activity param Activity
     * @param listener param UserListener
     */
    public static void startLogin(Activity activity, final UserListener listener) {
        showLoginDialog(activity, listener);
    }

    /**
     * logout With Confirm
     *
     * @param act      param Activity
     * @param listener param UserLoginOutListener
     */
    public static void logoutWithConfirm(Activity act,
                                         final UserLoginOutListener listener) {
        // With nothing saved there is nothing to confirm, so memory is cleared and the listener
        // gets a 0/302 record at once, with no dialog shown.
        if (cacheStore == null || cacheStore.getString(userInfoKey) == null) {
            RetRecord record = ResponseUtils.createRetRecord(0, "", 302, new JSONObject());
            username = null;
            apiToken = null;
            listener.onLoginOut(record);
            return;
        }
        final FGCustomDialogUtils ldUtils = new FGCustomDialogUtils(act);
        // The first button only closes the dialog. The second logs out before closing it, so
        // onLoginOut fires while the dialog is still showing.
        ldUtils.showTwoButtonDialog("", "",
            "",
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ldUtils.closeMessageDialog();
                }
            },
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    logout(listener);

                    ldUtils.closeMessageDialog();
                }
            });
    }

    /**
     * confirm Exit Game
     *
     * @param act      param Activity
     * @param listener param UserExitGameListener
     */
    public static void confirmExitGame(Activity act,
                                       final UserExitGameListener listener
    ) {
        final FGCustomDialogUtils ldUtils = new FGCustomDialogUtils(act);
        // Same layout as the logout confirmation: only the second button calls onExitGame, and the
        // first just closes the dialog.
        ldUtils.showTwoButtonDialog("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f", "", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ldUtils.closeMessageDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExitGame();
                ldUtils.closeMessageDialog();
            }
        });
    }

    /**
     * logout
     *
     * @param listener param UserLoginOutListener
     */
    public static void logout(final UserLoginOutListener listener) {
        RetRecord record;
        // The record's code shows whether cacheStore.remove returned true (1001/200) or not,
        // including when no store exists yet (0/302). The in-memory name and token are cleared
        // either way, and the listener is called synchronously.
        if (cacheStore != null && cacheStore.remove(userInfoKey)) {
            record = ResponseUtils.createRetRecord(1001, "", 200, new JSONObject());
        } else {
            record = ResponseUtils.createRetRecord(0, "", 302, new JSONObject());
        }
        username = null;
        apiToken = null;
        listener.onLoginOut(record);
    }

    /**
     * get user info
     */
    public static RetRecord getUserInfo() {
        // Unlike getApiToken, this creates the store on first use, so it reads whatever is stored
        // under userInfoKey even before any queryUser in this run.
        if (cacheStore == null) {
            cacheStore = SharedPreferencesUtils.getInstance(FGSDKApi.getRunActivity());
        }
        RetRecord record;
        try {
            if (cacheStore.getString(userInfoKey) != null) {
                record = ResponseUtils.createRetRecord(1001, "", 200, new JSONObject(cacheStore.getString(userInfoKey)));
            } else {
                record = ResponseUtils.createRetRecord(0, "", 302, new JSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Saved JSON that cannot be parsed is reported the same way as having no record.
            record = ResponseUtils.createRetRecord(0, "", 302, new JSONObject());
        }
        return record;
    }

    /**
     * platform login
     *
     * @param type              param eLogin
     * @param bean              param LoginBean
     * @param listener          param PlatformLoginResultListener
     * @param option            param eOption
     */
    public static void platformLogin(final eLogin type,
                                     final LoginBean bean,
                                     final PlatformLoginResultListener listener,
                                     final eOption option
    ) {
        Log.i("PlatformLogin", bean.toString());
        try {
            JSONObject dataObj = new JSONObject();
            String nickname = null, headico = null;
            long currentTime = System.currentTimeMillis();
            // PHONE sends the captcha as code. Other types may carry nickname and headico, which
            // are kept only when non-empty.
            if (type == eLogin.PHONE) {
                dataObj.put("code", bean.getCode());
            } else {
                if (!LibSysUtils.isEmpty(bean.getNickname())) {
                    nickname = bean.getNickname();
                }
                if (!LibSysUtils.isEmpty(bean.getHeadico())) {
                    headico = bean.getHeadico();
                }
            }
            dataObj.put("username", username);
            dataObj.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
            dataObj.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
            dataObj.put("type", type.getOrdinal());
            dataObj.put("openid", bean.getOpenid());
            dataObj.put("time", currentTime);
            // A switch-account retry adds logbind and the current token, both within the signed
            // fields, and records the option in FGSDKApi.option.
            if (option == eOption.SWITCHACCOUNT) {
                dataObj.put("logbind", "1");
                dataObj.put("token", apiToken);
                FGSDKApi.option = option;
            }
            // The sign covers only the fields put so far. nickname, headico, unionid and
            // qq_accessToken are added afterwards, so they are sent but are not part of the signed
            // string.
            dataObj.put(
                "sign",
                SignUtils.md5Hex(SignUtils.buildSignString(dataObj)
                    + "&key=" + FGSDKApi.getConfig("FG_APP_KEY"))
            );
            if (nickname != null) {
                dataObj.put("nickname", nickname);
            }
            if (headico != null) {
                dataObj.put("headico", headico);
            }

            // If reading the value throws, an empty string is sent instead so the request still
            // goes out.
            try {
                dataObj.put("unionid", bean.getUnionid());
            } catch (Exception e) {
                dataObj.put("unionid", "");
            }

            try {
                dataObj.put("qq_accessToken", bean.getQq_accessToken());
            } catch (Exception e) {
                dataObj.put("qq_accessToken", "");
            }
            // The URL is API_URL itself, with no path appended.
            new HttpRequest().setUrl(FGSDKApi.getConfig("API_URL") + "").setParams(dataObj).postAsync(new HttpRequest.ResponseCallback() {

                @Override
                public void onResponse(JSONObject data) {
                    if (data != null) {
                        // For WX, the listener gets the raw response JSON before any parsing,
                        // whatever its errno. For other types, onSuccess and onFailed are never
                        // called here.
                        if (type == eLogin.WX) {
                            listener.onSuccess(data.toString());
                        }
                        final RetRecord record = ResponseUtils.parseRetRecord(data);

                        // On 1001, login finishes in two steps: the returned token goes through
                        // queryUser, and the user record from that call, not this response, is
                        // dispatched to userListener. optString gives "" when api_token is
                        // missing, and queryUser then only logs, so no auth reaches the listener.
                        // Dialogs are dismissed right away, before queryUser answers.
                        if (record != null
                            && record.getErrno() == 1001) {
                            apiToken = record.getData()
                                .optString("api_token");

                            queryUser(apiToken,
                                new QueryUserListener() {

                                    @Override
                                    public void onUserInfo(
                                        RetRecord userRecord) {
                                        FGSDKApi.runMThread.dispatchAuth(userRecord,
                                            userListener);
                                    }
                                });
                            StaticDialogManager.dismissAll();
                        }
                        else if (record == null) {
                            // parseRetRecord returned null, so a 0/302 record with null data is
                            // dispatched.
                            FGSDKApi.runMThread.dispatchAuth(ResponseUtils.createRetRecord(0, "", 302, null), userListener);
                        } else if (record.getStatusCode() == 109) {
                            // account already bound: ask whether to switch to it
                            String message;
                            // The prompt text is picked by login type, with a default for all
                            // remaining types.
                            switch (type) {
                                case QQ:
                                    message = "QQ\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                    break;
                                case WX:
                                    message = "\u5fae\u4fe1\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                    break;
                                case PHONE:
                                    message = "\u624b\u673a\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                    break;
                                case ANZHI:
                                    message = "\u5b89\u667a\u8d26\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                    break;
                                case SAMSUNG:
                                    message = "\u4e09\u661f\u8d26\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                    break;
                                default:
                                    message = "\u5f53\u524d\u8d26\u53f7\u5df2\u88ab\u7ed1\u5b9a\uff0c\u662f\u5426\u5207\u6362\u8d26\u53f7\uff1f";
                                    break;
                            }
                            // Open SDK dialogs are dismissed before the prompt appears on the run
                            // activity. The first button retries the same request with
                            // SWITCHACCOUNT, the same bean and the same listener; the second
                            // passes the 109 record to userListener unchanged. A retry that gets
                            // 109 again prompts again.
                            StaticDialogManager.dismissAll();
                            final FGCustomDialogUtils dialogUtils = new FGCustomDialogUtils(FGSDKApi.getRunActivity());
                            dialogUtils.showTwoButtonDialog(message, "", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogUtils.closeMessageDialog();
                                    platformLogin(type, bean, listener, eOption.SWITCHACCOUNT);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogUtils.closeMessageDialog();
                                    FGSDKApi.runMThread.dispatchAuth(record, userListener);
                                }
                            });
                        } else {
                            // Any other errno or status code is dispatched unchanged.
                            FGSDKApi.runMThread.dispatchAuth(record, userListener);
                        }
                    } else {
                        // No response at all gives the same made-up record as a failed parse.
                        FGSDKApi.runMThread.dispatchAuth(ResponseUtils.createRetRecord(0, "", 302, null), userListener);

                    }
                }
            });

        } catch (Exception e) {
            // Any exception while building or sending the request is only printed, and no listener
            // is called in that case.
            e.printStackTrace();
        }
    }

    /**
     * @param act         Activity
     * @param text        文案
     * @param drawable    图片资源
     * @param listener    UserListener
     * @param dialogUtils FGCustomDialogUtils
     */
    public static void showTplDialog(Activity act, String text, int drawable, final UserListener listener, FGCustomDialogUtils dialogUtils) {
        // The dialog is built around the given dialog utils, gets the listener through
        // createDialog, and is shown at once.
        ThirdPartyLoginDialog tplDialog = new ThirdPartyLoginDialog(act, dialogUtils);
        Dialog tpDialog = tplDialog.createDialog(text, drawable, listener);
        tpDialog.show();
    }
}
