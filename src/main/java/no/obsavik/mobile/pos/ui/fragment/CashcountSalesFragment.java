/*
 * Shows the read-only summary step of a cash count: sales, VAT per rate, prepaid vouchers,
 * refunds, order count, invoice sales and expenditure. onCreateView inflates the layout, binds the
 * holders, wires the next and cancel buttons to the parent dialog and calls render. render builds
 * each row by inflating a header or item layout and appending it to one of three holder layouts.
 * All figures come from the Cashcount held by the parent CashcountDialog.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Comparator;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.cashcount.Cashcount;
import no.obsavik.mobile.pos.data.cashcount.CashcountVat;
import no.obsavik.mobile.pos.ui.dialog.CashcountDialog;

public class CashcountSalesFragment extends Fragment {

    @InjectView(R.id.fragment_holder) LinearLayout fragmentHolder;

    @InjectView(R.id.sales_holder) LinearLayout salesHolder;
    @InjectView(R.id.invoice_holder) LinearLayout invoiceHolder;
    @InjectView(R.id.expenditure_holder) LinearLayout expenditureHolder;

    @InjectView(R.id.button_next) Button btnNext;
    @InjectView(R.id.button_cancel) Button btnCancel;

    /**
     * Owning dialog that supplies the count and handles next and cancel; it is null only after the
     * no-argument constructor.
     */
    CashcountDialog parent;

    /**
     * A fragment recreated by the system has no parent and shows nothing; the dialog loads the
     * count again on start and opens its first step.
     */
    public CashcountSalesFragment() {
    }

    public CashcountSalesFragment(CashcountDialog parent) {
        this.parent = parent;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (parent == null) {
            return null;
        }
        // Inflated detached so the fragment manager can attach it. render needs the bound holders,
        // so it runs after inject.
        View view = inflater.inflate(R.layout.cashcount_step_sales_fragment, container, false);
        ButterKnife.inject(this, view);

        btnNext.setOnClickListener(v -> parent.switchFragment(2));
        btnCancel.setOnClickListener(v -> parent.closeDialog());

        render(inflater, parent.getCashcount());

        return view;
    }

    /**
     * Rows are only appended, never cleared, so each call adds another full set. Here it is called
     * once, on a freshly inflated view.
     */
    public void render(LayoutInflater inflater, Cashcount cashcount) {
        addHeader(inflater, salesHolder, getString(R.string.cashcount_sales));
        addItem(inflater, salesHolder, getString(R.string.cashcount_sales_ex_gifts_vouchers), Decimal.make(cashcount.getSales()).toString());
        // Including gift vouchers adds the vouchers sold (issued prepaids) to the sales.
        addItem(inflater, salesHolder, getString(R.string.cashcount_sales_incl_gifts_vouchers), Decimal.make(cashcount.getSales()).add(Decimal.make(cashcount.getIssuedPrepaid())).toString());

        // Sorts the list returned by getTaxes by rate, highest first, so rates 25, 15 and 12 are
        // listed in that order.
        cashcount.getTaxes().sort(Comparator.comparingDouble(CashcountVat::getVat).reversed());

        // Summed as a double and turned into a Decimal only for display.
        double totalTax = 0.0;
        for (CashcountVat taxes : cashcount.getTaxes()) {
            addItem(inflater, salesHolder, "VAT " + Decimal.make(taxes.getVat()) + "%", Decimal.make(taxes.getVatAmount()).toString());
            totalTax += taxes.getVatAmount();
        }

        // The total row is left out when the VAT amounts add up to zero, which includes the case
        // of no tax entries.
        if(totalTax != 0)
            addItem(inflater, salesHolder, getString(R.string.cashcount_total_tax), Decimal.make(totalTax).toString());

        addItem(inflater, salesHolder, getString(R.string.cashcount_issued_prepaids), Decimal.make(cashcount.getIssuedPrepaid()).toString());
        addItem(inflater, salesHolder, getString(R.string.cashcount_used_prepaids), Decimal.make(cashcount.getUsedPrepaid()).toString());
        addItem(inflater, salesHolder, getString(R.string.cashcount_refunds), Decimal.make(cashcount.getRefund()).toString());
        // The order count is shown as a plain number, not as a Decimal amount.
        addItem(inflater, salesHolder, getString(R.string.cashcount_orders_count), String.valueOf(cashcount.getOrdersCount()));

        addHeader(inflater, invoiceHolder, getString(R.string.cashcount_invoice_sales));
        addItem(inflater, invoiceHolder, getString(R.string.cashcount_total_invoice_sales), Decimal.make(cashcount.getInvoiceSales()).toString());
        addItem(inflater, invoiceHolder, getString(R.string.cashcount_sales_incl_invoice), Decimal.make(cashcount.getSalesInclusiveInvoice()).toString());

        addHeader(inflater, expenditureHolder, getString(R.string.cashcount_expenditure));
        addItem(inflater, expenditureHolder, getString(R.string.cashcount_total_expenditure), Decimal.make(cashcount.getExpenditure()).toString());
    }

    @SuppressLint("InflateParams")
    private void addHeader(LayoutInflater inflater, LinearLayout container, String text) {
        // With a null root, the row's own layout attributes are not turned into layout params, so
        // addView gives it the container's default ones.
        View newView = inflater.inflate(R.layout.cashcount_step_sales_header, null);
        TextView header = newView.findViewById(R.id.sales_header);
        header.setText(text);
        container.addView(newView);
    }

    @SuppressLint("InflateParams")
    private void addItem(LayoutInflater inflater, LinearLayout container, String text, String value) {
        // Follows the same pattern as addHeader, but each row gets a label view and a value view.
        View newView = inflater.inflate(R.layout.cashcount_step_sales_item, null);
        TextView tvText = newView.findViewById(R.id.sales_item_text);
        TextView tvValue = newView.findViewById(R.id.sales_item_value);
        tvText.setText(text);
        tvValue.setText(value);
        container.addView(newView);
    }
}
