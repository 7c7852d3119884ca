/*
 * Binds RuterTypeFragment's four buttons from its inflated layout and releases them. inject finds
 * each required id in the root, failing with the quoted field name when one is missing, and casts
 * it to Button. reset sets the same four fields back to null so no view outlives the layout.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class RuterTypeFragment$$ViewInjector<T extends RuterTypeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_next, "field 'btnNext'");
    target.btnNext = finder.castView(view, R.id.button_next, "field 'btnNext'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.btn_ticket_paper, "field 'btnTypePaper'");
    target.btnTypePaper = finder.castView(view, R.id.btn_ticket_paper, "field 'btnTypePaper'");
    view = finder.findRequiredView(source, R.id.btn_ticket_ultralight, "field 'btnTypeUltralight'");
    target.btnTypeUltralight = finder.castView(view, R.id.btn_ticket_ultralight, "field 'btnTypeUltralight'");
  }

  /**
   * Keep this in step with inject: each field set there is cleared here.
   */
  @Override public void reset(T target) {
    target.btnNext = null;
    target.btnCancel = null;
    target.btnTypePaper = null;
    target.btnTypeUltralight = null;
  }
}
