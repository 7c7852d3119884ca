/*
 * Binds the admin display fragment's views once its layout is inflated. inject looks up each
 * required view by id in source and casts it into the matching field of target. It also wires the
 * advertisement button to target.onClickPrefAdvertisement through a debouncing click listener, and
 * reset clears the field references again. inject must run before the fragment reads any of these
 * fields.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class AdminDisplayFragment$$ViewInjector<T extends AdminDisplayFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_display_root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.switch_pref_advertisement, "field 'switchPrefAdvertisement'");
    target.switchPrefAdvertisement = finder.castView(view, R.id.switch_pref_advertisement, "field 'switchPrefAdvertisement'");
    view = finder.findRequiredView(source, R.id.text_pref_advertisement, "field 'textPrefAdvertisement'");
    target.textPrefAdvertisement = finder.castView(view, R.id.text_pref_advertisement, "field 'textPrefAdvertisement'");
    view = finder.findRequiredView(source, R.id.text_pref_advertisement_dimen, "field 'textPrefAdvertisementDimen'");
    target.textPrefAdvertisementDimen = finder.castView(view, R.id.text_pref_advertisement_dimen, "field 'textPrefAdvertisementDimen'");
    // The button is not kept in a field. Only its listener holds target, so reset leaves that
    // listener attached.
    view = finder.findRequiredView(source, R.id.button_pref_advertisement, "method 'onClickPrefAdvertisement'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clicked
        ) {
          target.onClickPrefAdvertisement();
        }
      });
  }

  public void reset(T target) {
    target.root = null;
    target.switchPrefAdvertisement = null;
    target.textPrefAdvertisement = null;
    target.textPrefAdvertisementDimen = null;
  }
}
