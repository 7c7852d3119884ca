package no.obsavik.mobile.pos.ui.breadcrumbs;

import no.obsavik.mobile.pos.ui.breadcrumbs.model.PathItem;

public interface OnClickListenerBreadcrumbs {

    void onBackClick();

    /**
     * Called after the steps past position have been removed.
     */
    void onPathItemClick(int position, PathItem pathItem);

    void onPathItemLongClick(int position, PathItem pathItem);
}
