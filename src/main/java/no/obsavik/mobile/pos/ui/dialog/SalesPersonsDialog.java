package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;
import java.util.Properties;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * Picks the sales person credited with the selected line (or the whole order when no line is
 * selected).
 */
public class SalesPersonsDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Properties> persons = MainActivity.getInstance().getMainShell().getSalesPersons();
        String[] names = new String[persons.size()];
        for (int i = 0; i < names.length; i++) {
            // Names come from each entry's "name" property; the list order maps a picked row back
            // to its person.
            names[i] = persons.get(i).getProperty("name");
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sales_person)
                .setItems(names, (d, which) -> {
                    String id = persons.get(which).getProperty("id");
                    // A selected line takes precedence; the order and its other lines stay
                    // unchanged.
                    if (Cart.INSTANCE.hasSelectedLine()) {
                        Cart.selectedLine.setSalesPersonId(id);
                    } else if (Cart.INSTANCE.hasActiveOrder()) {
                        Cart.INSTANCE.getOrder().setSalesPersonId(id);
                        Cart.INSTANCE.getOrder().setSalesPersonName(persons.get(which).getProperty("name"));
                        // Choosing for the order also overwrites the sales person on every line.
                        for (OrderLine line : Cart.INSTANCE.getOrder().getLines()) {
                            line.setSalesPersonId(id);
                        }
                    }
                    // Saved only when an order is active; otherwise the choice is not persisted.
                    if (Cart.INSTANCE.hasActiveOrder()) {
                        DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
                    }
                    MainActivity.getInstance().getCartFragment().refreshCart();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
