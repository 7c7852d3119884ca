/*
 * Runs a foreground service that draws a customer-facing view on a secondary display and keeps it
 * in step with the shared cart, the seller account and the advertisement settings. onCreate reads
 * the advertisement settings, goes foreground and registers itself with MainActivity, which then
 * calls the refresh methods as the sale changes. buildPresoView inflates the layout and binds the
 * view fields; until it has run, each refresh method returns early because its guard field is
 * null. The splash area shows a default image, a configured image or a looping video, and the
 * video pauses while an order has lines.
 */
package no.obsavik.mobile.pos.display;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.commonsware.cwac.preso.PresentationService;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.DeliveryInfo;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.SecondaryDisplayCartAdapter;
import no.obsavik.mobile.pos.ui.fragment.AdminDisplayFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * Handles advanced features customer display.
 */
public class DisplayPresentationService extends PresentationService implements SecondaryDisplayService {

    /**
     * View references bound in buildPresoView. They stay null until then, and the refresh methods
     * rely on that to skip work.
     */
    RelativeLayout splashScreen;
    View salesPersonPanel;
    TextView textShopName;
    TextView textSellerName;
    TextView textCustomerName;
    View customerBonusPanel;
    TextView textCustomerBonus;
    TextView textCustomerBonusLabel;
    TextView textTotalPrice;
    View discountPanel;
    TextView textDiscount;
    View shippingInfo;
    TextView textShippingPrice;
    ListView listCheckout;

    //Advertisement specific
    PlayerView adVideoView;
    ImageView adImageView;

    /**
     * Backs listCheckout. refreshOrderInfo empties it and refills it from the order lines on each
     * call.
     */
    SecondaryDisplayCartAdapter cartAdapter;

    //Advertisement specific
    private SimpleExoPlayer player;

    /**
     * Advertisement settings, loaded only by updateAdvertisementState during onCreate.
     */
    private boolean isShowingAdvertisement = false;
    private String advertisementPath = null;
    /**
     * In shopSplashScreen, 1 selects an image and 2 a looping video. The default of -1 matches
     * neither case.
     */
    private int advertisementType = -1;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        // Without a MainActivity there is nothing to register with, so the service stops itself at
        // once. The rest of setup, including the foreground notification, is skipped.
        if(MainActivity.getInstance() == null) {
            stopSelf();
            return;
        }

        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on, and this channel must be registered
        // before startForeground posts a notification that names it. The existence check keeps it
        // from being created again on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifyManager.getNotificationChannel("CHANNEL_OBSAVIK_DISPLAY") == null) { // if it doesn't exist yet, so we need to add this channel.
                NotificationChannel channel = new NotificationChannel("CHANNEL_OBSAVIK_DISPLAY", "Acme Display", NotificationManager.IMPORTANCE_DEFAULT);
                notifyManager.createNotificationChannel(channel);
            }
        }

        // The settings live in the preferences file named by AdminDisplayFragment's class string,
        // so whatever writes them must use the same name. preferences must be assigned before
        // updateAdvertisementState runs, because that method reads it.
        preferences = getSharedPreferences(AdminDisplayFragment.class.toString(), Context.MODE_PRIVATE);
        updateAdvertisementState();

        // Keeps the service in the foreground with an ongoing notification; 1338 is the
        // notification id passed to startForeground.
        startForeground(1338, buildForegroundNotification());

        // Registration comes last, after the settings are loaded, so MainActivity only reaches a
        // service whose state is ready.
        MainActivity.getInstance().setSecondaryDisplay(this);
    }

    /**
     * Adds nothing to the superclass; the restart behaviour comes from PresentationService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Called by PresentationService to build the content for the presentation display. Devices
     * whose manufacturer string contains the checked substring get a separate layout. Both layouts
     * must hold every id looked up below, because textShopName and listCheckout are used right
     * away.
     */
    @Override
    protected View buildPresoView(Context context, LayoutInflater inflater) {
        View rootView;
        if (android.os.Build.MANUFACTURER.toLowerCase().contains("hcd")) {
            rootView = inflater.inflate(R.layout.display_main_hcd, null);
        } else {
            rootView = inflater.inflate(R.layout.display_main, null);
        }

        splashScreen = rootView.findViewById(R.id.display_splash_screen);
        salesPersonPanel = rootView.findViewById(R.id.sales_person_panel);
        textShopName = rootView.findViewById(R.id.text_shop_name);
        textSellerName = rootView.findViewById(R.id.text_sales_person_name);
        textCustomerName = rootView.findViewById(R.id.text_customer_name);
        customerBonusPanel = rootView.findViewById(R.id.customer_bonus_panel);
        textCustomerBonus = rootView.findViewById(R.id.text_bonus);
        textCustomerBonusLabel = rootView.findViewById(R.id.text_bonus_label);
        textTotalPrice = rootView.findViewById(R.id.text_total);
        discountPanel = rootView.findViewById(R.id.discount_panel);
        textDiscount = rootView.findViewById(R.id.text_discount);
        shippingInfo = rootView.findViewById(R.id.shipping_total);
        textShippingPrice = rootView.findViewById(R.id.text_shipping_total);
        listCheckout = rootView.findViewById(R.id.list_checkout);
        adVideoView = rootView.findViewById(R.id.ad_video_view);
        adImageView = rootView.findViewById(R.id.ad_image_view);

        // The shop name is set only here, once each time the view is built.
        textShopName.setText(AccountManager.INSTANCE.getSavedShopName());

        // Starts with an empty list; refreshOrderInfo fills it below.
        cartAdapter = new SecondaryDisplayCartAdapter(context, new ArrayList<>());
        listCheckout.setAdapter(cartAdapter);

        // Runs all three refreshes now that the fields are bound. The display then shows the
        // current state at once instead of waiting for the next call from MainActivity.
        refreshSalespersonInfo();
        refreshCustomerInfo();
        refreshOrderInfo();

        return rootView;
    }

    /**
     * Shows the cart lines and totals when the order has lines, and the splash area otherwise.
     * Example: an order amount of 100 and a shipping price of 49 show "+49" in the shipping row
     * and 149 as the total, if Decimal prints plain numbers. A null delivery info, shipping method
     * or price hides the shipping row and adds zero.
     */
    @Override
    public void refreshOrderInfo() {
        // splashScreen is set only by buildPresoView, so a call made before the view exists does
        // nothing.
        if (splashScreen == null)
            return;

        final Cart cart = Cart.INSTANCE;
        Order order = cart.getOrder();
        if (order != null && order.hasLines()) {
            splashScreen.setVisibility(View.GONE);
            // The advertisement video is paused while it is hidden behind the order.
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            // A zero discount hides the row instead of showing 0.
            if (!order.getDiscountAmount().isZero()) {
                discountPanel.setVisibility(View.VISIBLE);
                textDiscount.setText(order.getDiscountAmount().toString());
            } else {
                discountPanel.setVisibility(View.GONE);
            }

            // Starts at zero so the total below stays correct when no shipping price applies.
            Decimal shippingAmount = Decimal.ZERO;
            DeliveryInfo deliveryInfo = order.getDeliveryInfo();
            if (deliveryInfo != null
                    && deliveryInfo.getShippingMethod() != null
                    && deliveryInfo.getShippingMethod().getPrice() != null) {
                shippingAmount = deliveryInfo.getShippingMethod().getPrice();
                textShippingPrice.setText(String.format("+%s", shippingAmount.toString()));
                shippingInfo.setVisibility(View.VISIBLE);
            } else {
                shippingInfo.setVisibility(View.GONE);
            }
            // The shipping price is added on top of Order's getAmount(true) for the total shown.
            textTotalPrice.setText(order.getAmount(true).add(shippingAmount).toString());

            // Clearing before addAll keeps lines from piling up across calls.
            cartAdapter.clear();
            cartAdapter.addAll(order.getLines());
            // Highlights the cart's selected line and scrolls to it, so both screens point at the
            // same line.
            cartAdapter.setSelectedLineIndex(cart.getSelectedLineIndex());
            listCheckout.setSelection(cart.getSelectedLineIndex());
        } else {
            // With no order, or an order with no lines, the list is emptied and -1 clears the
            // highlight.
            cartAdapter.clear();
            cartAdapter.setSelectedLineIndex(-1L);
            // Resumes the video when the splash area returns. With no player yet, nothing plays
            // until shopSplashScreen creates one.
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            splashScreen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the customer's name, and shows the bonus and its label only when the bonus is non-null
     * and above zero. A bonus of 0 hides the value and the label but keeps the name. With no
     * active order or no customer, the whole panel is hidden.
     */
    @Override
    public void refreshCustomerInfo() {
        // customerBonusPanel is null until buildPresoView has run.
        if (customerBonusPanel == null)
            return;

        Cart cart = Cart.INSTANCE;

        if (cart.hasActiveOrder() && cart.getOrder().getCustomer() != null) {
            customerBonusPanel.setVisibility(View.VISIBLE);
            textCustomerName.setText(cart.getOrder().getCustomer().getName());
            if (cart.getOrder().getCustomer().getBonus() != null && cart.getOrder().getCustomer().getBonus().isGreater(Decimal.ZERO)) {
                textCustomerBonus.setText(String.valueOf(cart.getOrder().getCustomer().getBonus()));
                textCustomerBonus.setVisibility(View.VISIBLE);
                textCustomerBonusLabel.setVisibility(View.VISIBLE);
            } else {
                textCustomerBonus.setVisibility(View.GONE);
                textCustomerBonusLabel.setVisibility(View.GONE);
            }
        } else {
            customerBonusPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the name of the logged-in account; with no account, the name is the empty string.
     */
    @Override
    public void refreshSalespersonInfo() {
        if (textSellerName == null)
            return;

        AccountManager accountManager = AccountManager.INSTANCE;
        String name = (accountManager.getAccount() != null) ? accountManager.getAccount().getName() : "";
        textSellerName.setText(name);

        // INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift when a
        // seller logs in or out.
        if (TextUtils.isEmpty(name)) {
            salesPersonPanel.setVisibility(View.INVISIBLE);
        } else {
            salesPersonPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the splash area with either the configured advertisement or the default image. The
     * splash area is made visible even when advertisementType matches neither case, and the
     * advertisement views then keep their previous state.
     */
    @Override
    public void shopSplashScreen() {
        if (splashScreen == null)
            return;

        if (isShowingAdvertisement) {
            switch (advertisementType) {
                case 1:
                    // The image is loaded from the stored path through a file URI.
                    adImageView.setImageURI(Uri.parse("file://" + advertisementPath));
                    adVideoView.setVisibility(View.GONE);
                    adImageView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // The player is built only on first use; later calls rewind it to the start
                    // and play again.
                    if (player == null) {
                        createPlayer();
                    } else {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }
                    adVideoView.setVisibility(View.VISIBLE);
                    adImageView.setVisibility(View.GONE);
                    break;
            }
        } else {
            // The same manufacturer test as in buildPresoView picks the matching default image.
            if (android.os.Build.MANUFACTURER.toLowerCase().contains("hcd")) {
                adImageView.setImageResource(R.drawable.img_first_screen_hcd);
            } else {
                adImageView.setImageResource(R.drawable.img_first_screen);
            }

            adImageView.setVisibility(View.VISIBLE);
            adVideoView.setVisibility(View.GONE);
        }

        splashScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Builds an ExoPlayer with adaptive track selection and attaches it to adVideoView without
     * playback controls. It then loads the video at the stored path as a progressive source.
     * REPEAT_MODE_ALL loops the video, and setPlayWhenReady(true) starts playback once it is
     * buffered. The service owns the player and releases it in onDestroy.
     */
    private void createPlayer() {
        ExoTrackSelection.Factory videoTrackSelect = new AdaptiveTrackSelection.Factory();
        TrackSelector selector = new DefaultTrackSelector(this, videoTrackSelect);
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(selector).build();
        adVideoView.setPlayer(player);
        adVideoView.setUseController(false);
        // The video path is read straight from the preferences here, not from advertisementPath.
        String path = preferences.getString("ad_path", null);

        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "Cover"), null);
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(factory)
                .createMediaSource(Uri.parse(path));
        player.prepare(videoSource);
        player.seekTo(0);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
    }

    /**
     * Type and path are loaded only when advertising is enabled. Otherwise they keep their
     * defaults of -1 and null.
     */
    private void updateAdvertisementState() {
        isShowingAdvertisement = preferences.getBoolean("ad_enabled", false);

        if (isShowingAdvertisement) {
            advertisementType = preferences.getInt("ad_type", -1);
            advertisementPath = preferences.getString("ad_path", null);
        }
    }

    /**
     * The channel id must match the channel created in onCreate. setOngoing keeps the notification
     * from being swiped away while the service runs in the foreground.
     */
    private Notification buildForegroundNotification() {
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "CHANNEL_OBSAVIK_DISPLAY");

        b.setOngoing(true)
                .setContentTitle(getString(R.string.obsavik_display_control))
                .setSmallIcon(R.drawable.obsavik_display_control_icon);

        return b.build();
    }

    /**
     * Releases the player before the superclass tears down the display, so the player's resources
     * are freed. Setting it to null means a later shopSplashScreen would build a new player.
     */
    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Ends the service; onDestroy then releases the player.
     */
    @Override
    public void stop() {
        stopSelf();
    }

    /**
     * Picks the overlay window type that each Android version allows. API 24 gets TYPE_TOAST, API
     * 25 gets TYPE_SYSTEM_ALERT, and API 26 or later gets TYPE_APPLICATION_OVERLAY. From O on,
     * TYPE_APPLICATION_OVERLAY is the only one of the three allowed for app overlays.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected int getWindowType() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
    }

    /**
     * Theme applied to the presentation view.
     */
    @Override
    protected int getThemeId() {
        return R.style.AppTheme;
    }
}
