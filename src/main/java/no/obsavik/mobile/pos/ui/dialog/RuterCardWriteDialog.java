/*
 * Runs a non-cancelable dialog that writes pending Ruter orders onto a card held on the NFC
 * reader, then shows what the card now holds. Card reads and card removal arrive as EventBus
 * events while the dialog is started. A read is sent to the server as "desfire" or "ultralight"
 * data, and showContent either starts a write for the first pending order line (blank card) or
 * lists the card's travel purse and tickets. Writes run on an io thread, and each successful write
 * removes the matching order line. The account lock taken in show is released only by closeDialog,
 * which the OK button (enabled once no lines remain) and the close button both call.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.ruter.RuterCardContent;
import no.obsavik.mobile.pos.data.ruter.RuterCardData;
import no.obsavik.mobile.pos.data.ruter.RuterCardTicket;
import no.obsavik.mobile.pos.data.ruter.RuterOrder;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.nfc.ruter.AcrReaderHandler;
import no.obsavik.mobile.pos.hardware.nfc.ruter.RuterCardAbsentEvent;
import no.obsavik.mobile.pos.hardware.nfc.ruter.RuterCardReadEvent;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.RuterCardContentAdapter;
import no.obsavik.mobile.pos.ui.adapter.RuterDetailsAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RuterCardWriteDialog extends DialogFragment {

    /**
     * Filled by ButterKnife.inject in onCreateDialog, so none of these may be touched before the
     * dialog is created. The four holders progressHolder, contentHolder, animationEmptyHolder and
     * animationCardHolder are switched as a group to show one screen state at a time.
     */
    @InjectView(R.id.fragment_progress) View progressHolder;
    @InjectView(R.id.fragment_card_read) View animationCardHolder;
    @InjectView(R.id.fragment_new_read) View animationEmptyHolder;
    @InjectView(R.id.content_holder) View contentHolder;
    @InjectView(R.id.travel_holder) View travelHolder;
    @InjectView(R.id.travel_return) ImageView travelReturn;
    @InjectView(R.id.travel_balance) TextView travelBalance;
    @InjectView(R.id.tickets_holder) View ticketsHolder;
    @InjectView(R.id.ticket_listview) ListView ticketList;
    @InjectView(R.id.line_listview) ListView lineList;
    @InjectView(R.id.button_ok) Button btnOk;
    @InjectView(R.id.button_close) Button btnClose;

    /**
     * Rebuilt on every showContent that finds card content, so it always reflects the most recent
     * read.
     */
    private RuterCardContentAdapter ticketAdapter;
    /**
     * Shares the lines list with this dialog, which is why writeRuterCard calls
     * notifyDataSetChanged after removing entries.
     */
    private RuterDetailsAdapter lineAdapter;

    /**
     * Set in onStart and unsubscribed in both onStop and closeDialog, so events only reach the
     * dialog while it is started.
     */
    private Subscription cardReadEvent;
    private Subscription cardAbsentEvent;

    /**
     * Pending order lines still to be written to a card. It is the caller's list instance, and
     * entries are removed from it after each successful write.
     */
    private List<OrderLine> lines;

    /**
     * Returns the dialog already added under the tag if there is one, otherwise adds a new one; on
     * an exception it returns whatever dialog was created so far, which is null if construction
     * was not reached.
     */
    public static RuterCardWriteDialog show(FragmentManager fm, List<OrderLine> lines) {
        // The lock is taken on every call, including when an existing dialog is returned, and only
        // closeDialog releases it.
        AccountManager.INSTANCE.lock();
        RuterCardWriteDialog dialog = null;
        try {
            Fragment prev = fm.findFragmentByTag("RuterCardWriteDialog");
            if (prev != null && prev.isAdded()) {
                return (RuterCardWriteDialog) prev;
            }
            FragmentTransaction ft = fm.beginTransaction();
            dialog = new RuterCardWriteDialog(lines);
            ft.add(dialog, "RuterCardWriteDialog");
            ft.commit();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Keeps the reference rather than a copy, so the removals made after writes are seen by the
     * caller.
     */
    public RuterCardWriteDialog(List<OrderLine> lines){
        this.lines = lines;
    }

    /**
     * Required by the fragment framework to re-create the dialog. A dialog built this way has no
     * pending lines, so nothing is written automatically.
     */
    public RuterCardWriteDialog(){
        this(new ArrayList<>());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.ruter_card_write_dialog, null);
        // Must run before any injected field is used below.
        ButterKnife.inject(this, view);
        builder.setView(view);

        // OK stays disabled until the write success handler empties lines; close is always
        // available.
        btnOk.setEnabled(false);
        btnOk.setOnClickListener((final View view2) -> {
            closeDialog();
        });

        btnClose.setOnClickListener((final View view2) -> {
            closeDialog();
        });

        RuterCardWriteDialog self = this;
        // Each line row can trigger a write with its own card type, group id and order id, which
        // routes into writeRuterCard and so removes that line on success.
        lineAdapter = new RuterDetailsAdapter(getActivity(), lines, new RuterDetailsAdapter.RuterDetailsListener() {
            @Override
            public void writeRuterCard(int type,String nodGroupId, String rentalId) {
                self.writeRuterCard(type, nodGroupId, rentalId);
            }
        });
        lineList.setAdapter(lineAdapter);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Back presses and outside touches are both blocked so the dialog can only end through
        // closeDialog, the one path that releases the account lock.
        dialog.setCancelable(false);
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On larger screens the window is widened to 80% of the display width, e.g. 1200 px gives
        // 960 px.
        if(!Utilities.isScreenLayoutNormal()) {
            try {
                final int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // When the reader already holds a type-1 card with content and the first line carries an
        // order, that order is written straight away, without reading the card first.
        if(AcrReaderHandler.getInstance().getType() == 1 && StringUtils.isNotBlank(AcrReaderHandler.getInstance().getContent())
                && !lines.isEmpty() && lines.get(0).getRuterOrder() != null){
            OrderLine line = lines.get(0);
            writeRuterCard(AcrReaderHandler.getInstance().getType(), line.getRuterOrder().getNodOrderGroupId(), line.getRuterOrder().getOrderId());
        } else {
            // Any other card type with content is read so it can be shown; with no card present,
            // the "present card" animation is shown instead.
            if(AcrReaderHandler.getInstance().getType() != 0 && StringUtils.isNotBlank(AcrReaderHandler.getInstance().getContent())) {
                this.readCardData();
            } else {
                animationCardHolder.setVisibility(View.VISIBLE);
            }
        }

        // Registered on each start. Events are delivered on the main thread because readCard
        // changes views, and onBackpressureDrop discards events that arrive faster than they are
        // handled.
        cardReadEvent = EventBus.getInstance().register(RuterCardReadEvent.class).onBackpressureDrop().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
                    // The sticky copy is cleared before handling the event.
                    EventBus.getInstance().removeStickyEvent(event);
                    L.d("cardReadEvent = " + event.getClass().getName() + "  id = " + event.getEventId());
                    this.readCard(event.getCardType(), event.getContent());
                },
                error -> Log.e( "Error:",error.getMessage()));

        // Card removal returns the dialog to the "present card" animation, hiding progress,
        // content and the empty-card view.
        cardAbsentEvent = EventBus.getInstance().register(RuterCardAbsentEvent.class).onBackpressureDrop().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
                    EventBus.getInstance().removeStickyEvent(event);
                    L.d("cardAbsentEvent = " + event.getClass().getName() + "  id = " + event.getEventId());
                    progressHolder.setVisibility(View.GONE);
                    contentHolder.setVisibility(View.GONE);
                    animationEmptyHolder.setVisibility(View.GONE);
                    animationCardHolder.setVisibility(View.VISIBLE);
                },
                error -> Log.e( "Error:",error.getMessage()));

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public void onStop() {
        // Subscriptions made in onStart are dropped here so a stopped dialog does not react to
        // reader events.
        super.onStop();
        if(cardReadEvent != null){
            cardReadEvent.unsubscribe();
        }
        if(cardAbsentEvent != null){
            cardAbsentEvent.unsubscribe();
        }
    }

    /**
     * Rejects type 0 and blank content with a toast, then sends the content to the server as the
     * matching card family.
     */
    private void readCard(final int cardType, final String cardContent) {
        if (cardType == 0){
            onError("Unknown card");
            return;
        }
        if (StringUtils.isBlank(cardContent)) {
            onError("Card content was not recognized");
            return;
        }

        progressHolder.setVisibility(View.VISIBLE);
        animationEmptyHolder.setVisibility(View.GONE);
        animationCardHolder.setVisibility(View.GONE);
        contentHolder.setVisibility(View.GONE);
        travelHolder.setVisibility(View.GONE);

        // Type 1 maps to "desfire" and type 2 to "ultralight". Any other non-zero type sends no
        // request and just shows the empty content holder.
        if (cardType == 1) {
            loadData("desfire", cardContent);
        } else if (cardType == 2){
            loadData("ultralight", cardContent);
        }

        // loadData only queues the request, so the spinner is hidden right away. The real result
        // arrives later through showContent or onError.
        progressHolder.setVisibility(View.GONE);
        contentHolder.setVisibility(View.VISIBLE);
    }

    public void writeRuterCard(final int cardType, final String nodOrderGroupId, final String orderId) {
        L.d("cardType = " + cardType);
        L.d("nodOrderGroupId = " + nodOrderGroupId);
        // The card write runs on an io thread and the result is handled on the main thread. Any
        // exception from the reader becomes the "Coudnt write to card" toast.
        Observable.create((Subscriber<? super Message> sub) -> {
            try {
                AcrReaderHandler.getInstance().writeNodOrderGroupIdOnCard(cardType, nodOrderGroupId);
                sub.onNext(Message.OK);
                sub.onCompleted();
            } catch (Exception e) {
                sub.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Message>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                        RuterCardWriteDialog.this.onError("Coudnt write to card");
                    }

                    @Override
                    public void onNext(Message response) {
                        Toast.makeText(MainActivity.getInstance(), "Card successfully updated", Toast.LENGTH_LONG).show();
                        // After a write, the spinner is shown and a fresh read of the card is
                        // started.
                        onLoading();
                        readCardData();
                        // The server is told only about writes tied to an order. Refund and ticket
                        // writes pass null and skip this.
                        if(StringUtils.isNotBlank(orderId) ){
                            notifyWrite(orderId);
                        }
                        // Removes every line whose order id equals the written one; a null orderId
                        // removes nothing. Example: with lines for orders A and B, writing A
                        // leaves [B] and OK stays disabled, and writing B then empties the list
                        // and enables OK.
                        Iterator<OrderLine> iterator = lines.iterator();
                        while (iterator.hasNext()) {
                            OrderLine line = iterator.next();
                            if(line.getRuterOrder() != null && orderId != null && orderId.equals(line.getRuterOrder().getOrderId())){
                                iterator.remove();
                            }
                        }
                        lineAdapter.notifyDataSetChanged();
                        if(lines.isEmpty()){
                            btnOk.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Posts the raw card data to the server's card-content endpoint and hands the parsed reply to
     * showContent. Any value other than "desfire" is sent as "ultralight".
     */
    private void loadData(final String cardType, final String cardData) {

        try {
            Callback<RuterCardContent> callback = new Callback<RuterCardContent>() {
                @Override
                public void onResponse(Call<RuterCardContent> call, Response<RuterCardContent> response) {
                    RuterCardContent content = response.body();
                    // Retrofit gives a null body for unsuccessful HTTP responses as well as empty
                    // ones, so both end here with "Content is empty".
                    if (content == null) {
                        onError("Content is empty");
                        return;
                    }
                    showContent(content);
                }

                @Override
                public void onFailure(Call<RuterCardContent> call, Throwable t) {
                    L.e(t);
                    onError(t);
                }
            };
            RuterCardData requestData = new RuterCardData();
            requestData.setCardData(cardData);
            if("desfire".equals(cardType)) {
                Server.getInstance().getRuterService().getCardContent("desfire", requestData).enqueue(callback);
            } else {
                Server.getInstance().getRuterService().getCardContent("ultralight", requestData).enqueue(callback);
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    public void showContent(final RuterCardContent content) {
        progressHolder.setVisibility(View.GONE);
        // An empty card triggers writing of the first pending line that has a group id. That line
        // stays pending until onNext removes it by order id once the write succeeds, so a failed
        // write is tried again on the next read.
        if(content.getTravelPurse() == null && content.getTickets() == null && content.getTicket() == null){
            animationEmptyHolder.setVisibility(View.VISIBLE);
            animationCardHolder.setVisibility(View.GONE);
            contentHolder.setVisibility(View.GONE);
            L.d("lines = " + (lines != null ? lines.size() : "null"));
            if(lines != null && !lines.isEmpty()){
                OrderLine line = lines.get(0);
                L.d("line.getRuterOrder() = " + line.getRuterOrder() );
                if(line.getRuterOrder() != null && StringUtils.isNotBlank(line.getRuterOrder().getNodOrderGroupId())){
                    L.d("line.getRuterOrder().getNodOrderGroupId() = " +  line.getRuterOrder().getNodOrderGroupId());
                    writeRuterCard(AcrReaderHandler.getInstance().getType(), line.getRuterOrder().getNodOrderGroupId(), line.getRuterOrder().getOrderId());
                }
            }
        } else {
            // A card with content shows each section only when it has data. All three sections
            // start hidden and are switched on below.
            contentHolder.setVisibility(View.VISIBLE);
            travelHolder.setVisibility(View.GONE);
            ticketsHolder.setVisibility(View.GONE);
            travelReturn.setVisibility(View.GONE);

            List<RuterCardTicket> tickets = new ArrayList<>();
            // Carries the reader's current raw card data into the refund request and into the
            // ticket adapter.
            final RuterCardData requestData = new RuterCardData();
            // Type-1 cards can hold a travel purse and a list of tickets, while other types hold
            // at most one ticket.
            if(AcrReaderHandler.getInstance().getType() == 1) {
                requestData.setCardData(AcrReaderHandler.getInstance().getContent());
                if(content.getTravelPurse() != null ) {
                    travelHolder.setVisibility(View.VISIBLE);
                    travelBalance.setText(String.valueOf(content.getTravelPurse().getBalance()));
                    if (content.getTravelPurse().getReturnable() != null && StringUtils.isNotBlank(content.getTravelPurse().getReturnable().getReturnLink())) {
                        travelReturn.setVisibility(View.VISIBLE);
                        final String returnLink = content.getTravelPurse().getReturnable().getReturnLink();
                        // The refund id is the last path segment of the return link, e.g.
                        // ".../orders/42" gives "42". A link without '/' is used whole, because
                        // lastIndexOf returns -1 and the substring starts at 0.
                        final String returnId = returnLink.substring(returnLink.lastIndexOf('/') + 1);
                        travelReturn.setOnClickListener((final View view2) -> {
                            SweetAlertDialog customAlert = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.WARNING_TYPE);
                            customAlert.setTitleText(R.string.are_you_sure)
                                    .setContentText("Refund travel amount: " + content.getTravelPurse().getReturnable().getValue())
                                    .setConfirmText(MainActivity.getInstance().getString(R.string.yes))
                                    .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                                    .setConfirmClickListener(sweetAlertDialog -> {
                                        // The refund is a server deleteOrder followed by writing
                                        // the returned group id to the card; a reply without a
                                        // group id is reported as "Error on ticket activation".
                                        onLoading();
                                        try {
                                            Server.getInstance().getRuterService().deleteOrder(returnId, requestData).enqueue(new Callback<RuterOrder>() {
                                                @Override
                                                public void onResponse(Call<RuterOrder> call, Response<RuterOrder> response) {
                                                    boolean success = false;
                                                    if (response.isSuccessful() && response.body() != null) {
                                                        RuterOrder order = response.body();
                                                        if (StringUtils.isNotBlank(order.getNodOrderGroupId())) {
                                                            success = true;
                                                            // orderId is null here, so no pending line is
                                                            // removed and notifyWrite is not called.
                                                            writeRuterCard(AcrReaderHandler.getInstance().getType(), order.getNodOrderGroupId(), null);
                                                        }
                                                    }
                                                    if (!success) {
                                                        onError("Error on ticket activation");
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<RuterOrder> call, Throwable t) {
                                                    L.e(t);
                                                    onError(t.getMessage());
                                                }
                                            });
                                        } catch (Exception e) {
                                            L.e(e);
                                            onError(e.getMessage());
                                        }
                                        // The confirmation closes as soon as the request is
                                        // queued, without waiting for its result.
                                        sweetAlertDialog.dismissWithAnimation();
                                    })
                                    .setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                                    .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                                    .setCancelClickListener(SweetAlertDialog::dismissWithAnimation);
                            customAlert.setCancelable(false);
                            customAlert.setCanceledOnTouchOutside(false);
                            customAlert.show();
                        });
                    }
                }
                if (content.getTickets() != null && !content.getTickets().isEmpty()) {
                    ticketsHolder.setVisibility(View.VISIBLE);
                    // Uses the card content's own list, not a copy.
                    tickets = content.getTickets();
                }
            } else {
                requestData.setCardData(AcrReaderHandler.getInstance().getContent());
                if (content.getTicket() != null) {
                    ticketsHolder.setVisibility(View.VISIBLE);
                    tickets.add(content.getTicket());
                }
            }

            RuterCardWriteDialog self = this;
            // Ticket actions from the adapter write with a null orderId, so they never remove
            // pending lines, and they reuse this dialog's loading and error views.
            ticketAdapter = new RuterCardContentAdapter(getActivity(), 0, tickets, requestData, new RuterCardContentAdapter.RuterCardContentListener() {
                @Override
                public void writeRuterCard(int type, String nodGroupId) {
                    L.d("writeRuterCard type = " + type );
                    L.d("writeRuterCard nodGroupId = " + nodGroupId );
                    self.writeRuterCard(type, nodGroupId, null);
                }

                @Override
                public void onLoading() {
                    self.onLoading();
                }

                @Override
                public void onError(String error) {
                    self.onError(error);
                }
            });
            ticketList.setAdapter(ticketAdapter);
        }
    }

    public void readCardData() {
        // only DESFire (1) and Ultralight (2) cards can be read
        if(AcrReaderHandler.getInstance().getType() != 1 && AcrReaderHandler.getInstance().getType() != 2) {
            return;
        }

        // Starts a read of the presented card on an io thread. Only failures are handled here: the
        // success callback does nothing with the result.
        Observable.create((Subscriber<? super Message> sub) -> {
            try {
                AcrReaderHandler.getInstance().readCardPresented();
                sub.onNext(Message.OK);
                sub.onCompleted();
            } catch (Exception e) {
                sub.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Message>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                        RuterCardWriteDialog.this.onError("Coudnt read card");
                    }

                    @Override
                    public void onNext(Message response) {

                    }
                });
    }

    public void notifyWrite(String orderId) {
        try {
            // The server's answer is ignored: both callbacks are empty, so only an exception while
            // queuing the call reaches onError.
            Server.getInstance().getRuterService().notifyWrite(orderId).enqueue(new Callback<Boolean>() {
                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                }

                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Every error returns the dialog to the "present card" animation and shows the message as a
     * short toast, so the user can present the card again.
     */
    public void onError(String error) {
        progressHolder.setVisibility(View.GONE);
        contentHolder.setVisibility(View.GONE);
        animationEmptyHolder.setVisibility(View.GONE);
        animationCardHolder.setVisibility(View.VISIBLE);
        Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
    }

    public void onError(Throwable t) {
        // Shows the throwable's message only; its type is not shown.
        onError(t.getMessage());
    }

    /**
     * Shows only the spinner, hiding the card prompt, the empty-card view and the content.
     */
    public void onLoading() {
        progressHolder.setVisibility(View.VISIBLE);
        contentHolder.setVisibility(View.GONE);
        animationEmptyHolder.setVisibility(View.GONE);
        animationCardHolder.setVisibility(View.GONE);
    }

    /**
     * Unsubscribes before dismissing so no reader event reaches a closing dialog.
     */
    public void closeDialog() {
        if(cardReadEvent != null){
            cardReadEvent.unsubscribe();
        }
        if(cardAbsentEvent != null){
            cardAbsentEvent.unsubscribe();
        }

        // Pairs with the lock taken in show. Skipping this path leaves the account locked.
        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }

}
