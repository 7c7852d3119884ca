/*
 * Exposes a static Android Context that subclasses or package code assign.
 */
package com.solralio.platform;

import android.content.Context;

public class AppContext {
    protected static Context _context;

    public static Context get() {
        return _context;
    }
}
