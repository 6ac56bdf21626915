/*
 * Wraps the text from LibSysUtils.toString in double quotes.
 */
package com.velritec.fgsdk.utils;

public class StringUtils {
    public static String quote(String strSrc) {
        return "\"" + LibSysUtils.toString(strSrc) + "\"";
    }
}
