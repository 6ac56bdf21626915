/*
 * Checks with a server whether a newer build exists and, if so, downloads it and opens it for
 * installation. checkVersion stores the activity, reads the installed version, prepares a download
 * task and posts the version code and channel id with an MD5 signature. An errno of 1001 opens a
 * dialog whose update button shows the progress dialog and starts the download. All state is
 * static and shared: the activity, version info, task and progress dialog. So checkVersion must
 * run before the other steps, and the progress dialog must exist before the task starts.
 */
package com.velritec.fgsdk.module.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velritec.bean.AlertInfo;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.utils.AlertDialogHelper;
import com.velritec.fgsdk.utils.SignUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	/**
	 * Name of the downloaded file in the external storage root; the task writes to this path and
	 * the installer intent is given the same path.
	 */
	private static final String channelFileName = "channelWe"; // sd卡上的文件名
	private static Activity activity;

	public static void prepare(final Activity act) {
	}

	/**
	 * 更新包的信息
	 * 
	 * @param toUpdateUrl 获取更新信息地址
	 */
	public static void checkVersion(Activity activity, String toUpdateUrl) {
		// Runs first because it stores the activity that createDownloadTask passes to the new
		// task. It fills the shared versionInfo, whose version code is set even when it returns
		// null for an empty version name.
		readVersionInfo(activity);
		// Each check makes a fresh task, because an AsyncTask instance can be executed only once.
		createDownloadTask();
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("versioncode", versionInfo.versionCode);
			paramObj.put("channel_id", FGSDKApi.getConfig("CHANNEL_ID"));
			// The signature is computed from the object while it holds only versioncode and
			// channel_id, and is added to it afterwards.
			paramObj.put("sign", SignUtils.md5Hex(SignUtils.buildSignString(paramObj) + "&key=" + FGSDKApi.getConfig("FG_APP_KEY")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpRequest().setUrl(toUpdateUrl).setParams(paramObj).postAsync(new HttpRequest.ResponseCallback() {
			@Override
			public void onResponse(JSONObject data) {
				if (data != null && data.optInt("errno") == 1001) {
					JSONObject info = data.optJSONObject("data");
					showUpdateDialog(info.optString("content"), info.optString("url"));
				}
			}
		});
	}

	private static class VersionInfo { // 包信息存放类
		public String versionName; // 版本名称
		public int versionCode; // 版本号

	}

	private static VersionInfo versionInfo = new VersionInfo(); // 包信息类

	/**
	 * If the package lookup throws, the exception is logged and the fields keep their previous
	 * values, which on a first call are null and 0.
	 */
	private static VersionInfo readVersionInfo(Activity activity) {
		UpdateManager.activity = activity;
		try {
			PackageInfo localPackageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionInfo.versionName = localPackageInfo.versionName;
			versionInfo.versionCode = localPackageInfo.versionCode;
			if (versionInfo.versionName == null || versionInfo.versionName.length() <= 0)
				return null;
		} catch (Exception ex) {
			Log.e("VersionInfo", "Exception", ex);
		}

		return versionInfo;
	}

	static class DownloadTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private PowerManager.WakeLock wakeLock;

		public DownloadTask(Context context) {
			this.context = context;

		}

		@Override
		protected String doInBackground(String... urls) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(urls[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				// This is -1 when the server sends no length; then no progress is published and
				// the dialog stays indeterminate.
				long fileLength = connection.getContentLength();

				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(activity, "sd卡未挂载", Toast.LENGTH_LONG).show();
				} else {
					File file = new File(Environment.getExternalStorageDirectory(), channelFileName);
					if (!file.exists()) // 判断文件目录是否存在
					{
						if (!file.getParentFile().exists())
							file.getParentFile().mkdirs();

					}
					input = connection.getInputStream();
					output = new FileOutputStream(file);
					byte data[] = new byte[4096];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						// A cancelled task closes the input and returns early; the finally block
						// still closes the output.
						if (isCancelled()) {
							input.close();
							return null;
						}
						total += count;
						if (fileLength > 0)
							publishProgress((int) (total * 100 / fileLength));
						output.write(data, 0, count);
					}

				}

			} catch (Exception e) {
				System.out.println(e.toString());
				// A non-null result marks failure and makes onPostExecute show the network error
				// toast instead of starting the install.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running during the download; onPostExecute
			// releases it.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progressDialog.setIndeterminate(false);
			// Progress arrives as a percentage, so the bar's max is 100.
			progressDialog.setMax(100);
			progressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			wakeLock.release();
			progressDialog.dismiss();
			if (result != null) {
				Toast.makeText(activity, networkErrorMessage, Toast.LENGTH_LONG).show();
				/*
				 * 下载的路径为 Environment.getExternalStorageDirectory() 下的 channelFileName，如果需要下载完成后可
				 * 手动监听路径去做相关处理
				 */
			} else
				createViewIntent();
		}
	}

	private static DownloadTask downloadTask;
	private static final String networkErrorMessage = "您的网络异常，请稍后重试";

	private static void createDownloadTask() {
		downloadTask = new DownloadTask(activity);
	}

	/**
	 * Creates a new task here only if checkVersion never created one.
	 */
	private static void startDownload(final String link) {
		if (downloadTask == null) {
			createDownloadTask();
		}
		downloadTask.execute(link);
	}

	private static ProgressDialog progressDialog;

	/**
	 * Opens the downloaded file as an Android package in a new task.
	 */
	private static void createViewIntent() {
		Intent intent = new Intent("android.intent.action.VIEW").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), channelFileName)), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	private static void showProgressDialog() {

		progressDialog = new ProgressDialog(activity);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在下载：");
		progressDialog.setIndeterminate(true);
		progressDialog.setStyle(1);
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancel(true);

			}
		});
	}

	/**
	 * 显示更新对话框
	 * 
	 * @param content 更新内容
	 * @param url 更新包地址
	 */
	public static void showUpdateDialog(String content, final String url) {
		final AlertDialogHelper dialogHelper = new AlertDialogHelper(activity);
		AlertInfo bean = new AlertInfo();
		bean.setTitle("版本更新");
		bean.setMessage(content);
		bean.setPositiveText("更新");
		bean.setNegativeText("退出");
		// The update button closes this dialog and must build the progress dialog before starting
		// the task, because the task's onPreExecute shows it.
		bean.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHelper.getDialog().dismiss();
				showProgressDialog();
				startDownload(url);
			}
		});
		bean.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHelper.getDialog().dismiss();
				activity.finish();
				// Declining the update finishes the activity and ends the whole process.
				System.exit(0);
			}
		});
		dialogHelper.showNonCancelableBeanDialog(bean);
	}
}
