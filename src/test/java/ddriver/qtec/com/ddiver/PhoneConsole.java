/*
 * Drives the app by hand from standard input under Robolectric. run starts the dispatch, web and
 * FTP stubs, launches the app, and then reads one command per line and hands it to the inherited
 * Phone helpers. After a command, settle lets the app run and print shows the top screen. print
 * walks the topmost window through describe, which keeps only visible text, inputs, lists and
 * clickable views that have an id. The toasts field carries over between prints, so a toast is
 * reported once.
 */
package ddriver.qtec.com.ddiver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import ddriver.qtec.com.ddiver.manager.AppManager;
import stub.dispatch.DispatchServer;
import stub.ftp.FtpStub;
import stub.web.WebServer;

/**
 * Runs the app as a phone does, against the stand-in servers, with a person at the keyboard
 * (scripts/start.sh). Robolectric plays the phone: it starts the launcher activity from the
 * manifest, follows the activities and services the app starts, and grants what the person
 * allows. After each command it prints the screen on top; the commands are listed by "help".
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneConsole extends Phone {
	/**
	 * Printed once at start and again for any unknown command word; the arguments in brackets are
	 * optional.
	 */
	static final String HELP = "grant | tap <id> [row] | type <id> <text> | back | wait [s] | gps [lat lon] | server <command> | screen | quit";

	/**
	 * Count of toasts already reported by print, so a toast shown earlier is not printed again on
	 * the next screen.
	 */
	private int toasts;

	public static void main(String[] args) {
		// Runs this class through JUnitCore so a script can start it as a plain program; the exit
		// code is 0 only when run passed.
		System.exit(new JUnitCore().run(PhoneConsole.class).wasSuccessful() ? 0 : 1);
	}

	/** Starts the three stand-ins on loopback and points the app at them; board details and month stats come from the dispatch stand-in. */
	public static DispatchServer startServers(int dispatchPort, int webPort, int ftpPort, File photoDir) throws Exception {
		// The host comes from ddriver.server, defaulting to loopback, and is written back so later
		// readers such as run and the tests see the same value even when it was unset.
		String host = System.getProperty("ddriver.server", "127.0.0.1");
		System.setProperty("ddriver.server", host);
		DispatchServer dispatch = new DispatchServer(dispatchPort);
		dispatch.start();
		WebServer web = new WebServer(webPort, photoDir);
		// The web server answers board and month requests through method references into the
		// dispatch server, so both serve one set of data.
		web.useBoard(dispatch::boardPost);
		web.useMonths(dispatch::monthRows);
		web.start();
		new FtpStub(ftpPort, photoDir).start();
		// Built from the same host and the web server's own port; the tests read this property to
		// reach the web stub.
		System.setProperty("ddriver.web", "http://" + host + ":" + web.getPort());
		return dispatch;
	}

	@Test
	public void run() throws Exception {
		// The dispatch stub listens on the app's own AppManager.PORT, and photos go to a KBBohum
		// directory under the system temp directory.
		DispatchServer dispatch = startServers(AppManager.PORT, 8080, 40020, new File(System.getProperty("java.io.tmpdir"), "KBBohum"));
		String host = System.getProperty("ddriver.server");
		System.out.println("phone " + PHONE + "; dispatch " + host + ":" + AppManager.PORT + ", web " + System.getProperty("ddriver.web") + ", FTP " + host + ":40020\n" + HELP);
		// The first settle prints the launch screen before any input is read.
		launch();
		settle(300);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			// The line is split into at most three words so the text of "type" keeps its spaces:
			// "type et_a hello world" gives w[2] = "hello world".
			String[] w = line.trim().split("\\s+", 3);
			// Blank lines and lines starting with # are skipped, so a script fed to standard input
			// can carry comments.
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			System.out.println("> " + line.trim());
			try {
				switch (w[0]) {
				case "quit": return;
				case "grant": grant(); break;
				// Without a row the row is -1, which taps the view itself; "tap lv_items_price 0"
				// taps row 0.
				case "tap": tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : -1); break;
				case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
				case "back": back(); break;
				// The seconds may be fractional: "wait 2.5" runs 2500 ms. continue skips the extra
				// 300 ms settle because this settle already printed.
				case "wait": settle((long) (1000 * (w.length > 1 ? Double.parseDouble(w[1]) : 1))); continue;
				// Both coordinates must be given; with only one, both defaults are used.
				case "gps": gps(w.length > 2 ? Double.parseDouble(w[1]) : 35.8700, w.length > 2 ? Double.parseDouble(w[2]) : 128.6030); break;
				// substring(6) drops the word "server", so "server list" sends "list" to the
				// dispatch stub and prints its reply.
				case "server": System.out.println(dispatch.command(line.trim().substring(6).trim())); break;
				// Does nothing itself; the settle after the switch prints the screen.
				case "screen": break;
				default: System.out.println(HELP); continue;
				}
			} catch (RuntimeException e) {
				// A bad command, such as "tap" with no id (ArrayIndexOutOfBoundsException) or a
				// non-numeric row, is printed and the session goes on to settle.
				System.out.println("! " + e);
			}
			settle(300);
		}
	}

	/** Lets the app's threads work for millis of real time while the main looper runs, then shows the screen. */
	void settle(long millis) throws InterruptedException {
		// Exceptions thrown by the app while it runs are printed with their stack trace and not
		// rethrown, so the console survives and print still runs.
		try {
			run(millis);
		} catch (RuntimeException e) {
			System.out.println("! app threw " + e);
			e.printStackTrace(System.out);
		}
		print();
	}


	void print() {
		StringBuilder sb = new StringBuilder("=== ");
		sb.append(stack.isEmpty() ? "(no screen)" : top().getClass().getSimpleName() + (top().isFinishing() ? " (finishing)" : ""));
		// Anonymous dialog classes have an empty simple name, so the full class name is shown
		// instead.
		for (Dialog d : dialogs()) sb.append(" + ").append(d.getClass().getSimpleName().isEmpty() ? d.getClass().getName() : d.getClass().getSimpleName());
		// Only the latest popup window is checked.
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		if (p != null && p.isShowing()) sb.append(" + popup");
		List<View> w = windows();
		// Only the last entry of windows() is described, so views under a dialog or popup are left
		// out.
		if (!w.isEmpty()) describe(w.get(w.size() - 1), sb.append('\n'));
		// Comparing against toasts prints a toast only when the count has grown, and then only the
		// latest text even if several appeared.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.print(sb);
	}

	static void describe(View v, StringBuilder sb) {
		// Returning here also skips the whole subtree of a hidden view.
		if (!v.isShown()) return;
		String id = idName(v);
		// A list shows only its row count; its child rows are still walked by the recursion below,
		// since an AdapterView is a ViewGroup.
		if (v instanceof AdapterView) sb.append("  list ").append(id).append(": ").append(((AdapterView<?>) v).getCount()).append(" rows (tap ").append(id).append(" <row>)\n");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0 || v instanceof EditText || v.isClickable() && id != null) {
			sb.append("  ");
			// An enabled button btn_ok with text OK prints "  [btn_ok] OK". An EditText without a
			// clickable id is shown in braces, and plain text is only indented.
			if (v.isClickable() && id != null) sb.append('[').append(id).append(v.isEnabled() ? "] " : "] (disabled) ");
			else if (v instanceof EditText) sb.append('{').append(id).append("} ");
			// Newlines are replaced so that each view stays on one output line.
			if (v instanceof TextView) sb.append(((TextView) v).getText().toString().replace('\n', ' '));
			sb.append('\n');
		}
		if (v instanceof ViewGroup)
			for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) describe(((ViewGroup) v).getChildAt(n), sb);
	}
}
