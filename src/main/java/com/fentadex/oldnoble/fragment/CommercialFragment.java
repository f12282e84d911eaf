/*
 * Drives the merchant home page. On first view creation it requests the city list, starts location
 * and launches a polling thread that waits for a location fix. When the fix arrives, after eight
 * one-second polls, or at once when location is DISABLE, the thread posts message 0 and the
 * handler sends the signed merchant request. Every network reply comes back through handleMessage,
 * which closes the progress dialog and then fills the merchant list and commercial grid or stores
 * cities in the local database. Every navigation away stops the shared location client first.
 */
package com.fentadex.oldnoble.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.CityEnity;
import com.fentadex.oldnoble.adapter.ShopAdapter;
import com.fentadex.oldnoble.adapter.ShopEnity;
import com.fentadex.oldnoble.db.DatabaseService;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.ui.ChooseShopAct;
import com.fentadex.oldnoble.ui.MesAct;
import com.fentadex.oldnoble.ui.ScreenCity_Act;
import com.fentadex.oldnoble.ui.ScreenShopAct;
import com.fentadex.oldnoble.ui.ShopDetailAct;
import com.fentadex.oldnoble.ui.YiHaoDianAct;
import com.fentadex.oldnoble.userui.MyApplication;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommercialFragment extends BaseFragment implements View.OnClickListener,
        Handler.Callback {
    TextView mesNum;
    RelativeLayout mesRelaLayout;
    ListView myListView;
    ShopAdapter msAdapter;
    List<ShopEnity.MerchantInfo> shop_list;
    DatabaseService db;
    Handler handler;
    CityEnity mCityEnity;
    List<ShopEnity.CommercialInfo> comm_List;
    DisplayImageOptions displayImageOptions;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    String userId, gpsCity, city;
    /**
     * Request code sent to the city picker, and the only result code onActivityResult accepts; any
     * other result leaves the city unchanged.
     */
    public static final int RequestCode = 0x1111;
    public static final int ResultCode = 0x2222;
    TextView cityText;
    RelativeLayout checkShopLayout;
    //百度
    private LocationClient mLocClient;
    private boolean mIsNeedDirection;
    private LocationClientOption.LocationMode mLocationMode;
    private boolean mIsNeedAddress;
    private boolean mLocationSequency;
    private int mScanSpan;
    private String mCoordType;
    /**
     * These stay 0.0 unless the polling thread gets a fix, so a request sent after a timeout
     * carries "0.0" for both coordinates.
     */
    double locationLat, locationLon;
    /**
     * Loop condition for mThread; the thread clears it after posting message 0, so each thread
     * sends the merchant request once.
     */
    boolean flag = true;
    protected GridView gridview;
    private View rootView;
    // GridView
    private String[] imageUrls;
    private String[] comm_name;
    private String[] comm_identification;
    private String[] comm_ctripTitle;
    int select;
    private boolean mLocationInit;
    protected LinearLayout gridViewLayout;
    /**
     * Sum of the two unread-message counters, recomputed in onResume.
     */
    int num = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Setup runs only for the first inflation, so the network requests, the location start and
        // the polling thread are not repeated when the view is created again.
        if (rootView == null) {
            //加载布局文件
            rootView = inflater.inflate(R.layout.home_commercial, container, false);
            Log.e("Fragment", CommercialFragment.class.toString());
            //进行初始化控件和数据
            initWedget(rootView);
            initGirdView(rootView);
        }
        //由于此页面每次从viewpage中更新的时候都会重新加载一次，所以缓存页面，也就是缓存ROOTVIEW，判断rootView是否为null，如果不为空，则不会重新加载
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initWedget(View view) {
        // The handler must exist before getAllCity and the polling thread run, because both
        // deliver their results through it.
        handler = new Handler(this);
        db = new DatabaseService(getActivity());
        mCityEnity = new CityEnity();
        shop_list = new ArrayList<ShopEnity.MerchantInfo>();
        comm_List = new ArrayList<ShopEnity.CommercialInfo>();
        mesRelaLayout = (RelativeLayout) view.findViewById(R.id.common_relative);
        mesRelaLayout.setOnClickListener(this);
        mesNum = (TextView) view.findViewById(R.id.text_common_id);
        msAdapter = new ShopAdapter(getActivity(), shop_list);
        // Read before any request is built: checkMerchantForHttp sends it, and grid URLs have it
        // substituted in.
        userId = getStringFromSP("SP_OLD_NOBLE", "SP_USERID");
        cityText = (TextView) view.findViewById(R.id.text_location_id);
        cityText.setOnClickListener(this);
        myListView = (ListView) view.findViewById(R.id.myListview);
        myListView.setAdapter(msAdapter);
        checkShopLayout = (RelativeLayout) view.findViewById(R.id.relative_check_shop);
        checkShopLayout.setOnClickListener(this);
        // startLocationService sets mLocClient here, before the thread starts; the thread and
        // every click handler later stop that client.
        getAllCity();
        startLocationService();
        // Set just before starting the thread so that a new thread polls instead of exiting at
        // once.
        flag = true;
        new mThread().start();
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list position is appended to the event id, so position 3 records
                // GuessYourLikeKey3.
                MobclickAgent.onEvent(getActivity(), "GuessYourLikeKey" + position);
                mLocClient.stop();
                // shop_list is the same list the adapter was built with, so the clicked position
                // maps to that merchant's id.
                startActivity(new Intent(getActivity(), ShopDetailAct.class).putExtra("shopId", shop_list.get(position).id));
            }
        });
    }

    private void initGirdView(View view) {
        // Images are cached in memory and on disc and decoded as RGB_565 (two bytes per pixel, no
        // alpha); an empty URL shows the launcher icon.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        gridview = (GridView) view.findViewById(R.id.commercial_grid_view);
        // This container's height is set from the item count in updateCommercialInfo.
        gridViewLayout = (LinearLayout) view.findViewById(R.id.gird_view_height);
    }

    private void updateCommercialInfo(List<ShopEnity.CommercialInfo> comm_List) {
        // The height steps up with each group of four items, roughly one row each: 10 items fall
        // in 9 to 12 and get 700. Counts of 5 to 8, above 32, or zero match no branch and keep the
        // current height.
        ViewGroup.LayoutParams lp = gridViewLayout.getLayoutParams();
        if (comm_List.size() <= 4 && comm_List.size() > 0) {
            lp.height = 235;

        } else if (comm_List.size() > 8 && comm_List.size() <= 12) {
            lp.height = 700;
        } else if (comm_List.size() > 12 && comm_List.size() <= 16) {
            lp.height = 935;
        } else if (comm_List.size() > 16 && comm_List.size() <= 20) {
            lp.height = 1160;
        } else if (comm_List.size() > 20 && comm_List.size() <= 24) {
            lp.height = 1390;
        } else if (comm_List.size() > 24 && comm_List.size() <= 28) {
            lp.height = 1625;
        } else if (comm_List.size() > 28 && comm_List.size() <= 32) {
            lp.height = 1860;
        }
        // The arrays are sized to the whole list on each call, so earlier entries are rebuilt
        // rather than appended.
        imageUrls = new String[comm_List.size()];
        comm_name = new String[comm_List.size()];
        comm_identification = new String[comm_List.size()];
        comm_ctripTitle = new String[comm_List.size()];
        if (comm_List != null) {
            for (int i = 0; i < comm_List.size(); i++) {
                ShopEnity.CommercialInfo comm = comm_List.get(i);
                imageUrls[i] = comm.picUrl;
                comm_name[i] = comm.name;
                comm_identification[i] = comm.picIdentification;
                comm_ctripTitle[i] = comm.ctripTitle;
            }
        } else {
            Toast.makeText(getActivity(), "当前商店加载失败！", Toast.LENGTH_SHORT).show();
        }
        // A new adapter is set so the grid reads the freshly built arrays.
        gridview.setAdapter(new ImageAdapter());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two fixed identifiers open the shop chooser with a category flag and the current
                // city; any other identifier is treated as a URL template.
                if (comm_identification[position].equals("dingcan")) {
                    mLocClient.stop();
                    select = HelpClass.ChooseDingCan;
                    startActivity(new Intent(getActivity(), ChooseShopAct.class).putExtra("flag", select).putExtra("cityName", city));
                } else if (comm_identification[position].equals("tehuishanghu")) {
                    mLocClient.stop();
                    select = HelpClass.ChooseShenghuofuwu;
                    startActivity(new Intent(getActivity(), ChooseShopAct.class).putExtra("flag", select).putExtra("cityName", city));
                } else {
                    mLocClient.stop();
                    // The identifier becomes the page URL with every {0} replaced by userId, so
                    // a?u={0} with userId 42 gives a?u=42.
                    startWebWiew(replaceUid(comm_identification[position], userId), comm_ctripTitle[position]);
                }
            }
        });
    }

    private void checkMerchantForHttp() {
        // handleMessage closes this dialog when any reply arrives.
        showProgressDialog("");
        JSONObject userIdObj;
        try {
            userIdObj = new JSONObject();
            userIdObj.put("userId", userId);
            // Coordinates are sent as text, for example 0.0 when no fix was obtained.
            userIdObj.put("userLongitude", locationLon + "");
            userIdObj.put("userLatitude", locationLat + "");
            // The last character of the city name is dropped, so a three-character name ABC is
            // sent as AB; an empty city stays empty.
            userIdObj.put("userCity", "".equals(city) ? "" : city.substring(0, city.length() - 1));
            // The signature is the MD5 of the data JSON text followed by the sign key, so data
            // must not change after this line or the sign no longer matches it.
            String objString = userIdObj.toString() + "YOUR_SIGN_KEY";
            String strSigh = Common.toMD5(objString);
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("appid", "YOUR_APP_ID");
            // data is stored as a JSONObject, so the request body nests it as an object rather
            // than as a string.
            param.put("data", userIdObj);
            param.put("sign", strSigh);
            param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
            // The final argument 1 matches the tag handled by case 1 of handleMessage.
            ThreadPoolUtils.execute(new JsonRunnable(getActivity(), handler,
                    "https://api.merchant-service.example/merchant.goToNav", new JSONObject(param).toString(), 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getAllCity() {
        try {
            // Tag 2 matches the city-list branch of handleMessage; the request body is a single
            // space.
            ThreadPoolUtils.execute(new JsonRunnable(getActivity(), handler,
                    "https://api.merchant-service.example/merchant.getAllCity", " ", 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch stops the shared location client before leaving this screen.
        switch (v.getId()) {
            case R.id.text_location_id:
                mLocClient.stop();
                // The picker receives the located city and returns its choice through
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(),
                        ScreenCity_Act.class).putExtra("gpsCity", gpsCity), RequestCode);
                break;
            case R.id.common_relative://消息
                mLocClient.stop();
                MobclickAgent.onEvent(getActivity(), "MesKey");
                startActivity(new Intent(getActivity(), MesAct.class));
                break;
            case R.id.relative_check_shop:
                mLocClient.stop();
                startActivity(new Intent(getActivity(), ScreenShopAct.class));
                break;
        }

    }

    private void startLocationService() {
        // The client is the shared instance held by MyApplication; it is not created here.
        mLocClient = MyApplication.mLocationClient;
        getLocationParams();
        setLocationOption();
        // Location starts only when the options were applied without error and the network flag
        // was set. Otherwise nothing starts here, and the polling thread ends on its timeout
        // unless MyApplication already holds a fix.
        if (mLocationInit) {
            mLocClient.start();
            // The next handler message closes this dialog, and that message may be the city-list
            // reply rather than the location result.
            showProgressDialog("");
        }
    }

    private void setLocationOption() {
        try {

            LocationClientOption option = new LocationClientOption();

            option.setLocationMode(mLocationMode);
            option.setCoorType(mCoordType);
            option.setScanSpan(mScanSpan);
            option.setNeedDeviceDirect(mIsNeedDirection);
            option.setIsNeedAddress(mIsNeedAddress);
            mLocClient.setLocOption(option);
            // Starting also depends on this network flag, not only on the options being set
            // without error.
            if (MyApplication.netWorkFlag) {
                mLocationInit = true;
            } else {
                mLocationInit = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            mLocationInit = false;
        }
    }

    private void getLocationParams() {
        mLocationMode = LocationClientOption.LocationMode.Hight_Accuracy;
        mLocationSequency = true;
        // The scan span is in milliseconds, so 1000 asks the client for a fix about once a second
        // until it is stopped.
        mScanSpan = 1000;
        mIsNeedAddress = true;
        // bd09ll selects Baidu's latitude/longitude coordinate system.
        mCoordType = "bd09ll";
        mIsNeedDirection = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message, errors included, closes the progress dialog first.
        dismissProgressDialog();
        switch (msg.what) {
            // -2 shows the message object as text when it is present; -3 shows the no-network
            // string.
            case -2:
                if (msg.obj != null) {
                    showShortToast((String) msg.obj);
                }
                break;
            case -3:
                showShortToast(getString(R.string.http_no_network));
                break;
            case 0:
                // Sent by the polling thread after it has set city, so the merchant request and
                // the label both use it.
                checkMerchantForHttp();
                // 更新定位图标
                cityText.setText(city);
                break;
            case 1:
                ShopEnity.ShopInfo mShopInfo = gson.fromJson(msg.obj.toString(),
                        new TypeToken<ShopEnity.ShopInfo>() {
                        }.getType());
                // Results are appended to the existing lists, so a second reply adds its rows
                // after the first.
                shop_list.addAll(mShopInfo.data.merchantList);
                if (mShopInfo.data.commList != null) {
                    comm_List.addAll(mShopInfo.data.commList);
                    // The grid is rebuilt only when the reply includes a commercial list;
                    // otherwise it keeps its previous content.
                    updateCommercialInfo(comm_List);
                }
                msAdapter.notifyDataSetChanged();
                // This runs after notifyDataSetChanged, so the adapter already holds the new rows
                // when the list height is set.
                Common.setListViewHeightBasedOnChildren(myListView);
                break;
            case 2:
                try {
                    final JSONObject response = new JSONObject(msg.obj.toString());
                    // getString returns an object value as its JSON text, so data may arrive as
                    // either an object or a JSON string holding cityList.
                    JSONArray mArray = new JSONObject(response.getString("data"))
                            .getJSONArray("cityList");
                    // The database is opened once for the whole loop and closed after it.
                    db.open();
                    Log.e("城市条数0", mArray.length() + "");
                    for (int i = 0; i < mArray.length(); i++) {
                        JSONObject obj = mArray.getJSONObject(i);
                        CityEnity.CityDBInfo mCityDBInfo = new CityEnity.CityDBInfo();
                        Log.e("城市IDXXXXXXXXXXXXXXX", obj.getInt("id") + "");
                        mCityDBInfo.setId(obj.getInt("id"));
                        mCityDBInfo.setName(obj.getString("name"));
                        // The pinyin column is always filled with the fixed value a.
                        mCityDBInfo.setPinYin("a");
                        // District lists are stored as JSON text, and an empty array is saved as
                        // [].
                        if (obj.getJSONArray("districtList").length() == 0) {
                            mCityDBInfo.setDistrictList("[]");
                        } else {
                            mCityDBInfo.setDistrictList(obj.getJSONArray(
                                    "districtList").toString());
                        }
                        // Cities whose id is already stored are skipped, so repeated city-list
                        // replies insert no duplicates.
                        if (!db.isCityExist(mCityDBInfo.getId() + "")) {
                            db.insertCityInfoList(mCityDBInfo);
                        }
                    }
                    db.close();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing
        // further for a plain Handler.
        return false;
    }

    @Override
    public void onActivityResult(int req, int resCode, Intent data) {
        super.onActivityResult(req, resCode, data);
        // Only the picker's ResultCode updates the label and the city used by the next merchant
        // request; other results, such as a cancel, leave both unchanged.
        if (resCode == ResultCode) {
            cityText.setText(data.getStringExtra("name"));
            city = data.getStringExtra("name");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both counters read 0 when missing, so 2 system and 1 broadcast messages give 3 and show
        // the badge, while 0 hides it.
        num = getIntFromSP("SP_OLD_NOBLE", "spSystemMesNum")
                + getIntFromSP("SP_OLD_NOBLE", "spBroadcastMesNum");
        // The test amounts to num > 0, so a negative sum also hides the badge.
        if (num != 0 && num >= 0) {
            mesNum.setVisibility(View.VISIBLE);
        } else {
            mesNum.setVisibility(View.GONE);
        }
        // Pairs with onPageEnd in onPause to record time spent on the page.
        MobclickAgent.onPageStart("CommercialFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommercialFragment");
    }

    /**
     * Adapts the parallel arrays filled by updateCommercialInfo. It must be created after them,
     * because getCount reads imageUrls.length.
     */
    public class ImageAdapter extends BaseAdapter {
        private class Holder {
            TextView tv = null;
            ImageView img = null;
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object getItem(int position) {
            // Clicks read the arrays by position instead of calling getItem, so it returns null.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Holder keeps the two child views on the recycled cell, so findViewById runs only
            // once per inflated cell.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.commercial_grid_image, null);
                holder = new Holder();
                holder.tv = (TextView) convertView.findViewById(R.id.commercial_text);
                holder.img = (ImageView) convertView.findViewById(R.id.commercial_image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The loader is initialized with the default configuration before each display call.
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(getActivity().getApplicationContext()));

            // Uses the options built in initGirdView, so a missing URL shows the launcher icon.
            imageLoader.displayImage(imageUrls[position], holder.img, displayImageOptions);
            holder.tv.setText(comm_name[position]);
            return convertView;
        }
    }


    /**
     * @param url 识别标示符
     * @param uId 用户ID
     *            <p/>
     *            根据自定义规则替换url变量
     * @return
     */
    private String replaceUid(String url, String uId) {
        // String.replace substitutes every {0}, not only the first, and a template without {0}
        // comes back unchanged.
        return url.replace("{0}", uId);
    }

    private void startWebWiew(String url, String title) {
        // The web screen gets the URL, the grid item's title and rightButtonEnable set to true.
        startActivity(new Intent(getActivity(), YiHaoDianAct.class).putExtra("url", url).putExtra("title", title).putExtra("rightButtonEnable", true));
    }

    /**
     * Polls MyApplication once a second for a location fix. The loop posts message 0 and exits
     * when lat, lon and city are all set. It does the same when m reaches 8 or location is
     * DISABLE, using whatever city MyApplication holds and leaving the coordinates unchanged.
     */
    class mThread extends Thread {
        @Override
        public void run() {
            super.run();
            int m = 0;
            while (flag) {
                // m counts sleeps: after the eighth one-second sleep without a fix, m is 8 and the
                // next pass takes the timeout branch, about eight seconds in.
                if (m != 8 && !"DISABLE".equals(MyApplication.isAvaiLocate)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    m++;
                    // A fix needs both coordinates non-zero and a non-empty city, so a latitude of
                    // exactly 0 counts as no fix.
                    if (MyApplication.lat != 0 && MyApplication.lon != 0 && !"".equals(MyApplication.city)) {
                        mLocClient.stop();
                        locationLat = MyApplication.lat;
                        locationLon = MyApplication.lon;
                        // The coordinates are stored as text in SP_OLD_NOBLE, so 31.2 is saved as
                        // "31.2".
                        saveStringToSp("SP_OLD_NOBLE", "SP_LocationLat", locationLat + "");
                        saveStringToSp("SP_OLD_NOBLE", "SP_LocationLon", locationLon + "");
                        gpsCity = MyApplication.city;
                        city = gpsCity;
                        // 更新定位图标
                        handler.sendEmptyMessage(0);
                        // Clearing flag ends the loop after this pass, so message 0 is sent only
                        // once.
                        flag = false;
                    }
                } else {
                    // Reached on timeout or when location is DISABLE; locationLat and locationLon
                    // keep their earlier values, which are 0.0 if they were never set.
                    mLocClient.stop();
                    // city must be set before the handler reads it
                    city = gpsCity = MyApplication.city;
                    handler.sendEmptyMessage(0);
                    flag = false;
                }
            }
        }
    }
}
