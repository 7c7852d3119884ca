/*
 * Replaces the platform's default typefaces for the whole process by writing, through reflection,
 * into Typeface's private static fields and its system font map. overrideFonts builds every
 * replacement with getTypeface, which picks an asset font from the current locale's language and a
 * style number. It then merges family names into sSystemFontMap before swapping the SANS_SERIF,
 * SERIF, DEFAULT and DEFAULT_BOLD constants. Any failure is only logged.
 */
package no.obsavik.mobile.pos.ui.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TypefaceUtils {
    public static void overrideFonts(Context context) {
        Typeface tf = getTypeface(1, context);
        Typeface regular = getTypeface(1, context);
        Typeface customBold = getTypeface(6, context);
        Typeface defaultBold = getTypeface(7, context);
        Typeface cyrillicFont = getTypeface(8, context);

        // Styles 6, 7 and 8 are neither 2 nor 4, so outside Myanmar or Sinhala locales all five
        // entries resolve to the regular Roboto asset.
        Map<String, Typeface> fontMap = new HashMap<>();
        fontMap.put("sans-serif", tf);
        fontMap.put("sans-serif-light", regular);
        fontMap.put("sans-serif-condensed", customBold);
        fontMap.put("sans-serif-thin", defaultBold);
        fontMap.put("sans-serif-medium", cyrillicFont);

        overrideFontsMap(fontMap);

        overrideFont("SANS_SERIF", getTypeface(1, context));
        overrideFont("SERIF", getTypeface(1, context));
        overrideFont("DEFAULT", getTypeface(1, context));
        // DEFAULT_BOLD passes style 2, the only style used here that reaches the bold asset.
        overrideFont("DEFAULT_BOLD", getTypeface(2, context));
    }

    private static void overrideFontsMap(Map<String, Typeface> fontMap) {
        try {
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            Map<String, Typeface> oldFontsMap = (Map<String, Typeface>) field.get(null);
            // Merging into the existing map keeps every other family; a null map is replaced
            // outright by the five new entries.
            if (oldFontsMap != null) {
                oldFontsMap.putAll(fontMap);
                fontMap = oldFontsMap;
            }
            field.set(null, fontMap);
            field.setAccessible(false);
        } catch (Exception e) {
            Log.e("TypefaceUtils", "Can not set custom fonts");
        }
    }

    public static void overrideFont(String staticTypefaceFieldName, Typeface customFont) {
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, customFont);
            field.setAccessible(false);
        } catch (Exception e) {
            Log.e("TypefaceUtils", "Can not set custom font " + customFont.toString() + " instead of " + staticTypefaceFieldName);
        }
    }

    public static Typeface getTypeface(int style, Context context) {
        // Language is checked first, so "my" and "si" get their script fonts whatever the style;
        // otherwise style 4 gives roboto_bold and style 3 gives roboto_regular.
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        boolean fontMyanmar = lang != null && lang.equals("my");
        boolean fontSinhala = lang != null && lang.equals("si");
        boolean addBoldStyle = style == 2 || style == 4;
        if (fontMyanmar) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/zawgyi.ttf");
        } else if (fontSinhala) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/malithi.ttf");
        } else if (addBoldStyle) {
            return Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold.ttf");
        } else {
            return Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
        }
    }

}
