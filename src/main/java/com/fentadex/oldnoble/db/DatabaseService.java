/*
 * Wraps one SQLite database file holding products, cities, messages and news flags. open() must
 * run before any other call: it builds the helper and gets a writable database, which creates or
 * upgrades the tables, and keeps it in mDb for every query and update. Reads walk a cursor into
 * entity objects or plain values. When no row matches or an exception is thrown, they fall back to
 * an empty list, empty string, 0, false or null. Writes go through execSQL or ContentValues
 * inserts, and close() releases the helper's database.
 */
package com.fentadex.oldnoble.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fentadex.oldnoble.adapter.CityEnity;
import com.fentadex.oldnoble.adapter.MesEnity;
import com.fentadex.oldnoble.util.MyProductEnity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DatabaseService {
	
	private final static String DATABASE_NAME = "oldnoble_database.db";
	
	private final static String TAG = "DatabaseService";
	
	/**
	 * Raising this number makes the helper call onUpgrade on a database created with a lower
	 * version.
	 */
	private final static int DATABASE_VERSION = 3;
	
	private final Context mCtx;
	
	private DatabaseHelper mDbHelper;

	private SQLiteDatabase mDb;
	
	int pagezie = 15;
	
	private SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * The getWritableDatabase call in open() triggers onCreate for a new file and onUpgrade when
	 * the stored version is below DATABASE_VERSION.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * The tables are created in one transaction; IF NOT EXISTS makes running this again
		 * harmless.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			//数据库第一次被创建时onCreate会被调用
			db.beginTransaction();
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_product (productId INTEGER PRIMARY KEY,userProductId TEXT,productName TEXT,recordColumnList TEXT,recordList TEXT,productAsset TEXT);");
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_city (_id INTEGER PRIMARY KEY,name TEXT,pinYin TEXT,districtList TEXT);");
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_mes(_id INTEGER PRIMARY KEY,text TEXT,title TEXT,time TEXT,flag TEXT,hasReadFlag TEXT,url TEXT);");
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_TitleNews (_id INTEGER PRIMARY KEY,flag INTEGER);");
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_News (_id INTEGER PRIMARY KEY,style TEXT,flag TEXT);");
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_addresslist (_id INTEGER PRIMARY KEY);");
			} catch (Exception e) {
				return;
			} finally {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}

		/**
		 * Logs and creates the tables an older version lacks; existing tables and rows stay untouched.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
			// Because every statement uses IF NOT EXISTS, a column added to an existing table's
			// CREATE text never reaches an old database; only wholly new tables appear.
			onCreate(db);
		}
	}
	
	public DatabaseService(Context context) {
		mCtx = context;
	}
	

	/**
	 * Must be called before any query or update, because every method uses mDb; it returns this so
	 * calls can chain, as in new DatabaseService(ctx).open().
	 */
	public DatabaseService open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// 建数据库
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		//用完数据库应该释放掉
		mDbHelper.close();
	}
	
	public void updateFlagFromTitalNews1(int flag,Long newsId){
		// The values are pasted into the SQL text; a null newsId gives "_id=null", which matches
		// no row.
		mDb.execSQL("update tb_TitleNews set flag="+flag+" where _id="+newsId);
	}
	
	public void updateIsReadFromMesDb(String id,String isReadFlag){
		// Both values are bound as parameters; an id with no matching row changes nothing.
		mDb.execSQL("update tb_mes set hasReadFlag=? where _id=?", new Object[] { isReadFlag, id });
	}
	
	public List<MyProductEnity> getProductFromTb(long id) {
		List<MyProductEnity> products = new ArrayList<MyProductEnity>();
		// The try-with-resources closes the cursor on every return path, including the catch.
		try (Cursor cursor = mDb.rawQuery("select * from tb_product where productId=?",
					new String[] { String.valueOf(id) })) {
			if (cursor != null && cursor.getCount() > 0) {
				// moveToFirst followed by moveToPrevious leaves the cursor before the first row,
				// so the loop's first moveToNext lands on row one and every row is read.
				cursor.moveToFirst();
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					MyProductEnity product = new MyProductEnity();
					// Indexes follow the tb_product column order in onCreate: 0 productId, 1
					// userProductId, 2 productName, 3 recordColumnList, 4 recordList, 5
					// productAsset.
					product.setProductId1(cursor.getLong(0));
					product.setProductAsset1(cursor.getString(5));
					product.setProductName1(cursor.getString(2));
					product.setRecordColumnList1(cursor.getString(3));
					product.setRecordList1(cursor.getString(4));
					product.setUserProductId1(cursor.getLong(1));
					products.add(product);
				}
				return products;
			} else {
				return products;
			}
		} catch (Exception e) {
			// Any failure returns whatever rows were gathered so far, possibly none.
			return products;
		}
	}
	
	
	public String getCityInfoFromTb(String id){
		String districtList = "";
		try (Cursor cursor = mDb.rawQuery("select * from tb_city where _id=?",
					new String[] { id })) {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					// With several matches, the last row's districtList wins; no match or an error
					// leaves "".
					districtList =cursor.getString(3);
				}
				return districtList;
			}
		}catch (Exception e) {
			return districtList;
		}
		return districtList;
	}
	
	public long getCityIdFromDb(String cityName){
		// 0 is returned when no city has this name; with duplicate names, the last row's _id is
		// kept.
		long id = 0;
		try (Cursor cursor = mDb.rawQuery("select * from tb_city where name=?",
					new String[] { cityName })) {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					id =cursor.getLong(0);
				}
				return id;
			}
		}catch (Exception e) {
			return id;
		}
		return id;
	}
	
	/**
	 * Runs a full select only to test whether the cursor has any row; an error counts as not
	 * present.
	 */
	public boolean isCityExist(String id){
		try (Cursor cursor = mDb.rawQuery("select * from tb_city where _id=?",
					new String[] { id })) {
			if(cursor != null && cursor.getCount() > 0) {
				return true;
			}else{ return false;}
		}catch (Exception e) {
			return false;
		}
	}

	public String getAreaArrayByCityIdFromBD(long cityId){
		// Same lookup as getCityInfoFromTb but by numeric id, and it yields null rather than ""
		// when nothing matches.
		String areaStr = null;
		try (Cursor cursor = mDb.rawQuery("select * from tb_city where _id=?",
					new String[] { String.valueOf(cityId) })) {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					areaStr = cursor.getString(3);
				}
				return areaStr;
			}
		}catch (Exception e) {
			return areaStr;
		}
		return areaStr;
	}
	
	public List<MesEnity> getAllMesInfoFromTb(String flag,int page,int size){
		List<MesEnity> listMessageinfo = new ArrayList<MesEnity>();
		// page counts from 1 and the offset is (page-1)*size, so page 3 with size 15 skips 30 rows
		// and returns up to 15.
		try (Cursor cursor = mDb.rawQuery(
						"select * from tb_mes where flag=? limit " + ((page -1) * size)+ "," + size,
						new String[] { flag })) {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// 上移方法moveToPrevious() 下移方法 moveToNext() 开始前一个方法
					// moveToFirst() 最后一个方法 moveToLast()
					cursor.moveToPrevious();
					while (cursor.moveToNext()) {
						MesEnity message = new MesEnity();
						// Indexes follow the tb_mes column order: _id, text, title, time, flag,
						// hasReadFlag, url.
						message.setId(cursor.getString(0));
						message.setText(cursor.getString(1));
						message.setTitle(cursor.getString(2));
						message.setTime(cursor.getString(3));
						message.setFlag(cursor.getString(4));
						message.setHasReadFlag(cursor.getString(5));
						message.setUrl(cursor.getString(6));
						listMessageinfo.add(message);
					}
					return listMessageinfo;
				} else {
					return listMessageinfo;
				}
			}catch (Exception e) {
				return listMessageinfo;
			}
		}
	
	/**
	 * Same paging as the flag-filtered overload, applied over all messages.
	 */
	public List<MesEnity> getAllMesInfoFromTb(int page,int size){
		List<MesEnity> listMessageinfo = new ArrayList<MesEnity>();
		try (Cursor cursor = mDb.rawQuery(
						"select * from tb_mes limit " + ((page -1) * size)+ "," + size,
						null)) {
				Log.e("数据库中数据的大小？？？？？？：：：：",cursor.getCount()+"");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// 上移方法moveToPrevious() 下移方法 moveToNext() 开始前一个方法
					// moveToFirst() 最后一个方法 moveToLast()
					cursor.moveToPrevious();
					while (cursor.moveToNext()) {
						MesEnity message = new MesEnity();
						message.setId(cursor.getString(0));
						message.setText(cursor.getString(1));
						message.setTitle(cursor.getString(2));
						message.setTime(cursor.getString(3));
						message.setFlag(cursor.getString(4));
						message.setHasReadFlag(cursor.getString(5));
						message.setUrl(cursor.getString(6));
						listMessageinfo.add(message);
					}
					return listMessageinfo;
				} else {
					return listMessageinfo;
				}
			}catch (Exception e) {
				return listMessageinfo;
			}
		}
	

	public List<CityEnity.CityDBInfo> getAllCityInfoFromTb(){
		List<CityEnity.CityDBInfo> cities = new ArrayList<CityEnity.CityDBInfo>();
		try (Cursor cursor = mDb.rawQuery("select * from tb_city", null)) {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					CityEnity.CityDBInfo city = new CityEnity.CityDBInfo();
					// Index order matches tb_city: _id, name, pinYin, districtList.
					city.setId(cursor.getInt(0));
					city.setName(cursor.getString(1));
					city.setPinYin(cursor.getString(2));
					city.setDistrictList(cursor.getString(3));
					cities.add(city);
				}
				return cities;
			}
		}catch (Exception e) {
			return cities;
		}
		return cities;
	}
	
	
	/**
	 * Wraps one insert in a transaction. SQLiteDatabase.insert returns -1 rather than throwing
	 * when the _id already exists, so a duplicate city leaves the stored row unchanged.
	 */
	public void insertCityInfoList(CityEnity.CityDBInfo mCityDBInfo) {
		try {
			mDb.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("_id", mCityDBInfo.id);
			cv.put("name", mCityDBInfo.name);
			cv.put("pinYin", mCityDBInfo.pinYin);
			cv.put("districtList", mCityDBInfo.districtList);
			mDb.insert("tb_city", "_id,name,pinYin,districtList", cv);
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {
		}
	}	
	
	
	/**
	 * Stores one message with its read flag; as with cities, an existing _id keeps the old row.
	 */
	public void insertMesInfo(MesEnity mMesEnity) {
		try {
			mDb.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("_id", mMesEnity.id);
			cv.put("text", mMesEnity.text);
			cv.put("title", mMesEnity.title);
			cv.put("time", mMesEnity.time);
			cv.put("flag",mMesEnity.flag);
			cv.put("hasReadFlag", mMesEnity.hasReadFlag);
			cv.put("url", mMesEnity.getUrl());
			mDb.insert("tb_mes", "_id,text,title,time,flag,hasReadFlag,url", cv);
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {
		}
	}
	
	public void deleteDBByTableName(String tableName){
		// A null where clause removes every row of the named table but keeps the table itself.
		mDb.delete(tableName, null, null);
	}
	
	/**
	 * productId is the primary key, so inserting a product that is already stored keeps the
	 * earlier row.
	 */
	public void insertProductList(MyProductEnity mMyProductEnity) {
		try {
			mDb.beginTransaction();
			
			ContentValues cv =new ContentValues();
            cv.put("productAsset", mMyProductEnity.getProductAsset1());
            cv.put("productName", mMyProductEnity.getProductName1());
            cv.put("recordColumnList", mMyProductEnity.getRecordColumnList1());
            cv.put("recordList", mMyProductEnity.getRecordList1());
            cv.put("productId", mMyProductEnity.getProductId1());
            cv.put("userProductId", mMyProductEnity.getUserProductId1());
            mDb.insert("tb_product", "productAsset,productName,recordColumnList,recordList,productId,userProductId", cv);
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {
		}
	}
	

	public void deleteMessage() {
		// Removes every row of tb_News, whatever its style or flag.
		mDb.execSQL("delete from tb_News ");
	}
	
	public void deleteMessageCenterInfoById(String style,int flag) {
		// flag is bound as its decimal string, which matches the TEXT flag column of tb_News.
		mDb.execSQL("delete from tb_News where style=? and flag=?",
				new String[] { style,String.valueOf(flag) });
	}
	
	
	/**
	 * count(*) always yields exactly one row, so moveToFirst succeeds and an empty tb_addresslist
	 * gives 0.
	 */
	public int getTelCount() {
		Cursor c=mDb.rawQuery("select count(*) from tb_addresslist  ", null);
		c.moveToFirst();
		int result = c.getInt(0);
		c.close();
		return result;
	}
}
