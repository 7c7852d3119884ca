/*
 * Shows the servings stored in the database as a list and applies the tapped one to the cart's
 * selected line. onCreateDialog inflates the layout and calls setupAdapter, which fills
 * ServingsAdapter from DbAPI.getServingList and attaches the click handler. Tapping a row sets the
 * serving on Cart.selectedLine, fires a LINE_CHANGED event, saves the order and refreshes the
 * numpad and cart fragments. Rows and the handler both read Cart.selectedLine, so it must be
 * non-null while the dialog is open. Both cancelling and choosing also close the restaurant browse
 * view when a quick launch fragment exists.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.Serving;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 *
 * Dialog used to display the servings list selection
 *
 */
public class ServingDialog extends DialogFragment {
    /**
     * Found in onCreateDialog before setupAdapter runs, because setupAdapter attaches the adapter
     * and click listener to it.
     */
    ListView servingsList;

    /**
     * Empty public constructor so the fragment framework can recreate the dialog.
     */
    public ServingDialog(){}


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once getDialog() has a window: width is fixed at 700 pixels and height
        // wraps the list.
        getDialog().getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.servings_dialog, null);
        builder.setView(view)
                // Add action buttons
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    ServingDialog.this.dismiss();
                    if (AppConfig.getState().isRestaurant() && MainActivity.getInstance().getQuickLaunchFragment() != null) { //close the menu view
                        MainTopBarMenu.getInstance().toggleBrowseView();
                    }
                });

        // Must be looked up before setupAdapter, which dereferences this field.
        servingsList = (ListView)view.findViewById(R.id.servings_list);
        setupAdapter();
        return builder.create();
    }

    /**
     * Reloads the servings on every call and replaces any earlier adapter with a new one.
     */
    public void setupAdapter(){
        List<Serving> servingList = DbAPI.getServingList();

        // Resource 0 is harmless because the adapter's getView inflates its own row layout.
        final ServingsAdapter adapter = new ServingsAdapter(MainActivity.getInstance(), 0, servingList);
        servingsList.setAdapter(adapter);
        servingsList.setOnItemClickListener((adapterView, view, position, id) -> {
            Serving serving = (Serving)adapterView.getItemAtPosition(position);
            // A null entry is ignored and the dialog stays open.
            if(serving != null) {
                // The serving is set before the event is fired, so the LINE_CHANGED event carries
                // the updated line.
                Cart.selectedLine.setServing(serving);
                getDialog().dismiss();
                EventAPI.orderLineEvent(PosEventAction.LINE_CHANGED, Cart.INSTANCE.getOrder(), Cart.selectedLine);
                // A failed save is only logged; the numpad and cart are still refreshed with the
                // new serving.
                try {
                    DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
                } catch (Exception e) {
                    L.e(e);
                }
                MainActivity.getInstance().getNumpadEditFragment().updateOptionLineButtons();
                MainActivity.getInstance().getCartFragment().refreshCart();
                if (AppConfig.getState().isRestaurant() && MainActivity.getInstance().getQuickLaunchFragment() != null) { //close the menu view
                    MainTopBarMenu.getInstance().toggleBrowseView();
                }
            }
        });
    }

    public class ServingsAdapter extends ArrayAdapter<Serving> {
        public ServingsAdapter(Context context, int resource, List<Serving> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only new rows are inflated.
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.simple_list, parent, false);
            }


            ViewHolder holder = new ViewHolder();
            holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            holder.itemName.setText(getItem(position).getName());
            // Highlight rule: the line's own serving wins, so a line with serving id 5 highlights
            // row 5; if the line has no serving, the product's default serving is highlighted
            // instead, e.g. row 3 when the default id is 3. Ids are compared with equals.
            if (Cart.selectedLine.getServing() != null &&
                    Cart.selectedLine.getServing().getId().equals(getItem(position).getId())) { //if the current serving == ths one, select it
                convertView.setSelected(true);
                convertView.setBackgroundColor(Color.parseColor("#EA9C51"));
            } else if (Cart.selectedLine.getServing() == null &&
                    Cart.selectedLine.getProduct().getServing() != null &&
                    Cart.selectedLine.getProduct().getServing().getId().equals(getItem(position).getId())) { //if the products default option is == ths one, select it
                convertView.setSelected(true);
                convertView.setBackgroundColor(Color.parseColor("#EA9C51"));
            } else {
                // Every other row is reset explicitly, since a recycled view may still carry an
                // earlier highlight.
                convertView.setSelected(false);
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public Serving getItem(int position) {
            return super.getItem(position);
        }

        private class ViewHolder {
            private TextView itemName;
        }
    }
}
