/*
 * Fetches update info from OaApi and, in showIfNeeded, decides whether to offer it: silent mode
 * offers only forced updates, while a normal check offers any update. The dialog's update click is
 * routed by its status: 1 shows a "downloading" toast, 3 installs, and anything else checks the
 * network and then downloads. startDownload saves the APK in the external cache dir. Its callbacks
 * post to the main thread, where they update the dialog and a progress notification. On success
 * they launch the package installer and clear the WebView cache and cookies. The static
 * downloading flag is shared by all instances and blocks new checks while a download runs, and
 * FinishListener is told whenever the flow ends without a dialog or the dialog is dismissed.
 */
package com.quaneno.oa.biz.oa.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.core.net.DownloadManager;
import com.quaneno.oa.lib.core.net.HttpClient;
import com.quaneno.oa.lib.core.storage.MainThreads;
import com.quaneno.oa.lib.core.storage.NetworkUtils;

import java.io.File;
import java.io.InputStream;

import okhttp3.Call;

public class VersionChecker {
	private Activity activity;
	private CheckUpdateInfo updateInfo;
	private FinishListener finishListener;
	private NotificationManager notificationManager;
	private Notification notification;
	private VersionAlertDialog alertDialog;
	/**
	 * Static, so a checker made by another activity still sees a running download; volatile
	 * because it is written from download callbacks and read by later checks.
	 */
	private static volatile boolean downloading;
	/**
	 * Set only by startDownload; installApk and createInstallIntent build their path from it, so
	 * they rely on a download having started in this process.
	 */
	private static String savePath;
	/**
	 * Default name for the saved file; onSuccess overwrites it with the name the downloader
	 * reports.
	 */
	private String apkName = "指真.apk";
	private boolean silent = false;


	public void setUpdateInfo(CheckUpdateInfo info) {
		updateInfo = info;
	}

	public VersionChecker(Activity activity) {
		this.activity = activity;
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public interface FinishListener {
		void onFinish();
	}

	public interface UpdateInfoCallback {
		void onResult(CheckUpdateInfo updateInfo);
	}

	private void installApk() {
		File downloadfiles = new File(savePath + File.separator + apkName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		//判断是否是AndroidN以及更高的版本
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(activity, "com.quaneno.oa.fileProvider", downloadfiles);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(downloadfiles), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
		// Runs right after the installer activity is started, not after the installation finishes.
		clearCache(activity);
	}

	/**
	 * Builds the same installer intent as installApk, but wrapped for the notification tap instead
	 * of started at once.
	 */
	private PendingIntent createInstallIntent() {
		File downloadfiles = new File(savePath + File.separator + apkName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		//判断是否是AndroidN以及更高的版本
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(activity, "com.quaneno.oa.fileProvider", downloadfiles);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(downloadfiles), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Network type 2 downloads at once and type 1 asks for confirmation first; any other type does
	 * nothing. Status 1 is set before the download starts, so a second click on the dialog button
	 * only shows the toast.
	 */
	private void checkNetworkAndDownload() {
		int type = NetworkUtils.getNetworkType(activity);
		if (type == 2) {
			if (alertDialog != null) {
				alertDialog.setStatus(1);
			}
			startDownload();
		} else if (type == 1) {
			new AlertDialog.Builder(activity)
					.setMessage(R.string.oa_download_net_type_tips)
					.setPositiveButton(R.string.oa_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (alertDialog != null) {
								alertDialog.setStatus(1);
							}
							startDownload();
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
		}
	}

	private void notifyFinish() {
		if (finishListener == null) {
			return;
		}
		finishListener.onFinish();
	}

	/**
	 * show() comes before setUpdateListener because the dialog's update button only exists once
	 * onCreate has run inside show().
	 */
	private void showUpdateDialog() {
		if (activity.isFinishing()) {
			return;
		}
		alertDialog = new VersionAlertDialog(activity, updateInfo);
		alertDialog.show();
		alertDialog.setUpdateListener(new VersionAlertDialog.OnUpdateClickListener() {
			@Override
			public void onClick(View view, int status) {
				// 1 means a download is running, 3 means the file is ready; 2 (failed) and the
				// initial 0 both start a fresh download.
				if (status == 1) {
					ToastUtils.show(activity.getString(R.string.oa_downloading));
				} else if (status == 3) {
					installApk();
				} else {
					checkNetworkAndDownload();
				}
			}

			@Override
			public void onDismiss() {
				notifyFinish();
			}
		});
	}

	private static String getDownloadDir(Context context) {

		return context.getExternalCacheDir().getAbsolutePath();
	}

	private void startDownload() {
		// A null or empty URL stops here with a toast; downloading stays false, so the user can
		// retry.
		if (updateInfo == null) {
			ToastUtils.show("版本信息异常");
			return;
		}
		if (TextUtils.isEmpty(updateInfo.url)) {
			ToastUtils.show("版本信息异常");
			return;
		}

		ToastUtils.show(activity.getString(R.string.oa_downloading));
		savePath = getDownloadDir(activity);
		File file = new File(savePath + File.separator + apkName);
		// Any APK left from an earlier run is removed so the downloader writes a new file.
		if (file.exists()) {
			file.delete();
		}

		try {
			// Set before the request so that a check arriving meanwhile is turned away.
			downloading = true;
			DownloadManager.getInstance().download(updateInfo.url, savePath, apkName, false, new HttpClient.Callback2() {
				// Starts at 0, so the first progress call always gets through the throttle.
				private long lastProgressTime;

				@Override
				public void onSuccess(String fileName) {
					downloading = false;
					apkName = fileName;
					MainThreads.postToMainThread(new Runnable() {
						@Override
						public void run() {
							// The dialog may have been closed while the download ran, so it is
							// only updated while still showing.
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.setStatus(3);
							}
							// Progress 100 builds the finished notification whose tap opens the
							// installer.
							showNotification(activity.getResources().getString(R.string.oa_zhizhen_new_version), activity.getResources().getString(R.string.oa_update_finish_click_install), 100);
							installApk();
						}
					});
				}

				@Override
				public void onStream(InputStream stream) {
				}

				@Override
				public void onProgress(final int progress) {
					// Drops updates that come within 100 ms of the last one shown, unless progress
					// has reached 100. Example: calls at 0 ms (10%), 50 ms (11%) and 120 ms (12%)
					// show 10% and 12%; a 100% call at 60 ms would still be shown.
					if (System.currentTimeMillis() - lastProgressTime < 100 && progress < 100) {
						return;
					}

					MainThreads.postToMainThread(new Runnable() {
						@Override
						public void run() {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.setProgress(progress);
							}
							showNotification(activity.getResources().getString(R.string.oa_zhizhen_new_version), activity.getString(R.string.oa_download_progress, progress), progress);
						}
					});
					// Stamped after posting, so the 100 ms window counts from the last update that
					// was shown.
					lastProgressTime = System.currentTimeMillis();
				}

				@Override
				public boolean shouldRetry(String url) {
					// A failed download is never retried by the downloader; the user retries from
					// the dialog, where status 2 starts a new download.
					return false;
				}

				@Override
				public void onFailure(@Nullable final Call call, @Nullable final Exception e, @Nullable final String message) {
					downloading = false;
					MainThreads.postToMainThread(new Runnable() {
						@Override
						public void run() {
							// Progress -1 gives a notification with no bar that goes away when
							// tapped.
							showNotification(activity.getResources().getString(R.string.oa_zhizhen_new_version), activity.getResources().getString(R.string.oa_download_error_please_retry), -1);
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.setStatus(2);
							}
						}
					});
				}
			});
		} catch (IllegalArgumentException e) {
			alertDialog.setStatus(2);
			downloading = false;
			ToastUtils.show(R.string.oa_download_error);
		}
	}

	public static VersionChecker create(Activity activity) {
		return new VersionChecker(activity);
	}

	/**
	 * A non-silent check offers any available update.
	 */
	public void checkUpdate(FinishListener listener) {
		checkUpdate(false, listener);
	}

	/**
	 * Static and shows no UI; an API error reaches the callback as null, so the caller handles
	 * both outcomes in one place. A null callback skips the request entirely.
	 */
	public static void requestUpdateInfo(final UpdateInfoCallback callback) {
		if (callback == null) {
			return;
		}
		OaApi.getInstance().checkUpdate(103, new JsonResponseCallback<DefaultResponse<CheckUpdateInfo>, CheckUpdateInfo>() {
			@Override
			public void onError(int status, String errorMsg) {
				if (callback != null) {
					callback.onResult(null);
				}
			}

			@Override
			public void onSuccess(CheckUpdateInfo response) {
				if (callback != null) {
					callback.onResult(response);
				}
			}
		});
	}

	/**
	 * The listener is stored before the downloading check, but on that early return it is not
	 * called.
	 */
	public void checkUpdate(boolean silent, FinishListener listener) {
		finishListener = listener;
		if (downloading) {
			ToastUtils.show(activity.getString(R.string.oa_downloading));
			return;
		}
		// Kept for showIfNeeded, which runs later, after the response arrives.
		this.silent = silent;

		OaApi.getInstance().checkUpdate(103, new JsonResponseCallback<DefaultResponse<CheckUpdateInfo>, CheckUpdateInfo>() {

			@Override
			public void onError(int status, String errorMsg) {
				notifyFinish();
			}

			@Override
			public void onSuccess(CheckUpdateInfo response) {
				updateInfo = response;
				// An empty description is replaced with a placeholder string before the dialog
				// shows it.
				if (TextUtils.isEmpty(updateInfo.desc)) {
					updateInfo.desc = activity.getResources().getString(R.string.oa_empty);
				}
				// Posted to the main thread because showIfNeeded may create and show a dialog.
				MainThreads.postToMainThread(new Runnable() {
					@Override
					public void run() {
						showIfNeeded();
					}
				});
			}
		});
	}

	/**
	 * Offers info the caller already has, with no network request; silent keeps whatever the last
	 * checkUpdate set.
	 */
	public void showUpdate(CheckUpdateInfo updateInfo) {
		if (downloading) {
			ToastUtils.show(activity.getString(R.string.oa_downloading));
			return;
		}
		setUpdateInfo(updateInfo);
		showIfNeeded();
	}

	private void showIfNeeded() {
		if (updateInfo == null) {
			notifyFinish();
			return;
		}
		if (!updateInfo.isUpdate) {
			notifyFinish();
			return;
		}
		// A dialog that is showing, or a closed one whose status is 1 (download running), blocks a
		// second dialog.
		if (alertDialog != null && (alertDialog.isShowing() || alertDialog.status == 1)) {
			notifyFinish();
			return;
		}
		// Silent mode only interrupts the user for forced updates; an optional update just ends
		// the flow.
		if (silent) {
			if (updateInfo.force) {
				showUpdateDialog();
			} else {
				notifyFinish();
			}
		} else {
			showUpdateDialog();
		}
	}

	/**
	 * The WebView cache is cleared on the calling thread, the cookies on a new background thread.
	 */
	private void clearCache(final Context context) {
		CommonUtils.clearWebViewCache(context);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				CommonUtils.clearCookies(context);
			}
		});
		thread.start();
	}

	/**
	 * Progress 0–99 shows an ongoing bar that cannot be swiped away. Below 0 means failure and
	 * shows no bar. 100 or more shows a full bar whose tap opens the installer. In the last two
	 * cases the notification is removed when tapped.
	 */
	private void showNotification(String tickerText, String contentText, int progress) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// from Android 8 a notification goes out only on a channel that exists
			notificationManager.createNotificationChannel(
					new NotificationChannel("update", "版本更新", NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "update");
		builder.setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
				.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.oa_ic_launcher))
				.setContentTitle(contentText)
				.setWhen(System.currentTimeMillis())
				.setVibrate(new long[]{0})
				.setSound(null)
				.setTicker(tickerText);
		if (progress >= 0 && progress < 100) {
			builder.setProgress(100, progress, false);
			builder.setAutoCancel(false);
			builder.setOngoing(true);
		} else {
			if (progress < 0) {
				builder.setProgress(0, 0, false);
			} else {
				builder.setProgress(100, 100, false);
			}
			builder.setAutoCancel(true);
			builder.setOngoing(false);
			PendingIntent intent;
			if (progress >= 100) {
				intent = createInstallIntent();
			} else {
				// After a failure the tap target is a bare Intent, so no install is offered.
				intent = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			}
			builder.setContentIntent(intent);
		}
		notification = builder.build();
		// Always id 0, so each call replaces the previous update notification instead of adding
		// another.
		notificationManager.notify(0, notification);
	}
}
