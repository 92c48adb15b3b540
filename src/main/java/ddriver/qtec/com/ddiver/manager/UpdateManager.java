/*
 * Downloads an updated APK over HTTP into the app's external downloads folder and hands it to the
 * system installer, or first offers a manual-update dialog when an earlier attempt failed. The
 * constructor sets the APK path and progress dialog, then picks one of those two paths.
 * DownlaodTask streams the file while driving the shared progress dialog. When it finishes it
 * calls installApk or failedApk, and a true result sends empty message 0 to the caller's handler.
 */
package ddriver.qtec.com.ddiver.manager;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager {

	private static final String TAG = "UpdateManager";
	private final static String APK_URL = "http://www.download.example/AndroidStudio/DaeguSiMin.apk";
	private final static String APK_URL_PASSIVE = "http://download.example/";

	private String APK_PATH;
	private ProgressDialog mProgressDialog = null;
	private AppManager mApp;
	private Context mContext;
	private Handler mHandler;

	/**
	 * Any failed value above zero shows the manual-update dialog first; zero or less goes straight
	 * to the download.
	 */
	public UpdateManager(Context pContext, int failed, Handler pHandler) {
		mContext = pContext;
		mHandler = pHandler;

		// The APK is written to and read back from this one fixed path, so each download
		// overwrites the previous file.
		APK_PATH = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/DaeguSiMin.apk";

		// The dialog must exist before downloadReady runs, because the task's onPreExecute shows
		// it.
		initDialog();

		if ( failed > 0 ) {
			startPassiveUpdateDlg();
		}
		else {
			downloadReady();
		}

	}

	private void initDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
	}

	private void downloadReady() {
		downloadApk();
	}

	private void downloadApk() {

		try {
			// A malformed URL is only logged, so no task runs and no dialog or handler message
			// follows.
			new DownlaodTask().execute(new URL(APK_URL));
		} catch (MalformedURLException e1) {
			Log.e(TAG, "downloadApk : " + e1.getMessage());
		}

	}

	public class DownlaodTask extends AsyncTask<URL, Integer, Integer> {

		private DownlaodTask() {}

		@Override
		public Integer doInBackground(URL... urls) {

			// total first holds the content length and then the bytes written; 0 is what
			// onPostExecute treats as failure.
			int total = 0;
			HttpURLConnection mURLConnection = null;
			FileOutputStream mFileOutputStream = null;
			InputStream mInputStream = null;

			try {
				// Calling with no URL returns 0 and takes the failure path.
				if (urls.length == 0)
					return 0;
				mURLConnection = (HttpURLConnection) urls[0].openConnection();

				mURLConnection.setDoOutput(false);
				mURLConnection.connect();

				mFileOutputStream = new FileOutputStream(new File(APK_PATH));

				mInputStream = mURLConnection.getInputStream();
				// the content length, -1 when the server sends none, only scales the progress;
				// the result is the number of bytes written
				total = mURLConnection.getContentLength();
				int read = 0;
				int downloadSize = 0;
				byte buffer[] = new byte[16384];
				while ((read = mInputStream.read(buffer)) != -1) {
					downloadSize += read;
					if (total > 0)
						publishProgress((int) (downloadSize * 100L / total));
					mFileOutputStream.write(buffer, 0, read);
				}

				mFileOutputStream.close();
				total = downloadSize;
			}
			catch (Exception e) {
				Log.e(TAG, "AutoUpdateTask : " + e.getMessage());
				// Any exception, including one midway through a partial download, turns the result
				// into 0.
				total = 0;
			}
			finally {
				try {
					if (mFileOutputStream != null)
						mFileOutputStream.close();
					if (mInputStream != null)
						mInputStream.close();
				} catch (IOException ignored) { }
				if (mURLConnection != null)
					mURLConnection.disconnect();
			}

			return total;

		}

		@Override
		public void onPostExecute(Integer result) {
			// Runs on the UI thread, and the dialog is dismissed whatever the outcome.
			mProgressDialog.dismiss();
			boolean sendMsg = false;

			if ( result > 0 )
				sendMsg = installApk();
			else
				sendMsg = failedApk();

			// installApk returns false only when it sends the user to the unknown-sources
			// settings, so only that case leaves the handler unsignalled; failures and install
			// attempts both signal it.
			if ( mHandler != null && sendMsg ) {
				mHandler.sendEmptyMessage(0);
			}

		}

		@Override
		public void onProgressUpdate(Integer... values) {
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		public void onPreExecute() {
			mProgressDialog.show();
		}

	}

	/**
	 * Returns whether the handler should be told the update step is done.
	 */
	private boolean installApk() {
		PackageManager packageManager = mContext.getPackageManager();
		// Without permission to install packages, the user is sent to this app's unknown-sources
		// settings page and no install is attempted.
		if (!packageManager.canRequestPackageInstalls()) {
			final String packageUriString = "package:" + mContext.getPackageName();
			Intent mIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(packageUriString));
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent i = PendingIntent.getActivity(mContext,
					0,
					mIntent,
					PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			try {
				i.send();
			}
			catch ( PendingIntent.CanceledException e ) {
				Log.e(TAG, "installApk : " + e.getMessage());
			}
			catch (Throwable ignored) { }

			return false;
		}

		File file = new File(APK_PATH);
		Uri apkUri;

		// only an APK signed with this app's own certificate is handed to the installer
		try {
			PackageInfo apkInfo = packageManager.getPackageArchiveInfo(APK_PATH, PackageManager.GET_SIGNATURES);
			PackageInfo appInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (apkInfo == null || apkInfo.signatures == null || !Arrays.equals(apkInfo.signatures, appInfo.signatures))
				return failedApk();
		} catch (PackageManager.NameNotFoundException e) {
			return failedApk();
		}

		try {
			// The authority must match the app's declared FileProvider, otherwise getUriForFile
			// throws and only a log entry remains.
			apkUri = FileProvider.getUriForFile(mContext, "ddriver.qtec.com.ddiver.fileprovider", file );

		} catch ( Exception e ) {
			Log.e(TAG, "installApk : " + e.toString());
			return true;
		}

		try {
			// Read permission on the content URI lets the installer open the file, and NEW_TASK
			// lets the activity start from a non-activity context.
			Intent apk = new Intent(Intent.ACTION_VIEW);
			apk.setDataAndType(apkUri, "application/vnd.android.package-archive");
			apk.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			apk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent i = PendingIntent.getActivity(mContext,
					0,
					apk,
					PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			i.send();
		}
		catch ( PendingIntent.CanceledException e ) {
			Log.e(TAG, "installApk : " + e.getMessage());
		}
		catch ( Exception e ) {
			Log.e(TAG, "installApk : " + e.toString());
		}
		catch (Throwable ignored) { }

		return true;
	}

	/**
	 * Returns true, so a failed download still signals the handler.
	 */
	private boolean failedApk() {
		return true;
	}

	/**
	 * Offers three choices: open the download page in a browser, end the process, or retry the
	 * automatic download.
	 */
	private void startPassiveUpdateDlg() {

		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle("수동 업데이트");
		alert.setCancelable(false);
		alert.setMessage("자동 업데이트가 실패되어 수동 업데이트로 진행을 권장드립니다.\n수동업데이트 진행하시는 경우 홈페이지에서 신규기사앱 다운로드 [설치하기]를 터치하여 다운로드 및 설치해주세요.");
		alert.setPositiveButton("수동", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent webIntent = new Intent(Intent.ACTION_VIEW);
				webIntent.setData(Uri.parse(APK_URL_PASSIVE));
				mContext.startActivity(webIntent);

			}
		});

		alert.setNeutralButton("닫기",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(0);
				System.runFinalization();
			}
		});

		alert.setNegativeButton("자동", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Retries through the same entry point the constructor uses, reusing the existing
				// progress dialog.
				downloadReady();
			}
		});
		alert.show();
	}



	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void addApkToInstallSession(Context context, String apkUriString, PackageInstaller.Session session) {
		Log.i(TAG, "addApkToInstallSession " + apkUriString);
		OutputStream packageInSession;
		InputStream in;
		try {
			packageInSession = session.openWrite("com.iurider.baedal", 0, -1);
			Uri apkUri = Uri.parse(apkUriString);

			in = context.getContentResolver().openInputStream(apkUri);
			if ( in == null )
			{
				Log.i(TAG, "addApkToInstallSession failed");
				throw new IOException("addApkToInstallSession");
			}

			Log.i(TAG, "input.available: " + in.available());

			byte[] buffer = new byte[16384];
			int n;
			// Copies until read returns -1 at end of stream.
			while ((n = in.read(buffer)) >= 0) {
				packageInSession.write(buffer, 0, n);
			}
			packageInSession.close();
			in.close();
		} catch (Exception e) {
			Log.i(TAG, "addApkToInstallSession failed2 " + e.toString());
		}
	}

}
