/*
 * Non-instantiable helper that converts pixel sizes to sp using the display's scaled density.
 */
package com.renvanor.utils;

import android.content.Context;

public class DisplayUtils {
    private DisplayUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Pixels to sp, rounded: px / scaledDensity + 0.5.
     */
    public static int px2sp(Context context, float pxValue) {
        // Example: 30 px at a scaled density of 2 gives 15.5, which the cast truncates to 15.
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
