/*
 * Local SQLite store for the signed-in user's profile and a product browse history, each in its
 * own table. Callers share one instance from getInstance(); most methods open the writable
 * database, run one query, insert, update or delete, and close it again. User rows are matched on
 * Constant.getUserid(), and spare intbak/textbak columns hold fields with no named column, such as
 * sex, birth date and the token.
 */
package com.wellarel.hotel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.ProductParam;
import com.wellarel.hotel.bean.UserInfo;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "wellarel_db";
	/**
	 * onUpgrade does nothing, so raising this value leaves the tables of an existing database
	 * unchanged; doOnCreate runs only for a new database file.
	 */
	public static final int DATABASE_VERSION = 1;
	private final String TABLE_USERINFO = "userinfo";
	private final String TABLE_BROWSE = "browse_history";
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null,DATABASE_VERSION);
	}
	
	private static DBHelper INSTANCE;
	/**
	 * Keeps the Context from the first call; contexts passed later are ignored.
	 */
	public static DBHelper getInstance(Context context) {
		if(INSTANCE == null){
			INSTANCE = new DBHelper(context);
		}
		return INSTANCE;
	}
	
	/**
	 * Both statements use if not exists; any exception is printed and swallowed, so a failure in
	 * the first statement also skips the userinfo table while onCreate still returns normally.
	 */
	public void doOnCreate(SQLiteDatabase db) {
		try {
			// Columns after producttype match ProductParam on write and BuycarItem on read;
			// intbak0-2 and textbak0-2 are not written by this class.
			String sql = "(id integer primary key autoincrement ," 
					+"productid text null,"
					+ "logo text null," 
					+"title text null,"
					+"producttype integer,"
					+"price text null," 
					+"coinprice text null," 
					+"coinreturn text null," 
					+"intbak0 integer," 
					+"intbak1 integer," 
					+"intbak2 integer," 
					+"textbak0 text null," 
					+"textbak1 text null," 
					+"textbak2 text null)";
			db.execSQL("create table if not exists " + TABLE_BROWSE + sql);
			
			// Spare columns in use: intbak0 is sex, textbak0 birth date, textbak1 isrz, textbak2
			// reffer, textbak3 refferTel, textbak4 ut; phone holds telephone and headicon holds
			// logo.
			sql = "(id integer primary key autoincrement ," 
					+"userid text null," 
					+"username text null," 
					+"phone text null,"
					+"headicon text null," 
					+"nickname text null," 
					+"coints text null," 
					+"intbak0 integer," 
					+"intbak1 integer," 
					+"intbak2 integer," 
					+"textbak0 text null,"
					+"textbak1 text null,"
					+"textbak2 text null,"
					+"textbak3 text null,"
					+"textbak4 text null,"
					+"textbak5 text null,"
					+"textbak6 text null,"
					+"textbak7 text null,"
					+"textbak8 text null)";
			db.execSQL("create table if not exists " + TABLE_USERINFO+sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		doOnCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	//用户信息
	/**
	 * 保存个人信息
	 * @param userinfo
	 */
	public void insertUserinfo(UserInfo userinfo){
		// Always adds a new row without checking for an existing one with the same userid; the
		// readers below take only the first matching row.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("userid", userinfo.userid);
		cv.put("username", userinfo.username);
		cv.put("phone", userinfo.telephone);
		cv.put("nickname", userinfo.nickname);
		
		cv.put("headicon", userinfo.logo);
		cv.put("coints", userinfo.coints);
		cv.put("intbak0", userinfo.sex);
		cv.put("textbak0", userinfo.borndate);
		cv.put("textbak1", userinfo.isrz);
		cv.put("textbak2", userinfo.reffer);
		cv.put("textbak3", userinfo.refferTel);
		cv.put("textbak4", userinfo.ut);
		
		db.insert(TABLE_USERINFO, null, cv);
		if(db != null){
			db.close();	
		}
	}
	
	/**
	 * 查询用户电话
	 */
	public String getMyPhone(){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "userid = ?";
		// The userid is bound as text to match the text column.
		String[] whereArgs = {String.valueOf(Constant.getUserid())};
		// Stays empty when no row matches the current userid.
		String phone = "";
		Cursor cursor = db.query(TABLE_USERINFO, new String[]{"phone"}, where, whereArgs, null, null, null);
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.moveToNext()){
				phone = cursor.getString(0);
			}
		}
		if(cursor != null){
			cursor.close();
		}
		if(db != null){
			db.close();	
		}
		return phone;
	}
	
	/**
	 * 查询用户信息
	 */
	public UserInfo getUserinfo(){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "userid = ?";
		String[] whereArgs = {String.valueOf(Constant.getUserid())};
		// Stays null when no row matches; userid itself is not selected, so it is left unset on
		// the returned object.
		UserInfo userInfo = null;
		// Indexes 0 to 10 in the reads below follow this column order, so adding or moving a
		// column here means renumbering them.
		Cursor cursor = db.query(TABLE_USERINFO, new String[]{"username","phone","headicon","nickname","coints","intbak0","textbak0","textbak1","textbak2","textbak3","textbak4"}, where, whereArgs, null, null, null);
		if(cursor != null && cursor.getCount() > 0){
			userInfo = new UserInfo();
			while(cursor.moveToNext()){
				userInfo.username = cursor.getString(0);
				userInfo.telephone = cursor.getString(1);
				userInfo.logo = cursor.getString(2);
				userInfo.nickname = cursor.getString(3);
				userInfo.coints = cursor.getString(4);
				userInfo.sex = cursor.getInt(5);
				userInfo.borndate = cursor.getString(6);
				userInfo.isrz = cursor.getString(7);
				userInfo.reffer = cursor.getString(8);
				userInfo.refferTel = cursor.getString(9);
				userInfo.ut = cursor.getString(10);
				// Leaves after the first row, so duplicate rows from insertUserinfo are ignored.
				break;
			}
		}
		if(cursor != null){
			cursor.close();
		}
		if(db != null){
			db.close();	
		}
		return userInfo;
	}
	
	/**
	 * 查询token
	 */
	public synchronized String getUT(){
		// Reads textbak4, where the token is kept; this is the only synchronized method here, and
		// it returns an empty string when no row matches.
		SQLiteDatabase db = this.getWritableDatabase();
		String ut = "";
		String where = "userid = ?";
		String[] whereArgs = {String.valueOf(Constant.getUserid())};
		Cursor cursor = db.query(TABLE_USERINFO, new String[]{"textbak4"}, where, whereArgs, null, null, null);
		if(cursor != null && cursor.getCount() > 0){
			while(cursor.moveToNext()){
				ut = cursor.getString(0);
				break;
			}
		}
		if(cursor != null){
			cursor.close();
		}
		if(db != null){
			db.close();	
		}
		return ut;
	}
	
	/**
	 * 更新用户电话
	 * @param phone
	 */
	public int updateMyPhone(String phone){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "userid = ?";
		String[] whereArgs = {String.valueOf(Constant.getUserid())};
		ContentValues cv = new ContentValues();
		cv.put("phone", phone);
		// Returns the number of rows changed, 0 when the current user has no row; nothing is
		// inserted in that case.
		int row = db.update(TABLE_USERINFO, cv, where, whereArgs);
		if(db != null){
			db.close();
		}
		return row;
	}
	
	/**
	 * 更新用户信息
	 */
	public int updateMyInfo(String headicon,String nickname,int sex,String birth){
		// Changes only avatar, nickname, sex (intbak0) and birth date (textbak0); other columns
		// keep their values.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "userid = ?";
		String[] whereArgs = {String.valueOf(Constant.getUserid())};
		ContentValues cv = new ContentValues();
		cv.put("headicon", headicon);
		cv.put("nickname", nickname);
		cv.put("intbak0", sex);
		cv.put("textbak0", birth);
		int row = db.update(TABLE_USERINFO, cv, where, whereArgs);
		if(db != null){
			db.close();
		}
		return row;
	}
	
	/**
	 * 更新用户信息
	 * @param userinfo
	 */
	public int updateMyInfo(UserInfo userinfo){
		// Writes every column insertUserinfo writes except userid, using the same spare-column
		// mapping.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "userid = ?";
		String[] whereArgs = {String.valueOf(Constant.getUserid())};
		ContentValues cv = new ContentValues();
		cv.put("username", userinfo.username);
		cv.put("phone", userinfo.telephone);
		cv.put("nickname", userinfo.nickname);
		cv.put("headicon", userinfo.logo);
		cv.put("coints", userinfo.coints);
		cv.put("intbak0", userinfo.sex);
		cv.put("textbak0", userinfo.borndate);
		cv.put("textbak1", userinfo.isrz);
		cv.put("textbak2", userinfo.reffer);
		cv.put("textbak3", userinfo.refferTel);
		cv.put("textbak4", userinfo.ut);
		
		int row = db.update(TABLE_USERINFO, cv, where, whereArgs);
		if(db != null){
			db.close();
		}
		return row;
	}
	
	/**
	 * 删除用户信息
	 */
	public void deleteUserinfo(){
		SQLiteDatabase db = this.getWritableDatabase();
		if(db != null){
			// The null where clause removes every user row, not only the current user's.
			db.delete(TABLE_USERINFO, null, null);
			db.close();
		}
	}
	
	//浏览历史
	/** 
	 * 查询浏览历史 
	 * @return browsed products
	 */  
	public ArrayList<BuycarItem> queryHistory(){
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<BuycarItem> list = new ArrayList<BuycarItem>();
		// All columns and no order clause, so rows come back in whatever order SQLite returns; the
		// list is empty, never null, when there are none.
		Cursor cursor = db.query(TABLE_BROWSE, null, null, null, null, null, null);
		if(cursor != null && cursor.getCount() > 0){
			while(cursor.moveToNext()){
				BuycarItem product = new BuycarItem();
				// Columns are looked up by name, so their position in the table does not matter;
				// the price column goes into pricenow.
				product.productId = cursor.getString(cursor.getColumnIndex("productid"));
				product.title = cursor.getString(cursor.getColumnIndex("title"));
				product.logo = cursor.getString(cursor.getColumnIndex("logo"));
				product.producttype = cursor.getInt(cursor.getColumnIndex("producttype"));
				product.pricenow = cursor.getString(cursor.getColumnIndex("price"));
				product.coinprice = cursor.getString(cursor.getColumnIndex("coinprice"));
				product.coinreturn = cursor.getString(cursor.getColumnIndex("coinreturn"));
				list.add(product);
			}
		}
		return list;
	}
	/**
	 * 插入浏览历史  存在则更新
	 * @param product
	 */
	public int insertHistory(ProductParam product){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put("productid", product.productId);
		args.put("logo", product.logo);
		args.put("title", product.title);
		args.put("producttype", product.producttype);
		args.put("price", product.price);
		args.put("coinprice", product.coinprice);
		args.put("coinreturn", product.coinreturn);
		// A row is identified by producttype plus productid; the int type is joined into the SQL
		// text and the id is bound.
		String where = "producttype = "+product.producttype+" and productid = ?";
		String[] whereArgs = {String.valueOf(product.productId)};
		int row = db.update(TABLE_BROWSE, args, where, whereArgs);
	    // Update first, insert only if nothing matched; the return is the updated row count, so 0
	    // means the insert path ran. Example: viewing type 1 id "A" a second time updates the
	    // existing row and returns 1, leaving one row.
	    if(row == 0){
	    	db.insert(TABLE_BROWSE, null, args);	
	    }
	    if(db != null){
			db.close();
		}
		return row;
	}
	/**
	 * 删除指定的浏览历史
	 * @param type
	 * @param id
	 */
	public int deleteHistory(int type,String id){
		SQLiteDatabase db = this.getWritableDatabase();
		// Same key as insertHistory; returns the number of rows deleted, 0 when nothing matches.
		String where = "producttype = "+type+" and productid = ?";
		String[] whereArgs = {String.valueOf(id)};
		int row = 0;
		if(db != null){
			row = db.delete(TABLE_BROWSE, where, whereArgs);
			db.close();
		}
		return row;
	}
	 /**  
     * 删除所有浏览历史 
     */  
	public int deleteAllHistory(){
		SQLiteDatabase db = this.getWritableDatabase();
		int row = 0;
		if(db != null){
			// Clears the whole table and returns how many rows were removed.
			row = db.delete(TABLE_BROWSE, null, null);
			db.close();
		}
		return row;
	}
}
