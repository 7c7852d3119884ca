/*
 * Runs as a foreground Android service that draws the current cart onto a secondary LCD
 * (SimpleSubLcd) as bitmaps. onCreate registers the service with the main activity, then
 * initializes the LCD on a background thread and shows a logo splash. refreshOrderInfo lays out a
 * receipt image of the cart order and passes it to showReceipt, which renders and displays it on a
 * worker thread. The fields bitmap and resizedBmp hold the last images shown and are recycled
 * before each new draw. isInitialized and isProcessing make draw requests return early before init
 * ends or while another draw runs.
 */
package no.obsavik.mobile.pos.display;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.common.apiutil.lcd.SimpleSubLcd;
import com.github.danielfelgar.drawreceiptlib.ReceiptBuilder;

import java.io.InputStream;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

public class TelpoDiplayImageService extends Service implements SecondaryDisplayService {

    /**
     * bitmap holds the last full image shown (logo or whole receipt), and resizedBmp holds the
     * cropped receipt slice; both stay alive until the next draw recycles them.
     */
    private Bitmap bitmap, resizedBmp;
    /**
     * isInitialized turns true only after the LCD init call returns. isProcessing is true from the
     * start of a draw until its worker thread finishes or throws.
     */
    private boolean isInitialized = false, isProcessing = false;
    private SimpleSubLcd lcdDisplay;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service needs the main activity for resources and to register itself as the
        // secondary display, so without one it stops at once.
        if (MainActivity.getInstance() == null) {
            stopSelf();
            return;
        }

        final NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and the channel is created once, on first
        // start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mgr.getNotificationChannel("CHANNEL_OBSAVIK_DISPLAY") == null) {
                mgr.createNotificationChannel(new NotificationChannel("CHANNEL_OBSAVIK_DISPLAY", "Obsavik Display", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }

        startForeground(1338, buildForegroundNotification());

        // From here on, the main activity routes its display refresh calls to this service.
        MainActivity.getInstance().setSecondaryDisplay(this);

        // init runs off the main thread. Refresh calls that arrive before it returns are dropped
        // by the isInitialized check, and the splash is drawn when init ends.
        if (lcdDisplay == null) {
            lcdDisplay = new SimpleSubLcd(this);
            new Thread(() -> {
                lcdDisplay.init();
                isInitialized = true;
                shopSplashScreen();
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (lcdDisplay != null) {
            lcdDisplay.release();
        }
    }

    @Override
    public void refreshOrderInfo() {
        // Requests that arrive during a draw are dropped, not queued, so the next refresh after it
        // shows the current cart.
        if (!isInitialized || isProcessing) return;
        final Order order = Cart.INSTANCE.getOrder();
        // With no order, or a zero total, the splash logo is shown instead of an empty receipt.
        if (order == null || Cart.INSTANCE.getOrder().getAmount().isEqual(Decimal.ZERO)) {
            shopSplashScreen();
            return;
        }
        // Set before layout so a second refresh arriving now returns early. showReceipt sets it
        // again and its worker clears it.
        isProcessing = true;
        String orderTotal = Cart.INSTANCE.getOrder().getAmount().toString();
        // The label is cut to fit 26 columns minus the total's length and 3 spaces, then padded to
        // that width. For example, total "123.45" (6 chars) gives a 17-character label column.
        String strTotal = StringUtils.rightPad(StringUtils.abbreviate(getString(R.string.total), 26 - orderTotal.length() - 3), 26 - orderTotal.length() - 3);

        // Builds a 320 px wide image with a centered heading, then the product and total headings
        // on one row. addText with false keeps the next text on the same row.
        ReceiptBuilder receiptBuilder = new ReceiptBuilder(320)
                .setMargin(20, 20)
                .setColor(Color.BLACK)
                .setBackgroudColor(Color.WHITE)
                .setTextSize(26)
                .setAlign(Paint.Align.CENTER)
                .addText(MainActivity.getInstance().getResources().getString(R.string.checkout))
                .setTextSize(16)
                .addParagraph()
                .setAlign(Paint.Align.LEFT)
                .addText(MainActivity.getInstance().getResources().getString(R.string.product), false)
                .setAlign(Paint.Align.RIGHT)
                .addText(MainActivity.getInstance().getResources().getString(R.string.total))
                .addLine()
                .setTextSize(20)
                .addBlankSpace(10);

        // Each order line becomes one row with its name padded on the left and its line total
        // right-aligned, using the same width rule as the total label.
        for (final OrderLine orderline : order.getLines()) {
            String odrPrice = orderline.getLineTotal().toString();
            String odrStrName = StringUtils.rightPad(StringUtils.abbreviate(orderline.getProduct().getName(), 26 - odrPrice.length() - 3), 26 - odrPrice.length() - 3);
            receiptBuilder.setAlign(Paint.Align.LEFT)
                    .addText(odrStrName, false)
                    .setAlign(Paint.Align.RIGHT)
                    .addText(odrPrice);
        }

        receiptBuilder.addBlankSpace(10)
                .addLine()
                .setTextSize(26)
                .setAlign(Paint.Align.LEFT)
                .addText(strTotal, false)
                .setAlign(Paint.Align.RIGHT)
                .addText(orderTotal);

        // Short receipts are padded to fill the screen and shown whole; longer ones show their bottom part
        boolean needsCrop = true;
        if (order.getLines().size() <= 5) {
            // The blank space pads a short receipt down the screen. With 6 or more lines, the
            // taller image is cropped instead.
            receiptBuilder.addBlankSpace(200);
            needsCrop = false;
        }

        showReceipt(receiptBuilder, needsCrop);
    }

    /**
     * The receipt shows no customer or salesperson data, so these updates simply redraw the order.
     */
    @Override
    public void refreshCustomerInfo() {
        refreshOrderInfo();
    }

    @Override
    public void refreshSalespersonInfo() {
        refreshOrderInfo();
    }

    @Override
    public void shopSplashScreen() {
        // isProcessing is set here and cleared inside the thread when drawing ends, whether it
        // succeeds or throws.
        if (!isInitialized || isProcessing) return;
        try {
            isProcessing = true;

            new Thread(() -> {
                try {
                    // The previous images are recycled before the new logo is decoded, so only one
                    // set of bitmaps is held at a time.
                    recycleBitmap();
                    InputStream drawable = MainActivity.getInstance().getResources().openRawResource(R.drawable.logo_320_240);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeStream(drawable, null, options);
                    lcdDisplay.show(bitmap);
                    isProcessing = false;
                } catch (Exception e) {
                    isProcessing = false;
                    L.e(e);
                }
            }).start();
        } catch (Exception e) {
            L.e(e);
        }
    }

    @Override
    public void stop() {
        stopSelf();
    }

    /**
     * Renders the builder on a worker thread and shows the result. With needsCrop, an image taller
     * than the screen is cut down to its bottom part, so the total line stays visible.
     */
    public void showReceipt(ReceiptBuilder builder, boolean needsCrop) {
        try {
            isProcessing = true;
            new Thread(() -> {
                try {
                    recycleBitmap();
                    Bitmap bmp = builder.build();
                    bitmap = bmp;
                    if (needsCrop && bmp.getHeight() > lcdDisplay.getScreenHeight()) {
                        // Keeps the bottom slice: for a 500 px image and a 240 px screen, the crop
                        // starts at row 260 and takes rows 260 to 499.
                        bmp = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - lcdDisplay.getScreenHeight(), lcdDisplay.getScreenWidth(), lcdDisplay.getScreenHeight());
                        // The crop is kept in resizedBmp, and the full image in bitmap, so the
                        // next recycleBitmap frees both.
                        resizedBmp = bmp;
                        lcdDisplay.show(bmp);
                    } else {
                        lcdDisplay.show(bitmap);
                    }

                    isProcessing = false;
                } catch (Exception e) {
                    isProcessing = false;
                    L.e(e);
                }
            }).start();
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Uses the channel that onCreate makes sure exists, and is ongoing so it stays while the
     * service runs in the foreground.
     */
    private Notification buildForegroundNotification() {
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "CHANNEL_OBSAVIK_DISPLAY");
        b.setOngoing(true)
                .setContentTitle(getString(R.string.obsavik_display_control))
                .setSmallIcon(R.drawable.obsavik_display_control_icon);
        return (b.build());
    }

    /**
     * Each image is recycled only if present and not already recycled, then nulled. A failure on
     * one is logged and does not stop the other.
     */
    private void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
                bitmap = null;
            } catch (Exception e) {
                L.e(e);
            }
        }

        if (resizedBmp != null && !resizedBmp.isRecycled()) {
            try {
                resizedBmp.recycle();
                resizedBmp = null;
            } catch (Exception e) {
                L.e(e);
            }
        }
    }
}
