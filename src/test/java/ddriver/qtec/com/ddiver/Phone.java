package ddriver.qtec.com.ddiver;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone that hosts the app under Robolectric, for the console (PhoneConsole) and the tests: it
 * starts the launcher activity from the manifest, follows the activities and services the app
 * starts, closes finished screens, and does what the person does (grant, tap, type, back, a GPS fix).
 */
public class Phone {
	static final String PHONE = System.getProperty("ddriver.phone", "01012345678");

	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final Map<Class<?>, Service> services = new HashMap<>();
	final Application app = RuntimeEnvironment.getApplication();
	private ShadowActivity.PermissionsRequest asked, handled;
	private final List<String> settingsAsked = new ArrayList<>();

	public Phone() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Starts the launcher activity of the manifest. */
	public void launch() {
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Lets the app's threads work for millis of real time while the main looper runs. */
	public void run(long millis) throws InterruptedException {
		for (long t = 0; t <= millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			host();
			if (t < millis) Thread.sleep(100);
		}
	}

	/** Whether the phone has asked the person for something that grant() answers. */
	public boolean asks() {
		return asked != null || !settingsAsked.isEmpty();
	}

	/**
	 * Goes to the order screen as a person does: accepts each consent page and allows each request
	 * until the app has logged in.
	 */
	public ActivityOrder login() throws InterruptedException {
		launch();
		run(300);
		for (int n = 0; n < 60 && !(top() instanceof ActivityOrder); n++) {
			if (asks()) grant();
			else if (!dialogs().isEmpty()) agree();
			run(200);
		}
		return (ActivityOrder) top();
	}

	/** Accepts the consent page on top; where OK waits for the three terms, views them first. */
	void agree() {
		if (!find("btn_dlg_ok").isEnabled()) for (int t = 1; t <= 3; t++) tap("btn_view_terms_" + t, -1);
		tap("btn_dlg_ok", -1);
	}

	public void type(String id, String text) {
		((TextView) find(id)).setText(text);
	}

	/** What the phone does between steps: start activities and services, close finished screens. */
	void host() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			try {
				Class<?> c = Class.forName(i.getComponent().getClassName());
				Service s = services.get(c);
				if (s == null) services.put(c, s = Robolectric.buildService(c.asSubclass(Service.class), i).create().get());
				s.onStartCommand(i, 0, 1);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		// Services first: a phone creates a started service before the next screen the app asks for.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) start(i);
		boolean changed = false;
		for (int n = stack.size() - 1; n >= 0; n--) {
			if (!stack.get(n).get().isFinishing()) continue;
			Activity done = stack.remove(n).pause().stop().destroy().get();
			if (n > 0) handBack(stack.get(n - 1).get(), done);
			changed = true;
		}
		if (changed && !stack.isEmpty()) resumeTop();
		ShadowActivity.PermissionsRequest p = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
		if (p != null && p != handled) {
			handled = p;
			asked = p;
			System.out.println("phone asks: allow " + String.join(", ", p.requestedPermissions) + "? (grant)");
		}
	}

	void start(Intent i) {
		if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName())) {
			if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) return;
			if (Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(i.getAction())
					|| Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction())) {
				settingsAsked.add(i.getAction());
				if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
				System.out.println("phone asks: allow " + i.getAction() + "? (grant)");
			} else System.out.println("phone opens: " + i.getAction() + " " + (i.getData() == null ? "" : i.getData()));
			return;
		}
		try {
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityInfo info = app.getPackageManager().getActivityInfo(i.getComponent(), 0);
			int at = -1;
			for (int n = 0; n < stack.size(); n++) if (stack.get(n).get().getClass() == c) at = n;
			boolean clearTop = at >= 0 && (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			boolean singleTop = at == stack.size() - 1 && ((i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
					|| info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP);
			if (clearTop) while (stack.size() > at + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
			if (clearTop || singleTop) {
				stack.get(at).pause().newIntent(i);
				resumeTop();
				return;
			}
			if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
			stack.add(Robolectric.buildActivity(c, i).setup());
			if (stack.size() > 1) stack.get(stack.size() - 2).stop();
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A screen started for a result hands its result to the screen under it, as the system does. */
	static void handBack(Activity parent, Activity done) {
		try {
			shadowOf(parent).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		} catch (NullPointerException notStartedForResult) {
			// a plain start: nothing to hand back
		}
	}

	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	void resumeTop() {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		if (c.get().isFinishing()) return;
		c.restart();
		c.resume();
	}

	/** The person allows what the phone asked for: runtime permissions, battery exemption, overlay. */
	void grant() {
		if (!settingsAsked.isEmpty()) {
			for (String a : settingsAsked) {
				if (a.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) ShadowSettings.setCanDrawOverlays(true);
				else shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
			}
			settingsAsked.clear();
			stack.get(stack.size() - 1).resume();
			return;
		}
		ShadowActivity.PermissionsRequest p = asked;
		if (p == null) { System.out.println("nothing asked"); return; }
		asked = null;
		shadowOf(app).grantPermissions(p.requestedPermissions);
		Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", p.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[p.requestedPermissions.length]);
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		c.pause();
		ReflectionHelpers.callInstanceMethod(Activity.class, c.get(), "dispatchActivityResult", from(String.class, "@android:requestPermissions:"),
				from(int.class, p.requestCode), from(int.class, Activity.RESULT_OK), from(Intent.class, result), from(String.class, "ACTIVITY_RESULT"));
		c.resume();
	}

	void gps(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	void tap(String id, int row) {
		View v = find(id);
		if (!v.isEnabled()) System.out.println("(" + id + " is disabled: nothing happened)");
		else if (row >= 0 && v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			View r = list.getChildAt(row - list.getFirstVisiblePosition());
			if (r == null) throw new IllegalArgumentException("row " + row + " is not on screen");
			if (r.isClickable()) r.performClick();
			else list.performItemClick(r, row, list.getItemIdAtPosition(row));
		} else if (!v.performClick()) System.out.println("(nothing happened)");
	}

	void back() {
		List<View> w = windows();
		Dialog d = dialogs().isEmpty() ? null : dialogs().get(dialogs().size() - 1);
		if (d != null && w.get(w.size() - 1) == d.getWindow().getDecorView()) d.onBackPressed();
		else top().onBackPressed();
	}

	List<Dialog> dialogs() {
		List<Dialog> out = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && !stack.isEmpty() && c == top()) out.add(d);
		}
		return out;
	}

	/** The windows on screen, bottom to top: the top activity, its dialogs, a popup. */
	List<View> windows() {
		List<View> out = new ArrayList<>();
		if (!stack.isEmpty()) out.add(top().getWindow().getDecorView());
		for (Dialog d : dialogs()) out.add(d.getWindow().getDecorView());
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		if (p != null && p.isShowing()) out.add(p.getContentView().getRootView());
		return out;
	}

	/** A view of the window on top: what is under a dialog cannot be touched. */
	View find(String name) {
		List<View> w = windows();
		View v = w.isEmpty() ? null : find(w.get(w.size() - 1), name);
		if (v != null) return v;
		throw new IllegalArgumentException("no view " + name + " on screen");
	}

	static View find(View v, String name) {
		if (v.isShown() && name.equals(idName(v))) return v;
		if (v instanceof ViewGroup)
			for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
				View f = find(((ViewGroup) v).getChildAt(n), name);
				if (f != null) return f;
			}
		return null;
	}

	static String idName(View v) {
		try {
			return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

}
