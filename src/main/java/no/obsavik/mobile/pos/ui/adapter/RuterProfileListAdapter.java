/*
 * Adapter for choosing Ruter profiles with a quantity each; a row shows the name, a count field,
 * minus and plus buttons, a checkbox and a price. The count field cannot take focus, so counts
 * change through the buttons or a row tap, and both run displayQty, which writes a formatted
 * count, shows unit price or price times count, sets the checkbox and keeps selectedProfiles in
 * step. selectedProfiles outlives recycled views and is what getView reads to restore a row; the
 * fragment reads it through getSelectedProfiles after each listener.onUpdate call.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.ruter.RuterProfile;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.RuterProfileFragment;

import org.apache.commons.lang3.StringUtils;

public class RuterProfileListAdapter extends ArrayAdapter<RuterProfile> {

    private final List<RuterProfile> profiles;
    /**
     * Profile id to chosen quantity; only non-zero counts are stored, and the LinkedHashMap keeps
     * selection order.
     */
    private final Map<String, Decimal> selectedProfiles;

    private RuterProfileFragment.RuterProfileSelectionListener listener;
    private int currentlyFocusedRow = -1;

    private class ViewHolder {

        private RuterProfile profile;
        /**
         * Unit price parsed for the bound profile, zero when the profile has no price text.
         */
        private Decimal price;

        private TextView tvName;
        private EditText etQty;
        private ImageButton btnQtyDecrement;
        private ImageButton btnQtyIncrement;
        private TextView tvPrice;
        private CheckBox check;

    }

    public RuterProfileListAdapter(Context context, int textViewResourceId, List<RuterProfile> items, RuterProfileFragment.RuterProfileSelectionListener listener) {
        super(context, textViewResourceId, items);
        this.profiles = items;
        this.selectedProfiles = new LinkedHashMap<>();
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ruter_profile_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.bundle_component_name);
            viewHolder.etQty = convertView.findViewById(R.id.bundle_component_qty);
            viewHolder.btnQtyDecrement = convertView.findViewById(R.id.bundle_component_decrement);
            viewHolder.btnQtyIncrement = convertView.findViewById(R.id.bundle_component_increment);
            viewHolder.tvPrice = convertView.findViewById(R.id.bundle_component_price);
            viewHolder.check = convertView.findViewById(R.id.bundle_component_check);

            // Mirrors the field text into the selection: empty text unchecks and removes the
            // profile, non-zero text checks and stores it, and text equal to zero such as 0.0
            // leaves the map untouched. Unparsable text resets the row through displayQty. The
            // watcher does not call the listener.
            viewHolder.etQty.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (TextUtils.isEmpty(s.toString())) {
                            viewHolder.check.setChecked(false);
                            selectedProfiles.remove(viewHolder.profile.getId());
                        } else {
                            BigDecimal qty = new BigDecimal(s.toString());
                            if (qty.compareTo(BigDecimal.ZERO) != 0) {
                                viewHolder.check.setChecked(true);
                                selectedProfiles.put(viewHolder.profile.getId(), Decimal.make(viewHolder.etQty.getText().toString()));
                            }
                        }
                    } catch (Exception e) {
                        displayQty(viewHolder, BigDecimal.ZERO);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });

            convertView.setTag(viewHolder);
        }

        convertView.setSelected(false);

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        RuterProfile profile = profiles.get(position);

        Decimal fPrice = Decimal.ZERO;
        // Blank price text falls back to zero, which later hides the price view.
        if (StringUtils.isNotBlank(profile.getPrice())) {
            fPrice = Decimal.make(profile.getPrice());
        }

        viewHolder.profile = profile;
        viewHolder.tvName.setText(profile.getName());
        viewHolder.price = fPrice;

        viewHolder.check.setTag(position);

        boolean checked = false;
        // Rows are recycled, so state comes from selectedProfiles: a stored quantity of 2 is
        // redrawn as 2 and checked, and an absent profile as an empty unchecked row.
        if (selectedProfiles.containsKey(profile.getId())) { // selected profile
            Decimal fQty = selectedProfiles.get(profile.getId());
            displayQty(viewHolder, fQty.toBigDecimal());
            checked = true;
        } else { // not selected
            displayQty(viewHolder, BigDecimal.ZERO);
        }
        viewHolder.check.setChecked(checked);

        if (fPrice.isZero()) {
            viewHolder.tvPrice.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tvPrice.setVisibility(View.VISIBLE);
        }

        viewHolder.btnQtyDecrement.setOnClickListener((View view) -> decreaseQty(viewHolder));
        viewHolder.btnQtyIncrement.setOnClickListener((View view) -> increaseQty(viewHolder));

        viewHolder.etQty.setLongClickable(false);
        // Not focusable, so the count field cannot be typed into and only the buttons and row taps
        // set the count.
        viewHolder.etQty.setFocusable(false);
        View rowView = convertView;
        // A tap toggles the row: an unchecked row gets a count of 1, and a checked row of any
        // count is cleared to zero.
        convertView.setOnClickListener((View v) -> {
            boolean isChecked = !viewHolder.check.isChecked();
            BigDecimal qty = isChecked ? BigDecimal.ONE : BigDecimal.ZERO;
            displayQty(viewHolder, qty);
            rowView.setSelected(isChecked);
            currentlyFocusedRow = position;

            if (listener != null) {
                listener.onUpdate();
            }
        });

        convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        convertView.setEnabled(true);

        return convertView;
    }

    @Override
    public RuterProfile getItem(int i) {
        return profiles.get(i);
    }

    @Override
    public int getCount() {
        return profiles.size();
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
     * Adds one to the parsed field, e.g. 2 becomes 3 and 1.5 becomes 2.5, shown as 2.50 by
     * pretifyQty. The listener is notified even when parsing failed and the row was reset.
     */
    private void increaseQty(ViewHolder viewHolder) {
        try {
            BigDecimal qty = BigDecimal.ZERO;
            if (!TextUtils.isEmpty(viewHolder.etQty.getText().toString())) {
                qty = new BigDecimal(viewHolder.etQty.getText().toString());
            }
            qty = qty.add(BigDecimal.ONE);
            if (qty.doubleValue() > 0) {
                viewHolder.btnQtyDecrement.setEnabled(true);
            }
            displayQty(viewHolder, qty);
        } catch (Exception e) {
            displayQty(viewHolder, BigDecimal.ZERO);
        }
        if (listener != null) {
            listener.onUpdate();
        }
    }

    private void decreaseQty(ViewHolder viewHolder) {
        try {
            BigDecimal qty = BigDecimal.ZERO;
            if (!TextUtils.isEmpty(viewHolder.etQty.getText().toString())) {
                qty = new BigDecimal(viewHolder.etQty.getText().toString());
            }
            qty = qty.subtract(BigDecimal.ONE);
            // Only a result below zero is clamped: 0.5 gives -0.5, which becomes zero with the
            // minus button disabled and a toast, whereas 1 becomes 0 through displayQty without
            // disabling the button.
            if (qty.doubleValue() < 0) {
                qty = new BigDecimal("0.0");
                viewHolder.btnQtyDecrement.setEnabled(false);
                Toast.makeText(MainActivity.getInstance(), R.string.negative_value, Toast.LENGTH_SHORT).show();
            }
            displayQty(viewHolder, qty);
        } catch (Exception e) {
            displayQty(viewHolder, BigDecimal.ZERO);
        }
        if (listener != null) {
            listener.onUpdate();
        }
    }

    /**
     * compareTo is used so that 0.0 and 0 both count as zero.
     */
    private void displayQty(ViewHolder viewHolder, BigDecimal qty) {
        try {
            if (qty.compareTo(BigDecimal.ZERO) == 0) {
                // Text is only rewritten when it differs, since setText fires the watcher, which
                // would otherwise run again with the same value.
                if (!viewHolder.etQty.getText().toString().equals("")) {
                    viewHolder.etQty.setText("");
                }
                // With no count the unit price is shown greyed.
                viewHolder.tvPrice.setText(viewHolder.price.toString());
                viewHolder.tvPrice.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
                viewHolder.check.setChecked(false);
                selectedProfiles.remove(viewHolder.profile.getId());
            } else {
                if (!viewHolder.etQty.getText().toString().equals(pretifyQty(qty))) {
                    viewHolder.etQty.setText(pretifyQty(qty));
                }
                // Price times count, e.g. a unit price of 35 and a count of 2 shows 70.
                viewHolder.tvPrice.setText(viewHolder.price.multiply(Decimal.make(qty)).toString());
                viewHolder.tvPrice.setTextColor(Color.BLACK);
                viewHolder.check.setChecked(true);
                // The stored quantity is read back from the field, so it matches the rounded text
                // that pretifyQty wrote.
                selectedProfiles.put(viewHolder.profile.getId(), Decimal.make(viewHolder.etQty.getText().toString()));
            }
        } catch (Exception e) {
            // Any failure clears the row and drops the profile from the selection.
            viewHolder.etQty.setText("");
            viewHolder.tvPrice.setText(viewHolder.price.toString());
            viewHolder.tvPrice.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
            viewHolder.check.setChecked(false);
            selectedProfiles.remove(viewHolder.profile.getId());
        }
    }

    private String pretifyQty(BigDecimal qty) {
        // Whole numbers lose their decimals, e.g. 3.00 becomes 3; other values keep two places
        // with HALF_UP, so 2.345 becomes 2.35 and 1.5 becomes 1.50.
        if (qty.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
            return qty.setScale(0, RoundingMode.HALF_UP).toPlainString();
        } else {
            return qty.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
    }

    /**
     * Returns the adapter's own map, so it reflects later changes rather than a snapshot.
     */
    public Map<String, Decimal> getSelectedProfiles() {
        return selectedProfiles;
    }

}
