/*
 * onSuccess takes an authInfo string and onFailed takes nothing; GuestLogin's implementation
 * ignores both.
 */
package com.velritec.fgsdk.module.user.impl;

public interface PlatformLoginResultListener {
    void onSuccess(String authInfo);

    void onFailed();
}
