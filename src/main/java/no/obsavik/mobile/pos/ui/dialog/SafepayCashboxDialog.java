/*
 * Runs a cash payment on a networked cashbox terminal, showing its progress in a fixed,
 * non-cancelable dialog. The first onStart with an amount calls process(), which posts the order's
 * payment request to the terminal on an IO thread and handles the reply on the main thread. A
 * successful reply notifies the listener and closes the dialog. The cancel button instead posts a
 * cancel request for the same order and closes at once. Both paths write status lines through
 * appendLine, which collects text in the shared content buffer and redraws the scrolling text
 * view.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.cashbox.safepay.SafepayCancelRequest;
import no.obsavik.mobile.pos.hardware.cashbox.safepay.SafepayCashRequest;
import no.obsavik.mobile.pos.hardware.cashbox.safepay.SafepayCashResponse;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.EnvironmentMode;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SafepayCashboxDialog extends DialogFragment {

    public interface SafepayCashboxDialogListener {
        void onComplete();
    }

    TextView textView;
    Button cancelButton;
    TextView amountTextView;
    OkHttpClient client;
    /**
     * Status text collected so far. It is shown in upper case but stored as written, and it is
     * cleared only through setContent.
     */
    String content = "";
    Decimal amount;
    SafepayCashboxDialogListener listener;
    /**
     * Set once the payment request has been sent, so that later onStart calls on the same instance
     * do not send it again.
     */
    private boolean processStarted = false;

    /**
     * amount may be null; onStart then shows no amount and sends no request.
     */
    public SafepayCashboxDialog(Decimal amount, SafepayCashboxDialogListener listener) {
        this.amount = amount;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View inflater_view = inflater.inflate(R.layout.cashbox_dialog, null);

        builder.setView(inflater_view);
        AlertDialog result = builder.create();
        // Back presses and outside taps cannot close the dialog, so it closes only on success or
        // through the cancel button.
        result.setCancelable(false);
        result.setCanceledOnTouchOutside(false);

        textView = inflater_view.findViewById(R.id.cashbox_text_view);
        textView.setText(content);
        cancelButton = inflater_view.findViewById(R.id.cashbox_cancel_button);
        amountTextView = inflater_view.findViewById(R.id.cashbox_amount);
        this.setCancelable(false);
        // Built here, before onStart uses it in process() or cancel().
        client = getClient();
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // The window is set to 40% of the screen width and 70% of its height. For example,
                // a 1920 x 1200 display gives 768 x 840 pixels.
                int widthDialog = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
                int heightDialog = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
                getDialog().getWindow().setLayout(widthDialog, heightDialog);
                UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Clearing the buffer first means "Canceling.." starts a fresh log. The cancel request
        // runs in the background while the dialog closes, and the pay and cart screens are reset
        // without waiting for its reply.
        cancelButton.setOnClickListener((View view) -> {
            setContent("");
            cancel();
            dismissAllowingStateLoss();
            if (MainActivity.getInstance().getNumpadPayFragment() != null) {
                MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
            }
            if (MainActivity.getInstance().getCartFragment() != null) {
                MainActivity.getInstance().getCartFragment().refreshCart();
            }
        });
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        textView.setMovementMethod(new ScrollingMovementMethod());
        // Only the first onStart with an amount sends the process request, so coming back to the
        // dialog after it was stopped does not send the payment request again.
        if (amount != null) {
            displayAmount(amount.toString());
            if (!processStarted) {
                processStarted = true;
                process();
            }
        }
    }

    private void process() {
        appendLine("Processing..");
        // Emits exactly one value, a parsed response or null, which the main-thread observer turns
        // into a status line.
        Observable.create(o -> {
            try {
                SafepayCashRequest request = new SafepayCashRequest();
                request.setUuid(Cart.INSTANCE.getOrder().getUuid());
                request.setCurrency(DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK"));
                // amount is sent in minor units
                request.setAmount(amount.multiply(Decimal.HUNDRED).toInteger());

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Json.toJson(request));
                // The terminal address comes from the CASHBOX_IP parameter, and the request always
                // uses plain HTTP on the /process path.
                Request req = new Request.Builder().url("http://" + DbAPI.Parameters.getString("CASHBOX_IP") + "/process").post(body).build();
                // Stays null when the response is not 2xx or the call throws; onNext then reports
                // "Communication error".
                SafepayCashResponse data = null;
                try {
                    // Blocks the IO thread until the terminal answers, since getClient sets no
                    // read timeout.
                    Response response = client.newCall(req).execute();
                    if (response.isSuccessful()) {
                        String rStringResults = response.body().string();
                        data = Json.fromJson(rStringResults, SafepayCashResponse.class);
                    }
                } catch (Exception e) {
                    L.e(e);
                }
                o.onNext(data);
                o.onCompleted();
            } catch (Exception e) {
                o.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                L.e(e);
                appendLine("Communication error");
            }

            @Override
            public void onNext(Object o) {
                if (o != null) {
                    SafepayCashResponse data = (SafepayCashResponse) o;
                    if (data.isSuccess()) {
                        appendLine("OK");
                        if (listener != null) {
                            listener.onComplete();
                        }
                        // The listener runs before the dismiss, while the dialog is still shown.
                        SafepayCashboxDialog.this.dismiss();
                    } else {
                        // A terminal refusal keeps the dialog open with its error message; the
                        // cashier can only leave through cancel.
                        appendLine(data.getErrorMessage());
                    }
                } else {
                    appendLine("Communication error");
                }
            }
        });
    }

    private void cancel() {
        appendLine("Canceling..");
        // Targets the same order uuid as process(), so the terminal can match the cancel to the
        // open payment.
        Observable.create(o -> {
            try {
                SafepayCancelRequest request = new SafepayCancelRequest();
                request.setUuid(Cart.INSTANCE.getOrder().getUuid());

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Json.toJson(request));
                Request req = new Request.Builder().url("http://" + DbAPI.Parameters.getString("CASHBOX_IP") + "/cancel").post(body).build();
                Response response = client.newCall(req).execute();
                // A non-2xx reply goes to onError, so onNext only ever receives Message.OK.
                if (response.isSuccessful()) {
                    o.onNext(Message.OK);
                    o.onCompleted();
                } else {
                    o.onError(new Exception("Communication error"));
                }
            } catch (Exception e) {
                o.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                L.e(e);
                appendLine("Communication error");
            }

            @Override
            public void onNext(Object o) {
                Message data = (Message) o;
                if (Message.OK == data) {
                    appendLine("Operation was canceled");
                }
            }
        });
    }

    public void appendLine(String text) {
        // The buffer is changed on the calling thread; only the view update is posted to the UI
        // thread.
        content += text + "\n";
        MainActivity.getInstance().runOnUiThread(() -> {
            try {
                if (textView != null) {
                    // The view shows an upper-cased copy, while content keeps the original text
                    // for later appends.
                    textView.setText(content.toUpperCase());
                    final Layout layout = textView.getLayout();
                    if (layout != null) {
                        // Line top at index lineCount is the bottom of the last line, so the delta
                        // is how far the text overflows the view. For example, 600 px of text in a
                        // 400 px view scrolls to 200. Short text gives a negative value, which is
                        // clamped to 0.
                        int scrollDelta = layout.getLineTop(textView.getLineCount()) - textView.getHeight();
                        textView.scrollTo(0, Math.max(scrollDelta, 0));
                    }
                }
            } catch (Exception ex) {
                L.e("appendLine", "error", ex);
            }
        });
    }

    public void displayAmount(String amount) {
        if (amount != null) {
            // Prefixes the localized label, so 12.50 shows as the label followed by ": 12.50".
            amountTextView.setText(getString(R.string.amount) + ": " + amount);
        }
    }

    private OkHttpClient getClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Full request and response bodies are logged through L.d only in debug builds or TEST
        // mode.
        if (ObsavikPOSApplication.debug || ObsavikPOSApplication.mode == EnvironmentMode.TEST) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(L::d);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(logging);
        }
        builder.connectTimeout(30, TimeUnit.SECONDS);
        // Zero disables the read timeout, so a payment can wait on the terminal as long as it
        // takes.
        builder.readTimeout(0, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Only replaces the buffer; the view changes on the next appendLine.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
