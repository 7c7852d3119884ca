/*
 * Shows a search form for completed orders and, on search, swaps the form for a result list.
 * doSearch reads the date range and filter fields, queries the server's order service on an io
 * thread, may append this device's unsent completed orders from the local database, and passes the
 * list to refreshAdapter on the main thread. The from and to dates are chosen through
 * SelectDateTimeDialog, whose results return to onDialogResult keyed by request codes 1 and 2.
 * Tapping a result either opens the locally stored order in an OrderSearchSelectionDialog or has
 * LoadCompleteOrderByUUIDAsync fetch it with this dialog attached.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.server.LoadCompleteOrderByUUIDAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.OrderSearchListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements DialogResultListener so the date pickers opened from this dialog can report the
 * chosen date back to it.
 */
public class CompleteOrderSearchDialog extends DialogFragment implements BaseDialogFragment.DialogResultListener {


    /**
     * Every view field is filled by ButterKnife.inject in onCreateDialog and stays null before
     * that call; the names must match those the injector writes.
     */
    @InjectView(R.id.appBarLayout)
    AppBarLayout barLayout;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.form_holder)
    LinearLayout formHolder;

    @InjectView(R.id.search_wrapper)
    LinearLayout searchWrapper;
    @InjectView(R.id.dates_panel)
    LinearLayout datesPanel;
    @InjectView(R.id.additional_panel)
    LinearLayout additionalPanel;

    @InjectView(R.id.order_list_header)
    LinearLayout listHeader;

    @InjectView(R.id.from_date)
    EditText etFrom;

    @InjectView(R.id.to_date)
    EditText etTo;

    @InjectView(R.id.search_field)
    EditText etSearch;

    @InjectView(R.id.order_search_id)
    EditText etOrderNo;

    @InjectView(R.id.order_search_product)
    EditText etProduct;

    @InjectView(R.id.order_search_pos)
    EditText etPosNo;

    @InjectView(R.id.order_search_vendor)
    EditText etVendor;

    @InjectView(R.id.order_search_salesperson)
    EditText etSalesperson;

    @InjectView(R.id.order_search_customer)
    EditText etCustomer;

    @InjectView(R.id.order_search_from_amount)
    EditText etFromAmount;

    @InjectView(R.id.order_search_to_amount)
    EditText etToAmount;

    @InjectView(R.id.order_search_table)
    EditText etTableNo;

    @InjectView(R.id.order_list)
    ListView orderList;

    @InjectView(R.id.no_orders)
    TextView tvNotFound;

    @InjectView(R.id.button_search)
    Button btnSearch;

    @InjectView(R.id.button_advanced)
    Button btnAdvanced;

    @InjectView(R.id.button_back)
    Button btnBack;


    /**
     * Both dates start as the moment the dialog is created. Without a date pick, doSearch
     * therefore sends the same yyyyMMdd string as both the lower and the upper bound.
     */
    private Date fromDate = new Date();
    private Date toDate = new Date();

    /**
     * dateFormat renders the dates shown in the two date fields, while dbDateFormat produces the
     * compact form passed to the server and to the local database query.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private final SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * Starts false, so the first tap on btnAdvanced shows the additional panel and relabels the
     * button with the collapse text.
     */
    private boolean expanded = false;


    /**
     * Adds a new dialog under the tag "CompleteOrderSearchDialog" unless a fragment with that tag
     * is already added, in which case that instance is returned, so repeated calls do not stack
     * dialogs. commit only schedules the transaction. Any exception is printed, and null comes
     * back if it happened before the dialog was constructed.
     */
    public static CompleteOrderSearchDialog show(FragmentManager fragmentManager) {
        CompleteOrderSearchDialog dialog = null;
        try {
            Fragment alreadyAttachedFragment = fragmentManager.findFragmentByTag("CompleteOrderSearchDialog");

            if (alreadyAttachedFragment == null || !alreadyAttachedFragment.isAdded()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                dialog = new CompleteOrderSearchDialog();
                ft.add(dialog, "CompleteOrderSearchDialog");
                ft.commit();
            } else {
                dialog = (CompleteOrderSearchDialog) alreadyAttachedFragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout
        View v = getActivity().getLayoutInflater().inflate(R.layout.complete_order_search_dialog, null);

        // Must run before the listeners below are set, because each of them dereferences injected
        // fields.
        ButterKnife.inject(this, v);

        // Set the layout for the dialog
        builder.setView(v);

        // Back returns from the result state to the form state, undoing exactly the visibility
        // swap that doSearch performs.
        btnBack.setOnClickListener(buttonView -> {
            listHeader.setVisibility(View.GONE);
            tvNotFound.setVisibility(View.GONE);
            orderList.setVisibility(View.GONE);
            btnBack.setVisibility(View.GONE);

            barLayout.setVisibility(View.VISIBLE);
            searchWrapper.setVisibility(View.VISIBLE);
        });

        btnSearch.setOnClickListener(buttonView -> {
            doSearch();
        });

        btnAdvanced.setOnClickListener(buttonView -> {
            expanded = !expanded;

            additionalPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);

            btnAdvanced.setText(getString(expanded ? R.string.collapse : R.string.expand));
        });

        // Treats both the keyboard done action and a hardware enter key as a submit. event can be
        // null for editor actions, hence the null check. Returning true consumes the action; any
        // other action returns false and is left to default handling.
        etSearch.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                Utilities.hideSoftKeyboard(MainActivity.getInstance());

                doSearch();

                return true;
            }

            return false;
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On screen layouts other than normal, the dialog is widened to 80 percent of the display
        // width, e.g. a 1000 px display gives an 800 px dialog, and its height wraps the content.
        // This runs after super.onStart, once the dialog has been shown.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
                int height = WindowManager.LayoutParams.WRAP_CONTENT;

                getDialog().getWindow().setLayout(width, height);
                getDialog().getWindow().setGravity(Gravity.CENTER);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every start, so coming back to the dialog hides the header and the empty message
        // again and redisplays the current dates.
        updateUI();

        UserInteractionInterceptor.wrapWindowCallback(
                getDialog().getWindow(),
                getActivity());

    }

    /**
     * Also called after each date pick. Each call reinstalls the list's item click listener,
     * replacing the previous one, and leaves the list and back button visibility as they are.
     */
    private void updateUI() {
        listHeader.setVisibility(View.GONE);
        tvNotFound.setVisibility(View.GONE);

        etFrom.setText(fromDate != null ? dateFormat.format(fromDate) : "");
        etTo.setText(toDate != null ? dateFormat.format(toDate) : "");

        orderList.setOnItemClickListener((parent, view, position, id) -> {
            parent.setSelection(position);

            final OrderPointer pointer = (OrderPointer) parent.getItemAtPosition(position);

            Order o = null;

            // The local database is consulted only when parallel sync is on. Otherwise, or when
            // the uuid is not found locally, the order is loaded from the server.
            if (AppConfig.getState().isParallelSync()) {
                o = DbAPI.getOrder(pointer.uuid);
            }

            if (o != null) {
                OrderSearchSelectionDialog orderSearchSelectionDialog = new OrderSearchSelectionDialog();

                orderSearchSelectionDialog.setup(CompleteOrderSearchDialog.this, o);
                orderSearchSelectionDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "details");

            } else {
                LoadCompleteOrderByUUIDAsync loadCompleteOrderByUUIDAsync = new LoadCompleteOrderByUUIDAsync();
                loadCompleteOrderByUUIDAsync.setSearchDialog(CompleteOrderSearchDialog.this);
                loadCompleteOrderByUUIDAsync.execute(pointer.uuid);
            }
        });
    }

    public void onClickFromDate() {

        // Request code 1 tells onDialogResult to store the pick as fromDate. The picker opens on
        // the current fromDate when one is set.
        SelectDateTimeDialog.Builder b = new SelectDateTimeDialog.Builder().selectDate().withTitle(getString(R.string.from_date)).withListener(CompleteOrderSearchDialog.this, 1);

        if (fromDate != null) {
            b.withDate(fromDate);
        }
        b.show();
    }

    public void onClickToDate() {

        // Request code 2 routes the pick to toDate in onDialogResult.
        SelectDateTimeDialog.Builder b = new SelectDateTimeDialog.Builder().selectDate().withTitle(getString(R.string.to_date)).withListener(CompleteOrderSearchDialog.this, 2);

        if (toDate != null) {
            b.withDate(toDate);
        }

        b.show();
    }

    @Override
    public void onDialogResult(int resultCode, int requestCode, Bundle data) {

        // Any result other than RESULT_OK leaves both dates unchanged. On OK, data must carry a
        // Date under ARG_DATE. Seconds and milliseconds are zeroed, so 14:05:37.250 becomes
        // 14:05:00.000. An unknown request code changes neither date but still refreshes the UI.
        if (resultCode == Activity.RESULT_OK) {

            Date d = (Date) data.getSerializable("ARG_DATE");

            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            d = c.getTime();

            switch (requestCode) {
                case 1:
                    fromDate = d;
                    break;
                case 2:
                    toDate = d;
                    break;
            }

            updateUI();
        }
    }

    /**
     * An empty list shows tvNotFound, which updateUI and the back button hide again. Each call
     * installs a new adapter in place of the old one.
     */
    public void refreshAdapter(final List<OrderPointer> list) {
        if (list.isEmpty()) {
            tvNotFound.setVisibility(View.VISIBLE);
        }

        OrderSearchListAdapter adapter = new OrderSearchListAdapter(
                MainActivity.getInstance(),
                0,
                list);

        orderList.setAdapter(adapter);
    }

    private void doSearch() {

        // The progress dialog is hidden again in onCompleted or onError. The view switches to the
        // result state before the request starts.
        MainActivity.getInstance().showProgressDialog(MainActivity.getInstance().getString(R.string.loading), false);

        listHeader.setVisibility(View.VISIBLE);
        orderList.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);

        barLayout.setVisibility(View.GONE);
        searchWrapper.setVisibility(View.GONE);

        Observable.create((Observable.OnSubscribe<List<OrderPointer>>) subscriber -> {
            try {
                final AccountManager accountManager = AccountManager.INSTANCE;
                final String shopId = accountManager.getAccount().getShopId();

                // The dates and field texts are read when the subscription runs, which is on the
                // io thread because of subscribeOn below.
                final String dateFrom = dbDateFormat.format(fromDate);
                final String dateTo = dbDateFormat.format(toDate);

                final String search = etSearch.getText().toString();
                final String orderNo = etOrderNo.getText().toString();
                final String product = etProduct.getText().toString();
                final String posNo = etPosNo.getText().toString();
                final String vendor = etVendor.getText().toString();
                final String salesperson = etSalesperson.getText().toString();
                final String customer = etCustomer.getText().toString();
                final String fromAmount = etFromAmount.getText().toString();
                final String toAmount = etToAmount.getText().toString();
                final String tableNo = etTableNo.getText().toString();

                // The argument order passes tableNo before the two amounts. The call blocks the io
                // thread, and a null body is treated as an empty list.
                List<OrderPointer> list = Server.getInstance()
                        .getOrderService()
                        .searchOrders(dateFrom, dateTo, search, orderNo, product, posNo, vendor,
                                salesperson, customer, tableNo, fromAmount, toAmount)
                        .execute()
                        .body();

                if (list == null) {
                    list = new ArrayList<>();
                }

                // When no POS is saved this is empty, so a non-empty posNo filter then never
                // matches it.
                final String posNoOfSyncedPos = accountManager.getSavedPos() != null ? accountManager.getSavedPos().getId() : "";

                // Local unsent orders are merged only when parallel sync is on, no order number is
                // given, and the POS filter is empty or equals the saved POS id. The local query
                // receives only the dates, amounts, table and free text, so the other filters do
                // not narrow the local part.
                if (AppConfig.getState().isParallelSync() &&
                        TextUtils.isEmpty(orderNo) &&
                        (TextUtils.isEmpty(posNo) || posNo.equals(posNoOfSyncedPos))) {

                    list.addAll(
                            DbAPI.getNotSentCompletedOrders(shopId, dateFrom, dateTo,
                                    fromAmount, toAmount, tableNo, search)
                    );

                    // sort in DESC order.
                    Collections.sort(list, (o1, o2) -> (o1.date.compareTo(o2.date) == 0 ?
                            o1.alternativeId.compareTo(o2.alternativeId) :
                            o1.date.compareTo(o2.date)) * -1);
                }

                // onNext renders the list before onCompleted hides the progress dialog. Any
                // exception, including one from the server call, goes to onError instead.
                subscriber.onNext(list);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<OrderPointer>>() {
            // observeOn puts these callbacks on the main thread, which they need because they
            // touch views and show a toast.
            @Override
            public void onCompleted() {
                MainActivity.getInstance().hideProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                MainActivity.getInstance().hideProgressDialog();
                L.e(e);
                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(List<OrderPointer> list) {
                refreshAdapter(list);
            }
        });
    }
}
