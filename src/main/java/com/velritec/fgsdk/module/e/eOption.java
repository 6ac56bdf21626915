package com.velritec.fgsdk.module.e;

/**
 * The flow FGSDKApi started last.
 */
public enum eOption {
    LOGIN, SWITCHACCOUNT, PAY, WECHATPAY, NATIVEPAY, WECHATPAYSUCCESS, ALIPAY, SHARE, REAL_NAME_AUTH
}
