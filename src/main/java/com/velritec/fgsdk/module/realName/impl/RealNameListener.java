/*
 * Receives, in onVerify, the RetRecord answer of RealNameApi.startAuth.
 */
package com.velritec.fgsdk.module.realName.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface RealNameListener {
    void onVerify(RetRecord record);
}
