/*
 * Gives WebView JavaScript a callback, marked with @JavascriptInterface, that only logs the tapped
 * area and table numbers at debug level.
 */
package no.obsavik.mobile.pos.ui.fragment.utils;

import android.webkit.JavascriptInterface;

import com.thefinestartist.utils.log.LogUtil;

import java.io.Serializable;

public class TableWebViewJSInterface implements Serializable {

    @JavascriptInterface
    public void tableTapped(int area, int table) {
        LogUtil.d("Tapped on: area = " + area + " table = " + table);
    }
}
