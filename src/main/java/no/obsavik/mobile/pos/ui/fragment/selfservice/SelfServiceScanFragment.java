/*
 * Runs the self-service ordering screen: a quick-launch menu grid for browsing, an optional
 * product search pane, and a briefly shown quick-quantity bar, with ordering and payment decisions
 * delegated to SelfServiceScanPresenter. In onCreate the fragment registers itself with
 * MainActivity, which then calls its public methods for barcodes, payments and grid refreshes.
 * Views are bound in onViewCreated. The presenter is attached in onStart and detached in onStop,
 * so its callbacks land only while the fragment is started. Searches run online or offline
 * depending on MainActivity, drop products whose allergens the activity has selected, and feed the
 * results into a lazily created search adapter.
 */
package no.obsavik.mobile.pos.ui.fragment.selfservice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Allergen;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.server.ProductSearchAsync;
import no.obsavik.mobile.pos.server.ProductSearchOfflineAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.QuickLaunchMenuAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.SelfServiceProductSearchAdapter;
import no.obsavik.mobile.pos.ui.dialog.ProductNotFoundDialog;
import no.obsavik.mobile.pos.ui.dialog.SelfServiceAccountLoginDialog;
import no.obsavik.mobile.pos.ui.dialog.SelfServicePayGiftCardDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.widget.DividerItemDecoration;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the presenter's view interface and as the grid adapter's cell-click listener.
 */
public class SelfServiceScanFragment extends Fragment implements SelfServiceScanView, QuickLaunchMenuAdapter.OnCellClickListener {

    /**
     * A single Runnable instance is kept so removeCallbacks can cancel exactly the pending hide
     * before a new one is posted.
     */
    final private Handler handler = new Handler();
    final private Runnable hideQuickQuantity = this::hideQuickQuantityBar;

    /**
     * Package-private so the generated injector can assign them; null before onViewCreated and
     * after the injector's reset.
     */
    RecyclerView productGridView;
    View buttonCancelOrder;
    View buttonBack;
    View tv_back;
    View progress;
    View toolbar;
    View tabs;
    RadioGroup toggleGroup;
    ToggleButton btnBrowse;
    ToggleButton btnSearch;
    View browseWrapper;
    View searchWrapper;
    EditText searchText;
    Button searchButton;
    ProgressBar searchProgress;
    ListView productList;
    LinearLayout productListHeader;
    TextView noMatchText;
    View quickQuantityBar;
    ScrollView qlmMenuScroll;

    /**
     * Holds the current five-minute menu timer so that restarting it can cancel the previous one.
     */
    private Subscription closeMenuHandler;

    private QuickLaunchMenuAdapter adapter;
    private SelfServiceProductSearchAdapter searchAdapter;
    /**
     * Read and written only through the accessors below; the menu timer sets it back to false.
     */
    private boolean menuEnabled = false;

    private final SelfServiceScanPresenter presenter = new SelfServiceScanPresenter();

    /**
     * Casts the host activity to MainActivity, so the fragment can only be attached there; a
     * ClassCastException results otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setSelfServiceScanFragment(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onViewAttached(this);
    }

    @Override
    public void onStop() {
        presenter.onViewDetached();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.self_service_scan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before any code below, since every view field is null until injection.
        ButterKnife.inject(this, view);

        // The parameter defaults to false, so the search tab stays hidden unless it is configured;
        // showTabs also selects the browse tab.
        if (DbAPI.Parameters.getBoolean("SELF_SERVICE_SEARCH_ALLOWED", false))
            showTabs();
        else
            hideTabs();

        // Makes the ToggleButtons behave as radio buttons: i is the newly checked id and every
        // other child is unchecked. For example, choosing search sets btnBrowse unchecked and
        // btnSearch checked. Entering search clears the text and resets the results by passing
        // null to the adapter.
        toggleGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            for (int j = 0; j < radioGroup.getChildCount(); j++) {
                final ToggleButton button = (ToggleButton) radioGroup.getChildAt(j);
                button.setChecked(button.getId() == i);
            }

            if (i == R.id.self_service_toggle_btn_search) {
                searchText.setText("");
                updateSearchAdapter(null);

                browseWrapper.setVisibility(View.GONE);
                searchWrapper.setVisibility(View.VISIBLE);
            } else {
                browseWrapper.setVisibility(View.VISIBLE);
                searchWrapper.setVisibility(View.GONE);
            }
        });

        final Drawable gridDivider = ContextCompat.getDrawable(getActivity(), R.drawable.grid_divider);
        // Converts 4 dp to pixels for the divider thickness; at a density of 2.0 this gives 8 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // The same divider is added twice, once with flag 1 and once with flag 0.
        productGridView.addItemDecoration(new DividerItemDecoration(gridDivider, size, 1));
        productGridView.addItemDecoration(new DividerItemDecoration(gridDivider, size, 0));
        adapter = new QuickLaunchMenuAdapter(getActivity(), this);
        productGridView.setAdapter(adapter);

        // Initial search state: header hidden and button visible. A click swaps the button for the
        // spinner and searches the trimmed text.
        productListHeader.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchProgress.setVisibility(View.GONE);
        searchButton.setOnClickListener(view1 -> {
            searchButton.setVisibility(View.GONE);
            searchProgress.setVisibility(View.VISIBLE);
            searchProduct(searchText.getText().toString().trim());
        });
    }

    @Override
    public void showMessage(int msgId) {
        Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
    }

    public void onClickCancelOrder() {
        presenter.onCancelOrderClick();
    }

    public void doPayment() {
        presenter.doPayment();
    }

    public void doBonusPayment() {
        presenter.doBonusPayment();
    }

    public void doVippsPayment() {
        presenter.doVippsPayment();
    }

    public void doSwishPayment() {
        presenter.doSwishPayment();
    }

    public void doInvoicePayment() {
        presenter.doInvoicePayment();
    }

    /**
     * Opens the gift-card dialog only when the card covers the whole order. An order of 150 with a
     * card holding 200 opens the dialog; an order of 250 with the same card, or a null card, shows
     * the error toast.
     */
    public void doGiftCardPayment(Prepaid prepaid) {
        if (prepaid != null && Cart.INSTANCE.getOrder().getAmount().isLessOrEqual(prepaid.getAmount())) {
            SelfServicePayGiftCardDialog f = new SelfServicePayGiftCardDialog();
            f.setPrepaid(prepaid);
            f.show(MainActivity.getInstance().getSupportFragmentManager(), "SelfServicePayGiftCardDialog");
        } else {
            showMessage(R.string.error_adding_giftcard);
        }
    }

    /**
     * Because the dialog is non-cancelable, it cannot be dismissed with back or by touching
     * outside it.
     */
    public void showLoginAdminDialog() {
        DialogFragment accountLoginDialog = new SelfServiceAccountLoginDialog();
        accountLoginDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "SelfServiceAccountLoginDialog");
        accountLoginDialog.setCancelable(false);
    }

    @Override
    public void showProductNotFoundMessage(String message) {
        ProductNotFoundDialog.show(MainActivity.getInstance().getSupportFragmentManager());
    }


    public void handleBarcode(String barcode) {
        presenter.onBarcodeScanned(barcode);
    }

    @Override
    public void hideGridLoadProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showProductGrid(QuickLaunchMenuGrid grid, QuickLaunchMenuCell cell) {
        // The column count comes from the grid's X size. A null cell means the root level, so both
        // back views are hidden there and shown at any deeper level. Scrolling resets to the top
        // for each new grid.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), grid.getSizeX());
        productGridView.setLayoutManager(gridLayoutManager);
        productGridView.setVisibility(View.VISIBLE);
        adapter.setGrid(grid, cell);
        buttonBack.setVisibility(cell==null? View.GONE : View.VISIBLE);
        tv_back.setVisibility(cell!=null? View.VISIBLE : View.GONE);
        qlmMenuScroll.scrollTo(0,0);
    }

    @Override
    public void onCellClick(QuickLaunchMenuCell cell) {
        presenter.onProductCellClick(cell);
    }

    /**
     * A long press is handled exactly like a normal tap.
     */
    @Override
    public void onCellLongClick(QuickLaunchMenuCell cell) {
        presenter.onProductCellClick(cell);
    }

    /**
     * After payment, the view returns to the browse tab via onToggle, which switches panes only if
     * browse was not already selected.
     */
    public void onPaymentDone() {
        presenter.onPaymentDone();
        onToggle(this.btnBrowse);
    }

    public void onClickBack() {
        presenter.onBackClick();
    }

    public void openRootMenu() {
        presenter.openRootMenu();
    }

    public void refreshGridView() {
        presenter.refreshGridView();
    }

    public void showTabs() {
        tabs.setVisibility(View.VISIBLE);
        btnBrowse.setChecked(true);
        onToggle(this.btnBrowse);
    }

    public void hideTabs() {
        tabs.setVisibility(View.GONE);
        searchWrapper.setVisibility(View.GONE);
    }

    public void showTopToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        qlmMenuScroll.scrollTo(0,0);
    }

    /**
     * RadioGroup.check does not notify the listener when the id is already checked, so that case
     * only re-checks the button. Any other id goes through check, whose listener updates the
     * panes. The view's parent is assumed to be the RadioGroup.
     */
    public void onToggle(View view) {
        if (view.getId() == ((RadioGroup) view.getParent()).getCheckedRadioButtonId()) {
            ((ToggleButton) view).setChecked(true);
        } else {
            ((RadioGroup) view.getParent()).check(view.getId());
        }
    }

    public void searchProduct(String searchString) {
        // Drops any product sharing at least one allergen with MainActivity's selected set, and
        // keeps products with null or empty allergen lists. With {nuts} selected, a product with
        // {milk, nuts} is dropped and one with {milk} is kept. An empty selected set passes the
        // list through unchanged.
        ProductSearchAsync.ProductSearchListener listener = list -> {
            if (!MainActivity.getInstance().getAllergens().isEmpty()) {
                final ArrayList<Product> filtered = new ArrayList<>();
                for (Product product : list) {
                    if (product.getAllergens() != null && !product.getAllergens().isEmpty()) {
                        boolean hasAllergen = false;
                        for (Allergen allergen : product.getAllergens()) {
                            if (MainActivity.getInstance().getAllergens().contains(allergen)) {
                                hasAllergen = true;
                                break;
                            }
                        }
                        if (!hasAllergen) {
                            filtered.add(product);
                        }
                    } else {
                        filtered.add(product);
                    }
                }
                updateSearchAdapter(filtered);
            } else {
                updateSearchAdapter(list);
            }

        };

        // The online flag on MainActivity decides between the server search and the offline
        // search; both report to the same listener.
        if (MainActivity.getInstance().workOnline()) {
            new ProductSearchAsync(listener).execute(searchString);
        } else {
            new ProductSearchOfflineAsync(listener).execute(searchString);
        }
    }

    /**
     * Creates the adapter on the first call and updates it afterwards; a null list is passed
     * through as-is.
     */
    private void updateSearchAdapter(List<Product> products) {
        if (searchAdapter == null) {
            searchAdapter = new SelfServiceProductSearchAdapter(products, this);
        } else {
            searchAdapter.update(products);
        }
    }

    /**
     * Restarts a five-minute countdown, unsubscribing any earlier one so only one is pending. When
     * it fires on the main thread, it disables the menu, closes the start drawer and unlocks the
     * drawer.
     */
    public void startCloseMenuHandler() {
        if (closeMenuHandler != null) {
            closeMenuHandler.unsubscribe();
        }
        closeMenuHandler = Observable.timer(5, TimeUnit.MINUTES, Schedulers.io())
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timer -> {
                    setMenuEnabled(false);
                    MainActivity.getInstance().getDrawerLayout().closeDrawer(Gravity.START);
                    MainActivity.getInstance().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                });
    }

    /**
     * Each call cancels the pending hide and schedules a new one 3000 ms later, so repeated calls
     * keep the bar visible. It fades in only when not already visible. setListener(null) clears
     * the end listener left by an earlier hide, which would otherwise set the bar INVISIBLE after
     * this fade-in.
     */
    public void showQuickQuantityBar() {
        handler.removeCallbacks(hideQuickQuantity);
        if (quickQuantityBar.getVisibility() != View.VISIBLE) {
            quickQuantityBar.setAlpha(0f);
            quickQuantityBar.setVisibility(View.VISIBLE);
            quickQuantityBar.animate()
                    .alpha(1f)
                    .setDuration(150)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .setListener(null);
        }
        handler.postDelayed(hideQuickQuantity, 3000);
    }

    /**
     * Fades out over 150 ms and then sets the bar INVISIBLE, which keeps its layout space
     * reserved.
     */
    private void hideQuickQuantityBar() {
        quickQuantityBar.animate()
                .alpha(0f)
                .setDuration(150)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        quickQuantityBar.setVisibility(View.INVISIBLE);
                    }
                });
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    public void setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }

    /**
     * These getters expose the search views to other classes; the search adapter is constructed
     * with this fragment.
     */
    public ListView getProductList() {
        return productList;
    }

    public LinearLayout getProductListHeader() {
        return productListHeader;
    }

    public Button getSearchButton() {
        return searchButton;
    }

    public ProgressBar getSearchProgress() {
        return searchProgress;
    }

    public EditText getSearchText() {
        return searchText;
    }

    public TextView getNoMatchText() {
        return noMatchText;
    }
}
