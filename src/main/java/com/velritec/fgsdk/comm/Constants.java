/*
 * Holds one shared integer constant, DEFAULT_CODE, fixed at 1110.
 */
package com.velritec.fgsdk.comm;

public class Constants {
    public static final int DEFAULT_CODE = 1110;
}
