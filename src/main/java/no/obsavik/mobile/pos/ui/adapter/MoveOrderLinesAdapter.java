/*
 * Binds order lines into a simple row of text, quantity and line total, and reports row taps to an
 * optional listener with the row index and the line. Whole quantities are shown without decimals,
 * others with two.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.OrderLine;

public class MoveOrderLinesAdapter extends RecyclerView.Adapter<MoveOrderLinesAdapter.OrderLineViewHolder> {
    private List<OrderLine> orderLines;
    private MoveOrderLinesAdapterListener listener;

    public MoveOrderLinesAdapter(List<OrderLine> orderLines, MoveOrderLinesAdapterListener listener) {
        this.orderLines = orderLines;
        this.listener = listener;
    }

    @Override
    public OrderLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orderline_list_item_simple, parent, false);
        return new OrderLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderLineViewHolder holder, int position) {
        OrderLine line = orderLines.get(position);
        holder.tvText.setText(line.getText());
        holder.tvQty.setText(pretifyQty(line.getQuantity().toBigDecimal()));
        holder.tvTotal.setText(line.getLineTotal().toString());

        // With a null listener no click handler is set, which is how MoveOrdersAdapter builds its
        // empty placeholder adapter.
        if (listener != null) {
            holder.itemView.setOnClickListener(v ->
                    listener.onOrderLineClicked(position, line)
            );
        }
    }


    @Override
    public int getItemCount() {
        return orderLines.size();
    }

    private String pretifyQty(BigDecimal qty) {
        // remainder(ONE) yields the fractional part, not the integer part: 2.5 gives 0.5 and 3.000
        // gives 0.000, which compareTo treats as equal to zero.
        BigDecimal integerPart = qty.remainder(BigDecimal.ONE);
        boolean isInteger = integerPart.compareTo(BigDecimal.ZERO) == 0;

        // Whole quantities lose their scale, so 3.000 prints 3; others round HALF_UP to two
        // places, so 1.255 prints 1.26 and 0.5 prints 0.50.
        if (isInteger) {
            return qty.setScale(0, RoundingMode.HALF_UP).toPlainString();
        } else {
            return qty.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
    }

    public static class OrderLineViewHolder extends RecyclerView.ViewHolder {
        private TextView tvText;
        private TextView tvQty;
        private TextView tvTotal;

        public OrderLineViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.line_text);
            tvQty = itemView.findViewById(R.id.line_qty);
            tvTotal = itemView.findViewById(R.id.line_total);
        }
    }

    public interface MoveOrderLinesAdapterListener {
        void onOrderLineClicked(int index, OrderLine order);
    }
}
