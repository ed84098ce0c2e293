/*
 * Creates and migrates the app's SQLite database. On first creation it builds the user, car and ad
 * tables at their version 1 shape, then replays the upgrade steps from version 1, so a fresh
 * install ends with the same schema as an upgraded one. On an upgrade, the platform passes the
 * stored and target versions to onUpgrade, which runs one step per version in between. getInstance
 * hands out a lazily created shared helper, but the constructor is public and callers such as
 * UserDao build their own.
 */
package com.jalnovo.carassistant.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类.
 * 
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Set by getInstance; the method is synchronized so two threads cannot each create a helper.
     */
    private static MySQLiteOpenHelper instance;
    private static final String DATABASE_NAME ="dsscarassistant.db";
    /**
     * Handed to the base constructor; raising it makes the platform call onUpgrade on existing
     * databases with their stored version as oldVersion.
     */
    public  static int DATABASE_VERSION =2;
    
    public static synchronized MySQLiteOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MySQLiteOpenHelper(context);
        }
        return instance;
    }
    
    public  MySQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the version 1 tables; the call below then adds the later columns, so with version
		// 2 it runs updateVersion1 once.
		initDataBase(db);
		onUpgrade(db, 1, DATABASE_VERSION);
	}
	
	/**
	 * 创建表
	 * @param db
	 */
	private void initDataBase(SQLiteDatabase db){
		// These two catch and print their own errors, so a failure in either still lets ad_info be
		// created; the ad_info statement has no such guard, and its exception reaches onCreate.
		addUserTable(db);
		addCarTable(db);
		//广告图内容表
		db.execSQL("create table ad_info("   
		          +"_id integer primary key autoincrement not null, "
		          +"link_path text, "
		          +"url text not null, "
		          +"file_path text,"
		          +"pictype text not null)");
	}
	
	
	/**
	 * 添加保存用户信息表
	 * @param db
	 */
	private void addUserTable(SQLiteDatabase db){
		// Any exception is caught and only printed, so onCreate goes on to the next table.
		try{
			System.out.println("数据库添加用户信息表");
			db.execSQL("create table table_user_info(" 
			           + DBConstants.USER_ID_DB+" integer primary key not null,"
					   + DBConstants.USER_BIRTHDAY+" text,"
					   + DBConstants.USER_CLIENT_TYPE+" text,"
					   + DBConstants.USER_CREATE_TIME+" text,"
					   + DBConstants.USER_CREATE_USER+" text,"
					   + DBConstants.USER_ID +" text,"
					   + DBConstants.USER_EMAIL+" text,"
					   + DBConstants.USER_GENDER+" text,"
					   + DBConstants.USER_LOGIN_NAME+" text not null,"
					   + DBConstants.USER_NAME+" text,"
					   + DBConstants.USER_NICK_NAME+" text,"
					   + DBConstants.USER_PASSWORD+" text not null,"
					   + DBConstants.USER_PHONE+" text,"
					   + DBConstants.USER_PHONE_1+" text,"
					   + DBConstants.USER_PIC_PATH+" text,"
					   + DBConstants.USER_QQ+" text,"
					   + DBConstants.USER_REGION+" text,"
					   + DBConstants.USER_UPDATE_TIME+" text,"
					   + DBConstants.USER_UPDATE_USER+" text)");
		}catch(Exception e){
			System.out.println("数据库添加用户信息表出错！");
		}
	}
	
	
	
	
	/**
	 * 添加车辆信息表
	 * @param db
	 */
	private void addCarTable(SQLiteDatabase db){
		try{
			System.out.println("数据库添加车辆信息表");
			db.execSQL("create table table_car_info(" 
			        + DBConstants.CAR_DB_ID+" integer primary key not null,"
			        + DBConstants.CAR_COLOR+" text,"
			        + DBConstants.CAR_ID+" text not null,"
				    + DBConstants.CAR_CAR_ID+" text not null,"
				    + DBConstants.CAR_DEVICE_CODE+" text,"
				    + DBConstants.CAR_DEVICE_TYPE+" text,"
				    + DBConstants.CAR_NUMBER+" text,"
				    + DBConstants.CAR_VIN+" text,"
				    + DBConstants.CAR_MODEL_ID+" text,"
				    + DBConstants.CAR_BRAND_ID+" text,"
				    + DBConstants.CAR_YEAR_ID+" text,"
				    + DBConstants.CAR_DEVICE_TYPE_NAME+" text,"
				    + DBConstants.CAR_CAMERA_TOTALS+" text,"
				    + DBConstants.CAR_ENGINE+" text,"
				    + DBConstants.CAR_BRAND_NAME+" text,"
				    + DBConstants.CAR_MODEL_NAME+" text,"
				    + DBConstants.CAR_YEAR_NAME+" text,"
				    + DBConstants.CAR_BRAND_URL+" text,"
				    + DBConstants.CAR_TYPE_NAME+" text,"
				    + DBConstants.CAR_TIME+" text)");
		}catch(Exception e){
			System.out.println("数据库添加车辆信息表出错！");
		}
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // Each pass upgrades from version i to i+1; e.g. old 1, new 2 runs only i=1 and calls
         // updateVersion1. Values of i with no branch do nothing, so a version 3 needs both a new
         // DATABASE_VERSION and a branch for i==2.
         for(int i=oldVersion;i<newVersion;i++){
        	 if(i==1){//当前由1到2
        		updateVersion1(db);
        	 }
         }
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The base implementation throws when asked to downgrade, so opening with a lower version
		// than stored fails.
		super.onDowngrade(db, oldVersion, newVersion);
	}

    /**
     * 升级到版本2的方法
     * @param db
     */
	private void updateVersion1(SQLiteDatabase db){
		//车辆信息表添加服务开始时间
		db.execSQL("alter table table_car_info add "+DBConstants.CAR_START_SERVICE_TIME+" text;");
		//车辆信息表添加服务结束时间
		db.execSQL("alter table table_car_info add "+DBConstants.CAR_END_SERVICE_TIME+" text;");
		//车辆信息表添加是否过期
		db.execSQL("alter table table_car_info add "+DBConstants.CAR_SERVICE_IS_EXPIRE+" text;");
		//车辆信息表添加提前提醒天数
		db.execSQL("alter table table_car_info add "+DBConstants.CAR_SERVICE_MIN_REMIND_DAYS+" text;");
		//车辆信息表添加剩余天数
		db.execSQL("alter table table_car_info add "+DBConstants.CAR_SERVICE_SURPLUS_DSYA+" text;");
	}
}
