/*
 * Declares one callback, onShare, which receives a RetRecord platform answer.
 */
package com.velritec.fgsdk.module.share.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface ShareListener {
    void onShare(RetRecord record);
}
