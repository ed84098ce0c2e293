/*
 * Gives the rest of the app one shared access point for stored user records, passing each add,
 * count, lookup, list, clear and delete call unchanged to a single UserDao built from the
 * application context.
 */
package com.jalnovo.carassistant.biz;

import android.content.Context;

import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.dal.UserDao;
import com.jalnovo.carassistant.model.UserInfo;

import java.util.ArrayList;

public class UserBiz {

	public static final String TAG = "ADBiz";

	private Context context;

	private UserDao dao;

	private static UserBiz instance;

	/**
	 * Built on the first call from TApplication's instance; every later call returns that same
	 * object and DAO.
	 */
	public static UserBiz getInstance() {
		if (instance == null)
			instance = new UserBiz(TApplication.getInstance());
		return instance;
	}

	private UserBiz(Context context) {
		this.context = context;
		dao = new UserDao(context);
	}

	public long addInfo(UserInfo userInfo) {
		return dao.save(userInfo);
	}

	public int getCount() {
		return dao.getCount();
	}

	public UserInfo getInfoByLoginName(String loginName) {
		return dao.findInfoByLoginName(loginName);
	}

	public ArrayList<UserInfo> findAll() {
		return dao.findAll();
	}

	public long clearInfos() {
		return dao.clearTable();
	}
	
	public int deleteInfo(String loginName) {
		return dao.deleteInfo(loginName);
	}

}
