package com.fentadex.oldnoble.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.fentadex.oldnoble.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：通知栏显示进度，下载完成后打开安装界面，然后结束服务。
 * 启动参数："titleId" 通知标题的字符串资源，"url" 安装包地址。
 */
public class AppUpgradeService extends Service implements Handler.Callback {
    private static final int NOTIFY_ID = 0x7f030002;
    private static final String CHANNEL_ID = "app_upgrade";
    private static final int DOWNLOAD_PROGRESS = 1;
    private static final int DOWNLOAD_COMPLETE = 2;
    private static final int DOWNLOAD_FAIL = 3;

    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;
    private RemoteViews mRemoteViews;
    private Handler mHandler;
    private boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null || url.length() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (downloading) {
            // 正在下载，不重复下载
            return START_NOT_STICKY;
        }
        downloading = true;
        String title = getString(intent.getIntExtra("titleId", R.string.app_name));
        mHandler = new Handler(Looper.getMainLooper(), this);
        showNotification(title);
        new Thread(new DownloadRunnable(url)).start();
        return START_NOT_STICKY;
    }

    private void showNotification(String title) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.app_upgrade_notification);
        mRemoteViews.setTextViewText(R.id.app_upgrade_title, title);
        mRemoteViews.setTextViewText(R.id.app_upgrade_progresstext, "0%");
        mRemoteViews.setProgressBar(R.id.app_upgrade_progressbar, 100, 0, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "版本更新",
                    NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            mBuilder = new Notification.Builder(this);
        }
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title + "正在下载")
                .setContentTitle(title)
                .setContent(mRemoteViews)
                .setOngoing(true);
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case DOWNLOAD_PROGRESS:
            mRemoteViews.setProgressBar(R.id.app_upgrade_progressbar, 100, msg.arg1, false);
            mRemoteViews.setTextViewText(R.id.app_upgrade_progresstext, msg.arg1 + "%");
            mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
            break;
        case DOWNLOAD_COMPLETE:
            mNotificationManager.cancel(NOTIFY_ID);
            // 安装apk
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile((File) msg.obj),
                    "application/vnd.android.package-archive");
            startActivity(intent);
            downloading = false;
            stopSelf();
            break;
        case DOWNLOAD_FAIL:
            mRemoteViews.setTextViewText(R.id.app_upgrade_progresstext, "下载失败");
            mBuilder.setOngoing(false);
            mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
            downloading = false;
            stopSelf();
            break;
        default:
            break;
        }
        return true;
    }

    /** 在线程中下载到应用的缓存目录 */
    private class DownloadRunnable implements Runnable {
        private String url;

        DownloadRunnable(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            File dir = getExternalCacheDir();
            if (dir == null) {
                dir = getCacheDir();
            }
            File file = new File(dir, "oldnoble.apk");
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                long total = conn.getContentLength();
                is = conn.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                long count = 0;
                int lastPercent = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    count += len;
                    if (total > 0) {
                        int percent = (int) (count * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mHandler.obtainMessage(DOWNLOAD_PROGRESS, percent, 0).sendToTarget();
                        }
                    }
                }
                fos.close();
                fos = null;
                mHandler.obtainMessage(DOWNLOAD_COMPLETE, file).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
