/*
 * Shows a full-screen dialog holding a WebView that opens the shop's queue page. onCreateDialog
 * inflates the layout, binds webView and btnCancel, and configures the WebView. It then asks the
 * server for web tokens on an IO thread and loads the page with them once they arrive on the main
 * thread. onStart stretches the window over the whole screen once the dialog exists.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.auth.AuthResponse;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.TableWebViewJSInterface;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TableWebViewDialog extends DialogFragment {

    /**
     * Set by the view injector during onCreateDialog, which is why the field is package-visible.
     */
    WebView webView;

    Button btnCancel;
    /**
     * Latest token pair from the server; only the load callback below reads it.
     */
    private AuthResponse auth;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflates with MainActivity's inflater, so an instance of that activity must already
        // exist.
        View view = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.table_webview_dialog, null);
        ButterKnife.inject(this, view);

        // Page load progress is only logged.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                L.d("newProgress = " + newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                L.d("SSL Error: " + error);
                handler.cancel();
            }
        });

        // Pages in this WebView can call TableWebViewJSInterface as window.ObsavikPOSAndroid, which
        // only works because JavaScript is enabled below.
        webView.addJavascriptInterface(new TableWebViewJSInterface(), "ObsavikPOSAndroid");
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        // File access and cross-origin access from file URLs are off, while DOM storage, database
        // storage and saved form data stay on for the page.
        webSettings.setAllowFileAccess(false);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Remote debugging of web contents is on only when the app is built debuggable, and the
        // setting applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The back office gives out the web tokens off the main thread; the page loads once they
        // are here, and a failed request is only logged.
        Observable.fromCallable(() -> Server.getInstance().getPublicService().webAuth().execute().body())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    auth = response;
                    StringBuilder url = new StringBuilder();
                    // Example: a URL_KEY of "abc" gives
                    // queue?shopKey=abc&token=<token>&refreshToken=<refresh token>.
                    url.append("https://queue.example/queue?shopKey=" + DbAPI.Parameters.getString("URL_KEY"));
                    url.append("&token=" + auth.getToken());
                    url.append("&refreshToken=" + auth.getRefreshToken());
                    // Log only the part before the tokens
                    L.d("url = " + url.substring(0, url.indexOf("&token=")));
                    webView.loadUrl(url.toString());
                }, L::e);

        btnCancel.setOnClickListener((View v) -> {
            dismiss();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not showing as a dialog, so the window calls are
        // skipped then.
        if (dialog != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // -1 is MATCH_PARENT, so the window fills both the width and the height.
            dialog.getWindow().setLayout(-1, -1);
        }
    }


}
