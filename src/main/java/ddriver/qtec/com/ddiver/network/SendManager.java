/*
 * Encodes outgoing packets and queues their write. Each public method gathers values from
 * AppManager, DataManager or its arguments and calls send. send encodes each field by kind:
 * Booleans become 1 or 0, null becomes an empty field, and anything else is escaped from its
 * toString. It then ends the line, converts it to UTF-8 bytes and posts the write to the main
 * looper.
 */
package ddriver.qtec.com.ddiver.network;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import ddriver.qtec.com.ddiver.BaseActivity;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.service.BackgroundService;
import ddriver.qtec.com.ddiver.util.Util;

import java.nio.charset.Charset;

/**
 * Packets to the dispatch server. A packet is one line: the command number and its fields,
 * separated by TAB, with backslash, TAB, LF and CR escaped as \\, \t, \n, \r. Sends may come from
 * any thread; each is posted to the main thread, where NetworkSendTask writes it, so the
 * packets leave in the order they were sent.
 */
public class SendManager {

	private static SendManager mThis = null;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized SendManager getInstance() {
		if(mThis == null)
			mThis = new SendManager();
		return mThis;
	}

	/**
	 * Boxes each int so it travels as Integer text; sendCmd(4, 12, 3) sends "4\t12\t3\n".
	 */
	public void sendCmd(int cmd, int... args) {
		Object[] fields = new Object[args.length];
		for(int i = 0; i < args.length; i++)
			fields[i] = args[i];
		send(cmd, fields);
	}

	public void sendLogin() {
		AppManager app = AppManager.getInstance();
		BaseActivity act = app.getActivity();
		// The number is refreshed only when a screen is open; otherwise the last stored value is
		// sent.
		if(act != null)
			app.m_PhoneNumber = Util.getPhoneNumber(act);
		app.m_PhoneModel = Build.MODEL;

		send(1000, app.m_PhoneNumber, app.m_PhoneModel, AppManager.APPCODE, AppManager.VERSION,
				app.m_fcm_token, app.m_bReConnected);
	}

	public void sendGPSPos() {
		AppManager app = AppManager.getInstance();
		BackgroundService service = app.getService();
		BackgroundService.GpsItem item = service == null ? null : service.getGpsItem();
		// With no service or no fix, a fresh GpsItem supplies its default values.
		if(item == null)
			item = new BackgroundService.GpsItem();

		send(3500, item.XPos, item.YPos, item.bGps, app.isAllowMockLocation());
	}

	public void sendLocate() {
		DataManager.ObjLocate loc = DataManager.getInstance().Locate;
		send(3501, loc.nX, loc.nY, loc.bAutoCall, loc.bViewCall, loc.nOrderSuDongRadius,
				loc.nOrderAutoRadius, loc.nSupportSuDongRadius, loc.nSupportAutoRadius);
	}

	public void sendCaba(String sMemo, String dMemo) {
		send(5005, sMemo, dMemo);
	}

	public void sendSiteCall(String sMemo, String dMemo) {
		send(5003, sMemo, dMemo);
	}

	public void sendCencelRequest(int nOrderID, int nCancelType, String strText) {
		send(1025, nOrderID, nCancelType, strText);
	}

	public void sendRiderHistory(int nFrom, int nTo) {
		send(5018, nFrom, nTo);
	}

	public void sendSearchTongjang(int nFrom, int nTo, int nType) {
		send(5008, nFrom, nTo, nType);
	}

	public void sendOrderHistory(int nDate) {
		send(6000, nDate);
	}

	public void sendBoardAdd(int nID, int nType, int nPeriod, String strTitle, String strBody) {
		send(5015, nID, nType, nPeriod, strTitle, strBody);
	}

	public void sendCardView(int nRequest) {
		send(1041, nRequest, AppManager.getInstance().getbCardView());
	}

	public void sendOutSiderOrderView(int nRequest) {
		send(1042, nRequest, AppManager.getInstance().getbOutSiderView());
	}

	public void sendReOrderView(int nRequest) {
		send(1043, nRequest, AppManager.getInstance().getbReOrderView());
	}

	public void sendReservationOrderView(int nRequest) {
		send(1044, nRequest, AppManager.getInstance().getbReservationView());
	}

	private void send(int cmd, Object... fields) {
		StringBuilder sb = new StringBuilder();
		sb.append(cmd);
		for(Object field : fields) {
			sb.append('\t');
			// Matches Packet.b() on the receiving side, which treats any nonzero value as true.
			if(field instanceof Boolean)
				sb.append(((Boolean) field) ? '1' : '0');
			else
				escape(sb, field == null ? "" : field.toString());
		}
		sb.append('\n');

		// The bytes are built on the caller's thread; only the write itself waits for the main
		// thread.
		final byte[] buf = sb.toString().getBytes(Charset.forName("UTF-8"));
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				SocketManager.getInstance().write(buf);
			}
		});
	}

	/**
	 * The inverse of ReceiveManager.split: "a<TAB>b\" becomes "a\tb\\", so no TAB or LF inside a
	 * field can end it or the line.
	 */
	static void escape(StringBuilder sb, String str) {
		for(int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch(c) {
			case '\\':	sb.append("\\\\"); break;
			case '\t':	sb.append("\\t"); break;
			case '\n':	sb.append("\\n"); break;
			case '\r':	sb.append("\\r"); break;
			default:	sb.append(c); break;
			}
		}
	}
}
