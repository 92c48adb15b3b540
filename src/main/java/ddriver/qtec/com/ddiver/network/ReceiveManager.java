/*
 * Turns each line from the server into fields and applies it to the app's shared state on the main
 * thread. onPacket runs on the reader thread and does only two things there: it unescapes and cuts
 * the line with split, and it parses the command number. The rest of the work is posted to the
 * main looper. There, onReceive picks a handler by command, and a Packet cursor hands out the
 * fields one at a time. Most handlers rebuild a DataManager Vector while holding that Vector's own
 * lock and then call post, which hands the event to whatever screen is on top.
 */
package ddriver.qtec.com.ddiver.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ddriver.qtec.com.ddiver.ActivityLoading;
import ddriver.qtec.com.ddiver.ActivityOrder;
import ddriver.qtec.com.ddiver.ActivityOrderDetail;
import ddriver.qtec.com.ddiver.BaseActivity;
import ddriver.qtec.com.ddiver.manager.AppManager;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.manager.DataManager.ObjOrder;
import ddriver.qtec.com.ddiver.network.ErrorManager.ErrorType;
import ddriver.qtec.com.ddiver.order.OrderManager;
import ddriver.qtec.com.ddiver.order.ReCallManager;

import java.net.Socket;
import java.util.Vector;

/**
 * Packets from the dispatch server. The reader thread splits each line (fields separated by TAB,
 * escapes as in SendManager, field 0 the command number); the packet is then handled on the main
 * thread: DataManager and OrderManager are filled first, then the event goes to the screen on
 * top (onEventMessage) or to an AppManager popup helper. A line without a command number is
 * reported as NOT_HADE, a packet that cannot be read as RECEIVE_EXCEPTION; both close the link.
 */
public class ReceiveManager {

	/**
	 * Lazily created singleton; getInstance builds it and wires its manager fields inside the same
	 * synchronized block, so no caller ever sees them unset.
	 */
	private static ReceiveManager mThis = null;

	/**
	 * All packets go through this one main-looper queue, so they are handled in the order the
	 * reader thread received them.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private AppManager		mApp;
	private DataManager		mData;
	private OrderManager	mOrder;

	public static synchronized ReceiveManager getInstance() {
		if(mThis == null) {
			mThis = new ReceiveManager();
			mThis.mApp		= AppManager.getInstance();
			mThis.mData		= DataManager.getInstance();
			mThis.mOrder	= OrderManager.getInstance();
		}
		return mThis;
	}

	/**
	 * Fields of one packet, read in order.
	 */
	static class Packet {
		final String[] fields;
		/**
		 * Starts at 1 because field 0 is the command number, which onPacket has already consumed.
		 */
		int next = 1;

		Packet(String[] fields) { this.fields = fields; }

		/**
		 * Reading past the last field throws ArrayIndexOutOfBoundsException, and a field that is
		 * not a number makes i() throw NumberFormatException. Both are RuntimeExceptions, which
		 * the runnable in onPacket catches.
		 */
		String s()	{ return fields[next++]; }
		int i()		{ return Integer.parseInt(fields[next++].trim()); }
		/**
		 * Any nonzero value counts as true, so "2" reads as true and "0" as false.
		 */
		boolean b()	{ return i() != 0; }
	}

	/**
	 * Called on the reader thread; false when the line was refused and the link closed.
	 */
	boolean onPacket(final Socket sock, String line) {
		// split always returns at least one field, so fields[0] exists even for a line with no
		// TAB.
		final String[] fields = split(line);
		final int cmd;
		try {
			cmd = Integer.parseInt(fields[0].trim());
		} catch(NumberFormatException e) {
			SocketManager.getInstance().fail(sock, ErrorType.NOT_HADE);
			// Returning false makes the reader thread stop; fail has already closed the socket.
			return false;
		}

		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					onReceive(cmd, new Packet(fields));
				} catch(RuntimeException e) {
					Log.e("ReceiveManager", "packet " + cmd + " : " + e.toString());
					SocketManager.getInstance().reportLater(sock, ErrorType.RECEIVE_EXCEPTION);
				}
			}
		});
		return true;
	}

	/**
	 * Cuts the line on unescaped TABs and undoes SendManager.escape. For example, "5\tA\\tB\t"
	 * becomes ["5", "A<TAB>B", ""]: a trailing TAB yields an empty last field. A lone backslash at
	 * the very end is kept as it is, and an unknown escape such as "\x" yields "x".
	 */
	static String[] split(String line) {
		Vector<String> fields = new Vector<String>();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if(c == '\t') {
				fields.add(sb.toString());
				sb.setLength(0);
			} else if(c == '\\' && i + 1 < line.length()) {
				char e = line.charAt(++i);
				sb.append(e == 't' ? '\t' : e == 'n' ? '\n' : e == 'r' ? '\r' : e);
			} else {
				sb.append(c);
			}
		}
		fields.add(sb.toString());
		return fields.toArray(new String[fields.size()]);
	}

	/**
	 * Each case must read its fields in exactly the order the server writes them. One read too
	 * many throws and closes the link; one read too few silently shifts every later field.
	 */
	private void onReceive(int cmd, Packet p) {
		switch(cmd) {
		case 1000:	onLogin(p); break;
		case 1010:	readGu(p, mData.ListGu); break;
		case 1011:	readGu(p, mData.ListDestGu); break;
		case 1012:
			synchronized(mData.ListCancelType) {
				mData.ListCancelType.clear();
				// The first field is the item count. A count of zero or below leaves the list
				// empty.
				for(int k = p.i(); k > 0; k--) {
					DataManager.ObjCancel item = new DataManager.ObjCancel();
					item.Id		= p.i();
					item.Name	= p.s();
					mData.ListCancelType.add(item);
				}
			}
			break;
		case 2001:	onNewOrder(readOrder(p)); break;
		case 4002:
		// Both commands share one handler; cmd is passed on so the screen can tell a vanished
		// order from one that was taken back.
		case 4005:	onDeleteOrder(cmd, p.i()); break;
		case 4003: {
			int nOrderID	= p.i();
			int nCode		= p.i();
			boolean bRemove	= p.b();
			// The order leaves the recall candidates before the screen hears the answer.
			mApp.ReCallOrderDelete(nOrderID);
			post(cmd, nOrderID, nCode, bRemove);
			// A refused request lets the auto dispatch try its next candidate.
			mApp.ReCallOrderUpdate(nOrderID, true);
		}	break;
		case 4004:	post(cmd, p.i(), 0, p.s()); break;
		case 11: {
			readDetail(p);
			// An offer that answers an automatic request ends the wait and plays the auto sound.
			if(ReCallManager.getInstance().bWait) {
				BaseActivity act = mApp.getActivity();
				if(act != null) mApp.onSoundOrder(act.mConfig.nSoundAuto);
			}
			// readDetail has already filled Detail, so this uses the OrderID of the offer that
			// just arrived.
			mApp.ReCallOrderUpdate(mData.Detail.OrderID, false);
			mApp.onActivityChange(ActivityOrderDetail.class);
		}	break;
		case 5:
			readDetail(p);
			mApp.onActivityChange(ActivityOrderDetail.class);
			post(cmd, mData.Detail.OrderID, 0, null);
			break;
		case 5007: {
			int nOrderID = p.i();
			mApp.addDelOrder(nOrderID);
			post(cmd, nOrderID, 0, null);
		}	break;
		case 5011:	onStateOrder(p); break;
		case 4:
		case 5009:
		case 5010:
		case 14:
		// Each of these commands carries a single int, which is forwarded as arg1.
		case 16:	post(cmd, p.i(), 0, null); break;
		case 1025:	post(cmd, p.i(), 0, p.s()); break;
		case 5032: {
			int nCost = p.i();
			mApp.m_OrderRiderBaechaSMemo = p.s();
			mApp.m_OrderRiderBaechaDMemo = p.s();
			post(cmd, nCost, 0, null);
		}	break;
		case 1002:
			synchronized(mData.ListDone) {
				mData.ListDone.clear();
				for(int k = p.i(); k > 0; k--)
					mData.ListDone.add(readOrder(p));
			}
			post(cmd, 0, 0, null);
			break;
		case 5006:
			mData.Count.nMisu	= p.i();
			mData.Count.nAccept	= p.i();
			post(cmd, 0, 0, null);
			break;
		case 3500:
		case 3501: {
			int nFlag	= p.i();
			int nX		= p.i();
			int nY		= p.i();
			// Coordinates are taken only when both are positive, so a reply of 0,0 keeps the last
			// known position.
			if(nX > 0 && nY > 0) {
				mData.Locate.nX = nX;
				mData.Locate.nY = nY;
			}
			String strName = p.s();
			// An empty name keeps the old name, but m_bRecvGPSName still records that this reply
			// carried none.
			if(strName.length() > 0) mData.Locate.Name = strName;
			mApp.m_bRecvGPSName		= strName.length() > 0;
			post(cmd, nFlag, 0, null);
		}	break;
		case 3600:
			mData.Ticket.nResult		= p.i();
			mData.Ticket.nTicketCount	= p.i();
			mData.Ticket.nUseCount		= p.i();
			mData.Ticket.strMsg			= p.s();
			// The reply answers the order screen, which alone asks (3600); a screen opened since,
			// such as a fresh offer's detail, does not take it. The order screen asks again on return.
			if(ActivityOrder.class.equals(mApp.getCurrentClass()))
				post(cmd, 0, 0, null);
			break;
		case 3601:
		case 3602:	post(cmd, 0, 0, p.s()); break;
		case 2003: {
			int nID = p.i();
			DataManager.ObjNotice notice = readNotice(p);
			notice.m_ID = nID;
			// The server sends an unread notice again (with each 1031): it replaces its row.
			synchronized(mData.ListNotice) {
				// Searches from the end for a notice with the same ID; the loop stops at -1 when
				// none matches.
				int k = mData.ListNotice.size() - 1;
				while(k >= 0 && mData.ListNotice.get(k).m_ID != nID) k--;
				if(k >= 0) mData.ListNotice.set(k, notice);
				else mData.ListNotice.add(notice);
			}
			// Sends title, date and body in that order, while readNotice reads them as title,
			// body, date.
			post(cmd, nID, 0, new String[] {notice.m_Title, notice.m_Date, notice.m_Body});
		}	break;
		case 6:
			mData.Notice = readNotice(p);
			// mData.Notice and the new list entry are the same object.
			mData.ListNotice.add(mData.Notice);
			post(cmd, 0, 0, null);
			break;
		case 5020:
			mData.Memo.Title	= p.s();
			mData.Memo.Date		= p.s();
			mData.Memo.Body		= p.s();
			mData.Memo.bInsert	= true;
			mApp.setMemo();
			break;
		case 5005:
			synchronized(mData.ListCabaDetail) {
				mData.ListCabaDetail.clear();
				// Always reads exactly ten strings; this packet carries no count.
				for(int k = 0; k < 10; k++)
					mData.ListCabaDetail.add(p.s());
			}
			mApp.setCabaMsg();
			break;
		case 1022: {
			int nResult = p.i();
			if(nResult == 1)
				mData.DestItem.m_bUse = true;
			post(cmd, nResult, 0, p.s());
		}	break;
		case 1028:
			synchronized(mData.ListDestArea) {
				mData.ListDestArea.clear();
				for(int k = p.i(); k > 0; k--) {
					DataManager.ObjArea item = new DataManager.ObjArea();
					item.m_ID	= p.i();
					item.m_Name	= p.s();
					item.m_X	= p.i();
					mData.ListDestArea.add(item);
				}
			}
			post(cmd, 0, 0, null);
			break;
		case 1023:
			synchronized(mData.ListPrice) {
				mData.ListPrice.clear();
				for(int k = p.i(); k > 0; k--) {
					DataManager.ObjPrice item = new DataManager.ObjPrice();
					item.Start	= p.s();
					item.Dest	= p.s();
					item.Cost	= p.i();
					mData.ListPrice.add(item);
				}
			}
			post(cmd, 0, 0, null);
			break;
		case 3200:
			synchronized(mData.ListInfo) {
				mData.ListInfo.clear();
				// The count is in pairs, so a count of 3 reads 6 strings.
				for(int k = p.i() * 2; k > 0; k--)
					mData.ListInfo.add(p.s());
			}
			post(cmd, 0, 0, null);
			break;
		case 3001:
			synchronized(mData.ListReport) {
				mData.ListReport.clear();
				for(int k = p.i(); k > 0; k--)
					mData.ListReport.add(p.i());
			}
			post(cmd, 0, 0, null);
			break;
		case 5018: {
			// A single object that is overwritten in place; no list is cleared here.
			DataManager.ObjRiderHistory h = mData.ListRiderHistory;
			h.Cash		= p.i();
			h.OrderCnt	= p.i();
			h.CostSum	= p.i();
			h.InPutAmount = p.i();
			h.Profit	= p.i();
			h.Fee		= p.i();
			h.Server	= p.i();
			h.RiderName	= p.s();
			h.RiderNum	= p.s();
			h.EBohumFee	= p.i();
			h.IABohumFee = p.i();
			post(cmd, 0, 0, null);
		}	break;
		case 5008:
			synchronized(mData.ListTongjang) {
				mData.ListTongjang.clear();
				for(int k = p.i(); k > 0; k--) {
					DataManager.ObjTongjang item = new DataManager.ObjTongjang();
					item.Date		= p.s();
					item.Memo		= p.s();
					item.InMoney	= p.i();
					item.OutMoney	= p.i();
					item.Balance	= p.i();
					mData.ListTongjang.add(item);
				}
			}
			post(cmd, 0, 0, null);
			break;
		case 6000:
			synchronized(mData.ListOrderHistory) {
				mData.ListOrderHistory.clear();
				for(int k = p.i(); k > 0; k--) {
					DataManager.ObjOrderHistory item = new DataManager.ObjOrderHistory();
					item.State	= p.s();
					item.Dep	= p.s();
					item.Arr	= p.s();
					item.Cost	= p.i();
					mData.ListOrderHistory.add(item);
				}
			}
			post(cmd, 0, 0, null);
			break;
		case 5025: {
			int nResult = p.i();
			mData.Login.nRState = p.i();
			post(cmd, nResult, 0, p.s());
		}	break;
		case 5031:
			mData.Login.nProgramFee	= p.i();
			mData.Login.nRState		= p.i();
			mApp.m_NewState			= p.i();
			post(cmd, 0, 0, p.s());
			break;
		case 5026:
			synchronized(mData.CabaSite.list) {
				mData.CabaSite.list.clear();
				for(int k = p.i(); k > 0; k--) {
					DataManager.ObjCabaSite.Item item = new DataManager.ObjCabaSite.Item();
					item.Name	= p.s();
					item.Url	= p.s();
					mData.CabaSite.list.add(item);
				}
			}
			mData.CabaSite.bInsert = true;
			post(cmd, 0, 0, null);
			break;
		case 5027:
			synchronized(mData.MapSearchSite.list) {
				mData.MapSearchSite.list.clear();
				for(int k = p.i(); k > 0; k--) {
					DataManager.ObjMapSearchSite.Item item = new DataManager.ObjMapSearchSite.Item();
					item.Name	= p.s();
					item.Url	= p.s();
					mData.MapSearchSite.list.add(item);
				}
			}
			mData.MapSearchSite.bInsert = true;
			post(cmd, 0, 0, null);
			break;
		case 5012:
			synchronized(mData.ListBoard) {
				mData.ListBoard.clear();
				for(int k = p.i(); k > 0; k--)
					mData.ListBoard.add(readBoard(p, new DataManager.ObjBoard()));
			}
			post(cmd, 0, 0, null);
			break;
		case 5013:
			readBoard(p, mData.Board);
			mData.Board.m_Body = p.s();
			post(cmd, 0, 0, null);
			break;
		case 5015: {
			int nResult = p.i();
			DataManager.ObjBoard board = readBoard(p, new DataManager.ObjBoard());
			synchronized(mData.ListBoard) {
				// The older copy is removed and the new one is put at the front, so an edited post
				// appears once, at the top.
				removeBoard(board.m_ID);
				mData.ListBoard.add(0, board);
			}
			post(cmd, nResult, 0, null);
		}	break;
		case 5014:
		case 5017: {
			// Only 5017 carries a result field. 5014 is treated as result 0, so it always removes
			// the post.
			int nResult = cmd == 5017 ? p.i() : 0;
			int nID = p.i();
			if(nResult == 0) {
				synchronized(mData.ListBoard) {
					removeBoard(nID);
				}
			}
			post(cmd, nResult, 0, null);
		}	break;
		case 10001:	mApp.setToast(p.s()); break;
		case 10002:	mApp.setNotification(p.s(), p.s(), p.s()); break;
		case 10003:	mApp.setAlert(p.s(), p.s(), p.b()); break;
		case 10004:	mApp.setNotice(p.s(), p.s(), p.s(), p.i()); break;
		// Nothing is read here; the screen gets only the command number.
		default:	post(cmd, 0, 0, null); break;		// 1001, 3000, 9999 ...
		}
	}

	/**
	 * A good login fills Login, starts the keep-alive and GPS timers and leaves the loading
	 * screen for the order list; a refusal shows the reason and exits on OK; result 2 means the
	 * app is too old and asks for the update notice.
	 */
	private void onLogin(Packet p) {
		// Title and body come right after the result in every reply, so they are read before the
		// result is checked.
		int nResult		= p.i();
		String strTitle	= p.s();
		String strBody	= p.s();

		if(nResult == 2) {
			post(9999, 0, 0, null);
			return;
		}
		if(nResult != 0) {
			mApp.m_bLoginFail = true;
			mApp.setAlert(strTitle, strBody, true);
			return;
		}

		DataManager.ObjLogin login = mData.Login;
		login.Title				= strTitle;
		login.Body				= strBody;
		login.bAttend			= p.b();
		login.bOrderUse			= p.b();
		login.bPrepareWork		= p.b();
		login.bRiderStateChange	= p.b();
		login.nRState			= p.i();
		login.nOrderListMaxCnt	= p.i();
		login.ReOrderTime		= p.i();
		login.nOnlyGpsAutoCall	= p.i();
		login.nPolicyPopup		= p.i();
		login.nProgramFee		= p.i();
		login.nBohumKind		= p.i();
		login.AccName			= p.s();
		login.bLogin			= true;
		ReCallManager.getInstance().nRequest = -1;	// a new session owes no answer to an earlier request
		mApp.m_bLoginFail		= false;

		mApp.startTimer();

		// Only the loading screen moves on. A login that happens while another screen is open,
		// such as after a reconnect, leaves that screen in place.
		if(ActivityLoading.class.equals(mApp.getCurrentClass())) {
			if(login.bAttend) mApp.onActivityChange(ActivityOrder.class);
			else mApp.setAlert(strTitle, strBody);
		}
	}

	private void onNewOrder(ObjOrder order) {
		synchronized(mData.ListOrder) {
			// Replaces an order with the same OrderID, searching from the end, or else appends it,
			// so a repeated 2001 does not duplicate the row.
			int i = mData.ListOrder.size() - 1;
			while(i >= 0 && mData.ListOrder.get(i).OrderID != order.OrderID) i--;
			if(i >= 0) mData.ListOrder.set(i, order);
			else mData.ListOrder.add(order);
		}
		// This check runs before mOrder.add, so a counter goes up only the first time an OrderID
		// is seen.
		if(!mOrder.find(order.OrderID)) {
			if(order.bCaba) mApp.m_CabaCount++;
			else mApp.m_OrderCount++;
		}
		mOrder.add(order);
		post(2001, 0, 0, order);
	}

	/**
	 * 4002 the order is gone from the list, 4005 it was taken back from this driver. An order
	 * the lists never held is still posted, so an open detail screen closes.
	 */
	private void onDeleteOrder(int what, int nOrderID) {
		mApp.ReCallOrderDelete(nOrderID);
		synchronized(mData.ListOrder) {
			for(int i = mData.ListOrder.size() - 1; i >= 0; i--) {
				if(mData.ListOrder.get(i).OrderID == nOrderID)
					mData.ListOrder.remove(i);
			}
		}
		// An order held by OrderManager is left to AppManager.deleteOrder; otherwise the event is
		// posted directly.
		if(mOrder.find(nOrderID)) mApp.deleteOrder(nOrderID, what);
		else post(what, nOrderID, 0, null);
	}

	private void onStateOrder(Packet p) {
		int nOrderID	= p.i();
		int nState		= p.i();
		int nCuponType	= p.i();
		int nCost		= p.i();
		int nCostCoAdd	= p.i();

		// Every matching copy in the done list gets the new cost fields, but its State is not
		// changed.
		synchronized(mData.ListDone) {
			for(ObjOrder order : mData.ListDone) {
				if(order.OrderID == nOrderID) {
					order.Cupontype	= nCuponType;
					order.Cost		= nCost;
					order.CostCoAdd	= nCostCoAdd;
				}
			}
		}
		if(mData.Detail.OrderID == nOrderID) {
			mData.Detail.State		= nState;
			mData.Detail.CuponType	= nCuponType;
			mData.Detail.Cost		= nCost;
			mData.Detail.CostCoAdd	= nCostCoAdd;
		}
		post(5011, nOrderID, nState, null);
	}

	private void readGu(Packet p, Vector<DataManager.ObjGu> list) {
		synchronized(list) {
			list.clear();
			for(int k = p.i(); k > 0; k--) {
				DataManager.ObjGu item = new DataManager.ObjGu();
				item.m_ID	= p.i();
				item.m_Name	= p.s();
				list.add(item);
			}
		}
	}

	private ObjOrder readOrder(Packet p) {
		ObjOrder o = new ObjOrder();
		o.OrderID	= p.i();
		o.State		= p.i();
		o.X			= p.i();
		o.Y			= p.i();
		o.SMemo		= p.s();
		o.DMemo		= p.s();
		o.CMemo		= p.s();
		o.Cost		= p.i();
		o.CostCoAdd	= p.i();
		o.CostCuAdd	= p.i();
		o.PercentFee = p.i();
		o.CType		= p.i();
		o.Cupontype	= p.i();
		o.CoID		= p.i();
		o.DestID	= p.i();
		o.Locate	= p.i();
		o.bCaba		= p.b();
		o.bOutsider	= p.b();
		o.bFreeCall	= p.b();
		// Distance arrives as text and is parsed as a float; text that is not a number throws
		// NumberFormatException.
		o.Distance	= Float.parseFloat(p.s());
		return o;
	}

	/**
	 * Overwrites the single shared Detail in place, so the screen that shows it reads the new
	 * values.
	 */
	private void readDetail(Packet p) {
		DataManager.ObjDetail d = mData.Detail;
		d.OrderID		= p.i();
		d.bMy			= p.b();
		d.bCaba			= p.b();
		d.State			= p.i();
		d.CuponType		= p.i();
		d.Credit		= p.i();
		d.Cost			= p.i();
		d.CostCoAdd		= p.i();
		d.CostCuAdd		= p.i();
		d.PercentFee	= p.i();
		d.Receipts		= p.i();
		d.Reservation	= p.s();
		d.SMemo			= p.s();
		d.DMemo			= p.s();
		d.PosX			= p.i();
		d.PosY			= p.i();
		d.DPosX			= p.i();
		d.DPosY			= p.i();
		d.Type			= p.s();
		d.CType			= p.i();
		d.AppCustomer	= p.i();
		d.AppDistance	= p.i();
		d.CuName		= p.s();
		d.CoName		= p.s();
		d.GroupName		= p.s();
		d.CallNum		= p.s();
		d.SRemark		= p.s();
		d.AccTime		= p.s();
		d.Distance		= p.i();
		d.nUseMile		= p.i();
		d.CardPhrase	= p.s();
		d.DoneTimeCheck	= p.i();
		d.OrderInfo		= p.i();
		d.bCostUpdate	= p.b();
		d.Taksong		= p.i();
		d.nBaechaType	= p.i();
		d.nPopup		= p.i();
	}

	private DataManager.ObjNotice readNotice(Packet p) {
		DataManager.ObjNotice notice = new DataManager.ObjNotice();
		notice.m_Title	= p.s();
		notice.m_Body	= p.s();
		notice.m_Date	= p.s();
		return notice;
	}

	/**
	 * Fills the board it is given and returns that same board, so it can update the shared Board
	 * or build a new list entry.
	 */
	private DataManager.ObjBoard readBoard(Packet p, DataManager.ObjBoard board) {
		board.m_ID		= p.i();
		board.m_Type	= p.i();
		board.m_Mode	= p.i();
		board.m_Title	= p.s();
		board.m_Name	= p.s();
		return board;
	}

	/**
	 * Callers hold the ListBoard lock. The loop walks backwards so that removing an entry keeps
	 * the remaining indexes valid, and it removes every entry with that ID.
	 */
	private void removeBoard(int nID) {
		for(int i = mData.ListBoard.size() - 1; i >= 0; i--) {
			if(mData.ListBoard.get(i).m_ID == nID)
				mData.ListBoard.remove(i);
		}
	}

	/**
	 * Posts the event to the screen on top. A screen already destroyed has no handler, and the
	 * event is dropped.
	 */
	private void post(int what, int arg1, int arg2, Object obj) {
		try {
			Message msg	= mApp.getMessage(what);
			msg.arg1	= arg1;
			msg.arg2	= arg2;
			msg.obj		= obj;
			mApp.sendMessage(msg);
		} catch(NullPointerException e) {
			Log.d("ReceiveManager", "no screen for " + what);
		}
	}
}
