/*
 * Binds the lookup dialog's views and click handlers by id for ButterKnife, and clears them again.
 * inject looks up each id in source and stores the cast view in the matching package-private field
 * of GiftcardLookupDialog. It also attaches debounced click handlers that forward to
 * onClickDateFrom, onClickDateTo and onClickSearch. Only the search button is required and every
 * other view is optional, so a layout may leave out the date pickers or date fields and the dialog
 * must cope with those fields being null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class GiftcardLookupDialog$$ViewInjector<T extends GiftcardLookupDialog> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // This is an optional lookup: a missing id yields null here instead of an error.
        view = (View) finder.findOptionalView(source, R.id.giftcard_date_from, null);
        target.fromDate = finder.castView(view, R.id.giftcard_date_from, "field 'fromDate'");
        view = (View) finder.findOptionalView(source, R.id.giftcard_date_to, null);
        target.toDate = finder.castView(view, R.id.giftcard_date_to, "field 'toDate'");
        view = (View) finder.findOptionalView(source, R.id.edit_date_from, null);
        target.editDateFrom = finder.castView(view, R.id.edit_date_from, "field 'editDateFrom'");
        // The handler is attached only when the view exists, so a layout without this field simply
        // has no date-from action.
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClickDateFrom();
                }
            });
        }
        view = (View) finder.findOptionalView(source, R.id.edit_date_to, null);
        target.editDateTo = finder.castView(view, R.id.edit_date_to, "field 'editDateTo'");
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClickDateTo();
                }
            });
        }
        view = (View) finder.findOptionalView(source, R.id.edit_number, null);
        target.editNumber = finder.castView(view, R.id.edit_number, "field 'editNumber'");
        view = (View) finder.findOptionalView(source, R.id.progress_bar_giftcard, null);
        target.progressBar = finder.castView(view, R.id.progress_bar_giftcard, "field 'progressBar'");
        view = (View) finder.findOptionalView(source, R.id.giftcard_list_header, null);
        target.listHeader = finder.castView(view, R.id.giftcard_list_header, "field 'listHeader'");
        view = (View) finder.findOptionalView(source, R.id.giftcard_lookup_list, null);
        target.list = finder.castView(view, R.id.giftcard_lookup_list, "field 'list'");
        // This is the one required view; if it is absent the injection fails, and the error
        // description names onClickSearch.
        view = (View) finder.findRequiredView(source, R.id.giftcard_search, "method 'onClickSearch'");
        target.searchButton = finder.castView(view, R.id.giftcard_search, "field 'searchButton'");
        // DebouncingOnClickListener ignores clicks that follow too closely on an earlier one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickSearch();
            }
        });
        view = (View) finder.findOptionalView(source, R.id.no_giftcards, null);
        target.emptyListText = finder.castView(view, R.id.no_giftcards, "field 'emptyListText'");
    }

    @Override public void reset(T target) {
        // Nulls every bound field so the target holds no views after its layout is discarded.
        target.fromDate = null;
        target.toDate = null;
        target.editDateFrom = null;
        target.editDateTo = null;
        target.editNumber = null;
        target.progressBar = null;
        target.listHeader = null;
        target.list = null;
        target.searchButton = null;
        target.emptyListText = null;
    }
}
