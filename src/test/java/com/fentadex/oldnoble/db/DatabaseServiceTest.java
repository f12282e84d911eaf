/*
 * Exercises DatabaseService on the Robolectric application's database: cities, messages and
 * products are inserted through the service and read back through its queries. The checks cover
 * that a repeated id keeps the first stored row and that a miss comes back as an empty list, zero
 * or a blank string. Each test opens the service before use and closes it at the end. The second
 * test only calls the news, message and address methods on empty tables, passing as long as none
 * of them throws.
 */
package com.fentadex.oldnoble.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentadex.oldnoble.adapter.CityEnity;
import com.fentadex.oldnoble.adapter.MesEnity;
import com.fentadex.oldnoble.util.MyProductEnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseService keeps cities, messages and products in tb_city, tb_mes and tb_product. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {

    /**
     * Builds a city row with a fixed pin-yin; the district list is a raw JSON string that must
     * come back unchanged.
     */
    private static CityEnity.CityDBInfo city(int id, String name, String districts) {
        CityEnity.CityDBInfo c = new CityEnity.CityDBInfo();
        c.setId(id);
        c.setName(name);
        c.setPinYin("a");
        c.setDistrictList(districts);
        return c;
    }

    @Test
    public void keepsCitiesMessagesAndProducts() {
        DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication()).open();
        String districts = "[{\"id\":101,\"name\":\"朝阳区\"}]";
        db.insertCityInfoList(city(1, "北京市", districts));
        db.insertCityInfoList(city(1, "重复市", "[]")); // a repeated id keeps the stored city
        assertTrue(db.isCityExist("1"));
        assertFalse(db.isCityExist("9"));
        assertEquals(1, db.getCityIdFromDb("北京市"));
        // The rejected duplicate's name is unknown to the table and yields 0, which shows the
        // second insert stored nothing under id 1.
        assertEquals(0, db.getCityIdFromDb("重复市"));
        assertEquals(districts, db.getCityInfoFromTb("1"));
        // An unknown id gives an empty string, not null.
        assertEquals("", db.getCityInfoFromTb("9"));
        assertEquals(districts, db.getAreaArrayByCityIdFromBD(1));
        // Only one city row exists after the two inserts.
        assertEquals(1, db.getAllCityInfoFromTb().size());

        MesEnity m = new MesEnity();
        m.setId("18");
        m.setText("内容18");
        m.setTitle("标题18");
        m.setTime("2016-03-01");
        m.setFlag("1");
        m.setHasReadFlag("1");
        m.setUrl("http://api.app.example/html/broadcast_18.html");
        db.insertMesInfo(m);
        // Asks for page 1 with 15 rows per page; the message comes back only when the first
        // argument matches its stored flag "1", as the query with "2" below shows.
        MesEnity read = db.getAllMesInfoFromTb("1", 1, 15).get(0);
        assertEquals("18", read.getId());
        assertEquals("标题18", read.title);
        assertEquals("内容18", read.text);
        assertEquals("1", read.flag);
        assertEquals("1", read.getHasReadFlag());
        assertEquals("http://api.app.example/html/broadcast_18.html", read.getUrl());
        assertEquals(0, db.getAllMesInfoFromTb("2", 1, 15).size());

        MyProductEnity p = new MyProductEnity();
        p.setProductId1(2);
        p.setUserProductId1(10007);
        p.setProductName1("进取养老");
        p.setProductAsset1("120.00");
        p.setRecordColumnList1("[\"日期\",\"转入金额(元)\"]");
        p.setRecordList1("[[\"2016-03-01\",\"120.00\"]]");
        db.insertProductList(p);
        // Only the id and name are set, so if this insert had replaced the stored row, the user
        // product id, asset and records read below would not match.
        MyProductEnity again = new MyProductEnity();
        again.setProductId1(2);
        again.setProductName1("另一个");
        db.insertProductList(again); // a repeated productId keeps the stored product
        assertEquals(1, db.getProductFromTb(2).size());
        MyProductEnity back = db.getProductFromTb(2).get(0);
        assertEquals(2, back.getProductId1());
        assertEquals(10007, back.getUserProductId1());
        assertEquals("进取养老", back.getProductName1());
        assertEquals("120.00", back.getProductAsset1());
        assertEquals("[\"日期\",\"转入金额(元)\"]", back.getRecordColumnList1());
        assertEquals("[[\"2016-03-01\",\"120.00\"]]", back.getRecordList1());
        // An id with no stored product yields an empty list, not null.
        assertEquals(0, db.getProductFromTb(3).size());
        db.close();
    }

    @Test
    public void newsAndAddressTablesExist() {
        DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication()).open();
        // These calls run against tables with no rows.
        db.updateFlagFromTitalNews1(1, 7L);
        db.deleteMessageCenterInfoById("1", 1);
        db.deleteMessage();
        assertEquals(0, db.getTelCount());
        db.close();
    }
}
