/*
 * Converts dp and sp to pixels using the context's display metrics, and pads time values to
 * two-character strings for the countdown text.
 */
package com.velritec.fgsdk.ui.myview.countdown;

import android.content.Context;

final class CountdownUtils {
    public static int dpToPx(Context context, float dp) {
        // Zero or negative input gives 0 without reading the display metrics.
        if (dp <= 0)
            return 0;

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * scale + 0.5f);
    }

    public static float spToPx(Context context, float sp) {
        if (sp <= 0) return 0;
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return sp * scale;
    }


    public static String formatTwoDigits(int time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    public static String formatMillisecond(int millisecond) {
        String retMillisecondStr;
        if (millisecond > 99) {
            // Values of 100 and up keep only their first two digits, e.g. 456 becomes "45"; values
            // up to 9 get a leading zero, e.g. 5 becomes "05".
            retMillisecondStr = String.valueOf(millisecond / 10);
        } else if (millisecond <= 9) {
            retMillisecondStr = "0" + millisecond;
        } else {
            retMillisecondStr = String.valueOf(millisecond);
        }
        return retMillisecondStr;
    }
}
