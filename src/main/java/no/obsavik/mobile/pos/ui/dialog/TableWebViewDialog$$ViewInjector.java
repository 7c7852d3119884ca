/*
 * Binds the two views of TableWebViewDialog's layout to its package-visible fields by their ids,
 * and clears them again on reset.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class TableWebViewDialog$$ViewInjector<T extends TableWebViewDialog> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws if the id is missing from the inflated layout, so both fields
        // are non-null once inject returns.
        target.webView = finder.castView((View) finder.findRequiredView(source, R.id.table_webView, "field 'webView'"), R.id.table_webView, "field 'webView'");
        target.btnCancel = finder.castView((View) finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'"), R.id.button_cancel, "field 'btnCancel'");
    }

    @Override
    public void reset(T target) {
        target.webView = null;
        target.btnCancel = null;
    }
}
