package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Area;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.Table;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * Picks the table the cart serves: the areas, and the tables of the chosen area with their open
 * orders. With the dynamic view the table plan opens instead.
 */
public class TableViewDialog extends DialogFragment {

    /**
     * Told when tables' orders were moved; done is true on success.
     */
    public interface TableDialogListener {
        void onComplete(Boolean done);
    }

    private final boolean useDynamicTableView;
    private final List<Area> areas = new ArrayList<>();
    private ArrayAdapter<Table> tableAdapter;
    private Spinner areaSpinner;
    private SharedPreferences preferences;

    public TableViewDialog() {
        this(false);
    }

    public TableViewDialog(boolean useDynamicTableView) {
        this.useDynamicTableView = useDynamicTableView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The file name is the class's toString ("class " plus the full class name), so renaming
        // or moving this class starts over with no saved area.
        preferences = getActivity().getSharedPreferences(TableViewDialog.class.toString(), Context.MODE_PRIVATE);
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        areaSpinner = new Spinner(getActivity());
        GridView tables = new GridView(getActivity());
        tables.setNumColumns(4);
        view.addView(areaSpinner);
        view.addView(tables, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The spinner's positions are the indexes of this list; the area listener and fullRefresh
        // both depend on that.
        areas.addAll(DbAPI.getAreas());
        List<String> names = new ArrayList<>();
        for (Area area : areas) {
            names.add(area.getName());
        }
        areaSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        tableAdapter = new ArrayAdapter<Table>(getActivity(), R.layout.simple_list, R.id.itemName, new ArrayList<>()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Table table = getItem(position);
                ((TextView) row.findViewById(R.id.itemName)).setText(table.getOrders() > 0
                        ? getString(R.string.table_with_orders, table.getNumber(), table.getOrders())
                        : String.valueOf(table.getNumber()));
                return row;
            }
        };
        tables.setAdapter(tableAdapter);
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The chosen area is saved so that the next opening of the dialog starts on it.
                preferences.edit().putInt("AREA", areas.get(position).getId()).apply();
                fullRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With nothing saved, or no area left with the saved id, the spinner stays on its first
        // area. The listener, set above, loads the tables for whichever area ends up selected.
        int savedArea = preferences.getInt("AREA", 0);
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).getId() == savedArea) {
                areaSpinner.setSelection(i);
            }
        }
        tables.setOnItemClickListener((parent, v, position, id) -> selectTable(tableAdapter.getItem(position)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tables)
                .setView(view)
                .setNegativeButton(R.string.close, (d, w) -> MainActivity.getInstance().getCartFragment().getCartButtons().dismissTableDialog());
        if (useDynamicTableView) {
            builder.setNeutralButton(R.string.table_plan, (d, w) -> PlanViewDialog.show(MainActivity.getInstance().getSupportFragmentManager()));
        }
        return builder.create();
    }

    public void fullRefresh() {
        // There is nothing to load before onCreateDialog has run, or when the shop has no areas.
        if (tableAdapter == null || areaSpinner == null || areas.isEmpty()) {
            return;
        }
        // The position is -1 when nothing is selected; it is raised to 0 so the first area is
        // used.
        Area area = areas.get(Math.max(0, areaSpinner.getSelectedItemPosition()));
        tableAdapter.clear();
        tableAdapter.addAll(DbAPI.getTables(area.getId()));
    }

    public void resetSelectedTable() {
        Cart.INSTANCE.setSelectedAreaTable(0, 0);
    }

    /**
     * The cart moves to the table: its parked orders come into the cart, or a new order is made
     * for it.
     */
    private void selectTable(Table table) {
        Cart cart = Cart.INSTANCE;
        // Only parked orders of the saved shop are taken, and only those with this table's area
        // and number. A pointer whose order is not in the database is skipped.
        cart.setSelectedAreaTable(table.getAreaId(), table.getNumber());
        List<Order> orders = new ArrayList<>();
        for (no.obsavik.mobile.pos.data.OrderPointer pointer : DbAPI.getParkedOrders(AccountManager.INSTANCE.getSavedShopId())) {
            Order order = DbAPI.getOrder(pointer.uuid);
            if (order != null && order.getArea() == table.getAreaId() && order.getTable() == table.getNumber()) {
                orders.add(order);
            }
        }
        // With no parked order for the table, the cart gets one new empty order, so it always ends
        // up holding at least one order.
        cart.setOrdersTo(orders);
        if (orders.isEmpty()) {
            cart.createNewEmptyOrderInCart();
        }
        MainActivity.getInstance().getCartFragment().refreshCart();
        MainActivity.getInstance().getCartFragment().getCartButtons().dismissTableDialog();
    }
}
