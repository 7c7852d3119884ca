/*
 * Lets the user set a deposit due date on the current cart order. onCreateView binds the widgets
 * and wires save, onStart sizes the window, and doSaveDepositDue writes the picked date to the
 * order.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class DepositOrderDialog extends DialogFragment {

    Button saveButton;
    DatePicker dueDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deposit_order_dialog, container, false);
        ButterKnife.inject(this, rootView);
        
        saveButton.setOnClickListener(v -> doSaveDepositDue());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The width is 40% of the screen, for example 512 pixels on a 1280-pixel screen;
            // failures are printed and the default size is kept.
            int width = (int) (screenWidth * 0.4);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        dueDate.setCalendarViewShown(false);

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void doSaveDepositDue() {
        // With no order in the cart, save does nothing and the dialog stays open.
        if (Cart.INSTANCE.getOrder() != null) {
            Cart.INSTANCE.getOrder().setDepositDue(_DialogUtils.getDateFromDatePicker(dueDate));
            getDialog().dismiss();
        }
    }
}
