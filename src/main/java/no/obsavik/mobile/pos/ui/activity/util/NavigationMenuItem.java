package no.obsavik.mobile.pos.ui.activity.util;

import androidx.fragment.app.Fragment;

/**
 * An entry of the admin menu: its title and the screen it opens.
 */
public class NavigationMenuItem {

    private final String title;
    /**
     * The screen is held as a class, so an item keeps no fragment instance alive.
     */
    private final Class<? extends Fragment> screen;

    public NavigationMenuItem(String title, Class<? extends Fragment> screen) {
        this.title = title;
        this.screen = screen;
    }

    public Class<? extends Fragment> getScreen() {
        return screen;
    }

    @Override
    public String toString() {
        return title;
    }
}
