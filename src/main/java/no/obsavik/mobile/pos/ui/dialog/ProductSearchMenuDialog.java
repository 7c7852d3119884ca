/*
 * Offers a single search setting: a checkbox that mirrors the PRODUCT_SEARCH_SHOW_QUANTITY_POPUP
 * parameter and writes each change straight back to it. The cancel button only closes the dialog.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class ProductSearchMenuDialog extends DialogFragment {
    CheckBox checkQuantityPopup;

    @Override
    public void onStart() {
        super.onStart();
        if (!Utilities.isScreenLayoutNormal()) {
            // Non-normal layouts get 40% of the screen width; for example, 1280 px gives 512. The
            // interceptor wrap also happens only in this branch.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * .4);
            getDialog().getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
            UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.product_search_menu_dialog, null);
        // The empty cancel handler is enough because AlertDialog closes itself after any of its
        // buttons is clicked.
        AlertDialog dialog = builder
                .setView(contentView)
                .setNegativeButton(R.string.cancel, (dialog1, id) -> {
                })
                .create();
        checkQuantityPopup = (CheckBox) contentView.findViewById(R.id.check_quantity_popup);
        // An unset parameter reads as false. The value is applied before the listener is attached,
        // so loading it does not trigger a write.
        checkQuantityPopup.setChecked(DbAPI.Parameters.getBoolean("PRODUCT_SEARCH_SHOW_QUANTITY_POPUP", false));
        checkQuantityPopup.setOnCheckedChangeListener((buttonView, isChecked) -> DbAPI.Parameters.putBoolean("PRODUCT_SEARCH_SHOW_QUANTITY_POPUP", isChecked));
        return dialog;
    }
}
