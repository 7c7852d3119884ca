/*
 * Binds the fifteen view fields of ShiftEndDialog to views found by resource id in an inflated
 * layout, and clears them again. ButterKnife.inject(this, view) in the dialog reaches inject here
 * with the inflated view as source, and reset sets the same fields back to null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class ShiftEndDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.ShiftEndDialog> implements ButterKnife.Injector<T> {
  /**
   * Each field takes two calls. findRequiredView looks the id up in source and throws an exception
   * naming the quoted field if the view is absent. castView then converts the view to the field's
   * declared type and fails the same way on a type mismatch. A failure partway leaves the earlier
   * fields set and the later ones untouched.
   */
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_holder, "field 'fragmentHolder'");
    target.fragmentHolder = finder.castView(view, R.id.fragment_holder, "field 'fragmentHolder'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_salesperson, "field 'tvSalesperson'");
    target.tvSalesperson = finder.castView(view, R.id.tv_salesperson, "field 'tvSalesperson'");
    view = finder.findRequiredView(source, R.id.sales_holder, "field 'salesHolder'");
    target.salesHolder = finder.castView(view, R.id.sales_holder, "field 'salesHolder'");
    view = finder.findRequiredView(source, R.id.payments_holder, "field 'paymentsHolder'");
    target.paymentsHolder = finder.castView(view, R.id.payments_holder, "field 'paymentsHolder'");
    view = finder.findRequiredView(source, R.id.change_holder, "field 'changeHolder'");
    target.changeHolder = finder.castView(view, R.id.change_holder, "field 'changeHolder'");
    view = finder.findRequiredView(source, R.id.cash_sale, "field 'tvCashSale'");
    target.tvCashSale = finder.castView(view, R.id.cash_sale, "field 'tvCashSale'");
    view = finder.findRequiredView(source, R.id.voucher, "field 'tvVoucher'");
    target.tvVoucher = finder.castView(view, R.id.voucher, "field 'tvVoucher'");
    view = finder.findRequiredView(source, R.id.cash_in, "field 'tvCashIn'");
    target.tvCashIn = finder.castView(view, R.id.cash_in, "field 'tvCashIn'");
    view = finder.findRequiredView(source, R.id.cash_out, "field 'tvCashOut'");
    target.tvCashOut = finder.castView(view, R.id.cash_out, "field 'tvCashOut'");
    view = finder.findRequiredView(source, R.id.change_calculated, "field 'tvChangeCalculated'");
    target.tvChangeCalculated = finder.castView(view, R.id.change_calculated, "field 'tvChangeCalculated'");
    view = finder.findRequiredView(source, R.id.change_real, "field 'tvChangeReal'");
    target.tvChangeReal = finder.castView(view, R.id.change_real, "field 'tvChangeReal'");
    view = finder.findRequiredView(source, R.id.tips_cash, "field 'tvTipsCash'");
    target.tvTipsCash = finder.castView(view, R.id.tips_cash, "field 'tvTipsCash'");
    // The submit and cancel fields come from ids button_ok and button_cancel, whose names differ
    // from the fields. Renaming either side means changing the annotation in the dialog and these
    // lines together.
    view = finder.findRequiredView(source, R.id.button_ok, "field 'btnSubmit'");
    target.btnSubmit = finder.castView(view, R.id.button_ok, "field 'btnSubmit'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
  }

  /**
   * Nulls exactly the fields that inject set, so the dialog keeps no references to views that are
   * gone. Any code that touches these fields afterwards sees null.
   */
  public void reset(T target) {
    target.fragmentHolder = null;
    target.toolbar = null;
    target.tvSalesperson = null;
    target.salesHolder = null;
    target.paymentsHolder = null;
    target.changeHolder = null;
    target.tvCashSale = null;
    target.tvVoucher = null;
    target.tvCashIn = null;
    target.tvCashOut = null;
    target.tvChangeCalculated = null;
    target.tvChangeReal = null;
    target.tvTipsCash = null;
    target.btnSubmit = null;
    target.btnCancel = null;
  }
}
