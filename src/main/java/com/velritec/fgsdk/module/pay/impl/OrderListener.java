/*
 * Declares one callback, onCreate, which receives a RetRecord platform answer.
 */
package com.velritec.fgsdk.module.pay.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface OrderListener {
    void onCreate(RetRecord record);
}
