/*
 * Binds the six views of the product step layout to a RuterProductFragment and clears them again
 * in reset.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;

import no.obsavik.mobile.pos.R;

public class RuterProductFragment$$ViewInjector<T extends no.obsavik.mobile.pos.ui.fragment.RuterProductFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, final Object source) {
        // The two holders are declared as plain View, so the found view is assigned without
        // castView; only a missing id fails here.
        target.progressHolder = (View) finder.findRequiredView(source, R.id.fragment_progress, "field 'progressHolder'");
        target.productHolder = (View) finder.findRequiredView(source, R.id.product_holder, "field 'productHolder'");
        // The spinner field is generic, so castView's result is cast again to the raw
        // SmartMaterialSpinner type before assignment.
        target.productSpinner = (SmartMaterialSpinner) finder.castView((View) finder.findRequiredView(source, R.id.zone_product, "field 'productSpinner'"), R.id.zone_product, "field 'productSpinner'");
        target.btnBack = finder.castView((View) finder.findRequiredView(source, R.id.button_back, "field 'btnBack'"), R.id.button_back, "field 'btnBack'");
        target.btnNext = finder.castView((View) finder.findRequiredView(source, R.id.button_next, "field 'btnNext'"), R.id.button_next, "field 'btnNext'");
        target.btnCancel = finder.castView((View) finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'"), R.id.button_cancel, "field 'btnCancel'");
    }

    @Override
    public void reset(final T target) {
        // Nulls every field that inject set, leaving none pointing at a discarded layout.
        target.progressHolder = null;
        target.productHolder = null;
        target.productSpinner = null;
        target.btnBack = null;
        target.btnNext = null;
        target.btnCancel = null;
    }
}
