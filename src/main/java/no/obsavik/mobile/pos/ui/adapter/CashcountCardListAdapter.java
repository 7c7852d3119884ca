/*
 * List adapter that renders one row per CashcountCard, showing its name, three derived amounts and
 * their total. Rows are recycled through a ViewHolder kept in the view tag. Tapping a row hands
 * the card to the owning fragment's dialog, but only when manual entry is enabled or the
 * RESTAURANT parameter is on. That parameter also decides whether the tips column is visible.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.cashcount.CashcountCard;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.fragment.CashcountCardFragment;

public class CashcountCardListAdapter extends ArrayAdapter<CashcountCard> {

    private final List<CashcountCard> cards;
    private final CashcountCardFragment owner;
    /**
     * Passed through to the owner's card dialog and, together with the RESTAURANT flag, decides
     * whether rows react to taps.
     */
    private final boolean showManual;

    public CashcountCardListAdapter(Context context, int textViewResourceId, CashcountCardFragment owner, List<CashcountCard> cards, boolean showManual) {
        super(context, textViewResourceId, cards);

        this.owner = owner;
        this.cards = cards;
        this.showManual = showManual;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Child views are inflated and looked up only for a fresh row; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cashcount_step_card_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.type = convertView.findViewById(R.id.card_type);
            viewHolder.manual = convertView.findViewById(R.id.card_manual);
            viewHolder.terminal = convertView.findViewById(R.id.card_terminal);
            viewHolder.tips = convertView.findViewById(R.id.card_tips);
            viewHolder.total = convertView.findViewById(R.id.card_total);
            convertView.setTag(viewHolder);
        }

        convertView.setSelected(false);

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        CashcountCard card = getItem(position);
        // Manual combines calculated and counted values: for example 100 calculated plus 20
        // counted gives 120, and with terminal 50 and tips 10 the total becomes 180.
        Decimal manual = Decimal.make(card.getManualCalculated() + card.getManualCounted());
        Decimal terminal = Decimal.make(card.getTerminalCalculated());
        Decimal tips = Decimal.make(card.getTipsTerminal() + card.getTipsManual());
        Decimal total = manual.add(terminal).add(tips);

        viewHolder.card = card;
        viewHolder.type.setText(card.getName());
        viewHolder.manual.setText(manual.toString());
        viewHolder.terminal.setText(terminal.toString());
        viewHolder.tips.setText(tips.toString());
        viewHolder.total.setText(total.toString());

        // Read on every bind, so a parameter change shows once rows are redrawn; INVISIBLE hides
        // the tips but keeps their space in the row layout.
        boolean restaurant = DbAPI.Parameters.getBoolean("RESTAURANT", false);
        if (!restaurant) {
            viewHolder.tips.setVisibility(View.INVISIBLE);
        }

        // Without either flag no listener is set here, so such rows get no click action from this
        // bind.
        if (showManual || restaurant) {
            convertView.setOnClickListener((View view) -> {
                owner.showCardDialog(card, showManual);
            });
        }

        return convertView;
    }

    @Override
    public CashcountCard getItem(int i) {
        return cards.get(i);
    }

    @Override
    public int getCount() {
        return cards.size();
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

    private class ViewHolder {

        private CashcountCard card;
        private TextView type;
        private TextView manual;
        private TextView terminal;
        private TextView tips;
        private TextView total;

    }

}
