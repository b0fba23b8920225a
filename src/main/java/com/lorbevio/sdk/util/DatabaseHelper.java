/*
 * Defines the local SQLite schema: the first time a database is opened it creates the initpay and
 * pay tables of order records, and on a version change it only logs.
 */
package com.lorbevio.sdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {


	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/* 
	 * 创建预付款表和支付表信息
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("SDK", "create a sqlite database");
		// Every column is varchar, which SQLite treats as text affinity without enforcing the
		// length, and neither table has a key, so the same cpOrderId can be inserted more than
		// once.
		db.execSQL("create table initpay(" +
				"pay_id varchar(20), " +
				"game_id varchar(20)," +
				"server_id varchar(20),"+
				"game_account varchar(50)," +
				"productId varchar(50)," +
				"roleId varchar(50)," +
				"cpOrderId varchar(500),"+
				"time varchar(50)," +
				"sign varchar(100)," +
				"orderId varchar(100)," +
				"timeNum varchar(20)," +
				"otherParameters varchar(20)" +
				")");
		
		db.execSQL("create table pay(" +
				"cpOrderId varchar(500)," +
				"extra varchar(500)," +
				"payId varchar(20),"+
				"time varchar(50)," +
				"sign varchar(100)," +
				"orderId varchar(100)," +
				"timeNum varchar(20)," +
				"otherParameters varchar(20)" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables are left as they are, so a higher version number does not alter the schema.
		Log.d("SDK", "upgrade a sqlite database");
	}

}
