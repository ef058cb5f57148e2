/*
 * Downloads an APK on a background thread, writes it to the app's external downloads folder under
 * the package name, and then opens the system installer on it from the main thread. Progress
 * percentages go to an optional listener and are posted to the main looper; download is the same
 * call without a listener. A failed request or write is only logged, and in that case the
 * installer is not opened.
 */
package com.drabedex.module.common.upgradeApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.upgradeApp.download.DownloadProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new APK into the app's download folder and hands it to the package installer.
 */
public class UpgradeHelper {

    public static void download(Context context, String title, String url, String packageName) {
        downloadWithProgress(context, title, url, packageName, null);
    }

    public static void downloadWithProgress(final Context context, String title, final String url,
                                            final String packageName, final DownloadProgress.Listener listener) {
        // Built on the caller's thread but bound to the main looper, so posted work runs on the UI
        // thread whichever thread called.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name depends only on the package, so a new download overwrites an earlier
                // APK of the same package.
                File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), packageName + ".apk");
                Request request = new Request.Builder().url(HttpRequest.resolve(url)).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    // A non-2xx reply becomes an exception, so it takes the same log-and-stop path
                    // as network errors.
                    if (!response.isSuccessful()) {
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    apk.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length, and percent then stays
                    // 0 throughout; with a total of 1,000,000 and 250,000 bytes done, percent is
                    // 25.
                    long total = response.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long percent = total > 0 ? done * 100 / total : 0;
                            if (listener != null) {
                                // One post per buffer read, and each runnable carries the percent
                                // of its own read.
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(percent);
                                    }
                                });
                            }
                        }
                    }
                    // Posted only after the inner try has written the whole file and closed both
                    // streams, so the installer never sees a partial APK.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            // A file:// Uri may not leave the app from Android 7 on; the provider grants it.
                            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                            install.setDataAndType(uri, "application/vnd.android.package-archive");
                            // NEW_TASK lets a non-activity context start the installer; the read
                            // grant lets the installer open the provider Uri.
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(install);
                        }
                    });
                } catch (Exception e) {
                    // After logging, the thread ends and the listener is told nothing.
                    Log.e("UpgradeHelper", "download failed: " + url, e);
                }
            }
        }).start();
    }
}
