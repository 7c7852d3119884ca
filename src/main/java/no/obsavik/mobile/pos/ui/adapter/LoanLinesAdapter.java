/*
 * Shows the lines of one loan in a RecyclerView, one row per line, with return and purchase
 * toggles and quantity step buttons. The constructor copies the lines and records each line's
 * quantity in a parallel list, so index i of both lists refers to the same line. onBindViewHolder
 * uses the line's status to choose which toggle looks selected and whether the step buttons
 * appear. Taps go through the view holder to the OnLoanLineClickListener with the line and its
 * adapter position; the adapter itself changes nothing on a tap.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Loan;
import no.obsavik.mobile.pos.data.LoanLine;

public class LoanLinesAdapter extends RecyclerView.Adapter<LoanLinesAdapter.LoanLineViewHolder> {

    private final LayoutInflater layoutInflater;
    private final OnLoanLineClickListener listener;
    private final List<LoanLine> lines;
    /**
     * Quantities are captured in the constructor and not modified by the adapter afterwards. They
     * decide whether a row gets step buttons.
     */
    private final List<Decimal> originalQtyValues;

    public LoanLinesAdapter(Context context, Loan loan, OnLoanLineClickListener listener) {
        this.layoutInflater = LayoutInflater.from(context);
        this.listener = listener;

        this.lines = new ArrayList<>();
        this.originalQtyValues = new ArrayList<>();
        for (LoanLine line : loan.getLines()) {
            originalQtyValues.add(line.getQty());
            lines.add(line);
        }
    }

    @Override
    public LoanLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.loan_line_list_item, parent, false);
        return new LoanLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LoanLineViewHolder holder, int position) {
        LoanLine line = lines.get(position);

        holder.textProductName.setText(line.getProductName());
        holder.textPrice.setText(line.getPrice().toString());
        // The quantity is shown through toInteger as a whole number.
        holder.textQty.setText(String.valueOf(line.getQty().toInteger()));

        // Status drives the row. Unprocessed selects neither toggle and hides both step buttons.
        // Paid selects purchase, and returned selects return. A status outside these three cases
        // sets none of the row's views here.
        switch (line.getStatus()) {
            case LoanLine.STATUS_NOT_PROCESSED:
                holder.buttonReturn.setSelected(false);
                holder.buttonPurchase.setSelected(false);
                holder.buttonDecreaseQty.setVisibility(View.INVISIBLE);
                holder.buttonIncreaseQty.setVisibility(View.INVISIBLE);
                break;

            case LoanLine.STATUS_PAYED:
                holder.buttonReturn.setSelected(false);
                holder.buttonPurchase.setSelected(true);
                // Step buttons appear only when the line started with more than one unit. For an
                // original quantity of 1, this branch does not set their visibility.
                if (originalQtyValues.get(position).isGreater(Decimal.ONE)) {
                    holder.buttonDecreaseQty.setVisibility(View.VISIBLE);
                    holder.buttonIncreaseQty.setVisibility(View.VISIBLE);
                }
                break;

            case LoanLine.STATUS_RETURNED:
                holder.buttonReturn.setSelected(true);
                holder.buttonPurchase.setSelected(false);
                if (originalQtyValues.get(position).isGreater(Decimal.ONE)) {
                    holder.buttonDecreaseQty.setVisibility(View.VISIBLE);
                    holder.buttonIncreaseQty.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    /**
     * The class is inner, not static, so the click methods can reach the adapter's lines and
     * listener.
     */
    class LoanLineViewHolder extends RecyclerView.ViewHolder {

        TextView textProductName;

        TextView textPrice;

        TextView textQty;

        View buttonReturn;

        View buttonPurchase;

        View buttonDecreaseQty;

        View buttonIncreaseQty;

        LoanLineViewHolder(View view) {
            super(view);
            // Fills the seven view fields and attaches click listeners that call the four onClick
            // methods below.
            ButterKnife.inject(this, view);
        }

        /**
         * getAdapterPosition() is read twice. A tap that lands while the row has no position (-1)
         * is ignored.
         */
        public void onClickReturn() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.onClickLineReturn(lines.get(getAdapterPosition()), getAdapterPosition());
        }

        public void onClickPurchase() {
            // Uses the same position guard as onClickReturn. The listener receives the line and
            // its current adapter position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.onClickLinePurchase(lines.get(getAdapterPosition()), getAdapterPosition());
        }

        public void onClickIncreaseQty() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.onClickLineIncreaseQty(lines.get(getAdapterPosition()), getAdapterPosition());
        }

        public void onClickDecreaseQty() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.onClickLineDecreaseQty(lines.get(getAdapterPosition()), getAdapterPosition());
        }
    }

    /**
     * Receives row taps. index is the adapter position at tap time, which equals the index into
     * the lines the constructor copied.
     */
    public interface OnLoanLineClickListener {
        void onClickLineReturn(LoanLine line, int index);
        void onClickLinePurchase(LoanLine line, int index);
        void onClickLineIncreaseQty(LoanLine line, int index);
        void onClickLineDecreaseQty(LoanLine line, int index);
    }
}
