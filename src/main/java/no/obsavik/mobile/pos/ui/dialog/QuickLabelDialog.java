/*
 * Collects a vendor id, a category id and a quantity, then fetches that many quick labels from the
 * report service and prints them. OK is handled in onStart by replacing the positive button's
 * listener, so the dialog stays open while input is validated and the request runs. onOkClick
 * requests one label per unit of quantity on an IO thread, posts progress to the UI thread, and
 * merges the responses into one JSON object. On the main thread, the result's epl strings are sent
 * to the printer in batches, and the user is then asked whether to print a report of the whole
 * object. The requestRunning flag guards against a second request while one is in flight.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuickLabelDialog extends DialogFragment {

    /**
     * Unlike PumpChangeStatusDialog.show, this does not check for an existing dialog with the same
     * tag before showing.
     */
    public static void showDialog(FragmentManager fragmentManager) {
        QuickLabelDialog dialog = new QuickLabelDialog();
        dialog.show(fragmentManager, "QUICK_LABEL_DIALOG");
    }

    TextView textTitle;
    EditText vendorField;
    EditText categoryField;
    EditText qtyField;
    LinearLayout progressBarHolder;
    ProgressBar progressBar;
    TextView progressPercent;
    /**
     * Set just before the request starts. It is cleared by onCompleted, onError and the
     * null-result branch of onNext.
     */
    private boolean requestRunning;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.quick_label_dialog, null);
        ButterKnife.inject(this, layout);
        builder.setView(layout)
                .setNegativeButton(R.string.cancel, (dialog, id) -> getDialog().dismiss())
                .setPositiveButton(R.string.ok, null);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // getButton returns the button only once the dialog has been created and shown, which
            // is why this is done in onStart rather than onCreateDialog.
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                // onOkClick returns false on every path, so closing after a successful request
                // happens in the observer's onNext instead.
                if (onOkClick()) dialog.dismiss();
            });
        }
        textTitle.setText(R.string.quick_labels);
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private boolean onOkClick() {
        // Ignores taps while a request is in flight, so a double tap does not start a second run.
        if (requestRunning) return false;
        if (!isValidUserInput(getTrimmedText(vendorField),
                getTrimmedText(categoryField),
                getTrimmedText(qtyField)))
            return false;
        // The pattern checks for digits only; a digit string too long for an int is rejected
        // here.
        final int qty;
        try {
            qty = Integer.parseInt(getTrimmedText(qtyField));
        } catch (NumberFormatException e) {
            Toast.makeText(MainActivity.getInstance(), "Qty is not valid", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Set on the main thread before subscribing, so a tap that arrives before the background
        // work starts is already blocked.
        requestRunning = true;
        progressBarHolder.setVisibility(View.VISIBLE);
        // The loop reports progress i for i from 0 to qty - 1, so the bar stops one step short of
        // max. For example, qty 4 shows 0%, 25%, 50% and 75% before the holder is hidden.
        progressBar.setMax(qty);
        progressBar.setProgress(0);
        progressPercent.setText("");
        Observable.<JsonObject>create(subscriber -> {
            JsonObject jsonResponse = null;
            JsonArray jsonArrayProducts = new JsonArray();
            JsonArray jsonArrayEpl = new JsonArray();
            JsonObject jsonObjectShop = null, jsonObjectCategory = null, jsonObjectVendor = null;
            try {
                // Each pass makes one synchronous server call on the IO thread and re-reads the
                // trimmed field texts, so n labels cost n round trips.
                for (int i = 0; i < qty; i++) {
                    JsonObject labelResponse = Server.getInstance().getReportService().quickLabels(getTrimmedText(vendorField),
                            getTrimmedText(categoryField)).execute().body();
                    // A null body ends the run with a null emission and no onCompleted. onNext's
                    // null branch then clears requestRunning and shows the failure toast.
                    if (labelResponse == null) {
                        subscriber.onNext(labelResponse);
                        return;
                    }
                    // Shop, vendor and category are overwritten on every pass, so the merged
                    // object carries the values from the last response.
                    jsonObjectShop = labelResponse.getAsJsonObject("shop");
                    jsonObjectVendor = labelResponse.getAsJsonObject("vendor");
                    jsonObjectCategory = labelResponse.getAsJsonObject("category");
                    jsonArrayProducts.addAll(labelResponse.getAsJsonArray("products"));
                    jsonArrayEpl.add(labelResponse.get("epl"));
                    // Example: with qty 3 and i = 1, progress is 1 / 3 * 100 ≈ 33.33, which
                    // HALF_UP rounds to 33.
                    final double progress = (double) i / qty * 100;
                    final int finalI = i;
                    final int progressRounded = BigDecimal.valueOf(progress).setScale(0, RoundingMode.HALF_UP).intValue();
                    MainActivity.getInstance().runOnUiThread(() -> {
                        progressBar.setProgress(finalI);
                        progressPercent.setText(progressRounded + "%");
                    });
                }
                // The merged object is built only when the product count equals qty. For example,
                // qty 3 with one product per response gives 3 and passes, while any other total
                // emits null and takes the failure branch.
                if (jsonArrayProducts.size() == qty) {
                    jsonResponse = new JsonObject();
                    jsonResponse.add("shop", jsonObjectShop);
                    jsonResponse.add("vendor", jsonObjectVendor);
                    jsonResponse.add("category", jsonObjectCategory);
                    jsonResponse.add("products", jsonArrayProducts);
                    jsonResponse.add("epl", jsonArrayEpl);
                }
                subscriber.onNext(jsonResponse);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onCompleted() {
                requestRunning = false;
                progressBarHolder.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                requestRunning = false;
                L.e(e);
                Toast.makeText(MainActivity.getInstance(), "Coudnt create quick labels", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                // A non-null object means every request succeeded and the product count matched
                // qty.
                if (jsonObject != null) {
                    AlertDialog dialog = (AlertDialog) getDialog();
                    if (dialog != null) dialog.dismiss();

                    final JsonArray jsonArray = jsonObject.getAsJsonArray("epl");
                    if (jsonArray != null) {
                        int i = 1;
                        StringBuilder builder = new StringBuilder();
                        // Labels go to the printer in batches of ten, plus the remainder at the end
                        for (JsonElement element : jsonArray) {
                            builder = builder.append(element.getAsString());
                            // Example: 23 epl strings are sent as three print jobs, after elements
                            // 10 and 20 and after the last one (23).
                            if (i % 10 == 0 || i == jsonArray.size()) {
                                PrintService.sendLabelToPrinter(MainActivity.getInstance(), builder.toString());
                                builder = new StringBuilder();
                            }
                            i++;
                        }

                    }
                    // Offers to print a report built from the full merged JSON, for the current
                    // shop and the logged-in user.
                    Dialog dlg = new AlertDialog.Builder(MainActivity.getInstance())
                            .setMessage(R.string.print_receipt)
                            .setPositiveButton(R.string.yes,
                                    (dialogInterface, which) -> {
                                        // When the WAITING_FOR_RECEIPTS parameter is true, the
                                        // waiting dialog is shown before the report is sent.
                                        if (DbAPI.Parameters.getBoolean("WAITING_FOR_RECEIPTS", false)) {
                                            MainActivity.getInstance().showWaitingForReceiptsDialog(1);
                                        }
                                        PrintService.sendReportToPrinter(MainActivity.getInstance(), 17, MainActivity.getInstance().getString(R.string.quick_labels), jsonObject.toString(), AppConfig.getState().getShop(), AccountManager.INSTANCE.getAccount().getUserId());
                                    })
                            .setNegativeButton(R.string.no,
                                    (dialogInterface, which) -> dialogInterface.dismiss()).create();
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.show();
                } else {
                    requestRunning = false;
                    Toast.makeText(MainActivity.getInstance(), "Coudnt create quick labels", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The caller dismisses only on true. The request's observer closes the dialog itself.
        return false;
    }

    /**
     * Checks run in order and stop at the first failure, which gets its own toast. Because the
     * patterns use +, empty fields fail, and qty must consist only of the digits 0-9. Vendor id is
     * limited to 15 characters and category id to 5.
     */
    private boolean isValidUserInput(String vendorId, String categoryId, String qty) {
        final Pattern alphaNumericPattern = Pattern.compile("^[a-zA-Z0-9]+$");
        final Pattern integerPattern = Pattern.compile("^[0-9]+$");
        if (!alphaNumericPattern.matcher(vendorId).matches()) {
            Toast.makeText(MainActivity.getInstance(), "Vendor Id is not valid", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!alphaNumericPattern.matcher(categoryId).matches()) {
            Toast.makeText(MainActivity.getInstance(), "Category Id is not valid", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!integerPattern.matcher(qty).matches()) {
            Toast.makeText(MainActivity.getInstance(), "Qty is not valid", Toast.LENGTH_SHORT).show();
            return false;
        } else if (vendorId.length() > 15) {
            Toast.makeText(MainActivity.getInstance(), "Vendor Id max 15 characters", Toast.LENGTH_SHORT).show();
            return false;
        } else if (categoryId.length() > 5) {
            Toast.makeText(MainActivity.getInstance(), "Category Id max 5 characters", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private String getTrimmedText(EditText editText) {
        // All three inputs are trimmed before validation and use, so surrounding spaces never fail
        // the patterns.
        return editText.getText().toString().trim();
    }

}
