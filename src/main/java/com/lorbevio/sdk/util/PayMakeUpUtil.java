/*
 * Keeps purchase records in the local lorbevio.db so payments can be finished later. Each method
 * opens its own DatabaseHelper at version 1 and closes it before returning. A flag argument
 * selects the initpay table (game, account, product and role fields) or the pay table (payment
 * fields), and rows in both get a timeNum counter starting at 8. payOrder waits, lowers the pay
 * counter through updateInitAndPay and then hands the order to PopApi.
 */
package com.lorbevio.sdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorbevio.sdk.PopApi;

import java.util.HashMap;
import java.util.Map;

public class PayMakeUpUtil {
	
	/**
	 * Delay in milliseconds, 2000, that payOrder waits before updating the record.
	 */
	private static int threadTime=2000;
	
	/*
	 * 创建一个poppace.db
	 */
	public static void create(Context context){
		
		//创建poppace数据库
		DatabaseHelper helper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		// Opening the database makes SQLiteOpenHelper run onCreate on the first call, so the
		// tables exist before the other methods here use them.
		helper.getReadableDatabase();
		helper.close();
	}
	
	/*
	 * 按cpOrderId删除预付款或请求支付表中的某一条数据
	 *flag:0,表示删除initpay表中的某条数据；flag:1,表示删除pay表中的某条数据
	 * 
	 */
	
	public static void deleteInitAndPay(Context context,String totalCpOrderId,int flag){
		
		Log.d("SDK", "deleteInitAndPay-flag:"+flag);
		
		DatabaseHelper helper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Every row with the given cpOrderId is removed; a flag other than 0 or 1 deletes nothing.
		if (flag==0) {
			db.delete("initpay", "cpOrderId=?", new String[]{totalCpOrderId});
		}else if (flag==1) {
			db.delete("pay", "cpOrderId=?", new String[]{totalCpOrderId});
		}
		helper.close();
	}

	/*
	 * 往表中插入数据，用于用户在购买物品时的预购买事件和支付事件，往对应的表中填入数据
	 * flag:0,表示插入数据到initpay表；flag:1,表示插入数据到pay表 
	 */
	public static void insertInitAndPay(Context context,int payId,int gameId,String serverId,String gameAccount, String productId,String roleId,
				String cpOrderId,String time,String sign,int flag,String paypalOrderId,String orderId) {
		
		//读取数据库
		DatabaseHelper helper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// The row starts with an empty orderId, which updateInitAndPay with flag 0 fills in later,
		// and with timeNum 8; paypalOrderId and the orderId argument are not stored here.
		if (flag==0) {//往initpay中插入数据
			ContentValues values = new ContentValues();
			values.put("pay_id",payId);
			values.put("game_id",gameId);
			values.put("server_id",serverId);   
			values.put("game_account", gameAccount);
			values.put("productId", productId);
			values.put("roleId",roleId);
			values.put("cpOrderId",cpOrderId);
			values.put("time",time);
			values.put("sign",sign);
			values.put("orderId", "");
			values.put("timeNum", "8");
			
			db.insert("initpay", null, values);
		}else if (flag==1) {//往pay中插入数据
			ContentValues values = new ContentValues();
			values.put("cpOrderId",  cpOrderId);
			values.put("extra",paypalOrderId);
			values.put("payId",payId);
			values.put("time",time); 
			values.put("sign",sign);
			values.put("orderId", orderId);
			values.put("timeNum", "8");
			
			db.insert("pay", null, values);
		}
		helper.close();
	}
	/*
	 * 下单
	 */
	public static void payOrder(final Context context,final int payId,final String orderId,String paypalNumId,
			String extra,final String sign,final float pricePayMoney,final String cpOrderId,final String productid){
		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs on a new thread, so the caller returns at once; an interrupt only cuts
					// the wait short, and the steps below still run.
					Thread.sleep(threadTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Needs a pay row for cpOrderId, because the flag 3 update reads that row's
				// timeNum first.
				updateInitAndPay(context, cpOrderId, "", 3);
				PopApi.sharedInstance().lorbevioPaySuccess(context, payId, productid,
						paypalNumId, extra, sign, pricePayMoney, cpOrderId,orderId,1);
			}
		}).start();

	}

	/*
	 * 查询预付款表和请求支付表，cpOrderId为null时查询整张表
	 * flag:0,查询initpay表;flag:1,查询pay表
	 */
	public static Map<String, String> queryInitAndPay(Context context,String cpOrderId,int flag){
		// Stays null when no row matches, so callers must check it.
		Map<String, String>orderHash = null;
		//读取数据库
		DatabaseHelper helper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor=null;
		if (flag==0) {
			// The column name differs in case from the schema, which SQLite accepts because its
			// identifiers are case-insensitive.
			if (cpOrderId!=null) {//对某一条数据查询
				cursor = db.query("initpay", new String[]{"pay_id","game_id","server_id","game_account","productId","roleId","cpOrderId","time","sign","orderId","timeNum"}, 
						"cporderId=?", new String[]{cpOrderId}, null, null, null);
			}else {//查询表中所有数据
				cursor = db.query("initpay", new String[]{"pay_id","game_id","server_id","game_account","productId","roleId","cpOrderId","time","sign","orderId","timeNum"}, 
						null, null, null, null, null);
			}

			// Each row replaces the map, so only the last matching row is returned; with a null
			// cpOrderId that is the last row of the whole table.
			while (cursor.moveToNext()) {
				orderHash = new HashMap<String, String>();
				orderHash.put("pay_id", cursor.getString(cursor.getColumnIndex("pay_id")));
				orderHash.put("game_id", cursor.getString(cursor.getColumnIndex("game_id")));
				orderHash.put("server_id",cursor.getString(cursor.getColumnIndex("server_id")));
				orderHash.put("game_account", cursor.getString(cursor.getColumnIndex("game_account")));
				orderHash.put("productId",cursor.getString(cursor.getColumnIndex("productId")));
				orderHash.put("roleId", cursor.getString(cursor.getColumnIndex("roleId")));
				orderHash.put("cpOrderId", cursor.getString(cursor.getColumnIndex("cpOrderId")));
				orderHash.put("time", cursor.getString(cursor.getColumnIndex("time")));
				orderHash.put("sign", cursor.getString(cursor.getColumnIndex("sign")));
				orderHash.put("orderId", cursor.getString(cursor.getColumnIndex("orderId")));
				orderHash.put("timeNum", cursor.getString(cursor.getColumnIndex("timeNum")));
				Log.d("SDK", "query---->"+cursor.getString(cursor.getColumnIndex("cpOrderId"))+
						"---pay_id:"+cursor.getString(cursor.getColumnIndex("pay_id"))+" haash:"+orderHash);
			}
			cursor.close();
		}else if (flag==1) {
			if (cpOrderId!=null) {//对某一条数据查询
				cursor = db.query("pay", new String[]{"cpOrderId","extra","payId","time", "sign","orderId","timeNum"}, 
						"cpOrderId=?", new String[]{cpOrderId}, null, null, null);
			}else {//获取整个表中的数据
				cursor = db.query("pay", new String[]{"cpOrderId","extra","payId","time", "sign","orderId","timeNum"}, 
						null, null, null, null, null);
			}

			while (cursor.moveToNext()) {
				orderHash = new HashMap<String, String>();
				orderHash.put("cpOrderId", cursor.getString(cursor.getColumnIndex("cpOrderId")));
				orderHash.put("extra", cursor.getString(cursor.getColumnIndex("extra")));
				orderHash.put("payId", cursor.getString(cursor.getColumnIndex("payId")));
				orderHash.put("time", cursor.getString(cursor.getColumnIndex("time")));
				orderHash.put("sign", cursor.getString(cursor.getColumnIndex("sign")));
				orderHash.put("orderId", cursor.getString(cursor.getColumnIndex("orderId")));
				orderHash.put("timeNum", cursor.getString(cursor.getColumnIndex("timeNum")));
				Log.d("SDK", "query2:---->"+orderHash);
			}
			cursor.close();
		}
		helper.close();
		return orderHash;
	}

	/*
	 * 更新表中的字段
	 * flag:0,更新initpay表中orderId字段。
	 * flag:3,将pay表中timeNum字段减一。
	 */
	public static void updateInitAndPay(Context context,String cpOrderId,String orderId,int flag){

		//读取数据库
		DatabaseHelper helper = new DatabaseHelper(context, "lorbevio.db", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		if (flag==0) {
			
			ContentValues values = new ContentValues();
			values.put("orderId", orderId);
			// Sets orderId on every initpay row with that cpOrderId; flags other than 0 and 3
			// change nothing.
			db.update("initpay", values, "cpOrderId=?", new String[]{cpOrderId});
		}else if (flag==3) {
			ContentValues values = new ContentValues();
			// Reads the counter as text and writes it back one lower, so 8 becomes 7. Without a
			// matching pay row the query returns null and this call fails, and a non-numeric value
			// makes parseInt throw NumberFormatException.
			String timeNum = queryInitAndPay(context, cpOrderId, 1).get("timeNum");
			int timeNumLeft=Integer.parseInt(timeNum)-1;
			values.put("timeNum",timeNumLeft );//消耗或验证一次，更新表中的timeNum字段
			db.update("pay", values, "cpOrderId=?", new String[]{cpOrderId});
		}
		helper.close();

	}
}
