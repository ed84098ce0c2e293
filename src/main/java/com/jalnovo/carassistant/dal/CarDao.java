/*
 * Stores and loads a list of cars in one SQLite table through MySQLiteOpenHelper, mapping each
 * CarInfo field to a column named in DBConstants. save replaces the whole table: it calls
 * clearTable first and then inserts one row per car, so the table holds only the latest list
 * passed in. Readers fetch either one car by its car_car_id value or every row, rebuilding CarInfo
 * objects column by column. Every public method is synchronized on the instance, which serialises
 * use of the shared ContentValues buffer. Most methods open a database from the helper and close
 * it themselves, while getCount(SQLiteDatabase) works on a handle the caller supplies.
 */
package com.jalnovo.carassistant.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalnovo.carassistant.model.CarInfo;
import com.jalnovo.carassistant.utils.StringUtil;

import java.util.ArrayList;

public class CarDao {
	/**
	 * One helper per DAO, built from the context given to the constructor; every method gets its
	 * database handles from it.
	 */
	private MySQLiteOpenHelper helper;
	/**
	 * Reused buffer for the columns of the row being inserted; it is shared across calls, so it
	 * must be cleared before each row is filled.
	 */
	private ContentValues values;

	public CarDao(Context context) {
		helper = new MySQLiteOpenHelper(context);
		values = new ContentValues();
	}

	/**
	 * 保存车辆信息列表
	 * @param carList
	 */
	public synchronized long save(ArrayList<CarInfo> carList) {
		//先清空表，后保存
		clearTable();
		// The table has already been emptied at this point, so a null or empty list leaves it
		// empty and still reports -1.
		if (carList == null || carList.size() == 0) {
			return -1;
		}
		CarInfo car = null;
		SQLiteDatabase db = null;
		// Each car gets its own writable handle, which is closed right after its insert.
		for (int i = 0; i < carList.size(); i++) {
			car = carList.get(i);
			try {
				db = helper.getWritableDatabase();
				// Without this clear, a column set for one car would carry over to the next; e.g.
				// if the first car has a VIN and the second has none, the second row would be
				// stored with the first car's VIN.
				values.clear();
				
				// A field is put only when StringUtil.isNull reports it as not null; any column
				// left out of the insert takes the table's default value, or NULL if none is
				// declared.
				if (!StringUtil.isNull(car.getId())) {
					values.put(DBConstants.CAR_ID, car.getId());
				}
				if (!StringUtil.isNull(car.getCarId())) {
					values.put(DBConstants.CAR_CAR_ID, car.getCarId());
				}
				if (!StringUtil.isNull(car.getCarColor())) {
					values.put(DBConstants.CAR_COLOR, car.getCarColor());
				}
				if (!StringUtil.isNull(car.getCarDeviceCode())) {
					values.put(DBConstants.CAR_DEVICE_CODE, car.getCarDeviceCode());
				}
				if (!StringUtil.isNull(car.getDeviceTypeName())) {
					values.put(DBConstants.CAR_DEVICE_TYPE_NAME, car.getDeviceTypeName());
				}
				if (!StringUtil.isNull(car.getDeviceType())) {
					values.put(DBConstants.CAR_DEVICE_TYPE, car.getDeviceType());
				}
				if (!StringUtil.isNull(car.getCamerasTotals())) {
					values.put(DBConstants.CAR_CAMERA_TOTALS, car.getCamerasTotals());
				}
				if (!StringUtil.isNull(car.getCarNumber())) {
					values.put(DBConstants.CAR_NUMBER, car.getCarNumber());
				}
				if (!StringUtil.isNull(car.getCarTime())) {
					values.put(DBConstants.CAR_TIME, car.getCarTime());
				}
				if (!StringUtil.isNull(car.getCarTypeName())) {
					values.put(DBConstants.CAR_TYPE_NAME, car.getCarTypeName());
				}
				if (!StringUtil.isNull(car.getCarBrandName())) {
					values.put(DBConstants.CAR_BRAND_NAME, car.getCarBrandName());
				}
				if (!StringUtil.isNull(car.getCarModelName())) {
					values.put(DBConstants.CAR_MODEL_NAME, car.getCarModelName());
				}
				if (!StringUtil.isNull(car.getCarYearName())) {
					values.put(DBConstants.CAR_YEAR_NAME, car.getCarYearName());
				}
				// modelImg is stored under the CAR_BRAND_URL column, and both readers below fill
				// modelImg from that same column, so the two sides must stay paired.
				if (!StringUtil.isNull(car.getModelImg())) {
					values.put(DBConstants.CAR_BRAND_URL, car.getModelImg());
				}
				if (!StringUtil.isNull(car.getVin())) {
					values.put(DBConstants.CAR_VIN, car.getVin());
				}
				if (!StringUtil.isNull(car.getEngine())) {
					values.put(DBConstants.CAR_ENGINE, car.getEngine());
				}
				if (!StringUtil.isNull(car.getCarBrandId())) {
					values.put(DBConstants.CAR_BRAND_ID, car.getCarBrandId());
				}
				if (!StringUtil.isNull(car.getCarModelId())) {
					values.put(DBConstants.CAR_MODEL_ID, car.getCarModelId());
				}
				if (!StringUtil.isNull(car.getCarYearId())) {
					values.put(DBConstants.CAR_YEAR_ID, car.getCarYearId());
				}
				if (!StringUtil.isNull(car.getStartServiceTime())) {
					values.put(DBConstants.CAR_START_SERVICE_TIME, car.getStartServiceTime());
				}
				if (!StringUtil.isNull(car.getEndServiceEnd())) {
					values.put(DBConstants.CAR_END_SERVICE_TIME, car.getEndServiceEnd());
				}
				if (!StringUtil.isNull(car.getServiceIsExpire())) {
					values.put(DBConstants.CAR_SERVICE_IS_EXPIRE, car.getServiceIsExpire());
				}
				if (!StringUtil.isNull(car.getServiceMinRemindDays())) {
					values.put(DBConstants.CAR_SERVICE_MIN_REMIND_DAYS, car.getServiceMinRemindDays());
				}
				if (!StringUtil.isNull(car.getServiceSurplusDays())) {
					values.put(DBConstants.CAR_SERVICE_SURPLUS_DSYA, car.getServiceSurplusDays());
				}
				// SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails; that
				// value is only printed, so a failed row does not stop the loop.
				long index = db.insert(DBConstants.TABLE_CAR_INFO, null, values);
				System.out.println("插入一条车辆信息，rowId：" + index);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
				// An exception ends the whole save: rows inserted earlier stay in the table and
				// the remaining cars are not saved.
				return -1;
			}
		}
		// 0 means every car reached insert without an exception, not that each insert produced a
		// row.
		return 0;
	}

	/**
	 * Counts rows by querying every column of every row; it returns -1 only if the cursor is null,
	 * and it leaves the caller's database open.
	 */
	public synchronized int getCount(SQLiteDatabase db) {
		int count = -1;
		Cursor cursor = db.query(DBConstants.TABLE_CAR_INFO, null, null, null,
				null, null, null);
		if (cursor != null) {
			count = cursor.getCount();
		}
		return count;
	}

	/**
	 * 清空表数据 
	 */
	public synchronized int clearTable() {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			// A null whereClause deletes every row and returns how many were removed, e.g. 3 for a
			// three-car table; the sqlite_sequence update that follows resets the AUTOINCREMENT
			// counter so the next insert gets rowid 1 again.
			int result = db.delete(DBConstants.TABLE_CAR_INFO, null, null);
			//清空表后，数据库的自增主键会继续上次的增长
			db.execSQL("update sqlite_sequence set seq = 0 where name = \"" + DBConstants.TABLE_CAR_INFO + "\"");
			db.close();
			System.out.println("清空表数据,result:" + result);
			return result;
		} catch (SQLException e) {
			return -1;
		}
	}

	/**
	 * 得到总条数 
	 */
	public synchronized int getCount() {
		// Opens a writable handle just for the count and closes it once the overload has returned.
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = getCount(db);
		db.close();
		return count;
	}

	/**
	 * 根据车辆id查询相关信息
	 * @param carId
	 */
	public synchronized CarInfo findInfoByCarId(String carId) {
		// An id that StringUtil.isNull rejects returns null without opening the database.
		if (StringUtil.isNull(carId)) {
			return null;
		}
		CarInfo car = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches on the CAR_CAR_ID column, not CAR_ID, with the id bound through the ?
		// placeholder.
		Cursor cursor = db.query(DBConstants.TABLE_CAR_INFO, null, DBConstants.CAR_CAR_ID + "=?", new String[] {carId}, null, null, null);
		// Only the first matching row is read; when nothing matches, car stays null and null is
		// returned.
		if (cursor != null && cursor.moveToFirst()) {
			car = new CarInfo();
			car.setCarTypeName(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_TYPE_NAME)));
			car.setCarColor(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_COLOR)));
			// save never puts a value for CAR_DB_ID, so whatever is read here comes from the table
			// itself.
			car.setCarDbId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_DB_ID)));
			car.setCarDeviceCode(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_DEVICE_CODE)));
			car.setDeviceTypeName(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_DEVICE_TYPE_NAME)));
			car.setDeviceType(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_DEVICE_TYPE)));
			car.setCamerasTotals(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_CAMERA_TOTALS)));
			car.setCarTime(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_TIME)));
			car.setCarNumber(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_NUMBER)));
			car.setId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_ID)));
			car.setCarId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_CAR_ID)));
			car.setCarBrandName(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_BRAND_NAME)));
			car.setCarModelName(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_MODEL_NAME)));
			car.setCarYearName(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_YEAR_NAME)));
			car.setModelImg(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_BRAND_URL)));
			car.setVin(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_VIN)));
			car.setEngine(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_ENGINE)));
			car.setCarBrandId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_BRAND_ID)));
			car.setCarModelId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_MODEL_ID)));
			car.setCarYearId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_YEAR_ID)));
			car.setServiceMinRemindDays(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_SERVICE_MIN_REMIND_DAYS)));
			car.setStartServiceTime(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_START_SERVICE_TIME)));
			car.setEndServiceEnd(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_END_SERVICE_TIME)));
			car.setServiceSurplusDays(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_SERVICE_SURPLUS_DSYA)));
			car.setServiceIsExpire(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_SERVICE_IS_EXPIRE)));
		}
		db.close();
		return car;
	}
	
	/**
	 * 查询全部数据 
	 */
	public synchronized ArrayList<CarInfo> findAll() {
		try {
			// A readable handle suffices because this method only queries.
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(DBConstants.TABLE_CAR_INFO, null, null,
					null, null, null, null);

			// cars stays null only when the query returns a null cursor; an empty table gives an
			// empty list.
			ArrayList<CarInfo> cars = null;
			if (cursor != null) {
				cars = new ArrayList<CarInfo>();
				// A new cursor sits before the first row, so moveToNext both advances and ends the
				// loop after the last row.
				while (cursor.moveToNext()) {
					CarInfo car = new CarInfo();
					car.setCarTypeName(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_TYPE_NAME)));
					car.setCarColor(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_COLOR)));
					car.setCarDbId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_DB_ID)));
					car.setCarDeviceCode(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_DEVICE_CODE)));
					car.setDeviceTypeName(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_DEVICE_TYPE_NAME)));
					car.setDeviceType(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_DEVICE_TYPE)));
					car.setCamerasTotals(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_CAMERA_TOTALS)));
					car.setCarTime(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_TIME)));
					car.setCarNumber(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_NUMBER)));
					car.setId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_ID)));
					car.setCarId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_CAR_ID)));
					car.setCarBrandName(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_BRAND_NAME)));
					car.setCarModelName(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_MODEL_NAME)));
					car.setCarYearName(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_YEAR_NAME)));
					car.setModelImg(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_BRAND_URL)));
					car.setVin(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_VIN)));
					car.setEngine(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_ENGINE)));
					car.setCarBrandId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_BRAND_ID)));
					car.setCarModelId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_MODEL_ID)));
					car.setCarYearId(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_YEAR_ID)));
					car.setServiceMinRemindDays(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_SERVICE_MIN_REMIND_DAYS)));
					car.setStartServiceTime(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_START_SERVICE_TIME)));
					car.setEndServiceEnd(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_END_SERVICE_TIME)));
					car.setServiceSurplusDays(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_SERVICE_SURPLUS_DSYA)));
					car.setServiceIsExpire(cursor.getString(cursor.getColumnIndex(DBConstants.CAR_SERVICE_IS_EXPIRE)));
					cars.add(car);
				}
				cursor.close();
			}
			db.close();
			return cars;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so callers get null here rather than the empty list an
		// empty table yields.
		return null;
	}

}
