/*
 * Sets up app-wide services once per process: the image loader, the network flag, the Baidu
 * location client and the push message handler. Location results are written to static volatile
 * fields for other threads to read. Pushed messages are stored, counted as unread and shown as a
 * notification. A static stack records open activities in opening order. pullActivity and
 * popActivity add and remove them, and the pop-first methods close the oldest ones.
 */
package com.fentadex.oldnoble.userui;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.MesEnity;
import com.fentadex.oldnoble.db.DatabaseService;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.ui.MesAct1;
import com.fentadex.oldnoble.util.HelpClass;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UMessage;
import com.umeng.message.UmengMessageHandler;

import java.util.Stack;

public class MyApplication extends Application {
    // 图片加载
    public static ImageLoader iLoader;
    // 百度定位
    public static LocationClient mLocationClient;
    // 定位结果（CommercialFragment 的线程轮询这些值）
    public static volatile double lat;
    public static volatile double lon;
    /**
     * Holds the last known city. A fix without a city leaves the previous value in place.
     */
    public static volatile String city = "";
    // "DISABLE"：无法定位
    public static volatile String isAvaiLocate = "ENABLE";
    // 是否有网络
    public static boolean netWorkFlag;
    // 打开的界面，最早打开的在栈底
    private static Stack<Activity> activityStack = new Stack<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        iLoader = ImageLoader.getInstance();
        iLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Read once at startup. Later changes in connectivity do not update this flag here.
        netWorkFlag = JsonRunnable.isNetworkAvailable(this);

        // The client is only created and given a listener here. No location request is started in
        // this method.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListener());

        // 推送的消息
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage message) {
                receiveMessage(message);
            }
        });
    }

    /** 推送的系统消息（APP_SYS）、广播（APP_BROAD）存入 tb_mes（未读），未读数加一，通知栏点开 MesAct1 */
    private void receiveMessage(UMessage message) {
        String type = message.extra.get("type");
        // Only the two known types are kept. A null or any other type returns without storing or
        // notifying.
        boolean system = HelpClass.APP_SYS1.equals(type);
        if (!system && !HelpClass.APP_BROAD1.equals(type)) {
            return;
        }
        MesEnity mes = new MesEnity();
        mes.setId(message.extra.get("id"));
        mes.setTitle(message.title);
        mes.setText(message.text);
        mes.setTime(message.extra.get("time"));
        mes.setUrl(message.url);
        // Flag 2 marks a system message and 1 a broadcast, matching the counter key chosen below.
        mes.setFlag(system ? "2" : "1");
        mes.setHasReadFlag("1");
        DatabaseService db = new DatabaseService(this).open();
        db.insertMesInfo(mes);
        db.close();

        String key = system ? HelpClass.spSystemMesName : HelpClass.spBroadcastMesName;
        SharedPreferences sp = getSharedPreferences(HelpClass.spName, MODE_PRIVATE);
        // The count is read and then written, so for example 3 unread becomes 4. commit writes
        // synchronously.
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).commit();

        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, which always opens MesAct1.
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, MesAct1.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
        // The message id is the notification tag, so a different id adds a separate notification
        // and a repeated id replaces the earlier one.
        Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(message.title).setContentText(message.text).setContentIntent(open)
                .setAutoCancel(true).build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(mes.id, 0, notification);
    }

    /** 定位结果回调 */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS and network fixes update the coordinates. Any other type keeps the last lat
            // and lon and marks location DISABLE.
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                lat = location.getLatitude();
                lon = location.getLongitude();
                if (location.getCity() != null) {
                    city = location.getCity();
                }
                isAvaiLocate = "ENABLE";
            } else {
                isAvaiLocate = "DISABLE";
            }
        }
    }

    /** 界面创建时入栈 */
    public void pullActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 关闭界面并出栈 */
    public void popActivity(Activity activity) {
        activity.finish();
        // finish comes first, so the activity closes even if it was never pushed.
        activityStack.remove(activity);
    }

    /** 关闭最早打开的界面（已自行关闭的界面只出栈） */
    public static void popFirstActivity() {
        while (!activityStack.isEmpty()) {
            // Takes the oldest entry first. Entries that are already finishing are dropped without
            // counting, so the loop closes exactly one live activity or empties the stack.
            Activity activity = activityStack.remove(0);
            if (!activity.isFinishing()) {
                activity.finish();
                return;
            }
        }
    }

    /** 关闭最早打开的两个界面（退出登录） */
    public void popOneTwoActivity() {
        // Each call closes the oldest activity that is still running. For example, with the stack
        // [A already finishing, B, C], the first call drops A and closes B, and the second call
        // closes C.
        for (int i = 0; i < 2; i++) {
            popFirstActivity();
        }
    }
}
