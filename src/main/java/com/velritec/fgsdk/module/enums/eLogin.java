package com.velritec.fgsdk.module.enums;

/**
 * Login types; getOrdinal() is the "type" the platform is sent.
 */
public enum eLogin {
    GUEST, QQ, WX, PHONE, ANZHI, SAMSUNG, ALIJIUYOU;

    public int getOrdinal() {
        return ordinal();
    }
}
