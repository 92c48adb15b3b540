package ddriver.qtec.com.ddiver.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ddriver.qtec.com.ddiver.network.ErrorManager.ErrorType;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP link to the dispatch server: one packet per line (see ReceiveManager). A reader thread
 * hands every line to ReceiveManager. Every failure closes the socket first, so isConnected() is
 * already false, and is then reported once through ErrorManager from a non-UI thread.
 * The Java system property "ddriver.server", when set, replaces the host passed to connect.
 */
public class SocketManager {

	static final int CONNECT_TIMEOUT	= 5000;
	static final int MAX_LINE			= 64 * 1024;

	private static SocketManager mThis = null;

	private volatile Socket			mSocket		= null;
	private volatile OutputStream	mOutStream	= null;
	private final Object			mConnectLock = new Object();

	public static synchronized SocketManager getInstance() {
		if(mThis == null)
			mThis = new SocketManager();
		return mThis;
	}

	/**
	 * Opens the socket and starts the reader. Returns true only when this call opened it, so
	 * the caller sends the login once; a failure is reported as CONNECT_SOCKET or GET_STREAM.
	 */
	public boolean connect(String ip, int port) {
		String host = System.getProperty("ddriver.server");
		if(host != null && host.length() > 0)
			ip = host;

		ErrorType error;
		synchronized(mConnectLock) {
			if(mSocket != null) return false;
			Socket sock = new Socket();
			try {
				sock.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
				InputStream in		= new BufferedInputStream(sock.getInputStream());
				OutputStream out	= sock.getOutputStream();
				synchronized(this) {
					mOutStream	= out;
					mSocket		= sock;
				}
				startReader(sock, in);
				return true;
			} catch(IOException e) {
				Log.e("SocketManager", "connect : " + e.toString());
				error = sock.isConnected() ? ErrorType.GET_STREAM : ErrorType.CONNECT_SOCKET;
				try { sock.close(); } catch(IOException ex) { }
			}
		}
		ErrorManager.getInstance().sendError(error);
		return false;
	}

	public boolean isConnected() {
		return mSocket != null;
	}

	/**
	 * Closes the link on purpose; no error is reported.
	 */
	public void disConnect() {
		Socket sock;
		synchronized(this) {
			sock = mSocket;
			mSocket		= null;
			mOutStream	= null;
		}
		if(sock != null) {
			try { sock.close(); } catch(IOException e) { }
		}
	}

	/**
	 * Writes one packet through NetworkSendTask. Must run on the main thread (SendManager posts
	 * here). Without a link the packet is dropped: the failure that closed it was reported.
	 */
	void write(byte[] buf) {
		final Socket sock;
		final OutputStream out;
		synchronized(this) {
			sock	= mSocket;
			out		= mOutStream;
		}

		if(sock == null) {
			Log.d("SocketManager", "not connected, packet dropped");
			return;
		}

		Handler post = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The task reports "" on success and the exception text on failure.
				if(msg.obj != null && msg.obj.toString().length() > 0)
					reportLater(sock, ErrorType.SEND_SOCKETERROR);
			}
		};
		new NetworkSendTask(post, buf, out).execute();
	}

	/**
	 * fail() from a new thread, for callers on the main thread.
	 */
	void reportLater(final Socket sock, final ErrorType type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fail(sock, type);
			}
		}).start();
	}

	/**
	 * Closes the given socket and reports the error, once per socket: a read and a send error
	 * on the same link start one reconnect.
	 */
	void fail(Socket sock, ErrorType type) {
		synchronized(this) {
			if(sock != mSocket) return;
			mSocket		= null;
			mOutStream	= null;
		}
		try { sock.close(); } catch(IOException e) { }
		Log.e("SocketManager", "error : " + type.toString());
		ErrorManager.getInstance().sendError(type);
	}

	private void startReader(final Socket sock, final InputStream in) {
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				ReceiveManager recv = ReceiveManager.getInstance();
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				try {
					int b;
					while((b = in.read()) >= 0) {
						if(b != '\n') {
							if(line.size() >= MAX_LINE) {
								fail(sock, ErrorType.READ_BUF_SIZE);
								return;
							}
							line.write(b);
							continue;
						}
						String packet = line.toString("UTF-8");
						line.reset();
						if(packet.endsWith("\r"))
							packet = packet.substring(0, packet.length() - 1);
						if(packet.length() == 0)
							continue;
						if(!recv.onPacket(sock, packet))
							return;
					}
				} catch(IOException e) {
					Log.e("SocketManager", "read : " + e.toString());
				}
				// End of stream or a read error; nothing is reported after disConnect.
				fail(sock, ErrorType.READ_SOCKETERROR);
			}
		}, "SocketReader");
		th.setDaemon(true);
		th.start();
	}
}
