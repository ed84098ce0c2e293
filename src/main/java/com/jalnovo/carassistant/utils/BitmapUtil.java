/*
 * Helpers to get a bitmap from a hex string or an HTTP URL, and to check for or write JPEG files
 * on disk. The loaders return null on any failure instead of throwing, and saveBmpToPath reports
 * success as a boolean.
 */
package com.jalnovo.carassistant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
	/**
	 * 得到图片
	 * @param sbyte : byte array in hex format.
	 * @return
	 */
	public static Bitmap getImageFromByte(String sbyte) {
		Bitmap mBitmap = null;
		try {
			System.out.println("---------------------------" + "byteData" + sbyte);
			// The hex text becomes raw bytes that are then decoded. Bytes that are not an image
			// make decodeByteArray yield null, and any exception also ends in null.
			byte[] in = ProTools.parseHexStr2Byte(sbyte);// " 16 进制 转byte"
			mBitmap = BitmapFactory.decodeByteArray(in, 0, in.length);
			return mBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据URL获取图片
	 * @param url
	 * @return
	 */
	public static Bitmap getImageFromUrl(String url) {
		Bitmap mBitmap = null;
		HttpURLConnection conn = null;
		try {
			URL mUrl = new URL(url);
			conn = (HttpURLConnection) mUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			// Only a 200 response is decoded; other codes, timeouts and errors fall through to
			// null. The finally block disconnects in every case, after decoding has finished.
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				mBitmap = BitmapFactory.decodeStream(inputStream);
				return mBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * 判断文件是否存在
	 * @param photoPath
	 *            文件存放路径
	 * @param photoName
	 *            文件名称
	 * @return true 存在，false 不存在
	 */
	public static boolean isFileExist(String photoPath, String photoName) {
		File file = new File(photoPath, photoName);
		// A directory at this path counts as not existing.
		if (file.exists() && file.isFile()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 将"图片"保存至 指定路径
	 * @param bm
	 *            目标Bitmap
	 * @param photoPath
	 *            保存路径
	 * @param photoName
	 *            保存文件名
	 * @return boolean true 保存功，false 保存失败
	 */
	public static boolean saveBmpToPath(Bitmap bm, String photoPath,
			String photoName) {
		if (bm == null || photoPath == null) {
			return false;
		}
		boolean ret = false;
		OutputStream stream = null;

		File file = new File(photoPath, photoName);
		File vFile = new File(photoPath);

		// Missing parent directories are created first so the FileOutputStream can open the file.
		if (!vFile.exists()) {
			vFile.mkdirs();
		}

		try {
			stream = new FileOutputStream(file);
			// Writes JPEG at quality 100. ret holds compress's result and stays false if opening
			// the stream throws.
			ret = bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}
	
}
