/*
 * Binds RuterZonesFragment's progress and form holders, its three zone spinners and its three
 * buttons from the inflated layout, and releases them. inject looks up each required id in the
 * root, failing with the quoted field name if one is missing. The holders stay plain View, while
 * the rest are cast to their field types. reset nulls the same eight fields so none keeps a view
 * after the layout is gone.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class RuterZonesFragment$$ViewInjector<T extends RuterZonesFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_progress, "field 'progressHolder'");
    target.progressHolder = view;
    view = finder.findRequiredView(source, R.id.zones_form_holder, "field 'zonesHolder'");
    target.zonesHolder = view;
    view = finder.findRequiredView(source, R.id.zone_from, "field 'fromZone'");
    // castView can check only the spinner's raw class, not its RuterZone type argument.
    target.fromZone = finder.castView(view, R.id.zone_from, "field 'fromZone'");
    view = finder.findRequiredView(source, R.id.zone_to, "field 'toZone'");
    target.toZone = finder.castView(view, R.id.zone_to, "field 'toZone'");
    view = finder.findRequiredView(source, R.id.zone_via, "field 'viaZone'");
    target.viaZone = finder.castView(view, R.id.zone_via, "field 'viaZone'");
    view = finder.findRequiredView(source, R.id.button_back, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.button_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.button_next, "field 'btnNext'");
    target.btnNext = finder.castView(view, R.id.button_next, "field 'btnNext'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
  }

  @Override public void reset(T target) {
    target.progressHolder = null;
    target.zonesHolder = null;
    target.fromZone = null;
    target.toZone = null;
    target.viaZone = null;
    target.btnBack = null;
    target.btnNext = null;
    target.btnCancel = null;
  }
}
