package com.velritec.fgsdk.utils;

import java.util.Locale;

public class LibSysUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * "true" (any case) and "1" are true; everything else, null included, is false.
     */
    public static boolean toBoolean(String str) {
        return "1".equals(str) || "true".equalsIgnoreCase(str);
    }

    /**
     * The money as it is signed: two decimals, e.g. 6 gives "6.00".
     */
    public static String toSignMoney(double money) {
        return String.format(Locale.US, "%.2f", money);
    }

    /**
     * Fills {1}, {2}, ... with the arguments in order, e.g. ("a?code={1}", "t") gives "a?code=t".
     */
    public static String FormatString(String format, Object... args) {
        if (format == null) {
            return null;
        }
        String result = format;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + (i + 1) + "}", toString(args[i]));
        }
        return result;
    }
}
