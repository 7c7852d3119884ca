/*
 * Shows a dialog that adds a tip to an amount still to pay and hands the resulting total to a
 * listener. The tip is one of three percentages read from parameters or a custom amount typed in.
 * onCreateDialog loads the percentages, fills the labels and keeps the total in step with the
 * custom field. Option clicks go through disableAllOptions and then setOptionViewSelected. These
 * share selectedOption, total and the tips array, so one option at most is highlighted and total
 * always equals leftToPay plus that option's tip. Confirming clears unlock before dismissing, and
 * onDismiss hands the payment back only while unlock is still set.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class AddTipsDialog extends DialogFragment {

    View optionsLayout;

    View option1;

    View option2;

    View option3;

    View optionCustom;

    TextView tvOption1;

    TextView tvOption2;

    TextView tvOption3;

    TextView tvOptionCustom;

    TextView tvOption1Price;

    TextView tvOption2Price;

    TextView tvOption3Price;

    TextView tvOptionCustomPrice;

    View customHolder;

    TextInputLayout tipsLayout;

    TextInputEditText tipsCustom;

    TextView subtotalAmount;

    TextView tipsAmount;

    TextView totalAmount;

    Button btnConfirm;

    /**
     * leftToPay is the base of every calculation. total is derived from it and falls back to it
     * when no option is selected.
     */
    private Decimal leftToPay;
    private Decimal total;

    private AddTipsListener listener;
    /**
     * Null means no option is selected, 0 means the custom option and 1 to 3 mean the percentage
     * options. A click on the option already held here deselects it.
     */
    private Integer selectedOption = null;
    /**
     * Index 0 holds the fallback custom amount, which is absolute, not a percentage. Indexes 1 to
     * 3 hold the configured percentages, so an index matches a selectedOption value.
     */
    private final Double[] tips = new Double[4];
    /**
     * Only the confirm button clears this.
     */
    private boolean unlock = true;



    /**
     * Used when the system recreates the fragment; leftToPay is then null and the dialog closes
     * itself in onCreateDialog.
     */
    public AddTipsDialog() {
    }

    /**
     * leftToPay is the base amount that every tip is added to. onCreateDialog reads it straight
     * away, and closes the dialog when it is null.
     */
    public AddTipsDialog(Decimal leftToPay, AddTipsListener listener) {
        this.leftToPay = leftToPay;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ButterKnife.inject runs before the null check, so the fields are bound even on the path
        // that closes at once. A Dialog must still be returned on that path.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.add_tips_dialog, null);
        ButterKnife.inject(this, dialogView);
        if (leftToPay == null) {
            dismiss();
            return builder.create();
        }

        // Initial attributes
        total = Decimal.make(leftToPay.toDouble());
        tips[0] = 1d;
        // A stored parameter that Double.valueOf cannot parse throws NumberFormatException out of
        // onCreateDialog.
        tips[1] = Double.valueOf(DbAPI.Parameters.getString("WEBSHOP_TIPS_OPTION_1", "5"));
        tips[2] = Double.valueOf(DbAPI.Parameters.getString("WEBSHOP_TIPS_OPTION_2", "10"));
        tips[3] = Double.valueOf(DbAPI.Parameters.getString("WEBSHOP_TIPS_OPTION_3", "15"));

        // pretifyDouble drops the fraction from whole percentages. For example, when the
        // BigDecimal is 5.0 the label reads 5%, and 12.5 stays 12.5%.
        tvOption1.setText(String.format("%s%%", pretifyDouble(Decimal.make(tips[1]).toBigDecimal())));
        tvOption2.setText(String.format("%s%%", pretifyDouble(Decimal.make(tips[2]).toBigDecimal())));
        tvOption3.setText(String.format("%s%%", pretifyDouble(Decimal.make(tips[3]).toBigDecimal())));

        // These amounts use the same calculateDiscount call that setOptionViewSelected uses. The
        // price shown for an option therefore matches what selecting it adds.
        tvOption1Price.setText(String.format("%s %s", Discount.calculateDiscount(this.leftToPay, Decimal.make(tips[1])), getCurrency()));
        tvOption2Price.setText(String.format("%s %s", Discount.calculateDiscount(this.leftToPay, Decimal.make(tips[2])), getCurrency()));
        tvOption3Price.setText(String.format("%s %s", Discount.calculateDiscount(this.leftToPay, Decimal.make(tips[3])), getCurrency()));
        tvOptionCustomPrice.setText(String.format("%s %s", Decimal.make(tips[0]), getCurrency()));

        // Until an option is chosen, the tip is zero and the subtotal and total show the same
        // amount.
        subtotalAmount.setText(total.toString());
        tipsAmount.setText(Decimal.ZERO.toString());
        totalAmount.setText(total.toString());
        // The text is set before the watcher below is attached, so this first value does not
        // trigger a recalculation.
        tipsCustom.setText(Decimal.ONE.toString());

        tipsCustom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // This runs on every edit of the custom field. If parsing throws, for example on text
            // that is not a number, tips[0] is used instead. With leftToPay 200 and the text 30,
            // the tip is 30 and the total 230.
            @Override
            public void afterTextChanged(Editable editable) {
                Decimal customValue;
                try {
                    customValue = Decimal.make(tipsCustom.getText().toString());
                } catch (Exception e) {
                    customValue = Decimal.make(tips[0]);
                }

                total = AddTipsDialog.this.leftToPay.add(customValue);
                tvOptionCustomPrice.setText(String.format("%s %s", customValue, getCurrency()));
                tipsAmount.setText(customValue.toString());
                totalAmount.setText(total.toString());
            }
        });

        // onComplete receives total, which is leftToPay plus the chosen tip, not the tip alone.
        // unlock is cleared before dismiss so that onDismiss, which follows from it, skips handing
        // the payment back.
        btnConfirm.setOnClickListener(view -> {
            if (listener != null) {
                listener.onComplete(total);
            }
            unlock = false;
            dismiss();
        });

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean isScreenSizeNormal = Utilities.isScreenLayoutNormal();
        // The dialog takes 80% of the screen width. On a 1280 px wide screen that gives 1024 px.
        if (!isScreenSizeNormal) { // Widen the dialog on non-normal screen layouts
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int width = (int) (displaymetrics.widthPixels * 0.80);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Gives focus to the options layout, so the custom text field does not start out focused.
        optionsLayout.requestFocus();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Every click first gives all four options the unselected look. setOptionViewSelected then
     * highlights the clicked one again, unless the click deselects it. For example, clicking
     * option 2 twice first adds its tip and then restores total to leftToPay with a zero tip.
     */
    public void onClickTipsOption(View button) {
        disableAllOptions();
        switch (button.getId()) {
            case R.id.ll_option1:
                setOptionViewSelected(1, option1, tvOption1, tvOption1Price);
                break;
            case R.id.ll_option2:
                setOptionViewSelected(2, option2, tvOption2, tvOption2Price);
                break;
            case R.id.ll_option3:
                setOptionViewSelected(3, option3, tvOption3, tvOption3Price);
                break;
            case R.id.ll_option_custom:
                // When custom is already selected, this click deselects it, so the field stays
                // hidden. Otherwise the field is shown and its text is selected, so typing
                // replaces the whole value.
                if (selectedOption != null && selectedOption.equals(0)) {
                    customHolder.setVisibility(View.GONE);
                } else {
                    customHolder.setVisibility(View.VISIBLE);
                    tipsCustom.requestFocus();
                    tipsCustom.requestFocusFromTouch();
                    tipsCustom.selectAll();
                    Utilities.showSoftKeyboard(getActivity());
                }
                // Unlike the percentage options, the custom tip is read from the text field. An
                // unparseable value falls back to the starting custom value.
                setOptionViewSelected(0, optionCustom, tvOptionCustom, tvOptionCustomPrice);
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached when the dialog closes without confirming. The pending payment is handed back to
        // the numpad pay fragment, unless the screen is being destroyed and its pay page with it.
        if (unlock && MainActivity.getInstance() != null) {
            MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
        }
    }

    /**
     * Changes only the look and hides the custom field. selectedOption and total are left for
     * setOptionViewSelected to update.
     */
    private void disableAllOptions() {
        option1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_white_with_border));
        option2.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_white_with_border));
        option3.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_white_with_border));
        optionCustom.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_white_with_border));

        tvOption1.setTextColor(Color.BLACK);
        tvOption2.setTextColor(Color.BLACK);
        tvOption3.setTextColor(Color.BLACK);
        tvOptionCustom.setTextColor(Color.BLACK);
        int grey = Color.parseColor("#FF757575");
        tvOption1Price.setTextColor(grey);
        tvOption2Price.setTextColor(grey);
        tvOption3Price.setTextColor(grey);
        tvOptionCustomPrice.setTextColor(grey);

        customHolder.setVisibility(View.GONE);
    }

    /**
     * When the option passed in is already selected, this clears the selection and drops the tip.
     * Otherwise it highlights the option and recomputes total as leftToPay plus its tip. Callers
     * must call disableAllOptions first, because this method never removes another option's
     * highlight.
     */
    private void setOptionViewSelected(Integer option, View optionView, TextView optionTextView, TextView optionPriceTextView) {
        if (selectedOption != null && selectedOption.equals(option)) {
            selectedOption = null;
            total = leftToPay;
            tipsAmount.setText(Decimal.ZERO.toString());
            totalAmount.setText(total.toString());
        } else {
            optionView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.top_bar_blue_button));
            optionTextView.setTextColor(Color.WHITE);
            optionPriceTextView.setTextColor(Color.WHITE);

            selectedOption = option;
            Decimal tipsDecimal;
            // tips is indexed by the option number, so option must lie between 0 and 3.
            if (option > 0) {
                tipsDecimal = Discount.calculateDiscount(leftToPay, Decimal.make(tips[option]));
            } else {
                try {
                    tipsDecimal = Decimal.make(tipsCustom.getText().toString());
                } catch (Exception e) {
                    tipsDecimal = Decimal.make(tips[0]);
                }
            }
            total = leftToPay.add(tipsDecimal);
            tipsAmount.setText(tipsDecimal.toString());
            totalAmount.setText(total.toString());
        }
    }

    /**
     * A zero remainder modulo 1 means a whole number. Scale 0 then only trims trailing zeros, and
     * HALF_UP never has a fraction to round. For example, 10.00 becomes 10 and 12.5 stays 12.5.
     * toPlainString keeps values such as 1E+1 in plain digits.
     */
    private String pretifyDouble(BigDecimal value) {
        if (value.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
            return value.setScale(0, RoundingMode.HALF_UP).toPlainString();
        }
        return value.toPlainString();
    }

    /**
     * The currency parameter is read again on each call and trimmed, so the "%s %s" format gets
     * exactly one space before it.
     */
    private String getCurrency() {
        return DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK").trim();
    }

    public interface AddTipsListener {
        void onComplete(Decimal tips);
    }
}
