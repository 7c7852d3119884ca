/*
 * Binds the nine widget fields of one transaction row holder and clears them again. inject runs
 * from the holder's constructor on each inflated row view. It finds every id through the Finder
 * and casts the view to the field's type. A row layout lacking any of these ids makes inject fail
 * with the quoted field description. reset sets the same nine fields back to null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class PumpViewDialog$PumpTransactionViewAdapter$PumpTransactionViewHolder$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.PumpViewDialog.PumpTransactionViewAdapter.PumpTransactionViewHolder> implements ButterKnife.Injector<T> {
  @Override
  public void reset(T target) {
    // Mirrors inject field for field, so a field added to one method belongs in the other as well.
    target.tvTransactionNumber = null;
    target.tvTransactionAmount = null;
    target.tvTransactionProduct = null;
    target.tvTransactionVolume = null;
    target.tvTransactionPrice = null;
    target.tvTransactionDate = null;
    target.btnTransactionCancel = null;
    target.btnTransactionPay = null;
    target.btnTransactionUnlock = null;
  }

  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // PumpTransactionViewAdapter.bindGrid writes to all six text fields and all three buttons, so
    // each must be found before a row can be displayed.
    view = finder.findRequiredView(source, R.id.pump_transaction_number, "field 'tvTransactionNumber'");
    target.tvTransactionNumber = finder.castView(view, R.id.pump_transaction_number, "field 'tvTransactionNumber'");
    view = finder.findRequiredView(source, R.id.pump_transaction_amount, "field 'tvTransactionAmount'");
    target.tvTransactionAmount = finder.castView(view, R.id.pump_transaction_amount, "field 'tvTransactionAmount'");
    view = finder.findRequiredView(source, R.id.pump_transaction_product, "field 'tvTransactionProduct'");
    target.tvTransactionProduct = finder.castView(view, R.id.pump_transaction_product, "field 'tvTransactionProduct'");
    view = finder.findRequiredView(source, R.id.pump_transaction_volume, "field 'tvTransactionVolume'");
    target.tvTransactionVolume = finder.castView(view, R.id.pump_transaction_volume, "field 'tvTransactionVolume'");
    view = finder.findRequiredView(source, R.id.pump_transaction_price, "field 'tvTransactionPrice'");
    target.tvTransactionPrice = finder.castView(view, R.id.pump_transaction_price, "field 'tvTransactionPrice'");
    view = finder.findRequiredView(source, R.id.pump_transaction_date, "field 'tvTransactionDate'");
    target.tvTransactionDate = finder.castView(view, R.id.pump_transaction_date, "field 'tvTransactionDate'");
    // The three button ids only get their views here; bindGrid sets their click listeners and
    // visibility separately for each row.
    view = finder.findRequiredView(source, R.id.button_transaction_cancel, "field 'btnTransactionCancel'");
    target.btnTransactionCancel = finder.castView(view, R.id.button_transaction_cancel, "field 'btnTransactionCancel'");
    view = finder.findRequiredView(source, R.id.button_transaction_pay, "field 'btnTransactionPay'");
    target.btnTransactionPay = finder.castView(view, R.id.button_transaction_pay, "field 'btnTransactionPay'");
    view = finder.findRequiredView(source, R.id.button_transaction_unlock, "field 'btnTransactionUnlock'");
    target.btnTransactionUnlock = finder.castView(view, R.id.button_transaction_unlock, "field 'btnTransactionUnlock'");
  }
}
