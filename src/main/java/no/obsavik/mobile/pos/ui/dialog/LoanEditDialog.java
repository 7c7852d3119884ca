/*
 * Lets the user mark each line of a loan as returned or purchased, adjust quantities, and send the
 * loan to the server. show takes the account lock. The lock is released on cancel and on a
 * successful finish; after a failure the dialog stays open with the lock still held. Each line's
 * starting quantity is saved when the dialog is created, so status toggles can restore it and
 * increases can be capped at it. After a successful update, lines marked as paid are turned into
 * order lines in a cart order; that order is saved, and the cart is refreshed.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Loan;
import no.obsavik.mobile.pos.data.LoanLine;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.LoanLinesAdapter;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.widget.DividerItemDecoration;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoanEditDialog extends DialogFragment implements LoanLinesAdapter.OnLoanLineClickListener {

    /**
     * Assigned by the ButterKnife injector in onCreateDialog. It is null before that.
     */
    TextView textLoanDate;

    RecyclerView loanLinesList;

    View buttonDone;

    private ProgressDialog progressDialog;

    private Loan loan;
    private LoanLinesAdapter adapter;
    /**
     * Indexed the same way as loan.getLines(). The click callbacks use the adapter position as the
     * index into this list.
     */
    private List<Decimal> originalQtyValues;

    public static void show(FragmentManager fragmentManager, Loan loan) {
        // Taken before the dialog is shown. onClickCancel or the successful completion paths
        // release it.
        AccountManager.INSTANCE.lock();
        LoanEditDialog dialog = new LoanEditDialog();
        Bundle args = new Bundle();
        args.putSerializable("ARG_LOAN", loan);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "LOAN_EDIT_DIALOG");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loan = (Loan) getArguments().getSerializable("ARG_LOAN");

        // Records each line's quantity before any edits, so it can serve as the upper bound and
        // the reset value.
        originalQtyValues = new ArrayList<>();
        for (LoanLine loanLine : loan.getLines()) {
            originalQtyValues.add(loanLine.getQty());
        }

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loan_edit, null);
        // Must run before the views are used below, because it fills textLoanDate, loanLinesList
        // and buttonDone.
        ButterKnife.inject(this, contentView);

        // Formats the day without a leading zero, the full month name in the device locale, and a
        // four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        String dateStr = sdf.format(loan.getDate());
        textLoanDate.setText(getString(R.string.return_by, dateStr));

        loanLinesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
        int marginLeft = 1;
        int marginRight = 1;
        loanLinesList.addItemDecoration(new DividerItemDecoration(divider, marginLeft, marginRight));

        adapter = new LoanLinesAdapter(getActivity(), loan, this);
        loanLinesList.setAdapter(adapter);
        loanLinesList.invalidateItemDecorations();

        // Done stays hidden until at least one line has a status other than not processed.
        buttonDone.setVisibility(View.INVISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(contentView);

        // Back presses and outside touches cannot close the dialog. Only the buttons can, and
        // those paths handle the lock.
        setCancelable(false);

        return builder.create();
    }

    public void onClickCancel() {
        dismiss();
        AccountManager.INSTANCE.releaseLock();
    }

    public void onClickDone() {
        // Returns before any progress dialog is shown. The lock stays held, so the user can try
        // again.
        if (!MainActivity.getInstance().isConnected()) {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog("Updating loan...");
        // The server call runs on the io scheduler, and results come back on the main thread
        // because the callbacks touch views.
        MainActivity.getInstance().getServerCallMethods().sendLoanToServer(loan)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog and the lock both remain, so the user can press Done again.
                        Log.e("LoanUpdate", "Error", e);
                        Toast.makeText(getActivity(), "Loan update failed. Please try again.", Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                    }

                    @Override
                    public void onNext(Boolean result) {
                        // This progress dialog is hidden before createOrderAndComplete opens its
                        // own, because the field holds only one at a time.
                        hideProgressDialog();
                        if (result) {
                            if (isOrderRequired()) {
                                createOrderAndComplete();
                            } else {
                                dismissParentDialog();
                                dismiss();
                                AccountManager.INSTANCE.releaseLock();
                            }
                        } else {
                            // A false result leaves the dialog open with the lock held, the same
                            // as an error.
                            Toast.makeText(getActivity(), "Loan update failed. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void dismissParentDialog() {
        // The parent is closed only when this dialog was shown as a child of another
        // DialogFragment.
        if (getParentFragment() instanceof DialogFragment) {
            DialogFragment parent = (DialogFragment) getParentFragment();
            parent.dismiss();
        }
    }

    private void showProgressDialog(String title) {
        // Each call replaces the field, so hideProgressDialog dismisses only the most recently
        // shown progress dialog.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(title);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Requires an earlier showProgressDialog call; otherwise the field is null.
        progressDialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!Utilities.isScreenLayoutNormal()) {
            setFullScreen();
        }
    }

    private void setFullScreen() {
        Dialog thisDialog = getDialog();
        if (thisDialog != null) {
            // The same flag is passed as both value and mask, so only the fullscreen bit is set.
            thisDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            thisDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    // Line status: 0 = no action, 1 = purchase, 2 = return
    @Override
    public void onClickLineReturn(LoanLine loanLine, int position) {
        // Return toggles: a line that is not processed or paid becomes returned, and a returned
        // line goes back to not processed. Any change then restores the line's original quantity,
        // which undoes earlier decreases.
        switch (loanLine.getStatus()) {
            case LoanLine.STATUS_NOT_PROCESSED:
            case LoanLine.STATUS_PAYED:
                loanLine.setStatus(LoanLine.STATUS_RETURNED);
                break;
            case LoanLine.STATUS_RETURNED:
                loanLine.setStatus(LoanLine.STATUS_NOT_PROCESSED);
                break;
        }
        loanLine.setQty(originalQtyValues.get(position));
        adapter.notifyDataSetChanged();
        updateDoneButtonVisibility();
    }

    @Override
    public void onClickLinePurchase(LoanLine loanLine, int position) {
        // Purchase toggles: not processed becomes paid, paid goes back to not processed, and
        // returned switches straight to paid.
        switch (loanLine.getStatus()) {
            case LoanLine.STATUS_NOT_PROCESSED:
                loanLine.setStatus(LoanLine.STATUS_PAYED);
                break;
            case LoanLine.STATUS_PAYED:
                loanLine.setStatus(LoanLine.STATUS_NOT_PROCESSED);
                break;
            case LoanLine.STATUS_RETURNED:
                loanLine.setStatus(LoanLine.STATUS_PAYED);
                break;
        }
        // Resets the quantity the same way the return toggle does.
        loanLine.setQty(originalQtyValues.get(position));
        adapter.notifyDataSetChanged();
        updateDoneButtonVisibility();
    }

    @Override
    public void onClickLineDecreaseQty(LoanLine loanLine, int position) {
        // Never goes below one. For example, 3 becomes 2, then 1, and after that it stays at 1.
        if (loanLine.getQty().isGreater(Decimal.ONE)) {
            loanLine.setQty(loanLine.getQty().subtract(Decimal.ONE));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClickLineIncreaseQty(LoanLine loanLine, int position) {
        // Capped at the saved quantity. With an original of 3, a quantity of 2 becomes 3 and then
        // stops. Quantity changes do not affect Done visibility.
        if (loanLine.getQty().isLess(originalQtyValues.get(position))) {
            loanLine.setQty(loanLine.getQty().add(Decimal.ONE));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Done is shown as soon as one line is returned or paid. It is hidden again when every line is
     * back to not processed.
     */
    private void updateDoneButtonVisibility() {
        for (LoanLine loanLine : loan.getLines()) {
            if (loanLine.getStatus() != LoanLine.STATUS_NOT_PROCESSED) {
                buttonDone.setVisibility(View.VISIBLE);
                return;
            }
        }
        buttonDone.setVisibility(View.INVISIBLE);
    }

    /**
     * An order is needed when at least one line is marked as paid.
     */
    private boolean isOrderRequired() {
        for (LoanLine loanLine : loan.getLines()) {
            if (loanLine.getStatus() == LoanLine.STATUS_PAYED) {
                return true;
            }
        }
        return false;
    }

    private void createOrderAndComplete() {
        showProgressDialog("Creating order...");

        // Keeps only paid lines and loads each line's product from the server. Each product is
        // combined with its loan line into an OrderLine that carries the loan price and the edited
        // quantity. toList emits once, after all the loads finish. flatMap does not guarantee the
        // loan's line order, and any failed load goes to onError.
        rx.Observable
                .from(loan.getLines())
                .filter(loanLine -> loanLine.getStatus() == LoanLine.STATUS_PAYED)
                .flatMap(loanLine -> MainActivity.getInstance().getServerCallMethods().loadProductById(loanLine.getProductId()),
                        (loanLine, product) -> {
                            OrderLine orderLine = new OrderLine();
                            orderLine.setProduct(product);
                            orderLine.setText(product.getName());
                            orderLine.setPrice(loanLine.getPrice());
                            orderLine.setQuantity(loanLine.getQty());
                            // The product's discount is copied only when it has one.
                            if (product.getDiscount() != null) {
                                orderLine.setDiscount(product.getDiscount());
                            }
                            return orderLine;
                        })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<OrderLine>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // At this point the loan update has already succeeded on the server. The
                        // dialog stays open with the lock held.
                        hideProgressDialog();
                        Log.e("Loan", "Error", e);
                        Toast.makeText(getActivity(), "Failed to create order", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<OrderLine> orderLines) {
                        hideProgressDialog();

                        Cart cart = Cart.INSTANCE;
                        // The customer is read before a new order may replace the current one, so
                        // it can be carried over.
                        Customer customer = cart.getOrder().getCustomer();
                        // If the cart already holds orders with lines, a new empty order receives
                        // the loan items. Otherwise the current order is reused.
                        if (cart.hasOrdersWithLines()) {
                            cart.createNewEmptyOrderInCart();
                        }
                        Order newOrder = cart.getOrder();
                        newOrder.setCustomer(customer);

                        for (OrderLine orderLine : orderLines) {
                            newOrder.addOrderLine(orderLine);
                        }

                        try {
                            // A failed save is only printed. The cart is still refreshed and the
                            // dialog still closes.
                            DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        MainActivity.getInstance().getCartFragment().refreshCart();
                        MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();

                        dismissParentDialog();
                        dismiss();
                        AccountManager.INSTANCE.releaseLock();
                    }
                });
    }
}
