/*
 * Shows an update prompt and, when its button is tapped, downloads a new APK and tracks progress
 * in the dialog. Below Android N a background thread fetches the file over HTTP into external
 * storage, then posts back to the main thread to dismiss and start the install. On N and later the
 * system DownloadManager does the work, and a ContentObserver on the download table updates the
 * progress bar and dismisses at 100% or on failure. The constructor may swap in the download
 * details of max_version, and the volatile flag_download lets the back key stop the HTTP loop and
 * skip the install.
 */
package com.velsania.wikibit.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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

public class UpdateVersionDialog2 extends Dialog {

	private static final String TAG = UpdateVersionDialog2.class.getSimpleName();

	/**
	 * When non-null and the current entry is not compulsory, its download URL, flags and version
	 * replace those of app_version.
	 */
	private AppUpdataEntity.MarketBean max_version;

	private TextView btn_update;

	private TextView tv_content, tv_title;

	private View view_line;

	private String new_version;

	private String up_content, upgrade_problem;

	private Activity activity;

	private AppUpdataEntity app_version;

	private String downloadAddress, versionNum;

	private boolean isZh;

	LinearLayout ll_update, ll_progress;

	private ProgressBar pb_download;

	/**是否去掉取消按钮*/
	private boolean hideCancelMenu = false;

	public UpdateVersionDialog2(Activity activity, int theme, AppUpdataEntity app_version_old, String new_version_old, String update_now_old, String up_content, String upgrade_problem //
			,String downloadAddress,final AppUpdataEntity.MarketBean max_version,boolean isZh) {

		super(activity, theme);

		this.activity = activity;
		this.new_version = new_version_old;
		this.update_now = update_now_old;
		this.app_version = app_version_old;
		this.up_content = up_content;
		this.upgrade_problem = upgrade_problem;
		this.downloadAddress = downloadAddress;

		// versionNum starts as the current entry's version and is replaced by max_version's
		// version only when the swap below runs.
		this.versionNum = app_version_old.getVersion();
		this.isZh = isZh;
		this.max_version = max_version;
		//如果不是强制更新，使用max_version的下载信息
		if(max_version!=null && app_version_old.isCompulsoryisenable()==false) {
			app_version_old.setDownload(max_version.getDownload());
			app_version_old.setCompulsoryisenable(max_version.getCompulsoryisenable());
			app_version_old.setEnable(max_version.getEnable());
			app_version_old.setForceurl(max_version.getForceurl());
			versionNum = max_version.getVersion();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView looks up views, and initView must run before
		// dayOrNightSetting and click, which use btn_update and view_line.
		setContentView(R.layout.update_dialog_new);

		initView();
		dayOrNightSetting();
		click();
	}

	private void initView() {
		ll_update = findViewById(R.id.ll_update);
		ll_progress = findViewById(R.id.ll_update_progress);
		view_line = findViewById(R.id.view_line);
		pb_download = findViewById(R.id.pb_download);

		btn_update = findViewById(R.id.btn_update);
		// A null update_now keeps the button text from the layout.
		if (update_now != null)
			btn_update.setText(update_now);

		tv_title = findViewById(R.id.tv_title);

		tv_content = findViewById(R.id.tv_update_content);
		// The title is set only when new_version is non-null, while the content is always set from
		// it.
		if (new_version != null)
			tv_title.setText("版本更新提示");
		tv_content.setText(new_version);
		ll_update.setVisibility(View.VISIBLE);
		ll_progress.setVisibility(View.GONE);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;

		m_progressDlg = new ProgressDialog(activity);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setIndeterminate(false);
		// Created during onCreate, so runnables posted from the download thread run on the UI
		// thread.
		m_mainHandler = new Handler();

		setReceiver();
	}

	/**
	 * Only btn_update is given this listener in click(); the other branch opens downloadAddress in
	 * a browser-style view.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tagId = v.getId();
			if (tagId == R.id.btn_update) {
				downFile(app_version.getDownload());
			}else if (tagId == R.id.tv_click) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri url = Uri.parse(downloadAddress);
					intent.setData(url);
					activity.startActivity(intent);
				}catch (Exception e){
					Log.e(TAG,e.toString());
				}
			}
		}
	};

	private void click() {
		btn_update.setOnClickListener(clickListener);
	}

	private void dayOrNightSetting() {
		// Read once in onCreate, so hideCancelMenu() must be called before the dialog is shown.
		if (hideCancelMenu) {
			view_line.setVisibility(View.GONE);
		}

		btn_update.setTextColor(activity.getResources().getColor(R.color.text_update));
		btn_update.setBackgroundDrawable(activity.getResources().getDrawable(//
				R.drawable.update_version_yesbt_bg));

	}

	private ProgressDialog m_progressDlg;

	private Handler m_mainHandler;

	private String update_now;
	/**
	 * Volatile because the back key writes it on the UI thread while the download thread reads it.
	 */
	private volatile boolean flag_download = true;

	/**
	 * 下载APK
	 */
	private void downFile(final String url) {

		// A null or empty URL leaves the dialog in its prompt state.
		if (TextUtils.isEmpty(url)) {
			Log.e(TAG,"下载地址为空，请稍后再试！");
			return;
		}

		// On Android O and later, without permission to install packages the user is sent to
		// settings (request code 1122 reaches the activity's result callback) and must tap again
		// after granting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
			Uri packageURI = Uri.parse("package:" + activity.getPackageName());
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
			if(activity!=null)
				activity.startActivityForResult(intent, 1122);
			return;
		}

		// Swaps the prompt for the progress area before either download path starts.
		ll_update.setVisibility(View.GONE);
		ll_progress.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// Removes the file recorded by the previous pre-N download before fetching again.
			BasicUtils.deleteFile(BasicUtils.getAppFilePathNew(),BasicUtils.getAppFileNameNew());
			new Thread() {
				@Override
				public void run() {

					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					try {
						response = client.execute(get);
						HttpEntity entity = response.getEntity();
						// Content length is -1 when the server does not send it; progress is then
						// never advanced.
						long length = entity.getContentLength();
						pb_download.setMax((int) length);
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {
							BasicUtils.setAppFilePathNew(Environment.getExternalStorageDirectory().getAbsolutePath());
							if (url != null && url.contains("/")) {
								// The saved file name is the URL's last path segment, for example
								// "a/b/app.apk" gives "app.apk"; it is recorded so the next run
								// can delete it.
								BasicUtils.setAppFileNameNew(url.substring(url.lastIndexOf("/") + 1));
								File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), url
										.substring(url.lastIndexOf("/") + 1));
								fileOutputStream = new FileOutputStream(file);

							} else {
								return;
							}

							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							// Stops at end of stream or once the back key clears flag_download,
							// leaving a partial file behind.
							while (flag_download && (ch = is.read(buf)) != -1) {

								if (flag_download) {

									fileOutputStream.write(buf, 0, ch);
									count += ch;
									if (length > 0) {

										pb_download.setProgress(count);
									}
								}
							}
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}

						// Hands control back to the UI thread to dismiss and, unless cancelled,
						// install.
						down();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						// Dismissal is posted because this catch runs on the download thread.
						m_mainHandler.post(UpdateVersionDialog2.this::dismiss);

					} catch (IOException e) {
						e.printStackTrace();
						m_mainHandler.post(UpdateVersionDialog2.this::dismiss);
					}

				}
			}.start();
		}else{
			BasicUtils.deleteFile(PublicUtile.getApkDownPath(activity), PublicUtile.TestApkName);

			downloadManagerUtil = new DownloadManagerUtil(activity);
			// downloadId 0 means no earlier task from this dialog; otherwise that task is cleared
			// before a new one is queued.
			if(downloadId!=0)
				downloadManagerUtil.clearCurrentTask(downloadId);
			downloadId = downloadManagerUtil.download(url, activity.getResources().getString(R.string.app_names), "");
			// Registered with descendants on the download provider URI, so any download change
			// triggers onChange, which then filters by downloadId.
			mContentObserver = new MyContentObserver(null);
			activity.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true,
					mContentObserver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the flag stops the HTTP loop and makes down() skip the install; the key
			// still goes to the default handling.
			flag_download = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 隐藏取消菜单
	 */
	public void hideCancelMenu() {
		hideCancelMenu = true;
	}

	private MyContentObserver mContentObserver;

	@Override
	protected void onStop() {
		super.onStop();
		// Null when the DownloadManager path never ran.
		if (mContentObserver != null) {
			activity.getContentResolver().unregisterContentObserver(mContentObserver);
		}
	}

	private DownloadManagerUtil downloadManagerUtil;
	private long downloadId=0L;

	private boolean isRegisterReceiver = false;

	private void setReceiver(){
		// Keeps repeated calls from registering the completion receiver more than once.
		if(!isRegisterReceiver) {
			DownloadReceiver downloadReceiver = new DownloadReceiver();
			IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			activity.registerReceiver(downloadReceiver, intentFilter);
			isRegisterReceiver = true;
		}
	}

	class MyContentObserver extends ContentObserver{

		public MyContentObserver(Handler handler) {
			super(handler);
		}
		/**
		 * 当所监听的Uri发生改变时，就会回调此方法
		 */
		@Override
		public void onChange(boolean selfChange) {
			DownloadManager.Query query = new DownloadManager.Query();
			//通过downloadId查询下载项(查询条件)
			query.setFilterById(downloadId);
			// Queries only this dialog's task; a missing row leaves progress untouched.
			Cursor cursor = ((DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);

			int downloadedSize = 0;
			float rate = 0;

			if(cursor != null && cursor.moveToFirst()){
				//获取“下载文件的总大小”列的索引值
				int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				//获取“已经下载文件的大小”列的索引值
				int downloadedColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				int totalSize = cursor.getInt(totalColumn);
				downloadedSize = cursor.getInt(downloadedColumn);
				// Percent is floored, for example 2,990 of 3,000 bytes gives 99.66, shown as 99; a
				// total of 0 or less gives 0.
				rate = totalSize > 0 ? (float) Math.floor((float) downloadedSize / totalSize * 100) : 0;

				pb_download.setMax(100);
				// The bar is rescaled to 0–100 here because this path reports percentages rather
				// than bytes.
				pb_download.setProgress((int) rate, true);

				// Reaching 100 only closes the dialog; no install is started from this observer.
				if(rate == 100){
					dismiss();
				}

				// A failed status also closes the dialog; pending, running and paused states leave
				// it open.
				int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (downloadStatus){
						case DownloadManager.STATUS_FAILED:
							dismiss();
							break;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}


	private void down() {
		// Runs on the UI thread: the dialog closes first, then the install starts only if the back
		// key did not cancel.
		m_mainHandler.post(new Runnable() {
			@Override
			public void run() {
				UpdateVersionDialog2.this.dismiss();
				if (flag_download) {
					update();
				}
			}
		});
	}


	/**
	 * 安装下载好的APK
	 */
	private void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The name is derived from the same URL as in the download thread, so it points at the
		// file that thread wrote.
		String fileName = app_version.getDownload().substring(//
				app_version.getDownload().lastIndexOf("/") + 1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// On N and later the file is exposed through a FileProvider with authority package
			// name plus ".fileprovider", which must be declared for this to succeed.
			Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName()+".fileprovider", new File(path, fileName));
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(new File(path, fileName)),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		activity.startActivity(intent);

	}

	private void  Shengji_Logic(){
		// Opens the store page for this package and closes the dialog.
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		dismiss();
	}


}
