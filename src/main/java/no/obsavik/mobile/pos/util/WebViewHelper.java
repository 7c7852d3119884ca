package no.obsavik.mobile.pos.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import no.obsavik.mobile.pos.auth.AuthResponse;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Opens back-office web pages inside the POS, logged in with a one-time web token.
 */
public class WebViewHelper {

    public interface WebAuthorizationListener {
        void onComplete(String token);

        void onError();
    }

    /**
     * Asks the back office for a web token for the logged-in account; the listener is called on
     * the main thread.
     */
    public static void authorize(WebAuthorizationListener listener) {
        // The blocking request runs on an io thread; the listener runs on the main thread.
        Observable.<AuthResponse>create(subscriber -> {
            try {
                subscriber.onNext(Server.getInstance().getPublicService().webAuth().execute().body());
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A null body, a failure flag or a missing token all count as an error;
                    // exactly one listener method is called per request.
                    if (response != null && response.isSuccess() && response.getToken() != null) {
                        listener.onComplete(response.getToken());
                    } else {
                        listener.onError();
                    }
                }, e -> {
                    L.e(e);
                    listener.onError();
                });
    }

    public static void openWebView(String title, String url, DialogInterface.OnDismissListener onDismiss) {
        MainActivity activity = MainActivity.getInstance();
        // Creates a view, so it must be called on the main thread.
        WebView webView = new WebView(activity);
        // With a WebViewClient set, links load inside this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages get scripts and DOM storage but no file system access.
        settings.setAllowFileAccess(false);
        webView.loadUrl(url);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(webView)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss);
        }
        dialog.show();
    }
}
