/*
 * Lets the user assign servings to the lines of the current cart order in a full-screen dialog
 * that holds the account lock while open. All edits go to a copy of the order whose lines are
 * numbered by position. processData rebuilds three lists from that copy: lines grouped by serving
 * index, one entry per serving for the serving list, and a flat list of header and line rows for
 * the lines list. The adapters hold those same lists, so list clicks change the copy, re-run
 * processData and call updateAllAdapters. Confirm copies each line's serving back to the cart
 * order by position, logs events, saves and releases the lock; cancel only releases it.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.Serving;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.adapter.ServingListAdapter;
import no.obsavik.mobile.pos.ui.adapter.ServingPagerAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.LinearLayoutListView;
import no.obsavik.mobile.pos.ui.adapter.utils.ServingItem;
import no.obsavik.mobile.pos.ui.adapter.utils.ServingPassObject;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class ServingGroupDialog extends DialogFragment {

    /**
     * Loaded from the database when the dialog is created. Its index order fixes the order of both
     * lists and the meaning of selectedPosition.
     */
    List<Serving> servings = new ArrayList<>();
    /**
     * Keyed by index in servings, not by serving id.
     */
    Map<Integer, List<OrderLine>> servingMap = new HashMap<>();
    /**
     * Flat rows for the lines list: each serving group starts with a header row, and unassigned
     * lines get a header with no serving.
     */
    List<ServingItem> itemsData = new ArrayList<>();
    List<ServingPassObject> servingsData = new ArrayList<>();
    ServingListAdapter linesAdapter;
    ServingPagerAdapter servingAdapter;
    Order order;
    ListView servingsView, linesView;
    LinearLayout llPager;
    LinearLayoutListView llLines;
    Button btnCancel, btnConfirm;
    /**
     * Index into servings and servingsData of the chosen serving, or -1 when none is chosen.
     */
    int selectedPosition = -1;

    public ServingGroupDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.serving_group_dialog, null));

        // Edits stay on this copy until confirm, so cancel leaves the cart order untouched.
        order = Order.copy(Cart.INSTANCE.getOrder());
        // number the copied lines so they can be matched back to the cart order
        int lineId = 1;
        for (OrderLine line : order.getLines()) {
            line.setLineId(lineId);
            lineId++;
        }

        servings = DbAPI.getServings();
        processData();
        AlertDialog result = builder.create();
        // Disables back and outside dismissal, so only the two buttons close the dialog and
        // release the lock taken in onStart.
        setCancelable(false);
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        setFullScreenDialog();
        // Taken on every onStart and released in doCancel or doConfirm.
        AccountManager.INSTANCE.lock();
        servingsView = getDialog().findViewById(R.id.lvServings);
        linesView = getDialog().findViewById(R.id.lvLines);
        llPager = getDialog().findViewById(R.id.llPager);
        llLines = getDialog().findViewById(R.id.llLines);
        btnCancel = getDialog().findViewById(R.id.button_cancel);
        btnConfirm = getDialog().findViewById(R.id.button_confirm);
        btnCancel.setOnClickListener((View view) -> {
            doCancel();
        });
        btnConfirm.setOnClickListener((View view) -> {
            doConfirm();
        });
        // Built on the same list objects that processData refills, so updateAllAdapters only has
        // to notify them.
        servingAdapter = new ServingPagerAdapter(getActivity(), 0, servingsData);
        servingAdapter.setSelectedPosition(selectedPosition);
        servingsView.setAdapter(servingAdapter);
        linesAdapter = new ServingListAdapter(getActivity(), 0, itemsData, new ServingListAdapter.ServingListAdapterListener() {
            @Override
            public void onChangeServing(ServingItem servingItem) {
                if (servingItem.getLine() != null) {
                    // With no serving chosen, the lists are rebuilt but nothing is assigned.
                    if (selectedPosition != -1) {
                        for (OrderLine line : order.getLines()) {
                            if (line.getLineId() == servingItem.getLine().getLineId()) {
                                line.setServing(servingsData.get(selectedPosition).getServing());
                                break;
                            }
                        }
                    }
                    processData();
                    updateAllAdapters();
                }
            }

            @Override
            public void onRemoveServing(ServingItem servingItem) {
                if (servingItem.getLine() != null) {
                    for (OrderLine line : order.getLines()) {
                        if (line.getLineId() == servingItem.getLine().getLineId()) {
                            // Clearing the line's own serving lets the product's default serving
                            // apply again, so the line can move to the product's group rather than
                            // to the unassigned rows.
                            line.setServing(null);
                            break;
                        }
                    }
                    processData();
                    updateAllAdapters();
                }
            }
        });

        linesView.setAdapter(linesAdapter);
        setListeners();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void setFullScreenDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    private void doCancel() {
        MainActivity.getInstance().getCartFragment().refreshCart();
        // release the app lock
        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }

    private void doConfirm() {
        // update servings on actual list
        int lineId = 1;
        for (OrderLine line : Cart.INSTANCE.getOrder().getLines()) {
            for (OrderLine copiedLine : order.getLines()) {
                if (copiedLine.getLineId() == lineId) {
                    line.setServing(copiedLine.getServing());
                    // log event
                    EventAPI.orderLineEvent(PosEventAction.LINE_CHANGED, Cart.INSTANCE.getOrder(), line);
                }
            }
            lineId++;
        }
        try {
            // A save failure is only logged; the dialog still closes and releases the lock.
            DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
        } catch (Exception e) {
            L.e(e);
        }
        MainActivity.getInstance().getCartFragment().refreshCart();
        if (MainActivity.getInstance().getNumpadEditFragment() != null && MainActivity.getInstance().getNumpadEditFragment().isAdded()) {
            MainActivity.getInstance().getNumpadEditFragment().updateOptionLineButtons(); // force update buttons
        }
        // release the app lock
        AccountManager.INSTANCE.releaseLock();
        dismiss();
        // In restaurant mode, confirming also switches the top bar back to browsing when a quick
        // launch fragment is present.
        if (AppConfig.getState().isRestaurant()) {
            if (MainActivity.getInstance().getQuickLaunchFragment() != null) {
                MainTopBarMenu.getInstance().toggleBrowseView();
            }
        }
    }

    private void setListeners() {
        llLines.setListView(linesView);
        servingsView.setOnItemClickListener((parent, view, position, id) -> {
            // Clears the highlight on every visible row before marking the new one.
            for (int i = 0; i < servingsView.getChildCount(); i++) {
                View item = servingsView.getChildAt(i);
                item.setSelected(false);
                servingsView.setItemChecked(i, false);
            }
            // Tapping the selected row again clears the choice. For example, tapping row 2 twice
            // leaves selectedPosition at -1.
            if (selectedPosition != position) {
                view.setSelected(true);
                servingsView.setItemChecked(position, true);
                selectedPosition = position;
            } else {
                selectedPosition = -1;
            }
            servingAdapter.setSelectedPosition(selectedPosition);
            updateAllAdapters();
        });
    }

    /**
     * The order matters: prepareServingsData reads the servingMap that fillServingMap has just
     * rebuilt.
     */
    private void processData() {
        fillServingMap();
        prepareServingsData();
        prepareItemsData();
    }

    private void prepareItemsData() {
        // clear before process
        itemsData.clear();
        Map<String, List<OrderLine>> map = getServingLinesMap();
        // do log
        for (Map.Entry<String, List<OrderLine>> entry : map.entrySet()) {
            String key = entry.getKey();
            List<OrderLine> lines = entry.getValue();
            L.d("Serving ID: " + key + ", OrderLines: " + lines.size());
        }

        // When no line belongs to any serving, only the unassigned rows are listed.
        if (map.values().isEmpty()) {
            addLinesWithoutServing(itemsData);
        } else {
            // The group count is compared with the line count. When they differ, unassigned rows
            // are appended after the groups; addLinesWithoutServing adds nothing, not even a
            // header, if every line is assigned.
            if (map.values().size() != order.getLines().size()) {
                addLinesWithServing(map, itemsData);
                addLinesWithoutServing(itemsData);
            } else {
                addLinesWithServing(map, itemsData);
            }
        }
    }

    private void prepareServingsData() {
        // clear before process
        servingsData.clear();
        for (int i = 0; i < servings.size(); i++) {
            Serving serving = servings.get(i);
            ServingPassObject pojo = new ServingPassObject();
            pojo.setServing(serving);
            // servings without lines get an empty list
            if (!servingMap.containsKey(i)) {
                pojo.setLines(new ArrayList<>());
            } else {
                pojo.setLines(servingMap.get(i));
            }
            servingsData.add(pojo);
        }
    }

    private void fillServingMap() {
        // clear before parsing
        servingMap.clear();
        for (int i = 0; i < servings.size(); i++) {
            Serving serving = servings.get(i);
            // Increments for every line, matched or not, so the id written back equals the line's
            // 1-based position. This matches the numbering from onCreateDialog.
            int lineUniqueId = 1;
            for (OrderLine orderLine : order.getLines()) {
                // A line's own serving takes precedence; the product's serving counts only when
                // the line has none. For example, a line set to serving A whose product defaults
                // to B goes under A only.
                boolean hasServing = (orderLine.getServing() != null && orderLine.getServing().getId().equals(serving.getId())) // serving set on the line
                        || (orderLine.getServing() == null && orderLine.getProduct().getServing() != null && orderLine.getProduct().getServing().getId().equals(serving.getId())); // serving from the product
                if (hasServing) {
                    List<OrderLine> tempList = servingMap.getOrDefault(i, new ArrayList<>());
                    orderLine.setLineId(lineUniqueId);
                    tempList.add(orderLine);
                    servingMap.put(i, tempList);
                }
                lineUniqueId++;
            }
        }
    }

    private Map<String, List<OrderLine>> getServingLinesMap() {
        // Keyed by serving id in servings order. A line is added to at most one serving, because a
        // line has one effective serving id.
        Map<String, List<OrderLine>> servingMap = new LinkedHashMap<>();
        // Group OrderLines under the corresponding Serving IDs
        for (Serving serving : servings) {
            for (OrderLine orderLine : order.getLines()) {
                // check serving from order line
                boolean hasServing = (orderLine.getServing() != null && orderLine.getServing().getId().equals(serving.getId())) ||
                        (orderLine.getServing() == null && orderLine.getProduct().getServing() != null && orderLine.getProduct().getServing().getId().equals(serving.getId()));

                if (hasServing) {
                    List<OrderLine> orderLines = servingMap.getOrDefault(serving.getId(), new ArrayList<>());
                    orderLines.add(orderLine);
                    servingMap.put(serving.getId(), orderLines);
                }
            }
        }
        return servingMap;
    }

    private void addLinesWithServing(Map<String, List<OrderLine>> map, List<ServingItem> outList) {
        for (Serving serving : servings) {
            // Walking servings in the outer loop makes headers appear in servings order, not in
            // map order.
            for (String servingId : map.keySet()) {
                if (servingId.equals(serving.getId())) {
                    // create and add header for serving
                    ServingItem item = new ServingItem();
                    // A header row carries the serving and no line, while the line rows below it
                    // carry both.
                    item.setServing(serving);
                    item.setHeader(true);
                    outList.add(item);
                    for (OrderLine line : map.get(servingId)) {
                        // create and add line to related serving group
                        ServingItem servingItem = new ServingItem();
                        servingItem.setServing(serving);
                        servingItem.setLine(line);
                        servingItem.setHeader(false);
                        outList.add(servingItem);
                    }
                }
            }
        }
    }

    private void addLinesWithoutServing(List<ServingItem> outList) {
        List<ServingItem> tempList = new ArrayList<>();
        for (OrderLine line : order.getLines()) {
            // Lines whose product has a default serving are never listed here, even with their own
            // serving cleared.
            if (line.getServing() == null && line.getProduct().getServing() == null) {
                ServingItem lineWithoutServing = new ServingItem();
                lineWithoutServing.setLine(line);
                lineWithoutServing.setHeader(false);
                tempList.add(lineWithoutServing);
            }
        }
        // add header with unassigned lines
        if (!tempList.isEmpty()) {
            // This header has no serving set, which marks the group of unassigned lines.
            ServingItem headerItem = new ServingItem();
            headerItem.setHeader(true);
            outList.add(headerItem);
            outList.addAll(tempList);
        }
    }

    public void updateAllAdapters() {
        if (linesAdapter != null) {
            linesAdapter.notifyDataSetChanged();
        }
        if (servingAdapter != null) {
            servingAdapter.notifyDataSetChanged();
        }
    }
}
