/*
 * Runs a four-step selection flow inside one dialog, with each step as a child fragment in the
 * step_fragment container and a StatusViewScroller showing the current step. Each step fragment is
 * built with this dialog, whose fields hold the zone, product and profile selections, the type and
 * the checkout. confirm copies the type and checkout onto the active order, prices the selected
 * line from the checkout, turns on read-only mode and toggles the pay view, while closeDialog
 * removes the selected line instead. show takes the AccountManager lock and both closeDialog and
 * confirm release it.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.ruter.RuterCheckout;
import no.obsavik.mobile.pos.data.ruter.RuterProductSelection;
import no.obsavik.mobile.pos.data.ruter.RuterProfileSelection;
import no.obsavik.mobile.pos.data.ruter.RuterZoneSelection;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.RuterProductFragment;
import no.obsavik.mobile.pos.ui.fragment.RuterProfileFragment;
import no.obsavik.mobile.pos.ui.fragment.RuterTypeFragment;
import no.obsavik.mobile.pos.ui.fragment.RuterZonesFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import params.com.stepview.StatusViewScroller;

public class RuterStepperDialog extends DialogFragment {

    StatusViewScroller scroller;

    RuterZoneSelection zoneSelection;
    RuterProductSelection productSelection;
    RuterProfileSelection profileSelection;

    RuterCheckout checkout;

    String type;
    /**
     * Current step, 1 to 4 for the steps that have a fragment; written only by switchFragment.
     */
    int activeStep = 1;
    OrderLine line;

    public RuterStepperDialog() {
    }

    public RuterStepperDialog(OrderLine line) {
        this.line = line;
    }

    /**
     * The lock is taken first; an already added instance with the tag is returned as is, and if
     * adding throws the lock is released again and null returned, so a failed show leaves no lock
     * held.
     */
    public static RuterStepperDialog show(FragmentManager manager, OrderLine line) {
        AccountManager.INSTANCE.lock();
        RuterStepperDialog df = null;
        try {
            Fragment prev = manager.findFragmentByTag("RuterStepperDialog");
            if (prev != null && prev.isAdded()) {
                return ((RuterStepperDialog) prev);
            }

            FragmentTransaction ft = manager.beginTransaction();

            df = new RuterStepperDialog(line);
            ft.add(df, "RuterStepperDialog");
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
            AccountManager.INSTANCE.releaseLock();
            df = null;
        }
        return df;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.ruter_stepper_dialog, null);

        builder.setView(view);

        // Kept for switchFragment, which onStart calls only after this method has created the
        // view.
        scroller = view.findViewById(R.id.statusViewScroller);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        //Scale the dialog on non-normal screen layouts
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every onStart restarts the flow at step 1, once the dialog's views exist.
        switchFragment(1);

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }


    /**
     * Pops the child back stack, records the step, moves the status view to it, then replaces the
     * step_fragment container with a new fragment for that step. A step outside 1 to 4 still
     * updates the status view but swaps no fragment.
     */
    public void switchFragment(int step) {
        FragmentManager fragmentManager = getChildFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            // popBackStack is asynchronous, so the count stays fixed during the loop and one pop
            // is queued per entry.
            fragmentManager.popBackStack();
        }

        activeStep = step;

        scroller.getStatusView().setCurrentCount(step);
        scroller.smoothScrollToStep(step);

        switch (step) {
            case 1:
                // commitAllowingStateLoss lets the swap run even after the fragment state is
                // saved, where commit would throw.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.step_fragment, new RuterTypeFragment(this), "RuterTypeFragment")
                        .commitAllowingStateLoss();
                break;
            case 2:
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.step_fragment, new RuterZonesFragment(this), "RuterZonesFragment")
                        .commitAllowingStateLoss();
                break;

            case 3:
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.step_fragment, new RuterProductFragment(this), "RuterProductFragment")
                        .commitAllowingStateLoss();
                break;

            case 4:
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.step_fragment, new RuterProfileFragment(this), "RuterProfileFragment")
                        .commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Cancels the flow: with an active order and a selected line, that line is removed; the lock
     * from show is released either way before dismissing.
     */
    public void closeDialog() {

        if (Cart.INSTANCE.hasActiveOrder()) {

            if (Cart.selectedLine != null) {

                Cart.INSTANCE.removeSelectedOrderLine(false);
            }
        }

        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }

    /**
     * Writes only with an active order and a selected line; otherwise it just releases the lock
     * and closes.
     */
    public void confirm() {

        if (Cart.INSTANCE.hasActiveOrder()) {

            if (Cart.selectedLine != null) {

                Cart.INSTANCE.getOrder().setRuterType(type);
                Cart.INSTANCE.getOrder().setRuterCheckout(checkout);
                // The order is set read-only, matching the main screen's read-only mode switched
                // on below.
                Cart.INSTANCE.getOrder().setReadonly(true);

                // The line's price is taken from checkout.getPrice() through Decimal.make, and
                // recalculate runs after it so the line reflects the new price.
                Cart.selectedLine.setPrice(Decimal.make(checkout.getPrice()));
                Cart.selectedLine.recalculate();

                MainActivity.getInstance().getCartFragment().refreshCart();
                MainActivity.getInstance().readonlyMode(true);

                MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
            }
        }

        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }


    public RuterZoneSelection getZoneSelection() {
        return zoneSelection;
    }

    public void setZoneSelection(RuterZoneSelection zoneSelection) {
        this.zoneSelection = zoneSelection;
    }

    public RuterProductSelection getProductSelection() {
        return productSelection;
    }

    public void setProductSelection(RuterProductSelection productSelection) {
        this.productSelection = productSelection;
    }

    public RuterProfileSelection getProfileSelection() {
        return profileSelection;
    }

    public void setProfileSelection(RuterProfileSelection profileSelection) {
        this.profileSelection = profileSelection;
    }


    /**
     * confirm reads getPrice from this checkout when a line is selected, so it must be set before
     * confirm.
     */
    public void setCheckout(RuterCheckout checkout) {
        this.checkout = checkout;
    }


    public String getType() {
        return type;
    }

    /**
     * confirm copies this type onto the order.
     */
    public void setType(String type) {
        this.type = type;
    }
}
