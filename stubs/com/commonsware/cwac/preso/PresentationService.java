// Stand-in for CommonsWare's cwac-presentation PresentationService (not served by Maven Central):
// a service that shows the view its subclass builds on the first presentation display, as an
// overlay window of the subclass's window type and theme.
package com.commonsware.cwac.preso;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class PresentationService extends Service {

    private WindowManager windowManager;
    private View presoView;

    protected abstract View buildPresoView(Context context, LayoutInflater inflater);

    protected abstract int getThemeId();

    protected int getWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        Display display = displays.length > 0 ? displays[0] : null;
        if (display == null) {
            return;
        }
        Context displayContext = new ContextThemeWrapper(createDisplayContext(display), getThemeId());
        windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
        presoView = buildPresoView(displayContext, LayoutInflater.from(displayContext));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                getWindowType(), 0, PixelFormat.OPAQUE);
        windowManager.addView(presoView, params);
    }

    @Override
    public void onDestroy() {
        if (windowManager != null && presoView != null) {
            windowManager.removeView(presoView);
            presoView = null;
        }
        super.onDestroy();
    }
}
