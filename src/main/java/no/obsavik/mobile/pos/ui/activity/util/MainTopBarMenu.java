package no.obsavik.mobile.pos.ui.activity.util;

import androidx.fragment.app.Fragment;

import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.QuickLaunchExplorerFragment;
import no.obsavik.mobile.pos.ui.fragment.QuickLaunchExplorerTreeFragment;
import no.obsavik.mobile.pos.ui.fragment.QuickLaunchNumpadFragment;

/**
 * The top bar's views of the sale page: scan (quick launch and numpad), search (product tree),
 * edit (the selected line on the numpad) and browse (the quick-launch menus).
 */
public class MainTopBarMenu {

    private static MainTopBarMenu instance;

    private final MainActivity activity = MainActivity.getInstance();
    private QuickLaunchExplorerTreeFragment searchFragment;
    private QuickLaunchNumpadFragment editFragment;
    private QuickLaunchExplorerFragment browseFragment;

    /**
     * A new menu is made once the activity instance has changed, so fragments cached for an old
     * activity are never shown in a new one.
     */
    public static MainTopBarMenu getInstance() {
        if (instance == null || instance.activity != MainActivity.getInstance()) {
            instance = new MainTopBarMenu();
        }
        return instance;
    }

    private void show(Fragment page) {
        // This reads the current activity rather than the field, and does nothing while no
        // activity is there.
        MainActivity activity = MainActivity.getInstance();
        if (activity != null) {
            activity.showSalePage(page);
        }
    }

    /**
     * The default view is the scan view.
     */
    public void toggleDefaultView() {
        toggleScanView();
    }

    public void toggleScanView() {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null) {
            // The scan page is the activity's own quick-launch fragment, not one held by this
            // menu.
            show(activity.getQuickLaunchFragment());
        }
    }

    public void toggleSearchView() {
        // Each page is created once per menu, and later switches show the same fragment object
        // again.
        if (searchFragment == null) {
            searchFragment = new QuickLaunchExplorerTreeFragment();
        }
        show(searchFragment);
    }

    public void toggleEditView() {
        if (editFragment == null) {
            editFragment = new QuickLaunchNumpadFragment();
        }
        show(editFragment);
    }

    public void toggleBrowseView() {
        if (browseFragment == null) {
            browseFragment = new QuickLaunchExplorerFragment();
        }
        show(browseFragment);
    }
}
