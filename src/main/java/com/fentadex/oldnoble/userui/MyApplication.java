package com.fentadex.oldnoble.userui;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Stack;

public class MyApplication extends Application {
    // 图片加载
    public static ImageLoader iLoader;
    // 百度定位
    public static LocationClient mLocationClient;
    // 定位结果（CommercialFragment 的线程轮询这些值）
    public static volatile double lat;
    public static volatile double lon;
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

        netWorkFlag = JsonRunnable.isNetworkAvailable(this);

        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListener());
    }

    /** 定位结果回调 */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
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
        activityStack.remove(activity);
    }

    /** 关闭最早打开的界面（已自行关闭的界面只出栈） */
    public static void popFirstActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.remove(0);
            if (!activity.isFinishing()) {
                activity.finish();
                return;
            }
        }
    }

    /** 关闭最早打开的两个界面（退出登录） */
    public void popOneTwoActivity() {
        for (int i = 0; i < 2; i++) {
            popFirstActivity();
        }
    }
}
