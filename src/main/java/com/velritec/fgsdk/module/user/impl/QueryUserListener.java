/*
 * Declares one callback, onUserInfo, which receives a RetRecord platform answer.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface QueryUserListener {
    void onUserInfo(RetRecord record);
}
