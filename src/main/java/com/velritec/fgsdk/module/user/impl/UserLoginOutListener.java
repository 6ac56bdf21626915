/*
 * Declares one callback, onLoginOut, which receives a RetRecord platform answer.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface UserLoginOutListener {
    void onLoginOut(RetRecord record);
}
