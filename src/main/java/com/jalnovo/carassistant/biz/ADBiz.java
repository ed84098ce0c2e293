/*
 * Handles ad storage: keeps a version string per ad type in shared preferences, writes and reads
 * ad images as private app files, and passes ad records through to AdDao keyed by a flag. The
 * image methods print and swallow I/O errors, so callers see only a missing file or a null bitmap.
 */
package com.jalnovo.carassistant.biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jalnovo.carassistant.dal.AdDao;
import com.jalnovo.carassistant.model.ADEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ADBiz {
	public final static String TAG = "ADBiz";
	private Context context;
	private AdDao dao;

	public ADBiz(Context context) {
		super();
		this.context = context;
		dao = new AdDao(context);
	}

	/**
	 * Type "1" maps to key ad_version and every other value to ad_version1; setAdVersion uses the
	 * same mapping, and a null type throws.
	 */
	public String getAdVersion(String type) {
		SpBiz spBiz = new SpBiz(context);
		if (type.equals("1")) {
			return spBiz.getStringInfo("ad_version", "");
		} else {
			return spBiz.getStringInfo("ad_version1", "");
		}
	}

	public void setAdVersion(String adVersion, String type) {
		SpBiz spBiz = new SpBiz(context);
		if (type.equals("1")) {
			spBiz.putStringInfo("ad_version", adVersion);
		} else {
			spBiz.putStringInfo("ad_version1", adVersion);
		}
	}

	public void saveADPicture(Bitmap bitmap, String fileName) {
		FileOutputStream out;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality argument of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing or cannot be decoded. The input stream is closed after
	 * decoding.
	 */
	public Bitmap getADPicture(String fileName) {
		FileInputStream in;
		Bitmap bitmap = null;
		try {
			in = context.openFileInput(fileName);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public String getFileNameFromUrl(String picPath) {
		// Takes the text after the last slash, e.g. "a/b/c.png" gives "c.png"; a path with no
		// slash is returned whole because lastIndexOf gives -1.
		String fileName = picPath.substring(picPath.lastIndexOf("/") + 1,
				picPath.length());
		// A path without a png or jpg ending is only logged, and the name is still returned.
		if (!(picPath.endsWith(".png") || picPath.endsWith(".PNG")
				|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG")))
			Log.e(TAG, "非法图片路径:" + picPath);
		return fileName;
	}

	public long save(ArrayList<ADEntity> adItem, String flag) {
		return dao.save(adItem, flag);
	}

	public ArrayList<ADEntity> findAll(String flag) {
		return dao.findAll(flag);
	}

	public int clearTable(String flag) {
		return dao.clearTable(flag);
	}
}
