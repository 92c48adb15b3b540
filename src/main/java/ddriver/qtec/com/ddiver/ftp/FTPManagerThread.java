/*
 * Runs an FTP upload on AsyncTask's background thread. The steps are connect, log in, optional
 * passive mode, binary type, an optional directory change, then each non-null file stored under
 * its base name. Any failed step ends the run with result 0, and the connection is closed in every
 * case.
 */
package ddriver.qtec.com.ddiver.ftp;

import android.os.AsyncTask;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the given files (empty slots are skipped) to an FTP server, one after another, and
 * reports start, progress and result to the IFTPEvent on the main thread. The system property
 * ddriver.server, when set, replaces the host; the port stays.
 */
public class FTPManagerThread extends AsyncTask<File, Integer, Integer> {
	private final IFTPEvent mEvent;
	private final String mHost;
	private final int mPort;
	private final String mUser;
	private final String mPassword;
	private final String mDir;
	private final boolean mPassive;

	public FTPManagerThread(IFTPEvent event, String host, int port, String user, String password, String dir, boolean passive) {
		String server = System.getProperty("ddriver.server");
		mEvent = event;
		mHost = (server == null || server.isEmpty()) ? host : server;
		mPort = port;
		mUser = user;
		mPassword = password;
		mDir = dir;
		mPassive = passive;
	}

	@Override
	protected void onPreExecute() {
		mEvent.onReceiveEvent(0, 0, 0);
	}

	@Override
	protected Integer doInBackground(File... files) {
		int total = 0, done = 0;
		// Counted first so progress can report done of total. For {a, null, b}, total is 2 and
		// progress reads 1 of 2, then 2 of 2.
		for (File f : files) if (f != null) total++;

		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(mHost, mPort);
			if (!ftp.login(mUser, mPassword)) return 0;
			if (mPassive) ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			// A null or empty directory keeps the login directory; a failed change stops the run
			// before any file is sent.
			if (mDir != null && !mDir.isEmpty() && !ftp.changeWorkingDirectory(mDir)) return 0;

			for (File f : files) {
				if (f == null) continue;
				try (InputStream in = new FileInputStream(f)) {
					// A refused store ends the loop at once. Files already sent stay on the
					// server, and later ones are not tried.
					if (!ftp.storeFile(f.getName(), in)) return 0;
				}
				publishProgress(++done, total);
			}
			ftp.logout();
			return 1;
		} catch (IOException e) {
			return 0;
		} finally {
			try {
				if (ftp.isConnected()) ftp.disconnect();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mEvent.onReceiveEvent(1, values[0], values[1]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		mEvent.onReceiveEvent(2, result, 0);
	}
}
