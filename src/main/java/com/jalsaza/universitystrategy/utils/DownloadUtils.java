/*
 * Saves files from URLs into FileUtils2.getGaokaoDirectory() with AsyncHttpClient and tells the
 * user the outcome. downloadAndOpen shows an ongoing notification with a progress bar and, when a
 * non-empty file arrives, opens it through an ACTION_VIEW intent with the given MIME type.
 * downloadToSdCard saves an image under a .jpg name, shows a toast and passes the file to
 * FileUtils2.scanMediaFile. Every notification uses id 1, so concurrent downloadAndOpen calls
 * share one notification.
 */
package com.jalsaza.universitystrategy.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

public class DownloadUtils {
    public static void downloadAndOpen(final String url, final String mimetype) {
        String filename = "";
        // The name is the text after the last slash, cut off before "?uid=" when present: a URL
        // ending in /docs/report.pdf?uid=42 gives report.pdf. Any other query string stays in the
        // name.
        if (url.contains("?uid=")) {
            filename = url.substring(url.lastIndexOf("/") + 1, url.indexOf("?uid="));
        } else {
            filename = url.substring(url.lastIndexOf("/") + 1);
        }
        downloadWithNotification(url, filename, mimetype, GKApplication.getInstance());
    }

    public static void downloadToSdCard(String url) {
        String filename = null;
        try {
            // Keeps the base name and forces the .jpg extension, so a URL ending in photo.png
            // gives photo.jpg. When the URL has no dot after its last slash, substring throws, and
            // the fallback turns the whole URL into one name with each slash replaced by '#'.
            filename = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")) + ".jpg";
        } catch (Exception e) {
            e.printStackTrace();
            filename = url.replaceAll("/", "#");
        }
        // Without the directory, only a toast is shown and nothing is requested.
        if (FileUtils2.getGaokaoDirectory() == null) {
            CommonUtils.showToast("没有发现sd卡");
        } else {
            File file = new File(FileUtils2.getGaokaoDirectory(), filename);
            new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(file) {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    CommonUtils.showToast("下载失败，请稍后再试");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    CommonUtils.showToast("下载成功，文件保存在SDcard/gaokao/" + file.getName());
                    FileUtils2.scanMediaFile(file);
                }
            });
        }
    }

    private static void downloadWithNotification(String url, final String filename, final String mimetype, final Context context) {
        File file = new File(FileUtils2.getGaokaoDirectory(), filename);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the notification also posts it, so it shows before the request starts.
        final Notification notification = createDownloadNotification(context, filename);
        new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(file) {
            private int lastPercent;

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Cancelling id 1 removes the ongoing notification, which the user cannot dismiss.
                notificationManager.cancel(1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                notificationManager.cancel(1);
                // An empty result file is not opened.
                if (file != null && file.length() != 0) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The context is the application, so starting an activity from it needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(file), mimetype);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.showToast("无法打开 " + filename + " 文件");
                    }
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                int percent = (int) (bytesWritten * 100L / totalSize);
                // only refresh the notification after a noticeable step
                if (percent > lastPercent + 6) {
                    lastPercent = percent;
                    // The same Notification object is changed in place and posted again under id
                    // 1.
                    notification.contentView.setTextViewText(R.id.content_view_text1, percent + "%");
                    notification.contentView.setProgressBar(R.id.content_view_progress, 100, percent, false);
                    notificationManager.notify(1, notification);
                }
            }
        });

    }

    @SuppressWarnings("deprecation")
    private static Notification createDownloadNotification(Context context, String filename) {
        int icon = R.drawable.ic_notify;
        // API level 21 and above get the other icon.
        if (Build.VERSION.SDK_INT > 20) {
            icon = R.drawable.ic_notify_21;
        }
        CharSequence tickerText = "开始下载";
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        // FLAG_ONGOING_EVENT keeps the notification from being dismissed until the response
        // handler calls cancel(1).
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_ntf_layout);
        contentView.setTextViewText(R.id.content_view_text1, filename + " 正在下载...");
        notification.contentView = contentView;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
        return notification;
    }
}
