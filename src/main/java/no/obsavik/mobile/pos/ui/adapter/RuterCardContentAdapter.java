/*
 * Lists the tickets read from a card, one row per ticket, and lets the user refund or activate a
 * ticket from its row. Each button opens a confirmation dialog whose confirm action calls
 * onLoading, queues a server request through Retrofit and dismisses the dialog; the shared
 * callback then either asks the listener to write the returned order group id to the card, with
 * the current reader type, or reports an error. The card data given at construction, when present,
 * is sent along with the order id, and every listener call is skipped when the listener is null.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.ruter.RuterCardData;
import no.obsavik.mobile.pos.data.ruter.RuterCardTicket;
import no.obsavik.mobile.pos.data.ruter.RuterOrder;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.nfc.ruter.AcrReaderHandler;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RuterCardContentAdapter extends ArrayAdapter<RuterCardTicket> {

    private final List<RuterCardTicket> tickets;
    /**
     * May be null; activation then sends only the order id, and refund goes through only with
     * reader type 2.
     */
    private final RuterCardData cardData;
    private RuterCardContentListener listener;

    public RuterCardContentAdapter(Context context, int resource, List<RuterCardTicket> tickets, RuterCardData cardData, RuterCardContentListener listener) {
        super(context, resource, tickets);
        this.tickets = tickets;
        this.cardData = cardData;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates the row once and caches its views in a ViewHolder on the tag; a recycled row
        // only has its texts, button visibility and click handlers rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ruter_card_ticket_list_item, parent, false);

            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.ticket_title);
            holder.tvDescription = convertView.findViewById(R.id.ticket_description);
            holder.tvPurchaseTime = convertView.findViewById(R.id.ticket_purchase_time);
            holder.tvStatus = convertView.findViewById(R.id.ticket_status);
            holder.btnActivate = convertView.findViewById(R.id.ticket_activate);
            holder.btnReturn = convertView.findViewById(R.id.ticket_return);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(getItem(position).getTitle());
        holder.tvDescription.setText(getItem(position).getDescription());
        // Purchase time goes through formatOffsetDate, so a blank value shows as empty text.
        holder.tvPurchaseTime.setText(formatOffsetDate(getItem(position).getPurchaseTime()));
        holder.tvStatus.setText(getItem(position).getStatus());

        // Return/activate buttons visibility
        boolean showReturnBtn = StringUtils.isNotBlank(getItem(position).getReturnLink());
        boolean showActivateBtn = StringUtils.isNotBlank(getItem(position).getActivateLink());
        // A ticket with only a return link shows just the refund button; GONE also removes the
        // hidden button's space from the row.
        holder.btnReturn.setVisibility(showReturnBtn ? View.VISIBLE : View.GONE);
        holder.btnActivate.setVisibility(showActivateBtn ? View.VISIBLE : View.GONE);

        // Built anew on every bind and shared by both buttons, so refund responses as well as
        // activation responses end in writeRuterCard or the error message.
        final Callback<RuterOrder> callback = new Callback<RuterOrder>() {
            @Override
            public void onResponse(Call<RuterOrder> call, Response<RuterOrder> response) {
                boolean success = false;
                // Success needs a 2xx response, a body and a non-blank order group id; for example
                // a 200 reply whose group id is blank goes to onError.
                if (response.isSuccessful() && response.body() != null) {
                    RuterOrder order = response.body();
                    if (StringUtils.isNotBlank(order.getNodOrderGroupId())) {
                        // The reader type is read when the response arrives, not when the request
                        // was sent.
                        if(RuterCardContentAdapter.this.listener != null)
                            RuterCardContentAdapter.this.listener.writeRuterCard(
                                AcrReaderHandler.getInstance().getType(),
                                order.getNodOrderGroupId()
                        );

                        success = true;
                    }
                }

                // Any failed check above, including an error status or an empty body, ends here
                // with a fixed message.
                if (!success)
                    if(RuterCardContentAdapter.this.listener != null)
                        RuterCardContentAdapter.this.listener.onError("Error on ticket activation");
            }

            @Override
            public void onFailure(Call<RuterOrder> call, Throwable t) {
                // Network or conversion failures are logged and their message passed on;
                // Throwable.getMessage may return null.
                L.e(t);
                if(RuterCardContentAdapter.this.listener != null)
                    RuterCardContentAdapter.this.listener.onError(t.getMessage());
            }
        };

        // getItem(position) inside these handlers uses the position of the latest bind, because
        // rebinding a recycled row replaces both click listeners.
        holder.btnReturn.setOnClickListener(v -> {
            Dialog dialogPrintTicket = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(R.string.are_you_sure)
                    .setContentText("Refund ticket")
                    .setConfirmText(MainActivity.getInstance().getString(R.string.yes))
                    .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                    .setConfirmClickListener(sweetAlertDialog -> {
                        // onLoading fires before the request is queued, and the dialog is
                        // dismissed right after queuing, without waiting for the response.
                        if(listener != null)
                            listener.onLoading();

                        try {
                            // Reader type 1 sends the card data and needs it to be non-null; type
                            // 2 sends only the order id. With any other type, or type 1 without
                            // card data, no request is made and the listener gets an error.
                            if (AcrReaderHandler.getInstance().getType() == 1 && cardData != null) {
                                Server.getInstance().getRuterService().deleteOrder(getItem(position).getOrderId(), cardData).enqueue(callback);
                            } else if (AcrReaderHandler.getInstance().getType() == 2) {
                                Server.getInstance().getRuterService().deleteOrder(getItem(position).getOrderId()).enqueue(callback);
                            } else if (listener != null) {
                                listener.onError("Error on ticket refund");
                            }
                        } catch (Exception e) {
                            // Exceptions raised while building or queuing the request are logged
                            // and reported, and the dialog is still dismissed afterwards.
                            L.e(e);
                            if(listener != null)
                                listener.onError(e.getMessage());
                        }

                        sweetAlertDialog.dismissWithAnimation();
                    })
                    .setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                    .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                    .setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
            // Back presses and outside taps don't close the dialog, so only its two buttons end
            // it.
            dialogPrintTicket.setCancelable(false);
            dialogPrintTicket.setCanceledOnTouchOutside(false);
            dialogPrintTicket.show();
        });

        holder.btnActivate.setOnClickListener(v -> {
            Dialog dialogPrintTicket = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(R.string.are_you_sure)
                    .setContentText("Activate ticket")
                    .setConfirmText(MainActivity.getInstance().getString(R.string.yes))
                    .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                    .setConfirmClickListener(sweetAlertDialog -> {
                        if(listener != null)
                            listener.onLoading();

                        try {
                            // With card data the activation request carries it; without, only the
                            // order id is sent, whatever the reader type.
                            if(cardData != null) {
                                Server.getInstance().getRuterService().activateOrder(getItem(position).getOrderId(), cardData).enqueue(callback);
                            } else {
                                Server.getInstance().getRuterService().activateOrder(getItem(position).getOrderId()).enqueue(callback);
                            }
                        } catch (Exception e) {
                            L.e(e);
                            if(listener != null)
                                listener.onError(e.getMessage());
                        }
                        sweetAlertDialog.dismissWithAnimation();
                    })
                    .setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                    .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                    .setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
            dialogPrintTicket.setCancelable(false);
            dialogPrintTicket.setCanceledOnTouchOutside(false);
            dialogPrintTicket.show();
        });

        return convertView;
    }

    @Override
    public RuterCardTicket getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it changes when tickets move in the list.
        return position;
    }

    private class ViewHolder {
        private TextView tvTitle;
        private TextView tvDescription;
        private TextView tvPurchaseTime;
        private TextView tvStatus;
        private ImageView btnActivate;
        private ImageView btnReturn;

    }

    public interface RuterCardContentListener {
        void onLoading();

        void onError(String message);

        void writeRuterCard(int type, String nodOrderGroupId);
    }

    /**
     * Parses an ISO-8601 date-time with offset, converts it to an instant and prints it as
     * day/month/year with 24-hour time in the device's default time zone. Blank input gives an
     * empty string; text that doesn't parse makes OffsetDateTime.parse throw
     * DateTimeParseException, which reaches getView's caller.
     */
    private String formatOffsetDate(String date) {
        if (StringUtils.isBlank(date)) {
            return "";
        }

        OffsetDateTime offsetDateTime = OffsetDateTime.parse(date);
        Date convertedDate = java.util.Date.from(offsetDateTime.toInstant());
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        return df.format(convertedDate);
    }
}
