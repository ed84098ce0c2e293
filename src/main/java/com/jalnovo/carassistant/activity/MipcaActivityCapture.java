/*
 * Codes in a still picture are read and their text returned to the caller through a fixed chain of
 * methods. One button starts the camera's capture intent and the other starts a content picker;
 * both go through start, which turns a missing handler into a toast. onActivityResult gets a
 * Bitmap either from the camera's "data" extra or from readImage, which loads the picked image at
 * reduced size. decode then runs zxing's MultiFormatReader over the bitmap's pixels. When nothing
 * is found, the hint text and a toast ask the user to retry, and the screen stays open.
 */
package com.jalnovo.carassistant.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans the code on a device: the camera takes a picture (or an image is picked), zxing reads the
 * code in it, and the text goes back with RESULT_OK in the String extra "data".
 */
public class MipcaActivityCapture extends BaseActivity {
	/**
	 * Request codes tell onActivityResult which source the reply came from: 1 for the camera, 2
	 * for the picker.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PICK = 2;
	// Picked images are scaled down to about this many pixels a side before decoding.
	private static final int MAX_SIDE = 1024;
	private TextView tv_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mipca_capture);
		((TextView) findViewById(R.id.tv_title)).setText("扫描二维码");
		((Button) findViewById(R.id.btn_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_hint = (TextView) findViewById(R.id.tv_capture_hint);
		((Button) findViewById(R.id.btn_capture_camera)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
					}
				});
		((Button) findViewById(R.id.btn_capture_pick)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						start(intent, REQUEST_PICK);
					}
				});
	}

	private void start(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(this, "没有可用的应用");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty reply leaves the screen as it was, with no message.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		// A camera reply without extras, or a pick without a URI, leaves bitmap null and leads to
		// the failure message.
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			// Without an output file the camera hands back a small picture under "data".
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQUEST_PICK && data.getData() != null) {
			bitmap = readImage(data);
		}
		// Decoding runs only when there is a bitmap; both a missing image and an unreadable code
		// end up as a null text.
		String text = bitmap == null ? null : decode(bitmap);
		if (text == null) {
			tv_hint.setText("未识别到二维码，请对准设备上的二维码重试");
			ToastUtil.showToast(this, "未识别到二维码");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("data", text);
		setResult(RESULT_OK, intent);
		finish();
	}

	private Bitmap readImage(Intent data) {
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size into outWidth and outHeight and allocates
			// no pixels.
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(data.getData());
			BitmapFactory.decodeStream(in, null, options);
			// The stream has been consumed by the size pass, so it is closed here and reopened for
			// the real decode.
			in.close();
			int sample = 1;
			// The sample size doubles until the longer side divided by it is at most MAX_SIDE. For
			// a 4000x3000 image: 4000/1=4000, 4000/2=2000, 4000/4=1000, so the sample is 4 and the
			// decoded image is about 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			// A fresh Options object has inJustDecodeBounds off, so this pass returns real pixels
			// at the chosen sample size.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(data.getData());
			// This returns null if the data cannot be decoded as an image; onActivityResult then
			// shows the failure message.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			// An unreadable URI also yields null rather than an exception to the caller.
			return null;
		} finally {
			// The finally block closes the last opened stream on every path, including after the
			// return value has been computed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The text of the code in the picture, or null when none is found.
	 */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int is stored per pixel, width*height of them; for a 1000x750 image that is
		// 750,000 ints.
		int[] pixels = new int[width * height];
		// The stride equals the width, so rows are packed one after another starting at index 0.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes the reader spend more time searching the image; CHARACTER_SET makes it
		// read the code's bytes as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			// MultiFormatReader tries the formats it supports; when none matches,
			// NotFoundException turns into a null result.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
					hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
