/*
 * Stores UserInfo records in table_user_info and finds them by login name. save fills a
 * ContentValues with only the non-empty fields, then inserts or updates depending on whether a row
 * with that login name exists; the find methods copy every column back into a UserInfo. Each
 * public method without a database parameter opens the database from this dao's helper and closes
 * it before returning; the overloads taking a SQLiteDatabase leave that to the caller. Every
 * method is synchronized on the dao, so its shared values object and open/close pairs do not
 * interleave between threads using one instance.
 */
package com.jalnovo.carassistant.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalnovo.carassistant.model.UserInfo;
import com.jalnovo.carassistant.utils.StringUtil;

import java.util.ArrayList;

public class UserDao {
	private MySQLiteOpenHelper helper;
	/**
	 * Reused by every save; save clears it first so columns from an earlier call are not written
	 * again.
	 */
	private ContentValues values;
	
	public UserDao(Context context) {
		// A new helper per dao rather than the shared getInstance one, so each dao holds its own
		// open database.
		helper = new MySQLiteOpenHelper(context);
		values = new ContentValues();
	}

	
	// 保存用户信息，保存新账号信息或者修改当前账号信息
	public synchronized  long save(UserInfo userInfo){
		try {
			// Stays -1 if insert fails; the catch below also returns -1.
			long rowId = -1;
			values.clear();
			SQLiteDatabase database = helper.getWritableDatabase();
			// Fields that StringUtil.isNull rejects are left out, so an update keeps the stored
			// value of that column and an insert leaves it null.
			if (!StringUtil.isNull(userInfo.getId())) {
				values.put(DBConstants.USER_ID, userInfo.getId());
			}
			if (!StringUtil.isNull(userInfo.getBirthDay())) {
				values.put(DBConstants.USER_BIRTHDAY, userInfo.getBirthDay());
			}
			if (!StringUtil.isNull(userInfo.getClientType())) {
				values.put(DBConstants.USER_CLIENT_TYPE, userInfo.getClientType());
			}
			if (!StringUtil.isNull(userInfo.getCreateTime())) {
				values.put(DBConstants.USER_CREATE_TIME, userInfo.getCreateTime());
			}
			if (!StringUtil.isNull(userInfo.getCreateUser())) {
				values.put(DBConstants.USER_CREATE_USER, userInfo.getCreateUser());
			}
			if (!StringUtil.isNull(userInfo.getEmail())) {
				values.put(DBConstants.USER_EMAIL, userInfo.getEmail());
			}
			if (!StringUtil.isNull(userInfo.getGender())) {
				values.put(DBConstants.USER_GENDER, userInfo.getGender());
			}
			// Login name and password are not null in the table, so an insert without either makes
			// insert return -1.
			if (!StringUtil.isNull(userInfo.getLoginName())) {
				values.put(DBConstants.USER_LOGIN_NAME, userInfo.getLoginName());
			}
			if (!StringUtil.isNull(userInfo.getName())) {
				values.put(DBConstants.USER_NAME, userInfo.getName());
			}
			if (!StringUtil.isNull(userInfo.getNickName())) {
				values.put(DBConstants.USER_NICK_NAME, userInfo.getNickName());
			}
			if (!StringUtil.isNull(userInfo.getPassWord())) {
				values.put(DBConstants.USER_PASSWORD, userInfo.getPassWord());
			}
			if (!StringUtil.isNull(userInfo.getPhone())) {
				values.put(DBConstants.USER_PHONE, userInfo.getPhone());
			}
			if (!StringUtil.isNull(userInfo.getPhone1())) {
				values.put(DBConstants.USER_PHONE_1, userInfo.getPhone1());
			}
			if (!StringUtil.isNull(userInfo.getPicPath())) {
				values.put(DBConstants.USER_PIC_PATH, userInfo.getPicPath());
			}
			if (!StringUtil.isNull(userInfo.getQq())) {
				values.put(DBConstants.USER_QQ, userInfo.getQq());
			}
			if (!StringUtil.isNull(userInfo.getRegion())) {
				values.put(DBConstants.USER_REGION, userInfo.getRegion());
			}
			if (!StringUtil.isNull(userInfo.getUpdateTime())) {
				values.put(DBConstants.USER_UPDATE_TIME, userInfo.getUpdateTime());
			}
			if (!StringUtil.isNull(userInfo.getUpdateUser())) {
				values.put(DBConstants.USER_UPDATE_USER, userInfo.getUpdateUser());
			}
			// 插入之前，先检查是否账号已存在
			Cursor cursor = database.query("table_user_info", null,
					DBConstants.USER_LOGIN_NAME + "=?", new String[] { userInfo.getLoginName() },
					null, null, null);
			// A null or empty cursor means no row has this login name, so a new row is inserted.
			if (cursor == null || cursor.getCount() == 0) {
				// 如果之前不存在同名账号，则直接插入
				rowId = database.insert("table_user_info", null, values);
				System.out.println("插入一条用户信息，rowId："+rowId);
			} else {
				// 如果存在同名账号，则更新其内容
				rowId = database.update("table_user_info", values,
						DBConstants.USER_LOGIN_NAME + "=?", new String[] { "" + userInfo.getLoginName() });
				System.out.println("更新一条用户信息，rowId："+rowId);
			}
			if (cursor != null) {
				cursor.close();
			}
			database.close();
			return rowId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	// 获取总表计数
	public synchronized int getCount(SQLiteDatabase database) {
		// -1 is returned only when query gives a null cursor; an empty table gives 0.
		int count = -1;
		Cursor cursor = database.query("table_user_info", null, null, null, null,
				null, null);
		if (cursor != null) {
			count = cursor.getCount();
		}
		return count;
	}
	
	// 清除用户信息表
	public synchronized  int clearTable() {
		try {
			SQLiteDatabase database = helper.getWritableDatabase();
			// A null where clause removes every row, and the return is how many were removed.
			int result = database.delete("table_user_info", null, null);//删除表格所有记录
			// 重置主键id
			database.execSQL("update sqlite_sequence set seq = 0 where name = \"table_user_info\"");
			database.close();
			System.out.println("清空表数据,result:" + result);
			return result;
		} catch (SQLException e) {
		}
		return -1;
	}
	
	// 获取用户表计数
	public synchronized  int getCount() {
		int count = -1;
		// Opens the database for the overload below and closes it after the count is read.
		SQLiteDatabase database = helper.getWritableDatabase();
		count = getCount(database);
		database.close();
		return count;
	}
	
	// 查删除某一用户信息
	public synchronized int deleteInfo(String loginName){
		int deleteResult = -1;
		SQLiteDatabase database = helper.getWritableDatabase();
		deleteResult = deleteInfo(database, loginName);
		database.close();
		return deleteResult;
	}
	
	
	// 查删除某一用户信息
	public synchronized int deleteInfo(SQLiteDatabase database, String loginName){
		int deleteResult = -1;
		// Finds the row by login name first and deletes by its integer key; with two rows sharing
		// a name only the first one the cursor returns is removed, giving 1.
		Cursor cursor = database.query("table_user_info", null,DBConstants.USER_LOGIN_NAME + "=?",
				new String[] { loginName },null, null, null);
		// When no row matches, the result stays -1 rather than 0.
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(DBConstants.USER_ID_DB));
			//删除数据库中的用户信息
			deleteResult = database.delete("table_user_info", DBConstants.USER_ID_DB + "=?",
					new String[] { String.valueOf(id) });
		}
		System.out.println("删除一条司机信息，result:" + deleteResult);
		return deleteResult;
	}
	
	
	/**
	 * 通过登录名查询数据库中的用户信息
	 * @param loginName
	 */
	public synchronized  UserInfo findInfoByLoginName(String loginName) {
		// Returns null when no row has the login name; if several do, only the first is mapped.
		SQLiteDatabase database = helper.getWritableDatabase();
		// 通过已获取的登录名查找数据库相关数据
		Cursor cursor = database.query("table_user_info", null,
				DBConstants.USER_LOGIN_NAME + "=?", new String[] { loginName }, null,
				null, null);
		UserInfo info = null;
		if (cursor != null && cursor.moveToFirst()) {
			info = new UserInfo();
			//将数据库中存储字符串转成对象
			info.setBirthDay(cursor.getString(cursor.getColumnIndex(DBConstants.USER_BIRTHDAY)));
			info.setClientType(cursor.getString(cursor.getColumnIndex(DBConstants.USER_CLIENT_TYPE)));
			info.setCreateTime(cursor.getString(cursor.getColumnIndex(DBConstants.USER_CREATE_TIME)));
			info.setCreateUser(cursor.getString(cursor.getColumnIndex(DBConstants.USER_CREATE_USER)));
			info.setEmail(cursor.getString(cursor.getColumnIndex(DBConstants.USER_EMAIL)));
			info.setGender(cursor.getString(cursor.getColumnIndex(DBConstants.USER_GENDER)));
			info.setId(cursor.getString(cursor.getColumnIndex(DBConstants.USER_ID)));
			// The integer key is read with getString, and SQLite returns it as text, e.g. 5 as
			// "5".
			info.setIdDB(cursor.getString(cursor.getColumnIndex(DBConstants.USER_ID_DB)));
			info.setLoginName(cursor.getString(cursor.getColumnIndex(DBConstants.USER_LOGIN_NAME)));
			info.setName(cursor.getString(cursor.getColumnIndex(DBConstants.USER_NAME)));
			info.setNickName(cursor.getString(cursor.getColumnIndex(DBConstants.USER_NICK_NAME)));
			info.setPassWord(cursor.getString(cursor.getColumnIndex(DBConstants.USER_PASSWORD)));
			info.setPhone(cursor.getString(cursor.getColumnIndex(DBConstants.USER_PHONE)));
			info.setPhone1(cursor.getString(cursor.getColumnIndex(DBConstants.USER_PHONE_1)));
			info.setQq(cursor.getString(cursor.getColumnIndex(DBConstants.USER_QQ)));
			info.setRegion(cursor.getString(cursor.getColumnIndex(DBConstants.USER_REGION)));
			info.setUpdateTime(cursor.getString(cursor.getColumnIndex(DBConstants.USER_UPDATE_TIME)));
			info.setUpdateUser(cursor.getString(cursor.getColumnIndex(DBConstants.USER_UPDATE_USER)));
			info.setPicPath(cursor.getString(cursor.getColumnIndex(DBConstants.USER_PIC_PATH)));
		}
		database.close();
		return info;
	}
	
	
	// 查询全部用户信息
	public synchronized ArrayList<UserInfo> findAll(){
		try {
			// The list is null only if an exception is thrown or the cursor is null; an empty
			// table gives an empty list.
			ArrayList<UserInfo> userInfos = null;
			SQLiteDatabase database = helper.getReadableDatabase();
			Cursor cursor = database.query("table_user_info", null, null, null, null,
					null, null);
			if (cursor != null) {
			    userInfos = new ArrayList<UserInfo>();
				// moveToNext starts before the first row, so each row, including the first, is
				// mapped once.
				while (cursor.moveToNext()) {
					UserInfo info = new UserInfo();
					//将数据库中存储字符串转成对象
					info.setBirthDay(cursor.getString(cursor.getColumnIndex(DBConstants.USER_BIRTHDAY)));
					info.setClientType(cursor.getString(cursor.getColumnIndex(DBConstants.USER_CLIENT_TYPE)));
					info.setCreateTime(cursor.getString(cursor.getColumnIndex(DBConstants.USER_CREATE_TIME)));
					info.setCreateUser(cursor.getString(cursor.getColumnIndex(DBConstants.USER_CREATE_USER)));
					info.setEmail(cursor.getString(cursor.getColumnIndex(DBConstants.USER_EMAIL)));
					info.setGender(cursor.getString(cursor.getColumnIndex(DBConstants.USER_GENDER)));
					info.setId(cursor.getString(cursor.getColumnIndex(DBConstants.USER_ID)));
					info.setIdDB(cursor.getString(cursor.getColumnIndex(DBConstants.USER_ID_DB)));
					info.setLoginName(cursor.getString(cursor.getColumnIndex(DBConstants.USER_LOGIN_NAME)));
					info.setName(cursor.getString(cursor.getColumnIndex(DBConstants.USER_NAME)));
					info.setNickName(cursor.getString(cursor.getColumnIndex(DBConstants.USER_NICK_NAME)));
					info.setPassWord(cursor.getString(cursor.getColumnIndex(DBConstants.USER_PASSWORD)));
					info.setPhone(cursor.getString(cursor.getColumnIndex(DBConstants.USER_PHONE)));
					info.setPhone1(cursor.getString(cursor.getColumnIndex(DBConstants.USER_PHONE_1)));
					info.setQq(cursor.getString(cursor.getColumnIndex(DBConstants.USER_QQ)));
					info.setRegion(cursor.getString(cursor.getColumnIndex(DBConstants.USER_REGION)));
					info.setUpdateTime(cursor.getString(cursor.getColumnIndex(DBConstants.USER_UPDATE_TIME)));
					info.setUpdateUser(cursor.getString(cursor.getColumnIndex(DBConstants.USER_UPDATE_USER)));
					info.setPicPath(cursor.getString(cursor.getColumnIndex(DBConstants.USER_PIC_PATH)));
					userInfos.add(info);
				}
			}
			database.close();
			return userInfos;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
