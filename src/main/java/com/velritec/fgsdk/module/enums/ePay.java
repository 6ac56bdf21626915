package com.velritec.fgsdk.module.enums;

/**
 * Pay types; getOrdinal() is the "type" of the pay page and the order query.
 */
public enum ePay {
    H5PAY, ALIPAY, WECHATAPPPAY;

    public int getOrdinal() {
        return ordinal();
    }
}
