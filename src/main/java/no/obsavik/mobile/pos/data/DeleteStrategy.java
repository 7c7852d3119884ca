/*
 * Four delete strategies whose labels are read from string resources when the enum first loads, so
 * MainActivity.getInstance() must already return an instance by then.
 */
package no.obsavik.mobile.pos.data;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public enum DeleteStrategy {
    NONE(MainActivity.getInstance().getString(R.string.none)),
    PART_TIME(MainActivity.getInstance().getString(R.string.part_time)),
    EMPLOYEE(MainActivity.getInstance().getString(R.string.employee)),
    ALL(MainActivity.getInstance().getString(R.string.all));

    private final String type;

    DeleteStrategy(String type) {
        this.type = type;
    }

    /**
     * Gives the localized label rather than the constant name.
     */
    @Override
    public String toString() {
        return type;
    }
}
