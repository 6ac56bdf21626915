package com.velritec.fgsdk.module.enums;

/**
 * Whose login and pay a game uses; the ordinal is the number /api/app/gametype answers.
 */
public enum eContentVersion {
    PLATFORM, THIRDPARTY
}
