package com.fentadex.oldnoble.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：通知栏显示进度，下载完成后打开安装界面，然后结束服务。
 * 启动参数："titleId" 通知标题的字符串资源，"url" 安装包地址。
 */
public class AppUpgradeService extends Service implements Handler.Callback {
    private static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "app_upgrade";
    private static final int DOWNLOAD_PROGRESS = 1;
    private static final int DOWNLOAD_COMPLETE = 2;
    private static final int DOWNLOAD_FAIL = 3;

    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;
    private RemoteViews mRemoteViews;
    private Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String title = getString(intent.getIntExtra("titleId", R.string.app_name));
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.app_upgrade_notification);
        mRemoteViews.setTextViewText(R.id.app_upgrade_title, title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
                    NotificationManager.IMPORTANCE_LOW));
            mBuilder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            mBuilder = new Notification.Builder(this);
        }
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContent(mRemoteViews)
                .setOngoing(true);
        showProgress(0);

        mHandler = new Handler(Looper.getMainLooper(), this);
        final String url = intent.getStringExtra("url");
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        });
        return START_NOT_STICKY;
    }

    private void showProgress(int percent) {
        mRemoteViews.setProgressBar(R.id.app_upgrade_progressbar, 100, percent, false);
        mRemoteViews.setTextViewText(R.id.app_upgrade_progresstext, percent + "%");
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case DOWNLOAD_PROGRESS:
            showProgress(msg.arg1);
            break;
        case DOWNLOAD_COMPLETE:
            mNotificationManager.cancel(NOTIFY_ID);
            new UpdateVersion(this).installApk((File) msg.obj);
            stopSelf();
            break;
        case DOWNLOAD_FAIL:
            mRemoteViews.setTextViewText(R.id.app_upgrade_progresstext, "下载失败");
            mBuilder.setOngoing(false);
            mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
            stopSelf();
            break;
        }
        return true;
    }

    /** 下载到外部缓存目录（安装界面要能读到），进度有变化时告诉主线程 */
    private void download(String url) {
        File file = new File(getExternalCacheDir(), "oldnoble.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream is = null;
            FileOutputStream fos = null;
            try {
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
                    int percent = total > 0 ? (int) (count * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mHandler.obtainMessage(DOWNLOAD_PROGRESS, percent, 0).sendToTarget();
                    }
                }
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                conn.disconnect();
            }
            mHandler.obtainMessage(DOWNLOAD_COMPLETE, file).sendToTarget();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
        }
    }
}
