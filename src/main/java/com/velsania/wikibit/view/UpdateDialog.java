/*
 * Shows an update prompt built from an AppUpdataEntity and, when the user confirms, opens a given
 * URL, opens the app's market page, or downloads the APK. Below 7.0 the APK is fetched on a plain
 * thread with HttpClient into the external storage root, progress text is posted through handler,
 * and the installer is launched at the end. From 7.0 up the file is queued with
 * DownloadManagerUtil and a ContentObserver on the downloads provider updates progress and
 * dismisses the dialog. handler is created in onCreate, so downloads must only start after the
 * dialog is shown. flag_download, cleared by the back key, stops the write loop and skips
 * installation.
 */
package com.velsania.wikibit.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.velsania.wikibit.R;
import com.velsania.wikibit.entity.AppUpdataEntity;
import com.velsania.wikibit.util.AppVersion.DownloadManagerUtil;
import com.velsania.wikibit.util.AppVersion.DownloadReceiver;
import com.velsania.wikibit.util.AppVersion.PublicUtile;
import com.velsania.wikibit.util.BasicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateDialog extends Dialog implements View.OnClickListener {


	private static final String TAG = UpdateDialog.class.getSimpleName();
	private Activity activity;
	private AppUpdataEntity appUpdataEntity;
	private AppUpdataEntity.MarketBean marketBean;
	TextView tv_tips,tv_content,btn_cancel, btn_update,tv_download;
	LinearLayout ll_update, ll_update_progress;
	View divide;
	private String versionTip,updateNow,updateNextTime,downloadProgressText;
	boolean enforceUpdate = false;
	ProgressBar pb_download;
	private DownloadManagerUtil downloadManagerUtil;
	/**
	 * Zero means nothing has been queued yet; a non-zero id is removed from the queue before a new
	 * download is queued.
	 */
	private long downloadId = 0;
	/**
	 * Volatile because the download thread reads it while onKeyDown writes it on the main thread.
	 */
	private volatile boolean flag_download = true;
	private boolean hideCancelMenu = false;
	/**
	 * Keeps setReceiver from registering a second receiver for the same dialog instance.
	 */
	private boolean isRegisterReceiver;

	/**
	 * app must not be null, since its version is read right away for the log line.
	 */
	public UpdateDialog(Activity activity, int theme,
						AppUpdataEntity app, AppUpdataEntity.MarketBean bean,
						boolean enforceUpdate, String versionTip,
						String updateNow, String updateNextTime, String downloadProgressText) {

		super(activity, theme);
		this.activity = activity;
		this.enforceUpdate = enforceUpdate;
		Log.e(TAG ,"========11111=======升级信息========"+app.getVersion() );
		this.appUpdataEntity = app;
		this.versionTip = versionTip;
		this.updateNow = updateNow;
		this.updateNextTime = updateNextTime;

		this.marketBean = bean;

		this.downloadProgressText = downloadProgressText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog_new);

		tv_tips = findViewById(R.id.tv_tips);
		tv_tips.setText(versionTip);

		tv_content= findViewById(R.id.tv_update_content);
		tv_content.setText(appUpdataEntity.getReleaseNote());

		Log.e(TAG ,"===============升级信息========"+appUpdataEntity.getReleaseNote() );

		btn_cancel = findViewById(R.id.btn_cancel);
		btn_cancel.setText(updateNextTime);

		btn_update = findViewById(R.id.btn_update);
		btn_update.setText(updateNow);

		btn_cancel.setOnClickListener(this);
		btn_update.setOnClickListener(this);

		divide = findViewById(R.id.divide);
		ll_update = findViewById(R.id.ll_update);
		ll_update_progress = findViewById(R.id.ll_update_progress);
		tv_download = findViewById(R.id.tv_download);
		tv_download.setText(downloadProgressText + "（0%）");

		ll_update.setVisibility(View.VISIBLE);
		ll_update_progress.setVisibility(View.GONE);

		pb_download = findViewById(R.id.progress);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// A forced update hides the cancel button and divider, leaving one button with a
		// single-button background.
		if (enforceUpdate) {
			btn_cancel.setVisibility(View.GONE);
			divide.setVisibility(View.GONE);
			btn_update
					.setBackgroundResource(R.drawable.update_single_confirm_style);
		}
		// Created here on the thread running onCreate, so work posted from the download thread or
		// observer runs on that thread; downFile uses it, so it must run after onCreate.
		handler=new Handler();

		setReceiver();
	}

	@Override
	public void onClick(View v) {

		// With the compulsory flag set, forceurl wins, then the download URL, then the market
		// page; without it the market page opens directly. If any step throws, for example when no
		// app can handle the view intent, the APK is downloaded from the download URL instead.
		switch (v.getId()) {
			case R.id.btn_update:
				try{
					if(appUpdataEntity.isCompulsoryisenable()) {
						if (!TextUtils.isEmpty(appUpdataEntity.getForceurl())) {
							Intent intent1 = new Intent();
							intent1.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(appUpdataEntity.getForceurl());
							intent1.setData(content_url);
							activity.startActivity(intent1);
						} else {
							if (!TextUtils.isEmpty(appUpdataEntity.getDownload())) {
								Intent intent1 = new Intent();
								intent1.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(appUpdataEntity.getDownload());
								intent1.setData(content_url);
								activity.startActivity(intent1);
							} else {
								// gotoMarket
								upgradeLogic();
							}
						}
					}else{
						upgradeLogic();
					}

				}catch (Exception e){
					downFile(appUpdataEntity.getDownload());
					e.toString();
				}
				break;

			case R.id.btn_cancel:
				dismiss();
				break;

			default:
				break;
		}
	}

	/**
	 * An empty URL only logs. On 8.0 and above without permission to install unknown apps, the
	 * settings screen opens with request code 1122 and this call returns without downloading.
	 */
	private void downFile(final String url) {

		if (TextUtils.isEmpty(url)){
			Log.e(TAG , "下载地址为空，请稍后再试！");
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//先获取是否有安装未知来源应用的权限
			boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
			if (!haveInstallPermission) {//没有权限
				Uri packageURI = Uri.parse("package:" + activity.getPackageName());
				Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
				if (activity != null){
					activity.startActivityForResult(intent,1122);
				}
				return;
			}
		}

		ll_update.setVisibility(View.GONE);
		pb_download.setVisibility(View.VISIBLE);

		// Below 7.0 the old file is deleted and the download runs on a new thread; otherwise the
		// system download queue is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			BasicUtils.deleteFile(BasicUtils.getAppFilePathNew(), BasicUtils.getAppFileNameNew());
			new Thread() {
				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					try {
						response = client.execute(get);
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						// The content length is cast to int; when the server gives no length (-1)
						// the bar is not advanced, because progress is only set when length > 0.
						pb_download.setMax((int) length);
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if(is != null){// 下载到外部存储根目录，文件名取自下载地址
							BasicUtils.setAppFilePathNew(Environment.getExternalStorageDirectory().getAbsolutePath());
							if(url == null || !url.contains("/")){
								return;
							}
							// The file name is the part after the last slash, so a path ending in
							// "/files/v2.apk" saves as "v2.apk"; update later reads this name
							// back.
							BasicUtils.setAppFileNameNew(url.substring(url.lastIndexOf("/") + 1));
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),url .substring(url.lastIndexOf("/") + 1));
							fileOutputStream = new FileOutputStream(file);

							{
								byte[] buffer = new byte[1024];
								int ch = 0;
								int count = 0;
								// Reading stops at end of stream or as soon as the back key clears
								// flag_download; the inner check keeps a buffer read just before
								// cancelling from being written.
								while (flag_download && (ch = is.read(buffer)) != -1) {
									if(flag_download) {                //按返回键后不再写入
										fileOutputStream.write(buffer, 0, ch);
										count += ch;
										if (length > 0) {
											pb_download.setProgress(count);
											// Example: 1536 bytes read of 6144 gives 0.25 × 100 =
											// 25, shown as "…（25%）"; the text change is posted
											// because views are touched on the handler's thread.
											int i = (int) (count / (float) length * 100);
											String down_percent = downloadProgressText + "（"+i+"%）";
											handler.post(() -> tv_download.setText(down_percent));
										}
									}
								}
							}




						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						// Called even after a cancel; down then dismisses without installing.
						down();

					} catch (ClientProtocolException e) {
						// Network or file errors only close the dialog, posted through handler so
						// the view work runs on its thread.
						e.printStackTrace();
						handler.post(UpdateDialog.this::dismiss);
					} catch (IOException e) {
						e.printStackTrace();
						handler.post(UpdateDialog.this::dismiss);
					}
				}
			}.start();
		}else {
			BasicUtils.deleteFile(PublicUtile.getApkDownPath(activity), PublicUtile.TestApkName);
			// Any task already queued by this dialog is removed before a new id replaces
			// downloadId.
			downloadManagerUtil = new DownloadManagerUtil(activity);
			if(downloadId!=0){
				downloadManagerUtil.clearCurrentTask(downloadId);
			}
			downloadId = downloadManagerUtil.download(url, activity.getResources().getString(R.string.app_names), "");

			// Observes all download rows with descendants included, so onChange fires for any
			// download change and filters by downloadId itself.
			observer = new MyUpdateContentObserver(handler);
			activity.getContentResolver().registerContentObserver(
					Uri.parse("content://downloads/my_downloads"), true,
					observer);


		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is still passed on, so the back key also does its normal dialog handling after
		// cancelling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag_download = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private MyUpdateContentObserver observer;

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistered here because the observer holds this dialog and its views.
		if (observer != null) {
			activity.getContentResolver().unregisterContentObserver(observer);
		}
	}

	public void hideCancelMenu() {
		hideCancelMenu = true;
	}
	class MyUpdateContentObserver extends ContentObserver {

		public MyUpdateContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {

			// Reads the queued task's byte counts and turns them into a whole percentage:
			// 3,000,000 of 4,000,000 gives 0.75, floored to 75. An unknown or zero total gives 0,
			// and flooring means 100 appears only when every byte has arrived.
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);


			Cursor c = ((DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);

			if (c != null && c.moveToFirst()) {
				int totalColumn = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				int currentColumn = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				int totalSize = c.getInt(totalColumn);
				int currentSize = c.getInt(currentColumn);
				float percent = totalSize > 0 ? (float) currentSize / totalSize : 0;
				percent = (float) Math.floor(percent * 100);

				pb_download.setMax(100);
				// The animated setProgress overload needs 7.0, which this observer's branch always
				// has.
				pb_download.setProgress((int) percent, true);
				String down_percent = downloadProgressText + "（"+(int) percent+"%）";
				tv_download.setText(down_percent);


				if(percent == 100){ // 下载完成时关闭对话框
					dismiss();
				}

				// A failed download also closes the dialog, so the prompt does not stay stuck at
				// its last percentage.
				if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))==DownloadManager.STATUS_FAILED){
					dismiss();
				}
			}
			if (c != null) {
				c.close();
			}
		}

	}

	private Handler handler;
	private void down() {
		// Posted so dismissal and the installer launch run on the handler's thread rather than the
		// download thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
				if (flag_download) {
					update();
				}
			}
		});
	}

	/**
	 * Opens the package installer for the file the thread saved in the external storage root. On
	 * 7.0 and above a FileProvider URI with authority "<package>.fileprovider" is used, and
	 * setFlags replaces the new-task flag with the read grant; below that a plain file URI is
	 * passed.
	 */
	private void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String name = BasicUtils.getAppFileNameNew();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 大于等于7.0 要使用FileProvider
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path, name));
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(new File(path, name)), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}


	/**
	 * Opens the app's own page through a market: URI, then closes the prompt.
	 */
	private void upgradeLogic() {
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		dismiss();
	}

	/**
	 * Listens for the download-complete broadcast; the receiver is created locally, and
	 * isRegisterReceiver prevents a second registration.
	 */
	private void setReceiver() {
		if (!isRegisterReceiver) {
			DownloadReceiver downloadReceiver = new DownloadReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			activity.registerReceiver(downloadReceiver, filter);
			isRegisterReceiver = true;
		}
	}

}
