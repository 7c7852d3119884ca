package se.galdavel.posapplib;

public enum NavigationBarButtons {
    /**
     * Sent by name in a comma list, so renaming a constant changes what the service receives.
     */
    BACK, HOME, RECENT_APPS
}
