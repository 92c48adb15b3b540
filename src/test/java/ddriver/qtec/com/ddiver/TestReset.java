package ddriver.qtec.com.ddiver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import ddriver.qtec.com.ddiver.config.ConfigManager;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.network.ErrorManager;
import ddriver.qtec.com.ddiver.network.ReceiveManager;
import ddriver.qtec.com.ddiver.network.SendManager;
import ddriver.qtec.com.ddiver.network.SocketManager;
import ddriver.qtec.com.ddiver.order.OrderManager;
import ddriver.qtec.com.ddiver.order.ReCallManager;
import stub.dispatch.DispatchServer;
import stub.dispatch.FeeSettlement;
import stub.ftp.FtpStub;
import stub.web.WebServer;

/**
 * Test support: clears the app's singletons between tests and starts the stand-in servers once
 * per JVM, with the settings that point the app at them. The phone's driver has its program fee
 * settled, so that the job tests begin behind the fee check.
 */
public final class TestReset {

	public static DispatchServer dispatch;
	public static WebServer web;
	public static FtpStub ftp;

	private static final Class<?>[] SINGLETONS = { AppManager.class, DataManager.class,
			ConfigManager.class, SocketManager.class, SendManager.class, ReceiveManager.class,
			ErrorManager.class, OrderManager.class, ReCallManager.class };

	private TestReset() { }

	/**
	 * Stops the app's timers, closes the socket and drops every singleton instance; the stand-ins
	 * run and the settings point the app at them before any test starts the app.
	 */
	public static void reset() {
		startServers();
		if(AppManager.mThis != null) AppManager.mThis.stopTimer();
		try {
			Field f = SocketManager.class.getDeclaredField("mThis");
			f.setAccessible(true);
			if(f.get(null) != null) SocketManager.getInstance().disConnect();
			for(Class<?> c : SINGLETONS) {
				f = c.getDeclaredField("mThis");
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch(ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (socket threads work meanwhile); false after 10 s. */
	public static boolean waitFor(BooleanSupplier condition) {
		for(long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean()) return true;
			try { Thread.sleep(20); } catch(InterruptedException e) { return false; }
		}
		return false;
	}

	/** Settles the program fee the dispatch stand-in's driver owes, as a driver who has paid it. */
	public static void settleFee(String phone) {
		FeeSettlement.settle(dispatch, phone);
	}

	/**
	 * Starts the dispatch (9090), web (free port) and FTP (40020) stand-ins once; idempotent. They
	 * listen on the loopback address ddriver.server names (127.0.0.1 unless -Dddriver.server=127.0.0.N
	 * is given, so that two test runs on one machine do not share ports). Each call settles the fee
	 * of the phone's driver (Phone.PHONE).
	 */
	public static synchronized DispatchServer startServers() {
		if(dispatch == null) {
			System.setProperty("ddriver.server", System.getProperty("ddriver.server", "127.0.0.1"));
			try {
				File dir = Files.createTempDirectory("ddriver-test").toFile();
				web = new WebServer(0, dir);
				web.start();
				ftp = new FtpStub(40020, dir);
				ftp.start();
				dispatch = new DispatchServer(AppManager.PORT);
				dispatch.start();
				web.useBoard(dispatch::boardPost);
				web.useMonths(dispatch::monthRows);
			} catch(Exception e) {
				throw new AssertionError(e);
			}
			System.setProperty("ddriver.web", "http://" + System.getProperty("ddriver.server") + ":" + web.getPort());
		}
		settleFee(Phone.PHONE);
		return dispatch;
	}
}
