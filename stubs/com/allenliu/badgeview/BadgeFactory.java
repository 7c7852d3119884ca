// Stand-in for the badgeview library (com.allenliu.badgeview, served only by JitPack).
package com.allenliu.badgeview;

import android.content.Context;

public class BadgeFactory {

    public static BadgeView createSquare(Context context) {
        return new BadgeView(context);
    }

    public static BadgeView create(Context context) {
        return new BadgeView(context);
    }
}
