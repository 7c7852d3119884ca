/*
 * Lets the cashier charge the remaining amount of the cart's order to a hotel room. Building the
 * dialog takes the AccountManager lock. The user types a room and taps the lookup button. A
 * background request then fetches the room's guest names, and onNext puts them into the list on
 * the main thread. Tapping a guest stores its row index and enables OK. OK writes the room and
 * guest index to the order, adds a hotel payment, releases the lock and dismisses. The pending
 * request is kept in lookup so that onDestroyView can drop it.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.response.APIStatus;
import no.obsavik.mobile.pos.response.StatusResponse;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayHotelDialog extends DialogFragment {

    /**
     * onStart finds these views through the created dialog, so they stay null until the dialog has
     * started.
     */
    EditText text;
    ListView guests;
    Button roomButton;
    ProgressBar progressBar;

    /**
     * Built in onCreateDialog. onStart, the guest list listener and the lookup observer reach the
     * OK button through it.
     */
    AlertDialog dialog;

    /**
     * Index of the tapped row in the guest list, or -1 while no guest has been picked. OK is
     * enabled only once a guest of the listed room is picked.
     */
    int selectedGuestNumber = -1;

    /**
     * The room whose guests are listed; OK charges this room.
     */
    String room;

    /**
     * The pending room lookup; it is dropped when the dialog's view goes.
     */
    Subscription lookup;

    public PayHotelDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.pay_hotel_dialog, null);

        builder.setView(dialogView)
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    // All three numpad calls sit inside the try, so a failure in any of them is
                    // only printed and the dialog is still dismissed.
                    try {
                        MainActivity.getInstance().getNumpadPayFragment().setToggledPaymentType();
                        MainActivity.getInstance().getNumpadPayFragment().focusOnInputField();
                        MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PayHotelDialog.this.getDialog().dismiss();
                })
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // A failure in onOkClick is only printed, so a problem in the payment path
                    // does not crash the activity from the click.
                    try {
                        onOkClick();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });

        TextView titleView = new TextView(getActivity());
        titleView.setPadding(10, 20, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.BLACK);


        // Create the AlertDialog object and return it

        AccountManager.INSTANCE.lock();

        // The account lock is taken just above, each time the dialog is built. onOkClick is where
        // this class releases it.
        dialog = builder.create();
        // The dialog and the fragment are both made non-cancelable, so back presses and taps
        // outside cannot close it; only the buttons can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        return dialog;
    }

    /**
     * Charges the room looked up, even when the room field was edited after the lookup.
     */
    private void onOkClick() {
        // Every successful lookup resets selectedGuestNumber to -1. OK therefore does nothing
        // until a guest in the current list has been tapped.
        if (selectedGuestNumber >= 0) {
            Cart.INSTANCE.getOrder().setRoom(room);
            Cart.INSTANCE.getOrder().setGuestNumber(selectedGuestNumber);

            // The amount is the numpad fragment's remaining positive amount at the moment OK is
            // pressed, so the whole remainder goes on the room.
            MainActivity.getInstance().getNumpadPayFragment().addHotelPayment(room, MainActivity.getInstance().getNumpadPayFragment().getRemainingPositiveAmountToPay());
            AccountManager.INSTANCE.releaseLock();
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // On screen layouts that are not normal, the dialog is half the display width. For
                // example, 1920 pixels gives 960, and the int cast truncates 1081 pixels to 540.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.5d);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Disable "OK" button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setEnabled(false);

        text = (EditText) getDialog().findViewById(R.id.roomText);
        guests = (ListView) getDialog().findViewById(R.id.room_guest_list);
        roomButton = (Button) getDialog().findViewById(R.id.room_ok_button);
        progressBar = (ProgressBar) getDialog().findViewById(R.id.progress_bar_guests);
        // The spinner is shown only while a lookup runs. Both onNext and onError hide it again.
        progressBar.setVisibility(View.GONE);
        // allow inputting letters in the room field when configured
        if (DbAPI.Parameters.getBoolean("HOTSOFT_KEYBOARD_LETTERS")) {
            // Without this parameter, the field keeps whatever input type the layout gave it.
            text.setInputType(InputType.TYPE_CLASS_TEXT);
            text.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }

        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which hideKeyboard does
        // when a lookup starts.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // position is the row index in the current adapter; for example, the third name listed
        // gives 2. This index, not the guest's name, becomes the order's guest number.
        guests.setOnItemClickListener((parent, view, position, id) -> {
            selectedGuestNumber = position;
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        });

        roomButton.setOnClickListener(v -> {
            // The room text is copied before the request starts. Edits made while it runs
            // therefore do not change the room that the result is stored under.
            String lookedUp = text.getText().toString();
            progressBar.setVisibility(View.VISIBLE);
            hideKeyboard();
            // The request body runs on an io thread and the Observer runs on the main thread, so
            // onNext and onError may touch views directly.
            lookup = Observable.create((Subscriber<? super StatusResponse> subscriber) -> {
                try {
                    StatusResponse<List<String>> response;
                    // When the parameter is missing this defaults to false, and the POS-based
                    // inquiry is used.
                    if (DbAPI.Parameters.getBoolean("OBSAVIK_HOTEL_ENABLED", false)) {
                        response = Server.getInstance().getHotelService().obsavikChargeInquiry(lookedUp).execute().body();
                    } else {
                        String posId = "";
                        // With no saved POS, posId stays empty and the inquiry is still sent.
                        if (AccountManager.INSTANCE.getSavedPos() != null) {
                            posId = AccountManager.INSTANCE.getSavedPos().getId();
                        }
                        response = Server.getInstance().getHotelService().hotsoftChargeInquiry(posId, lookedUp).execute().body();
                    }
                    // Retrofit's body() can be null on an unsuccessful HTTP reply. onNext treats a
                    // null response the same as a bad status.
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    // Network and parsing failures arrive in onError. It only hides the spinner
                    // and logs, leaving the guest list and the OK state unchanged.
                    subscriber.onError(ex);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<StatusResponse>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    progressBar.setVisibility(View.GONE);
                    L.e(e);
                }

                @Override
                public void onNext(StatusResponse response) {
                    progressBar.setVisibility(View.GONE);
                    // Only the OK status code counts as success. Any other code, or a null
                    // response, shows a toast and disables OK but leaves the shown list in place.
                    if (response != null && response.getStatusCode() == APIStatus.OK.getCode()) {
                        // A new guest list needs a guest picked from it; an empty or missing
                        // result clears the list and disables OK, so a stale guest list cannot
                        // be charged.
                        if (response.getResult() != null && ((List) response.getResult()).size() > 0) {
                            // ArrayAdapter shows each result element through its toString in a
                            // plain selectable row.
                            guests.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, (List) response.getResult()));
                            room = lookedUp;
                            selectedGuestNumber = -1;
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            guests.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, new ArrayList<>()));
                            Toast.makeText(MainActivity.getInstance(), "No guests found.", Toast.LENGTH_SHORT).show();
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    } else {
                        Toast.makeText(MainActivity.getInstance(), "Error on reaching room info.", Toast.LENGTH_SHORT).show();
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            });

        });

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing keeps onNext and onError from touching views that are being torn down. The
        // null check covers a dialog that never ran a lookup.
        if (lookup != null) {
            lookup.unsubscribe();
            lookup = null;
        }
        super.onDestroyView();
    }

    protected void hideKeyboard() {
        try {
            // getCurrentFocus returns null when nothing in the dialog has focus. There is then no
            // window token to hide the keyboard from, so nothing is done.
            View view = getDialog().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
