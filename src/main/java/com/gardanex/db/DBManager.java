/*
 * Wraps one writable SQLite database holding user, device and data tables, and maps rows to and
 * from User, Device and Data objects. The constructor opens the handle, and every method then
 * shares it until closeDB closes it. Add methods run inside a transaction. For users and devices,
 * they first delete a matching row, so an add acts as a replace. Reads walk a cursor into new
 * objects and close it before returning. A boolean result means that at least one row was affected
 * or that the insert succeeded.
 */
package com.gardanex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gardanex.bean.Data;
import com.gardanex.bean.Device;
import com.gardanex.bean.User;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private static final String TAG = "DBManager";

	private DBHelper helper;
	private SQLiteDatabase db;

	// 用户表
	private static final String TABLE_USER = "user";
	private static final String USER_ID = "user_id";
	private static final String USER_PWD = "pwd";
	private static final String USER_TOKEN = "token";
	private static final String USER_STATUS = "status";

	// 设备表 
	private static final String TABLE_DEVICE = "device";
	private static final String DEV_ID = "dev_id";
	private static final String DEV_PWD = "pwd";
	private static final String DEV_NAME = "dev_name";
	private static final String DEV_USER_ID = "user_id";
	private static final String DEV_STATUS = "status";

	// 数据表
	private static final String TABLE_DATA = "data";
	private static final String DATA_DEVID = "dev_id";
	private static final String DATA_TYPE = "type";
	private static final String DATA_VALUE = "value";
	private static final String DATA_TIME = "time";
	private static final String DATA_STATUS = "status";

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// Opening the writable handle here means every later method assumes an open database, so
		// nothing should run after closeDB.
		db = helper.getWritableDatabase();
	}

	/**
	 * 关闭数据库连接
	 */
	public void closeDB() {
		db.close();
	}

	/**
	 * 表user 的操作
	 */
	/**
	 * 用户添加
	 * @param user
	 * @return 返回结果
	 */
	public boolean user_add(User user) {
		// The delete and the insert share this transaction, so if the insert throws, ending
		// without setTransactionSuccessful rolls the delete back and the old row stays.
		db.beginTransaction(); // 手动设置开始事务
		try {
			
			// Any existing row with the same user id is removed first, turning the add into a
			// replace instead of a duplicate.
			if (user_exists(user.getUserId())) {// 已存在则覆盖
				user_delete(user.getUserId());
			}
			
			// 数据组装
			ContentValues values = new ContentValues();
			values.put(USER_ID, user.getUserId());
			values.put(USER_PWD, user.getPassword());
			values.put(USER_TOKEN, user.getToken());
			values.put(USER_STATUS, user.getStatus());

			db.insertOrThrow(TABLE_USER, null, values);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction(); // 出错回滚
			return false;
		}
		db.endTransaction(); // 处理完成
		Log.d(TAG, "数据添加成功");
		return true;
	}

	/**
	 * Returns true when at least one row has this user id, since moveToFirst fails only on an
	 * empty result; the table and column names written here match TABLE_USER and USER_ID.
	 */
	public boolean user_exists(String userid){
        Cursor cursor = db.query("user",null,"user_id = ?",new String[]{userid},null,null,null);
        Boolean result =  cursor.moveToFirst();
        cursor.close();
        return result;
    }

	/**
	 * 删除用户
	 * @param userid
	 * @return 删除情况 删除比数>0
	 */
	public boolean user_delete(String userid) {
		// True when one or more rows were removed; no match gives false.
		return (db.delete(TABLE_USER, USER_ID + " = ?", new String[] { userid }) > 0);
	}

	/**
	 * 查询按 user_id 倒序排列的第一个用户信息
	 * @return
	 */
	public User user_lastUser(){
		// An empty table leaves this fresh User unfilled, so callers get an object with unset
		// fields rather than null.
		User user = new User();
		
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_USER + " ORDER BY "
				+ USER_ID + " DESC LIMIT 1", null);
		
		// LIMIT 1 means this loop body runs at most once.
		while (c.moveToNext()) {

			user.setUserId(c.getString(c.getColumnIndex(USER_ID)));
			user.setPassword(c.getString(c.getColumnIndex(USER_PWD)));
			user.setToken(c.getString(c.getColumnIndex(USER_TOKEN)));
			user.setStatus(c.getString(c.getColumnIndex(USER_STATUS)));
		}
		c.close();
		
		return user;
	}
	
	/**
	 * 查询用户信息byId
	 * @param id
	 * @return
	 */
	public User user_queryUserById(String id){
		
		// When no row matches, this blank User is returned; when several match, each pass
		// overwrites it, so the last row read wins.
		User user = new User();
		
		// String.valueOf turns a null id into the text "null", which is then matched as a literal
		// value.
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_USER + " WHERE " + USER_ID + " = ?",
				new String[] { String.valueOf(id) });
		
		while (c.moveToNext()) {

			user.setUserId(c.getString(c.getColumnIndex(USER_ID)));
			user.setPassword(c.getString(c.getColumnIndex(USER_PWD)));
			user.setToken(c.getString(c.getColumnIndex(USER_TOKEN)));
			user.setStatus(c.getString(c.getColumnIndex(USER_STATUS)));
		}
		c.close();
		
		return user;
	}
	
	/**
	 * 查询所有的用户信息
	 * @return
	 */
	public List<User> user_queryAll(){
		
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_USER +
				" ORDER BY " + USER_ID + " DESC", null);
		
		// Stays empty when the table has no rows.
		List<User> users = new ArrayList<User>();

		while (c.moveToNext()) {
			
			User user = new User();

			user.setUserId(c.getString(c.getColumnIndex(USER_ID)));
			user.setPassword(c.getString(c.getColumnIndex(USER_PWD)));
			user.setToken(c.getString(c.getColumnIndex(USER_TOKEN)));
			user.setStatus(c.getString(c.getColumnIndex(USER_STATUS)));
			
			users.add(user);
		}
		c.close();
		
		return users;
	}
	
	/**
	 * 修改用户信息
	 * @param user
	 */
	public boolean user_update(User user){
		// Only non-null fields are written, so a User carrying just a new token, for example,
		// leaves the stored password and status unchanged.
		ContentValues values = new ContentValues();
		if(user.getPassword() != null){
			values.put(USER_PWD, user.getPassword());
		}
		if(user.getToken() != null){
			values.put(USER_TOKEN, user.getToken());
		}
		if(user.getStatus() != null){
			values.put(USER_STATUS, user.getStatus());
		}
		
		// True when at least one row with this user id was changed.
		return (db.update(TABLE_USER, values, USER_ID + "= ?", new String[] { String.valueOf(user.getUserId()) }) > 0);
	}
	/**
	 * 表device 的操作
	 */
	/**
	 * 添加设备
	 * @param dev
	 */
	public boolean dev_add(Device dev){
		db.beginTransaction(); // 手动设置开始事务
		try {
			// Removes only the row for this device under this user, so the same device id stays
			// listed for other users; if the insert then fails, the transaction restores the
			// deleted row.
			dev_deleteByIdAndUser(dev.getDevId(), dev.getUserId());
			ContentValues values = new ContentValues();
			values.put(DEV_ID, dev.getDevId());
			values.put(DEV_PWD, dev.getPwd());
			values.put(DEV_NAME, dev.getDevName());
			values.put(DEV_USER_ID, dev.getUserId());
			values.put(DEV_STATUS, dev.getStatus());

			db.insertOrThrow(TABLE_DEVICE, null, values);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction(); // 出错回滚
			return false;
		}
		db.endTransaction(); // 处理完成
		return true;
	}

	public boolean dev_exists(String dev_id){
        // Matches the device id under any user.
        Cursor cursor = db.query(TABLE_DEVICE,null,"dev_id = ?",new String[]{dev_id},null,null,null);
        Boolean result =  cursor.moveToFirst();
        cursor.close();
        return result;
    }

	/**
	 * 删除设备 byid
	 * @param dev_id
	 * @return
	 */
	public boolean dev_delete(String dev_id){
		// Removes the device from every user that holds it.
		return (db.delete(TABLE_DEVICE, DEV_ID + " = ?", new String[]{dev_id}) > 0);
	}

	/**
	 * 删除设备 by user;
	 * @param user_id
	 * @return
	 */
	public boolean dev_deleteByUser(String user_id){
		return (db.delete(TABLE_DEVICE, DEV_USER_ID + " = ?", new String[]{user_id}) > 0);
	}

	/**
	 * 删除设备 by user and devid;
	 * @param devId
	 * @param user_id
	 * @return
	 */
	public boolean dev_deleteByIdAndUser(String devId , String user_id){
		// Selection arguments follow placeholder order: user id first, then device id.
		return (db.delete(TABLE_DEVICE, DEV_USER_ID + " = ? AND " + DEV_ID + " = ?", new String[]{user_id , devId}) > 0);
	}

	/**
	 * 设备查询 byuser;
	 * @param user_id
	 * @return
	 */
	public List<Device> dev_queryByUser(String user_id){
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_DEVICE + " WHERE " + DEV_USER_ID + " = ?",
				new String[] { String.valueOf(user_id) });

		// Empty list when the user has no devices.
		List<Device> devs = new ArrayList<Device>();

		while (c.moveToNext()) {

			Device dev = new Device();
			dev.setDevId(c.getString(c.getColumnIndex(DEV_ID)));
			dev.setPwd(c.getString(c.getColumnIndex(DEV_PWD)));
			dev.setDevName(c.getString(c.getColumnIndex(DEV_NAME)));
			dev.setUserId(c.getString(c.getColumnIndex(DEV_USER_ID)));
			dev.setStatus(c.getString(c.getColumnIndex(DEV_STATUS)));

			devs.add(dev);
		}
		c.close();

		return devs;
	}
	
	/**
	 * 查询所有设备
	 * @return
	 */
	public List<Device> dev_queryAll(){
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_DEVICE, null);
		
		List<Device> devs = new ArrayList<Device>();

		while (c.moveToNext()) {
			
			Device dev = new Device();
			dev.setDevId(c.getString(c.getColumnIndex(DEV_ID)));
			dev.setPwd(c.getString(c.getColumnIndex(DEV_PWD)));
			dev.setDevName(c.getString(c.getColumnIndex(DEV_NAME)));
			dev.setUserId(c.getString(c.getColumnIndex(DEV_USER_ID)));
			dev.setStatus(c.getString(c.getColumnIndex(DEV_STATUS)));

			devs.add(dev);
		}
		c.close();
		
		return devs;
	}
	
	/**
	 * 设备查询 bydevid;
	 * @param devid
	 * @return
	 */
	public Device dev_queryByDevId(String devid){

		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_DEVICE + " WHERE " + DEV_ID + " = ?",
				new String[] { String.valueOf(devid) });

		// A blank Device is returned when nothing matches; since dev_add keys rows on device and
		// user together, one id may have several rows, and the last one read wins.
		Device dev = new Device();

		while (c.moveToNext()) {
			
			dev.setDevId(c.getString(c.getColumnIndex(DEV_ID)));
			dev.setPwd(c.getString(c.getColumnIndex(DEV_PWD)));
			dev.setDevName(c.getString(c.getColumnIndex(DEV_NAME)));
			dev.setUserId(c.getString(c.getColumnIndex(DEV_USER_ID)));
			dev.setStatus(c.getString(c.getColumnIndex(DEV_STATUS)));

		}
		c.close();

		return dev;
	}

	/**
	 * 设备查询 byUserANDstatus;
	 * @param user_id
	 * @param status
	 * @return
	 */
	public List<Device> dev_queryByUserAndStatus(String user_id , String status){
		// Both user id and status must match exactly; a null status becomes the text "null"
		// through String.valueOf.
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_DEVICE + " WHERE " + DEV_USER_ID + " = ?"
				+ " AND " + DEV_STATUS + " = ?", new String[] { String.valueOf(user_id), String.valueOf(status) });

		List<Device> devs = new ArrayList<Device>();

		while (c.moveToNext()) {

			Device dev = new Device();
			dev.setDevId(c.getString(c.getColumnIndex(DEV_ID)));
			dev.setPwd(c.getString(c.getColumnIndex(DEV_PWD)));
			dev.setDevName(c.getString(c.getColumnIndex(DEV_NAME)));
			dev.setUserId(c.getString(c.getColumnIndex(DEV_USER_ID)));
			dev.setStatus(c.getString(c.getColumnIndex(DEV_STATUS)));

			devs.add(dev);
		}
		c.close();

		return devs;
	}

	/**
	 * 修改设备信息
	 * @param dev_name
	 */
	public boolean dev_update(String dev_id , String dev_name){
		ContentValues values = new ContentValues();
		if(dev_name != null){
			values.put(DEV_NAME, dev_name);
		}
		
		// Changes the name on every row with this device id, whichever user owns it.
		return (db.update(TABLE_DEVICE, values, DEV_ID + "= ?", new String[] { String.valueOf(dev_id) }) > 0);
	}
	
	/**
	 *	修改设备状态 
	 *	@param dev_status
	 */
	public boolean dev_updateStatus(String dev_id , String dev_status){
		ContentValues values = new ContentValues();
		if(dev_status != null){
			values.put(DEV_STATUS, dev_status);
		}
		
		// Changes the status on every row with this device id, across all users.
		return (db.update(TABLE_DEVICE, values, DEV_ID + "= ?", new String[] { String.valueOf(dev_id) }) > 0);
	}

	/**
	 *	表data 数据的操作 
	 */
	public boolean data_add(Data data){
		// Inserts without deleting first, so each call appends a new reading even if an identical
		// one exists; an insert error leaves the transaction uncommitted and returns false.
		db.beginTransaction(); // 手动设置开始事务
		try {
			
			ContentValues values = new ContentValues();
			values.put(DATA_DEVID, data.getDevId());
			values.put(DATA_TYPE, data.getType());
			values.put(DATA_VALUE, data.getValue());
			values.put(DATA_TIME, data.getRecordTime());
			values.put(DATA_STATUS, data.getStatus());
			
			db.insertOrThrow(TABLE_DATA, null, values);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
			db.endTransaction(); // 出错回滚
			return false;
		}
		db.endTransaction(); // 处理完成
		return true;
	}

	/**
	 * 删除指定设备的数据
	 * @param dev_id
	 * @return
	 */
	public boolean data_delete(String dev_id){
		// Clears all readings for the device, regardless of type or status.
		return (db.delete(TABLE_DATA, DATA_DEVID + " = ?", new String[]{dev_id}) > 0);
	}

	public List<Data> data_queryByDev(String dev_id , String status){
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_DATA + " WHERE " + DATA_DEVID + " = ?" + " AND " 
				+ DATA_STATUS + " = ?", new String[] { String.valueOf(dev_id), String.valueOf(status) });

		// Empty list when no reading matches both the device and the status.
		List<Data> datas = new ArrayList<Data>();

		while (c.moveToNext()) {

			Data data = new Data();
			// The device id comes from the argument, not the row, and status is never copied onto
			// the returned Data, though only rows with the requested status are read.
			data.setDevId(dev_id);
			data.setType(c.getString(c.getColumnIndex( DATA_TYPE)));
			data.setValue(c.getString(c.getColumnIndex( DATA_VALUE)));
			data.setRecordTime(c.getString(c.getColumnIndex( DATA_TIME)));

			datas.add(data);
		}
		c.close();

		return datas;
	}
}
