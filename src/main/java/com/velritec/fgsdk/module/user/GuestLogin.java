/*
 * Signs in as a guest with an openid kept in local storage. getInstance keeps one GuestLogin for
 * the process but points its store at the latest activity's SharedPreferencesUtils. login then
 * reuses the stored openid, or makes and saves a new one, and calls UserManager.platformLogin with
 * type GUEST and option LOGIN.
 */
package com.velritec.fgsdk.module.user;

import android.app.Activity;

import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.module.enums.eLogin;
import com.velritec.fgsdk.module.enums.eOption;
import com.velritec.fgsdk.module.user.impl.PlatformLoginResultListener;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.utils.SharedPreferencesUtils;

import java.util.UUID;

/**
 * Signs this install's guest in through the platform login, with an openid kept for the install.
 */
public class GuestLogin {
    private static final String GUEST_OPENID_KEY = "fg_guest_openid";
    private static GuestLogin instance;
    private SharedPreferencesUtils store;

    public static GuestLogin getInstance(Activity activity) {
        if (instance == null) {
            instance = new GuestLogin();
        }
        // Runs on every call, not only the first, so the store always comes from the activity
        // passed last.
        instance.store = SharedPreferencesUtils.getInstance(activity);
        return instance;
    }

    /**
     * The answer reaches the listener that UserManager.login was given.
     */
    public void login(UserListener listener) {
        String openid = store.getString(GUEST_OPENID_KEY);
        // A new id is made only when the stored value is null; after that, each guest login sends
        // the same openid.
        if (openid == null) {
            // A random UUID's five dash-separated hex groups (8-4-4-4-12) joined into 32 hex
            // characters.
            openid = UUID.randomUUID().toString().replace("-", "");
            store.putString(GUEST_OPENID_KEY, openid);
        }
        LoginBean bean = new LoginBean();
        bean.setOpenid(openid);
        // The listener given here does nothing on success or failure, so the login outcome is not
        // reported through it.
        UserManager.platformLogin(eLogin.GUEST, bean, new PlatformLoginResultListener() {
            @Override
            public void onSuccess(String authInfo) {
            }

            @Override
            public void onFailed() {
            }
        }, eOption.LOGIN);
    }
}
