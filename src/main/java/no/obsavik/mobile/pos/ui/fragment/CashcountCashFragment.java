/*
 * Shows the cash step of a cash count. render reads the expected cash, counted cash, counted tips
 * and rounding from the count held by the parent dialog. Tapping the cash or tips row opens an
 * entry dialog whose result is written back into that count. Setting the counted cash also splits
 * it into the reserve kept and the cash deposited.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.cashcount.CashcountPaymentType;
import no.obsavik.mobile.pos.data.cashcount.CashcountType;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.CashcountCashDialog;
import no.obsavik.mobile.pos.ui.dialog.CashcountDecimalDialog;
import no.obsavik.mobile.pos.ui.dialog.CashcountDialog;

public class CashcountCashFragment extends Fragment {

    LinearLayout fragmentHolder;

    LinearLayout cashHolder;
    TextView tvCashCalculated;
    TextView tvCashReal;

    LinearLayout tipsHolder;
    TextView tvTipsReal;

    TextView tvRounding;

    Button btnBack;
    Button btnNext;
    Button btnCancel;

    CashcountDialog parent;

    /**
     * A fragment recreated by the system has no parent and shows nothing; the dialog loads the
     * count again on start and opens its first step.
     */
    public CashcountCashFragment() {
    }

    public CashcountCashFragment(CashcountDialog parent) {
        this.parent = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (parent == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.cashcount_step_cash_fragment, container, false);
        ButterKnife.inject(this, rootView);

        render();

        // Counted cash fills the reserve first: with a default reserve of 2000, counting 5000
        // keeps 2000 and deposits 3000, while counting 1500 lowers the reserve to 1500 and
        // deposits 0.
        cashHolder.setOnClickListener(v -> CashcountCashDialog.show(MainActivity.getInstance().getSupportFragmentManager(),
                parent, this, amount -> {
                    parent.getCashcount().setCashReal(amount.toDouble());
                    tvCashReal.setText(amount.toString());

                    double reserve = parent.getReference().getDefaultReserve();
                    double deposit;
                    if (amount.toDouble() >= reserve) {
                        deposit = amount.toDouble() - reserve;
                    } else {
                        reserve = amount.toDouble();
                        deposit = 0;
                    }
                    parent.getCashcount().setReserve(reserve);
                    parent.getCashcount().setDepositCash(deposit);
                }));

        tipsHolder.setOnClickListener(v -> CashcountDecimalDialog.show(MainActivity.getInstance().getSupportFragmentManager(),
                getString(R.string.tip), Decimal.make(parent.getCashcount().getTipsReal()), null, amount -> {
                    parent.getCashcount().setTipsReal(amount.toDouble());
                    tvTipsReal.setText(amount.toString());
                }));

        btnNext.setOnClickListener(v -> {
            // Next goes to step 4 and back to step 2 in the parent's numbering.
            parent.switchFragment(4);
        });

        btnBack.setOnClickListener(v -> {
            parent.switchFragment(2);
        });

        btnCancel.setOnClickListener(v -> parent.closeDialog());

        return rootView;
    }

    /**
     * Only the displayed text changes; nothing is written to the count.
     */
    public void render() {
        List<CashcountType> payments = parent.getCashcount().getPayments();

        Decimal calculatedCash = Decimal.ZERO;
        Decimal realCash = Decimal.make(parent.getCashcount().getCashReal());
        Decimal realTips = Decimal.make(parent.getCashcount().getTipsReal());
        Decimal rounding = Decimal.make(parent.getCashcount().getRoundedAmount());

        if (!payments.isEmpty()) {
            // The loop keeps the last CASH payment's calculated value rather than summing, so with
            // several CASH payments only the final one is shown.
            for (CashcountType payment : payments) {
                if (payment.getType() == CashcountPaymentType.CASH) {
                    calculatedCash = Decimal.make(Utilities.getPrimitive(payment.getCalculated()));
                }
            }
        }
        // When no CASH payment gives a nonzero amount, the start reserve is shown as expected cash
        // instead; e.g. no cash payment and a start reserve of 1000 shows 1000.
        if (calculatedCash.isZero() && parent.getCashcount().getStartReserve() != 0) {
            calculatedCash = Decimal.make(parent.getCashcount().getStartReserve());
        }

        tvCashCalculated.setText(calculatedCash.toString());
        tvCashReal.setText(realCash.toString());
        tvTipsReal.setText(realTips.toString());
        tvRounding.setText(rounding.toString());
    }
}
