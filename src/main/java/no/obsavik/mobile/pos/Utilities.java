package no.obsavik.mobile.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;

public class Utilities {

    /**
     * Largest amount or quantity the POS accepts from input and from the journal.
     */
    public static final Decimal MAX_DECIMAL = Decimal.make(9999999.99);

    /**
     * DecimalFormat is not thread-safe, so formatCurrency locks this shared instance. The nb-NO
     * symbols give a comma as the decimal separator.
     */
    private static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("nb", "NO")));

    /**
     * Null is invalid. The bound applies to the absolute value, so -9999999.99 passes and
     * -10000000 fails.
     */
    public static boolean validateDecimal(Decimal decimal) {
        return decimal != null && decimal.abs().isLessOrEqual(MAX_DECIMAL);
    }

    /**
     * A missing value counts as zero.
     */
    public static double getPrimitive(Double value) {
        return value != null ? value : 0d;
    }

    public static double getPrimitive(double value) {
        return value;
    }

    /**
     * Accepts a comma as the decimal separator, so "12,5" is true. A null value, or "1,234.5"
     * (which becomes "1.234.5"), ends in the catch and gives false.
     */
    public static boolean isDouble(String value) {
        try {
            Double.parseDouble(value.replace(',', '.'));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null amount prints as zero.
     */
    public static String formatCurrency(Decimal amount) {
        return formatCurrency(amount != null ? amount.toDouble() : 0d);
    }

    public static String formatCurrency(double amount) {
        synchronized (CURRENCY_FORMAT) {
            return CURRENCY_FORMAT.format(amount);
        }
    }

    /**
     * Drops trailing zeros, so 2.500 prints as 2.5 and 3.00 as 3.
     */
    public static String pretifyDecimal(Decimal value) {
        // Rounding to three decimals comes first, so 2.5004 prints as 2.5.
        BigDecimal stripped = value.toBigDecimal().setScale(3, RoundingMode.HALF_UP).stripTrailingZeros();
        // stripTrailingZeros turns 100 into 1E+2 with a negative scale; setScale(0) brings back
        // the plain "100".
        return stripped.scale() < 0 ? stripped.setScale(0).toPlainString() : stripped.toPlainString();
    }

    /**
     * Puts the shop's url key in front of the host: http://shop.example with key "demo" gives
     * http://demo.shop.example.
     */
    public static String addSubdomain(String url, String subdomain) {
        if (url == null || subdomain == null || subdomain.isEmpty()) {
            return url;
        }
        // Only the first "://" counts. Without a scheme the key is put in front of the whole
        // string: "shop.example" gives "demo.shop.example".
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return subdomain + "." + url;
        }
        return url.substring(0, hostStart + 3) + subdomain + "." + url.substring(hostStart + 3);
    }

    public static byte[] concatenateByteArrays(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Copies until end of stream; neither stream is closed or flushed here.
     */
    public static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * The device id sent with logins and order locks: the stored DEVICE_ID, else Android's id.
     */
    public static String getDeviceId() {
        String id = DbAPI.Parameters.getString("DEVICE_ID");
        // Once stored, the same id comes back on every call, even if Android's id later changes.
        if (id == null || id.isEmpty()) {
            id = Settings.Secure.getString(ObsavikPOSApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.isEmpty()) {
                // A random id is used when the platform gives none; storing it below keeps it
                // fixed from then on.
                id = java.util.UUID.randomUUID().toString();
            }
            DbAPI.Parameters.putString("DEVICE_ID", id);
        }
        return id;
    }

    /**
     * True on phone-sized screens (normal layout or smaller).
     */
    public static boolean isScreenLayoutNormal() {
        // Small, normal and undefined sizes (undefined is 0) count as phone-sized; large and
        // xlarge do not.
        int size = ObsavikPOSApplication.getContext().getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size <= android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static String getColor(int color) {
        // Alpha is dropped: 0x80FF0000 gives "#FF0000".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token, so nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void bringActivityToFront(Class<? extends Activity> activityClass) {
        Context context = ObsavikPOSApplication.getContext();
        Intent intent = new Intent(context, activityClass);
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one;
        // NEW_TASK is needed because the application context starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getRealPathFromURI(Activity activity, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            L.e(e);
        }
        // Used when the DATA column is missing, the cursor is empty or the query throws.
        return uri.getPath();
    }

    /**
     * Crops the image file in place to the given width/height ratio around its centre, keeping at
     * most maxWidth pixels of width (0 keeps the size).
     */
    public static String adjustImageAspectRatio(Activity activity, String path, float aspectRatio, int maxWidth) throws IOException {
        // A file that cannot be decoded is left untouched.
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return path;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // A 4000x3000 image at ratio 1.0 keeps 3000x3000, starting 500 pixels in from the left.
        if ((float) width / height > aspectRatio) {
            width = Math.round(height * aspectRatio);
        } else {
            height = Math.round(width / aspectRatio);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        if (maxWidth > 0 && width > maxWidth) {
            // The height follows the ratio: maxWidth 1000 at ratio 1.5 gives 667.
            cropped = Bitmap.createScaledBitmap(cropped, maxWidth, Math.round(maxWidth / aspectRatio), true);
        }
        // Overwrites the original file. Only a ".png" name keeps PNG; anything else is written as
        // JPEG at quality 90.
        try (OutputStream out = new FileOutputStream(path)) {
            cropped.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }
}
