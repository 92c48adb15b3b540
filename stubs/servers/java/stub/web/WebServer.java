/*
 * Stand-in for the app's web server, not the real service. A JDK HttpServer on 127.0.0.1 that
 * answers every web request of the app (HttpManager, with -Dddriver.web=http://127.0.0.1:<port>)
 * from the data it holds: the stored procedures under /proc/<name> (consent per phone, support
 * notice, insurer line, photo states per order, insurer consent links, month stats), board post
 * detail, done positions, fares, the coordinate to address lookup, and the uploaded photo files
 * under /KBBohum/ (the folder the FTP stand-in stores into). Board details and month stats come
 * from the dispatch stand-in's posts, done orders and ledger (useBoard, useMonths); run alone, it
 * has none. Card billing is a billing service: this stand-in always answers unpaid.
 * Run: java stub.web.WebServer [port (8080)] [photo folder (<tmp>/KBBohum)]
 */
package stub.web;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.IntFunction;

public class WebServer {
	private static final String[] DISTRICTS = { "중구", "동구", "서구", "남구", "북구", "수성구", "달서구", "달성군" };
	private static final double[][] DISTRICT_POS = { { 35.869, 128.606 }, { 35.887, 128.636 }, { 35.872, 128.559 },
			{ 35.846, 128.598 }, { 35.886, 128.583 }, { 35.858, 128.631 }, { 35.830, 128.533 }, { 35.775, 128.431 } };

	private final int port;
	private final File photoDir;
	private final Gson gson = new Gson();
	private HttpServer server;

	/** "phone/1" and "phone/2": fee and regulation consent given. */
	private final Set<String> consent = new HashSet<>();
	private final String cabaNotice = "지원콜은 배차 확정 후 출발지에 도착하면 센터로 알려 주세요.";
	private final Set<String> cabaNoticeRead = new HashSet<>();
	private final String bohumTel = "0535550112";
	private final String bohumTelMsg = "보험사 사고접수 번호로 연결합니다.";
	/** order id -> img_*_state / img_*_dt values. */
	private final Map<String, Map<String, String>> photoStates = new HashMap<>();
	/** "phone/api": insurer consent given. */
	private final Set<String> insurerConsent = new HashSet<>();
	/** Where board details come from (useBoard): post id -> m_Title, m_Name, m_Body, author phone, or null. */
	private IntFunction<String[]> boardSource = id -> null;
	/** Where month stats come from (useMonths): (phone, year) -> rows of MONTH, CNT, COST, RECEIPTS, PROGRAMFEE, BOHUMFEE. */
	private BiFunction<String, String, List<Object[]>> monthSource = (phone, year) -> Collections.emptyList();
	private final List<Map<String, Object>> fares = new ArrayList<>();
	/** Done positions received (order, locate, xpos, ypos, gps). */
	public final List<Map<String, String>> donePositions = Collections.synchronizedList(new ArrayList<>());

	public WebServer(int port, File photoDir) {
		this.port = port;
		this.photoDir = photoDir;
		for (int i = 0; i < DISTRICTS.length; i++)
			for (int j = 0; j < DISTRICTS.length; j++)
				putFare("대구 " + DISTRICTS[i], "대구 " + DISTRICTS[j], 15000 + 2000 * Math.abs(i - j));
	}

	public synchronized void putFare(String start, String dest, int cost) {
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("Start", start);
		f.put("Dest", dest);
		f.put("Cost", cost);
		fares.add(f);
	}

	/** Answers board details from the dispatch stand-in's posts: useBoard(dispatch::boardPost) when both run in one JVM. */
	public synchronized void useBoard(IntFunction<String[]> source) {
		boardSource = source;
	}

	/** Answers month stats from the dispatch stand-in's done orders and ledger: useMonths(dispatch::monthRows). */
	public synchronized void useMonths(BiFunction<String, String, List<Object[]>> source) {
		monthSource = source;
	}

	public synchronized boolean hasConsent(String phone, int n) {
		return consent.contains(phone + "/" + n);
	}

	public void start() throws IOException {
		photoDir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(System.getProperty("ddriver.server", "127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/KBBohum/")) {
				File f = new File(photoDir, new File(path.substring(9)).getName());
				if (f.isFile()) reply(ex, "image/jpeg", Files.readAllBytes(f.toPath()));
				else reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/insurer/")) {
				String api = path.substring(9);
				String link = "ddriver.qtec.com.ddiver://riderinfo?Proxy_code=D01&Api_Code=" + api;
				reply(ex, "text/html; charset=UTF-8", ("<html><body><h3>보험 동의 (" + api + ")</h3><a href=\"" + link
						+ "\">동의합니다</a></body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = params(ex);
			Object answer;
			synchronized (this) {
				if (path.startsWith("/proc/")) answer = procedure(path.substring(6), p, ex);
				else if (path.startsWith("/dgr/boarddetail/")) answer = boardDetail(p);
				else if (path.startsWith("/dgr/done/")) {
					donePositions.add(p);
					answer = result(1, "");
				} else if (path.startsWith("/dgr/price/")) answer = fares(p);
				else if (path.startsWith("/sample/")) answer = result(0, "결제 승인이 되지 않았습니다.");
				else if (path.startsWith("/v2/local/geo/coord2address")) answer = address(p);
				else answer = null;
			}
			if (answer == null) reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else reply(ex, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Object procedure(String name, Map<String, String> p, HttpExchange ex) {
		String phone = p.containsKey("_rpda") ? p.get("_rpda") : p.containsKey("_pdanum") ? p.get("_pdanum") : "";
		switch (name) {
			case "apw_Agreement_1": return result(consent.contains(phone + "/1") ? 1 : 0, "");
			case "apw_Agreement_2": return result(consent.contains(phone + "/2") ? 1 : 0, "");
			case "apw_AgreementOK_1": consent.add(phone + "/1"); return result(1, "");
			case "apw_AgreementOK_2": consent.add(phone + "/2"); return result(1, "");
			case "apw_GetCabaNotice_1": return cabaNoticeRead.contains(phone) ? result(100, "") : result(101, cabaNotice);
			case "apw_GetCabaNoticeOK_1": cabaNoticeRead.add(phone); return result(1, "");
			case "apw_BohumTel": {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("tel", bohumTel);
				m.put("msg", bohumTelMsg);
				return m;
			}
			case "apw_KB_ImgUploadGET": {
				Map<String, String> s = photoStates.getOrDefault(p.getOrDefault("_orderid", ""), Collections.emptyMap());
				Map<String, Object> m = new LinkedHashMap<>();
				for (String side : new String[] { "front", "back", "left", "right" }) {
					m.put(side + "_state", Integer.parseInt(s.getOrDefault("img_" + side + "_state", "0")));
					m.put(side + "_dt", s.getOrDefault("img_" + side + "_dt", ""));
				}
				return m;
			}
			case "apw_KB_ImgUploadEdit":
				photoStates.put(p.getOrDefault("_orderid", ""), p);
				return result(1, "");
			case "apw_KB_RequestInfo_1":
			case "apw_KB_RequestInfo_4": {
				String api = name.substring(name.length() - 1);
				String type = p.getOrDefault("_type", "0");
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("driver_id", "KB" + phone);
				m.put("proxy_code", "0".equals(type) ? "D01" : "D02");
				if ("1".equals(p.get("_ischeck"))) {
					insurerConsent.add(phone + "/" + api);
					m.put("URL", "");
					m.put("Token", "동의가 완료되었습니다.");
				} else if (insurerConsent.contains(phone + "/" + api)) {
					m.put("URL", "");
					m.put("Token", "이미 동의를 완료하였습니다.");
				} else {
					m.put("URL", "http://" + ex.getRequestHeaders().getFirst("Host") + "/insurer/" + api);
					m.put("Token", "");
				}
				return m;
			}
			case "apw_RiderMonthStats_2": {
				String[] keys = { "MONTH", "CNT", "COST", "RECEIPTS", "PROGRAMFEE", "BOHUMFEE" };
				List<Map<String, Object>> list = new ArrayList<>();
				for (Object[] row : monthSource.apply(phone, p.getOrDefault("_year", ""))) {
					Map<String, Object> m = new LinkedHashMap<>();
					for (int i = 0; i < keys.length; i++) m.put(keys[i], row[i]);
					list.add(m);
				}
				return Collections.singletonMap("list", list);
			}
			default: return null;
		}
	}

	private Object boardDetail(Map<String, String> p) {
		int id = Integer.parseInt(p.getOrDefault("mid", "0"));
		String[] post = boardSource.apply(id);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("m_ID", id);
		m.put("m_Mode", post != null && post[3].equals(p.get("pdanum")) ? 1 : 0);
		m.put("m_Title", post == null ? "" : post[0]);
		m.put("m_Name", post == null ? "" : post[1]);
		m.put("m_Body", post == null ? "삭제된 게시물입니다." : post[2]);
		return m;
	}

	private Object fares(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> f : fares)
			if (f.get("Start").toString().contains(p.getOrDefault("start", ""))
					&& f.get("Dest").toString().contains(p.getOrDefault("dest", "")))
				list.add(f);
		return list;
	}

	/** The nearest district to x (longitude), y (latitude), in the lookup service's reply form. */
	private Object address(Map<String, String> p) {
		double x = Double.parseDouble(p.getOrDefault("x", "0")), y = Double.parseDouble(p.getOrDefault("y", "0"));
		int best = 0;
		for (int i = 1; i < DISTRICTS.length; i++)
			if (Math.hypot(DISTRICT_POS[i][0] - y, DISTRICT_POS[i][1] - x) < Math.hypot(DISTRICT_POS[best][0] - y, DISTRICT_POS[best][1] - x))
				best = i;
		Map<String, Object> doc = new LinkedHashMap<>();
		doc.put("road_address", null);
		doc.put("address", Collections.singletonMap("address_name", "대구 " + DISTRICTS[best]));
		return Collections.singletonMap("documents", Collections.singletonList(doc));
	}

	private static Map<String, Object> result(int result, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", result);
		m.put("msg", msg);
		return m;
	}

	/** Query and form body parameters, names in lower case (the app mixes _RPda / _RPDA). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body;
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			body = buf.toString(StandardCharsets.UTF_8);
		}
		String query = ex.getRequestURI().getRawQuery();
		for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (s.isEmpty()) continue;
			int eq = s.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? s : s.substring(0, eq), StandardCharsets.UTF_8).toLowerCase();
			p.put(k, eq < 0 ? "" : URLDecoder.decode(s.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		reply(ex, 200, type, body);
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = args.length > 1 ? new File(args[1]) : new File(System.getProperty("java.io.tmpdir"), "KBBohum");
		WebServer web = new WebServer(port, dir);
		web.start();
		System.out.println("web stand-in on http://127.0.0.1:" + web.getPort() + ", photos in " + dir);
	}
}
