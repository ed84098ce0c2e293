/*
 * Checks the server for a newer app version, tells the user the result, and can download the new
 * APK and open the system installer. doCheckVersion sends the request, and netImp returns the
 * reply to the shared handler. The handler reads the reply, stores the version details in fields,
 * and queues an upgrade dialog or an up-to-date dialog. Choosing "升级" opens a progress dialog,
 * then downFile streams the file on a background thread and posts progress messages. When the
 * download ends, down passes control back to the handler's thread, where update launches the
 * installer and finishes the activity.
 */
package com.jalnovo.carassistant.biz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.utils.MyToast;
import com.jalnovo.carassistant.utils.NetworkUtil;
import com.jalnovo.carassistant.utils.StringUtil;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.jalnovo.carassistant.utils.Tools;
import com.jalnovo.carassistant.view.CustomDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionBiz {

	private static final String TAG = "VersionBiz";
	private static final String UPDATE_SAVENAME = "car_lov.apk";
	private Activity context;
	private Handler handler;
	private String version;
	private String versionName;
	private NetImp netImp;
	private NetHelp help;
	private SpBiz spBiz;
	private CustomDialog dialogProgress;
	private ProgressBar pb_progressbar;
	/**
	 * Holds the content length reported by the download connection, and is shown as the total size
	 * in progress updates.
	 */
	int getPremaxInt = 0;
	
	private String currentVersion;
	private String downloadAddr;
	/**
	 * Set by each doCheckVersion call. When false, failure toasts and the up-to-date dialog are
	 * skipped, but a newer version still shows its dialog.
	 */
	private boolean showDialog;
	private TextView tv_progress;
	private TextView tv_all;
	private String upgradeContent;
	
	public VersionBiz(Activity c){
		this.context = c;
		setNetImp();
		createHand();
	}
	/**
	 * Creates each helper only once. NetImp is given the same NetHelp instance that is kept in
	 * help.
	 */
	private void setNetImp() 
	{
		if (spBiz == null) {
			spBiz = new SpBiz(context);
		}
		if (help == null) {
			help = new NetHelp(context);
		}
		if (netImp == null){
			netImp = new NetImp(context,help);
		}
	}
	
	private void createHand(){
		if(handler == null){
			// A Handler built with no Looper is bound to the constructing thread's looper. All
			// dialog and view work in handleMessage therefore runs on that thread.
			handler = new Handler(){
				@SuppressWarnings("static-access")
				public void handleMessage(Message msg){
					if(msg.what == 1001022){ // 版本信息返回
						JSONObject obj = (JSONObject) msg.obj;
						if (obj != null) {
							String code = null;
							try {
								code = obj.getString("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only a code of "0" counts as success. If the "code" key is missing,
							// code stays null and the failure branch runs.
							if (!StringUtil.isNull(code) && code.equals("0")) {

								try {
									JSONObject jsonObject = obj.getJSONObject("data");
									version = jsonObject.getString("version");
									versionName = jsonObject.getString("versionName");
									upgradeContent = jsonObject.getString("upgradeContent");
									String mediaUrlDomain = jsonObject.getString("mediaUrlDomain");
									// Joins the domain and path with one slash, so domain "d" and
									// path "f.apk" give "d/f.apk".
									downloadAddr = mediaUrlDomain +"/"+jsonObject.getString("downloadAddr");
									currentVersion = getVersionName();
									// If StringUtil.getVersion returns true for (installed,
									// server), the new-version dialog opens. Otherwise the
									// up-to-date dialog opens, but only when showDialog is set. A
									// missing key throws inside this try, the exception is
									// printed, and nothing is shown.
									if(StringUtil.getVersion(currentVersion, version)){
										handler.sendEmptyMessage(101);
									}else{
										if(showDialog){
											handler.sendEmptyMessage(102);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							} else {
								if(showDialog){
									String msg_error = "版本检测失败:"+code;
									try {
										msg_error = "版本检测失败:"+obj.getString("msg");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									MyToast.showToast(context, msg_error, true, 0);
								}
							}
						} else {
							if(showDialog){
								MyToast.showToast(context, "版本检测失败：服务器异常", true, 0);
							}
										
						}
					}else if(msg.what == 101){ // 有新版本
						doNewVersionUpdate();
					}else if(msg.what == 102){ // 已是最新版本
						doCurrentVersion();
					}else if(msg.what == 1023){ // 下载进度
						// step is the running byte total sent by downFile, or -1 if the key is
						// absent.
						int step = msg.getData().getInt("step", -1);
						Log.i("", "step->"+step);
						
					    double max = getPremaxInt;  
			            pb_progressbar.setVisibility(View.VISIBLE);  
			            pb_progressbar.setProgress(step);  
			            // 字节换算为MB
			            String tv_p_str = StringUtil.getDecimal(StringUtil.div(step,1048576.0, 2))+"MB";
			            String tv_p_all = StringUtil.getDecimal(StringUtil.div(max,1048576.0, 2))+"MB";
			            
				        tv_progress.setText(tv_p_str);  
				        tv_all.setText(tv_p_all);
				        
					}else if (msg.what == 103) { // 连接错误
						
						ToastUtil.showToast(context, "服务器连接异常,请稍后再试");
						if(handler!=null)
							handler.obtainMessage(10999).sendToTarget();
					}else if (msg.what == 104) { // 解析错误
						
						ToastUtil.showToast(context, R.string.data_parse_error);
						if(handler!=null)
							handler.obtainMessage(10999).sendToTarget();
					}else if (msg.what == 105) { // 错误
						
						String str = (String)msg.obj;
						if (str != null && !str.equals("")) {
							ToastUtil.showToast(context, str);
						}
						if(handler!=null)
							handler.obtainMessage(10999).sendToTarget();
					}else if (msg.what == 106) { // 无网络连接
						ToastUtil.showToast(context, R.string.connected_error);
					}
					// Runs after every message type, including each download progress update.
					Tools.dismissCurrentDlg();
				}
			};	
		}
	}
	
	/**
	 * @return String 返回当前程序版本名
	 */
	public String getVersionName() throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packageInfo.versionName;
	}

	/**
	 * @return int 返回当前程序版本号
	 */
	public int getVersionCode() throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packageInfo.versionCode;
	}

	public String getAppName() {
		return context.getResources().getText(R.string.app_name).toString();
	}

	/**
	 * Stores show for the reply handling that follows. When offline, message 106 shows its toast
	 * whatever show is.
	 */
	public void doCheckVersion(boolean show) {
		showDialog = show;
		if(NetworkUtil.getInstance().isConnect(context)){
			if(show)
				Tools.showProgressDialog(context, R.string.msg_update);
			// The reply comes back to this class's handler, where the version fields are filled
			// in.
			netImp.getVersionInfo(new String[]{"1",spBiz.getTokenAccess()}, handler);
		}else{
			this.handler.sendEmptyMessage(106);
		}
	}
	/**
	 * 有新版本
	 */
	private void doNewVersionUpdate() {

		try {
			StringBuffer sb = new StringBuffer();
			sb.append("发现新版本: " + versionName+"\n\n");
			String upgradeContent = this.upgradeContent;
			// Content is left out when it is null, empty, or the literal text "null".
			if(upgradeContent != null && upgradeContent.length() != 0 && !upgradeContent.equals("null")){
				sb.append("更新内容:\n\n");
				sb.append(upgradeContent);
			}
			
			showNew("版本更新", sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Downloads url on a new thread and overwrites car_lov.apk in external storage, reading 1024
	 * bytes at a time. Each chunk posts the cumulative total to the handler. After all bytes are
	 * written, the streams are closed and down is called. Any exception is only printed, so the
	 * progress dialog stays open.
	 */
	void downFile(final String url) {
		new Thread() {
			public void run() {
				try {
					URL url2 = new URL(url);
					HttpURLConnection conn = (HttpURLConnection)url2.openConnection();
					conn.setConnectTimeout(5 * 1000);
					pb_progressbar.setMax(conn.getContentLength());
					// getContentLength returns -1 when the server sends no length.
					getPremaxInt = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total=0;
                    while((len =bis.read(buffer))!=-1){
                        fos.write(buffer, 0, len);
                        total+= len;
                        // One message is posted per chunk read, so progress updates arrive at the
                        // same rate as reads.
                        Message msg = handler.obtainMessage();
                        msg.getData().putInt("step", total);
                        msg.what = 1023;
                        handler.sendMessage(msg);
                        
                    }
                    fos.flush();
                    fos.close();
                    bis.close();
                    is.close();
                    // Called on the download thread. It hands the install step over to the
                    // handler's thread.
                    down();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	void down() {
		handler.post(new Runnable() {
			public void run() {
				update();
			}
		});
	}

	/**
	 * Opens the file that downFile wrote. On API 24 and above, a content URI from FileProvider
	 * with this authority is used, and read and write access is granted to the receiving app.
	 * Older releases use a plain file URI. The current activity is finished after the installer
	 * starts.
	 */
	void update() {
		File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            Uri uri = FileProvider.getUriForFile(context, "com.jalnovo.carassistant.provider", file);//在AndroidManifest中的android:authorities值
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		context.finish();
	}

	private void doCurrentVersion() {
		showCurrent("版本更新", "当前已是最新版本："+currentVersion);
	}

	/**
	 * Shows an informational dialog whose one button only dismisses it.
	 */
	private void showCurrent(String title, String msg) {
		CustomDialog.Builder dialog = new CustomDialog.Builder(context);

		dialog.setTitle(title).setMessage(msg).setPovitivity(true).setPositiveButton("确认", new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
		
	}
	private void showNew(String title, String msg) {
		CustomDialog.Builder dialog = new CustomDialog.Builder(context);
		dialog.setTitle(title).setMessage(msg).setPovitivity(true).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// showProgress must run before downFile because it creates the progress bar and
				// text views. The download thread and the progress messages both write to those
				// views.
				showProgress("正在下载...");
				downFile(downloadAddr);
				dialog.dismiss();
			}
		}).create().show();
		
	}
	private void showProgress(String title) {
		// The dialog and its views are built once and reused on later calls. "隐藏" only hides the
		// dialog, and the download keeps running.
		if(dialogProgress==null){
			View view = context.getLayoutInflater().inflate(R.layout.layout_update_pb, null);
			pb_progressbar = (ProgressBar) view.findViewById(R.id.pb_progress);
			tv_progress = (TextView) view.findViewById(R.id.tv_progress);
			tv_all = (TextView) view.findViewById(R.id.tv_all);
			dialogProgress = new CustomDialog.Builder(context).setTitle(title).setContentView(view).setPositiveButton("隐藏", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
		}
		dialogProgress.show();
	}
}
