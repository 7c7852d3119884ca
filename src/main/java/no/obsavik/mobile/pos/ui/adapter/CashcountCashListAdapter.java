/*
 * Adapter for a cash-count dialog where each row is a denomination with an editable count, minus
 * and plus buttons, and a line total. Typing, focus loss and the buttons all end in displayQty,
 * which writes the count into the item, recomputes the line total and keeps selectedItems in step.
 * After each successful update the whole selectedItems map is handed to the listener, so the
 * caller sees the current set of non-zero denominations.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.CashcountCashItem;

public class CashcountCashListAdapter extends ArrayAdapter<CashcountCashItem> {

    private final List<CashcountCashItem> items;

    /**
     * Non-zero rows keyed by denomination; the LinkedHashMap keeps the order in which
     * denominations were first counted, and a key is removed when its count drops to zero.
     */
    private final Map<Integer, CashcountCashItem> selectedItems;
    private final CashcountCashListAdapterListener listener;

    private String currency;

    /**
     * Position of the row that last claimed focus, or -1 when none; it is set on focus gain and
     * reset on focus loss.
     */
    private int currentlyFocusedRow = -1;

    private class ViewHolder {
        private CashcountCashItem item;

        private TextView tvType;
        private EditText etQty;
        private ImageButton btnQtyDecrement;
        private ImageButton btnQtyIncrement;

        private TextView tvTotal;
    }

    public CashcountCashListAdapter(Context context, int textViewResourceId, List<CashcountCashItem> items, CashcountCashListAdapterListener listener) {
        super(context, textViewResourceId, items);

        this.items = items;
        this.listener = listener;
        this.selectedItems = new LinkedHashMap<>();

        currency = DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK");
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cashcount_cash_dialog_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvType = convertView.findViewById(R.id.item_name);
            viewHolder.etQty = convertView.findViewById(R.id.item_qty);
            viewHolder.btnQtyDecrement = convertView.findViewById(R.id.item_decrement);
            viewHolder.btnQtyIncrement = convertView.findViewById(R.id.item_increment);
            viewHolder.tvTotal = convertView.findViewById(R.id.item_total);

            // Added once per inflated view, so it follows the view through recycling and acts on
            // whichever item the holder is bound to. Text that Decimal.make cannot parse counts as
            // zero.
            viewHolder.etQty.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    try {
                        Decimal qty = Decimal.make(editable.toString());
                        displayQty(viewHolder, qty);
                    } catch (Exception e) {
                        displayQty(viewHolder, Decimal.ZERO);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });

            convertView.setTag(viewHolder);
        }

        convertView.setSelected(false);

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        CashcountCashItem item = getItem(position);

        viewHolder.item = item;
        viewHolder.tvType.setText(String.format(item.getType() + " " + currency));

        // A zero count shows as an empty field rather than as 0.
        if (item.getQty().isZero()) {
            viewHolder.etQty.setText("");
            viewHolder.tvTotal.setText("");
        } else {
            // Writing the text fires the watcher above, which runs displayQty for this item and
            // notifies the listener during binding.
            viewHolder.etQty.setText(String.format("" + item.getQty().toInteger()));
            // Line total is denomination times count, e.g. type 200 with a count of 3 shows 600.
            viewHolder.tvTotal.setText(Decimal.make(item.getType().intValue()).multiply(item.getQty()).toString());
        }

        viewHolder.btnQtyDecrement.setOnClickListener((view) -> decreaseQty(viewHolder));
        viewHolder.btnQtyIncrement.setOnClickListener((view) -> increaseQty(viewHolder));

        viewHolder.etQty.setLongClickable(false);
        // On focus loss the field is parsed again so an edit takes effect even without a button
        // press; empty or unparsable text becomes zero.
        viewHolder.etQty.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                currentlyFocusedRow = -1;
                if (!TextUtils.isEmpty(viewHolder.etQty.getText())) {
                    try {
                        displayQty(viewHolder, Decimal.make(viewHolder.etQty.getText().toString()));
                    } catch (Exception e) {
                        displayQty(viewHolder, Decimal.ZERO);
                    }
                } else {
                    displayQty(viewHolder, Decimal.ZERO);
                }
            } else {
                // A row only re-requests focus when no other row holds it or it already owns it;
                // the text is selected either way so typing replaces the old count.
                if (currentlyFocusedRow == -1 || currentlyFocusedRow == position) {
                    currentlyFocusedRow = position;
                    viewHolder.etQty.requestFocus();
                }
                viewHolder.etQty.selectAll();
            }
        });

        convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        convertView.setEnabled(true);

        return convertView;
    }

    @Override
    public CashcountCashItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    /**
     * Empty text counts as zero, so the first tap gives 1, and a field showing 4 becomes 5. The
     * new text also passes through the watcher, then displayQty runs again with the same value.
     */
    private void increaseQty(ViewHolder viewHolder) {
        try {
            Decimal qty = Decimal.ZERO;
            if (!TextUtils.isEmpty(viewHolder.etQty.getText().toString())) {
                qty = Decimal.make(viewHolder.etQty.getText().toString());
            }
            qty = qty.add(Decimal.ONE);
            if (qty.toInteger() > 0) {
                viewHolder.btnQtyDecrement.setEnabled(true);
                viewHolder.etQty.setText(String.format("" + qty.toInteger()));
            }
            displayQty(viewHolder, qty);
        } catch (Exception e) {
            displayQty(viewHolder, Decimal.ZERO);
        }
    }

    /**
     * Counts never go below zero: a field showing 1 or nothing becomes empty with the minus button
     * disabled, while 3 becomes 2. Only the increment path re-enables the minus button.
     */
    private void decreaseQty(ViewHolder viewHolder) {
        try {
            Decimal qty = Decimal.ZERO;
            if (!TextUtils.isEmpty(viewHolder.etQty.getText().toString())) {
                qty = Decimal.make(viewHolder.etQty.getText().toString());
            }
            qty = qty.subtract(Decimal.ONE);
            if (qty.toInteger() <= 0) {
                qty = Decimal.ZERO;
                viewHolder.btnQtyDecrement.setEnabled(false);
                viewHolder.etQty.setText("");
            } else {
                viewHolder.etQty.setText(String.format("" + qty.toInteger()));
            }
            displayQty(viewHolder, qty);
        } catch (Exception e) {
            displayQty(viewHolder, Decimal.ZERO);
        }
    }

    /**
     * Zero removes the denomination from selectedItems and greys the empty total; any other count
     * is stored on the item and shown as type times count in black.
     */
    private void displayQty(ViewHolder viewHolder, Decimal qty) {
        try {
            if (qty.isZero()) {
                viewHolder.item.setQty(Decimal.ZERO);
                viewHolder.tvTotal.setText("");
                viewHolder.tvTotal.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
                selectedItems.remove(viewHolder.item.getType());
            } else {
                viewHolder.item.setQty(qty);
                viewHolder.tvTotal.setText(Decimal.make(viewHolder.item.getType().intValue()).multiply(qty).toString());
                viewHolder.tvTotal.setTextColor(Color.BLACK);
                selectedItems.put(viewHolder.item.getType(), viewHolder.item);
            }
            // The listener receives the adapter's own map instance, not a copy, so it also sees
            // later changes.
            if (listener != null) {
                listener.onUpdate(selectedItems);
            }
        } catch (Exception e) {
            // On failure the row is reset to zero and dropped from the map, but the listener is
            // not told.
            viewHolder.item.setQty(Decimal.ZERO);
            viewHolder.tvTotal.setText("");
            viewHolder.tvTotal.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
            selectedItems.remove(viewHolder.item.getType());
        }
    }

    /**
     * Callback fired after each successful quantity change.
     */
    public interface CashcountCashListAdapterListener {

        void onUpdate(Map<Integer, CashcountCashItem> selectedItems);

    }

}
