/*
 * Shows the cash count step where the counted cash is split between a reserve and a deposit, and
 * the payment totals are listed by type. render reads the parent dialog's cash count, sums each
 * payment's calculated amount by type, writes the start reserve, reserve and deposit into their
 * text views and fills the list with every non-zero total. Tapping the reserve or deposit row
 * opens a number dialog; the entered amount is capped at the real cash, the other amount becomes
 * the remainder, and both are written back to the shared cash count and the text views. Next, Back
 * and Cancel hand control to the parent dialog.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.cashcount.CashcountType;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.CashcountItemListAdapter;
import no.obsavik.mobile.pos.ui.dialog.CashcountDecimalDialog;
import no.obsavik.mobile.pos.ui.dialog.CashcountDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.CashcountItem;

public class CashcountVariousFragment extends Fragment {

    LinearLayout fragmentHolder;

    LinearLayout startReserveHolder;

    LinearLayout reserveHolder;

    LinearLayout depositHolder;

    TextView tvStartReserve;

    TextView tvReserve;

    TextView tvDeposit;

    LinearLayout variousHolder;

    ListView lvVarious;

    Button btnBack;

    Button btnNext;

    Button btnCancel;

    CashcountItemListAdapter adapter;

    /**
     * Owns the shared cash count and the step switching; everything this page reads or edits goes
     * through it.
     */
    CashcountDialog parent;

    /**
     * A fragment recreated by the system has no parent and shows nothing; the dialog loads the
     * count again on start and opens its first step.
     */
    public CashcountVariousFragment() {
    }

    public CashcountVariousFragment(final CashcountDialog parent) {
        this.parent = parent;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (parent == null) {
            return null;
        }
        final View view = inflater.inflate(R.layout.cashcount_step_various_fragment, container, false);
        ButterKnife.inject(this, view);

        // render runs right after binding because it writes into the bound text views and the list
        // view.
        render();

        // The handlers read the cash count each time they run, so they use the values current at
        // the tap, not those at view creation.
        reserveHolder.setOnClickListener(v -> {
            // The number dialog opens with the current reserve and the real cash amount; its
            // callback receives the entered decimal.
            CashcountDecimalDialog.show(MainActivity.getInstance().getSupportFragmentManager(), getString(R.string.reserve), Decimal.make(parent.getCashcount().getReserve()),
                    Decimal.make(parent.getCashcount().getCashReal()), decimal -> {
                        double newReserve = decimal.toDouble();
                        double newDeposit;

                        // In both branches reserve and deposit add up to the real cash. With real
                        // cash 1000, an entry of 300 gives reserve 300 and deposit 700; an entry
                        // of 1200 is cut to reserve 1000 and deposit 0, and an error dialog is
                        // shown.
                        if (newReserve > parent.getCashcount().getCashReal()) {
                            newReserve = parent.getCashcount().getCashReal();
                            newDeposit = 0d;

                            new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(R.string.error_generic).setContentText(getString(R.string.not_enough_cash)).setConfirmText(getString(R.string.ok))
                                    .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                                    .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation).show();
                        }
                        else {
                            newDeposit = parent.getCashcount().getCashReal() - newReserve;

                            if (newDeposit < 0) {
                                newDeposit = 0;
                            }
                        }

                        // Both values are stored together so the cash count and the two text views
                        // stay consistent with each other.
                        parent.getCashcount().setReserve(newReserve);
                        parent.getCashcount().setDepositCash(newDeposit);

                        tvReserve.setText(Decimal.make(newReserve).toString());
                        tvDeposit.setText(Decimal.make(newDeposit).toString());
                    });
        });

        depositHolder.setOnClickListener(v -> {
            CashcountDecimalDialog.show(MainActivity.getInstance().getSupportFragmentManager(), getString(R.string.deposit), Decimal.make(parent.getCashcount().getDepositCash()),
                    Decimal.make(parent.getCashcount().getCashReal()), (decimal) -> {
                        double newDeposit = decimal.toDouble();
                        double newReserve;

                        // Mirror of the reserve handler with the roles swapped: an entry of 400
                        // against real cash 1000 leaves reserve 600, and an entry over the real
                        // cash sets the deposit to all of it and the reserve to 0.
                        if (newDeposit > parent.getCashcount().getCashReal()) {
                            newDeposit = parent.getCashcount().getCashReal();
                            newReserve = 0d;

                            new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(R.string.error_generic).setContentText(getString(R.string.not_enough_cash)).setConfirmText(getString(R.string.ok))
                                    .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                                    .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation).show();
                        }
                        else {
                            newReserve = parent.getCashcount().getCashReal() - newDeposit;

                            if (newReserve < 0) {
                                newReserve = 0;
                            }
                        }

                        parent.getCashcount().setReserve(newReserve);
                        parent.getCashcount().setDepositCash(newDeposit);

                        tvReserve.setText(Decimal.make(newReserve).toString());
                        tvDeposit.setText(Decimal.make(newDeposit).toString());
                    });
        });

        // Steps are numbered by the parent dialog; this page goes forward to step 5 and back to
        // step 3 without saving anything itself, since every edit is already in the shared cash
        // count.
        btnNext.setOnClickListener(v -> parent.switchFragment(5));

        btnBack.setOnClickListener(v -> parent.switchFragment(3));

        btnCancel.setOnClickListener(v -> parent.closeDialog());

        return view;
    }

    /**
     * Requires the views to be bound and the parent to be set, since it reads the cash count and
     * writes the text views and the list.
     */
    public void render() {
        List<CashcountType> items = parent.getCashcount().getPayments();
        List<CustomPaymentType> customPaymentTypes = DbAPI.getCustomPaymentTypes();

        Map<Integer, Double> customPayments = new HashMap<>();
        // The giftcard total starts from the cash count's used prepaid amount rather than from the
        // payment list; every other total starts at zero and is summed below.
        double giftcard = parent.getCashcount().getUsedPrepaid();
        double cheque = 0d;
        double vipps = 0d;
        double bonus = 0d;
        double external = 0d;
        double hotel = 0d;
        double klarna = 0d;
        double swish = 0d;
        double sumup = 0d;
        double sumupOnline = 0d;
        double solralioOnline = 0d;
        double netsEasy = 0d;
        double frontGo = 0d;

        // Each payment adds its calculated amount, turned into a double by getPrimitive, to the
        // total of its type; a type without a case here is left out of every total.
        for (CashcountType item : items) {

            switch (item.getType()) {
                case CHEQUE: {
                    cheque += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case VIPPS: {
                    vipps += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case HOTEL: {
                    hotel += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case BONUS: {
                    bonus += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case EXTERNAL_GIFTCARD: {
                    external += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case KLARNA: {
                    klarna += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case SWISH: {
                    swish += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case SUMUP: {
                    sumup += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case SUMUP_ONLINE: {
                    sumupOnline += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case SOLRALIO_ONLINE: {
                    solralioOnline += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case NETS_EASY: {
                    netsEasy += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case FRONT_GO: {
                    frontGo += Utilities.getPrimitive(item.getCalculated());
                    break;
                }
                case CUSTOM: {
                    // Custom payments are summed per custom type id: two items of id 7 for 50 and
                    // 25 leave 75 under key 7.
                    double sum = Utilities.getPrimitive(customPayments.containsKey(item.getCustomType()) ? customPayments.get(item.getCustomType()) : 0d);
                    sum += Utilities.getPrimitive(item.getCalculated());

                    customPayments.put(item.getCustomType(), sum);
                    break;
                }
            }
        }

        // With no real cash there is nothing to split, so reserve and deposit are reset to zero
        // before they are displayed.
        if (parent.getCashcount().getCashReal() == 0) {
            parent.getCashcount().setReserve(0);
            parent.getCashcount().setDepositCash(0);
        }

        parent.getCashcount().getReserve();
        parent.getCashcount().getDepositCash();

        tvStartReserve.setText(Decimal.make(parent.getCashcount().getStartReserve()).toString());
        tvReserve.setText(Decimal.make(parent.getCashcount().getReserve()).toString());
        tvDeposit.setText(Decimal.make(parent.getCashcount().getDepositCash()).toString());

        // The rows follow this fixed order, then the custom types. addItem drops any total that is
        // zero, so a type with no payments gets no row.
        List<CashcountItem> cashcountItems = new ArrayList<>();

        addItem(cashcountItems, "Giftcard", Decimal.make(giftcard));
        addItem(cashcountItems, "Cheque", Decimal.make(cheque));
        addItem(cashcountItems, "Vipps", Decimal.make(vipps));
        addItem(cashcountItems, "Bonus", Decimal.make(bonus));
        addItem(cashcountItems, "External", Decimal.make(external));
        addItem(cashcountItems, "Hotel", Decimal.make(hotel));
        addItem(cashcountItems, "Klarna", Decimal.make(klarna));
        addItem(cashcountItems, "Swish", Decimal.make(swish));
        addItem(cashcountItems, "Sumup", Decimal.make(sumup));
        addItem(cashcountItems, "Sumup Online", Decimal.make(sumupOnline));
        addItem(cashcountItems, "Solralio Online", Decimal.make(solralioOnline));
        addItem(cashcountItems, "Nets Easy", Decimal.make(netsEasy));
        addItem(cashcountItems, "Front Go", Decimal.make(frontGo));

        // Custom rows follow the order of the stored custom types, and a summed id with no stored
        // type of that id gets no row.
        for (CustomPaymentType type : customPaymentTypes) {
            for (Integer id : customPayments.keySet()) {
                if (id.equals(type.getId()))
                    addItem(cashcountItems, type.getName(), Decimal.make(Utilities.getPrimitive(customPayments.get(id))));
            }
        }

        // When every total is zero, the whole list section is hidden.
        if (cashcountItems.isEmpty()) {
            variousHolder.setVisibility(View.GONE);
        }
        else {
            variousHolder.setVisibility(View.VISIBLE);

            // The adapter is built once with this call's list. Later calls refill it with the
            // newly built list, and the list view, which may be a new one, gets it every time.
            if (adapter == null) {
                adapter = new CashcountItemListAdapter(MainActivity.getInstance(), 0, cashcountItems);
            }
            else {
                adapter.clear();
                adapter.addAll(cashcountItems);
            }
            lvVarious.setAdapter(adapter);
        }

    }

    /**
     * Appends a row with the given label and amount only when the amount is non-zero, so the list
     * shows just the types that were used.
     */
    private void addItem(final List<CashcountItem> items, final String type, final Decimal amount) {
        if (amount.isZero()) {
            return;
        }

        CashcountItem item = new CashcountItem();
        item.setType(type);
        item.setAmount(amount);

        items.add(item);
    }
}
