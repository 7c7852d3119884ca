/*
 * Binds the card-step fragment's layout views to its fields: inject looks up each id in the given
 * source and assigns the cast view, and reset clears the same thirteen fields. inject must have
 * run on the inflated card-step layout before the fragment touches any of these fields.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashcountCardFragment$$ViewInjector<T extends no.obsavik.mobile.pos.ui.fragment.CashcountCardFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with an error naming the quoted field when the id is absent from
   * source. castView fails the same way when the view is not of the field's type, so a layout
   * missing any of these ids stops injection at that field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted string only labels the field in the failure message; it plays no part in the
    // lookup itself.
    view = finder.findRequiredView(source, R.id.fragment_holder, "field 'fragmentHolder'");
    target.fragmentHolder = finder.castView(view, R.id.fragment_holder, "field 'fragmentHolder'");
    view = finder.findRequiredView(source, R.id.manual_holder, "field 'manualHolder'");
    target.manualHolder = finder.castView(view, R.id.manual_holder, "field 'manualHolder'");
    view = finder.findRequiredView(source, R.id.manual_calculated, "field 'tvManualCalculated'");
    target.tvManualCalculated = finder.castView(view, R.id.manual_calculated, "field 'tvManualCalculated'");
    view = finder.findRequiredView(source, R.id.manual_real, "field 'tvManualReal'");
    target.tvManualReal = finder.castView(view, R.id.manual_real, "field 'tvManualReal'");
    view = finder.findRequiredView(source, R.id.manual_diff, "field 'tvManualDiff'");
    target.tvManualDiff = finder.castView(view, R.id.manual_diff, "field 'tvManualDiff'");
    view = finder.findRequiredView(source, R.id.card_holder, "field 'cardHolder'");
    target.cardHolder = finder.castView(view, R.id.card_holder, "field 'cardHolder'");
    view = finder.findRequiredView(source, R.id.card_tips_header, "field 'tipsHeader'");
    target.tipsHeader = finder.castView(view, R.id.card_tips_header, "field 'tipsHeader'");
    view = finder.findRequiredView(source, R.id.card_list, "field 'lvCards'");
    target.lvCards = finder.castView(view, R.id.card_list, "field 'lvCards'");
    view = finder.findRequiredView(source, R.id.no_data, "field 'tvNoData'");
    target.tvNoData = finder.castView(view, R.id.no_data, "field 'tvNoData'");
    view = finder.findRequiredView(source, R.id.button_split, "field 'btnSplit'");
    target.btnSplit = finder.castView(view, R.id.button_split, "field 'btnSplit'");
    view = finder.findRequiredView(source, R.id.button_back, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.button_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.button_next, "field 'btnNext'");
    target.btnNext = finder.castView(view, R.id.button_next, "field 'btnNext'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
  }

  /**
   * Nulls every field that inject sets, so any use of these views before the next inject would
   * meet a null.
   */
  @Override public void reset(T target) {
    target.fragmentHolder = null;
    target.manualHolder = null;
    target.tvManualCalculated = null;
    target.tvManualReal = null;
    target.tvManualDiff = null;
    target.cardHolder = null;
    target.tipsHeader = null;
    target.lvCards = null;
    target.tvNoData = null;
    target.btnSplit = null;
    target.btnBack = null;
    target.btnNext = null;
    target.btnCancel = null;
  }
}
