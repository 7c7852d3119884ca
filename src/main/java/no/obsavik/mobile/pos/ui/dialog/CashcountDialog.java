/*
 * Runs a multi-step cash count in a dialog that cannot be cancelled. onStart loads the current
 * count and a reference for this POS from the server in parallel, fixes up the loaded data and
 * opens step 1. switchFragment puts one of five step fragments into the dialog and gives each one
 * this dialog, so it can reach the shared Cashcount, reference and cash items through the getters.
 * doCashCount adjusts the count, sends it for confirmation, closes the dialog and offers to print
 * the returned report. Network work runs on the io scheduler, and the results are handled on the
 * main thread.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.cashcount.Cashcount;
import no.obsavik.mobile.pos.data.cashcount.CashcountCard;
import no.obsavik.mobile.pos.data.cashcount.CashcountPaymentType;
import no.obsavik.mobile.pos.data.cashcount.CashcountReference;
import no.obsavik.mobile.pos.data.cashcount.CashcountType;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.CashcountCardFragment;
import no.obsavik.mobile.pos.ui.fragment.CashcountCashFragment;
import no.obsavik.mobile.pos.ui.fragment.CashcountResultFragment;
import no.obsavik.mobile.pos.ui.fragment.CashcountSalesFragment;
import no.obsavik.mobile.pos.ui.fragment.CashcountVariousFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.CashcountCashItem;
import no.obsavik.mobile.pos.util.CurrencyCode;

import org.apache.commons.lang3.tuple.Pair;

import params.com.stepview.StatusViewScroller;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CashcountDialog extends DialogFragment {

    /**
     * Public card ids. Id 999 is also the card this dialog skips when copying tips and may remove
     * on confirmation.
     */
    public static final int[] PREDEFINED_CARDS =  {3, 4, 999};
    /**
     * Set by init's load and changed in place until doCashCount sends it; it is null until the
     * load finishes.
     */
    Cashcount cashcount;
    CashcountReference reference;
    /**
     * Cash denominations with zero counts, added in onCreateDialog and handed out through
     * getCashItems.
     */
    List<CashcountCashItem> cashItems = new ArrayList<>();
    StatusViewScroller scroller;
    View progressFragment;
    /**
     * Only read and written through isExpanded and setExpanded; nothing in this class acts on it.
     */
    boolean expanded;
    /**
     * The step currently shown, updated by switchFragment before it replaces the step fragment.
     */
    int activeStep = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.cashcount_stepper_dialog, null);
        // Sets scroller and progressFragment from the inflated layout; onStart, switchFragment and
        // the load callbacks rely on both being set.
        ButterKnife.inject(this, view);

        Decimal zero = Decimal.ZERO;

        // Nine denominations from 1000 down to 1, each starting at zero.
        cashItems.add(new CashcountCashItem(1000, zero));
        cashItems.add(new CashcountCashItem(500, zero));
        cashItems.add(new CashcountCashItem(200, zero));
        cashItems.add(new CashcountCashItem(100, zero));
        cashItems.add(new CashcountCashItem(50, zero));
        cashItems.add(new CashcountCashItem(20, zero));
        cashItems.add(new CashcountCashItem(10, zero));
        cashItems.add(new CashcountCashItem(5, zero));
        cashItems.add(new CashcountCashItem(1, zero));

        builder.setView(view);
        Dialog dialog = builder.create();
        // The dialog and the fragment are both made non-cancelable, so back presses and outside
        // touches do nothing; it closes only through dismiss or closeDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On screen layouts other than normal, the window is widened to 95% of the screen width,
        // for example 1200 px gives 1140 px; a failure here is only printed.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clearing these flags lets the dialog's inputs take focus and the soft keyboard appear,
        // and the next line asks for the keyboard to be visible.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Data is loaded again on every onStart, after the window setup, and step 1 is shown once
        // it arrives.
        init();

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * For steps 1 to 5, pops the child back stack entries, moves the status view to the step and
     * puts a new fragment for that step in the container. Any other value only updates activeStep
     * and the indicator. If the transaction throws, the error is logged and the dialog is
     * dismissed.
     */
    public void switchFragment(int step) {

        FragmentManager fm = getChildFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }

        activeStep = step;
        scroller.getStatusView().setCurrentCount(step);
        scroller.smoothScrollToStep(step);

        try {
            switch (step) {
                case 1:
                    // commitAllowingStateLoss lets the replace go through even when it runs after
                    // the fragment state was saved, for example from an async callback.
                    getChildFragmentManager().beginTransaction().replace(R.id.cashcount_step_fragment, new CashcountSalesFragment(this), "CashcountSalesFragment").commitAllowingStateLoss();
                    break;
                case 2:
                    getChildFragmentManager().beginTransaction().replace(R.id.cashcount_step_fragment, new CashcountCardFragment(this), "CashcountCardFragment").commitAllowingStateLoss();
                    break;
                case 3:
                    getChildFragmentManager().beginTransaction().replace(R.id.cashcount_step_fragment, new CashcountCashFragment(this), "CashcountCashFragment").commitAllowingStateLoss();
                    break;
                case 4:
                    getChildFragmentManager().beginTransaction().replace(R.id.cashcount_step_fragment, new CashcountVariousFragment(this), "CashcountVariousFragment").commitAllowingStateLoss();
                    break;
                case 5:
                    getChildFragmentManager().beginTransaction().replace(R.id.cashcount_step_fragment, new CashcountResultFragment(this), "CashcountResultFragment").commitAllowingStateLoss();
                    break;
            }
        } catch (Exception e) {
            L.e(e);
            dismiss();
        }
    }

    /**
     * Releases the account lock before dismissing; both outcomes of doCashCount end here.
     */
    public void closeDialog() {
        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }

    private void init() {
        // zip waits for both requests and emits them as one pair; if either request fails, onError
        // runs and no step is shown.
        Observable.zip(loadCashcount(), loadReference(), Pair::of)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<Cashcount, CashcountReference>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                        progressFragment.setVisibility(View.GONE);
                        dismiss();
                        Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(Pair<Cashcount, CashcountReference> data) {
                        progressFragment.setVisibility(View.GONE);
                        cashcount = data.getLeft();
                        reference = data.getRight();

                        // A null body from the count request arrives here as a null Cashcount and
                        // ends the dialog the same way as an error.
                        if(cashcount == null) {
                            Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                            dismiss();
                            return;
                        }

                        // Missing lists are replaced with empty ones, so the card loop below and
                        // the card handling in doCashCount can iterate them.
                        if (cashcount.getCards() == null) {
                            cashcount.setCards(new ArrayList<>());
                        }
                        if (cashcount.getPayments() == null) {
                            cashcount.setPayments(new ArrayList<>());
                        }

                        // Copy each card's tips onto the matching terminal payments.
                        List<CashcountType> payments = cashcount.getPayments();
                        for (CashcountCard card : cashcount.getCards()) {
                            if (card.getId() == 999)
                                continue; // Manually added card

                            for (CashcountType payment : payments) {
                                // Example: a card with id 3 and tips 50 sets tips 50 on every
                                // TERMINAL payment whose card id is 3; payments of other types
                                // keep their tips.
                                if (payment.getType() == CashcountPaymentType.TERMINAL && payment.getCardId().equals(card.getId())) {
                                    payment.setTips(card.getTips());
                                }
                            }
                        }

                        switchFragment(1);
                    }
                });
    }



    /**
     * Reads the POS id from local parameters and makes a blocking server call, which is why init
     * subscribes on the io scheduler; any exception is passed to onError.
     */
    private Observable<Cashcount> loadCashcount() {
        return Observable.create(subscriber -> {
            try {
                String pos = DbAPI.Parameters.getString("POS_ID", "");

                subscriber.onNext(Server.getInstance().getCashCountService().loadCashcount(pos).execute().body());
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Same pattern as loadCashcount; the response body is passed on as it is, even when it is
     * null.
     */
    private Observable<CashcountReference> loadReference() {
        return Observable.create(subscriber -> {
            try {
                String pos = DbAPI.Parameters.getString("POS_ID", "");
                subscriber.onNext(Server.getInstance().getCashCountService().loadReference(pos).execute().body());
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    /**
     * Needs init to have loaded cashcount first. Prepares and posts the count off the main thread,
     * then on the main thread closes the dialog and shows a success or error alert.
     */
    public void doCashCount() {

        progressFragment.setVisibility(View.VISIBLE);

        Observable.<String>create(subscriber -> {
            try {

                JsonObject body = null;
                String pos = DbAPI.Parameters.getString("POS_ID", "");

                // Salesperson and POS are set at submission time from the current account and the
                // stored parameters.
                cashcount.setSalespersonId(AccountManager.INSTANCE.getAccount().getUserId());
                cashcount.setPosId(pos);

                List<CashcountType> payments = cashcount.getPayments();
                List<CashcountCard> cards = cashcount.getCards();

                // A count without a payments list gets one, so a cash payment added to it is sent.
                if(payments == null) {
                    payments = new ArrayList<>();
                    cashcount.setPayments(payments);
                }

                Decimal cashCard =  Decimal.ZERO;
                Decimal other = Decimal.ZERO;

                // Combine the manual and terminal tips of each card.
                for(CashcountCard c : cards) {
                    // Example: manual tips 12.5 and terminal tips 7.5 give 20.0, added as Decimal
                    // and converted back to double.
                    c.setTips(Decimal.make(c.getTipsManual() + c.getTipsTerminal()).toDouble());
                }

                // One pass over the payments. CASH entries take the counted cash and tips. Manual
                // card-999 entries whose counted amount equals the calculated one add that amount
                // to cashCard and are kept for removal, with the last match kept. Other manual
                // entries add their counted amount to other.
                boolean hasCash = false;
                CashcountType remove = null;
                for (CashcountType type : payments) {
                    if(type.getType() == CashcountPaymentType.CASH) {
                        type.setCounted(cashcount.getCashReal());
                        type.setTips(cashcount.getTipsReal());
                        hasCash = true;
                    }
                    if(type.getType() == CashcountPaymentType.MANUAL && type.getCardId() == 999 && type.getCounted().equals(type.getCalculated())) {
                        cashCard = cashCard.add(Decimal.make(Utilities.getPrimitive(type.getCalculated())));
                        remove = type;
                    }
                    if(type.getType() == CashcountPaymentType.MANUAL && type.getCardId() != 999) {
                        other = other.add(Decimal.make(Utilities.getPrimitive(type.getCounted())));
                    }
                }

                // When the two sums match, the kept card-999 payment and the first card with id
                // 999 are removed. Example: a card-999 payment with 300 calculated and 300
                // counted, plus manual payments counted at 200 and 100, gives 300 on each side, so
                // both are removed. With no manual payments both sums are zero, so a card 999 is
                // still removed.
                if(cashCard.isEqual(other)) {
                    if(remove != null)
                        payments.remove(remove);

                    CashcountCard cardRemove = null;
                    for(CashcountCard card : cards) {
                        if(card.getId() == 999) {
                            cardRemove = card;
                            break;
                        }
                    }

                    if(cardRemove != null)
                        cards.remove(cardRemove);
                }


                // Add the counted cash as a payment when none was returned.
                if(!hasCash && cashcount.getCashReal() != 0) {

                    // The currency falls back to NOK when no default is stored.
                    String curr = DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK");

                    // The expected amount is the cash sales, or the start reserve when sales are
                    // zero and a reserve is set; for example sales 0 and reserve 1500 give
                    // calculated 1500.
                    Decimal salesAmount = Decimal.make(cashcount.getCashSales());
                    if(salesAmount.isZero() && cashcount.getStartReserve() != 0) {
                        salesAmount = Decimal.make(cashcount.getStartReserve());
                    }

                    CashcountType cashType = new CashcountType();
                    cashType.setType(CashcountPaymentType.CASH);
                    cashType.setCategory("Cash");
                    cashType.setName(CurrencyCode.getCurrencyName(curr));
                    cashType.setCustomType(0);
                    cashType.setCardId(-1);
                    cashType.setCurrency(curr);
                    cashType.setCalculated(salesAmount.toDouble());
                    cashType.setCounted(cashcount.getCashReal());
                    cashType.setTips(cashcount.getTipsReal());
                    payments.add(cashType);
                }

                // A blocking call; the JSON reply becomes the report text passed to onNext.
                body = Server.getInstance().getCashCountService().confirmCashcount(cashcount).execute().body();

                // A null response body, for example from a non-success HTTP response, is treated
                // as an error.
                if(body != null) {
                    subscriber.onNext(body.toString());
                } else {
                    throw new IllegalStateException("Cash count confirmation returned no body");
                }

                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                        progressFragment.setVisibility(View.GONE);
                        // The dialog is closed, releasing the lock, before the alert appears, so
                        // the alert is built on the main activity.
                        closeDialog();

                        new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(R.string.error_generic)
                                .setContentText(MainActivity.getInstance().getString(R.string.error_generic))
                                .setConfirmText(MainActivity.getInstance().getString(R.string.ok))
                                .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                                .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation).show();
                    }

                    @Override
                    public void onNext(String data) {
                        // The progress overlay is hidden before the dialog closes and the success
                        // alert opens on the main activity.
                        progressFragment.setVisibility(View.GONE);
                        // closeDialog also releases the account lock a step's dialog took.
                        closeDialog();
                        new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.cashcount_complete_title))
                                .setContentText(getString(R.string.cashcount_complete_content))
                                .setConfirmText(getString(R.string.cashcount_print_button))
                                .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.nav))
                                .setConfirmClickListener(sweetAlertDialog -> {
                                    // The confirm button prints the server's JSON reply as the
                                    // cash count Z report, with the current shop and user; cancel
                                    // only dismisses the alert.
                                    PrintService.sendReportToPrinter(MainActivity.getInstance(), 5, MainActivity.getInstance().getString(R.string.z_report_cashcount).toUpperCase(), data, AppConfig.getState().getShop(), AccountManager.INSTANCE.getAccount().getUserId());
                                    sweetAlertDialog.dismissWithAnimation();
                                })
                                .setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                                .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                                .setCancelClickListener(SweetAlertDialog::dismissWithAnimation).show();
                    }
                });
    }

    /**
     * Returns the shared instance that doCashCount sends, or null before init's load completes.
     */
    public Cashcount getCashcount() {
        return cashcount;
    }

    /**
     * Reference data loaded together with the count; it may be null if the server returned no
     * body.
     */
    public CashcountReference getReference() {
        return reference;
    }

    /**
     * The same list instance the dialog holds, so changes made through it are kept here.
     */
    public List<CashcountCashItem> getCashItems() {
        return cashItems;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}
