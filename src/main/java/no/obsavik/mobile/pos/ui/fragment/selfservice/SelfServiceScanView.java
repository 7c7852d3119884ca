/*
 * Screen contract the presenter drives: it shows messages by resource id, reports unknown
 * barcodes, and shows or hides menu grids.
 */
package no.obsavik.mobile.pos.ui.fragment.selfservice;

import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;

public interface SelfServiceScanView {
    void showMessage(int messageResId);
    void showProductNotFoundMessage(String barcode);
    void showProductGrid(QuickLaunchMenuGrid grid, QuickLaunchMenuCell parent);
    void hideGridLoadProgress();
}
