/*
 * Converts density-independent pixels to whole pixels, rounding non-negative results half up.
 */
package no.obsavik.mobile.pos.ui.breadcrumbs.util;

import android.content.Context;

public class BreadCrumbsUtils {
    public static int convertDpToPx(Context context, int dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5F);
    }
}
