/*
 * Drives a small secondary LCD from a started foreground service, which registers itself with the
 * main activity so the activity can call the refresh methods. Each refresh shows either a logo
 * splash, when there is no order or its amount is zero, or the cart drawn as a receipt-style
 * bitmap with ReceiptBuilder. Drawing runs on a new worker thread, and two flags gate callers:
 * nothing is drawn until the LCD has finished initializing, and requests that arrive while a draw
 * is running are skipped, not queued. The current bitmaps stay in fields so each new draw can
 * recycle the previous ones.
 */
package no.obsavik.mobile.pos.display;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.common.apiutil.lcd.SimpleSubLcd;
import com.github.danielfelgar.drawreceiptlib.ReceiptBuilder;

import java.io.InputStream;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

public class TelpoDisplayImageService extends Service implements SecondaryDisplayService {

    /**
     * The same channel id is used when creating the channel and when building the notification, so
     * the foreground notification posts to the channel made in onCreate.
     */
    private static final String OBSAVIK_DISPLAY_NOTIFY_CHANNEL = "CHANNEL_OBSAVIK_DISPLAY";
    private static final int NOTIFICATION_ID = 1338;

    /**
     * Created once in onCreate; init runs off the main thread, and release happens in onDestroy.
     */
    private SimpleSubLcd lcdDisplay;

    /**
     * These hold the last full image and its cropped bottom part, so recycleBitmap can free them
     * before the next draw.
     */
    private Bitmap bitmap;
    private Bitmap resizedBmp;

    /**
     * Set by the init thread once the LCD is ready; draw requests before then return without doing
     * anything.
     */
    private boolean isInitialized = false;
    /**
     * True while a worker is building or showing an image; refreshOrderInfo and shopSplashScreen
     * return early while it is set.
     */
    private boolean isProcessing = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // The service needs the activity to register with and to read resources from, so without
        // it the service stops itself at once.
        if (MainActivity.getInstance() == null) {
            stopSelf();
            return;
        } else {
            final NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // From Android O a notification needs a channel; it is created only when absent, so
            // repeated starts reuse it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(OBSAVIK_DISPLAY_NOTIFY_CHANNEL);
                if (notificationChannel == null) {
                    // The user-visible name of the channel.
                    CharSequence channelName = "Obsavik Display";
                    int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;

                    // Initializes NotificationChannel.
                    notificationChannel = new NotificationChannel(OBSAVIK_DISPLAY_NOTIFY_CHANNEL, channelName, channelImportance);

                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
            }

            startForeground(NOTIFICATION_ID, buildForegroundNotification());

            // Registering here lets the activity reach this instance through the
            // SecondaryDisplayService interface.
            MainActivity.getInstance().setSecondaryDisplay(this);

            if (lcdDisplay == null) {
                lcdDisplay = new SimpleSubLcd(this);
                // isInitialized is set only after init returns, so the splash drawn next is the
                // first image and earlier refresh calls are ignored.
                new Thread(() -> {
                    lcdDisplay.init();
                    isInitialized = true;
                    shopSplashScreen();
                }).start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate stopped early because the activity was missing.
        if (lcdDisplay != null) {
            lcdDisplay.release();
        }
    }

    @Override
    public void refreshOrderInfo() {

        if (!isInitialized) {
            return;
        }

        if (isProcessing) {
            return;
        }

        Cart cart = Cart.INSTANCE;

        // With no order, or a zero-amount order, the logo is shown instead of a receipt.
        if (cart.getOrder() == null || cart.getOrder().getAmount().isEqual(Decimal.ZERO)) {
            shopSplashScreen();
            return;
        }

        boolean trim = true;
        // Claimed here so that a second call arriving before showReceipt's worker starts is
        // skipped.
        isProcessing = true;

        // Character budget for one row: the amount keeps its own length, 3 characters are
        // reserved, and the label is fitted into the rest. For a total of "123.45" (6 chars), the
        // label is abbreviated with "..." to at most 17 characters and right-padded to exactly 17.
        final int allowedTextLength = 26;

        String total = cart.getOrder().getAmount().toString();
        String totalText = StringUtils.abbreviate(getString(R.string.total), allowedTextLength - total.length() - 3);

        totalText = StringUtils.rightPad(totalText, allowedTextLength - total.length() - 3);

        // This builds a 320 px wide white image: a centred checkout heading, then a product and
        // total header row split left and right, then a rule. addText with false keeps the next,
        // right-aligned text on the same row.
        ReceiptBuilder receiptBuilder =
                new ReceiptBuilder(320).setMargin(20, 20).setColor(Color.BLACK).setBackgroudColor(Color.WHITE).setTextSize(26).setAlign(Paint.Align.CENTER)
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

        // One row per order line: the product name, fitted by the rule above, on the left and the
        // line total on the right.
        for (OrderLine line : cart.getOrder().getLines()) {
            String lineTotal = line.getLineTotal().toString();
            String lineText = StringUtils.abbreviate(line.getProduct().getName(), allowedTextLength - lineTotal.length() - 3);
            lineText = StringUtils.rightPad(lineText, allowedTextLength - lineTotal.length() - 3);
            receiptBuilder.setAlign(Paint.Align.LEFT).addText(lineText, false).setAlign(Paint.Align.RIGHT).addText(lineTotal);
        }
        // The footer row uses text size 26 and puts the order total at the right, below a rule.
        receiptBuilder.addBlankSpace(10).addLine().setTextSize(26).setAlign(Paint.Align.LEFT).addText(totalText, false).setAlign(Paint.Align.RIGHT).addText(total);

        // Short receipts are padded and shown whole; long ones are cut to the screen's bottom part.
        if (cart.getOrder().getLines().size() <= 5) {
            // Because trim stays true only for six or more lines, only those receipts can be
            // cropped in showReceipt.
            trim = false;
            receiptBuilder.addBlankSpace(200);
        }

        showReceipt(receiptBuilder, trim);
    }

    @Override
    public void refreshCustomerInfo() {
        // Customer and salesperson changes redraw the same cart view, since this display shows
        // neither.
        refreshOrderInfo();
    }

    @Override
    public void refreshSalespersonInfo() {
        refreshOrderInfo();
    }

    @Override
    public void shopSplashScreen() {

        if (!isInitialized) {
            return;
        }

        if (isProcessing) {
            return;
        }

        // isProcessing is cleared when showing finishes or when the worker throws, so later draws
        // can run.
        try {
            isProcessing = true;
            new Thread(() -> {
                try {
                    // The previous image is freed before the logo is decoded, so old bitmaps do
                    // not pile up.
                    recycleBitmap();

                    InputStream resStream = MainActivity.getInstance().getResources().openRawResource(R.drawable.logo_320_240);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Asks the decoder for ARGB_8888 pixels.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeStream(resStream, null, options);
                    lcdDisplay.show(bitmap);
                    isProcessing = false;
                } catch (Exception e) {
                    L.e(e);
                    isProcessing = false;
                }

            }).start();
        } catch (Exception e) {
            // Only a failure to start the thread lands here; errors inside the worker are logged
            // by its own catch.
            L.e(e);
        }

    }

    @Override
    public void stop() {
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is not offered, and callers use the instance registered with
        // MainActivity.
        return null;
    }

    /**
     * Also called by refreshOrderInfo. Unlike the refresh methods it checks neither flag; it
     * claims isProcessing itself and the worker releases it on success or on an exception.
     */
    public void showReceipt(ReceiptBuilder receiptBuilder, final boolean trim) {
        try {
            isProcessing = true;
            new Thread(() -> {
                try {
                    recycleBitmap();
                    bitmap = receiptBuilder.build();
                    // The crop keeps the bottom screen-sized window, so the latest lines and the
                    // total stay visible. For a 600 px tall bitmap on a 240 px tall screen, the
                    // crop starts at y = 360 and covers rows 360 to 599.
                    if (trim && bitmap.getHeight() > lcdDisplay.getScreenHeight()) {
                        resizedBmp = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - lcdDisplay.getScreenHeight()), lcdDisplay.getScreenWidth(), lcdDisplay.getScreenHeight());
                        lcdDisplay.show(resizedBmp);
                    } else {
                        lcdDisplay.show(bitmap);
                    }
                    isProcessing = false;
                } catch (Exception e) {
                    L.e(e);
                    isProcessing = false;
                }

            }).start();
        } catch (Exception e) {
            L.e(e);
        }
    }

    private Notification buildForegroundNotification() {
        // On releases before O, NotificationCompat ignores the channel id.
        NotificationCompat.Builder b = new NotificationCompat.Builder(this,OBSAVIK_DISPLAY_NOTIFY_CHANNEL);

        // Set as ongoing so the user cannot swipe the notification away while the service runs.
        b.setOngoing(true)
                .setContentTitle(getString(R.string.obsavik_display_control))
                .setSmallIcon(R.drawable.obsavik_display_control_icon);
        return b.build();
    }

    private void recycleBitmap() {
        // Each bitmap is recycled only if present and not already recycled, then the field is
        // nulled so a later call skips it.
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
