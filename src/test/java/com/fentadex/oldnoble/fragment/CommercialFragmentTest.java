/*
 * Drives Main's shops tab end to end against the stubbed backend. Each test signs in, sets a
 * device location, opens the tab and waits for the city label and the nearby list to fill before
 * clicking on. The tests follow the located city into the category grid, the nearby shops, the
 * city picker's filter and result, and the category screen's area, domain and order filters and
 * its paging. The fields hold the started Main and the signed-in user's id, which later checks
 * compare against extras. The last test clears the location to show that the tab still loads its
 * grid without a city.
 */
package com.fentadex.oldnoble.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.adapter.ShopEnity;
import com.fentadex.oldnoble.db.DatabaseService;
import com.fentadex.oldnoble.ui.ChooseShopAct;
import com.fentadex.oldnoble.ui.ScreenCity_Act;
import com.fentadex.oldnoble.ui.ShopDetailAct;
import com.fentadex.oldnoble.ui.YiHaoDianAct;
import com.fentadex.oldnoble.userui.Main;
import com.fentadex.oldnoble.userui.MyApplication;
import com.fentadex.oldnoble.util.HelpClass;
import com.fentadex.oldnoble.widget.ClearEditText;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The shops tab locates the device's city, fills the category grid, nearby shops and the city table. */
@Config(shadows = StubbedTest.CityGeocoder.class)
public class CommercialFragmentTest extends StubbedTest {

    /**
     * Set by openShopsTab; started intents are read from its shadow.
     */
    private Main main;
    /**
     * The id from signIn, expected as the uid in the partner URL.
     */
    private String userId;

    /** Signs in, locates the device in the city and opens the shops tab once it shows the city and its shops. */
    private View openShopsTab(String mobile, double lat, double lon, String city) {
        // Sign-in and location both happen before Main starts, because the tab reads the user and
        // the location as it loads.
        userId = signIn(mobile);
        locateDevice(lat, lon, city);
        main = start(Main.class, new Intent());
        ((RadioGroup) main.findViewById(R.id.tabs)).getChildAt(Main.TAB_COMMERCIAL).performClick();
        // Pager fragments are tagged android:switcher:<pager id>:<position>, so the tab is found
        // from the content pager's id and the tab's position.
        View tab = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.content + ":" + Main.TAB_COMMERCIAL).getView();
        TextView cityText = (TextView) tab.findViewById(R.id.text_location_id);
        ListView nearby = (ListView) tab.findViewById(R.id.myListview);
        // The label and the list fill asynchronously after the tab opens, so both are awaited
        // before returning.
        waitUntil(() -> city.equals(cityText.getText().toString()) && nearby.getAdapter().getCount() > 0);
        return tab;
    }

    private View openShopsTab(String mobile) {
        // Defaults to a point in Beijing reported as 北京市.
        return openShopsTab(mobile, 39.9219, 116.4605, "北京市");
    }

    @Test
    public void tabShowsCityCategoriesAndNearbyShops() {
        View tab = openShopsTab("13800000012");
        TextView cityText = (TextView) tab.findViewById(R.id.text_location_id);
        GridView grid = (GridView) tab.findViewById(R.id.commercial_grid_view);
        ListView nearby = (ListView) tab.findViewById(R.id.myListview);
        // The stub yields four categories, seven nearby shops and five cities, which the tab
        // stores in tb_city.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(7, nearby.getAdapter().getCount());
        DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication()).open();
        assertEquals(5, db.getAllCityInfoFromTb().size());
        db.close();

        // The first nearby shop has id 1, passed as the string extra shopId.
        clickItem(nearby, 0);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailAct.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("shopId"));

        clickItem(grid, 2);
        Intent partner = shadowOf(main).getNextStartedActivity();
        assertEquals(YiHaoDianAct.class.getName(), partner.getComponent().getClassName());
        // The partner URL carries the signed-in user as uid, which is why openShopsTab keeps
        // userId.
        assertEquals("http://m.mall.example/?uid=" + userId, partner.getStringExtra("url"));
        YiHaoDianAct partnerPage = start(YiHaoDianAct.class, partner);
        partnerPage.findViewById(R.id.dp_myticket).performClick();
        assertEquals("http://m.shop-service.example/webview/onlineHelp/yihaodian",
                shadowOf(partnerPage).getNextStartedActivity().getStringExtra("url"));

        // Tapping the city label starts the picker with the current city as gpsCity; the picker is
        // then started by hand from a copy of that intent.
        cityText.performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals("北京市", pick.getStringExtra("gpsCity"));
        ScreenCity_Act picker = start(ScreenCity_Act.class, new Intent(pick));
        ListView cities = (ListView) picker.findViewById(R.id.myListView);
        assertEquals(5, cities.getAdapter().getCount());
        ClearEditText filter = (ClearEditText) picker.findViewById(R.id.relative_check_shop);
        filter.setText("guang");
        // Latin letters and Chinese characters both filter: "guang" leaves one of the five cities,
        // and so does "深" below.
        assertEquals(1, cities.getAdapter().getCount());
        // Advances the main looper 100 ms so that queued view work has run before the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Touches 2 px left of the right padding at y 5; the checks below show that this touch
        // clears the text and brings back all five cities.
        float x = filter.getWidth() - filter.getPaddingRight() - 2;
        long t = SystemClock.uptimeMillis();
        filter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        filter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", filter.getText().toString());
        assertEquals(5, cities.getAdapter().getCount());
        filter.setText("深");
        assertEquals(1, cities.getAdapter().getCount());
        clickItem(cities, 0);
        // Robolectric delivers an activity result only when told, so the picker's code and data
        // are handed to Main together with the original request intent.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("深圳市", cityText.getText().toString());

        clickItem(grid, 1);
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseShopAct.class.getName(), category.getComponent().getClassName());
        // The category screen is opened for 深圳市, so the picked city is kept for later requests.
        assertEquals(HelpClass.ChooseShenghuofuwu, category.getIntExtra("flag", 0));
        assertEquals("深圳市", category.getStringExtra("cityName"));
    }

    @Test
    public void categoryListsTheCityShopsByAreaDomainAndOrder() {
        View tab = openShopsTab("13800000013");
        clickItem((GridView) tab.findViewById(R.id.commercial_grid_view), 0);
        ChooseShopAct shops = start(ChooseShopAct.class, shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) shops.findViewById(R.id.MyListview);
        // Before any filter, the category lists all seven shops of the city.
        waitUntil(() -> list.getAdapter().getCount() == 7);

        // Each pick waits for a new list: area 海淀区 keeps two shops, then domain 生活服务 leaves one.
        pick(shops, R.id.activity_group_radioButton1, "海淀区");
        waitUntil(() -> names(list).equals("颐和书画社,安心家政服务"));
        pick(shops, R.id.activity_group_radioButton2, "生活服务");
        waitUntil(() -> names(list).equals("安心家政服务"));
        // A long choice is cut to two characters followed by two dots on the filter button.
        assertEquals("生活..", ((TextView) shops.findViewById(R.id.activity_group_radioButton2)).getText().toString());
        ((RadioButton) shops.findViewById(R.id.activity_group_radioButton1)).performClick();
        // Clicking text_listView in the area drop-down drops the area choice while the domain
        // choice stays, so two 生活服务 shops show.
        popup().getContentView().findViewById(R.id.text_listView).performClick();
        waitUntil(() -> names(list).equals("福寿堂养生馆,安心家政服务"));
        // Ordering by the largest pension amount reverses those two shops.
        pick(shops, R.id.activity_group_radioButton3, "养老金最多");
        waitUntil(() -> names(list).equals("安心家政服务,福寿堂养生馆"));
    }

    @Test
    public void categoryPagesThroughTheCityShops() {
        View tab = openShopsTab("13800000021", 31.23, 121.47, "上海市");
        clickItem((GridView) tab.findViewById(R.id.commercial_grid_view), 1); // 特惠商户: 生活服务
        ChooseShopAct shops = start(ChooseShopAct.class, shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) shops.findViewById(R.id.MyListview);
        View pull = shops.findViewById(R.id.main_pull_refresh_view);
        // The first page holds ten shops; selecting the last row and pulling up asks for the next
        // page, which adds one.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        list.setSelection(9);
        pullUp(pull);
        waitUntil(() -> list.getAdapter().getCount() == 11);
        list.setSelection(10);
        pullUp(pull); // past the last page: nothing is asked, pull-up is switched off
        // The flag is a private field of the pull-to-refresh view, so it is read by reflection.
        assertFalse(ReflectionHelpers.<Boolean>getField(pull, "enablePullLoadMoreData"));
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void withoutALocationFixTheTabAsksWithoutACity() {
        signIn("13800000022");
        // Clearing the static location before Main starts makes the tab load with no coordinates
        // and no city.
        MyApplication.lat = 0;
        MyApplication.lon = 0;
        MyApplication.city = "";
        main = start(Main.class, new Intent());
        View tab = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.content + ":" + Main.TAB_COMMERCIAL).getView();
        GridView grid = (GridView) tab.findViewById(R.id.commercial_grid_view);
        // The grid adapter is awaited instead of the city label, since without a city the nearby
        // list stays empty.
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(0, ((ListView) tab.findViewById(R.id.myListview)).getAdapter().getCount());
        // Main must keep running when no location is available.
        assertFalse(main.isFinishing());
    }

    /**
     * Robolectric records the most recent popup window shown in the application; the filter
     * drop-downs are read through it.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens a filter's drop-down and picks the row named so, once the drop-down lists it. */
    private static void pick(ChooseShopAct shops, int filter, String name) {
        ((RadioButton) shops.findViewById(filter)).performClick();
        // Drop-down rows load asynchronously, so the name is awaited before its index is found in
        // the comma-joined names.
        ListView rows = (ListView) popup().getContentView().findViewById(R.id.myListView);
        waitUntil(() -> names(rows).contains(name));
        clickItem(rows, Arrays.asList(names(rows).split(",")).indexOf(name));
    }

    /**
     * Joins row names with commas; shop rows are MerchantInfo and drop-down rows HangYeInfo, and
     * any other item type throws ClassCastException.
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            names.append(i == 0 ? "" : ",").append(row instanceof ShopEnity.MerchantInfo
                    ? ((ShopEnity.MerchantInfo) row).name : ((ChooseShopAct.HangYeInfo) row).name);
        }
        return names.toString();
    }
}
