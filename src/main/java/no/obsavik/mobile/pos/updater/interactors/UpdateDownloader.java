/*
 * Downloads an APK for a VersionInfo into the app's external cache directory and returns the saved
 * File. The constructor points a Retrofit client at the scheme, host and port of the update URL,
 * and downloadUpdate requests that URL's path against it, so a query string is not sent. The body
 * is written chunk by chunk while percentage progress goes to the callback. The Observable emits
 * the File once and completes, or reports the failure through onError. The file name comes from
 * the response's Content-Disposition header, with a fallback built from the app id.
 */
package no.obsavik.mobile.pos.updater.interactors;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import no.obsavik.mobile.pos.data.VersionInfo;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.updater.AppUpdater;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public class UpdateDownloader {

    private final Context context;
    private final VersionInfo versionInfo;

    private final AppDownloadApi appDownloadApi;

    public UpdateDownloader(Context context, VersionInfo versionInfo) {
        this.context = context;
        this.versionInfo = versionInfo;

        // A malformed update URL gives an empty base URL, which Retrofit rejects, so the
        // constructor throws.
        String baseUrl = getBaseUrl(versionInfo.getUpdateUrl());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(builder.build())
                .build();

        appDownloadApi = retrofit.create(AppDownloadApi.class);
    }

    private interface AppDownloadApi {
        @Streaming
        @GET
        Observable<Response<ResponseBody>> downloadFile(@Url String fileUrl);
    }

    /**
     * callback must be non-null because progress is reported without a check; unlike
     * TelpoDownloader, this does not call onStart.
     */
    public Observable<File> downloadUpdate(AppUpdater.AppDownloadCallback callback) {
        return appDownloadApi
                .downloadFile(getUpdateFilePath(versionInfo))
                .flatMap(responseBodyResponse -> saveToDiskRx(versionInfo, responseBodyResponse, callback));
    }

    private Observable<File> saveToDiskRx(final VersionInfo versionInfo, final Response<ResponseBody> response, AppUpdater.AppDownloadCallback callback) {
        return Observable.create(subscriber -> {
            try {
                if (response.body() == null)
                    throw new Exception("Body is empty");

                // The fallback name is appId plus .apk when appId has text (for example, x.y gives
                // x.y.apk), otherwise pos-update.apk.
                String defaultPackageName = "pos-update.apk";
                if (StringUtils.isNotBlank(versionInfo.getAppId()))
                    defaultPackageName = versionInfo.getAppId() + ".apk";
                String disposition = response.headers().get("Content-Disposition");
                // A header of attachment; filename=pos.apk gives pos.apk; without the header, the
                // fallback name is used.
                String fileName = disposition != null ? disposition.replace("attachment; filename=", "") : defaultPackageName;
                // getName drops any directory part, so ../../a.apk becomes a.apk and the file
                // stays in the cache directory; a blank name, . or .. falls back to the default.
                fileName = new File(fileName).getName();
                if (StringUtils.isBlank(fileName) || ".".equals(fileName) || "..".equals(fileName))
                    fileName = defaultPackageName;

                // If getExternalCacheDir returns null, new File treats the name as a relative
                // path.
                File destinationFile = new File(context.getExternalCacheDir(), fileName);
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
                    // Integer percentage of contentLength; for example, 3000 of 12000 bytes gives
                    // 25.
                    int progress = (int) (((double) total / filesize) * 100);
                    bufferedSink.write(buff, 0, count);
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

    private String getUpdateFilePath(VersionInfo versionInfo) {
        Uri parsed = Uri.parse(versionInfo.getUpdateUrl());
        return parsed.getPath();
    }

}
