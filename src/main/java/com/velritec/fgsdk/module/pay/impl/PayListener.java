/*
 * Two callbacks: onPay receives a RetRecord answer, and onCancel takes no arguments.
 */
package com.velritec.fgsdk.module.pay.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface PayListener {
    void onPay(RetRecord record);

    void onCancel();
}
