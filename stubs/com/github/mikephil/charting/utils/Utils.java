// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils: number formatting for labels.
package com.github.mikephil.charting.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Utils {
    private Utils() {
    }

    /** Density-independent pixels to screen pixels. */
    public static float convertDpToPixel(float dp) {
        return dp * android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }

    /** The number rounded to digitCount decimals, with thousands separators when asked. */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(new BigDecimal(Float.toString(number)).setScale(Math.max(digitCount, 0), RoundingMode.HALF_UP));
    }
}
