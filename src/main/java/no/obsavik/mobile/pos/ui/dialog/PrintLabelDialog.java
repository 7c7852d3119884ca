/*
 * Collects a package date and an expiry date, then prints labels for the cart's order or its
 * selected line. show() takes the account lock and passes the order and a mode as arguments.
 * onCreateDialog reads them, sets the package date to now, binds views through ButterKnife and
 * fills the fields. Tapping a date field opens SelectDateTimeDialog with request code 1 or 2, and
 * onDialogResult stores the picked date in the LabelExtender. OK builds one printer string from
 * the label template and sends it; OK and cancel both dismiss the dialog and release the lock.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.LabelExtender;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class PrintLabelDialog extends DialogFragment implements BaseDialogFragment.DialogResultListener {

    public static <T extends Fragment> void show(FragmentManager fragmentManager, Order order, int mode) {
        AccountManager.INSTANCE.lock();

        PrintLabelDialog dialog = new PrintLabelDialog();
        Bundle args = new Bundle();
        args.putSerializable("ARG_ORDER", order);
        args.putInt("ARG_MODE", mode);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "PRINT_LABEL_DIALOG");
    }

    /**
     * These fields are package-private so the ButterKnife injector in this package can assign
     * them. They stay null until inject runs.
     */
    EditText packageDate;
    EditText expireDate;

    private Order order;
    private LabelExtender extender;
    /**
     * The mode is only compared against MODE_ORDER, so any value other than 1, including
     * MODE_LINE, prints just the selected line.
     */
    int mode;
    public static int MODE_ORDER = 1;
    public static int MODE_LINE = 0;
    /**
     * Dates are shown in the device locale, for example "5 March 2024 14:30". A four-letter month
     * pattern gives the full month name.
     */
    private final SimpleDateFormat orderDateFormat = new SimpleDateFormat("d MMMM yyyy HH:mm", Locale.getDefault());

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        order = (Order) getArguments().getSerializable("ARG_ORDER");
        mode = getArguments().getInt("ARG_MODE");
        extender = new LabelExtender();
        // The package date defaults to the current time while the expiry date stays null, so the
        // expiry field starts empty.
        extender.setPackageDate(new Date());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.print_label_dialog, null);
        // Injection must run before updateUI, which writes to packageDate and expireDate; without
        // it those fields are still null.
        ButterKnife.inject(this, view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        setCancelable(false);

        updateUI();

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // Non-normal screens get 80% of the display width; for example, 1280 px gives
                // 1024. Any failure is only logged, so the interceptor wrap below still runs.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * .8);
                getDialog().getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    public void onClickOk() {
        final String template = DbAPI.Parameters.getString("LABEL_TEMPLATE");
        final String refTop = DbAPI.Parameters.getString("LABEL_PRINT_REF_TOP");
        final String refLeft = DbAPI.Parameters.getString("LABEL_PRINT_REF_LEFT");
        StringBuilder code = new StringBuilder();
        // In order mode, every cart line gets its own parsed template followed by the P1,1 line. A
        // three-line order yields three such blocks in one string, which is sent to the printer in
        // a single call.
        if (mode == MODE_ORDER) {
            for (OrderLine line : Cart.INSTANCE.getOrder().getLines()) {
                code.append(MainActivity.getInstance().getCartFragment().parseTemplateLabel(template, refTop, refLeft, line, extender));
                code.append("P1,1\n");
            }
        } else {
            // Single-line mode prints only Cart.selectedLine, with the same trailing P1,1 line.
            code.append(MainActivity.getInstance().getCartFragment().parseTemplateLabel(template, refTop, refLeft, Cart.selectedLine, extender));
            code.append("P1,1\n");
        }
        PrintService.sendLabelToPrinter(MainActivity.getInstance(), code.toString());
        dismiss();
        AccountManager.INSTANCE.releaseLock();
    }

    private void updateUI(){
        // A null date clears the field instead of being formatted.
        if (extender.getPackageDate() != null){
            packageDate.setText(orderDateFormat.format(extender.getPackageDate()));
        } else {
            packageDate.setText("");
        }
        if (extender.getExpireDate() != null){
            expireDate.setText(orderDateFormat.format(extender.getExpireDate()));
        } else {
            expireDate.setText("");
        }
    }

    public void onClickCancel() {
        dismiss();
        AccountManager.INSTANCE.releaseLock();
    }

    public void onClickPackageDate() {
        // Request code 1 tells onDialogResult to store the picked date as the package date.
        new SelectDateTimeDialog.Builder()
                .selectDate()
                .withActionTitle(getString(R.string.select_date))
                .withListener(this, 1)
                .show();
    }

    public void onClickExpireDate() {
        // Request code 2 routes the picked date to the expiry date, because onDialogResult treats
        // any code other than 1 that way.
        new SelectDateTimeDialog.Builder()
                .selectDate()
                .withActionTitle(getString(R.string.select_date))
                .withListener(this, 2)
                .show();
    }

    @Override
    public void onDialogResult(int resultCode, int requestCode, Bundle data) {
        // Only RESULT_OK with a non-null ARG_DATE changes anything. A cancelled pick leaves both
        // dates and both fields as they were.
        if (resultCode == Activity.RESULT_OK) {
            Date date = (Date) data.getSerializable("ARG_DATE");
            if (date != null) {
                if (requestCode == 1) {
                    extender.setPackageDate(date);
                } else {
                    extender.setExpireDate(date);
                }
                updateUI();
            }
        }
    }
}
