/*
 * Binds the cash-step fragment's ten layout views to its fields: inject looks up each id in the
 * source view and casts it to the field, and reset sets the same ten fields back to null. The
 * fragment's render and click handlers read these fields, so inject must have run on its inflated
 * layout first.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashcountCashFragment$$ViewInjector<T extends no.obsavik.mobile.pos.ui.fragment.CashcountCashFragment> implements ButterKnife.Injector<T> {
  /**
   * A missing id or a view of the wrong type stops injection with an error naming the quoted
   * field, and the fields set before that point stay set.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_holder, "field 'fragmentHolder'");
    target.fragmentHolder = finder.castView(view, R.id.fragment_holder, "field 'fragmentHolder'");
    view = finder.findRequiredView(source, R.id.cash_holder, "field 'cashHolder'");
    target.cashHolder = finder.castView(view, R.id.cash_holder, "field 'cashHolder'");
    view = finder.findRequiredView(source, R.id.cash_calculated, "field 'tvCashCalculated'");
    target.tvCashCalculated = finder.castView(view, R.id.cash_calculated, "field 'tvCashCalculated'");
    view = finder.findRequiredView(source, R.id.cash_real, "field 'tvCashReal'");
    target.tvCashReal = finder.castView(view, R.id.cash_real, "field 'tvCashReal'");
    view = finder.findRequiredView(source, R.id.tips_holder, "field 'tipsHolder'");
    target.tipsHolder = finder.castView(view, R.id.tips_holder, "field 'tipsHolder'");
    view = finder.findRequiredView(source, R.id.tips_real, "field 'tvTipsReal'");
    target.tvTipsReal = finder.castView(view, R.id.tips_real, "field 'tvTipsReal'");
    // The rounding view is bound like the others, but the cash step never attaches a click handler
    // to it, so it is display only.
    view = finder.findRequiredView(source, R.id.rounding, "field 'tvRounding'");
    target.tvRounding = finder.castView(view, R.id.rounding, "field 'tvRounding'");
    view = finder.findRequiredView(source, R.id.button_back, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.button_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.button_next, "field 'btnNext'");
    target.btnNext = finder.castView(view, R.id.button_next, "field 'btnNext'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
  }

  /**
   * Clears exactly the fields that inject assigns, so the fragment keeps no references to a
   * discarded view tree.
   */
  @Override public void reset(T target) {
    target.fragmentHolder = null;
    target.cashHolder = null;
    target.tvCashCalculated = null;
    target.tvCashReal = null;
    target.tipsHolder = null;
    target.tvTipsReal = null;
    target.tvRounding = null;
    target.btnBack = null;
    target.btnNext = null;
    target.btnCancel = null;
  }
}
