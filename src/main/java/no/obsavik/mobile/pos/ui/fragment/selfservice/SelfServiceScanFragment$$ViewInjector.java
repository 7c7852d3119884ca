/*
 * Binds the self-service scan fragment's views from its inflated layout into the fragment's
 * package-visible fields, attaches click handlers for cancel and back, and clears those fields
 * again. inject looks up each id with ButterKnife's findRequiredView, which fails with the quoted
 * description if the layout lacks that id. castView is used only where the target field is
 * narrower than View. reset nulls every field inject assigned, so the fragment stops holding the
 * old view hierarchy. inject must run after the layout is inflated; the fragment calls it from
 * onViewCreated.
 */
package no.obsavik.mobile.pos.ui.fragment.selfservice;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

/**
 * Generic over the fragment type so subclasses of SelfServiceScanFragment can reuse the same
 * binder.
 */
public class SelfServiceScanFragment$$ViewInjector<T extends SelfServiceScanFragment> implements ButterKnife.Injector<T> {
    /**
     * source is the root view passed in by the fragment; the single local view is reused for every
     * lookup, and each result is stored on target before the next lookup overwrites it.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.product_grid, "field 'productGridView'");
        target.productGridView = finder.castView(view, R.id.product_grid, "field 'productGridView'");
        // The cancel button is both stored and wired; DebouncingOnClickListener suppresses rapid
        // repeat clicks, so a double tap triggers onClickCancelOrder once.
        view = finder.findRequiredView(source, R.id.button_cancel_order, "field 'buttonCancelOrder' and method 'onClickCancelOrder'");
        target.buttonCancelOrder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancelOrder();
            }
        });
        // buttonBack and tv_back both route to onClickBack, so tapping either view goes back one
        // menu level; the fragment shows and hides the two together.
        view = finder.findRequiredView(source, R.id.button_back, "field 'buttonBack' and method 'onClickBack'");
        target.buttonBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_back, "field 'tv_back' and method 'onClickBack'");
        target.tv_back = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        // Fields typed as plain View take the found view directly, with no cast.
        view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = view;
        view = finder.findRequiredView(source, R.id.self_service_toolbar, "field 'toolbar'");
        target.toolbar = view;
        view = finder.findRequiredView(source, R.id.self_service_tabs, "field 'tabs'");
        target.tabs = view;
        view = finder.findRequiredView(source, R.id.self_service_toggleGroup, "field 'toggleGroup'");
        // The toggle group and its two ToggleButtons drive the switch between the browse and
        // search panes.
        target.toggleGroup = finder.castView(view, R.id.self_service_toggleGroup, "field 'toggleGroup'");
        view = finder.findRequiredView(source, R.id.self_service_toggle_btn_browse, "field 'btnBrowse'");
        target.btnBrowse = finder.castView(view, R.id.self_service_toggle_btn_browse, "field 'btnBrowse'");
        view = finder.findRequiredView(source, R.id.self_service_toggle_btn_search, "field 'btnSearch'");
        target.btnSearch = finder.castView(view, R.id.self_service_toggle_btn_search, "field 'btnSearch'");
        view = finder.findRequiredView(source, R.id.self_service_browse, "field 'browseWrapper'");
        target.browseWrapper = view;
        view = finder.findRequiredView(source, R.id.self_service_search, "field 'searchWrapper'");
        target.searchWrapper = view;
        view = finder.findRequiredView(source, R.id.self_service_product_search_text, "field 'searchText'");
        target.searchText = finder.castView(view, R.id.self_service_product_search_text, "field 'searchText'");
        view = finder.findRequiredView(source, R.id.self_service_product_search_button, "field 'searchButton'");
        target.searchButton = finder.castView(view, R.id.self_service_product_search_button, "field 'searchButton'");
        view = finder.findRequiredView(source, R.id.self_service_product_search_progress_bar, "field 'searchProgress'");
        target.searchProgress = finder.castView(view, R.id.self_service_product_search_progress_bar, "field 'searchProgress'");
        view = finder.findRequiredView(source, R.id.self_service_product_search_list, "field 'productList'");
        target.productList = finder.castView(view, R.id.self_service_product_search_list, "field 'productList'");
        view = finder.findRequiredView(source, R.id.self_service_product_search_list_header, "field 'productListHeader'");
        target.productListHeader = finder.castView(view, R.id.self_service_product_search_list_header, "field 'productListHeader'");
        view = finder.findRequiredView(source, R.id.self_service_product_search_no_match, "field 'noMatchText'");
        target.noMatchText = finder.castView(view, R.id.self_service_product_search_no_match, "field 'noMatchText'");
        view = finder.findRequiredView(source, R.id.self_service_quick_quantity_bar, "field 'quickQuantityBar'");
        target.quickQuantityBar = view;
        view = finder.findRequiredView(source, R.id.qlmMenuScroll, "field 'qlmMenuScroll'");
        target.qlmMenuScroll = finder.castView(view, R.id.qlmMenuScroll, "field 'qlmMenuScroll'");
    }

    /**
     * Must null the same set of fields inject assigns; the click listeners set on the views are
     * not removed here.
     */
    @Override public void reset(T target) {
        target.productGridView = null;
        target.buttonCancelOrder = null;
        target.buttonBack = null;
        target.tv_back = null;
        target.progress = null;
        target.toolbar = null;
        target.tabs = null;
        target.toggleGroup = null;
        target.btnBrowse = null;
        target.btnSearch = null;
        target.browseWrapper = null;
        target.searchWrapper = null;
        target.searchText = null;
        target.searchButton = null;
        target.searchProgress = null;
        target.productList = null;
        target.productListHeader = null;
        target.noMatchText = null;
        target.quickQuantityBar = null;
        target.qlmMenuScroll = null;
    }
}
