/*
 * Shows a modal dialog that reads a transit card from an NFC reader, fetches the card's content
 * from the server, and lets the user print it, change the card's profile or refund the travel
 * purse. onStart either shows the tap-a-card animation or starts a read, and it subscribes to
 * card-read and card-absent events on the EventBus. A read event goes through readCard to
 * loadData, whose callback calls showContent or onError. Profile changes and refunds ask the
 * server for an order group id; writeRuterCard writes that id to the card, and a successful write
 * triggers a fresh read. show takes the AccountManager lock and closeDialog releases it.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.ruter.RuterCardAvailableProfile;
import no.obsavik.mobile.pos.data.ruter.RuterCardContent;
import no.obsavik.mobile.pos.data.ruter.RuterCardData;
import no.obsavik.mobile.pos.data.ruter.RuterCardTicket;
import no.obsavik.mobile.pos.data.ruter.RuterOrder;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.nfc.ruter.AcrReaderHandler;
import no.obsavik.mobile.pos.hardware.nfc.ruter.RuterCardAbsentEvent;
import no.obsavik.mobile.pos.hardware.nfc.ruter.RuterCardReadEvent;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.RuterCardContentAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The dialog cannot be cancelled by back press or outside touch. The close button's closeDialog is
 * the path that also drops the event subscriptions and releases the account lock.
 */
public class RuterCardContentDialog extends DialogFragment {

    // views are bound by RuterCardContentDialog$$ViewInjector
    View     progressHolder;
    View     animationCardHolder;
    View     animationEmptyHolder;
    View     contentHolder;
    TextView cardNumber;
    View     travelHolder;
    ImageView travelReturn;
    TextView travelBalance;
    View     ticketsHolder;
    ListView ticketList;
    View     profileHolder;
    SmartMaterialSpinner<RuterCardAvailableProfile> profileSpinner;
    Button   btnClose;
    Button   btnPrint;

    /**
     * Handles for the two EventBus subscriptions made in onStart, kept so they can be unsubscribed
     * before re-subscribing and on close.
     */
    private Subscription cardReadEvent;
    private Subscription cardAbsentEvent;

    private RuterCardContentAdapter ticketAdapter;
    /**
     * Set from each server response body, so a null body also clears it. The print listener does
     * nothing while it is null.
     */
    private RuterCardContent content;

    /**
     * Adds the dialog under a fixed tag unless a fragment with that tag is already added, in which
     * case the existing instance is returned. The account lock is taken before that check, so it
     * is taken on both paths. commit is asynchronous, so the returned dialog is not attached yet.
     * If the transaction throws, the stack trace is printed and null is returned.
     */
    public static RuterCardContentDialog show(FragmentManager fragmentManager) {
        AccountManager.INSTANCE.lock();
        RuterCardContentDialog dialog = null;

        try {
            Fragment prev = fragmentManager.findFragmentByTag("RuterCardContentDialog");
            if (prev != null && prev.isAdded()) {
                return (RuterCardContentDialog) prev;
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            dialog = new RuterCardContentDialog();
            ft.add(dialog, "RuterCardContentDialog");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated with a null parent because AlertDialog supplies its own
        // container, and the lint warning for that is suppressed.
        @SuppressLint("InflateParams") View fragment = getActivity().getLayoutInflater().inflate(R.layout.ruter_card_content_dialog, null);
        // Binds the fields before the listeners below use btnPrint and btnClose.
        ButterKnife.inject(this, fragment);
        builder.setView(fragment);

        // Prints only after a load has succeeded. The report body is the JSON form of the current
        // content, sent together with the shop and the logged-in user's id.
        btnPrint.setOnClickListener(v -> {
            if (content != null) {
                String json =  Json.toJson(content);
                PrintService.sendReportToPrinter(MainActivity.getInstance(), 20, "KORTRAPPORT".toUpperCase(),
                        json, AppConfig.getState().getShop(), AccountManager.INSTANCE.getAccount().getUserId());
            }
        });
        btnClose.setOnClickListener(v -> closeDialog());

        Dialog dialog = builder.create();
        // Cancellation is disabled on both the Dialog and the fragment. Back press and outside
        // touches therefore do nothing, and the close button is the way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On layouts other than normal size, the window shrinks to its content and is centred.
        // Failures here are printed and ignored, so the dialog still opens.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Type 0 or blank stored content means no card is known to be on the reader, so the tap
        // animation is shown. Otherwise readCardData starts a new read of the presented card.
        if (AcrReaderHandler.getInstance().getType() == 0 ||
                StringUtils.isBlank(AcrReaderHandler.getInstance().getContent())) {
            animationCardHolder.setVisibility(View.VISIBLE);
        } else {
            readCardData();
        }

        // Subscriptions are made in onStart; any pair from an earlier onStart is removed first, and
        // closeDialog removes the last. The sticky event is removed once handled so it is not
        // replayed to a later subscriber.
        if (cardReadEvent != null) cardReadEvent.unsubscribe();
        if (cardAbsentEvent != null) cardAbsentEvent.unsubscribe();
        // Handlers run on the main thread because they change views. Events that arrive faster
        // than they can be handled are dropped rather than queued.
        cardReadEvent = EventBus.getInstance().register(RuterCardReadEvent.class)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        cardReadEvent -> {
                            EventBus.getInstance().removeStickyEvent(cardReadEvent);
                            L.d("cardReadEvent = " + cardReadEvent.getClass().getName() + "  id = " + cardReadEvent.getEventId());
                            // readCard uses the type and content carried by the event, not the
                            // reader's stored state.
                            readCard(cardReadEvent.getCardType(), cardReadEvent.getContent());

                        },
                        e -> Log.e("Error:", e.getMessage())
                );

        cardAbsentEvent = EventBus.getInstance().register(RuterCardAbsentEvent.class)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        cardAbsentEvent -> {
                            EventBus.getInstance().removeStickyEvent(cardAbsentEvent);
                            L.d("cardAbsentEvent = " + cardAbsentEvent.getClass().getName() + "  id = " + cardAbsentEvent.getEventId());
                            // A removed card gives the same view state as onError, but without a
                            // toast.
                            progressHolder.setVisibility(View.GONE);
                            contentHolder.setVisibility(View.GONE);
                            animationEmptyHolder.setVisibility(View.GONE);
                            animationCardHolder.setVisibility(View.VISIBLE);
                        },
                        e -> Log.e("Error:", e.getMessage())
                );

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Checks the event, shows the progress state, and picks the server endpoint from the card
     * type: 1 maps to desfire and 2 to ultralight. Type 0 or blank data ends in onError with a
     * toast. For example, readCard(2, data) shows progress and requests the ultralight content.
     */
    private void readCard(int cardType, String cardData) {
        if (cardType == 0) {
            onError("Unknown card");
            return;
        }
        if (StringUtils.isBlank(cardData)) {
            onError("Card content was not recognized");
            return;
        }

        progressHolder.setVisibility(View.VISIBLE);
        animationEmptyHolder.setVisibility(View.GONE);
        animationCardHolder.setVisibility(View.GONE);
        contentHolder.setVisibility(View.GONE);
        // Printing is hidden while a new read is pending, so the previous card's content cannot be
        // printed during that time.
        btnPrint.setVisibility(View.GONE);

        if (cardType == 1) {
            loadData("desfire", cardData);
        } else if (cardType == 2) {
            loadData("ultralight", cardData);
        } else {
            // loadData only enqueues the request, so for types 1 and 2 the views are switched
            // later in showContent or onError.
            progressHolder.setVisibility(View.GONE);
            contentHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes an order group id to the card in the reader on an io thread, then reports on the main
     * thread. On success it shows a toast, shows progress and starts a fresh read, so the dialog
     * then reflects what is now on the card. On failure it logs the error and shows the error
     * state. It is called after a refund, after a profile change, and from the ticket adapter's
     * listener.
     */
    public void writeRuterCard(int cardType, String orderGroupdId) {

        Observable.<Message>create(subscriber -> {
            try {
                AcrReaderHandler.getInstance().writeNodOrderGroupIdOnCard(cardType, orderGroupdId);
                subscriber.onNext(Message.OK);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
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
                        RuterCardContentDialog.this.onError("Coudnt write to card");
                    }

                    @Override
                    public void onNext(Message message) {
                        Toast.makeText(MainActivity.getInstance(), "Card successfully updated", Toast.LENGTH_LONG).show();
                        // onLoading comes first because the read itself changes no views. Progress
                        // stays visible until a later read event leads to showContent or onError.
                        onLoading();
                        readCardData();
                    }
                });
    }


    /**
     * Posts the raw card data to the content endpoint for the given card kind and handles the
     * reply asynchronously. Only "desfire" selects that endpoint; any other string requests
     * ultralight. Exceptions thrown while building or enqueuing the request go straight to
     * onError.
     */
    private void loadData(String barcode, String cardData) {

        try {
            Callback<RuterCardContent> callback = new Callback<RuterCardContent>() {
                @Override
                public void onResponse(Call<RuterCardContent> call, Response<RuterCardContent> response) {
                    // Retrofit gives a null body for a non-2xx reply, so that case also ends here
                    // with the "Content is empty" message.
                    content = response.body();
                    if (content == null) {
                        onError("Content is empty");
                        return;
                    }
                    showContent(content);
                    // The print button becomes visible only after content has been shown.
                    btnPrint.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Call<RuterCardContent> call, Throwable throwable) {
                    L.e(throwable);
                    onError(throwable);
                }
            };


            RuterCardData data = new RuterCardData();
            data.setCardData(cardData);
            if ("desfire".equals(barcode)) {
                Server.getInstance().getRuterService().getCardContent("desfire", data).enqueue(callback);
            } else {
                Server.getInstance().getRuterService().getCardContent("ultralight", data).enqueue(callback);
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Fills the views from server content: the card number and status, the profile picker, then
     * the travel purse and tickets. Which parts apply depends on the reader's stored card type:
     * type 1 shows the purse and a ticket list, and any other type shows a single ticket. Content
     * with none of purse, ticket list or single ticket shows the empty-card animation instead.
     */
    public void showContent(RuterCardContent content) {
        try {

            progressHolder.setVisibility(View.GONE);
            profileHolder.setVisibility(View.GONE);

            // profile information
            if (content.getProfileInformation() != null && content.getProfileInformation().getAvailableProfiles() != null) {
                profileHolder.setVisibility(View.VISIBLE);

                // The card number line is updated only when profile information is present. It is
                // cleared first so a card without a number or status shows nothing; for example,
                // number 1234 with status text OK reads "1234 / OK".
                cardNumber.setText("");
                if (StringUtils.isNotBlank(content.getCardNumber()) && content.getStatus() != null)
                    cardNumber.setText(String.format("%s / %s", content.getCardNumber(), content.getStatus().getFormatted()));

                // select the current profile, or the first one if it is not in the list
                int position = 0;
                boolean found = false;
                // Example: with profiles whose rel values are A, B and C and a current profile of
                // C, the loop stops at position 2. With current profile D it runs to 3, found
                // stays false and position resets to 0.
                for (RuterCardAvailableProfile profile : content.getProfileInformation().getAvailableProfiles()) {
                    if (profile.getRel().equals(content.getProfileInformation().getCurrentProfile())) {
                        found = true;
                        break;
                    }
                    position++;
                }
                if (!found) {
                    position = 0;
                }

                profileSpinner.setItem(content.getProfileInformation().getAvailableProfiles());
                profileSpinner.setSelection(position);
                profileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        RuterCardAvailableProfile profile = content.getProfileInformation().getAvailableProfiles().get(position);
                        // Picking the profile that is already current sends nothing, and this also
                        // covers a selection event for the preselected item.
                        if (profile != null && !profile.getRel().equals(content.getProfileInformation().getCurrentProfile())) {
                            Uri uri = Uri.parse(profile.getUri());
                            // The new profile id comes from the card-profile-id query parameter of
                            // the profile's uri. When that parameter is blank, no update is sent.
                            String profileId = uri.getQueryParameter("card-profile-id");
                            if (StringUtils.isNotBlank(profileId))
                                updateProfile(content.getCardNumber(), profileId);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }


            if (content.getTravelPurse() != null || content.getTickets() != null || content.getTicket() != null) {
                contentHolder.setVisibility(View.VISIBLE);

                travelHolder.setVisibility(View.GONE);
                ticketsHolder.setVisibility(View.GONE);
                travelReturn.setVisibility(View.GONE);

                List<RuterCardTicket> tickets = new ArrayList<>();
                RuterCardData data;
                // The purse and ticket list are used only for reader type 1; every other type uses
                // the single ticket field. In both branches, data holds the reader's stored card
                // content, which the refund call and the ticket adapter send with their requests.
                if (AcrReaderHandler.getInstance().getType() == 1) {

                    data = new RuterCardData();
                    data.setCardData(AcrReaderHandler.getInstance().getContent());

                    if (content.getTravelPurse() != null) {
                        travelHolder.setVisibility(View.VISIBLE);

                        // The balance is displayed through Decimal, built from its double value.
                        travelBalance.setText(Decimal.make(content.getTravelPurse().getBalance().doubleValue()).toString());

                        if (content.getTravelPurse().getReturnable() != null &&
                                StringUtils.isNotBlank(content.getTravelPurse().getReturnable().getReturnLink())) {
                            travelReturn.setVisibility(View.VISIBLE);

                            String deleteUrl = content.getTravelPurse().getReturnable().getReturnLink();
                            // The order id is the part after the last '/' of the return link; for
                            // example, a link whose last segment is 987 gives 987. A link with no
                            // '/' is used whole, since lastIndexOf returns -1.
                            String orderId = deleteUrl.substring(deleteUrl.lastIndexOf('/') + 1);

                            // A refund asks for confirmation first. Confirming shows progress,
                            // deletes the order on the server, and, if the reply carries an order
                            // group id, writes that id to the card.
                            travelReturn.setOnClickListener(v -> {
                                Dialog alert = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(R.string.are_you_sure)
                                        .setContentText("Refund travel amount: " + content.getTravelPurse().getReturnable().getValue())
                                        .setConfirmText(MainActivity.getInstance().getString(R.string.yes))
                                        .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                                        .setConfirmClickListener(sDialog -> {

                                            onLoading();

                                            try {
                                                Server.getInstance().getRuterService().deleteOrder(orderId, data)
                                                        .enqueue(new Callback<RuterOrder>() {
                                                            @Override
                                                            public void onResponse(Call<RuterOrder> call, Response<RuterOrder> response) {
                                                                boolean success = false;
                                                                // Success needs a 2xx reply with a non-blank order
                                                                // group id. Anything else, including a null body,
                                                                // falls through to the error toast.
                                                                if (response.isSuccessful() && response.body() != null && StringUtils.isNotBlank(response.body().getNodOrderGroupId())) {
                                                                    success = true;
                                                                    writeRuterCard(AcrReaderHandler.getInstance().getType(), response.body().getNodOrderGroupId());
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
                                            // enqueued, without waiting for the reply; the reply
                                            // updates the dialog later through its callback.
                                            sDialog.dismissWithAnimation();
                                        })
                                        .setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                                        .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                                        .setCancelClickListener(SweetAlertDialog::dismissWithAnimation);

                                alert.setCancelable(false);
                                alert.setCanceledOnTouchOutside(false);
                                alert.show();
                            });
                        }
                    }

                    // An empty ticket list keeps the tickets holder hidden, but the adapter below
                    // is still set, with no rows.
                    if (content.getTickets() != null && !content.getTickets().isEmpty()) {
                        ticketsHolder.setVisibility(View.VISIBLE);
                        tickets = content.getTickets();
                    }
                } else {
                    data = new RuterCardData();
                    data.setCardData(AcrReaderHandler.getInstance().getContent());
                    if (content.getTicket() != null) {
                        ticketsHolder.setVisibility(View.VISIBLE);
                        tickets.add(content.getTicket());
                    }
                }

                // Each load replaces the adapter. Its listener forwards write, loading and error
                // calls to this dialog, so ticket actions follow the same write-then-reread path
                // as refunds.
                ticketAdapter = new RuterCardContentAdapter(getActivity(), 0, tickets, data, new RuterCardContentAdapter.RuterCardContentListener() {
                    @Override
                    public void writeRuterCard(int cardType, String groupId) {
                        RuterCardContentDialog.this.writeRuterCard(cardType, groupId);
                    }

                    @Override
                    public void onLoading() {
                        RuterCardContentDialog.this.onLoading();
                    }

                    @Override
                    public void onError(String message) {
                        RuterCardContentDialog.this.onError(message);
                    }
                });
                ticketList.setAdapter(ticketAdapter);
            } else {
                // With nothing to show, the empty-card animation replaces both the tap animation
                // and the content.
                animationEmptyHolder.setVisibility(View.VISIBLE);
                animationCardHolder.setVisibility(View.GONE);
                contentHolder.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
    }


    /**
     * Starts a read of the card on the reader on an io thread, for reader types 1 and 2 only;
     * other types return at once. Success here changes no views, and a failure shows the error
     * state.
     */
    public void readCardData() {

        if (AcrReaderHandler.getInstance().getType() != 1 && AcrReaderHandler.getInstance().getType() != 2)
            return;

        Observable.<Message>create(subscriber -> {
            try {
                AcrReaderHandler.getInstance().readCardPresented();
                subscriber.onNext(Message.OK);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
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
                        RuterCardContentDialog.this.onError("Coudnt read card");
                    }

                    @Override
                    public void onNext(Message message) {
                    }
                });
    }

    /**
     * Asks the server to move the card to a new profile. A reply with an order group id is written
     * to the card through writeRuterCard. Any other reply, a network failure or a thrown exception
     * ends in onError.
     */
    public void updateProfile(String cardNumber, String newProfile) {

        try {
            Server.getInstance().getRuterService().updateProfile(cardNumber, newProfile)
                    .enqueue(new Callback<RuterOrder>() {
                        @Override
                        public void onResponse(Call<RuterOrder> call, Response<RuterOrder> response) {
                            boolean success = false;
                            if (response.isSuccessful() && response.body() != null && StringUtils.isNotBlank(response.body().getNodOrderGroupId())) {
                                success = true;
                                writeRuterCard(AcrReaderHandler.getInstance().getType(), response.body().getNodOrderGroupId());
                            }

                            if (!success) {
                                onError("Error on update profile");
                            }
                        }

                        @Override
                        public void onFailure(Call<RuterOrder> call, Throwable t) {
                            onError("Error on update profile");
                        }
                    });

        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Returns the dialog to the tap-a-card state, hides printing and shows the message as a toast.
     * Read, load, write and server errors all use it.
     */
    public void onError(String msg) {
        progressHolder.setVisibility(View.GONE);
        contentHolder.setVisibility(View.GONE);
        animationEmptyHolder.setVisibility(View.GONE);
        animationCardHolder.setVisibility(View.VISIBLE);

        btnPrint.setVisibility(View.GONE);
        Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public void onError(Throwable e) {
        onError(e.getMessage());
    }

    /**
     * Shows only the progress view while a write, refund or reread is running. showContent,
     * onError or the card-absent handler later replaces it.
     */
    public void onLoading() {
        progressHolder.setVisibility(View.VISIBLE);
        contentHolder.setVisibility(View.GONE);
        animationEmptyHolder.setVisibility(View.GONE);
        animationCardHolder.setVisibility(View.GONE);
    }

    /**
     * Both event subscriptions are dropped before dismissing, so no handler touches the views
     * afterwards. The account lock taken in show is released here.
     */
    public void closeDialog() {
        if (cardReadEvent != null) cardReadEvent.unsubscribe();
        if (cardAbsentEvent != null) cardAbsentEvent.unsubscribe();
        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }
}
