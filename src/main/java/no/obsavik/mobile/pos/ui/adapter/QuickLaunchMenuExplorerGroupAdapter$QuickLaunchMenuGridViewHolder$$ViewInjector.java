/*
 * Copies the three row views of a quick-launch grid cell from the layout onto the fields of
 * QuickLaunchMenuGridViewHolder, and clears them again in reset; ButterKnife.inject in that
 * holder's constructor drives inject with the item view as source.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class QuickLaunchMenuExplorerGroupAdapter$QuickLaunchMenuGridViewHolder$$ViewInjector<T extends QuickLaunchMenuExplorerGroupAdapter.QuickLaunchMenuGridViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field name is the description the finder puts in its error when a required
        // view is missing from the layout.
        view = finder.findRequiredView(source, R.id.flRoot, "field 'flRoot'");
        target.flRoot = finder.castView(view, R.id.flRoot, "field 'flRoot'");
        view = finder.findRequiredView(source, R.id.tvCellName, "field 'tvCellName'");
        target.tvCellName = finder.castView(view, R.id.tvCellName, "field 'tvCellName'");
        view = finder.findRequiredView(source, R.id.vCellBackground, "field 'vCellBackground'");
        // vCellBackground is declared as a plain View, so no cast is needed.
        target.vCellBackground = view;
    }

    @Override
    public void reset(T target) {
        target.flRoot = null;
        target.tvCellName = null;
        target.vCellBackground = null;
    }
}
