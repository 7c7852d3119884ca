/*
 * Shows one customer's parked orders, completed orders and loans as tabs in a dialog fragment.
 * show puts the Customer into the arguments, onCreate reads it back, onCreateView inflates the
 * layout and injects the views, and onViewCreated writes the name. Each onResume starts three
 * server loads joined with zip, which run on the io scheduler and are delivered on the main
 * thread; onPause cancels them. Visibility toggles then show the progress, empty or error view, or
 * hide all three once the tabbed data is set.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Loan;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.CustomerOrdersAndLoansPagerAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CustomerOrdersAndLoansDialog extends DialogFragment {

    /**
     * These fields are package-private so the generated view injector can assign them, and they
     * are null until ButterKnife.inject runs in onCreateView.
     */
    TextView textCustomerName;
    TabLayout tabLayout;
    ViewPager viewPager;
    View progressView;

    View emptyView;

    View errorView;

    /**
     * Read from the arguments in onCreate; onViewCreated and every load call dereference it, so it
     * must be set by then.
     */
    private Customer customer;

    /**
     * Holds the current zipped load so onPause can cancel it, and each resume replaces it.
     */
    private Subscription subscription;

    /**
     * Passing the customer through the arguments bundle lets the framework restore it when the
     * fragment is recreated, instead of losing a constructor value.
     */
    public static void show(FragmentManager fragmentManager, Customer customer) {
        CustomerOrdersAndLoansDialog dialog = new CustomerOrdersAndLoansDialog();
        Bundle args = new Bundle();
        args.putSerializable("ARG_CUSTOMER", customer);
        dialog.setArguments(args);

        dialog.show(fragmentManager, "ORDERS_AND_LOANS_DIALOG");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the dialog was built through show; without arguments getArguments returns null
        // here.
        customer = (Customer) getArguments().getSerializable("ARG_CUSTOMER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_customer_orders_and_loans, null);
        // Must run before any view field is touched, since onViewCreated and the show methods
        // dereference them.
        ButterKnife.inject(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textCustomerName.setText(customer.getName());
    }

    public void onStart() {
        super.onStart();

        // Done in onStart because the dialog and its window exist by then.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads on every resume, so returning to the dialog fetches fresh data.
        loadCustomerData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until the first resume; unsubscribing drops results still in flight so no view is
        // updated after pause.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void showProgressView() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showData(CustomerOrders customerOrders) {
        CustomerOrdersAndLoansPagerAdapter adapter =
                new CustomerOrdersAndLoansPagerAdapter(getActivity(),
                        getChildFragmentManager(),
                        customer.getId(),
                        customerOrders.parkedOrders,
                        customerOrders.completedOrders,
                        customerOrders.loans);
        // A new adapter is built on each successful load, replacing any earlier one.
        viewPager.setAdapter(adapter);
        // Builds the tabs from the adapter just set, so it must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void loadCustomerData() {
        // Progress is shown before the async load so the previous state is cleared at once.
        showProgressView();

        // zip waits for one list from each of the three calls and emits a single CustomerOrders;
        // e.g. parked 2, completed 0 and loans 1 give one item that reaches showData. If any call
        // fails, onError runs instead.
        subscription = Observable.zip(loadParkedOrders(),
                loadCompletedOrders(),
                loadLoans(),
                (parkedOrders, completedOrders, loans) ->
                        new CustomerOrders(parkedOrders, completedOrders, loans))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CustomerOrders>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("LoansAndOrdersDialog", e.getMessage(), e);
                        showErrorView();
                    }

                    @Override
                    public void onNext(CustomerOrders orders) {
                        List<OrderPointer> parkedOrders = orders.getParkedOrders();
                        List<OrderPointer> completedOrders = orders.getCompletedOrders();
                        List<Loan> loans = orders.getLoans();

                        // The empty view appears only when all three lists are empty; one loan
                        // alone is enough to show the tabs.
                        if (parkedOrders.isEmpty() && completedOrders.isEmpty() && loans.isEmpty()) {
                            showEmptyView();
                        } else {
                            showData(orders);
                        }
                    }
                });
    }

    private Observable<List<Loan>> loadLoans() {
        return MainActivity.getInstance().getServerCallMethods().getCustomerLoans(customer.getId());
    }

    private Observable<List<OrderPointer>> loadParkedOrders() {
        return MainActivity.getInstance().getServerCallMethods().getCustomerParkedOrders(customer.getId());
    }

    private Observable<List<OrderPointer>> loadCompletedOrders() {
        // getCustomerOrders supplies the completed-orders list that fills the second zip slot.
        return MainActivity.getInstance().getServerCallMethods().getCustomerOrders(customer.getId());
    }

    /**
     * Holds the zipped result; showData reads its private fields directly, which the enclosing
     * class is allowed to do.
     */
    public class CustomerOrders {
        private List<OrderPointer> parkedOrders;
        private List<OrderPointer> completedOrders;
        private List<Loan> loans;

        public CustomerOrders(List<OrderPointer> parkedOrders, List<OrderPointer> completedOrders, List<Loan> loans) {
            this.parkedOrders = parkedOrders;
            this.completedOrders = completedOrders;
            this.loans = loans;
        }

        public List<OrderPointer> getParkedOrders() {
            return parkedOrders;
        }

        public List<OrderPointer> getCompletedOrders() {
            return completedOrders;
        }

        public List<Loan> getLoans() {
            return loans;
        }
    }
}
