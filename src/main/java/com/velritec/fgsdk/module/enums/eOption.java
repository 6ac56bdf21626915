package com.velritec.fgsdk.module.enums;

/**
 * The flow FGSDKApi started last.
 */
public enum eOption {
    LOGIN, SWITCHACCOUNT, PAY, WECHATPAY, NATIVEPAY, WECHATPAYSUCCESS, ALIPAY, SHARE, REAL_NAME_AUTH
}
