/*
 * Shows a dialog that cannot be cancelled, with a Swish QR code for a fixed payment amount fetched
 * from the server. show adds at most one instance under a fixed fragment tag. onCreateDialog
 * inflates the layout, binds the views and wires the three buttons. onStart sizes the window, then
 * loads the QR bitmap on an IO thread and delivers it on the main thread to the image view and the
 * secondary display. Confirm records a SWISH payment, close hands control back to the numpad pay
 * fragment, and the mobile-mode button switches to PaySwishMobileDialog; the bitmap is recycled
 * when the dialog is dismissed.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.network.service.PendingService;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaySwishQrCodeDialog extends DialogFragment {

    // Assigned by PaySwishQrCodeDialog$$ViewInjector
    LinearLayout formHolder;
    ImageView ivQrCode;
    Button btnMobileMode;
    Button btnClose;
    Button btnConfirm;

    /**
     * Set on the main thread when the QR code arrives, and released by recycleBitmap on dismiss.
     */
    private Bitmap bitmap;
    private Decimal amountToPay;

    /**
     * If the framework recreates the fragment, amountToPay is not restored: it is null and the
     * dialog is dismissed in onStart.
     */
    public PaySwishQrCodeDialog() {
    }

    public PaySwishQrCodeDialog(Decimal amountToPay) {
        this.amountToPay = amountToPay;
    }

    /**
     * If a dialog under the same tag is already added, that instance is returned and no second
     * dialog is stacked. If the transaction throws, the error is printed and null is returned.
     */
    public static PaySwishQrCodeDialog show(FragmentManager fm, Decimal amountToPay) {

        PaySwishQrCodeDialog dialog = null;
        try {
            Fragment prev = fm.findFragmentByTag("PaySwishQrCodeDialog");
            if (prev != null && prev.isAdded()) {
                return (PaySwishQrCodeDialog) prev;
            }

            FragmentTransaction ft = fm.beginTransaction();
            dialog = new PaySwishQrCodeDialog(amountToPay);
            ft.add(dialog, "PaySwishQrCodeDialog");
            ft.commit();
        } catch (Exception ex) {
            ex.printStackTrace();;
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.pay_swish_qrcode_dialog, null);
        // Must run before the listeners below are set, since the button fields are null until
        // injected.
        ButterKnife.inject(this, view);

        // Resets the numpad's payment type, focuses its input and tells it the payment was
        // dismissed, then closes this dialog.
        btnClose.setOnClickListener(v -> {
            MainActivity.getInstance().getNumpadPayFragment().setToggledPaymentType();
            MainActivity.getInstance().getNumpadPayFragment().focusOnInputField();
            MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
            dismiss();
        });

        btnConfirm.setOnClickListener(v -> {
            submitForm();
        });

        btnMobileMode.setOnClickListener(v -> {
            // Dismisses first, then opens the mobile dialog with the same amount, so the two
            // dialogs are never shown together.
            dismiss();
            PaySwishMobileDialog.show(MainActivity.getInstance().getSupportFragmentManager(), amountToPay);
        });

        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Both the AlertDialog and the fragment are made non-cancelable, so back and outside taps
        // do nothing and only the buttons close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        setCancelable(false);
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (amountToPay == null) {
            dismiss();
            return;
        }
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // Width is 40% of the screen, truncated by the int cast; for example, 1280 px
                // gives 512 px.
                int width = ((int) (getResources().getDisplayMetrics().widthPixels * 0.4));
                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every onStart, so the QR code is fetched again each time the dialog restarts.
        getPaymentQrCode();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        recycleBitmap();
    }

    private void getPaymentQrCode() {
        // The request runs synchronously on the IO scheduler, and try-with-resources closes the
        // response body after decoding. An empty body yields a null bitmap, which is still
        // emitted.
        Observable.create((Subscriber<? super Bitmap> subscriber) -> {
            try {
                PendingService pendingService = Server.getInstance().getPendingService();
                Bitmap bmp = null;
                try (ResponseBody body = pendingService.swishPaymentQrCode(amountToPay.toDouble(), null).execute().body()) {
                    if (body != null) {
                        bmp = BitmapFactory.decodeStream(body.byteStream());
                    }
                }

                subscriber.onNext(bmp);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onCompleted() { }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the image stays empty and the dialog stays open.
                L.e(e);
            }

            @Override
            public void onNext(Bitmap b) {
                // This runs on the main thread, so it can update the image view and pass the same
                // bitmap to the secondary display.
                bitmap = b;
                ivQrCode.setImageBitmap(bitmap);

                MainActivity.getInstance().sendQrCodeToSecondaryDisplay(bitmap);
            }
        });
    }

    private void submitForm() {
        // Adds the payment for the full amount before dismissing.
        MainActivity.getInstance().getNumpadPayFragment().addPayment(Payment.PaymentType.SWISH, amountToPay);
        dismiss();
    }

    private void recycleBitmap() {
        // The isRecycled check prevents recycling twice, and clearing the field leaves nothing to
        // recycle on a later dismiss.
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
                bitmap = null;
            } catch (Exception e) {
                L.e(e);
            }
        }
    }

}
