package com.fentadex.oldnoble.userui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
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
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .build();
        iLoader = ImageLoader.getInstance();
        iLoader.init(config);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        netWorkFlag = info != null && info.isConnected();

        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListener());
    }

    /** 定位结果回调 */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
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
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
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
