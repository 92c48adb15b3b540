/*
 * Stand-in for the dispatch server the app keeps a TCP link to, not the real service. It listens
 * on 127.0.0.1 (port 9090 unless told otherwise; point the app at it with -Dddriver.server=127.0.0.1)
 * and speaks the app's line protocol: one packet per line, fields separated by TAB, field 0 the
 * command number, with \\ \t \n \r escaped. It keeps its own drivers, districts and areas, orders
 * (open -> offered -> confirmed (4) -> waiting (5) -> done (6) or cancelled (7)), notices, memos,
 * board posts, tickets, ledger and sites, and answers every packet from that state.
 * Every driver owes the program fee (3,000원). Paying it (5031) is never taken here: the answer is
 * always unpaid, and while the fee is owed a state change (5025) is answered so that the app ends.
 * No console command clears a fee, none forges the fee, login or state answers (raw refuses 1031,
 * 5025 and 5031), and no order is offered to a driver who owes the fee.
 * A person (stdin) or a test (command(String)) pushes centre events; "help" lists them.
 * Run: java stub.dispatch.DispatchServer [port]
 */
package stub.dispatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Runs a dispatch server over TCP: an accept loop on a daemon thread wraps each connection in a
 * Session, and each Session reads lines on its own daemon thread. Every incoming line is recorded
 * in received, split into fields and passed to handle while holding the server's monitor;
 * command() is synchronized on the same object, so app packets and console commands never
 * interleave their changes to drivers, orders and ledgers. Replies go through Session.send, which
 * writes under that session's own lock and closes the socket if a write fails. New or returned
 * orders go through broadcast: it first hands the order by offer to a driver who has a priority
 * ticket on, owes no fee, is not busy and has not released it; otherwise it sends the listing to
 * every logged-in driver for whom visible holds. When a link ends, its Session leaves the list,
 * and the driver's session is cleared only if it still points to that Session.
 */
public class DispatchServer {
	public static final String APPCODE = "aefsdfsef";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

	static class Area { int id, dong, x, y; String name; District gu; }
	static class District { int id, index; String name; final List<Area> areas = new ArrayList<>(); }

	static class Driver {
		String phone, name, accName = "예시대리";
		int num, rState = 1, programFee = 3000, policyPopup, balance = 100000, misu, tickets = 2, ticketUsed;
		int gpsOnly, bohumKind;
		boolean attend = true, orderUse, prepareWork, stateChange = true, ticketOn, autoWait;
		boolean cardView = true, outsiderView = true, reOrderView = true, reservationView = true;
		int x, y, auto, view;
		int[] dest = new int[4];
		String[] memo;											// title, date, body
		final Set<Integer> readNotices = new HashSet<>();
		final Set<Integer> released = new HashSet<>();
		Session session;
	}

	static class Order {
		int id, cost, coAdd, cuAdd, percentFee = 20, ctype = 1, cupon, coId = 1, state, calls;
		Area from, to;
		String reservation = "-", cuName = "고객", cuTel = "01055556666", cancelText = "";
		boolean outsider, caba, free, offered, cancelRequested, byCentre, taksong, costUpdate;
		Driver holder, requester;
		LocalDateTime created = LocalDateTime.now(), accepted, done;
		int fee() { return cost * percentFee / 100; }
	}

	static class Ledger { String date, memo; int in, out, balance; }

	class Session implements Runnable {
		final Socket sock;
		Driver driver;
		boolean fixed;
		Session(Socket sock) { this.sock = sock; }

		void send(Object... fields) {
			StringBuilder sb = new StringBuilder();
			for (Object f : fields) {
				if (sb.length() > 0) sb.append('\t');
				String s = f instanceof Boolean ? ((Boolean) f ? "1" : "0") : String.valueOf(f);
				sb.append(s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
			}
			sb.append('\n');
			try {
				synchronized (this) {
					OutputStream out = sock.getOutputStream();
					out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try { sock.close(); } catch (IOException e) { }
		}

		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.isEmpty()) continue;
					received.add(line);
					String[] f = split(line);
					synchronized (DispatchServer.this) {
						try {
							handle(this, Integer.parseInt(f[0]), f);
						} catch (RuntimeException e) {
							System.err.println("dispatch: bad packet " + line + " : " + e);
						}
					}
				}
			} catch (IOException e) {
				// link closed
			} finally {
				synchronized (DispatchServer.this) {
					sessions.remove(this);
					if (driver != null && driver.session == this) driver.session = null;
				}
				close();
			}
		}
	}

	private final int port;
	private ServerSocket listener;
	private final List<Session> sessions = new ArrayList<>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<>());
	final Map<String, Driver> drivers = new LinkedHashMap<>();
	final List<District> districts = new ArrayList<>();
	final Map<Integer, Area> areas = new LinkedHashMap<>();
	final Map<Integer, Order> orders = new LinkedHashMap<>();
	final Map<String, List<Ledger>> ledgers = new LinkedHashMap<>();
	final Map<Integer, String[]> notices = new LinkedHashMap<>();		// id -> title, body, date
	final Map<Integer, Object[]> board = new LinkedHashMap<>();		// id -> type, title, body, author phone, name
	final String[][] cancelTypes = { { "1", "고객취소" }, { "2", "연락두절" }, { "3", "기사사정" }, { "4", "기타" } };
	final String[][] shuttleSites = { { "순환차량 운행표", "http://127.0.0.1:8080/site/shuttle" }, { "심야 순환차량", "http://127.0.0.1:8080/site/night" },
			{ "순환차량 위치", "http://127.0.0.1:8080/site/route" } };
	final String[][] mapSites = { { "지도 검색", "http://127.0.0.1:8080/site/map" } };
	String centreTel = "0535550000";
	int minVersion = 184, reOrderTime = 12, maxList = 10, doneDelay = 0;
	int nextOrder = 1001, nextNotice = 1, nextBoard = 1, nextDriver = 101;

	public DispatchServer(int port) {
		this.port = port;
		String[][] gu = { { "중구", "동인동", "35.870", "128.603", "삼덕동", "35.866", "128.607" },
				{ "동구", "신암동", "35.882", "128.622", "효목동", "35.878", "128.641" },
				{ "남구", "대명동", "35.845", "128.590", "봉덕동", "35.844", "128.603" },
				{ "북구", "침산동", "35.888", "128.584", "산격동", "35.895", "128.600" },
				{ "수성구", "범어동", "35.859", "128.627", "만촌동", "35.868", "128.643" },
				{ "달서구", "상인동", "35.817", "128.540", "월성동", "35.827", "128.523" } };
		for (int g = 0; g < gu.length; g++) {
			District d = new District();
			d.id = 10 + g;
			d.index = g + 1;
			d.name = gu[g][0];
			districts.add(d);
			for (int a = 0; a < 2; a++) {
				Area ar = new Area();
				ar.id = areas.size() + 1;
				ar.dong = 2700 + ar.id;
				ar.name = gu[g][1 + a * 3];
				ar.y = (int) Math.round((Double.parseDouble(gu[g][2 + a * 3]) - 33) * 1e6);
				ar.x = (int) Math.round((Double.parseDouble(gu[g][3 + a * 3]) - 125) * 1e6);
				ar.gu = d;
				d.areas.add(ar);
				areas.put(ar.id, ar);
			}
		}
		addDriver("01012345678", "김기사");
		addDriver("01098765432", "이기사");
		Object[] post = { 5, "운행 안내", "야간 운행 시 안전에 유의하세요.", "", "센터" };
		board.put(nextBoard++, post);
	}

	public synchronized Driver addDriver(String phone, String name) {
		Driver d = new Driver();
		d.phone = phone;
		d.name = name;
		d.num = nextDriver++;
		drivers.put(phone, d);
		ledger(d, "이월", 0, 0);
		return d;
	}

	public void start() throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("ddriver.server", "127.0.0.1")));
		Thread t = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Session s = new Session(listener.accept());
					synchronized (this) { sessions.add(s); }
					Thread r = new Thread(s, "dispatch-session");
					r.setDaemon(true);
					r.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "dispatch-accept");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		try { if (listener != null) listener.close(); } catch (IOException e) { }
		List<Session> all;
		synchronized (this) { all = new ArrayList<>(sessions); }
		for (Session s : all) s.close();
	}

	public int getPort() { return listener != null ? listener.getLocalPort() : port; }

	/** Every line received from the app so far, as sent. */
	public List<String> received() {
		synchronized (received) { return new ArrayList<>(received); }
	}

	/** Board post id as the web stand-in shows its detail: title, author name, body, author phone; null if none. */
	public synchronized String[] boardPost(int id) {
		Object[] b = board.get(id);
		return b == null ? null : new String[] { (String) b[1], (String) b[4], (String) b[2], (String) b[3] };
	}

	/**
	 * Month rows of a driver's year as the web stand-in shows them, months in order: month (yyyy-MM),
	 * done orders, their fares, paid in, program fee paid, insurance fee (none here). Orders count in
	 * the month they came in and the ledger by its dates, as in the history (5018).
	 */
	public synchronized List<Object[]> monthRows(String phone, String year) {
		Map<String, int[]> months = new TreeMap<>();
		for (Order o : orders.values()) {
			String month = o.created.format(MONTH);
			if (o.holder == null || !o.holder.phone.equals(phone) || o.state != 6 || !month.startsWith(year)) continue;
			int[] r = months.computeIfAbsent(month, k -> new int[4]);
			r[0]++;
			r[1] += o.cost;
		}
		for (Ledger l : ledgers.getOrDefault(phone, Collections.emptyList())) {
			String month = l.date.substring(0, 4) + "-" + l.date.substring(4, 6);
			if (!month.startsWith(year)) continue;
			int[] r = months.computeIfAbsent(month, k -> new int[4]);
			r[2] += l.in;
			if (l.memo.startsWith("프로그램")) r[3] += l.out;
		}
		List<Object[]> rows = new ArrayList<>();
		for (Map.Entry<String, int[]> e : months.entrySet())
			rows.add(new Object[] { e.getKey(), e.getValue()[0], e.getValue()[1], e.getValue()[2], e.getValue()[3], 0 });
		return rows;
	}

	static String[] split(String line) {
		List<String> out = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t') { out.add(sb.toString()); sb.setLength(0); }
			else if (c == '\\' && i + 1 < line.length()) {
				char e = line.charAt(++i);
				sb.append(e == 't' ? '\t' : e == 'n' ? '\n' : e == 'r' ? '\r' : e);
			} else sb.append(c);
		}
		out.add(sb.toString());
		return out.toArray(new String[0]);
	}

	static int num(String[] f, int i) { return Integer.parseInt(f[i].trim()); }

	// ---------------------------------------------------------------- packets from the app

	void handle(Session s, int cmd, String[] f) {
		if (cmd == 1000) { login(s, f); return; }
		Driver d = s.driver;
		if (d == null) return;								// nothing but login before login
		Order o = f.length > 1 && isOrderCmd(cmd) ? orders.get(num(f, 1)) : null;
		boolean mine = o != null && o.holder == d;
		switch (cmd) {
		case 3000: s.send(3000); break;
		case 3500:
		case 3501: {
			d.x = num(f, 1);
			d.y = num(f, 2);
			if (cmd == 3501) { d.auto = num(f, 3); d.view = num(f, 4); }
			Area a = nearest(d.x, d.y);
			int flag = a != null && !s.fixed ? 2 : 1;
			if (a != null) s.fixed = true;
			s.send(cmd, flag, d.x, d.y, a == null ? "" : "대구 " + a.gu.name + " " + a.name);
		}	break;
		case 1031: sendOpenOrders(s); break;
		case 1041: d.cardView = num(f, 2) != 0; break;
		case 1042: d.outsiderView = num(f, 2) != 0; break;
		case 1043: d.reOrderView = num(f, 2) != 0; break;
		case 1044: d.reservationView = num(f, 2) != 0; break;
		case 11:
			if (o == null || o.holder != null || o.state != 0 || d.programFee > 0) s.send(4003, num(f, 1), 1, 1);
			else if (busy(d)) s.send(4003, o.id, 14, 0);
			else offer(o, d, false);
			break;
		case 3:
			if (mine && o.offered) {
				o.offered = false;
				o.state = 4;
				o.accepted = LocalDateTime.now();
				s.send(detail(o, true));
				if (o.caba && o.requester != null && o.requester.session != null)
					o.requester.session.send(5005, "출발지", o.from.name, "도착지", o.to.name, "지원기사", d.name,
							"기사연락처", d.phone, "센터연락처", centreTel);
			} else if (o != null) s.send(4005, o.id);
			break;
		case 9:
			if (mine && o.offered) {
				o.holder = null;
				o.offered = false;
				d.released.add(o.id);
				s.send(5007, o.id);
				broadcast(o);
			} else s.send(5007, num(f, 1));
			break;
		case 5:  if (mine) s.send(detail(o, !o.offered)); break;
		case 4:
			if (mine && (o.state == 4 || o.state == 5)) {
				o.state = 6;
				o.done = LocalDateTime.now();
				if (o.cupon == 3 || o.cupon == 4) ledger(d, "오더 " + o.id + " 충전", o.cost, 0);
				if (o.coAdd > 0) ledger(d, "오더 " + o.id + " 회사지원금", o.coAdd, 0);
				ledger(d, "오더 " + o.id + " 수수료", 0, o.fee());
				s.send(4, 1);
			} else s.send(10001, "완료처리를 할 수 없는 상태입니다.");
			break;
		case 14:
			if (mine && o.cupon == 1) { o.cupon = 0; s.send(14, 1); }
			else s.send(14, 0);
			break;
		case 1033: if (o != null) o.calls++; break;
		case 5010:
			if (mine && o.state == 4) { o.state = 5; s.send(5010, o.id); }
			else s.send(10001, "대기요청을 할 수 없는 상태입니다.");
			break;
		case 1025:
			if (mine && (o.state == 4 || o.state == 5) && !o.cancelRequested) {
				o.cancelRequested = true;
				o.cancelText = f[3];
				s.send(1025, 1, "취소요청이 접수되었습니다. 센터 확인 후 처리됩니다.");
			} else s.send(1025, 0, "취소요청을 할 수 없는 상태입니다.");
			break;
		case 1002: {
			List<Object> out = new ArrayList<>();
			int n = 0;
			for (Order x : orders.values())
				if (x.holder == d && !x.offered && x.state >= 4 && x.state <= 7) { n++; addOrder(out, x, d); }
			out.add(0, n);
			out.add(0, 1002);
			s.send(out.toArray());
		}	break;
		case 1022: {
			int[] dest = { num(f, 1), num(f, 2), num(f, 3), num(f, 4) };
			boolean none = true, known = true;
			StringBuilder names = new StringBuilder();
			for (int id : dest) {
				if (id == 0) continue;
				none = false;
				Area a = areaByDong(id);
				if (a == null) known = false;
				else names.append(names.length() > 0 ? ", " : "").append(a.name);
			}
			if (none) { d.dest = dest; s.send(1022, 2, "퇴근콜이 해제되었습니다."); }
			else if (!known) s.send(1022, 0, "알 수 없는 지역이 있습니다.");
			else { d.dest = dest; s.send(1022, 1, "퇴근콜이 등록되었습니다. [" + names + "]"); }
		}	break;
		case 1028: {
			List<Object> out = new ArrayList<>();
			out.add(1028);
			District g = null;
			for (District x : districts) if (x.id == num(f, 1)) g = x;
			out.add(g == null ? 0 : g.areas.size());
			if (g != null) for (Area a : g.areas) { out.add(a.id); out.add(a.name); out.add(a.dong); }
			s.send(out.toArray());
		}	break;
		case 2003: d.readNotices.add(num(f, 1)); break;
		case 3400: d.autoWait = true; break;
		case 3410: d.autoWait = false; break;
		case 3401: break;
		case 3600: s.send(3600, d.ticketOn ? 1 : 0, d.tickets, d.ticketUsed, ""); break;
		case 3601:
			if (d.ticketOn) s.send(3601, "이미 우선배차를 사용중입니다.");
			else if (d.tickets <= 0) s.send(3601, "사용가능한 티켓이 없습니다.");
			else { d.tickets--; d.ticketUsed++; d.ticketOn = true; s.send(3601, "우선배차를 시작합니다."); }
			break;
		case 3602:
			d.ticketOn = false;
			s.send(3602, num(f, 1) == 1 ? "배차되어 우선배차가 종료되었습니다." : "우선배차를 중지하였습니다.");
			break;
		case 5006: {
			int accept = 0;
			for (Order x : orders.values()) if (x.holder == d && !x.caba && (x.state == 4 || x.state == 5)) accept++;
			s.send(5006, d.misu, accept);
		}	break;
		case 3200:
			s.send(3200, 7, "기사명", d.name, "기사번호", d.num, "전화번호", d.phone, "근무상태", d.rState == 1 ? "근무" : "휴무",
					"소속", d.accName, "잔액", String.format("%,d원", balance(d)), "우선배차", d.tickets + "개");
			break;
		case 3001: report(s, d); break;
		case 5018: history(s, d, num(f, 1), num(f, 2)); break;
		case 5008: {
			List<Object> out = new ArrayList<>();
			int n = 0;
			for (Ledger l : ledgers.get(d.phone)) {
				int day = Integer.parseInt(l.date.substring(0, 8));
				if (day < num(f, 1) || day > num(f, 2) || (num(f, 3) == 2 && !l.memo.startsWith("오더"))) continue;
				n++;
				Collections.addAll(out, l.date, l.memo, l.in, l.out, l.balance);
			}
			out.add(0, n);
			out.add(0, 5008);
			s.send(out.toArray());
		}	break;
		case 6000: {
			List<Object> out = new ArrayList<>();
			int n = 0;
			for (Order x : orders.values()) {
				if (x.holder != d || x.state < 6 || x.created.getYear() != num(f, 1)) continue;
				n++;
				Collections.addAll(out, x.state == 6 ? "완료" : "취소", x.from.name, x.to.name, x.cost);
			}
			out.add(0, n);
			out.add(0, 6000);
			s.send(out.toArray());
		}	break;
		case 5020:
			if (d.memo == null) s.send(10001, "받은 쪽지가 없습니다.");
			else s.send(5020, d.memo[0], d.memo[1], d.memo[2]);
			break;
		case 5025: {
			int cur = num(f, 1);
			if (d.programFee > 0) s.send(5025, 20, d.rState, "프로그램 사용료 미납으로 프로그램을 종료합니다.");
			else if (!d.stateChange || cur != d.rState || (cur != 1 && cur != 3)) s.send(5025, 1, d.rState, "상태를 변경할 수 없습니다.");
			else {
				d.rState = cur == 1 ? 3 : 1;
				s.send(5025, 0, d.rState, "[" + (d.rState == 1 ? "근무" : "휴무") + "] 상태로 변경되었습니다.");
			}
		}	break;
		case 5031: s.send(5031, d.programFee, d.rState, d.rState, "프로그램 사용료가 결제되지 않았습니다."); break;
		case 5026:
		case 5027: {
			String[][] sites = cmd == 5026 ? shuttleSites : mapSites;
			List<Object> out = new ArrayList<>();
			Collections.addAll(out, cmd, sites.length);
			for (String[] x : sites) Collections.addAll(out, x[0], x[1]);
			s.send(out.toArray());
		}	break;
		case 5012: {
			List<Object> out = new ArrayList<>();
			Collections.addAll(out, 5012, board.size());
			for (Map.Entry<Integer, Object[]> e : board.entrySet()) {
				Object[] b = e.getValue();
				Collections.addAll(out, e.getKey(), b[0], d.phone.equals(b[3]) ? 1 : 0, b[1], b[4]);
			}
			s.send(out.toArray());
		}	break;
		case 5015: {
			int id = num(f, 1);
			Object[] b = board.get(id);
			if (id != 0 && (b == null || !d.phone.equals(b[3]))) { s.send(10001, "수정할 수 없는 글입니다."); break; }
			if (id == 0) id = nextBoard++;
			board.put(id, new Object[] { num(f, 2), f[4], f[5], d.phone, d.name });
			s.send(5015, b == null ? 0 : 1, id, num(f, 2), 1, f[4], d.name);
		}	break;
		case 5017: {
			Object[] b = board.get(num(f, 1));
			boolean ok = b != null && d.phone.equals(b[3]);
			if (ok) board.remove(num(f, 1));
			s.send(5017, ok ? 0 : 1, num(f, 1));
		}	break;
		case 5005: {
			Order x = newOrder(areaByName(f[1]), areaByName(f[2]), 10000);
			x.caba = true;
			x.requester = d;
			broadcast(x);
		}	break;
		case 5003: {
			Order x = newOrder(areaByName(f[1]), areaByName(f[2]), 0);
			x.holder = d;
			x.state = 4;
			x.accepted = LocalDateTime.now();
		}	break;
		default:
			System.err.println("dispatch: unknown command " + cmd);
		}
	}

	static boolean isOrderCmd(int cmd) {
		return cmd == 11 || cmd == 3 || cmd == 9 || cmd == 5 || cmd == 4 || cmd == 14 || cmd == 1033 || cmd == 5010 || cmd == 1025;
	}

	void login(Session s, String[] f) {
		Driver d = drivers.get(f[1]);
		if (!APPCODE.equals(f[3])) { s.send(1000, 1, "접속거부", "등록되지 않은 프로그램입니다."); return; }
		if (num(f, 4) < minVersion) { s.send(1000, 2, "업데이트", "새 버전이 있습니다."); return; }
		if (d == null) { s.send(1000, 1, "접속거부", "등록되지 않은 기사입니다. (" + f[1] + ")"); return; }
		if (d.session != null && d.session != s) d.session.close();
		d.session = s;
		s.driver = d;
		String title = "안내", body = d.name + " 기사님 환영합니다.";
		if (!d.attend) { title = "출근확인"; body = "출근 처리되지 않았습니다. 센터에 문의하세요."; }
		else if (d.orderUse) { title = "근무상태아님"; body = "근무상태가 아니므로 오더를 받을 수 없습니다."; }
		s.send(1000, 0, title, body, d.attend, d.orderUse, d.prepareWork, d.stateChange, d.rState, maxList, reOrderTime,
				d.gpsOnly, d.policyPopup, d.programFee, d.bohumKind, d.accName);
		List<Object> gu = new ArrayList<>();
		gu.add(districts.size());
		for (District g : districts) Collections.addAll(gu, g.id, g.name);
		List<Object> list = new ArrayList<>(gu);
		list.add(0, 1010);
		s.send(list.toArray());
		gu.add(0, 1011);
		s.send(gu.toArray());
		List<Object> ct = new ArrayList<>();
		Collections.addAll(ct, 1012, cancelTypes.length);
		for (String[] c : cancelTypes) Collections.addAll(ct, c[0], c[1]);
		s.send(ct.toArray());
		if (f.length > 6 && num(f, 6) != 0) sendOpenOrders(s);		// a reconnect gets the list at once
	}

	void sendOpenOrders(Session s) {
		for (Order o : orders.values())
			if (visible(o, s.driver)) s.send(orderPacket(o, s.driver));
		for (Map.Entry<Integer, String[]> e : notices.entrySet())
			if (!s.driver.readNotices.contains(e.getKey())) s.send(2003, e.getKey(), e.getValue()[0], e.getValue()[1], e.getValue()[2]);
		s.send(1001);
	}

	boolean visible(Order o, Driver d) {
		if (o.state != 0 || o.holder != null) return false;
		if (o.cupon == 1 && !d.cardView) return false;
		if (o.outsider && !d.outsiderView) return false;
		if (!"-".equals(o.reservation) && !d.reservationView) return false;
		return d.reOrderView || !d.released.contains(o.id);
	}

	boolean busy(Driver d) {
		for (Order x : orders.values())
			if (x.holder == d && !x.caba && (x.offered || x.state == 4 || x.state == 5)) return true;
		return false;
	}

	/** Offers the order to the driver: he sees the detail with a countdown; the others lose it. */
	void offer(Order o, Driver d, boolean byCentre) {
		o.holder = d;
		o.offered = true;
		o.byCentre = byCentre;
		for (Session x : new ArrayList<>(sessions))
			if (x.driver != null) x.send(4002, o.id);
		if (byCentre) d.session.send(5032, o.cost, o.from.name, o.to.name);
		d.session.send(detail(o, false));
	}

	/** A new or returned order goes to every driver who may see it, unless a ticket holder gets it first. */
	void broadcast(Order o) {
		for (Driver d : drivers.values()) {
			if (!o.caba && d.ticketOn && d.session != null && d.programFee == 0 && !busy(d) && !d.released.contains(o.id)) {
				offer(o, d, true);
				return;
			}
		}
		for (Session x : new ArrayList<>(sessions))
			if (x.driver != null && visible(o, x.driver)) x.send(orderPacket(o, x.driver));
	}

	Order newOrder(Area from, Area to, int cost) {
		Order o = new Order();
		o.id = nextOrder++;
		o.from = from == null ? areas.get(1) : from;
		o.to = to == null ? o.from : to;
		o.cost = cost;
		orders.put(o.id, o);
		return o;
	}

	Object[] orderPacket(Order o, Driver d) {
		List<Object> out = new ArrayList<>();
		out.add(2001);
		addOrder(out, o, d);
		return out.toArray();
	}

	void addOrder(List<Object> out, Order o, Driver d) {
		int total = o.cost + o.coAdd + o.cuAdd;
		String cmemo = String.format("%03d", total / 10);
		int state = o.state == 0 ? ("-".equals(o.reservation) ? 0 : 1) : o.state;
		Collections.addAll(out, o.id, state, o.from.x, o.from.y, o.from.gu.name + " " + o.from.name, o.to.gu.name + " " + o.to.name,
				cmemo, o.cost, o.coAdd, o.cuAdd, o.percentFee, o.ctype, o.cupon, o.coId, o.to.dong, o.from.gu.index,
				o.caba, o.outsider, o.free, (float) Math.max(0, distance(d.x, d.y, o.from.x, o.from.y)));
	}

	Object[] detail(Order o, boolean my) {
		int doneLeft = o.accepted == null ? doneDelay
				: Math.max(0, doneDelay - (int) java.time.Duration.between(o.accepted, LocalDateTime.now()).getSeconds());
		Driver d = o.holder;
		return new Object[] { my ? 5 : 11, o.id, my, o.caba, o.offered ? 0 : o.state, o.cupon, 0, o.cost, o.coAdd, o.cuAdd,
				o.percentFee, o.fee(), o.reservation, o.from.gu.name + " " + o.from.name, o.to.gu.name + " " + o.to.name,
				o.from.x, o.from.y, o.to.x, o.to.y, "전화", o.ctype, 0, 0, o.cuName, "예시대리", centreTel, o.cuTel, "",
				o.created.format(DateTimeFormatter.ofPattern("HH:mm")), (int) distance(d.x, d.y, o.from.x, o.from.y),
				0, o.cupon == 1 ? "카드결제" : "", doneLeft, o.cancelRequested ? 1 : 0, o.costUpdate, o.taksong ? 1 : 0, o.byCentre ? 2 : 1, 0 };
	}

	/** Metres between two points in the app's units (micro-degrees from 125°E / 33°N); -1 without a position. */
	static double distance(int x1, int y1, int x2, int y2) {
		if (x1 <= 0 || y1 <= 0 || x2 <= 0 || y2 <= 0) return -1;
		double lat = Math.toRadians(33 + (y1 + y2) / 2e6);
		double dx = (x2 - x1) * 1e-6 * 111320 * Math.cos(lat), dy = (y2 - y1) * 1e-6 * 110574;
		return Math.sqrt(dx * dx + dy * dy);
	}

	Area nearest(int x, int y) {
		Area best = null;
		for (Area a : areas.values())
			if (distance(x, y, a.x, a.y) >= 0 && (best == null || distance(x, y, a.x, a.y) < distance(x, y, best.x, best.y))) best = a;
		return best;
	}

	Area areaByDong(int dong) {
		for (Area a : areas.values()) if (a.dong == dong) return a;
		return null;
	}

	Area areaByName(String s) {
		for (Area a : areas.values())
			if (s.trim().equals(String.valueOf(a.id)) || s.contains(a.name)) return a;
		return null;
	}

	void ledger(Driver d, String memo, int in, int out) {
		List<Ledger> list = ledgers.computeIfAbsent(d.phone, k -> new ArrayList<>());
		Ledger l = new Ledger();
		l.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd HH:mm"));
		l.memo = memo;
		l.in = list.isEmpty() ? d.balance : in;
		l.out = out;
		l.balance = (list.isEmpty() ? 0 : list.get(list.size() - 1).balance) + l.in - out;
		list.add(l);
	}

	int balance(Driver d) {
		List<Ledger> list = ledgers.get(d.phone);
		return list.get(list.size() - 1).balance;
	}

	/** Today: cash, card, mileage/charge, total, done count, fee, company support, profit, cancel count, paid in, balance. */
	void report(Session s, Driver d) {
		int[] r = new int[11];
		LocalDate today = LocalDate.now();
		for (Order o : orders.values()) {
			if (o.holder != d || o.created.toLocalDate().compareTo(today) != 0) continue;
			if (o.state == 7) { r[8]++; continue; }
			if (o.state != 6) continue;
			r[o.cupon == 0 ? 0 : o.cupon == 1 ? 1 : 2] += o.cost;
			r[3] += o.cost;
			r[4]++;
			r[5] += o.fee();
			r[6] += o.coAdd;
		}
		r[7] = r[3] - r[5];
		for (Ledger l : ledgers.get(d.phone)) if (l.date.startsWith(today.format(DAY))) r[9] += l.in;
		r[10] = balance(d);
		Object[] out = new Object[13];
		out[0] = 3001;
		out[1] = 11;
		for (int i = 0; i < 11; i++) out[i + 2] = r[i];
		s.send(out);
	}

	void history(Session s, Driver d, int from, int to) {
		int cash = 0, cnt = 0, sum = 0, in = 0, fee = 0, server = 0;
		for (Order o : orders.values()) {
			int day = Integer.parseInt(o.created.format(DAY));
			if (o.holder != d || o.state != 6 || day < from || day > to) continue;
			cnt++;
			sum += o.cost;
			fee += o.fee();
			if (o.cupon == 0) cash += o.cost;
		}
		for (Ledger l : ledgers.get(d.phone)) {
			int day = Integer.parseInt(l.date.substring(0, 8));
			if (day < from || day > to) continue;
			in += l.in;
			if (l.memo.startsWith("프로그램")) server += l.out;
		}
		s.send(5018, cash, cnt, sum, in, sum - fee, fee, server, d.name, d.num, 0, 0);
	}

	// ---------------------------------------------------------------- centre console

	/** Runs one console command (as typed on stdin) and returns what it printed. */
	public synchronized String command(String line) {
		String[] w = line.trim().split("\\s+", 3);
		String rest = w.length > 2 ? w[2] : "";
		String[] text = (w.length > 1 ? (w[1] + (rest.isEmpty() ? "" : " " + rest)) : "").split("\\|", -1);
		try {
			Order o = w.length > 1 && w[1].matches("\\d+") ? orders.get(Integer.parseInt(w[1])) : null;
			switch (w[0]) {
			case "order": {
				String[] a = line.trim().split("\\s+");
				Order x = newOrder(areaByName(a[1]), areaByName(a[2]), Integer.parseInt(a[3]));
				for (int i = 4; i < a.length; i++) {
					if (a[i].equals("card")) x.cupon = 1;
					else if (a[i].equals("outsider")) x.outsider = true;
					else if (a[i].equals("free")) x.free = true;
					else if (a[i].equals("caba")) x.caba = true;
					else if (a[i].equals("taksong")) x.taksong = true;
					else if (a[i].equals("costupdate")) x.costUpdate = true;
					else if (a[i].startsWith("add=")) x.coAdd = Integer.parseInt(a[i].substring(4));
					else if (a[i].matches("\\d\\d:\\d\\d")) x.reservation = a[i];
				}
				broadcast(x);
				return "order " + x.id;
			}
			case "remove":
			case "cancel":
			case "done":
			case "state": {
				if (o == null) return "no order " + w[1];
				Session h = o.holder == null ? null : o.holder.session;
				if (w[0].equals("done")) {
					o.state = 6;
					o.done = LocalDateTime.now();
					if (h != null) h.send(5009, o.id);
					return "done " + o.id;
				}
				if (w[0].equals("state")) {
					o.state = Integer.parseInt(rest);
					if (h != null) h.send(5011, o.id, o.state, o.cupon, o.cost, o.coAdd);
					return "state " + o.id + " " + o.state;
				}
				boolean open = o.holder == null;
				if (o.offered) {								// the offer ends with the order
					o.offered = false;
					o.holder = null;
				}
				if (w[0].equals("cancel")) { o.state = 7; o.cancelText = rest.isEmpty() ? "고객이 오더를 취소하였습니다." : rest; }
				else orders.remove(o.id);
				if (h != null) h.send(w[0].equals("cancel") ? new Object[] { 4004, o.id, o.cancelText } : new Object[] { 4005, o.id });
				if (open) for (Session x : new ArrayList<>(sessions)) if (x.driver != null) x.send(4002, o.id);
				return w[0] + " " + o.id;
			}
			case "assign": {
				Driver d = drivers.get(rest);
				if (o == null || d == null || d.session == null || o.holder != null) return "cannot assign";
				if (d.programFee > 0) return "cannot assign: the driver owes the program fee";
				offer(o, d, true);
				return "offered " + o.id + " to " + d.phone;
			}
			case "notice": {
				int id = nextNotice++;
				notices.put(id, new String[] { text[0], text.length > 1 ? text[1] : "", LocalDateTime.now().format(STAMP) });
				for (Session x : new ArrayList<>(sessions))
					if (x.driver != null) x.send(2003, id, text[0], text.length > 1 ? text[1] : "", notices.get(id)[2]);
				return "notice " + id;
			}
			case "popup":
				return push("*", 6, text[0], text.length > 1 ? text[1] : "", LocalDateTime.now().format(STAMP));
			case "memo":
			case "toast":
			case "alert":
			case "notify":
			case "raw": {
				String[] t = rest.split("\\|", -1);
				String[] p = new String[3];
				for (int i = 0; i < 3; i++) p[i] = i < t.length ? t[i] : "";
				if (w[0].equals("memo")) {
					for (Driver d : drivers.values())
						if (w[1].equals("*") || w[1].equals(d.phone)) d.memo = new String[] { p[0], LocalDateTime.now().format(STAMP), p[1] };
					return push(w[1], 5020, p[0], LocalDateTime.now().format(STAMP), p[1]);
				}
				if (w[0].equals("toast")) return push(w[1], 10001, rest);
				if (w[0].equals("alert")) return push(w[1], 10003, p[0], p[1], 0);
				if (w[0].equals("notify")) return push(w[1], 10002, p[0], p[1], p[2]);
				String c = t[0].trim().replaceFirst("^\\+?0*", "");		// as the app reads the number
				if (c.matches("1031|5025|5031")) return "refused: " + c + " is answered from the driver's state";
				return push(w[1], (Object[]) t);
			}
			case "driver": addDriver(w[1], rest.isEmpty() ? "기사" : rest); return "driver " + w[1];
			case "set": {
				Driver d = drivers.get(w[1]);
				String[] kv = rest.split("\\s+");
				if (d == null) return "no driver " + w[1];
				int v = kv[1].matches("-?\\d+") ? Integer.parseInt(kv[1]) : 0;
				switch (kv[0]) {
				case "attend": d.attend = v != 0; break;
				case "orderuse": d.orderUse = v != 0; break;
				case "prepare": d.prepareWork = v != 0; break;
				case "statechange": d.stateChange = v != 0; break;
				case "rstate": d.rState = v; break;
				case "policy": d.policyPopup = v; break;
				case "misu": d.misu = v; break;
				case "tickets": d.tickets = v; break;
				case "gpsonly": d.gpsOnly = v; break;
				case "bohum": d.bohumKind = v; break;
				case "accname": d.accName = kv[1]; break;
				case "charge": ledger(d, "충전", v, 0); break;
				default: return "unknown field " + kv[0];
				}
				return "set " + d.phone + " " + kv[0];
			}
			case "config": {
				int v = Integer.parseInt(rest);
				switch (w[1]) {
				case "minver": minVersion = v; break;
				case "reordertime": reOrderTime = v; break;
				case "maxlist": maxList = v; break;
				case "donedelay": doneDelay = v; break;
				default: return "unknown setting " + w[1];
				}
				return "config " + w[1] + " " + v;
			}
			case "list": {
				StringBuilder sb = new StringBuilder();
				for (Driver d : drivers.values())
					sb.append("driver ").append(d.phone).append(' ').append(d.name).append(d.session != null ? " online" : "")
							.append(" state ").append(d.rState).append(" balance ").append(balance(d)).append('\n');
				for (Order x : orders.values())
					sb.append("order ").append(x.id).append(' ').append(x.from.name).append(" -> ").append(x.to.name).append(' ')
							.append(x.cost).append(" state ").append(x.state).append(x.offered ? " offered" : "")
							.append(x.holder != null ? " " + x.holder.phone : "").append(x.cancelRequested ? " cancel-requested" : "").append('\n');
				for (Area a : areas.values())
					sb.append("area ").append(a.id).append(' ').append(a.gu.name).append(' ').append(a.name).append('\n');
				return sb.toString().trim();
			}
			case "help":
				return "order <from> <to> <cost> [card|outsider|free|caba|taksong|costupdate|add=N|HH:mm] ; remove|cancel|done <id> [text] ; state <id> <n>\n"
						+ "  (taksong: a consignment order, insurance photos on its detail when the driver's bohum is 21; costupdate: the fare is updated before done)\n"
						+ "assign <id> <phone> ; notice <title>|<body> ; popup <title>|<body> ; memo <phone|*> <title>|<body>\n"
						+ "  (no offer, by assign or request, to a driver who owes the program fee)\n"
						+ "toast <phone|*> <text> ; alert <phone|*> <title>|<body> ; notify <phone|*> <title>|<sub>|<body>\n"
						+ "raw <phone|*> <cmd>|<field>|... (not 1031, 5025, 5031: answered from the driver's state) ; driver <phone> <name> ; set <phone> <field> <value> ; config <key> <n> ; list";
			default:
				return "unknown command (help)";
			}
		} catch (RuntimeException e) {
			return "error: " + e;
		}
	}

	private String push(String who, Object... fields) {
		int n = 0;
		for (Session x : new ArrayList<>(sessions))
			if (x.driver != null && (who.equals("*") || who.equals(x.driver.phone))) { x.send(fields); n++; }
		return "sent to " + n;
	}

	public static void main(String[] args) throws IOException {
		DispatchServer server = new DispatchServer(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
		server.start();
		System.out.println("dispatch stand-in on 127.0.0.1:" + server.getPort() + " (help for commands)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().equals("quit")) break;
			if (!line.trim().isEmpty()) System.out.println(server.command(line));
		}
		server.stop();
	}
}
