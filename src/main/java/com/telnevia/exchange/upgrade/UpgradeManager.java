package com.telnevia.exchange.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.ReturnCode4Refresh;
import com.telnevia.exchange.view.CustomDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Version check and upgrade. The version file at appversion_file ({"versionCode": N,
 * "versionName": ...}) is compared with the installed versionCode; a newer one is offered
 * (CustomDialog mode UPGRADEDIALOGNOTIFY), and accepting downloads download_address with a
 * progress dialog (mode UPGRADINGSHOW) and hands the file to the package installer. When there is
 * nothing newer, the user is told so (mode NOUPGRADELATEST) only if showLatest is set (settings);
 * the start-up check is silent.
 * Requests go on their own thread, not through GlobalHelper, so a pending screen callback is
 * left alone.
 */
public class UpgradeManager {
	private Context mContext;
	private boolean mShowLatest;
	private CustomDialog mNoticeDialog, mProgressDialog;
	private ProgressBar mProgress;
	private int progress;
	private boolean cancelUpdate = false;
	private File mApkFile;
	
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ReturnCode4Refresh.UPGRADEDIALOGNOTIFY:
				showNoticeDialog();
				break;
			case ReturnCode4Refresh.NOUPGRADELATEST:
				showLatestDialog();
				break;
			case ReturnCode4Refresh.UPGRADINGSHOW:
				mProgress.setProgress(progress);
				break;
			case ReturnCode4Refresh.UPGRADEDOWNLOAD:
				mProgressDialog.dismiss();
				installApk();
				break;
			// the download failed
			case ReturnCode4Refresh.DEFAULTCODE:
				mProgressDialog.dismiss();
				Toast.makeText(mContext, R.string.soft_update_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public UpgradeManager(Context context, boolean showLatest) {
		mContext = context;
		mShowLatest = showLatest;
	}
	
	/**
	 * A version file that cannot be read counts as nothing newer, without a message.
	 */
	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(new URL(mContext.getString(R.string.appversion_file)).openStream(), out);
					JSONObject version = new JSONObject(out.toString("UTF-8"));
					int versionCode = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					if (version.getInt("versionCode") > versionCode)
						mHandler.sendEmptyMessage(ReturnCode4Refresh.UPGRADEDIALOGNOTIFY);
					else if (mShowLatest)
						mHandler.sendEmptyMessage(ReturnCode4Refresh.NOUPGRADELATEST);
				} catch (Exception e) {
					System.out.println("check update failed: " + e.toString());
				}
			}
		}).start();
	}
	
	private void showNoticeDialog() {
		mNoticeDialog = new CustomDialog(mContext, R.layout.dialog_layout, R.style.MyDialog, new CustomDialog.OnCustomListener() {
			public void onClicked(View v) {
				mNoticeDialog.dismiss();
				if (v.getId() == R.id.dialog_confirm)
					showDownloadDialog();
			}
		}, ReturnCode4Refresh.UPGRADEDIALOGNOTIFY);
		mNoticeDialog.show();
	}
	
	private void showLatestDialog() {
		mNoticeDialog = new CustomDialog(mContext, R.layout.dialog_layout, R.style.MyDialog, new CustomDialog.OnCustomListener() {
			public void onClicked(View v) {
				mNoticeDialog.dismiss();
			}
		}, ReturnCode4Refresh.NOUPGRADELATEST);
		mNoticeDialog.show();
	}
	
	private void showDownloadDialog() {
		mProgressDialog = new CustomDialog(mContext, R.layout.softupdate_progress, R.style.MyDialog, new CustomDialog.OnCustomListener() {
			public void onClicked(View v) {
				// Only the cancel button is wired; the download stops at its next read.
				mProgressDialog.dismiss();
				cancelUpdate = true;
			}
		}, ReturnCode4Refresh.UPGRADINGSHOW);
		mProgress = (ProgressBar) mProgressDialog.findViewById(R.id.update_progress);
		mProgressDialog.show();
		downloadApk();
	}
	
	/**
	 * Saves download_address under the last part of its name in the external "download" folder,
	 * reporting the percentage as it goes.
	 */
	private void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String address = mContext.getString(R.string.download_address);
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File dir = new File(Environment.getExternalStorageDirectory(), "download");
					dir.mkdirs();
					mApkFile = new File(dir, address.substring(address.lastIndexOf('/') + 1));
					FileOutputStream fos = new FileOutputStream(mApkFile);
					byte[] buf = new byte[1024];
					int count = 0;
					for (int n; !cancelUpdate && (n = is.read(buf)) > 0;) {
						fos.write(buf, 0, n);
						count += n;
						progress = length > 0 ? count * 100 / length : 0;
						mHandler.sendEmptyMessage(ReturnCode4Refresh.UPGRADINGSHOW);
					}
					fos.close();
					is.close();
					if (!cancelUpdate)
						mHandler.sendEmptyMessage(ReturnCode4Refresh.UPGRADEDOWNLOAD);
				} catch (Exception e) {
					System.out.println("download update failed: " + e.toString());
					mHandler.sendEmptyMessage(ReturnCode4Refresh.DEFAULTCODE);
				}
			}
		}).start();
	}
	
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
	
	private static void copy(InputStream in, ByteArrayOutputStream out) throws Exception {
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
	}
}
