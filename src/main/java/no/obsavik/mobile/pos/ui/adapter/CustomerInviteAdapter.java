/*
 * Shows one editable row per stored SMS number for a customer invite, each with a country-code
 * picker bound to a phone text field and a delete button. The picker's default country comes from
 * a currency read once from the parameters table. The adapter never changes smsNumbers itself;
 * deletions and edits go to OnCustomerInviteActionListener with the row position, and an edit is
 * reported only when the number field loses focus.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.db.DbAPI;

public class CustomerInviteAdapter extends RecyclerView.Adapter<CustomerInviteAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference; getItemCount and binding read the caller's list directly, so the caller
     * must notify the adapter after changing it.
     */
    private final List<String> smsNumbers;
    private final String currency;
    private final OnCustomerInviteActionListener listener;

    /**
     * DEFAULT_CURRENCY is read once here, falling back to NOK, and trimmed so a padded value such
     * as " SEK " still matches in onBindViewHolder.
     */
    public CustomerInviteAdapter(Context context, List<String> smsNumbers, OnCustomerInviteActionListener listener) {
        this.context = context;
        this.smsNumbers = smsNumbers;
        this.listener = listener;

        // Hent valuta fra databasen (DEFAULT_CURRENCY)
        this.currency = DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK").trim();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.customer_invite_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Only an exact SEK selects Sweden; any other currency, NOK or otherwise, gives Norway as
        // the picker default.
        String defaultCountry = currency.equals("SEK") ? "SE" : "NO";
        holder.ccp.setDefaultCountryUsingNameCode(defaultCountry);

        // Koble CCP til EditText
        holder.ccp.registerCarrierNumberEditText(holder.etMobile);

        String mobileNumber = smsNumbers.get(position);
        // The field is registered before setFullNumber so that the picker can split the stored
        // number into its country code and the digits shown in etMobile.
        holder.ccp.setFullNumber(mobileNumber);

        // Slett rad
        holder.deleteButton.setOnClickListener(v -> {
            int adapterPosition = position;
            // Callbacks are optional; with no listener, taps on delete do nothing.
            if (listener != null) {
                listener.onMobileNumberDeleted(adapterPosition);
            }
        });

        // Lytter for tap-ut av feltet
        holder.etMobile.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {

                String fullNumber = holder.ccp.getFullNumberWithPlus();
                int adapterPosition = position;
                if (listener != null) {
                    listener.onMobileNumberUpdated(adapterPosition, fullNumber);
                }
            }
        });

        // Lytter for enter-tasten (fullføre)
        holder.etMobile.setOnEditorActionListener((v, actionId, event) -> {
            // Done from the soft keyboard or a hardware Enter key is consumed by returning true,
            // so the editor runs no default action; the number is still reported only on focus
            // loss.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                return true;
            }
            return false;
        });

        // CCP endring – ingen validering
        holder.ccp.setPhoneNumberValidityChangeListener(isValid -> {
            // La stå uten validering (f.eks. ingen hint eller lignende)
        });
    }

    @Override
    public int getItemCount() {
        return smsNumbers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CountryCodePicker ccp;
        public TextInputLayout etLayout;
        public TextInputEditText etMobile;
        public ImageButton deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            ccp = itemView.findViewById(R.id.ccp);
            etLayout = itemView.findViewById(R.id.mobile_label);
            etMobile = itemView.findViewById(R.id.mobile_number);
            deleteButton = itemView.findViewById(R.id.serial_delete_button);
        }
    }

    public interface OnCustomerInviteActionListener {
        void onMobileNumberDeleted(int position);
        void onMobileNumberUpdated(int position, String newNumber);
    }
}
