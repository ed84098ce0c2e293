/*
 * Screen state and the enable request follow two paths that meet in showState. On the first path,
 * a click on the open button checks BLUETOOTH_CONNECT on Android 12 and later and then calls
 * requestEnable, which starts the system's enable dialog. On the second path,
 * onRequestPermissionsResult continues to requestEnable once the permission is granted. showState
 * reads the adapter each time the screen resumes and when the enable dialog returns, so the label
 * and the button follow the adapter's real state.
 */
package com.jalnovo.carassistant.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnovo.carassistant.BaseActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.utils.ToastUtil;

/**
 * The Bluetooth mode screen: shows whether the phone has Bluetooth and whether it is on, and
 * offers to turn it on through the system's request.
 */
public class BleActivity extends BaseActivity {
	/**
	 * The two request codes keep the replies apart: 1 comes back through onActivityResult and 2
	 * through onRequestPermissionsResult.
	 */
	private static final int REQUEST_ENABLE = 1;
	private static final int REQUEST_PERMISSION = 2;
	private TextView tv_state;
	private Button btn_open;
	private BluetoothAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble);
		((TextView) findViewById(R.id.tv_title)).setText("蓝牙模式");
		((Button) findViewById(R.id.btn_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_state = (TextView) findViewById(R.id.tv_ble_state);
		btn_open = (Button) findViewById(R.id.btn_ble_open);
		btn_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// BLUETOOTH_CONNECT is asked for at run time from Android 12 (API 31) on, before the
				// enable request.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
						BleActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(BleActivity.this,
							new String[] { Manifest.permission.BLUETOOTH_CONNECT }, REQUEST_PERMISSION);
				} else {
					requestEnable();
				}
			}
		});
		// This is null on a device without Bluetooth; showState checks for null before any other
		// use and hides the open button in that case.
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The state is read again on every resume, because Bluetooth can be switched elsewhere
		// while this screen is in the background.
		showState();
	}

	/**
	 * Three cases are handled: no adapter, Bluetooth on, and Bluetooth off; the open button is
	 * visible only when an adapter exists and is off.
	 */
	private void showState() {
		if (adapter == null) {
			tv_state.setText("本机不支持蓝牙");
			btn_open.setVisibility(View.GONE);
		} else if (adapter.isEnabled()) {
			tv_state.setText("蓝牙已开启");
			btn_open.setVisibility(View.GONE);
		} else {
			tv_state.setText("蓝牙未开启");
			btn_open.setVisibility(View.VISIBLE);
		}
	}

	private void requestEnable() {
		// If no activity handles the enable intent, the user gets a toast instead of a crash.
		try {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
					REQUEST_ENABLE);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(this, "无法打开蓝牙设置");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION) {
			// An empty result array is treated the same way as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				requestEnable();
			} else {
				ToastUtil.showToast(this, "未获得蓝牙权限");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so whether the user accepted or refused, the adapter's
		// own state decides what is shown.
		if (requestCode == REQUEST_ENABLE) {
			showState();
		}
	}
}
