/*
 * Wraps the car-related platform requests: each public method optionally shows a progress dialog,
 * runs one POST on an AsyncTask background thread, turns the JSON reply into model objects and
 * hands the result to the caller's Handler as a Message with a fixed what code. A reply counts as
 * a success only when its "status" is 0; otherwise its "message" text goes to
 * ResponseUtil.sendErrorMessage. Failures during the request are reported through
 * ExceptionUtil.sendConnectedTimeout, and failures while reading fields usually through
 * ExceptionUtil.sendJsonParseError. Some methods parse in doInBackground and return an Object[2]
 * (result, error marker); the others return the raw JSONObject and parse in onPostExecute on the
 * main thread. Every onPostExecute dismisses the dialog in a finally block, and callers must fill
 * the params array in the exact order each method reads it.
 */
package com.jalnovo.carassistant.biz;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.model.CarBean;
import com.jalnovo.carassistant.model.CarConditionInfo;
import com.jalnovo.carassistant.model.CarDataEntity;
import com.jalnovo.carassistant.model.CarDetailInfoEntity;
import com.jalnovo.carassistant.model.CarEntity;
import com.jalnovo.carassistant.utils.Constants;
import com.jalnovo.carassistant.utils.ExceptionUtil;
import com.jalnovo.carassistant.utils.GsonUtil;
import com.jalnovo.carassistant.utils.HttpUtils;
import com.jalnovo.carassistant.utils.LogUtil;
import com.jalnovo.carassistant.utils.ResponseUtil;
import com.jalnovo.carassistant.net.StringParser;
import com.jalnovo.carassistant.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆相关API
 */
public class CarBiz {

	/**
	 * Used only as the owner of the progress dialog shown through app.showPD, and kept for the
	 * life of this object.
	 */
	private Context context;
	/**
	 * Application singleton that shows and dismisses the progress dialog, supplies the signed-in
	 * user's phone and stores the current car chosen by getCarList.
	 */
	private TApplication app;

	/**
	 * Takes the singleton once here, so TApplication.getInstance() must already return a ready
	 * instance when a CarBiz is built.
	 */
	public CarBiz(Context context) {
		this.context = context;
		app = TApplication.getInstance();
	}

	/**
	 * 最后车辆定位
	 */
	public void getLastPosition(final Handler handler, String[] params,
			boolean isProgress) {
		// isProgress only decides whether the dialog is shown; onPostExecute calls dismissPD in
		// either case.
		if (isProgress) {
			// 显示进度
			app.showPD(context, R.string.msg_req);
		}
		// Returns the raw reply and leaves all field reading to onPostExecute on the main thread,
		// so a bad field there is reported as a JSON parse error, not as a timeout.
		new AsyncTask<String, Void, JSONObject>() {
			JSONObject jsonObject;

			@Override
			protected JSONObject doInBackground(final String... params) {
				// params[0] is the car id; any further elements of the array are ignored.
				List<NameValuePair> mParams = new ArrayList<NameValuePair>();
				mParams.add(new BasicNameValuePair("ak",
						"YOUR_ACCESS_KEY_1"));
				mParams.add(new BasicNameValuePair("carid", params[0]));
				try {
					// getEntity sends the POST, getStream opens the body and StringParser.parse
					// reads it as text; a failure anywhere in this chain, or in the JSONObject
					// constructor below, goes to the catch.
					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetLastPosition.action", mParams,
									HttpUtils.METHOD_POST)));
					return new JSONObject(jsonResult);
				} catch (Exception e) {
					// Malformed JSON is also reported here as a connection timeout, because the
					// constructor runs inside this try; returning null makes onPostExecute skip
					// straight to dismissing the dialog.
					ExceptionUtil.sendConnectedTimeout(handler, e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				try {
					// A null reply means the error was already sent to the handler in
					// doInBackground.
					if (json != null) {
						try {
							// Any status other than 0 sends the server's message text instead of a
							// car.
							int status = json.getInt("status");
							if (status == 0) {
								CarEntity carEntity = new CarEntity();
								// Coordinates arrive as strings and are parsed to double; text
								// that is not a number throws NumberFormatException, which the
								// catch below reports as a parse error.
								double bLat = Double.parseDouble(json
										.getString("blat"));
								double bLng = Double.parseDouble(json
										.getString("blng"));

								carEntity.setbLat(bLat);
								carEntity.setbLng(bLng);
								// getInt throws when a key is missing or not numeric, which drops
								// the whole entity; no partly filled car is ever sent.
								carEntity.setDeviceType(json.getInt("devicetype"));
								// replace removes every occurrence of the text "null", so a JSON
								// null that getString returns as "null" becomes "" while "35"
								// stays "35".
								carEntity.setDirection(json.getString("direction").replace("null", ""));
								carEntity.setSpeed(json.getString("speed").replace("null", ""));
								carEntity.setCarStatus(json.getInt("carstatus"));
								carEntity.setAddress(json.getString("address"));
								carEntity.setCreateTime(json
										.getString("createtime"));
								carEntity.setCarNumber(json
										.getString("carnumber"));
								carEntity.setTerminal(json.getString("terminal"));
								carEntity.setMileage(json.getString("mileage").replace("null", ""));
								carEntity.setRpm(json.getString("rpm").replace("null", ""));
								carEntity.setCt(json.getString("ct").replace("null", ""));
								carEntity.setOils(json.getString("oils").replace("null", ""));
								carEntity.setAcc(json.getInt("acc"));
								carEntity.setGpsflag(json.getInt("gpsflag"));
								carEntity.setLocatemode(json.getInt("locatemode"));
								
								carEntity.setVoltage(json.getInt("voltage"));
								carEntity.setGsm(json.getInt("gsm"));
								carEntity.setIcon2(json.getString("icon2"));
								carEntity.setIcon3(json.getString("icon3"));
								carEntity.setIcon4(json.getString("icon4"));
								carEntity.setIcon5(json.getString("icon5"));
								carEntity.setIcon6(json.getString("icon6"));
								carEntity.setIcon7(json.getString("icon7"));
								
								// Code 1008 carries the car in the data Bundle under "car" as a
								// Serializable, so the receiver must read getData() and not obj.
								Message msg = new Message();
								msg.what = 1008;

								Bundle bundle = new Bundle();
								bundle.putSerializable("car", carEntity);

								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								// A missing "message" key throws and is reported through the JSON
								// parse error path instead.
								String message = json.getString("message");
								ResponseUtil.sendErrorMessage(handler, message);
							}
						} catch (Exception err) {
							ExceptionUtil.sendJsonParseError(handler, err);
						}
					}
				} finally {
					// The finally block dismisses the dialog even when parsing fails or sending
					// the message throws.
					app.dismissPD();
				}
			}

		}.execute(params);
	}

	/**
	 * 获取车辆列表
	 */
	public void getCarList(final Handler handler, boolean isProgress) {
		// 显示进度
		if (isProgress) {
			app.showPD(context, R.string.msg_req);
		}
		// Object[2] protocol: slot 0 holds the result and slot 1 is set to any non-null object
		// once an error has already been sent to the handler; onPostExecute forwards the result
		// only while slot 1 is null.
		new AsyncTask<Void, Void, Object[]>() {
			protected Object[] doInBackground(final Void... arg0) {
				Object[] value = new Object[2];
				try {
					// Requires a signed-in user; if there is no user info, the null dereference
					// lands in the catch below and is reported as a connection timeout.
					String phone = TApplication.getInstance()
							.getCurrentUserInfo().getPhone();

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("ak",
							"YOUR_ACCESS_KEY_2"));
					params.add(new BasicNameValuePair("phone", phone));

					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetAppCarList.action", params,
									HttpUtils.METHOD_POST)));
					JSONObject json = new JSONObject(jsonResult);

					// 判断是否获取成功
					int status = json.getInt("status");
					if (status == 0) {
						// getJSONArray throws when "list" is missing or is not an array, which
						// goes to the outer catch.
						JSONArray carArr = json.getJSONArray("list");
						List<CarDetailInfoEntity> carList = null;
						// An empty list leaves carList null, so the handler then receives a null
						// obj rather than an empty list.
						if (carArr != null && carArr.length() != 0) {
							carList = new ArrayList<CarDetailInfoEntity>();
							for (int i = 0; i < carArr.length(); i++) {
								JSONObject carObj = carArr.getJSONObject(i);
								String carnumber = carObj.getString("carnumber");
								String factory = carObj.getString("factory");
								// factoryid is optional: it starts as "" and keeps that value when
								// the key is missing, with only a stack trace printed.
								String factoryid = "";
								String carmodelname = carObj
										.getString("carmodelname");
								// The terminal value is stored as the box serial on the entity.
								String terminal = carObj.getString("terminal");// 盒子序列号
								int carId = carObj.getInt("carid");
								
								try {
									factoryid = carObj.getString("factoryid");
								} catch (Exception e) {
									e.printStackTrace();
								}
								int carcolor = carObj.getInt("carcolor");
								CarDetailInfoEntity car = new CarDetailInfoEntity();
								car.setCarId(carId);
								car.setCarnumber(carnumber);
								car.setFactory(factory);
								car.setFactoryid(factoryid);
								car.setCarmodelname(carmodelname);
								car.setCarcolor(carcolor);
								car.setBoxSerial(terminal);

								// The first car in server order becomes the application's current
								// car, set on the background thread before the handler hears of
								// the list; each call replaces the previous current car.
								if (i == 0) {
									TApplication.getInstance()
											.setCurrentCar(car);
								}
								carList.add(car);
							}
						}
						// Stays null when the list is empty; see above.
						value[0] = carList;
					} else {
						String message = json.getString("message");
						ResponseUtil.sendErrorMessage(handler, message);
						// Any non-null object marks the error; the handler has already been told.
						value[1] = new Object(); // 发生错误，置1
					}
				} catch (Exception err) {
					// Network failures, bad JSON and missing required keys all end here and are
					// reported as a connection timeout.
					ExceptionUtil.sendConnectedTimeout(handler, err);
					value[1] = new Object();
				}

				return value;
			}

			// Runs on the main thread with the array built in doInBackground.
			protected void onPostExecute(final Object[] values) {
				try {
					// Only the success path sends code 1410, with the car list (possibly null) as
					// obj.
					if (values[1] == null) {
						Message msg = handler.obtainMessage(
								1410,
								values[0]);
						msg.sendToTarget();
					}
				} catch (Exception err) {
					ExceptionUtil.sendJsonParseError(handler, err);
				} finally {
					app.dismissPD();
				}
			}
		}.execute();
	}

	/**
	 * 获取车辆状况信息
	 */
	public void getCarCondition(final Handler handler, String[] params,
			boolean isProgress) {
		// 显示进度
		if (isProgress) {
			app.showPD(context, R.string.msg_req);
		}
		// Same Object[2] protocol as getCarList, with the reply parsed in the background through
		// parseConditionInfo.
		new AsyncTask<String, Void, Object[]>() {
			protected Object[] doInBackground(final String... params) {
				Object[] value = new Object[2];
				try {
					List<NameValuePair> mParams = new ArrayList<NameValuePair>();
					mParams.add(new BasicNameValuePair("ak",
							"YOUR_ACCESS_KEY_1"));
					// params[0] is the car id.
					mParams.add(new BasicNameValuePair("carid", params[0]));
					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetmaskdata.action", mParams,
									HttpUtils.METHOD_POST)));
					JSONObject json = new JSONObject(jsonResult);

					// 判断是否获取成功
					int status = json.getInt("status");
					if (status == 0) {
						// "flag" is read as text; Boolean.parseBoolean ignores case, and any text
						// other than "true" counts as false. In that case both slots stay null, so
						// the handler still gets code 1001 with a null obj.
						String flag = json.getString("flag");
						if (Boolean.parseBoolean(flag)) {
							JSONObject dataObj = json.getJSONObject("data");
							// parseConditionInfo throws if any header key or any of value1 to
							// value64 is missing; the outer catch then reports it as a connection
							// timeout.
							value[0] = parseConditionInfo(dataObj);
						}
					} else {
						String message = json.getString("message");
						ResponseUtil.sendErrorMessage(handler, message);
						value[1] = new Object(); // 发生错误，置1
					}
				} catch (Exception err) {
					ExceptionUtil.sendConnectedTimeout(handler, err);
					value[1] = new Object();
				}

				return value;
			}

			protected void onPostExecute(final Object[] values) {
				try {
					if (values[1] == null) {
						// Code 1001 carries a CarConditionInfo, or null when the flag was false.
						Message msg = handler.obtainMessage(
								1001,
								values[0]);
						msg.sendToTarget();
					}
				} catch (Exception err) {
					ExceptionUtil.sendJsonParseError(handler, err);
				} finally {
					app.dismissPD();
				}
			}
		}.execute(params);
	}

	/**
	 * 获取车辆状况信息
	 */
	public void getCarConditionNew(final Handler handler, String[] params,
			boolean isProgress) {
		// 显示进度
		if (isProgress) {
			app.showPD(context, R.string.msg_req);
		}
		// devicetypeStr is written in doInBackground and read in onPostExecute to pick the message
		// code. AsyncTask makes the background write visible on the main thread. It stays "" when
		// the request fails, the status is not 0 or the flag is false, and "" leads to the default
		// code.
		new AsyncTask<String, Void, Object[]>() {
			String devicetypeStr = "";

			protected Object[] doInBackground(final String... params) {
				Object[] value = new Object[2];
				try {
					List<NameValuePair> mParams = new ArrayList<NameValuePair>();
					mParams.add(new BasicNameValuePair("ak",
							"YOUR_ACCESS_KEY_1"));
					mParams.add(new BasicNameValuePair("carid", params[0]));
					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetnewmaskdata.action", mParams,
									HttpUtils.METHOD_POST)));
					// The outer try covers the network and the JSON constructor; the inner try
					// below covers field reading, so the two failure kinds are reported through
					// different ExceptionUtil calls.
					JSONObject json = new JSONObject(jsonResult);

					try {

						// 判断是否获取成功
						int status = json.getInt("status");
						if (status == 0) {
							String flag = json.getString("flag");
							if (Boolean.parseBoolean(flag)) {
								// A missing "devicetype" key throws into the inner catch; a JSON
								// null becomes "" after the replace.
								devicetypeStr = json.getString("devicetype")
										.replace("null", "");

								// Each recognised device type reads its own set of keys from
								// "data" into a CarConditionInfo. Every key in a branch is
								// required: one missing key throws and discards the whole result.
								if ("28".equals(devicetypeStr)) {
									CarConditionInfo carConditionInfo = new CarConditionInfo();
									JSONObject jsonObject = json
											.getJSONObject("data");

									// Every field gets the same treatment: an "address" of "null"
									// is stored as "", and real text is stored as it is.
									carConditionInfo.setAddress(jsonObject
											.getString("address").replace(
													"null", ""));
									carConditionInfo.setTerminal(jsonObject
											.getString("terminal").replace(
													"null", ""));
									carConditionInfo.setCarNumber(jsonObject
											.getString("carnumber").replace(
													"null", ""));
									carConditionInfo.setCarid(jsonObject
											.getString("carid").replace("null",
													""));
									carConditionInfo.setTripid(jsonObject
											.getString("tripid").replace("null",
													""));
									carConditionInfo.setVbat(jsonObject
											.getString("vbat").replace("null",
													""));
									carConditionInfo.setEct(jsonObject
											.getString("ect").replace("null",
													""));
									carConditionInfo.setSpd(jsonObject
											.getString("spd").replace("null",
													""));
									carConditionInfo.setDtc(jsonObject
											.getString("dtc").replace("null",
													""));
									carConditionInfo.setCreatetime(jsonObject
											.getString("createtime").replace(
													"null", ""));
									carConditionInfo.setGy(jsonObject
											.getString("gy").replace("null", ""));
									carConditionInfo.setGz(jsonObject
											.getString("gz").replace("null", ""));
									carConditionInfo.setGx(jsonObject
											.getString("gx").replace("null", ""));
									carConditionInfo.setLod(jsonObject
											.getString("lod").replace("null",
													""));
									carConditionInfo.setTp(jsonObject
											.getString("tp").replace("null", ""));
									carConditionInfo.setYm(jsonObject
											.getString("ym").replace("null", ""));
									carConditionInfo.setFli(jsonObject
											.getString("fli").replace("null",
													""));
									carConditionInfo.setTimes(jsonObject
											.getString("times").replace("null",
													""));
									carConditionInfo.setBrakes(jsonObject
											.getString("brakes").replace(
													"null", ""));
									carConditionInfo.setRapid(jsonObject
											.getString("rapid").replace("null",
													""));
									carConditionInfo.setRpm(jsonObject
											.getString("rpm").replace("null",
													""));
									carConditionInfo.setFuelst(jsonObject
											.getString("fuelst").replace("null",
													""));
									carConditionInfo.setMilest(jsonObject
											.getString("milest").replace("null",
													""));
									carConditionInfo.setChecktime(jsonObject
											.getString("checktime").replace(
													"null", ""));

									value[0] = carConditionInfo;
								} else if ("33".equals(devicetypeStr)) {
									CarConditionInfo carConditionInfo = new CarConditionInfo();
									JSONObject jsonObject = json
											.getJSONObject("data");

									carConditionInfo.setAddress(jsonObject
											.getString("address").replace(
													"null", ""));
									carConditionInfo.setTerminal(jsonObject
											.getString("terminal").replace(
													"null", ""));
									carConditionInfo.setCarNumber(jsonObject
											.getString("carnumber").replace(
													"null", ""));
									carConditionInfo.setCarid(jsonObject
											.getString("carid").replace("null",
													""));
									carConditionInfo.setTripid(jsonObject
											.getString("tripid").replace("null",
													""));
									carConditionInfo.setCvol(jsonObject
											.getString("cvol").replace("null",
													""));
									carConditionInfo.setEct(jsonObject
											.getString("ect").replace("null",
													""));
									carConditionInfo.setSpd(jsonObject
											.getString("spd").replace("null",
													""));
									carConditionInfo.setRpm(jsonObject
											.getString("rpm").replace("null",
													""));
									carConditionInfo.setTiaa(jsonObject
											.getString("tiaa").replace("null",
													""));
									carConditionInfo.setImap(jsonObject
											.getString("imap").replace("null",
													""));
									carConditionInfo.setVbat(jsonObject
											.getString("vbat").replace("null",
													""));
									carConditionInfo.setTemp(jsonObject
											.getString("temp").replace("null",
													""));
									carConditionInfo.setTaf(jsonObject
											.getString("taf").replace("null",
													""));
									carConditionInfo.setTpos(jsonObject
											.getString("tpos").replace("null",
													""));
									carConditionInfo.setLfc(jsonObject
											.getString("lfc").replace("null",
													""));
									carConditionInfo.setArc(jsonObject
											.getString("arc").replace("null",
													""));
									carConditionInfo.setTap(jsonObject
											.getString("tap").replace("null",
													""));
									carConditionInfo.setKpa(jsonObject
											.getString("kpa").replace("null",
													""));
									carConditionInfo.setFli1(jsonObject
											.getString("fli1").replace("null",
													""));
									carConditionInfo.setFli2(jsonObject
											.getString("fli2").replace("null",
													""));
									carConditionInfo.setFuelst(jsonObject
											.getString("fuelst").replace("null",
													""));
									carConditionInfo.setMilest(jsonObject
											.getString("milest").replace("null",
													""));
									carConditionInfo.setCreatetime(jsonObject
											.getString("createtime").replace(
													"null", ""));
									carConditionInfo.setChecktime(jsonObject
											.getString("checktime").replace(
													"null", ""));

									value[0] = carConditionInfo;
								} else if ("34".equals(devicetypeStr)) {
									CarConditionInfo carConditionInfo = new CarConditionInfo();
									JSONObject jsonObject = json
											.getJSONObject("data");

									carConditionInfo.setAddress(jsonObject
											.getString("address").replace(
													"null", ""));
									carConditionInfo.setTerminal(jsonObject
											.getString("terminal").replace(
													"null", ""));
									carConditionInfo.setCarNumber(jsonObject
											.getString("carnumber").replace(
													"null", ""));
									carConditionInfo.setCarid(jsonObject
											.getString("carid").replace("null",
													""));
									carConditionInfo.setTripid(jsonObject
											.getString("tripid").replace("null",
													""));
									carConditionInfo.setRpm(jsonObject
											.getString("rpm").replace("null",
													""));
									carConditionInfo.setSpd(jsonObject
											.getString("spd").replace("null",
													""));
									carConditionInfo.setTpos(jsonObject
											.getString("tpos").replace("null",
													""));
									carConditionInfo.setCvol(jsonObject
											.getString("cvol").replace("null",
													""));
									carConditionInfo.setEtc(jsonObject
											.getString("etc").replace("null",
													""));
									carConditionInfo.setFli(jsonObject
											.getString("fli").replace("null",
													""));
									carConditionInfo.setVbat(jsonObject
											.getString("vbat").replace("null",
													""));
									carConditionInfo.setOilwear(jsonObject
											.getString("oilwear").replace(
													"null", ""));
									carConditionInfo.setDrivermile(jsonObject
											.getString("drivermile").replace(
													"null", ""));
									carConditionInfo.setMileage(jsonObject
											.getString("mileage").replace(
													"null", ""));
									carConditionInfo.setUelt(jsonObject
											.getString("fuelt").replace("null",
													""));
									carConditionInfo.setSumfuelt(jsonObject
											.getString("sumfuelt").replace(
													"null", ""));
									carConditionInfo.setFaultcode(jsonObject
											.getString("faultcode").replace(
													"null", ""));
									carConditionInfo.setRacls(jsonObject
											.getString("racls").replace("null",
													""));
									carConditionInfo.setBrakes(jsonObject
											.getString("brakes").replace(
													"null", ""));
									carConditionInfo.setTst(jsonObject
											.getString("tst").replace("null",
													""));
									carConditionInfo.setStarts(jsonObject
											.getString("starts").replace(
													"null", ""));
									carConditionInfo.setRuntime(jsonObject
											.getString("runtime").replace(
													"null", ""));
									carConditionInfo.setIdletime(jsonObject
											.getString("idletime").replace(
													"null", ""));
									carConditionInfo.setHottime(jsonObject
											.getString("hottime").replace(
													"null", ""));
									carConditionInfo.setAvgspd(jsonObject
											.getString("avgspd").replace(
													"null", ""));
									carConditionInfo.setMaxspd(jsonObject
											.getString("maxspd").replace(
													"null", ""));
									carConditionInfo.setMaxrpm(jsonObject
											.getString("maxrpm").replace(
													"null", ""));
									carConditionInfo.setSumracls(jsonObject
											.getString("sumracls").replace(
													"null", ""));
									carConditionInfo.setSumbrakes(jsonObject
											.getString("sumbrakes").replace(
													"null", ""));
									carConditionInfo.setSumtst(jsonObject
											.getString("sumtst").replace(
													"null", ""));
									carConditionInfo.setRemainl(jsonObject
											.getString("remainl").replace(
													"null", ""));
									carConditionInfo.setLasthearttime(jsonObject
											.getString("lasthearttime").replace(
													"null", ""));
									carConditionInfo.setCreatetime(jsonObject
											.getString("createtime").replace(
													"null", ""));
									carConditionInfo.setChecktime(jsonObject
											.getString("checktime").replace(
													"null", ""));

									value[0] = carConditionInfo;
								} else if ("35".equals(devicetypeStr)) {
									CarConditionInfo carConditionInfo = new CarConditionInfo();
									JSONObject jsonObject = json
											.getJSONObject("data");

									carConditionInfo.setAddress(jsonObject
											.getString("address").replace(
													"null", ""));
									carConditionInfo.setTerminal(jsonObject
											.getString("terminal").replace(
													"null", ""));
									carConditionInfo.setCarNumber(jsonObject
											.getString("carnumber").replace(
													"null", ""));
									carConditionInfo.setCarid(jsonObject
											.getString("carid").replace("null",
													""));
									carConditionInfo.setTripid(jsonObject
											.getString("tripid").replace("null",
													""));
									carConditionInfo.setValue1(jsonObject
											.getString("value1").replace("null",
													""));
									carConditionInfo.setValue2(jsonObject
											.getString("value2").replace("null",
													""));
									carConditionInfo.setValue3(jsonObject
											.getString("value3").replace("null",
													""));
									carConditionInfo.setValue4(jsonObject
											.getString("value4").replace("null",
													""));
									carConditionInfo.setValue5(jsonObject
											.getString("value5").replace("null",
													""));
									carConditionInfo.setValue6(jsonObject
											.getString("value6").replace("null",
													""));
									carConditionInfo.setValue7(jsonObject
											.getString("value7").replace("null",
													""));
									carConditionInfo.setValue8(jsonObject
											.getString("value8").replace("null",
													""));
									carConditionInfo.setValue9(jsonObject
											.getString("value9").replace("null",
													""));
									carConditionInfo.setValue10(jsonObject
											.getString("value10").replace(
													"null", ""));
									carConditionInfo.setValue11(jsonObject
											.getString("value11").replace(
													"null", ""));
									carConditionInfo.setValue12(jsonObject
											.getString("value12").replace(
													"null", ""));
									carConditionInfo.setValue13(jsonObject
											.getString("value13").replace(
													"null", ""));
									carConditionInfo.setValue14(jsonObject
											.getString("value14").replace(
													"null", ""));
									carConditionInfo.setValue15(jsonObject
											.getString("value15").replace(
													"null", ""));
									carConditionInfo.setValue16(jsonObject
											.getString("value16").replace(
													"null", ""));
									carConditionInfo.setValue17(jsonObject
											.getString("value17").replace(
													"null", ""));
									carConditionInfo.setValue18(jsonObject
											.getString("value18").replace(
													"null", ""));
									carConditionInfo.setValue19(jsonObject
											.getString("value19").replace(
													"null", ""));
									carConditionInfo.setFuelst(jsonObject
											.getString("fuelst").replace("null",
													""));
									carConditionInfo.setMilest(jsonObject
											.getString("milest").replace("null",
													""));
									carConditionInfo.setLasthearttime(jsonObject
											.getString("lasthearttime").replace(
													"null", ""));
									carConditionInfo.setCreatetime(jsonObject
											.getString("createtime").replace(
													"null", ""));
									carConditionInfo.setChecktime(jsonObject
											.getString("checktime").replace(
													"null", ""));
									value[0] = carConditionInfo;
								} else if ("36".equals(devicetypeStr)) {
									CarConditionInfo carConditionInfo = new CarConditionInfo();
									JSONObject jsonObject = json
											.getJSONObject("data");

									carConditionInfo.setAddress(jsonObject
											.getString("address").replace(
													"null", ""));
									carConditionInfo.setTerminal(jsonObject
											.getString("terminal").replace(
													"null", ""));
									carConditionInfo.setCarNumber(jsonObject
											.getString("carnumber").replace(
													"null", ""));
									carConditionInfo.setCarid(jsonObject
											.getString("carid").replace("null",
													""));
									carConditionInfo.setTripid(jsonObject
											.getString("tripid").replace("null",
													""));
									carConditionInfo.setVbat(jsonObject
											.getString("vbat").replace("null",
													""));
									carConditionInfo.setRpm(jsonObject
											.getString("rpm").replace("null",
													""));
									carConditionInfo.setSpd(jsonObject
											.getString("spd").replace("null",
													""));
									carConditionInfo.setTp(jsonObject
											.getString("tp").replace("null", ""));
									carConditionInfo.setLod(jsonObject
											.getString("lod").replace("null",
													""));
									carConditionInfo.setEtc(jsonObject
											.getString("etc").replace("null",
													""));
									String ifuels = jsonObject.getString(
											"ifuels").replace("null", "");
									carConditionInfo.setIfuels(ifuels);
									carConditionInfo.setAvgsfuels(jsonObject
											.getString("avgsfuels").replace(
													"null", ""));
									carConditionInfo.setMilest(jsonObject
											.getString("milest").replace("null",
													""));
									carConditionInfo.setMiles(jsonObject
											.getString("miles").replace("null",
													""));
									carConditionInfo.setFuelt(jsonObject
											.getString("fuelt").replace("null",
													""));
									carConditionInfo.setFuels(jsonObject
											.getString("fuels").replace("null",
													""));
									carConditionInfo.setFcodes(jsonObject
											.getString("fcodes").replace("null",
													""));
									carConditionInfo.setRacls(jsonObject
											.getString("racls").replace("null",
													""));
									carConditionInfo.setBrakes(jsonObject
											.getString("brakes").replace(
													"null", ""));
									carConditionInfo.setTst(jsonObject
											.getString("tst").replace("null",
													""));
									carConditionInfo.setLasthearttime(jsonObject
											.getString("lasthearttime").replace(
													"null", ""));
									carConditionInfo.setState(jsonObject
											.getString("state").replace("null",
													""));
									carConditionInfo.setMilest(jsonObject
											.getString("milest").replace("null",
													""));
									carConditionInfo.setLasthearttime(jsonObject
											.getString("lasthearttime").replace(
													"null", ""));
									carConditionInfo.setCreatetime(jsonObject
											.getString("createtime").replace(
													"null", ""));
									carConditionInfo.setChecktime(jsonObject
											.getString("checktime").replace(
													"null", ""));
									value[0] = carConditionInfo;
								} else {
									// Any other non-empty device type falls back to the generic
									// labelled parser. An empty type (for example "null" after the
									// replace) leaves slot 0 null, so the handler gets the default
									// code with a null obj.
									if (!"".equals(devicetypeStr)) {
										JSONObject dataObj = json
												.getJSONObject("data");
										// Exceptions from parseConditionInfo on this path are
										// caught by the inner catch and reported as JSON parse
										// errors, unlike in getCarCondition.
										value[0] = parseConditionInfo(dataObj);
									}
								}

							}
						} else {
							String message = json.getString("message");
							ResponseUtil.sendErrorMessage(handler, message);
							value[1] = new Object(); // 发生错误，置1
						}
					} catch (Exception e) {
						// Prints the trace, reports a parse error and marks slot 1, so
						// onPostExecute sends no result message.
						e.printStackTrace();
						ExceptionUtil.sendJsonParseError(handler, e);
						value[1] = new Object();

					}
				} catch (Exception err) {
					// Reached only for request failures or a reply that is not valid JSON.
					ExceptionUtil.sendConnectedTimeout(handler, err);
					value[1] = new Object();
				}

				return value;
			}

			// Chooses the what code from the device type: "28" gives 10031002, "33" gives
			// 10031003, "34" gives 10031004, "35" gives 10031005, "36" gives 10031006, and
			// anything else, including "", gives 10031001. The branches differ only in that code.
			protected void onPostExecute(final Object[] values) {
				if ("28".equals(devicetypeStr)) {
					try {
						if (values[1] == null) {
							Message msg = handler
									.obtainMessage(
											10031002,
											values[0]);
							msg.sendToTarget();
						}
					} catch (Exception err) {
						ExceptionUtil.sendJsonParseError(handler, err);
					} finally {
						app.dismissPD();
					}

				} else if ("33".equals(devicetypeStr)) {
					try {
						if (values[1] == null) {
							Message msg = handler
									.obtainMessage(
											10031003,
											values[0]);
							msg.sendToTarget();
						}
					} catch (Exception err) {
						ExceptionUtil.sendJsonParseError(handler, err);
					} finally {
						app.dismissPD();
					}
				} else if ("34".equals(devicetypeStr)) {
					try {
						if (values[1] == null) {
							Message msg = handler
									.obtainMessage(
											10031004,
											values[0]);
							msg.sendToTarget();
						}
					} catch (Exception err) {
						ExceptionUtil.sendJsonParseError(handler, err);
					} finally {
						app.dismissPD();
					}
				} else if ("35".equals(devicetypeStr)) {
					try {
						if (values[1] == null) {
							Message msg = handler
									.obtainMessage(
											10031005,
											values[0]);
							msg.sendToTarget();
						}
					} catch (Exception err) {
						ExceptionUtil.sendJsonParseError(handler, err);
					} finally {
						app.dismissPD();
					}
				} else if ("36".equals(devicetypeStr)) {
					try {
						if (values[1] == null) {
							Message msg = handler
									.obtainMessage(
											10031006,
											values[0]);
							msg.sendToTarget();
						}
					} catch (Exception err) {
						ExceptionUtil.sendJsonParseError(handler, err);
					} finally {
						app.dismissPD();
					}
				} else {
					try {
						if (values[1] == null) {
							Message msg = handler.obtainMessage(
									10031001,
									values[0]);
							msg.sendToTarget();
						}
					} catch (Exception err) {
						ExceptionUtil.sendJsonParseError(handler, err);
					} finally {
						app.dismissPD();
					}

				}
			}
		}.execute(params);
	}

	/**
	 * 解析车辆实时数据
	 */
	protected CarConditionInfo parseConditionInfo(JSONObject dataObj)
			throws Exception {
		// Builds display text rather than raw values: header fields get a label prefix, and value1
		// to value64 become "label,value unit" strings in an array indexed from 1. Any missing key
		// throws out of this method, and the caller decides how the failure is reported.
		CarConditionInfo carConditionInfo = new CarConditionInfo();

		String address = dataObj.getString("address");
		// Fields that StringUtil.isNull rejects are left unset; for example an address of "A"
		// becomes "车辆最后位置 : A".
		if (!StringUtil.isNull(address)) {
			carConditionInfo.setAddress("车辆最后位置 : " + address);
		}
		String terminal = dataObj.getString("terminal");
		if (!StringUtil.isNull(terminal)) {
			carConditionInfo.setTerminal("终端号码 : " + terminal);
		}
		String carnumber = dataObj.getString("carnumber");
		if (!StringUtil.isNull(carnumber)) {
			carConditionInfo.setCarNumber("车牌号 : " + carnumber);
		}
		String pserialnumber = dataObj.getString("pserialnumber");
		if (!StringUtil.isNull(pserialnumber)) {
			carConditionInfo.setPserialNumber("产品序列号 : " + pserialnumber);
		}
		String createtime = dataObj.getString("createtime");
		if (!StringUtil.isNull(createtime)) {
			carConditionInfo.setCreateTime("检测时间 : " + createtime);
		}
		String lasthearttime = dataObj.getString("lasthearttime");
		if (!StringUtil.isNull(lasthearttime)) {
			carConditionInfo.setLastHeartTime("最后位置时间 : " + lasthearttime);
		}

		// There are 65 slots so that the index equals the value number; slot 0 is never written
		// and stays null, so readers must start at index 1.
		String[] vals = new String[64 + 1]; // 数组长度
		for (int i = 1; i < vals.length; i++) {
			// getString throws when any of value1 to value64 is absent, which aborts the whole
			// parse.
			String tempVal = dataObj.getString("value" + i);
			if (!StringUtil.isNull(tempVal)) {
				// The switch covers exactly 1 to 64, matching the loop range, so each non-empty
				// value gets a label. For example value1 "800" becomes "发动机转速,800 RPM", and
				// value10 "1" becomes "燃料中水分指示器,1" with no unit.
				switch (i) {
				case 1:
					tempVal = "发动机转速," + tempVal + " RPM";
					break;
				case 2:
					tempVal = "转速器车辆速度," + tempVal + " KM/H";
					break;
				case 3:
					tempVal = "基于车轮的车辆速度," + tempVal + " KM/H";
					break;
				case 4:
					tempVal = "高精度的车辆总里程," + tempVal + " KM";
					break;
				case 5:
					tempVal = "总的行车距离," + tempVal + " KM";
					break;
				case 6:
					tempVal = "燃料使用总消耗量," + tempVal + " L";
					break;
				case 7:
					tempVal = "燃油使用率," + tempVal + " L/H";
					break;
				case 8:
					tempVal = "瞬时燃油经济性," + tempVal + " L/100KM";
					break;
				case 9:
					tempVal = "平均燃油经济性," + tempVal + " L/100KM";
					break;
				case 10:
					tempVal = "燃料中水分指示器," + tempVal;
					break;
				case 11:
					tempVal = "离合器开关," + tempVal;
					break;
				case 12:
					tempVal = "制动开关," + tempVal;
					break;
				case 13:
					tempVal = "驻车制动开关," + tempVal;
					break;
				case 14:
					tempVal = "发动机转矩模式," + tempVal;
					break;
				case 15:
					tempVal = "缓速器转矩模式," + tempVal;
					break;
				case 16:
					tempVal = "实际发动机－转矩百分比," + tempVal + " %";
					break;
				case 17:
					tempVal = "当前速度的百分比负载," + tempVal + " %";
					break;
				case 18:
					tempVal = "加速器踏板位置," + tempVal;
					break;
				case 19:
					tempVal = "蓄电池电压(V)," + tempVal + " V";
					break;
				case 20:
					tempVal = "大气压力," + tempVal + " KPa";
					break;
				case 21:
					tempVal = "增压器压力," + tempVal + " KPa";
					break;
				case 22:
					tempVal = "发动机润滑油压力," + tempVal + " KPa";
					break;
				case 23:
					tempVal = "发动机润滑油液位," + tempVal + " %";
					break;
				case 24:
					tempVal = "燃料温度," + tempVal + " ℃";
					break;
				case 25:
					tempVal = "燃油液位," + tempVal + " %";
					break;
				case 26:
					tempVal = "发动机冷却剂温度," + tempVal + " ℃";
					break;
				case 27:
					tempVal = "冷却剂液位," + tempVal + " %";
					break;
				case 28:
					tempVal = "进气歧管1 温度," + tempVal + " ℃";
					break;
				case 29:
					tempVal = "变速器油液温度," + tempVal + " ℃";
					break;
				case 30:
					// Entries that have no unit get a trailing space in place of the unit text.
					tempVal = "预留1," + tempVal + " ";
					break;
				case 31:
					tempVal = "预留2," + tempVal + " ";
					break;
				case 32:
					tempVal = "扩展位," + tempVal + " ";
					break;
				case 33:
					tempVal = "超越控制模式," + tempVal + " ";
					break;
				case 34:
					tempVal = "PTO," + tempVal + " ";
					break;
				case 35:
					tempVal = "巡航控制状态," + tempVal + " ";
					break;
				case 36:
					tempVal = "刹车温度警告," + tempVal + " ";
					break;
				case 37:
					tempVal = "驻车或/和挂车空气压力," + tempVal + " KPa";
					break;
				case 38:
					tempVal = "行车制动空气压力，回路#1," + tempVal + " KPa";
					break;
				case 39:
					tempVal = "行车制动空气压力，回路#2," + tempVal + " KPa";
					break;
				case 40:
					tempVal = "方向盘角度," + tempVal + " Rad";
					break;
				case 41:
					tempVal = "转向轮圈数记数器," + tempVal + " 圈";
					break;
				case 42:
					tempVal = "转向轮角度传感器类型," + tempVal + " ";
					break;
				case 43:
					tempVal = "横摆角速度," + tempVal + " Rad";
					break;
				case 44:
					tempVal = "横向加速度," + tempVal + " M/S";
					break;
				case 45:
					tempVal = "纵向加速度," + tempVal + " M/S";
					break;
				case 46:
					tempVal = "前轮轴转速," + tempVal + " KM/H";
					break;
				case 47:
					tempVal = "左前轮相对转速," + tempVal + " KM/H";
					break;
				case 48:
					tempVal = "右前轮相对转速," + tempVal + " KM/H";
					break;
				case 49:
					tempVal = "后轴#1左轮相对转速," + tempVal + " KM/H";
					break;
				case 50:
					tempVal = "后轴#1右轮相对转速," + tempVal + " KM/H";
					break;
				case 51:
					tempVal = "车轴位置," + tempVal + " ";
					break;
				case 52:
					tempVal = "车轴重量," + tempVal + " Kg";
					break;
				case 53:
					tempVal = "挂车重量," + tempVal + " Kg";
					break;
				case 54:
					tempVal = "货物重量," + tempVal + " Kg";
					break;
				case 55:
					tempVal = "前轮车轴，左轮制动衬片剩余信息," + tempVal + " %";
					break;
				case 56:
					tempVal = "前轮车轴，右轮制动衬片剩余信息," + tempVal + " %";
					break;
				case 57:
					tempVal = "后轮车轴#1，左轮制动衬片剩余信息," + tempVal + " %";
					break;
				case 58:
					tempVal = "后轮车轴#1，右轮制动衬片剩余信息," + tempVal + " %";
					break;
				case 59:
					tempVal = "后轮车轴#2，左轮制动衬片剩余信息," + tempVal + " %";
					break;
				case 60:
					tempVal = "后轮车轴#2，右轮制动衬片剩余信息," + tempVal + " %";
					break;
				case 61:
					tempVal = "预留3," + tempVal + " ";
					break;
				case 62:
					tempVal = "预留4," + tempVal + " ";
					break;
				case 63:
					tempVal = "预留5," + tempVal + " ";
					break;
				case 64:
					tempVal = "NC," + tempVal + " ";
					break;
				}
			} else {
				// Empty values are stored as "" rather than null, so slots 1 to 64 are always
				// non-null.
				tempVal = "";
			}
			vals[i] = tempVal;
		}

		// The array is passed as built; slot 0 is null inside it.
		carConditionInfo.setValues(vals);
		return carConditionInfo;
	}

	/**
	 * 获取车辆详细信息
	 */
	public void getCarDetailInfo(final Handler handler, String[] params,
			boolean isProgress) {
		if (isProgress) {
			app.showPD(context, R.string.msg_req);
		}
		// Logged at error level on every call, whether or not the request succeeds.
		Log.e("MainFragmentActivity",
				"---4.10\t获取车辆详情--------------------------------------------------------------");

		new AsyncTask<String, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(String... params) {
				Object[] value = new Object[2];
				// params[1] selects the detail level and is parsed before the try block, so it
				// must be a decimal integer string; params[0] is the car id.
				final int type = Integer.parseInt(params[1]);
				try {
					List<NameValuePair> mParams = new ArrayList<NameValuePair>();
					mParams.add(new BasicNameValuePair("ak",
							"YOUR_ACCESS_KEY_1"));
					mParams.add(new BasicNameValuePair("carid", params[0]));
					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetCarInfoDetail.action", mParams,
									HttpUtils.METHOD_POST)));

					JSONObject json = new JSONObject(jsonResult);
					int status = json.getInt("status");
					if (status == 0) {
						// getJSONObject throws when "data" is missing or not an object, which goes
						// to the catch and is reported as a connection timeout.
						JSONObject dataObj = json.getJSONObject("data");
						if (dataObj != null) {
							CarDetailInfoEntity car = new CarDetailInfoEntity();
							// These base fields are read for every type; only terminal has the
							// "null" text stripped.
							car.setPhonecard(dataObj.getString("phonecard"));
							car.setCarnumber(dataObj.getString("carnumber"));
							car.setVin(dataObj.getString("vin"));
							car.setFactoryid(dataObj.getString("factoryid"));
							car.setTerminal(dataObj.getString("terminal")
									.replace("null", ""));
							// Only type 1 reads the extended profile; any other value leaves those
							// fields unset. Keys are read exactly as the server spells them, such
							// as "adress" and "usage1", and each one is required.
							if (type == 1) {
								car.setDeptName(dataObj.getString("deptname"));
								car.setDevicetypename(dataObj
										.getString("devicetypename"));
								car.setTerminalno(dataObj
										.getString("terminalno"));
								car.setCarcolor(dataObj.getInt("carnumbercolor"));
								car.setFactory(dataObj.getString("factory"));
								car.setCarmodel(dataObj.getString("carmodel"));
								car.setCartype(dataObj.getString("cartype"));
								car.setAdress(dataObj.getString("adress"));
								car.setEnginenumber(dataObj
										.getString("enginenumber"));
								car.setVentingmeasure(dataObj
										.getString("ventingmeasure"));
								car.setOiltype(dataObj.getString("oiltype"));
								car.setCarstyle(dataObj.getString("carstyle"));
								car.setSeatnum(dataObj.getString("seatnum"));
								car.setRoadtransport(dataObj
										.getString("roadtransport"));
								car.setTransmissiontype(dataObj
										.getString("transmissiontype"));
								car.setTransmissionnumber(dataObj
										.getString("transmissionnumber"));
								car.setWeightingcapacity(dataObj
										.getString("weightingcapacity"));
								car.setBuytime(dataObj.getString("buytime"));
								car.setUsage(dataObj.getString("usage1"));
								car.setVehiclelocation(dataObj.getString("vehiclelocation"));
								car.setCarremark(dataObj.getString("carremark"));
								car.setInsuranceexpires(dataObj.getString("insuranceexpires"));
								car.setDrivername(dataObj.getString("drivername"));
								car.setDrivlicnum(dataObj.getString("drivlicnum"));
								car.setJobcertification(dataObj
										.getString("jobcertification"));
								car.setIdcard(dataObj.getString("idcard"));
							}
							value[0] = car;
						}
					} else {
						String message = json.getString("message");
						ResponseUtil.sendErrorMessage(handler, message);
						value[1] = new Object();
					}
				} catch (Exception err) {
					ExceptionUtil.sendConnectedTimeout(handler, err);
					value[1] = new Object();
				}
				return value;
			}

			@Override
			protected void onPostExecute(Object[] values) {
				try {
					if (values[1] == null) {
						// Code 1306 carries the CarDetailInfoEntity as obj.
						Message msg = handler.obtainMessage(
								1306,
								values[0]);
						msg.sendToTarget();
					}
				} catch (Exception err) {
					ExceptionUtil.sendJsonParseError(handler, err);
				} finally {
					app.dismissPD();
				}
			}
		}.execute(params);
	}

	/**
	 * 首页获取车辆数据
	 */
	public void getMonthDataForMain(final Handler handler, String[] params,
			boolean isProgress) {
		if (isProgress) {
			app.showPD(context, R.string.msg_req);
		}

		new AsyncTask<String, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(String... params) {
				Object[] value = new Object[2];
				String phone = TApplication.getInstance().getCurrentUserInfo()
						.getPhone();
				try {
					List<NameValuePair> mParams = new ArrayList<NameValuePair>();
					mParams.add(new BasicNameValuePair("ak",
							"YOUR_ACCESS_KEY_2"));
					// params order for this method is phone, type, time, carid, which differs from
					// getCarData.
					mParams.add(new BasicNameValuePair("phone", params[0]));
					mParams.add(new BasicNameValuePair("type", params[1]));
					mParams.add(new BasicNameValuePair("time", params[2]));
					mParams.add(new BasicNameValuePair("carid", params[3]));

					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetCarData.action", mParams,
									HttpUtils.METHOD_POST)));

					JSONObject json = new JSONObject(jsonResult);
					// 判断是否获取成功
					int status = json.getInt("status");
					if (status == 0) {
						JSONObject dataObj = json.getJSONObject("data");
						if (dataObj != null) {
							// Only average speed, mileage, alarm count and runtime are filled
							// here; a missing key throws and is reported as a connection timeout.
							CarDataEntity carData = new CarDataEntity();
							carData.setAvgspeed(dataObj.getDouble("avgspeed"));
							carData.setMile(dataObj.getDouble("mile"));
							carData.setAlarmcount(dataObj.getInt("alarmcount"));
							carData.setRuntime(dataObj.getInt("runtime"));
							value[0] = carData;
						}
					} else {
						String message = json.getString("message");
						ResponseUtil.sendErrorMessage(handler, message);
						value[1] = new Object(); // 发生错误，置1
					}
				} catch (Exception err) {
					ExceptionUtil.sendConnectedTimeout(handler, err);
					value[1] = new Object();
				}
				return value;
			}

			@Override
			protected void onPostExecute(Object[] values) {
				try {
					if (values[1] == null) {
						// Shares code 1416 with getCarData, so which CarDataEntity fields are set
						// depends on which method made the call.
						Message msg = handler.obtainMessage(
								1416,
								values[0]);
						msg.sendToTarget();
					}
				} catch (Exception err) {
					ExceptionUtil.sendJsonParseError(handler, err);
				} finally {
					app.dismissPD();
				}
			}

		}.execute(params);

	}

	/**
	 * 获取车辆数据
	 */
	public void getCarData(final Handler handler, String[] params,
			boolean isProgress) {
		if (isProgress) {
			app.showPD(context, R.string.msg_req);
		}

		new AsyncTask<String, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(String... params) {
				Object[] value = new Object[2];
				try {
					List<NameValuePair> mParams = new ArrayList<NameValuePair>();
					mParams.add(new BasicNameValuePair("ak",
							"YOUR_ACCESS_KEY_2"));
					// params order here is type, time, carid, phone.
					mParams.add(new BasicNameValuePair("type", params[0]));
					mParams.add(new BasicNameValuePair("time", params[1]));
					mParams.add(new BasicNameValuePair("carid", params[2]));
					mParams.add(new BasicNameValuePair("phone", params[3]));

					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetCarData.action", mParams,
									HttpUtils.METHOD_POST)));

					JSONObject json = new JSONObject(jsonResult);
					// 判断是否获取成功
					int status = json.getInt("status");
					if (status == 0) {
						JSONObject dataObj = json.getJSONObject("data");
						if (dataObj != null) {
							CarDataEntity carData = new CarDataEntity();
							// The six fields before the counters are required; any missing one
							// throws to the outer catch.
							carData.setOil(dataObj.getDouble("oil"));
							carData.setMile(dataObj.getDouble("mile"));
							carData.setAvgoil(dataObj.getDouble("avgoil"));
							carData.setOilprice(dataObj.getDouble("oilprice"));
							carData.setAvgspeed(dataObj.getDouble("avgspeed"));
							carData.setRuntime(dataObj.getInt("runtime"));
							// The three counters are optional: a missing or non-numeric value
							// leaves the entity's default and only prints a trace.
							try {
								carData.setAcceleracount(dataObj
										.getInt("acceleracount"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								carData.setDeceleracount(dataObj
										.getInt("deceleracount"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								carData.setSteeringcount(dataObj
										.getInt("steeringcount"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							value[0] = carData;
						}
					} else {
						String message = json.getString("message");
						ResponseUtil.sendErrorMessage(handler, message);
						value[1] = new Object(); // 发生错误，置1
					}
				} catch (Exception err) {
					ExceptionUtil.sendConnectedTimeout(handler, err);
					value[1] = new Object();
				}
				return value;
			}

			@Override
			protected void onPostExecute(Object[] values) {
				try {
					if (values[1] == null) {
						Message msg = handler.obtainMessage(
								1416,
								values[0]);
						msg.sendToTarget();
					}
				} catch (Exception err) {
					ExceptionUtil.sendJsonParseError(handler, err);
				} finally {
					app.dismissPD();
				}
			}

		}.execute(params);

	}

	/**
	 * 车辆历史轨迹
	 */
	public void getHisPosition(final Handler handler, String[] params) {
		// Always shows the progress dialog; there is no isProgress flag on this method.
		app.showPD(context, R.string.msg_req);
		new AsyncTask<String, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(final String... params) {
				try {
					List<NameValuePair> mParams = new ArrayList<NameValuePair>();
					mParams.add(new BasicNameValuePair("ak",
							"YOUR_ACCESS_KEY_1"));
					mParams.add(new BasicNameValuePair("carid", params[0]));
					// The request time is built from two parts: params[1], a space, params[2] and
					// ":00", so params[2] "08:30" gives a time part of "08:30:00". params[3] and
					// params[4] build etime the same way.
					mParams.add(new BasicNameValuePair("stime", params[1] + " "
							+ params[2] + ":00"));
					mParams.add(new BasicNameValuePair("etime", params[3] + " "
							+ params[4] + ":00"));
					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetHistoricalPosition.action", mParams,
									HttpUtils.METHOD_POST)));

					// All parsing is left to onPostExecute on the main thread.
					return new JSONObject(jsonResult);
				} catch (Exception e) {
					ExceptionUtil.sendConnectedTimeout(handler, e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				try {
					if (json != null) {
						try {
							int status = json.getInt("status");
							if (status == 0) {
								// A missing "list" throws and is reported as a JSON parse error.
								JSONArray hisArr = json.getJSONArray("list");
								List<CarEntity> carList = null;
								// An empty list leaves carList null, and that null is still
								// wrapped and sent below.
								if (hisArr.length() > 0) {
									carList = new ArrayList<CarEntity>();
									// Walks from the last element to the first, so the delivered
									// list is the server order reversed; with three entries the
									// indexes read are 2, 1 and 0.
									for (int i = hisArr.length() - 1; i >= 0; i--) {
										try {
											// The per-entry try drops a bad entry, after printing
											// its trace, and keeps the rest.
											JSONObject hisObj = hisArr.getJSONObject(i);
											CarEntity car = new CarEntity();
											
											double blat = 0;
											double blng = 0;
											// getString throws when blat or blng is missing, so
											// such an entry ends in the per-entry catch.
											if (hisObj.getString("blat") != null
													&& hisObj.getString("blng") != null) {
												blat = Double.parseDouble(hisObj
														.getString("blat"));
												blng = Double.parseDouble(hisObj
														.getString("blng"));
												String direction = hisObj.getString(
														"direction").replace(
														"null", "");
												car.setDirection(hisObj.getString(
														"direction").replace(
														"null", ""));

												car.setSpeed(hisObj.getString("speed").replace("null", ""));
												car.setAddress(hisObj.getString("address").replace("null",""));
												car.setCreateTime(hisObj.getString("createtime").replace("null",""));
												car.setCarNumber(hisObj.getString("carnumber").replace("null",""));
												car.setMileage(hisObj.getString("mileage").replace("null", ""));
												car.setGpstime(hisObj.getString("gpstime").replace("null",""));
												car.setbLat(blat);
												car.setbLng(blng);
												// alarmtype becomes -1 when it is "" or "null", or
												// when getInt cannot read it; "3" gives 3. A missing
												// key throws and drops the entry.
												if ("".equals(hisObj.getString("alarmtype").replace("null",""))) {
													car.setAlarmtype(-1);
												} else {
													try {
														car.setAlarmtype(hisObj
																.getInt("alarmtype"));
													} catch (Exception e) {
														e.printStackTrace();
														car.setAlarmtype(-1);
													}
												}
												car.setDirection(direction);
												carList.add(car);
											} else {
												System.out.println("空数据");
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								// Code 1009 carries the list as the only element of an outer list
								// under "history_position"; the raw ArrayList cast lets the nested
								// list pass the Parcelable-typed Bundle signature at compile time,
								// and receivers read element 0.
								Message msg = new Message();
								msg.what = 1009;
								Bundle bundle = new Bundle();
								List<List<CarEntity>> posList = new ArrayList<List<CarEntity>>();
								posList.add(carList);
								bundle.putParcelableArrayList("history_position",
										(ArrayList) posList);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								String message = json.getString("message");
								ResponseUtil.sendErrorMessage(handler, message);
							}
						} catch (Exception err) {
							ExceptionUtil.sendJsonParseError(handler, err);
						}
					}
				} finally {
					// Dismisses the dialog that was shown unconditionally at the start of the
					// method.
					app.dismissPD();
				}
			}

		}.execute(params);
	}
	
	/**
	 * 车辆历史轨迹
	 */
	public void getHistoryTrack(final Handler handler, String[] params) {
		app.showPD(context, R.string.msg_req);
		new AsyncTask<String, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(final String... params) {
				try {
					List<NameValuePair> mParams = new ArrayList<NameValuePair>();
					mParams.add(new BasicNameValuePair("ak",
							"YOUR_ACCESS_KEY_1"));
					mParams.add(new BasicNameValuePair("carid", params[0]));
					// Start and end times are sent exactly as given, unlike getHisPosition, which
					// assembles them from date and time parts.
					mParams.add(new BasicNameValuePair("stime", params[1]));
					mParams.add(new BasicNameValuePair("etime", params[2]));

					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetHistoricalPosition.action", mParams,
									HttpUtils.METHOD_POST)));

					return new JSONObject(jsonResult);
				} catch (Exception e) {
					ExceptionUtil.sendConnectedTimeout(handler, e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				try {
					if (json != null) {
						try {
							int status = json.getInt("status");
							if (status == 0) {
								JSONArray hisArr = json.getJSONArray("list");
								List<CarEntity> carList = null;
								if (hisArr.length() > 0) {
									carList = new ArrayList<CarEntity>();
									// Keeps server order, unlike getHisPosition, which reverses
									// it.
									for (int i = 0; i < hisArr.length(); i++) {
										try {
											JSONObject hisObj = hisArr.getJSONObject(i);
											CarEntity car = new CarEntity();
											double blat = 0;
											double blng = 0;
											if (hisObj.getString("blat") != null
													&& hisObj.getString("blng") != null) {
												blat = Double.parseDouble(hisObj
														.getString("blat"));
												blng = Double.parseDouble(hisObj
														.getString("blng"));
												String direction = hisObj.getString(
														"direction").replace(
														"null", "");
												
												car.setDirection(hisObj.getString(
														"direction").replace(
														"null", ""));

												car.setSpeed(hisObj.getString("speed").replace("null", ""));
												car.setAddress(hisObj.getString("address").replace("null",""));
												car.setCreateTime(hisObj.getString("createtime").replace("null",""));
												car.setCarNumber(hisObj.getString("carnumber").replace("null",""));
												car.setMileage(hisObj.getString("mileage").replace("null", ""));
												// carstatus and locatemode are required per entry; a
												// missing one drops that entry through the per-entry
												// catch.
												car.setCarStatus(hisObj.getInt("carstatus"));
												car.setMileage(hisObj.getString("mileage").replace("null", ""));
												car.setLocatemode(hisObj.getInt("locatemode"));
												car.setbLat(blat);
												car.setbLng(blng);
												
												// 图标取自响应顶层对象
												car.setIcon2(json.getString("icon2").replace("null", ""));
												// The icon keys are read inside the per-entry try,
												// so if one is missing at the top level every entry
												// fails and the delivered list is empty, not null.
												car.setIcon3(json.getString("icon3").replace("null", ""));
												car.setIcon4(json.getString("icon4").replace("null", ""));
												car.setIcon5(json.getString("icon5").replace("null", ""));
												car.setIcon6(json.getString("icon6").replace("null", ""));
												car.setIcon7(json.getString("icon7").replace("null", ""));
												
												if ("".equals(hisObj.getString("alarmtype").replace("null",""))) {
													car.setAlarmtype(-1);
												} else {
													try {
														car.setAlarmtype(hisObj
																.getInt("alarmtype"));
													} catch (Exception e) {
														e.printStackTrace();
														car.setAlarmtype(-1);
													}
												}
												car.setDirection(direction);
												carList.add(car);
											} else {
												System.out.println("空数据");
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								// Uses the same code 1009 and Bundle key as getHisPosition, so one
								// receiver can handle replies from both methods.
								Message msg = new Message();
								msg.what = 1009;
								Bundle bundle = new Bundle();
								List<List<CarEntity>> posList = new ArrayList<List<CarEntity>>();
								posList.add(carList);
								bundle.putParcelableArrayList("history_position",
										(ArrayList) posList);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								String message = json.getString("message");
								ResponseUtil.sendErrorMessage(handler, message);
							}
						} catch (Exception err) {
							ExceptionUtil.sendJsonParseError(handler, err);
						}
					}
				} finally {
					app.dismissPD();
				}
			}

		}.execute(params);
	}

	/**
	 * 获得车辆列表
	 */
	public void getCarList(final Handler handler, String[] params,
			boolean isProgress) {
		if (isProgress) {
			// 显示进度
			app.showPD(context, R.string.msg_req);
		}
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(final String... params) {
				// Expects six params: userid, deptid, status filter, terminal filter, page size
				// and page number.
				List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
				urlParams.add(new BasicNameValuePair("ak",
						"YOUR_ACCESS_KEY_2"));
				urlParams.add(new BasicNameValuePair("userid", params[0]));
				urlParams.add(new BasicNameValuePair("deptid", params[1]));
				// The status and terminal filters are sent only when Tools.isNull rejects neither
				// value, so an empty filter is left out of the request.
				if (!com.jalnovo.carassistant.utils.Tools.isNull(params[2])) {
					urlParams.add(new BasicNameValuePair("status", params[2]));
				}
				if (!com.jalnovo.carassistant.utils.Tools.isNull(params[3])) {
					urlParams.add(new BasicNameValuePair("terminal", params[3]));
				}
				urlParams.add(new BasicNameValuePair("everypage", params[4]));
				urlParams.add(new BasicNameValuePair("currentpage", params[5]));
				// 日志中不输出访问密钥
				LogUtil.d("车辆列表参数:" + urlParams.subList(1, urlParams.size()).toString());
				// Reached after the parameters are logged; a failure here returns null and
				// onPostExecute only dismisses the dialog.
				try {
					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetcarlist.action", urlParams,
									HttpUtils.METHOD_POST)));
					return new JSONObject(jsonResult);
				} catch (Exception e) {
					ExceptionUtil.sendConnectedTimeout(handler, e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				try {
					if (json != null) {
						try {
							int status = json.getInt("status");
							if (status == 0) {
								// The whole reply is written back to a string and mapped by Gson
								// onto CarBean; code 1007 carries it as obj.
								CarBean carList = GsonUtil.fromJson(
										json.toString(), CarBean.class);
								Message msg = handler
										.obtainMessage(
												1007,
												carList);
								msg.sendToTarget();
							} else {
								String message = json.getString("message");
								ResponseUtil.sendErrorMessage(handler, message);
							}
						} catch (Exception err) {
							ExceptionUtil.sendJsonParseError(handler, err);
						}
					}
				} finally {
					app.dismissPD();
				}
			}
		}.execute(params);
	}

	/**
	 * 获得车辆列表和位置
	 */
	public void getCarsLocation(final Handler handler, String[] params,
			boolean isProgress) {
		if (isProgress) {
			// 显示进度
			app.showPD(context, R.string.msg_req);
		}
		new AsyncTask<String, Void, JSONObject>() {
			// Holds the "data" object of the reply; it is written and read only inside
			// onPostExecute.
			JSONObject jsonObject;

			@Override
			protected JSONObject doInBackground(final String... params) {
				// Posts to the same endpoint as the paged getCarList, but reads params in the
				// order deptid, page size, page number, userid.
				List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
				urlParams.add(new BasicNameValuePair("ak",
						"YOUR_ACCESS_KEY_2"));
				urlParams.add(new BasicNameValuePair("deptid", params[0]));
				urlParams.add(new BasicNameValuePair("everypage", params[1]));
				urlParams.add(new BasicNameValuePair("currentpage", params[2]));
				urlParams.add(new BasicNameValuePair("userid", params[3]));
				try {
					String jsonResult = StringParser.parse(HttpUtils
							.getStream(HttpUtils.getEntity(
									Constants.PLATFORM_URL + "/clientgetcarlist.action", urlParams,
									HttpUtils.METHOD_POST)));
					return new JSONObject(jsonResult);
				} catch (Exception e) {
					ExceptionUtil.sendConnectedTimeout(handler, e);
				}

				return null;
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				try {
					if (json != null) {
						try {
							int status = json.getInt("status");
							if (status == 0) {
								Message msg = new Message();
								msg.what = 1010;
								Bundle bundle = new Bundle();
								List<List<CarEntity>> posList = new ArrayList<List<CarEntity>>();

								// Requires "data" to hold a "result" array; if either is missing,
								// a JSON parse error is reported and no message is sent.
								jsonObject = json.getJSONObject("data");
								JSONArray carArr = jsonObject
										.getJSONArray("result");
								// When the result is empty, code 1010 is still sent but without a
								// data Bundle, so receivers must handle a missing "cars_location"
								// entry.
								if (carArr.length() > 0) {
									List<CarEntity> carList = new ArrayList<CarEntity>();
									// There is no per-entry try here: one bad car aborts the whole
									// reply and nothing is sent except the parse error.
									for (int i = 0; i < carArr.length(); i++) {
										JSONObject carObj = carArr
												.getJSONObject(i);
										CarEntity car = new CarEntity();
										car.setId(carObj.getInt("id"));
										car.setDirection(carObj.getString(
												"direction").replace("null",
												""));
										car.setSpeed(carObj.getString(
												"speed").replace("null",
												""));
										car.setDeviceType(carObj
												.getInt("devicetype"));
										car.setCarStatus(carObj
												.getInt("carstatus"));
										car.setCarNumber(carObj
												.getString("carnumber"));
										car.setTerminal(carObj
												.getString("terminal"));
										// Coordinates come as strings; text that is not a number
										// throws and aborts the list as described above.
										car.setbLat(Double.parseDouble(carObj
												.getString("blat")));
										car.setbLng(Double.parseDouble(carObj
												.getString("blng")));
										car.setAddress(carObj
												.getString("address"));
										car.setCreateTime(carObj
												.getString("createtime"));
										car.setMileage(carObj
												.getString("mileage"));
										carList.add(car);
									}
									posList.add(carList);

									bundle.putParcelableArrayList(
											"cars_location",
											(ArrayList) posList);
									msg.setData(bundle);
								}
								// Sent for both the empty and the filled case; only the filled
								// case carries the Bundle.
								handler.sendMessage(msg);
							} else {
								String message = json.getString("message");
								ResponseUtil.sendErrorMessage(handler, message);
							}
						} catch (Exception err) {
							ExceptionUtil.sendJsonParseError(handler, err);
						}
					}
				} finally {
					app.dismissPD();
				}
			}
		}.execute(params);
	}
}
