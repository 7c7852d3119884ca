/*
 * Builds a drawable from a vector resource id through VectorDrawableCompat, using the context's
 * resources and its current theme.
 */
package no.obsavik.mobile.pos.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class VectorDrawableUtils {

    public static Drawable getDrawable(Context context, int id) {
        return VectorDrawableCompat.create(context.getResources(), id, context.getTheme());
    }
}
