/*
 * Shows one editable serial row per unit of an order line, keeps the row list, the quantity field
 * and the shown total in step, and checks each typed serial against the server. The rows are
 * seeded from the line passed to show, but submit writes the kept serials and the row count to
 * Cart.selectedLine and saves the cart's order. The static show and the isRunning flag stop a
 * second dialog from opening, and onCreateDialog takes the account lock, which cancel, submit or a
 * recreated, line-less dialog release. The serialNumbers list is shared with the adapter, and each
 * change to it is followed by a matching adapter notification.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.SerialNumberItem;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderLineEditSerialDialog extends DialogFragment {

    /**
     * Guards only the check-and-set of isRunning in show, so two near-simultaneous calls cannot
     * both pass the check.
     */
    private static final Object lock = new Object();

    /**
     * Static, so it is shared by every instance; it stays true from a successful show until
     * cancel, submit or the self-close in onCreateView clears it.
     */
    public static boolean isRunning;

    /**
     * Source of the shown name, unit price, starting serials and starting quantity; null when the
     * fragment was built by the public no-arg constructor.
     */
    private OrderLine ol;

    private View holder;
    private TextView lineName;
    private TextView linePrice;
    private EditText lineQuantity;

    private ImageButton incrementButton;
    private ImageButton decrementButton;
    private RecyclerView componentList;
    private Button btnOk;
    private Button btnCancel;
    /**
     * Quantity shown in the field and used for the price; each path that changes the rows sets it
     * again, in most of them from serialNumbers.size().
     */
    private int currentQuantity = 1;

    private SerialNumberListAdapter adapter;
    /**
     * The same list object is handed to the adapter in setupAdapter and is only changed in place,
     * never reassigned.
     */
    private List<SerialNumberItem> serialNumbers = new ArrayList<>();

    /**
     * Used when the system recreates the fragment; ol is then null and the dialog closes itself in
     * onCreateView.
     */
    public OrderLineEditSerialDialog() {
    }

    /**
     * Used only by show, so ol is set only on instances created there.
     */
    private OrderLineEditSerialDialog(OrderLine ol) {
        this.ol = ol;
    }

    /**
     * Opens at most one instance. isRunning is set under the lock and is cleared by the OK or
     * cancel paths, so it returns null while a dialog is open. If the transaction throws,
     * isRunning is cleared again.
     */
    public static OrderLineEditSerialDialog show(FragmentManager fragmentManager, OrderLine ol) {
        synchronized (lock) {
            if (isRunning) return null;
            isRunning = true;
        }
            OrderLineEditSerialDialog dialog = null;
            try {
                // If a dialog with this tag is already attached, that instance is returned instead
                // of adding a second one.
                Fragment alreadyOpenedDialog = fragmentManager.findFragmentByTag(OrderLineEditSerialDialog.class.getSimpleName());
                if (alreadyOpenedDialog != null && alreadyOpenedDialog.isAdded()){
                    dialog = (OrderLineEditSerialDialog) alreadyOpenedDialog;
                }else{
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    dialog = new OrderLineEditSerialDialog(ol);
                    ft.add(dialog, OrderLineEditSerialDialog.class.getSimpleName());
                    // commit only schedules the transaction, so the returned dialog has no views
                    // yet when show returns.
                    ft.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isRunning = false;
            }
            return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Also releases the account lock that onCreateDialog took, since no button will ever be
        // shown to release it.
        if (ol == null) {
            AccountManager.INSTANCE.releaseLock();
            isRunning = false;
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.order_line_edit_serial_dialog, container, false);
        holder = view.findViewById(R.id.serial_line_holder);
        lineName = (TextView) view.findViewById(R.id.serial_line_name);
        linePrice = (TextView) view.findViewById(R.id.serial_line_price);
        lineQuantity = (EditText) view.findViewById(R.id.serial_line_qty);
        decrementButton = (ImageButton) view.findViewById(R.id.serial_line_decrement);
        incrementButton = (ImageButton) view.findViewById(R.id.serial_line_increment);
        componentList = (RecyclerView) view.findViewById(R.id.serial_component_list);
        btnOk = (Button) view.findViewById(R.id.button_ok);
        btnCancel = (Button) view.findViewById(R.id.button_cancel);

        btnOk.setOnClickListener((btn) -> {
            // Taking focus onto the quantity field fires the focus listeners of other fields, and
            // clearing it first fires its own when it has the focus, so pending edits are committed
            // before validation.
            lineQuantity.clearFocus();
            lineQuantity.requestFocus();

            // A row counts as invalid when its value is blank or it still carries an error from
            // the server check; for example quantity 3 with two serials typed trips the warning.
            boolean hasInvalidFields = false;
            for (SerialNumberItem item : serialNumbers) {
                if (StringUtils.isBlank(item.getValue()) || StringUtils.isNotBlank(item.getError())) {
                    hasInvalidFields = true;
                    break;
                }
            }
            if (hasInvalidFields) {
                SweetAlertDialog p = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                p.setTitleText(R.string.are_you_sure)
                        .setContentText("Not all serial(s) was found or entered.")
                        .setConfirmText(getActivity().getString(R.string.yes))
                        .setConfirmButtonBackgroundColor(getActivity().getResources().getColor(R.color.red))
                        .setConfirmClickListener(sDialog -> {
                            // Confirming saves anyway; submit drops blank rows, but a non-blank
                            // serial marked as not found is still saved.
                            submit();
                            sDialog.dismissWithAnimation();
                        })
                        .setCancelText(getActivity().getString(R.string.cancel))
                        .setCancelButtonBackgroundColor(getActivity().getResources().getColor(R.color.Color_LightGrey))
                        .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                        .show();

            } else {
                submit();
            }
        });
        // Cancel writes nothing to the line or the order; it only undoes the lock and the running
        // flag.
        btnCancel.setOnClickListener((btn) -> {
            AccountManager.INSTANCE.releaseLock();
            isRunning = false;
            this.dismiss();
        });

        holder.setBackgroundColor(Color.parseColor("#CCCCCC"));
        lineName.setText(ol.getText());
        linePrice.setText(ol.getPrice().toString());

        //register already added serials
        if (ol.getSerialNumbers() != null) {
            // Cleared first so that a second onCreateView on the same instance does not append the
            // stored serials twice.
            serialNumbers.clear();
            for (String serial : ol.getSerialNumbers()) {
                SerialNumberItem newItem = new SerialNumberItem();
                newItem.setValue(serial);
                serialNumbers.add(newItem);
            }
        }
        //pad with empty serials up to the line quantity
        if (serialNumbers.size() < ol.getQuantity().toInteger()) {
            for (int i = serialNumbers.size(); i < ol.getQuantity().toInteger(); i++) {
                SerialNumberItem newItem = new SerialNumberItem("");
                serialNumbers.add(newItem);
            }
        }

        // Taken from the row count, so when stored serials outnumber the line quantity, the larger
        // count is shown.
        currentQuantity = serialNumbers.size();
        lineQuantity.setText(String.valueOf(currentQuantity));

        decrementButton.setOnClickListener((btn) -> decrementQuantity());
        incrementButton.setOnClickListener((btn) -> incrementQuantity());

        lineQuantity.setLongClickable(false);
        // On losing focus the text is parsed as a decimal and truncated, so "2.7" becomes 2; a
        // negative value is reset to 1 with a toast, and 0 is passed on and clears every row.
        lineQuantity.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                if (!TextUtils.isEmpty(lineQuantity.getText())) {
                    int value = new BigDecimal(lineQuantity.getText().toString()).intValue();
                    if (value < 0) {
                        lineQuantity.setText(String.valueOf(1));
                        value = 1;
                        Toast.makeText(MainActivity.getInstance(), R.string.negative_value, Toast.LENGTH_SHORT).show();
                    }
                    updateAdapter(value);
                    updatePrice();
                }
            } else lineQuantity.selectAll();
        });
        // Built only after the list is seeded, so the adapter starts with the full set of rows.
        setupAdapter();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Takes the account lock for as long as the dialog is open. Only cancel, submit or a
        // recreated dialog closing itself release it, and the dialog cannot be dismissed any other
        // way.
        AccountManager.INSTANCE.lock();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean isNormal = Utilities.isScreenLayoutNormal();
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Width is 90% of the screen on a normal layout and 70% otherwise; on a
            // 1080-pixel-wide screen that is 972 or 756 pixels.
            int width = (int) (metrics.widthPixels * (isNormal ? 0.90 : 0.7));
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {e.printStackTrace();}
        // Outside the try block, so the window callback is wrapped even if sizing the window
        // failed.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void setupAdapter() {
        adapter = new SerialNumberListAdapter(getContext(), serialNumbers, new SerialNumberListAdapter.OnSerialNumberActionListener() {
            @Override
            public void onSerialNumberDeleted(int position) {
                L.d("onSerialNumberDeleted position = " + position);
                // Deleting the only remaining row is ignored, so the delete path never empties the
                // list.
                if (serialNumbers.size() > 1) {
                    // The row is removed from a copy and the copy is put back into the same list
                    // object.
                    List<SerialNumberItem> copy = new ArrayList<>(serialNumbers);
                    copy.remove(position);
                    serialNumbers.clear();
                    serialNumbers.addAll(copy);
                    adapter.notifyItemRemoved(position);
                    // Rows after the removed one shift up by one, so they are rebound to get their
                    // new positions.
                    adapter.notifyItemRangeChanged(position, (serialNumbers.size() - position));
                    currentQuantity = serialNumbers.size();
                    lineQuantity.setText(String.valueOf(currentQuantity));
                    updatePrice();
                }
            }

            @Override
            public void onSerialNumberUpdated(int position, SerialNumberItem item) {
                L.d("onSerialNumberUpdated position = " + position + "   item " + item.getValue());
                // A non-blank value goes to the server check; a blank one just clears any old
                // error and refreshes that row.
                if (StringUtils.isNotBlank(item.getValue())) {
                    checkSerialNumber(position, item);
                } else {
                    item.setError(null);
                    serialNumbers.set(position, item);
                    adapter.notifyItemChanged(position);
                    currentQuantity = serialNumbers.size();
                    lineQuantity.setText(String.valueOf(currentQuantity));
                    updatePrice();
                }
            }
        });
        componentList.setLayoutManager(new LinearLayoutManager(getContext()));
        componentList.setAdapter(adapter);
    }

    /**
     * Resizes the row list to match the typed quantity. A quantity of 0 clears every row. When
     * shrinking, at least one row is kept, yet currentQuantity still takes the typed value. For
     * example, typing 0 with 3 rows gives 0 rows, while typing 1 with 3 rows removes the last two.
     */
    private void updateAdapter(int quantity) {
        if (quantity == 0) {
            serialNumbers.clear();
            adapter.notifyDataSetChanged();
        } else {
            if (quantity > serialNumbers.size()) {
                for (int i = serialNumbers.size(); i < quantity; i++) {
                    SerialNumberItem item = new SerialNumberItem("");
                    serialNumbers.add(item);
                    adapter.notifyItemInserted(serialNumbers.size() - 1);
                }
            } else {
                if (!serialNumbers.isEmpty()) {
                    for (int i = serialNumbers.size() - 1; i >= quantity; i--) {
                        if (serialNumbers.size() > 1) {
                            serialNumbers.remove(serialNumbers.size() - 1);
                            // After the removal the size equals the removed index, so this
                            // notifies the right position.
                            adapter.notifyItemRemoved(serialNumbers.size());
                        }
                    }
                }
            }
        }
        currentQuantity = quantity;
    }

    /**
     * Stops at one row, and the removed last row loses any serial typed into it.
     */
    private void decrementQuantity() {
        if (currentQuantity > 1) {
            serialNumbers.remove(serialNumbers.size() - 1);
            currentQuantity -= 1;
            lineQuantity.setText(String.valueOf(currentQuantity));
            adapter.notifyItemRemoved(serialNumbers.size());
        }
    }

    /**
     * No upper bound; each press adds one empty row at the end.
     */
    private void incrementQuantity() {
        SerialNumberItem item = new SerialNumberItem("");
        serialNumbers.add(item);
        currentQuantity += 1;
        lineQuantity.setText(String.valueOf(currentQuantity));
        adapter.notifyItemInserted((serialNumbers.size() - 1));
    }

    /**
     * Unit price times currentQuantity; for example a price of 25 with quantity 3 shows 75. Before
     * the first call the field shows only the unit price.
     */
    private void updatePrice() {
        linePrice.setText(ol.getPrice().multiply(Decimal.make(currentQuantity)).toString());
    }

    private void checkSerialNumber(int position, SerialNumberItem item) {
        // The lookup is a blocking request run on the io scheduler, and the observer runs on the
        // main thread, so touching the views there is allowed.
        rx.Observable.<Boolean>create(subscriber -> {
            try {
                Boolean result = Server.getInstance().getProductService()
                        .serialExists(item.getValue())
                        .execute()
                        .body();
                subscriber.onNext(result);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<Boolean>() {
                    // Runs after onNext on success, so the row is redrawn with the error that
                    // onNext just set; on failure it is not called and the row keeps its old
                    // error.
                    @Override
                    public void onCompleted() {
                        // Rows may have been deleted while the request was in flight, so the row
                        // is looked up again by the item itself; a deleted row is left out.
                        int index = -1;
                        for (int i = 0; i < serialNumbers.size(); i++) {
                            // Matched by identity, not by value, so two rows holding the same
                            // serial are not confused.
                            if (serialNumbers.get(i) == item) index = i;
                        }
                        if (index >= 0) {
                            serialNumbers.set(index, item);
                            adapter.notifyItemChanged(index);
                        }
                        currentQuantity = serialNumbers.size();
                        lineQuantity.setText(String.valueOf(currentQuantity));
                        updatePrice();
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                        MainActivity.getInstance().hideProgressDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        MainActivity.getInstance().hideProgressDialog();
                        // True clears the row's error; false marks it as not found, which later
                        // makes OK show the warning.
                        item.setError(aBoolean ? null : "Serial was not found");
                    }
                });
    }

    private void submit() {
        // A linked set keeps row order and drops duplicates; rows A, blank, A, B give {A, B} while
        // the quantity saved below is 4.
        Set<String> ls = new LinkedHashSet<>();
        for (SerialNumberItem item : serialNumbers) {
            if (StringUtils.isNotBlank(item.getValue())) ls.add(item.getValue());
        }
        // With no serial typed at all, the line keeps whatever serials it already had.
        if (!ls.isEmpty()) Cart.selectedLine.setSerialNumbers(ls);
        // The quantity is the row count, including blank rows, not the number of distinct serials.
        Cart.selectedLine.setQuantity(Decimal.make(serialNumbers.size()));
        Cart.selectedLine.recalculate();
        // The event is recorded before the save, and a failed save is only logged, so the dialog
        // still closes.
        EventAPI.orderLineEvent(PosEventAction.LINE_QTY_CHANGED, Cart.INSTANCE.getOrder(), Cart.selectedLine);
        try {
            DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
        } catch (Exception e) {
            L.e(e);
        }
        // The lock and flag are released before dismissing, so a new dialog can be opened right
        // after this one closes.
        AccountManager.INSTANCE.releaseLock();
        isRunning = false;
        this.dismiss();
        // The cart view is refreshed to show the new quantity, and the numpad edit view is
        // refreshed too when it is attached.
        MainActivity.getInstance().getCartFragment().refreshCart();
        if (MainActivity.getInstance().getNumpadEditFragment() != null && MainActivity.getInstance().getNumpadEditFragment().isAdded()){
            MainActivity.getInstance().getNumpadEditFragment().refreshView();
        }
    }
}
