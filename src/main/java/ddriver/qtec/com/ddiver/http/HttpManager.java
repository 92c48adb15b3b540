package ddriver.qtec.com.ddiver.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;

/**
 * Sends the app's web requests one at a time, in the order given, on one background thread.
 * Parameters are "name=value" strings, posted form-encoded (UTF-8). The JSON reply is stored where
 * the caller reads it (DataManager, AppManager, or msg.arg1 = result and msg.obj = msg) and then
 * the caller's onReceiveEvent runs on the main thread. A failed request answers arg1 0 and obj the
 * error text, leaving the stored data as it was.
 * The system property ddriver.web (a base URL such as http://127.0.0.1:8080) replaces scheme, host
 * and port of every address requested.
 */
public class HttpManager {
	/** Stored procedures: the procedure name is appended. */
	public static final String PROC_URL = "https://service.example/proc/";
	/** Card billing service: the procedure name is appended. */
	public static final String CARD_URL = "http://203.0.113.1:8011/sample/";

	private final ExecutorService mQueue = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "HttpManager");
		t.setDaemon(true);
		return t;
	});
	private final Gson mGson = new Gson();

	/** {"result":n,"msg":"..."}: the reply of the procedures whose caller reads msg.arg1 / msg.obj. */
	static class Result {
		int result;
		String msg = "";
	}

	/** {"tel":"...","msg":"..."}: reply of apw_BohumTel. */
	static class BohumTel {
		String tel = "";
		String msg = "";
	}

	/** The address with scheme, host and port replaced by the ddriver.web setting, if set. */
	public static String url(String address) {
		String base = System.getProperty("ddriver.web");
		int scheme = address.indexOf("://");
		if (base == null || base.isEmpty() || scheme < 0) return address;
		int path = address.indexOf('/', scheme + 3);
		return base.replaceAll("/+$", "") + (path < 0 ? "/" : address.substring(path));
	}

	/** A stored procedure (apw_*). */
	public void send(IHttpEvent event, Procedure procedure, boolean b1, boolean b2, boolean b3, String... params) {
		request(event, procedure, PROC_URL + procedure.name(), params);
	}

	/** A page at the given address. */
	public void send(IHttpEvent event, Procedure procedure, String url, String... params) {
		request(event, procedure, url, params);
	}

	/** GET of each address, answered one by one. */
	public void send(IHttpEvent event, Procedure procedure, URL[] urls) {
		for (URL u : urls) request(event, procedure, u.toString(), null);
	}

	/** Card billing. */
	public void onCardSend(IHttpEvent event, Procedure procedure, boolean b, String... params) {
		request(event, procedure, CARD_URL + procedure.name(), params);
	}

	private void request(final IHttpEvent event, final Procedure procedure, final String address, final String[] params) {
		mQueue.execute(() -> {
			final Message msg = new Message();
			Object data;
			try {
				data = parse(procedure, fetch(url(address), params), msg);
			} catch (Exception e) {
				data = null;
				msg.arg1 = 0;
				msg.obj = String.valueOf(e.getMessage());
			}
			final Object reply = data;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (reply != null) store(procedure, reply);
				event.onReceiveEvent(msg, procedure);
			});
		});
	}

	private String fetch(String address, String[] params) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			if (params != null) {
				byte[] body = encode(params).getBytes(StandardCharsets.UTF_8);
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = con.getOutputStream()) {
					out.write(body);
				}
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + con.getResponseCode());
			try (InputStream in = con.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
				return buf.toString("UTF-8");
			}
		} finally {
			con.disconnect();
		}
	}

	/** "name=value" strings, split at the first '=', as a form-encoded body. */
	static String encode(String[] params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String p : params) {
			if (p == null) continue;
			int eq = p.indexOf('=');
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(eq < 0 ? p : p.substring(0, eq), "UTF-8")).append('=')
					.append(URLEncoder.encode(eq < 0 ? "" : p.substring(eq + 1), "UTF-8"));
		}
		return sb.toString();
	}

	/** Parses the reply on the worker thread; what it returns is stored on the main thread. */
	private Object parse(Procedure procedure, String body, Message msg) throws IOException {
		Object data;
		switch (procedure) {
			case apw_BohumTel: data = mGson.fromJson(body, BohumTel.class); break;
			case apw_KB_ImgUploadGET: data = mGson.fromJson(body, DataManager.ObjGetKBImg.class); break;
			case apw_KB_RequestInfo_1:
			case apw_KB_RequestInfo_4: data = mGson.fromJson(body, DataManager.ObjKbUrl.class); break;
			case apw_RiderMonthStats_2: data = mGson.fromJson(body, DataManager.ObjMonthReport.class); break;
			case aw_BoardDetail: data = mGson.fromJson(body, DataManager.ObjBoard.class); break;
			case PRICELIST: data = mGson.fromJson(body, DataManager.ObjPrice[].class); break;
			case PROC_LOCATION_SEARCH_DAUM_CAMERA: data = mGson.fromJson(body, DataManager.ObjMapAddress.class); break;
			default: {
				Result r = mGson.fromJson(body, Result.class);
				if (r == null) throw new IOException("empty reply");
				msg.arg1 = r.result;
				msg.obj = r.msg == null ? "" : r.msg;
				return null;
			}
		}
		if (data == null) throw new IOException("empty reply");
		msg.arg1 = 1;
		msg.obj = data;
		return data;
	}

	private void store(Procedure procedure, Object data) {
		DataManager mData = DataManager.getInstance();
		switch (procedure) {
			case apw_BohumTel: {
				AppManager mApp = AppManager.getInstance();
				BohumTel tel = (BohumTel) data;
				mApp.BohumTel = tel.tel == null ? "" : tel.tel;
				mApp.BohumTelMsg = tel.msg == null ? "" : tel.msg;
			} break;
			case apw_KB_ImgUploadGET: mData.m_obj_get_kb_img = (DataManager.ObjGetKBImg) data; break;
			case apw_KB_RequestInfo_1: mData.KB_URL_ITEM_DESIGN = (DataManager.ObjKbUrl) data; break;
			case apw_KB_RequestInfo_4: mData.KB_URL_ITEM = (DataManager.ObjKbUrl) data; break;
			case apw_RiderMonthStats_2: mData.m_obj_month_report = (DataManager.ObjMonthReport) data; break;
			case aw_BoardDetail: mData.Board = (DataManager.ObjBoard) data; break;
			case PRICELIST:
				mData.ListPrice.clear();
				mData.ListPrice.addAll(Arrays.asList((DataManager.ObjPrice[]) data));
				break;
			case PROC_LOCATION_SEARCH_DAUM_CAMERA: mData.m_obj_map_address = (DataManager.ObjMapAddress) data; break;
			default: break;
		}
	}
}
