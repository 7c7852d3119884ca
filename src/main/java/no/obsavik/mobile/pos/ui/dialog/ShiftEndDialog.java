/*
 * Shows the end-of-shift report for the logged-in account in a dialog that cannot be cancelled,
 * and sends it back with the counted change. show() takes the AccountManager lock and adds the
 * fragment under a fixed tag. onStart first runs PushDataForCashCountAsync, then init() loads the
 * EndOfShift from the report service on an IO thread and fills the totals and render()'s lists on
 * the main thread. The shared shift field is written by init, updated by the change-real picker
 * set up in onCreateDialog, and sent by endShift after the user confirms. Cancel, a failed or
 * empty load, and both submit outcomes each release the lock before dismissing.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.shift.EndOfShift;
import no.obsavik.mobile.pos.data.shift.EndOfShiftGroup;
import no.obsavik.mobile.pos.data.shift.EndOfShiftPayment;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.server.PushDataForCashCountAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Dialog that loads the end-of-shift report for the logged-in user, lets the real change be
 * entered, derives cash tips from it and submits the report. The account lock taken in show() is
 * released whenever the dialog closes.
 */
public class ShiftEndDialog extends DialogFragment
{
    /**
     * Package-private so the view injector can assign them. They are set by ButterKnife.inject in
     * onCreateDialog and hold views only while that inflated layout lives.
     */
    @InjectView(R.id.fragment_holder)     LinearLayout fragmentHolder;
    @InjectView(R.id.toolbar)             Toolbar toolbar;
    @InjectView(R.id.tv_salesperson)      TextView tvSalesperson;
    @InjectView(R.id.sales_holder)        LinearLayout salesHolder;
    @InjectView(R.id.payments_holder)     LinearLayout paymentsHolder;
    @InjectView(R.id.change_holder)       LinearLayout changeHolder;
    @InjectView(R.id.cash_sale)           TextView tvCashSale;
    @InjectView(R.id.voucher)             TextView tvVoucher;
    @InjectView(R.id.cash_in)             TextView tvCashIn;
    @InjectView(R.id.cash_out)            TextView tvCashOut;
    @InjectView(R.id.change_calculated)   TextView tvChangeCalculated;
    @InjectView(R.id.change_real)         TextView tvChangeReal;
    @InjectView(R.id.tips_cash)           TextView tvTipsCash;
    @InjectView(R.id.button_ok)           Button btnSubmit;
    @InjectView(R.id.button_cancel)       Button btnCancel;

    /**
     * Takes the account lock before anything else. If a fragment tagged ShiftEndDialog is already
     * added, that instance is returned and no second one is created. Otherwise a new one is
     * committed under the tag, and it appears when the fragment manager runs the transaction. If
     * any step throws, the trace is printed and the method returns whatever dialogFragment held at
     * that point: null if the failure came before construction.
     */
    public static ShiftEndDialog show(FragmentManager fm)
    {
        AccountManager.INSTANCE.lock();
        ShiftEndDialog dialogFragment = null;
        try
        {
            Fragment fragment = fm.findFragmentByTag("ShiftEndDialog");
            if(fragment != null && fragment.isAdded())
            {
                return (ShiftEndDialog) fragment;
            }

            FragmentTransaction transaction = fm.beginTransaction();

            dialogFragment = new ShiftEndDialog();

            transaction.add(dialogFragment, "ShiftEndDialog");
            transaction.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container. Injection
        // has to come before the listener below, which reads changeHolder.
        View view = inflater.inflate(R.layout.shift_end_dialog, null);
        ButterKnife.inject(this, view);

        // Tapping the change row opens a decimal picker titled "Change real" that starts at zero.
        // Its callback stores the entered amount in shift, shows it, and derives cash tips from
        // it.
        changeHolder.setOnClickListener(view1 -> CashcountDecimalDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "Change real", Decimal.ZERO, null, decimal ->
        {
            shift.setChangeReal(decimal.toDouble());
            tvChangeReal.setText(decimal.toString());

            // Only a surplus counts as tips. With real 1250 and calculated 1000, tips become 250.
            // With real 980, or with real equal to calculated, tips are set to 0 rather than going
            // negative.
            if(shift.getChangeReal() - shift.getChangeCalculated() > 0.0)
            {
                Decimal tips = Decimal.make(shift.getChangeReal() - shift.getChangeCalculated());
                tvTipsCash.setText(tips.toString());
                shift.setTipsCash(tips.toDouble());
            }
            else
            {
                tvTipsCash.setText(Decimal.ZERO.toString());
                shift.setTipsCash(0.0);
            }
        }));


        builder.setView(view);

        Dialog dialog = builder.create();
        // Back presses and outside taps cannot close the dialog, so it ends only through the
        // buttons or the result paths, each of which releases the lock. The fragment-level flag
        // matters too, because DialogFragment applies its own cancelable setting to the dialog it
        // shows.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // On screens whose layout is not normal, the window is sized to 95% of the display. For
        // example, a 1200x1920 display gives 1140x1824. Any failure here is ignored and the
        // default size is kept.
        if(!Utilities.isScreenLayoutNormal())
        {
            try
            {
                int width = (int) (getResources().getDisplayMetrics().widthPixels*0.95);
                int height = (int) (getResources().getDisplayMetrics().heightPixels*0.95);
                getDialog().getWindow().setLayout(width, height);
                getDialog().getWindow().setGravity(Gravity.FILL_VERTICAL);
            }
            catch (Exception e)
            {

            }
        }
        // AlertDialog can set these flags when its content has no text input. Clearing them lets
        // the window take focus and show the soft keyboard that the next line requests.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // onStart runs on every return to the foreground, so the push and the reload repeat each
        // time. The report is fetched only after PushDataForCashCountAsync calls back, and its
        // jsonObject result is not used. The progress dialog stays up until init's onNext or
        // onError hides it.
        MainActivity.getInstance().showProgressDialog("Processing..", false);
        new PushDataForCashCountAsync().execute(jsonObject ->
        {
            init();
        });

        //EVENT: CLOSE DIALOG
        btnCancel.setOnClickListener(view1 -> closeDialog());

        //EVENT: SUBMIT END OF SHIFT REPORT TO SERVER
        btnSubmit.setOnClickListener(view12 ->
        {
            // getAndSet returns false only on the first confirm tap. Repeated taps therefore start
            // endShift once, and the confirm button is also disabled before the alert closes.
            AtomicBoolean ab = new AtomicBoolean(false);
            SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(R.string.are_you_sure)
                    .setContentText(getString(R.string.you_are_going_to_submit_end_of_shift_report))
                    .setConfirmText(MainActivity.getInstance().getString(R.string.yes))
                    .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                    .setConfirmClickListener(dialog1 ->
                    {
                        if (ab.getAndSet(true))
                        {
                            return;
                        }

                        Button b = dialog1.findViewById(R.id.confirm_button);
                        b.setEnabled(false);
                        dialog1.dismissWithAnimation();

                        endShift();
                    })
                    .setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                    .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                    .setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
            dialog.show();
        });

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Releases the lock taken in show() and dismisses; the submit result paths release the lock
     * themselves before dismissing.
     */
    public void closeDialog()
    {
        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }

    EndOfShift shift;
    /**
     * Calls the report service for the current user with Retrofit's synchronous execute on an IO
     * thread, and delivers the result on the main thread. A thrown network or parsing exception
     * goes to onError, while a non-2xx response yields a null body that onNext handles.
     */
    private void init()
    {
        Observable
                .create((Subscriber<? super EndOfShift> subscriber) ->
                {
                    try
                    {
                        subscriber.onNext(Server.getInstance().getReportService().shiftEnd(AccountManager.INSTANCE.getAccount().getUserId()).execute().body());
                        subscriber.onCompleted();
                    }
                    catch (Exception e)
                    {
                        subscriber.onError(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EndOfShift>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        L.e(e);
                        MainActivity.getInstance().hideProgressDialog();
                        closeDialog();
                        Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(EndOfShift endOfShift)
                    {
                        MainActivity.getInstance().hideProgressDialog();
                        // shift is assigned before the null check. A null report shows the generic
                        // error and closes the dialog, which also releases the lock.
                        shift = endOfShift;

                        if(shift == null)
                        {
                            Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                            closeDialog();
                            return;
                        }
                        assignValue(tvCashSale, Decimal.make(shift.getCashSale()));
                        // Voucher, cash in and cash out are negated for display, so a stored 50 is
                        // shown as -50 and coloured by assignValue. Cash sale is shown as stored.
                        assignValue(tvVoucher, Decimal.make(shift.getVoucher() * -1));
                        assignValue(tvCashIn, Decimal.make(shift.getCashIn() * -1));
                        assignValue(tvCashOut, Decimal.make(shift.getCashOut() * -1));

                        tvChangeCalculated.setText(Decimal.make(shift.getChangeCalculated()).toString());
                        // Each load resets change real and tips to zero on screen. Only the picker
                        // callback changes them after that.
                        tvChangeReal.setText(Decimal.ZERO.toString());
                        tvTipsCash.setText(Decimal.ZERO.toString());

                        render();
                    }
                });
    }

    /**
     * Expects shift to be loaded, which means init has finished. The change-real text on screen is
     * parsed again and assigned to shift on the IO thread just before the report is posted. Only a
     * 2xx response counts as success. Any other status becomes a "Server error" exception, and the
     * exception paths go to onError.
     */
    public void endShift()
    {
        MainActivity.getInstance().showProgressDialog("Processing..", false);

        Decimal changeReal = Decimal.make(tvChangeReal.getText().toString());

        Observable
                .create((Subscriber<? super Boolean> subscriber) ->
                {
                    try
                    {
                        shift.setChangeReal(changeReal.toDouble());

                        if(Server.getInstance().getReportService().shiftEnd(AccountManager.INSTANCE.getAccount().getUserId(), shift).execute().isSuccessful())
                        {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        }
                        else
                        {
                            subscriber.onError(new Exception("Server error"));
                        }
                    }
                    catch (Exception e)
                    {
                        subscriber.onError(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        L.e(e);
                        MainActivity.getInstance().hideProgressDialog();
                        // Both outcomes release the lock and use dismissAllowingStateLoss, because
                        // the response can arrive after the activity has saved its state, where
                        // dismiss() would throw. The follow-up alerts are attached to
                        // MainActivity, since this fragment is being dismissed.
                        AccountManager.INSTANCE.releaseLock();
                        dismissAllowingStateLoss();
                        SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(R.string.error_generic)
                                .setContentText(MainActivity.getInstance().getString(R.string.error_generic))
                                .setConfirmText(MainActivity.getInstance().getString(R.string.ok))
                                .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                                .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);
                        dialog.show();
                    }

                    @Override
                    public void onNext(Boolean b)
                    {
                        MainActivity.getInstance().hideProgressDialog();
                        AccountManager.INSTANCE.releaseLock();
                        dismissAllowingStateLoss();
                        SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(MainActivity.getInstance().getString(R.string.cashcount_complete_title))
                                .setContentText("End shift report was sent.")
                                .setConfirmText(MainActivity.getInstance().getString(R.string.ok))
                                .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.nav))
                                .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);
                        // The success alert ignores back presses and outside taps, so only its OK
                        // button closes it.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
    }

    /**
     * Appends header and rows to the holders; it clears them first, so calling it again replaces
     * the rows. Missing or empty groups and payments show a single no-data row.
     */
    public void render()
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The title line reads the end-of-shift label, then ": ", then the account holder's name.
        tvSalesperson.setText(getString(R.string.end_of_shift)+ ": " + AccountManager.INSTANCE.getAccount().getName());

        salesHolder.removeAllViews();
        addHeader(inflater, salesHolder, getString(R.string.cashcount_sales));
        if(shift.getGroups() == null || shift.getGroups().isEmpty())
        {
            addItem(inflater, salesHolder, getString(R.string.no_data), "");
        }
        else
        {
            for (EndOfShiftGroup group : shift.getGroups())
            {
                addItem(inflater, salesHolder, group.getName(), Decimal.make(group.getAmount()).toString());
            }
        }

        paymentsHolder.removeAllViews();
        addHeader(inflater, paymentsHolder, getString(R.string.payments));
        if(shift.getPayments() == null || shift.getPayments().isEmpty())
        {
            addItem(inflater, paymentsHolder, getString(R.string.no_data), "");
        }
        else
        {
            for (EndOfShiftPayment payment : shift.getPayments())
            {
                addItem(inflater, paymentsHolder, payment.getName(), Decimal.make(payment.getAmount()).toString());
            }
        }

        // Runs after the rows are added, stretching fragmentHolder and every ancestor it can reach
        // to fill the window.
        recursiveResize(fragmentHolder);
    }

    private void addHeader(LayoutInflater inflater, LinearLayout holder, String title)
    {
        View view = inflater.inflate(R.layout.cashcount_step_sales_header, null);
        TextView tvSalesHeader = view.findViewById(R.id.sales_header);
        tvSalesHeader.setText(title);
        holder.addView(view);
    }

    private void addItem(LayoutInflater inflater, LinearLayout holder, String item, String value)
    {
        View view = inflater.inflate(R.layout.cashcount_step_sales_item, null);
        TextView itemText = view.findViewById(R.id.sales_item_text);
        TextView itemValue = view.findViewById(R.id.sales_item_value);
        itemText.setText(item);
        itemValue.setText(value);
        holder.addView(view);
    }

    /**
     * A value for which isPositive is true gets a "+" prefix and green text. Every other value is
     * shown as its plain string in red, so the negated voucher and cash-in figures appear in red.
     */
    private void assignValue(TextView textView, Decimal value)
    {
        if(value.isPositive())
        {
            textView.setText(String.format("+%s", value));
            textView.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.green_500));
        }
        else
        {
            textView.setText(value.toString());
            textView.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.red_500));
        }
    }

    /**
     * Sets v to MATCH_PARENT in both directions, requests a new layout, then repeats on its
     * parent. The walk stops at a null parent or at one that is not a View, as the top of a
     * window's hierarchy is a ViewParent but not a View.
     */
    public void recursiveResize(View v)
    {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(params);
        v.requestLayout();

        if (v.getParent() == null || !(v.getParent() instanceof View))
        {
            return;
        }
        recursiveResize((View) v.getParent());
    }
}
