/*
 * Shows a customer's loans in a RecyclerView, one row per Loan, with id, date, seller and amount.
 * The list passed in is read directly by getItemCount, onBindViewHolder and the click handler, so
 * all three see the same entries. ButterKnife fills each OrderViewHolder's fields on creation. A
 * row click passes the Loan to the listener given at construction.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Loan;

public class CustomerLoansAdapter extends RecyclerView.Adapter<CustomerLoansAdapter.OrderViewHolder> {

    private final LayoutInflater inflater;
    private final Context context;
    private final List<Loan> loans;
    private final OnCustomerLoanClickListener listener;
    private final boolean isMobileUi;
    /**
     * Formats dates as a day without a leading zero, an abbreviated month and a four-digit year.
     * The locale is the default at the time the adapter is built.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

    public CustomerLoansAdapter(Context context, List<Loan> loans, OnCustomerLoanClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.loans = loans;
        this.listener = listener;
        // Masks out the screen-size bits and compares them with 2, the value of
        // SCREENLAYOUT_SIZE_NORMAL. Only normal-size screens count as the mobile UI.
        this.isMobileUi = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 2;
    }

    @Override
    @NonNull
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View itemLayoutView = inflater.inflate(R.layout.customer_orders_list_item, parent, false);
        return new OrderViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Loan loan = loans.get(position);
        // The mobile layout prefixes the id with "ID: ". The other layout shows the bare number.
        if (isMobileUi)
            holder.textOrderId.setText("ID: " + loan.getId());
        else
            holder.textOrderId.setText(String.valueOf(loan.getId()));
        holder.textDate.setText(DATE_FORMAT.format(loan.getDate()));
        holder.textSeller.setText(loan.getSalesPersonId());
        holder.textSum.setText(loan.getAmount(true).toString());
    }

    @Override
    public int getItemCount() {
        return loans.size();
    }

    public interface OnCustomerLoanClickListener {
        void onLoanClick(Loan loan);
    }


    class OrderViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.text_order_id)
        TextView textOrderId;

        @InjectView(R.id.text_order_date)
        TextView textDate;

        @InjectView(R.id.text_order_seller)
        TextView textSeller;

        @InjectView(R.id.text_order_sum)
        TextView textSum;

        OrderViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            ButterKnife.inject(this, itemLayoutView);

            // Looks up the loan by current adapter position at click time, so it follows later
            // list changes; a click while the position is NO_POSITION (-1) is ignored.
            itemLayoutView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    listener.onLoanClick(loans.get(position));
            });
        }
    }
}
