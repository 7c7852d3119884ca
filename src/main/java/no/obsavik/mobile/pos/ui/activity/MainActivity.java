package no.obsavik.mobile.pos.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.serialport.SerialPort;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Allergen;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.CustomerCategory;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.News;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PaymentTypeWrapper;
import no.obsavik.mobile.pos.data.PeripheralProvider;
import no.obsavik.mobile.pos.data.PosPumpChangeEvent;
import no.obsavik.mobile.pos.data.VersionInfo;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.display.DisplayPresentationService;
import no.obsavik.mobile.pos.display.SecondaryDisplayService;
import no.obsavik.mobile.pos.hardware.nfc.ruter.NodNfcManager;
import no.obsavik.mobile.pos.hardware.nfc.syc.usbrfidreader.NfcManager;
import no.obsavik.mobile.pos.hardware.scale.ScaleBluetoothManager;
import no.obsavik.mobile.pos.hardware.scale.ScaleSerialManager;
import no.obsavik.mobile.pos.server.CleanOldOrdersAsync;
import no.obsavik.mobile.pos.server.LoadLastPumpChangeEvent;
import no.obsavik.mobile.pos.server.LoadOrderingExternalPaymentAsync;
import no.obsavik.mobile.pos.server.LoadOrdersForPrintAsync;
import no.obsavik.mobile.pos.server.LoadWebshopOrdersForPrintAsync;
import no.obsavik.mobile.pos.server.SendEventsAsync;
import no.obsavik.mobile.pos.server.SynchronizeDataAsync;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.activity.util.NavigationMenuItem;
import no.obsavik.mobile.pos.ui.activity.util.ServerCallMethods;
import no.obsavik.mobile.pos.ui.adapter.AdminMenuAdapter;
import no.obsavik.mobile.pos.ui.dialog.BaseDialogFragment;
import no.obsavik.mobile.pos.ui.dialog.CashControlInitDialog;
import no.obsavik.mobile.pos.ui.dialog.CashcountDialog;
import no.obsavik.mobile.pos.ui.dialog.CustomerSearchDialog;
import no.obsavik.mobile.pos.ui.dialog.DataSyncProgressDialog;
import no.obsavik.mobile.pos.ui.dialog.GiftcardLookupDialog;
import no.obsavik.mobile.pos.ui.dialog.PosProgressDialog;
import no.obsavik.mobile.pos.ui.dialog.SupplyReportDialog;
import no.obsavik.mobile.pos.ui.dialog.TurnoverDialog;
import no.obsavik.mobile.pos.ui.dialog.WebshopOrdersDialog;
import no.obsavik.mobile.pos.ui.fragment.AdminCardTerminalsFragment;
import no.obsavik.mobile.pos.ui.fragment.AdminDisplayFragment;
import no.obsavik.mobile.pos.ui.fragment.AdminPrintersFragment;
import no.obsavik.mobile.pos.ui.fragment.CartFragment;
import no.obsavik.mobile.pos.ui.fragment.NumpadPayFragment;
import no.obsavik.mobile.pos.ui.fragment.QuickLaunchExplorerTreeFragment;
import no.obsavik.mobile.pos.ui.fragment.QuickLaunchFragment;
import no.obsavik.mobile.pos.ui.fragment.QuickLaunchNumpadFragment;
import no.obsavik.mobile.pos.ui.fragment.QuickPayFragment;
import no.obsavik.mobile.pos.ui.fragment.selfservice.SelfServiceScanFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.fragment.utils.NavigationDrawerOptions;
import no.obsavik.mobile.pos.updater.AppUpdater;

/**
 * The POS main screen: the cart on the left and, on the right, the sale pages (quick launch,
 * numpad edit, product search) and the payment page. Without a stored licence the app goes to
 * onboarding first.
 */
public class MainActivity extends AppCompatActivity implements BaseDialogFragment.DialogResultListener {

    /**
     * Request code matched in onDialogResult for the deposit due date.
     */
    private static final int REQUEST_DEPOSIT_DUE = 1;

    /**
     * How often the background tasks (journal, external payments, print queues, webshop orders,
     * cleanup, data sync) run while the app is online.
     */
    public static final long SYNC_INTERVAL_MS = 60 * 1000;

    /**
     * Set in onCreate only after the licence check, and cleared in onDestroy only while it still
     * points at this activity. The async tasks reach the screen through it.
     */
    private static MainActivity instance;

    private CartFragment cartFragment;
    private NumpadPayFragment numpadPayFragment;
    private QuickLaunchFragment quickLaunchFragment;
    private QuickPayFragment quickPayFragment;
    private QuickLaunchNumpadFragment quickLaunchNumpadFragment;
    private QuickLaunchExplorerTreeFragment quickLaunchExplorerFragment;
    private SelfServiceScanFragment selfServiceScanFragment;
    private ServerCallMethods serverCallMethods;
    private DrawerLayout drawerLayout;
    private DialogFragment progressDialog;
    private DialogFragment bankTerminalDialog;
    private GiftcardLookupDialog giftcardLookupDialog;
    private SecondaryDisplayService secondaryDisplay;
    private NfcManager nfcManager;
    private ScaleBluetoothManager scaleBluetoothManager;
    private ScaleSerialManager scaleSerialManager;
    private CustomerSearchDialog customerSearchDialog;
    private List<Customer> customerResults = new ArrayList<>();
    private List<Allergen> allergens = new ArrayList<>();
    private List<OrderPointer> webshopOrders = new ArrayList<>();
    private final List<News> news = new ArrayList<>();
    private final Map<String, Decimal> enteredAmounts = new HashMap<>();
    private PosPumpChangeEvent pumpChangeEvent;
    private Fragment salePage;
    private boolean payPageShown;
    private boolean selfServiceMode;
    private boolean readonly;
    private boolean needToUpdate;
    /**
     * Bound to the main looper, so each periodic pass starts on the UI thread, where AsyncTask
     * expects to be executed.
     */
    private final Handler syncHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so onDestroy's removeCallbacks finds the pass that was posted.
     */
    private final Runnable periodicTasks = this::runPeriodicTasks;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Where the terminal libraries and the updater write their logs.
     */
    public static String logsFolder() {
        // Created on first use, so callers always get a path they can write into.
        File folder = new File(ObsavikPOSApplication.getDataDirectory(), "logs");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static void setPrintReceiptOnTerminal(boolean printOnTerminal) {
        // Kept in the parameters table, so the choice outlives the activity.
        DbAPI.Parameters.putBoolean("PRINT_RECEIPT_ON_TERMINAL", printOnTerminal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before instance is set and before any view exists, so an unlicensed start leaves
        // getInstance as it was.
        if (TextUtils.isEmpty(AccountManager.INSTANCE.getSavedLicense())) {
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
            return;
        }
        instance = this;
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        setupAdminMenu();
        findViewById(R.id.button_page_prev).setOnClickListener(v -> onClickSwitchPagePrev());
        findViewById(R.id.button_page_next).setOnClickListener(v -> onClickSwitchPageNext());
        findViewById(R.id.webshop_status).setOnClickListener(v -> new WebshopOrdersDialog().show(getSupportFragmentManager(), "WebshopOrdersDialog"));
        findViewById(R.id.button_view_scan).setOnClickListener(v -> MainTopBarMenu.getInstance().toggleScanView());
        findViewById(R.id.button_view_search).setOnClickListener(v -> MainTopBarMenu.getInstance().toggleSearchView());
        findViewById(R.id.button_view_edit).setOnClickListener(v -> MainTopBarMenu.getInstance().toggleEditView());
        findViewById(R.id.button_view_browse).setOnClickListener(v -> MainTopBarMenu.getInstance().toggleBrowseView());
        serverCallMethods = new ServerCallMethods();
        nfcManager = NfcManager.open(this);
        if (nfcManager != null) {
            // The card is handled on the UI thread, whatever thread the reader calls back on.
            nfcManager.setOnCardReadListener(content -> runOnUiThread(() -> onCardRead(content)));
            nfcManager.start();
        }
        // The scale starts only when a provider other than NONE is stored; the device string then
        // picks Bluetooth or serial.
        if (DbAPI.Parameters.getInt("SCALE_PROVIDER", PeripheralProvider.NONE.ordinal()) != PeripheralProvider.NONE.ordinal()) {
            startScale(DbAPI.Parameters.getString("SCALE_DEVICE", ""));
        }
        startRuterReader();
        selfServiceMode = DbAPI.Parameters.getBoolean("SELF_SERVICE_MODE", false);

        // A fresh start creates the cart and the sale page. After recreation the fragment manager
        // already holds them, and they are looked up instead.
        if (savedInstanceState == null) {
            cartFragment = new CartFragment();
            quickLaunchFragment = new QuickLaunchFragment();
            numpadPayFragment = new NumpadPayFragment();
            // With QUICK_PAY the quick pay page is the first sale page, but quickLaunchFragment is
            // still created.
            salePage = DbAPI.Parameters.getBoolean("QUICK_PAY", false) ? new QuickPayFragment() : quickLaunchFragment;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cart_container, cartFragment, "CartFragment")
                    .add(R.id.page_container, salePage)
                    .commitNow();
        } else {
            cartFragment = (CartFragment) getSupportFragmentManager().findFragmentById(R.id.cart_container);
            // Found by the tag that onClickSwitchPageNext adds it with. A new instance is made
            // when the pay page wasn't open.
            numpadPayFragment = (NumpadPayFragment) getSupportFragmentManager().findFragmentByTag("NumpadPayFragment");
            if (numpadPayFragment == null) {
                numpadPayFragment = new NumpadPayFragment();
            }
            // The first page_container fragment other than the pay page is taken, then any one
            // that isn't hidden replaces it, so the visible sale page wins.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.getId() == R.id.page_container && fragment != numpadPayFragment && (salePage == null || !fragment.isHidden())) {
                    salePage = fragment;
                }
            }
            // The pay page is only added while it is shown, so being added means it was open.
            payPageShown = numpadPayFragment.isAdded();
        }
        // Ensures the cart holds an order before it is refreshed below.
        if (!Cart.INSTANCE.hasActiveOrder()) {
            Cart.INSTANCE.createNewEmptyOrderInCart();
        }
        new LoadLastPumpChangeEvent().executeInBackground(event -> pumpChangeEvent = event);
        if (selfServiceMode) {
            showSelfServiceMode();
        }
        cartFragment.refreshCart();
        // A new cash control is asked for when cash control is on and no CONTROL_ID is stored yet.
        if (AppConfig.getState().isCashControlEnabled() && TextUtils.isEmpty(DbAPI.Parameters.getString("CONTROL_ID"))) {
            CashControlInitDialog.show(getSupportFragmentManager());
        }
        // the customer display shows the cart on a presentation screen
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null && displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0) {
            startService(new Intent(this, DisplayPresentationService.class));
        }
        // Offline, the start sync and the update check are skipped, but the periodic pass is
        // scheduled either way.
        if (workOnline()) {
            startDataSync();
            new AppUpdater(this).checkForUpdate(getPackageName(), ObsavikPOSApplication.getVersionName(), new AppUpdater.AppUpdateCallback() {
                @Override
                public void onUpdateRequired(VersionInfo versionInfo) {
                    setNeedToUpdate(true);
                }

                @Override
                public void onUpdateNotNeeded() {
                    setNeedToUpdate(false);
                }
            });
        }
        // The first pass runs one interval (60 * 1000 = 60,000 ms, one minute) after start.
        syncHandler.postDelayed(periodicTasks, SYNC_INTERVAL_MS);
    }

    /**
     * The data sync at start, while its progress dialog follows it; it needs a logged-in
     * account's token.
     */
    private void startDataSync() {
        // Without an account there is no dialog and no sync.
        if (AccountManager.INSTANCE.getAccount() == null) {
            return;
        }
        DialogFragment dialog = DataSyncProgressDialog.show(getSupportFragmentManager());
        // If a sync is already running, this one returns true at once and the dialog closes early.
        // Dismissal allows state loss because the result can arrive after the activity saved its
        // state.
        new SynchronizeDataAsync().executeInBackground(result -> {
            if (dialog != null && dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * One pass of the background tasks; a task still running from the last pass is left to finish.
     */
    private void runPeriodicTasks() {
        if (workOnline()) {
            // Checking the flags here avoids creating duplicate tasks; SynchronizeDataAsync also
            // guards itself inside sync().
            if (!SendEventsAsync.isRunning) {
                new SendEventsAsync().executeInBackground(null);
            }
            if (!LoadOrderingExternalPaymentAsync.isRunning) {
                new LoadOrderingExternalPaymentAsync().executeInBackground(null);
            }
            if (!LoadOrdersForPrintAsync.isRunning) {
                new LoadOrdersForPrintAsync().executeInBackground(null);
            }
            if (!LoadWebshopOrdersForPrintAsync.isRunning) {
                new LoadWebshopOrdersForPrintAsync().executeInBackground(null);
            }
            if (!CleanOldOrdersAsync.isRunning) {
                new CleanOldOrdersAsync().executeInBackground(null);
            }
            if (!SynchronizeDataAsync.isRunning) {
                new SynchronizeDataAsync().executeInBackground(null);
            }
        }
        // Reposted on every pass, online or not, until onDestroy removes it.
        syncHandler.postDelayed(periodicTasks, SYNC_INTERVAL_MS);
    }

    @Override
    protected void onDestroy() {
        // Stopped first so no pass runs against a destroyed activity.
        syncHandler.removeCallbacks(periodicTasks);
        if (nfcManager != null) {
            nfcManager.stop();
        }
        if (secondaryDisplay != null) {
            secondaryDisplay.stop();
        }
        try {
            if (scaleBluetoothManager != null) {
                scaleBluetoothManager.closeWeight();
            }
            if (scaleSerialManager != null) {
                scaleSerialManager.closeWeight();
            }
        } catch (IOException e) {
            no.obsavik.mobile.pos.error.L.e(e);
        }
        // A recreated activity may already have set instance, so only this activity's own
        // reference is cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the SumUp app's answer goes to the SumUp terminal that started the payment
        if (requestCode == no.obsavik.mobile.pos.hardware.terminal.SumUpTerminal.REQUEST_CODE && data != null) {
            for (no.obsavik.mobile.pos.hardware.terminal.CardTerminal terminal : no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory.getInstance().getCardTerminals()) {
                if (terminal instanceof no.obsavik.mobile.pos.hardware.terminal.SumUpTerminal && terminal.isInBankMode()) {
                    // Every SumUp terminal in bank mode gets its own transaction task with the
                    // same result data.
                    new no.obsavik.mobile.pos.server.SumUpTransactionAsync(terminal.getConfig().getUuid()).execute(data);
                }
            }
        }
    }

    /**
     * The scale sends its readings to notifyWeight; SCALE_DEVICE is a paired Bluetooth scale's
     * address or the path of a serial port.
     */
    private void startScale(String device) {
        try {
            // A valid Bluetooth address picks the Bluetooth scale, and any other non-empty string
            // is opened as a serial port at 9600 baud. An empty string starts no scale.
            if (BluetoothAdapter.checkBluetoothAddress(device)) {
                scaleBluetoothManager = new ScaleBluetoothManager(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device));
            } else if (!device.isEmpty()) {
                scaleSerialManager = new ScaleSerialManager(new SerialPort(new File(device), 9600));
            }
        } catch (IOException | SecurityException e) {
            // A port or permission error is logged, and the scale stays off.
            no.obsavik.mobile.pos.error.L.e(e);
        }
    }

    /**
     * An attached smart card reader (the ACS reader of the Ruter travel cards) is opened for the
     * Ruter dialogs.
     */
    private void startRuterReader() {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // Only the first device whose first interface is the smart card class and that already
            // has permission is used; no permission is requested.
            if (device.getInterfaceCount() > 0 && device.getInterface(0).getInterfaceClass() == UsbConstants.USB_CLASS_CSCID && usbManager.hasPermission(device)) {
                NodNfcManager.getInstance().init(device);
                return;
            }
        }
    }

    /**
     * The drawer's admin menu: card terminals, customer display and printers.
     */
    private void setupAdminMenu() {
        ArrayList<NavigationMenuItem> items = new ArrayList<>();
        items.add(new NavigationMenuItem(getString(R.string.admin_card_terminals), AdminCardTerminalsFragment.class));
        items.add(new NavigationMenuItem(getString(R.string.admin_display), AdminDisplayFragment.class));
        items.add(new NavigationMenuItem(getString(R.string.admin_printers), AdminPrintersFragment.class));
        ListView menu = findViewById(R.id.navigation_drawer);
        final AdminMenuAdapter adapter = new AdminMenuAdapter(this, R.layout.admin_menu_list_item, items);
        menu.setAdapter(adapter);
        menu.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // newInstance needs a public no-argument constructor on each admin fragment. A
                // failure is logged, and the drawer still closes.
                showSalePage(adapter.getItem(position).getScreen().newInstance());
            } catch (IllegalAccessException | InstantiationException e) {
                no.obsavik.mobile.pos.error.L.e(e);
            }
            drawerLayout.closeDrawers();
        });
    }

    /**
     * A customer card ("1C1" and the customer id) selects the customer; any other card is a staff
     * login.
     */
    private void onCardRead(String content) {
        // Example: "1C142" selects customer "42". An unknown id changes nothing.
        if (content.startsWith("1C1")) {
            Customer customer = DbAPI.getCustomer(content.substring(3));
            if (customer != null) {
                Cart.INSTANCE.setOrderCustomer(customer);
                cartFragment.refreshCart();
            }
        } else {
            AccountManager.INSTANCE.logInWithRFIDCard(content);
        }
    }

    /**
     * The deposit's due date, picked from the cart's deposit button, goes on the order, which is
     * then paid in part on the payment page.
     */
    @Override
    public void onDialogResult(int resultCode, int requestCode, Bundle params) {
        // Only the deposit due request is handled. The date is saved with the order before the
        // payment page opens.
        if (requestCode == REQUEST_DEPOSIT_DUE && resultCode == RESULT_OK && params != null && Cart.INSTANCE.hasActiveOrder()) {
            Cart.INSTANCE.getOrder().setDepositDue((java.util.Date) params.getSerializable("ARG_DATE"));
            DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
            onClickSwitchPageNext();
        }
    }

    public ServerCallMethods getServerCallMethods() {
        return serverCallMethods;
    }

    public CartFragment getCartFragment() {
        return cartFragment;
    }

    public NumpadPayFragment getNumpadPayFragment() {
        return numpadPayFragment;
    }

    public QuickLaunchFragment getQuickLaunchFragment() {
        return quickLaunchFragment;
    }

    /**
     * The page where products are scanned or typed into the cart.
     */
    public QuickLaunchFragment getNumpadScanFragment() {
        // Returns the same quick launch page as getQuickLaunchFragment.
        return quickLaunchFragment;
    }

    public QuickLaunchNumpadFragment getNumpadEditFragment() {
        return quickLaunchNumpadFragment;
    }

    public void setQuickLaunchNumpadFragment(QuickLaunchNumpadFragment fragment) {
        this.quickLaunchNumpadFragment = fragment;
    }

    public QuickLaunchExplorerTreeFragment getProductSearchFragment() {
        return quickLaunchExplorerFragment;
    }

    public void setQuickLaunchExplorerFragment(QuickLaunchExplorerTreeFragment fragment) {
        this.quickLaunchExplorerFragment = fragment;
    }

    public boolean isProductSearchFragmentToggled() {
        // False until the explorer page has been set, and while it is hidden or detached.
        return quickLaunchExplorerFragment != null && quickLaunchExplorerFragment.isVisible();
    }

    public QuickPayFragment getQuickPayFragment() {
        return quickPayFragment;
    }

    public void setQuickPayFragment(QuickPayFragment fragment) {
        this.quickPayFragment = fragment;
    }

    public SelfServiceScanFragment getSelfServiceScanFragment() {
        return selfServiceScanFragment;
    }

    public void setSelfServiceScanFragment(SelfServiceScanFragment fragment) {
        this.selfServiceScanFragment = fragment;
    }

    public MainActivity getMainShell() {
        return this;
    }

    /**
     * The payment types the shop offers, in the order of the PAYMENT_TYPES parameter (type ids,
     * cash and card when unset), then its active custom types.
     */
    public List<PaymentTypeWrapper> getPaymentTypes() {
        List<PaymentTypeWrapper> types = new ArrayList<>();
        // Example: "1, ,3" gives types 1 and 3. Blank entries are skipped, and a non-numeric id
        // throws NumberFormatException.
        for (String id : DbAPI.Parameters.getString("PAYMENT_TYPES", "0,1").split(",")) {
            if (!id.trim().isEmpty()) {
                types.add(new PaymentTypeWrapper(Payment.PaymentType.getType(Integer.parseInt(id.trim())), 0));
            }
        }
        for (CustomPaymentType custom : DbAPI.getCustomPaymentTypes()) {
            if (custom.isActive()) {
                // Custom types always follow the listed ones and carry their own id as the
                // wrapper's second value; the listed ones use 0.
                types.add(new PaymentTypeWrapper(Payment.PaymentType.CUSTOM, custom.getId()));
            }
        }
        return types;
    }

    /**
     * The customer categories the back office sent with the settings (CUSTOMER_CATEGORIES, JSON).
     */
    public List<CustomerCategory> getCustomerCategories() {
        String json = DbAPI.Parameters.getString("CUSTOMER_CATEGORIES", "");
        if (TextUtils.isEmpty(json)) {
            // An unset value gives a new empty list, not null.
            return new ArrayList<>();
        }
        return Json.fromJson(json, new TypeToken<List<CustomerCategory>>() {
        }.getType());
    }

    /**
     * The shop's staff as id/name pairs, for picking the sales person of a line.
     */
    public List<Properties> getSalesPersons() {
        List<Properties> list = new ArrayList<>();
        for (no.obsavik.mobile.pos.data.Account account : DbAPI.getAccounts()) {
            Properties p = new Properties();
            p.setProperty("id", account.getUserId());
            // Properties rejects null values, so a missing name becomes an empty string.
            p.setProperty("name", account.getName() != null ? account.getName() : "");
            list.add(p);
        }
        return list;
    }

    public CustomerSearchDialog getCustomerSearchDialog() {
        return customerSearchDialog;
    }

    public void setCustomerSearchDialog(CustomerSearchDialog dialog) {
        this.customerSearchDialog = dialog;
    }

    public List<Customer> getCustomerResults() {
        return customerResults;
    }

    public void setCustomerResults(List<Customer> customers) {
        // Null becomes an empty list, so getCustomerResults never returns null.
        this.customerResults = customers != null ? customers : new ArrayList<>();
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public NfcManager getNfcManager() {
        return nfcManager;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Online work needs a connection and the offline mode switched off.
     */
    public boolean workOnline() {
        // OFFLINE_MODE forces offline work even when a network is up.
        return isConnected() && !DbAPI.Parameters.getBoolean("OFFLINE_MODE", false);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // Only one progress dialog is tracked, so an earlier one is closed rather than left on
        // screen.
        hideProgressDialog();
        progressDialog = PosProgressDialog.showProgress(getSupportFragmentManager(), message);
        progressDialog.setCancelable(cancelable);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            // Allows state loss so it can be called after the activity saved its state.
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    public void showWaitingForReceiptsDialog(int count) {
        // count both picks the plural form and fills in the number.
        showProgressDialog(getResources().getQuantityString(R.plurals.waiting_for_receipts, count, count), true);
    }

    public DialogFragment getBankTerminalDialog() {
        return bankTerminalDialog;
    }

    public void showBankTerminalDialog(String message) {
        // Same one-at-a-time rule as the progress dialog, tracked apart so both can be open.
        hideBankTerminalDialog();
        bankTerminalDialog = PosProgressDialog.showProgress(getSupportFragmentManager(), message);
    }

    public void hideBankTerminalDialog() {
        if (bankTerminalDialog != null) {
            bankTerminalDialog.dismissAllowingStateLoss();
            bankTerminalDialog = null;
        }
    }

    public void setGiftcardLookupDialog(GiftcardLookupDialog dialog) {
        this.giftcardLookupDialog = dialog;
    }

    public GiftcardLookupDialog getGiftcardLookupDialog() {
        return giftcardLookupDialog;
    }

    public List<Allergen> getAllergens() {
        return allergens;
    }

    public void setAllergens(Set<Allergen> allergens) {
        // Copied into a new list whose order follows the set's iteration.
        this.allergens = new ArrayList<>(allergens);
    }

    public List<OrderPointer> getWebshopOrders() {
        return webshopOrders;
    }

    public void setWebshopOrders(List<OrderPointer> orders) {
        // Null becomes an empty list. The refresh goes through runOnUiThread so background tasks
        // can call this.
        this.webshopOrders = orders != null ? orders : new ArrayList<>();
        runOnUiThread(this::refreshWebshopStatus);
    }

    public void refreshWebshopStatus() {
        TextView status = findViewById(R.id.webshop_status);
        if (status != null) {
            // Hidden while no webshop orders are waiting.
            status.setVisibility(webshopOrders.isEmpty() ? View.GONE : View.VISIBLE);
            status.setText(getString(R.string.webshop_orders_waiting, webshopOrders.size()));
        }
    }

    /**
     * Shows how many card terminal payments are still unresolved.
     */
    public void refreshTerminalStatus() {
        TextView status = findViewById(R.id.terminal_status);
        if (status != null) {
            int open = 0;
            for (no.obsavik.mobile.pos.hardware.terminal.CardTerminalOrder order : DbAPI.loadOrderTerminals()) {
                if (order.getStatus() == 0) {
                    open++;
                }
            }
            // Hidden while no terminal payment is open.
            status.setVisibility(open == 0 ? View.GONE : View.VISIBLE);
            status.setText(getString(R.string.terminal_orders_open, open));
        }
    }

    public List<News> getNews() {
        return news;
    }

    public Map<String, Decimal> getEnteredAmounts() {
        return enteredAmounts;
    }

    public PosPumpChangeEvent getPumpChangeEvent() {
        return pumpChangeEvent;
    }

    public void setPumpChangeEvent(PosPumpChangeEvent event) {
        this.pumpChangeEvent = event;
    }

    public boolean isNeedToUpdate() {
        return needToUpdate;
    }

    public void setNeedToUpdate(boolean needToUpdate) {
        this.needToUpdate = needToUpdate;
    }

    public boolean isInSelfServiceMode() {
        return selfServiceMode;
    }

    /**
     * Self-service: the customer scans and pays alone, so the scan page replaces the sale pages.
     */
    public void showSelfServiceMode() {
        selfServiceMode = true;
        // Stored so the next start opens in self-service mode too; nothing here switches it off.
        DbAPI.Parameters.putBoolean("SELF_SERVICE_MODE", true);
        if (selfServiceScanFragment == null) {
            selfServiceScanFragment = new SelfServiceScanFragment();
        }
        showSalePage(selfServiceScanFragment);
        if (drawerLayout != null) {
            // Locked closed so the admin menu can't be opened from the customer's screen.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        cartFragment.refreshFragmentView();
    }

    /**
     * While read-only (a payment is in progress) the cart's lines can't be changed.
     */
    public void readonlyMode(boolean readonly) {
        this.readonly = readonly;
        // The cart buttons are refreshed at once so they follow the new state.
        cartFragment.refreshCartButtonStates();
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setCurrentLineQuantity(Decimal quantity) {
        // Only a selected line that the cart allows to change is updated. The line is recalculated
        // before the order, and then the order is saved.
        if (Cart.INSTANCE.hasSelectedLine() && Cart.INSTANCE.canModify(Cart.selectedLine)) {
            Cart.selectedLine.setQuantity(quantity);
            Cart.selectedLine.recalculate();
            Cart.INSTANCE.getOrder().recalculate();
            DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
            cartFragment.refreshCart();
        }
    }

    /**
     * A reading from the scale, in kilos, becomes the quantity of a selected weighted line. The
     * scale's reader thread calls it.
     */
    public void notifyWeight(String weight) {
        runOnUiThread(() -> {
            // Readings are ignored unless the selected line is a weighted product.
            if (Cart.INSTANCE.hasSelectedLine() && Cart.selectedLine.getProduct().isWeighted()) {
                try {
                    // A reading that fails to parse is logged and dropped.
                    setCurrentLineQuantity(Decimal.make(weight.trim()));
                } catch (NumberFormatException e) {
                    no.obsavik.mobile.pos.error.L.e(e);
                }
            }
        });
    }

    public void setSecondaryDisplay(SecondaryDisplayService display) {
        this.secondaryDisplay = display;
    }

    public void sendCustomerToSecondaryDisplay(Customer customer) {
        if (secondaryDisplay != null) {
            secondaryDisplay.refreshCustomerInfo();
        }
    }

    public void sendQrCodeToSecondaryDisplay(Bitmap qrCode) {
        ImageView view = findViewById(R.id.qr_code);
        if (view != null) {
            view.setImageBitmap(qrCode);
            // A null code hides the view.
            view.setVisibility(qrCode == null ? View.GONE : View.VISIBLE);
        }
        if (secondaryDisplay != null) {
            secondaryDisplay.refreshOrderInfo();
        }
    }

    public void updateLastAddedProduct(String text, String imagePath) {
        TextView view = findViewById(R.id.last_added_product);
        if (view != null) {
            view.setText(text);
        }
        if (secondaryDisplay != null) {
            secondaryDisplay.refreshOrderInfo();
        }
    }

    public void focusOnActiveFragmentInputField() {
        // The pay page's input takes focus first when the pay page is open.
        if (numpadPayFragment.isAdded()) {
            numpadPayFragment.focusOnInputField();
        } else if (quickLaunchFragment != null && quickLaunchFragment.isAdded()) {
            quickLaunchFragment.focusOnInputField();
        }
    }

    /**
     * Goes back from the payment page to the sale page.
     */
    public void onClickSwitchPagePrev() {
        payPageShown = false;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The pay page is removed rather than hidden, and is added again on the next switch.
        if (numpadPayFragment.isAdded()) {
            transaction.remove(numpadPayFragment);
        }
        // commitNow applies the change at once, so isAdded is current for the next call. Allowing
        // state loss keeps it working after the state was saved.
        transaction.show(salePage).commitNowAllowingStateLoss();
        highlightPrevPageButton();
    }

    /**
     * Goes on from the sale page to the payment page.
     */
    public void onClickSwitchPageNext() {
        payPageShown = true;
        // The sale page is hidden rather than removed so it keeps its state. The tag is how
        // onCreate finds the pay page after recreation.
        if (!numpadPayFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(salePage)
                    .add(R.id.page_container, numpadPayFragment, "NumpadPayFragment")
                    .commitNowAllowingStateLoss();
        }
        View next = findViewById(R.id.button_page_next);
        View prev = findViewById(R.id.button_page_prev);
        if (next != null && prev != null) {
            next.setSelected(true);
            prev.setSelected(false);
        }
    }

    /**
     * Puts the page in place of the sale page that is shown, and goes back from the payment page.
     */
    public void showSalePage(Fragment page) {
        // Asking for the page already shown, or for none, only leaves the payment page.
        if (page == null || page == salePage) {
            onClickSwitchPagePrev();
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (salePage != null) {
            // The old page is only hidden, so showing it again later keeps its state.
            transaction.hide(salePage);
        }
        // A page shown before is still added, so it is shown again rather than added twice.
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            transaction.add(R.id.page_container, page);
        }
        if (numpadPayFragment.isAdded()) {
            transaction.remove(numpadPayFragment);
        }
        transaction.commitNowAllowingStateLoss();
        salePage = page;
        payPageShown = false;
        highlightPrevPageButton();
    }

    public boolean isPayPageShown() {
        return payPageShown;
    }

    public void highlightPrevPageButton() {
        View next = findViewById(R.id.button_page_next);
        View prev = findViewById(R.id.button_page_prev);
        if (next != null && prev != null) {
            prev.setSelected(true);
            next.setSelected(false);
        }
    }

    /**
     * The X report shows the turnover so far; the Z report is the full cash count that ends the day.
     */
    public void cashCount(NavigationDrawerOptions option) {
        // Any option other than Z_REPORT opens the turnover dialog.
        if (option == NavigationDrawerOptions.Z_REPORT) {
            new CashcountDialog().show(getSupportFragmentManager(), "CashcountDialog");
        } else {
            new TurnoverDialog().show(getSupportFragmentManager(), "TurnoverDialog");
        }
    }

    public void openWeekSalesReport() {
        new SupplyReportDialog().show(getSupportFragmentManager(), "SupplyReportDialog");
    }
}
