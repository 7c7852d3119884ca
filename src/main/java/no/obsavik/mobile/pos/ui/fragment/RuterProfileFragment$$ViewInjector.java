/*
 * Binds the profile step's layout views to RuterProfileFragment's fields and clears them again.
 * inject looks up each id in the inflated root, failing with the quoted field name if a view is
 * absent, and casts it to the field's type. reset sets every field back to null so the fragment
 * holds no views once its layout is dropped.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class RuterProfileFragment$$ViewInjector<T extends RuterProfileFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The two holder fields are plain View, so these views are assigned without a cast.
    view = finder.findRequiredView(source, R.id.fragment_progress, "field 'progressHolder'");
    target.progressHolder = view;
    view = finder.findRequiredView(source, R.id.profile_holder, "field 'profileHolder'");
    target.profileHolder = view;
    view = finder.findRequiredView(source, R.id.profile_list, "field 'lvProfiles'");
    target.lvProfiles = finder.castView(view, R.id.profile_list, "field 'lvProfiles'");
    view = finder.findRequiredView(source, R.id.total, "field 'etTotal'");
    target.etTotal = finder.castView(view, R.id.total, "field 'etTotal'");
    view = finder.findRequiredView(source, R.id.button_back, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.button_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.button_ok, "field 'btnOk'");
    target.btnOk = finder.castView(view, R.id.button_ok, "field 'btnOk'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
  }

  /**
   * Must clear the same seven fields that inject sets.
   */
  @Override public void reset(T target) {
    target.progressHolder = null;
    target.profileHolder = null;
    target.lvProfiles = null;
    target.etTotal = null;
    target.btnBack = null;
    target.btnOk = null;
    target.btnCancel = null;
  }
}
