package com.tools.common.util;

import android.content.res.Resources;

/**
 * dp to pixels on the device's screen.
 */
public class DensityUtils {

    public static int toPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
