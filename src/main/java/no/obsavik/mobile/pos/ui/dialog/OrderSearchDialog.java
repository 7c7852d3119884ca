package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.server.LoadCompleteOrderByUUIDAsync;
import no.obsavik.mobile.pos.server.SearchCompleteOrdersAsync;
import no.obsavik.mobile.pos.ui.adapter.OrderSearchListAdapter;

/**
 * Searches this POS's completed orders of the last month by text; a hit opens the order.
 */
public class OrderSearchDialog extends DialogFragment {

    private OrderSearchListAdapter adapter;
    private EditText searchText;

    public static OrderSearchDialog show(FragmentManager fragmentManager) {
        OrderSearchDialog dialog = new OrderSearchDialog();
        dialog.show(fragmentManager, "OrderSearchDialog");
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        searchText = new EditText(getActivity());
        searchText.setHint(R.string.search);
        ListView list = new ListView(getActivity());
        view.addView(searchText);
        view.addView(list);
        adapter = new OrderSearchListAdapter(getActivity(), 0, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            LoadCompleteOrderByUUIDAsync load = new LoadCompleteOrderByUUIDAsync();
            load.setSearchDialog(this);
            // Opens the picked hit by its uuid; the full order loads in the background.
            load.execute(adapter.getItem(position).uuid);
        });
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.search_orders)
                .setView(view)
                .setPositiveButton(R.string.search, null)
                .setNegativeButton(R.string.close, null)
                .create();
        // The search listener is set after show, replacing the builder's one, so searching does
        // not close the dialog.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> search()));
        return dialog;
    }

    private void search() {
        // Locale.US keeps the date digits from being localised.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar from = Calendar.getInstance();
        // The range runs from one calendar month before now up to today.
        from.add(Calendar.MONTH, -1);
        // With no saved POS an empty id is sent.
        String posId = AccountManager.INSTANCE.getSavedPos() != null ? AccountManager.INSTANCE.getSavedPos().getId() : "";
        SearchCompleteOrdersAsync task = new SearchCompleteOrdersAsync();
        task.setReturnClass(this);
        task.execute(searchText.getText().toString().trim(), posId, format.format(from.getTime()),
                format.format(Calendar.getInstance().getTime()), "0", "50", "date", "desc");
    }

    public void refreshAdapter(List<OrderPointer> orders) {
        // Results that arrive before the dialog has been built are dropped.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(orders);
        }
    }
}
