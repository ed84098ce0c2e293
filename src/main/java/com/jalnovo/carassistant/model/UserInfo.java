/*
 * Serializable user profile that also builds the form parameters for a profile request.
 * getNameValuePair always adds login name, id, access token and an MD5 hash of the password. It
 * then adds each optional profile field unless StringUtil.isNull returns true for it, and it never
 * sends idDB, clientType or the create and update fields. getPicPathAbs joins
 * Constants.mediaUrlDomain and picPath into an image address. The access token has a setter but no
 * getter, so only the parameter builder reads it.
 */
package com.jalnovo.carassistant.model;

import com.jalnovo.carassistant.utils.Constants;
import com.jalnovo.carassistant.utils.MD5;
import com.jalnovo.carassistant.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfo implements Serializable {
	private String birthDay;
	private String clientType;
	private String createTime;
	private String createUser;
	private String email;
	private String gender;
	private String id;
//	idDB是idNum对应的值（数据库中获取）,不参与网络请求
	private String idDB;
	private String loginName;
	private String name;
	private String nickName;
	private String passWord;
	private String phone;
	private String phone1;
//	头像图片名path
	private String picPath;
	private String qq;
	private String region;// 管理部门
	private String updateTime;
	private String updateUser;

	/**
	 * Filled only through setAccessToken, not by either constructor, and sent under the key
	 * access_token.
	 */
	private String accessToken;

	/**
	 * Only this key is public and static. The others are private instance fields spelled like the
	 * field they label, except KEY_ACCESS_TOKEN, whose text is access_token.
	 */
	public static String KEY_BIRTHDAY = "birthDay";
	private String KEY_CLIENT_TYPE = "clientType";
	private String KEY_CREATE_TIME = "createTime";
	private String KEY_CREATE_USER = "createUser";
	private String KEY_EMAIL = "email";
	private String KEY_GENDER = "gender";
	private String KEY_ID = "id";
	private String KEY_LOGIN_NAME = "loginName";
	private String KEY_NAME = "name";
	private String KEY_NICK_NAME = "nickName";
	private String KEY_PASSWORD = "passWord";
	private String KEY_PHONE = "phone";
	private String KEY_PHONE1 = "phone1";
	private String KEY_PIC_PATH = "picPath";
	private String KEY_QQ = "qq";
	private String KEY_REGION = "region";
	private String KEY_UPDATE_TIME = "updateTime";
	private String KEY_UPDATE_USER = "updateUser";
	private String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * Fills every profile field, including idDB, but leaves accessToken null. Call setAccessToken
	 * before building request parameters if the token is needed.
	 */
	public UserInfo(String birthDay, String clientType, String createTime,
			String createUser, String email, String gender, String id,
			String idDB, String loginName, String name, String nickName,
			String passWord, String phone, String phone1, String picPath,
			String qq, String region, String updateTime, String updateUser) {
		super();
		this.birthDay = birthDay;
		this.clientType = clientType;
		this.createTime = createTime;
		this.createUser = createUser;
		this.email = email;
		this.gender = gender;
		this.id = id;
		this.idDB = idDB;
		this.loginName = loginName;
		this.name = name;
		this.nickName = nickName;
		this.passWord = passWord;
		this.phone = phone;
		this.phone1 = phone1;
		this.picPath = picPath;
		this.qq = qq;
		this.region = region;
		this.updateTime = updateTime;
		this.updateUser = updateUser;
	}

	/**
	 * All fields start null here and are filled through the setters.
	 */
	public UserInfo() {
	}

	public String getIdDB() {
		return idDB;
	}

	public void setIdDB(String idDB) {
		this.idDB = idDB;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Takes the plain password, which is hashed only when getNameValuePair runs, not when it is
	 * set.
	 */
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public String getClientType() {
		return clientType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhone1() {
		return phone1;
	}

	public String getPicPath() {
		return picPath;
	}

	/**
	 * Joins the two parts with a slash and does not check picPath; for example, domain D and
	 * picPath a.jpg give D/a.jpg, and a null picPath yields a string ending in "/null".
	 */
	public String getPicPathAbs(){
		return Constants.mediaUrlDomain + "/" + picPath;
	}
	
	public String getQq() {
		return qq;
	}

	public String getRegion() {
		return region;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public List<NameValuePair> getNameValuePair() {
		// Mandatory entries go first in a fixed order (login name, id, access token, hashed
		// password) and are added even when their values are null.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_LOGIN_NAME, loginName));
		params.add(new BasicNameValuePair(KEY_ID, id));
		params.add(new BasicNameValuePair(KEY_ACCESS_TOKEN, accessToken));
		// Hashes with MD5.GetMD5Code each time the list is built, so the passWord field itself
		// keeps the value passed to its setter.
		params.add(new BasicNameValuePair(KEY_PASSWORD, MD5.GetMD5Code(passWord)));
		// Optional fields follow in the order birthday, email, gender, name, nickname, phone,
		// phone1, picture path, qq and region.
		if (!StringUtil.isNull(birthDay)) {
			params.add(new BasicNameValuePair(KEY_BIRTHDAY, birthDay));
		}
		if (!StringUtil.isNull(email)) {
			params.add(new BasicNameValuePair(KEY_EMAIL, email));
		}
		if (!StringUtil.isNull(gender)) {
			params.add(new BasicNameValuePair(KEY_GENDER, gender));
		}
		if (!StringUtil.isNull(name)) {
			params.add(new BasicNameValuePair(KEY_NAME, name));
		}
		if (!StringUtil.isNull(nickName)) {
			params.add(new BasicNameValuePair(KEY_NICK_NAME, nickName));
		}
		if (!StringUtil.isNull(phone)) {
			params.add(new BasicNameValuePair(KEY_PHONE, phone));
		}
		if (!StringUtil.isNull(phone1)) {
			params.add(new BasicNameValuePair(KEY_PHONE1, phone1));
		}
		if (!StringUtil.isNull(picPath)) {
			params.add(new BasicNameValuePair(KEY_PIC_PATH, picPath));
		}
		if (!StringUtil.isNull(qq)) {
			params.add(new BasicNameValuePair(KEY_QQ, qq));
		}
		if (!StringUtil.isNull(region)) {
			params.add(new BasicNameValuePair(KEY_REGION, region));
		}

		// Each call builds a new list, so a caller may append to it without affecting later calls.
		return params;
	}
}
