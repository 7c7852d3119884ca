/*
 * Downloads an update file from the full update URL in a VersionInfo and streams it to update.zip
 * in the folder from MainActivity.logsFolder(). The constructor builds a Retrofit client whose
 * base URL is just the scheme, host and port of that URL. The request itself passes the full URL,
 * which Retrofit's @Url uses as given. downloadUpdate returns an Observable that emits the saved
 * File once and completes, or fails with the error; progress goes to the optional callback while
 * bytes are written.
 */
package no.obsavik.mobile.pos.updater.interactors;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import no.obsavik.mobile.pos.data.VersionInfo;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.updater.AppUpdater;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public class TelpoDownloader {

    private final Context context;
    private final VersionInfo versionInfo;

    private final FirmwareDownloadApi firmwareDownloadApi;

    public TelpoDownloader(Context context, VersionInfo versionInfo) {
        this.context = context;
        this.versionInfo = versionInfo;

        // A malformed URL yields an empty base URL, which Retrofit's baseUrl rejects with an
        // exception, so construction fails.
        String baseUrl = getBaseUrl(versionInfo.getUpdateUrl());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(builder.build())
                .build();

        firmwareDownloadApi = retrofit.create(FirmwareDownloadApi.class);
    }

    private interface FirmwareDownloadApi {
        @Streaming
        @GET
        Observable<Response<ResponseBody>> downloadFile(@Url String fileUrl);
    }

    /**
     * onStart fires as soon as this method is called, even if the Observable is never subscribed;
     * a null callback is allowed.
     */
    public Observable<File> downloadUpdate(AppUpdater.AppDownloadCallback downloadCallback) {
        if (downloadCallback != null)
            downloadCallback.onStart();
        return firmwareDownloadApi
                .downloadFile(versionInfo.getUpdateUrl())
                .flatMap(responseBodyResponse -> saveToDiskRx(versionInfo, responseBodyResponse, downloadCallback));
    }

    private Observable<File> saveToDiskRx(final VersionInfo versionInfo, final Response<ResponseBody> response, AppUpdater.AppDownloadCallback callback) {
        // Runs on whatever thread delivers the response, so progress calls come from there; every
        // failure, including the empty-body check, ends in subscriber.onError.
        return Observable.create(subscriber -> {
            try {
                if (response.body() == null)
                    throw new Exception("Body is empty");

                File destinationFile = new File(MainActivity.logsFolder() + "/update.zip");
                // An earlier update.zip is removed so the new file is written from scratch.
                if (destinationFile.exists())
                    destinationFile.delete();

                InputStream is = response.body().byteStream();
                long filesize = response.body().contentLength();

                BufferedSink bufferedSink = okio.Okio.buffer(Okio.sink(destinationFile));
                byte[] buff = new byte[4096];
                long total = 0;

                int count;
                while ((count = is.read(buff)) > 0) {
                    total += count;
                    // Percentage of contentLength written so far; for example, 2048 of 8192 bytes
                    // gives 25.
                    int progress = (int) (((double) total / filesize) * 100);
                    bufferedSink.write(buff, 0, count);
                    if (callback != null)
                        callback.onProgressChanged(progress);
                }

                is.close();
                bufferedSink.close();

                subscriber.onNext(destinationFile);
                subscriber.onCompleted();
            } catch (Exception e) {
                L.e(e);
                subscriber.onError(e);
            }
        });
    }

    private String getBaseUrl(String updateUrl) {
        try {
            URL url = new URL(updateUrl);

            if (url.getPort()==-1)
                return url.getProtocol() + "://" + url.getHost() + "/";
            return url.getProtocol() + "://" + url.getHost() + ":" + url.getPort() + "/";
        } catch (MalformedURLException e) {
            return "";
        }
    }

}
