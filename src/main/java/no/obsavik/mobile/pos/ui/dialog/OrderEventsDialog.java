/*
 * Fetches an order's event history from the server and shows it as a vertical timeline in a dialog
 * that cannot be cancelled. show adds the fragment once under a fixed tag. onCreateDialog then
 * inflates and binds the layout and starts loadData. On success loadData's callback installs the
 * inner adapter and swaps the progress view for the events view; on failure it calls onError,
 * which toasts and dismisses. The adapter turns each event into a timeline row with an action
 * name, time and marker, then reveals detail rows for the event's line, payment or order data.
 * Those rows are striped through the shared colored flag.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.github.vipulasri.timelineview.TimelineView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.PosEventDTO;
import no.obsavik.mobile.pos.data.PosEventOrderPayment;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.utils.VectorDrawableUtils;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The content is built in onCreateDialog rather than onCreateView, so the AlertDialog owns the
 * layout. The fragment keeps the order whose events it lists and the adapter that renders them.
 */
public class OrderEventsDialog extends DialogFragment {

    // views are injected by OrderEventsDialog$$ViewInjector
    View progressHolder;
    /**
     * Package-private, like the other view fields, so the injector in this package can assign
     * them. Each stays null until onCreateDialog runs the injection.
     */
    View eventsHolder;

    RecyclerView mRecyclerView;

    Button btnClose;

    /**
     * The order whose uuid loadData requests. It is final, so it is fixed at construction, and it
     * is null for an instance made by the no-argument constructor.
     */
    private final Order order;

    /**
     * Replaced by a new adapter on each successful response in loadData; null until the first one
     * arrives.
     */
    OrderEventTimeLineAdapter mAdapter;

    /**
     * Used by show. The order lives only in this field and is not placed in the fragment
     * arguments.
     */
    public OrderEventsDialog(Order order) {
        this.order = order;
    }

    /**
     * A public no-argument constructor lets the fragment manager re-create the fragment. Such an
     * instance has no order, so loadData's call to order.getUuid throws, and loadData's catch
     * passes that exception to onError.
     */
    public OrderEventsDialog() {
        this.order = null;
    }

    /**
     * If a dialog is already added under the tag, that instance is returned, keeping its own order
     * and ignoring the argument. Otherwise a new dialog is added and the commit is scheduled, so
     * it is not yet shown when this returns. An exception is printed and the method returns null,
     * or the new instance if it was already created.
     */
    public static OrderEventsDialog show(FragmentManager fragmentManager, Order order) {
        OrderEventsDialog orderEventsDialog = null;
        try {
            // The same literal tag is used here and in ft.add; changing only one of them would let
            // duplicate dialogs open.
            Fragment prev = fragmentManager.findFragmentByTag("OrderEventsDialog");

            // A fragment found by tag that is not added falls through, and a fresh dialog is added
            // beside it.
            if (prev != null && prev.isAdded()) {
                return (OrderEventsDialog) prev;
            }

            FragmentTransaction ft = fragmentManager.beginTransaction();
            orderEventsDialog = new OrderEventsDialog(order);
            // Adding without a container id means the fragment appears only as a dialog; no view
            // goes into the activity layout.
            ft.add(orderEventsDialog, "OrderEventsDialog");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderEventsDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.order_events_dialog, null);
        // Injection must come before loadData and the click listener, because both use the
        // injected fields.
        ButterKnife.inject(this, rootView);

        // Each creation of the dialog, including a re-created one, fetches the events again.
        loadData();

        // Besides onError, this button is the only way to close the dialog, since both the dialog
        // and the fragment are made non-cancelable below.
        btnClose.setOnClickListener(v -> {
            dismiss();
        });

        builder.setView(rootView);
        AlertDialog alertDialog = builder.create();

        // Neither the back key nor a touch outside the window closes the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        // DialogFragment applies its own cancelable flag to the dialog it shows, so the flag is
        // set on the fragment as well as on the AlertDialog.
        setCancelable(false);

        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On screen layouts that Utilities does not report as normal, the window is narrowed to
        // 40% of the screen width and centred. For example, a 1280-pixel-wide screen gives 1280 ×
        // 0.4 = 512 pixels, and the int cast drops any fraction.
        if (!Utilities.isScreenLayoutNormal()){
            try {
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
                // Done after super.onStart, which shows the dialog, so the window exists. Any
                // failure here is printed and the window keeps its default size.
                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Runs on every start, whatever the screen layout, and hands the dialog window and the
        // activity to the interceptor.
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * On failure the progress view is left as it is and the dialog is dismissed through onError;
     * on success the events replace the progress view.
     */
    public void loadData() {
        try {
            // enqueue returns at once. Retrofit on Android delivers the callback on the main
            // thread, which lets onResponse touch the views directly.
            Server.getInstance().getOrderService().loadOrderEventsByUuid(order.getUuid()).enqueue(new Callback<List<PosEventDTO>>() {
                @Override
                public void onResponse(Call<List<PosEventDTO>> call, Response<List<PosEventDTO>> response) {
                    // Retrofit gives a null body for a non-2xx status, and the body is also null
                    // when the server sends no list. Both cases end in the events-are-empty toast.
                    List<PosEventDTO> list = response.body();
                    if (list == null) {
                        onError(new Exception(ObsavikPOSApplication.getContext().getString(R.string.events_are_empty)));
                        return;
                    }

                    // Set on every successful response, before the adapter, with MainActivity's
                    // instance as the context.
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), RecyclerView.VERTICAL, false));
                    mAdapter = new OrderEventTimeLineAdapter(MainActivity.getInstance(), response.body());
                    mRecyclerView.setAdapter(mAdapter);

                    // Reached only on the success path, after the adapter is attached.
                    progressHolder.setVisibility(View.GONE);
                    eventsHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Call<List<PosEventDTO>> call, Throwable t) {
                    // Transport and conversion failures arrive here and are logged before the
                    // toast; the null-body path above is not logged.
                    L.e(t);
                    onError(t);
                }
            });
        } catch (Exception e) {
            // Catches anything thrown while building or enqueueing the call, for example when
            // order is null.
            onError(e);
        }
    }

    /**
     * Shows the throwable's message as a short toast and closes the dialog. ObsavikPOSApplication.getContext() is
     * used so the toast does not depend on the fragment still being attached.
     */
    public void onError(Throwable t) {
        Toast.makeText(ObsavikPOSApplication.getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * Uses the fragment's getString, which needs the fragment to be attached. Any constant not
     * listed falls to the unknown-event label.
     */
    private String getEventActionName(PosEventAction action) {
        switch (action) {
            case ORDER_CREATED: return getString(R.string.event_order_created);
            case ORDER_CHANGED: return getString(R.string.event_order_changed);
            case ORDER_LOADED: return getString(R.string.event_order_loaded);
            case ORDER_PARKED: return getString(R.string.event_order_parked);
            case ORDER_DELETED: return getString(R.string.event_order_deleted);
            case ORDER_COMPLETED: return getString(R.string.event_order_completed);
            case ORDER_DISCOUNT_CHANGED: return getString(R.string.event_order_discount_changed);
            case LINE_ADDED: return getString(R.string.event_line_added);
            case LINE_DELETED: return getString(R.string.event_line_deleted);
            case LINE_QTY_CHANGED: return getString(R.string.event_qty_changed);
            case LINE_PRICE_CHANGED: return getString(R.string.event_price_changed);
            case LINE_DISCOUNT_CHANGED: return getString(R.string.event_discount_changed);
            case LINE_CHANGED: return getString(R.string.event_line_changed);
            case PAYMENT_ADDED: return getString(R.string.event_payment_added);
            case PAYMENT_DELETED: return getString(R.string.event_payment_deleted);
            case RECEIPT_PRINTED: return getString(R.string.event_receipt);
            case RECEIPT_RETURN_PRINTED: return getString(R.string.event_return_receipt);
            case RECEIPT_COPY_PRINTED: return getString(R.string.event_copy_receipt);
            case RECEIPT_PRELIM_PRINTED: return getString(R.string.event_prelim_receipt);
            case ORDER_MERGED: return getString(R.string.event_order_merged);
            case ORDER_SPLITTED: return getString(R.string.event_order_splitted);
            case ORDER_UNLOCKED: return getString(R.string.event_order_unlocked);
            case LABELS_CREATED: return getString(R.string.event_labels);
            case WASTAGE_CREATED: return getString(R.string.event_wastage);
            case COUNTING_CREATED: return getString(R.string.event_counting);
            case EXCHANGE_CERTIFICATE_CREATED: return getString(R.string.event_exchange);
            default: return getString(R.string.event_unknown);
        }
    }

    private String getPaymentTypeLabel(PosEventOrderPayment posEventOrderPayment) {
        // The payment type arrives as a string and is parsed as an int. A non-numeric value throws
        // NumberFormatException, which ends that bind in onBindViewHolder's catch. SK_GIFTCARD,
        // SK_COUPON and GIFT_CARD share the gift card label.
        Payment.PaymentType type = Payment.PaymentType.getType(Integer.parseInt(posEventOrderPayment.getType()));
        switch (type) {
            case CASH:
                return MainActivity.getInstance().getString(R.string.payment_cash);
            case SK_GIFTCARD:
            case SK_COUPON:
            case GIFT_CARD:
                return MainActivity.getInstance().getString(R.string.payment_giftcard);
            case CARD:
                return MainActivity.getInstance().getString(R.string.payment_card);
            case TIP:
                return MainActivity.getInstance().getString(R.string.payment_tip);
            case INVOICE:
                return MainActivity.getInstance().getString(R.string.payment_invoice);
            case CHEQUE:
                return MainActivity.getInstance().getString(R.string.payment_cheque);
            case BONUS:
                return MainActivity.getInstance().getString(R.string.payment_bonus);
            case EXTERNAL_GIFTCARD:
                return MainActivity.getInstance().getString(R.string.payment_external_gift_card);
            case CASHBACK:
                return MainActivity.getInstance().getString(R.string.payment_cashback);
            case CURRENCY:
                return MainActivity.getInstance().getString(R.string.payment_currency);
            case VIPPS:
                return MainActivity.getInstance().getString(R.string.payment_vipps);
            case HOTEL:
                return MainActivity.getInstance().getString(R.string.payment_hotel);
            case KLARNA:
                return MainActivity.getInstance().getString(R.string.payment_klarna);
            case MANUAL_CARD:
                return MainActivity.getInstance().getString(R.string.payment_manual_card);
            case SWISH:
                return MainActivity.getInstance().getString(R.string.swish);
            case SUMUP_ONLINE:
                return MainActivity.getInstance().getString(R.string.sumup_online);
            case SOLRALIO_ONLINE:
                return MainActivity.getInstance().getString(R.string.solralio_online);
            case NETS_EASY:
                return MainActivity.getInstance().getString(R.string.nets_easy);
            case FRONT_GO:
                return MainActivity.getInstance().getString(R.string.front_go);
            case CUSTOM:
                // Looks up the custom payment type in the local database by the payment's custom
                // type. If no record is found, the case leaves the switch and falls through to the
                // dash.
                CustomPaymentType customPaymentType = DbAPI.getCustomPaymentType(posEventOrderPayment.getCustomType());
                if (customPaymentType != null) {
                    return customPaymentType.getName();
                }
        }
        // Returned for a CUSTOM type with no stored record and for any type not listed above.
        return "-";
    }

    /**
     * Stripe state shared by every row binding. setOddBackground reads it to pick the shaded or
     * white colour and then flips it; onBindViewHolder resets it to true, so each item's first
     * visible detail row is shaded.
     */
    boolean colored;

    /**
     * This adapter renders one timeline entry per event. Salesperson, device and POS rows are
     * shown only when the value differs from the previous event in the list. These three fields
     * are set from that event at each bind, so what appears does not depend on bind order.
     */
    class OrderEventTimeLineAdapter extends RecyclerView.Adapter<OrderEventTimeLineAdapter.ViewHolder> {

        /**
         * The first event in the list is compared against "", so it shows each of these rows
         * unless its value is an empty string.
         */
        String salesPersonId = "";
        String deviceId = "";
        String posId = "";

        private final Context mContext;
        /**
         * loadData builds the adapter only with a non-null list, which getItemCount and every bind
         * read directly.
         */
        List<PosEventDTO> mList;

        public OrderEventTimeLineAdapter(Context context, List<PosEventDTO> mList) {
            mContext = context;
            this.mList = mList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated against the parent so it gets layout params, but not attached, as
            // RecyclerView requires for item views.
            View view = LayoutInflater.from(mContext).inflate(R.layout.order_events_timeline_item, viewGroup, false);
            // i is the type from getItemViewType, which the holder uses to set up the timeline
            // line.
            return new ViewHolder(view, i);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            try {
                PosEventDTO posEventDTO = mList.get(position);
                Long longDate = posEventDTO.getEvent().getDatetime();
                // The datetime is a long whose decimal digits read as year, month, day, hour,
                // minute, second and milliseconds. It is re-parsed with that pattern and displayed
                // without the milliseconds. A null value becomes the text "null", fails to parse,
                // and skips the rest of the bind.
                Date dt = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(String.valueOf(longDate));

                holder.action.setText(getEventActionName(posEventDTO.getEvent().getAction()));
                holder.date.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dt));

                // Completed orders get a check marker, added lines an add marker, and deleted
                // lines or orders a close marker; every other action gets the menu marker.
                if (PosEventAction.ORDER_COMPLETED == posEventDTO.getEvent().getAction()) {
                    setMarker(holder, R.drawable.ic_timeline_marker_check);
                } else if (PosEventAction.LINE_ADDED == posEventDTO.getEvent().getAction()) {
                    setMarker(holder, R.drawable.ic_timeline_marker_add);
                } else if (PosEventAction.LINE_DELETED == posEventDTO.getEvent().getAction()) {
                    setMarker(holder, R.drawable.ic_timeline_marker_close);
                } else if (PosEventAction.ORDER_DELETED == posEventDTO.getEvent().getAction()) {
                    setMarker(holder, R.drawable.ic_timeline_marker_close);
                } else {
                    setMarker(holder, R.drawable.ic_timeline_marker_menu);
                }

                // Resetting here keeps the striping independent of which rows were bound before,
                // since the field is shared across all items.
                colored = true;

                // Example: events with salesperson ids A, A, B show the salesperson row on the
                // first and third items only, whichever order they are bound in.
                PosEventDTO prevEventDTO = position > 0 ? mList.get(position - 1) : null;
                salesPersonId = prevEventDTO != null ? prevEventDTO.getEvent().getSalespersonId() : "";
                deviceId = prevEventDTO != null ? prevEventDTO.getEvent().getDeviceId() : "";
                posId = prevEventDTO != null ? prevEventDTO.getEvent().getPosId() : "";

                // A null salesperson id is equal only to another null id.
                if (!StringUtils.equals(salesPersonId, posEventDTO.getEvent().getSalespersonId())) {
                    salesPersonId = posEventDTO.getEvent().getSalespersonId();
                    holder.salesperson.setText(salesPersonId);
                    holder.salespersonHolder.setVisibility(View.VISIBLE);

                    setOddBackground(holder.salespersonHolder);
                } else {
                    holder.salespersonHolder.setVisibility(View.GONE);
                }

                // The device id, and then the POS id, follow the same show-on-change rule as the
                // salesperson row. Each row that is shown takes the next stripe colour.
                if (!deviceId.equals(posEventDTO.getEvent().getDeviceId())) {
                    deviceId = posEventDTO.getEvent().getDeviceId();
                    holder.device.setText(deviceId);
                    holder.deviceHolder.setVisibility(View.VISIBLE);

                    setOddBackground(holder.deviceHolder);
                } else {
                    holder.deviceHolder.setVisibility(View.GONE);
                }

                if (!posId.equals(posEventDTO.getEvent().getPosId())) {
                    posId = posEventDTO.getEvent().getPosId();
                    holder.pos.setText(posId);
                    holder.posHolder.setVisibility(View.VISIBLE);

                    setOddBackground(holder.posHolder);
                } else {
                    holder.posHolder.setVisibility(View.GONE);
                }

                // Every detail row is hidden first because holders are recycled, and a row left
                // visible from an earlier event would show stale values. Only the branch below
                // that matches the event turns rows back on.
                holder.lineIdHolder.setVisibility(View.GONE);
                holder.productIdHolder.setVisibility(View.GONE);
                holder.productNameHolder.setVisibility(View.GONE);
                holder.lineQtyHolder.setVisibility(View.GONE);
                holder.linePriceHolder.setVisibility(View.GONE);
                holder.discountAmountHolder.setVisibility(View.GONE);
                holder.discountPercentHolder.setVisibility(View.GONE);
                holder.lineAmountHolder.setVisibility(View.GONE);
                holder.servingHolder.setVisibility(View.GONE);
                holder.lineNoteHolder.setVisibility(View.GONE);
                holder.paymentTypeHolder.setVisibility(View.GONE);
                holder.paymentAmountHolder.setVisibility(View.GONE);
                holder.customerHolder.setVisibility(View.GONE);
                holder.areaHolder.setVisibility(View.GONE);
                holder.tableHolder.setVisibility(View.GONE);
                holder.noteHolder.setVisibility(View.GONE);

                // Line data wins: the payment branch runs only when there is no line, and the
                // order branch only when there is neither a line nor a payment.
                if (posEventDTO.getLine() != null) {

                    // line specific actions uses line idx
                    holder.lineId.setText(String.valueOf(posEventDTO.getLine().getIdx()));
                    holder.lineIdHolder.setVisibility(View.VISIBLE);
                    setOddBackground(holder.lineIdHolder);

                    holder.productId.setText(posEventDTO.getLine().getProductId());
                    holder.productIdHolder.setVisibility(View.VISIBLE);
                    setOddBackground(holder.productIdHolder);

                    holder.productName.setText(posEventDTO.getLine().getProductName());
                    holder.productNameHolder.setVisibility(View.VISIBLE);
                    setOddBackground(holder.productNameHolder);

                    holder.lineQty.setText(Decimal.make(posEventDTO.getLine().getQty().doubleValue()).toString());
                    holder.lineQtyHolder.setVisibility(View.VISIBLE);
                    setOddBackground(holder.lineQtyHolder);

                    holder.linePrice.setText(Decimal.make(posEventDTO.getLine().getPrice().doubleValue()).toString());
                    holder.linePriceHolder.setVisibility(View.VISIBLE);
                    setOddBackground(holder.linePriceHolder);

                    // A discount row appears only when its value is non-null and not zero. A
                    // skipped row takes no stripe, so the rows after it keep alternating.
                    if (posEventDTO.getLine().getDiscountAmount() != null && posEventDTO.getLine().getDiscountAmount().doubleValue() != 0) {
                        holder.discountAmount.setText(Decimal.make(posEventDTO.getLine().getDiscountAmount().doubleValue()).toString());
                        holder.discountAmountHolder.setVisibility(View.VISIBLE);
                        setOddBackground(holder.discountAmountHolder);
                    }
                    if (posEventDTO.getLine().getDiscountPercent() != null && posEventDTO.getLine().getDiscountPercent().doubleValue() != 0) {
                        holder.discountPercent.setText(Decimal.make(posEventDTO.getLine().getDiscountPercent().doubleValue()).toString());
                        holder.discountPercentHolder.setVisibility(View.VISIBLE);
                        setOddBackground(holder.discountPercentHolder);
                    }

                    holder.lineAmount.setText(Decimal.make(posEventDTO.getLine().getTotalAmount().doubleValue()).toString());
                    holder.lineAmountHolder.setVisibility(View.VISIBLE);
                    setOddBackground(holder.lineAmountHolder);

                    // Serving and note rows need non-blank text; text made only of whitespace
                    // counts as blank.
                    if (StringUtils.isNotBlank(posEventDTO.getLine().getServing())) {
                        holder.serving.setText(posEventDTO.getLine().getServing());
                        holder.servingHolder.setVisibility(View.VISIBLE);
                        setOddBackground(holder.servingHolder);
                    }

                    if (StringUtils.isNotBlank(posEventDTO.getLine().getNote())) {
                        holder.lineNote.setText(posEventDTO.getLine().getNote());
                        holder.lineNoteHolder.setVisibility(View.VISIBLE);
                        setOddBackground(holder.lineNoteHolder);
                    }

                } else if (posEventDTO.getPayment() != null) {

                    // Payment events show exactly two rows, type and amount, so after any identity
                    // rows they take consecutive stripes.
                    holder.paymentType.setText(getPaymentTypeLabel(posEventDTO.getPayment()));
                    holder.paymentTypeHolder.setVisibility(View.VISIBLE);
                    setOddBackground(holder.paymentTypeHolder);

                    holder.paymentAmount.setText(Decimal.make((posEventDTO.getPayment().getAmount().doubleValue())).toString());
                    holder.paymentAmountHolder.setVisibility(View.VISIBLE);
                    setOddBackground(holder.paymentAmountHolder);

                } else { // order specific actions

                    // Each order detail is shown only when present: customer and note when not
                    // blank, area and table when non-null and non-zero.
                    if (StringUtils.isNotBlank(posEventDTO.getOrder().getCustomerId())) {
                        holder.customer.setText(posEventDTO.getOrder().getCustomerId());
                        holder.customerHolder.setVisibility(View.VISIBLE);
                        setOddBackground(holder.customerHolder);
                    }


                    // For example, an area id of 0 hides the area row just as a null one does.
                    if (posEventDTO.getOrder().getAreaId() != null && posEventDTO.getOrder().getAreaId() != 0) {
                        holder.area.setText(String.valueOf(posEventDTO.getOrder().getAreaId()));
                        holder.areaHolder.setVisibility(View.VISIBLE);
                        setOddBackground(holder.areaHolder);
                    }

                    if (posEventDTO.getOrder().getTableId() != null && posEventDTO.getOrder().getTableId() != 0) {
                        holder.table.setText(String.valueOf(posEventDTO.getOrder().getTableId()));
                        holder.tableHolder.setVisibility(View.VISIBLE);
                        setOddBackground(holder.tableHolder);
                    }

                    if (StringUtils.isNotBlank(posEventDTO.getOrder().getNote())) {
                        holder.note.setText(posEventDTO.getOrder().getNote());
                        holder.noteHolder.setVisibility(View.VISIBLE);
                        setOddBackground(holder.noteHolder);
                    }

                }


            } catch (Exception e) {
                // Any failure during the bind is logged, and the holder keeps the rows set up to
                // that point.
                L.e(e);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The timeline type depends only on the position and the item count. It reaches
            // onCreateViewHolder and then ViewHolder, which passes it to initLine.
            return TimelineView.getTimeLineViewType(position, getItemCount());
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Loads the marker drawable through VectorDrawableUtils, using the item view's context.
         */
        private void setMarker(ViewHolder holder, int drawableResId) {
            holder.timeline.setMarker(VectorDrawableUtils.getDrawable(holder.itemView.getContext(), drawableResId));
        }

        /**
         * Call order within a bind decides the colours, since each call paints its row and then
         * flips colored. Example: for a line event whose salesperson, device and POS all repeat,
         * the line id row is shaded, product id white, and product name shaded.
         */
        private void setOddBackground(View holder) {
            holder.setBackgroundColor(colored ? Color.parseColor("#E9EDF2") : Color.WHITE);
            colored = !colored;
        }

        /**
         * Holds every view of one timeline item, looked up once per holder so that binds only set
         * text and visibility.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TimelineView timeline;
            View layout;
            TextView action;
            TextView date;
            View salespersonHolder;
            TextView salesperson;
            View deviceHolder;
            TextView device;
            View posHolder;
            TextView pos;
            View lineIdHolder;
            TextView lineId;
            View productIdHolder;
            TextView productId;
            View productNameHolder;
            TextView productName;
            View lineQtyHolder;
            TextView lineQty;
            View linePriceHolder;
            TextView linePrice;
            View discountAmountHolder;
            TextView discountAmount;
            View discountPercentHolder;
            TextView discountPercent;
            View lineAmountHolder;
            TextView lineAmount;
            View servingHolder;
            TextView serving;
            View lineNoteHolder;
            TextView lineNote;
            View paymentTypeHolder;
            TextView paymentType;
            View paymentAmountHolder;
            TextView paymentAmount;
            View customerHolder;
            TextView customer;
            View areaHolder;
            TextView area;
            View tableHolder;
            TextView table;
            View noteHolder;
            TextView note;

            public ViewHolder(View itemView, int viewType) {
                super(itemView);
                // The casts assume these ids point at a TimelineView and TextViews in the item
                // layout; findViewById returns null for an id the layout lacks.
                timeline = (TimelineView) itemView.findViewById(R.id.timeline);
                layout = itemView.findViewById(R.id.event_layout);
                action = (TextView) itemView.findViewById(R.id.event_action);
                date = (TextView) itemView.findViewById(R.id.event_date);
                salespersonHolder = itemView.findViewById(R.id.event_salesperson_holder);
                salesperson = (TextView) itemView.findViewById(R.id.event_salesperson);
                deviceHolder = itemView.findViewById(R.id.event_device_holder);
                device = (TextView) itemView.findViewById(R.id.event_device);
                posHolder = itemView.findViewById(R.id.event_pos_holder);
                pos = (TextView) itemView.findViewById(R.id.event_pos);
                lineIdHolder = itemView.findViewById(R.id.event_line_id_holder);
                lineId = (TextView) itemView.findViewById(R.id.event_line_id);
                productIdHolder = itemView.findViewById(R.id.event_product_id_holder);
                productId = (TextView) itemView.findViewById(R.id.event_product_id);
                productNameHolder = itemView.findViewById(R.id.event_product_name_holder);
                productName = (TextView) itemView.findViewById(R.id.event_product_name);
                lineQtyHolder = itemView.findViewById(R.id.event_line_qty_holder);
                lineQty = (TextView) itemView.findViewById(R.id.event_line_qty);
                linePriceHolder = itemView.findViewById(R.id.event_line_price_holder);
                linePrice = (TextView) itemView.findViewById(R.id.event_line_price);
                discountAmountHolder = itemView.findViewById(R.id.event_line_discount_amount_holder);
                discountAmount = (TextView) itemView.findViewById(R.id.event_line_discount_amount);
                discountPercentHolder = itemView.findViewById(R.id.event_line_discount_percent_holder);
                discountPercent = (TextView) itemView.findViewById(R.id.event_line_discount_percent);
                lineAmountHolder = itemView.findViewById(R.id.event_line_amount_holder);
                lineAmount = (TextView) itemView.findViewById(R.id.event_line_amount);
                servingHolder = itemView.findViewById(R.id.event_line_serving_holder);
                serving = (TextView) itemView.findViewById(R.id.event_line_serving);
                lineNoteHolder = itemView.findViewById(R.id.event_line_note_holder);
                lineNote = (TextView) itemView.findViewById(R.id.event_line_note);
                paymentTypeHolder = itemView.findViewById(R.id.event_payment_type_holder);
                paymentType = (TextView) itemView.findViewById(R.id.event_payment_type);
                paymentAmountHolder = itemView.findViewById(R.id.event_payment_amount_holder);
                paymentAmount = (TextView) itemView.findViewById(R.id.event_payment_amount);
                customerHolder = itemView.findViewById(R.id.event_customer_holder);
                customer = (TextView) itemView.findViewById(R.id.event_customer);
                areaHolder = itemView.findViewById(R.id.event_area_holder);
                area = (TextView) itemView.findViewById(R.id.event_area);
                tableHolder = itemView.findViewById(R.id.event_table_holder);
                table = (TextView) itemView.findViewById(R.id.event_table);
                noteHolder = itemView.findViewById(R.id.event_note_holder);
                note = (TextView) itemView.findViewById(R.id.event_note);

                // Sets up the timeline's line once per holder. RecyclerView reuses a holder only
                // for items of the same view type, so the setup still fits after recycling.
                timeline.initLine(viewType);
            }
        }
    }


}
