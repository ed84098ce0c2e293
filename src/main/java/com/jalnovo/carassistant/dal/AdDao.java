/*
 * Reads and writes ad records in SQLite through MySQLiteOpenHelper. Each method opens a writable
 * database and closes it before returning. insert always writes to ad_info, while save, findAll
 * and clearTable take a table name, so the same record shape can live in more than one table.
 */
package com.jalnovo.carassistant.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnovo.carassistant.model.ADEntity;

import java.util.ArrayList;

/**
 * 广告数据库操作类
 *
 */
public class AdDao {
	private ContentValues values;
	private MySQLiteOpenHelper helper;

	public AdDao(Context context){
		helper = new MySQLiteOpenHelper(context);
		values = new ContentValues();
	}
	/**
	 * 插入数据
	 */
	public synchronized long insert(ADEntity mADEntity){
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			values.clear();
			ContentValues cv = new ContentValues();
			cv.put("link_path",mADEntity.getLinkPath());
			cv.put("url",mADEntity.getUrl());
			cv.put("file_path",mADEntity.getFilePath());
			db.insert("ad_info",null,cv);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Inserts every entity inside one transaction, reusing the shared values field. All four keys
	 * are overwritten for each row. Returns the row id of the last insert, or -1 if the list is
	 * empty or that insert failed.
	 */
	public long save(ArrayList<ADEntity> mArray,String tablename)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 手动设置开始事务
		long result = -1;
		for (int i = 0; i < mArray.size(); i++) {
			ADEntity en = mArray.get(i);
			values.put("link_path",en.getLinkPath());
			values.put("url",en.getUrl());
			values.put("file_path",en.getFilePath());
			values.put("pictype",en.getPictype());
			result = db.insert(tablename,null,values);
		}
		// If this call were missing, endTransaction would roll back every insert in the loop.
		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction(); // 处理完成
		db.close();
		return result;
	}
	/**
	 * 查询所有数据
	 */
	public ArrayList<ADEntity> findAll(String tablename) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(tablename, null, null, null, null,null,null);
		ArrayList<ADEntity> mAdEntitys = null;
		if (cursor != null) {
			mAdEntitys = new ArrayList<ADEntity>();
			while (cursor.moveToNext()) {
				ADEntity mAdEntity = new ADEntity();
				mAdEntity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				mAdEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				mAdEntity.setLinkPath(cursor.getString(cursor.getColumnIndex("link_path")));
				mAdEntity.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
				mAdEntity.setPictype(cursor.getInt(cursor.getColumnIndex("pictype")));
				mAdEntitys.add(mAdEntity);
			}
			cursor.close();
		}
		db.close();
		return mAdEntitys;
	}
	
	/**
	 * 初始化操作
	 */
	public int clearTable(String tableName){
		SQLiteDatabase db = helper.getWritableDatabase();
		int rows = db.delete(tableName, null, null);
		// Resets the AUTOINCREMENT counter for this table so the next _id starts again at 1. The
		// returned value is the number of deleted rows.
		db.execSQL("update sqlite_sequence set seq = 0 where name = ?", new Object[]{tableName});
		db.close();
		return rows;
	}
}
