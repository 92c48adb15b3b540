/*
 * Holds the app's shared state in one lazily created instance: order lists by category, lookup
 * lists, and single objects for login, location, order detail and several web replies. Every
 * reader and writer reaches the same objects through getInstance. The nested Obj types are plain
 * holders whose fields default to 0, false or empty strings. The single objects are not final, and
 * some are replaced whole when a new reply is stored, so code that keeps a reference to one goes
 * on seeing the old data.
 */
package ddriver.qtec.com.ddiver.manager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Shared data of the app. The network receiver, the web parsers and the screens read and write
 * these public fields directly. Every field is set from the start, and the lists are never
 * replaced, because callers synchronise on them.
 */
public class DataManager {
	private static DataManager mThis;

	/**
	 * Synchronized so that two threads calling it for the first time at once still share one
	 * instance.
	 */
	public static synchronized DataManager getInstance() {
		if(mThis == null)
			mThis = new DataManager();
		return mThis;
	}

	// 오더 목록
	public final Vector<ObjOrder> ListOrder		= new Vector<ObjOrder>();	// 전체 (지원콜 포함)
	public final Vector<ObjOrder> ListOrder1	= new Vector<ObjOrder>();	// 일반 (화면)
	public final Vector<ObjOrder> ListOrder2	= new Vector<ObjOrder>();	// 일반 (초과분)
	public final Vector<ObjOrder> ListOrder3	= new Vector<ObjOrder>();	// 시외
	public final Vector<ObjOrder> ListOrder4	= new Vector<ObjOrder>();	// 예약
	public final Vector<ObjOrder> ListOrder5	= new Vector<ObjOrder>();	// 지원콜
	public final Vector<ObjOrder> ListDone		= new Vector<ObjOrder>();	// 완료/배차
	/**
	 * Hashtable rejects null keys and values, so a null put here throws.
	 */
	public final Map<Integer, Integer> DelOrder	= new Hashtable<Integer, Integer>();

	public final Vector<ObjGu> ListGu				= new Vector<ObjGu>();
	public final Vector<ObjGu> ListDestGu			= new Vector<ObjGu>();
	public final Vector<ObjArea> ListDestArea		= new Vector<ObjArea>();
	public final Vector<ObjCancel> ListCancelType	= new Vector<ObjCancel>();
	public final Vector<String> ListCabaDetail		= new Vector<String>();
	public final Vector<String> ListInfo			= new Vector<String>();
	public final Vector<Integer> ListReport			= new Vector<Integer>();
	public final Vector<ObjTongjang> ListTongjang	= new Vector<ObjTongjang>();
	public final Vector<ObjOrderHistory> ListOrderHistory = new Vector<ObjOrderHistory>();
	/**
	 * Refilled in place by the PRICELIST reply on the main thread: cleared, then every parsed
	 * price added.
	 */
	public final Vector<ObjPrice> ListPrice			= new Vector<ObjPrice>();
	public final Vector<ObjBoard> ListBoard			= new Vector<ObjBoard>();
	public final Vector<ObjNotice> ListNotice		= new Vector<ObjNotice>();

	public ObjLogin Login				= new ObjLogin();
	public ObjLocate Locate			= new ObjLocate();
	public ObjDetail Detail			= new ObjDetail();
	public ObjCount Count				= new ObjCount();
	public ObjTicket Ticket			= new ObjTicket();
	public ObjMemo Memo				= new ObjMemo();
	public ObjNotice Notice			= new ObjNotice();
	public ObjBoard Board				= new ObjBoard();
	public ObjRiderHistory ListRiderHistory = new ObjRiderHistory();
	public ObjCabaSite CabaSite		= new ObjCabaSite();
	public ObjMapSearchSite MapSearchSite = new ObjMapSearchSite();
	/**
	 * Replaced whole by each apw_KB_RequestInfo_4 reply, as KB_URL_ITEM_DESIGN is by each
	 * apw_KB_RequestInfo_1 reply. A consent dialog built earlier keeps the old object.
	 */
	public ObjKbUrl KB_URL_ITEM		= new ObjKbUrl();
	public ObjKbUrl KB_URL_ITEM_DESIGN = new ObjKbUrl();
	public ObjMapAddress m_obj_map_address	= new ObjMapAddress();
	public ObjMonthReport m_obj_month_report = new ObjMonthReport();
	public ObjGetKBImg m_obj_get_kb_img		= new ObjGetKBImg();
	public ObjDestItem DestItem				= new ObjDestItem();

	public static class ObjOrder {
		public int OrderID;
		public int X, Y;				// 125°E / 33°N 기준 백만분의 1도
		public float Distance;			// m
		public int State;				// 1 = 예약
		public boolean bCaba;			// 지원콜
		public boolean bOutsider;		// 시외
		public boolean bFreeCall;		// 전화콜
		public int DestID;
		public int Cupontype;			// 1 = 카드
		public int CoID;
		public int Locate;				// ListGu 1부터
		public int CType;
		public String SMemo = "";
		public String DMemo = "";
		public String CMemo = "";
		public int Cost, CostCoAdd, CostCuAdd;
		public int PercentFee;
	}

	public static class ObjLogin {
		public boolean bLogin;
		public boolean bAttend;
		public boolean bOrderUse;
		public boolean bPrepareWork;
		public boolean bRiderStateChange;
		public String Title = "";
		public String Body = "";
		public String AccName = "";
		public int nBohumKind;
		public int nOnlyGpsAutoCall;
		public int nOrderListMaxCnt;
		public int nPolicyPopup;		// 초
		public int nProgramFee;			// 원
		public int nRState;
		public int ReOrderTime;			// 초
	}

	public static class ObjLocate {
		public int nX, nY;				// 0 = 위치 없음
		public String Name = "";
		public boolean bAutoCall;
		public boolean bViewCall;
		public int nOrderAutoRadius, nOrderSuDongRadius;		// m
		public int nSupportAutoRadius, nSupportSuDongRadius;	// m
	}

	public static class ObjDetail {
		public int OrderID;
		public int State;
		public boolean bMy;
		public boolean bCaba;
		public boolean bCostUpdate;
		public int CuponType;
		public int Credit;
		public int Cost, CostCoAdd, CostCuAdd;
		public int Receipts;
		public int nUseMile;
		public int PercentFee;
		public int DoneTimeCheck;		// 초
		public int OrderInfo;
		public int nBaechaType, nPopup, Taksong, AppCustomer, CType;
		public int AppDistance;			// m
		public int Distance;			// m
		public int PosX, PosY, DPosX, DPosY;
		public String SMemo = "";
		public String DMemo = "";
		public String CoName = "";
		public String GroupName = "";	// 회사 전화
		public String CallNum = "";		// 고객 전화
		public String CuName = "";
		public String Type = "";
		/**
		 * A test for "no reservation" must compare with "-", because the default is not empty.
		 */
		public String Reservation = "-";	// "-" = 예약 없음
		public String AccTime = "";
		public String SRemark = "";
		public String CardPhrase = "";
	}

	public static class ObjCount {
		public int nAccept;
		public int nMisu;
	}

	public static class ObjTicket {
		public int nResult;
		public int nTicketCount;
		public int nUseCount;
		public String strMsg = "";
	}

	public static class ObjMemo {
		public boolean bInsert;
		public String Title = "";
		public String Body = "";
		public String Date = "";
	}

	public static class ObjNotice {
		public int m_ID = -1;			// the 2003 notice ID; event 6 has none
		public String m_Title = "";
		public String m_Body = "";
		public String m_Date = "";
	}

	public static class ObjBoard {
		public int m_ID;
		public int m_Type;
		public int m_Mode;				// 1 = 수정 가능
		public String m_Title = "";
		public String m_Name = "";
		public String m_Body = "";
	}

	public static class ObjRiderHistory {
		public int Cash, OrderCnt, CostSum, InPutAmount, Profit, Fee, Server, EBohumFee, IABohumFee;
		public String RiderName = "";
		public String RiderNum = "";
	}

	public static class ObjTongjang {
		public String Date = "";
		public String Memo = "";
		public int InMoney;
		public int OutMoney;
		public int Balance;
	}

	public static class ObjGu {
		public int m_ID;
		public String m_Name = "";
		public int m_OrderCnt;
	}

	public static class ObjArea {
		public int m_ID;
		public int m_X;
		public String m_Name = "";
	}

	public static class ObjCancel {
		public int Id;
		public String Name = "";
	}

	public static class ObjPrice {
		public String Start = "";
		public String Dest = "";
		public int Cost;
	}

	public static class ObjOrderHistory {
		public String State = "";
		public String Dep = "";
		public String Arr = "";
		public int Cost;
	}

	/**
	 * The list is final, so it is refilled in place. bInsert is a separate flag and does not
	 * follow the list's size.
	 */
	public static class ObjCabaSite {
		public boolean bInsert;
		public final Vector<Item> list = new Vector<Item>();

		public static class Item {
			public String Name = "";
			public String Url = "";
		}
	}

	public static class ObjMapSearchSite {
		public boolean bInsert;
		public final Vector<Item> list = new Vector<Item>();

		public static class Item {
			public String Name = "";
			public String Url = "";
		}
	}

	/**
	 * Filled from the apw_KB_RequestInfo replies. URL is loaded into the consent WebView, and
	 * driver_id and proxy_code are posted back on agreement.
	 */
	public static class ObjKbUrl {
		public String URL = "";
		public String Token = "";
		public String driver_id = "";
		public String proxy_code = "";
	}

	public static class ObjGetKBImg {
		public int front_state, back_state, left_state, right_state;	// 1 = 전송됨
		public String front_dt = "";
		public String back_dt = "";
		public String left_dt = "";
		public String right_dt = "";
	}

	/**
	 * Reply of the coordinate to address lookup: documents[0] holds the road and the lot address.
	 */
	public static class ObjMapAddress {
		public List<Document> documents = new ArrayList<Document>();

		public static class Document {
			public Address road_address;
			public Address address;
		}

		public static class Address {
			public String address_name = "";
		}

		/** The road address if there is one, else the lot address, else "". */
		public String GetFullname() {
			// Each level is checked before use, so the result is never null, even when a reply
			// sets documents to null or leaves it empty.
			if(documents == null || documents.isEmpty() || documents.get(0) == null)
				return "";
			Document doc = documents.get(0);
			// An empty road address falls through. With road "" and lot "12-3" the method returns
			// "12-3"; with road "Main St 1" it returns that.
			if(doc.road_address != null && doc.road_address.address_name != null
					&& doc.road_address.address_name.length() > 0)
				return doc.road_address.address_name;
			// Unlike the road address, an empty lot address is returned as it is, which also gives
			// "".
			if(doc.address != null && doc.address.address_name != null)
				return doc.address.address_name;
			return "";
		}
	}

	public static class ObjMonthReport {
		public List<Item> list = new ArrayList<Item>();

		/**
		 * Returns the stored list itself, so a caller that changes it changes the report.
		 */
		public List<Item> getList() {
			return list;
		}

		public static class Item {
			public String MONTH = "";
			public int CNT;
			public int COST, RECEIPTS, PROGRAMFEE, BOHUMFEE;
		}
	}

	/**
	 * Destination filter (퇴근콜): up to four chosen areas, saved as JSON. A slot whose
	 * mArLocateID is 0 is empty.
	 */
	public static class ObjDestItem {
		/**
		 * The loops below always visit four slots, so these arrays must keep at least four
		 * elements, also after being loaded from JSON.
		 */
		public int[] mArLocateID = new int[4];
		public int[] mArDongID = new int[4];
		public String[] mArName = { "", "", "", "" };
		public boolean m_bUse;

		/** True if the destination is one of the chosen dongs (the IDs the server is sent). */
		public boolean isIdCheckSelect(int destId) {
			// Only occupied slots count, so a cleared slot with a leftover dong ID never matches.
			// For LocateID {3,0,0,0} and DongID {17,17,0,0}, 17 matches through slot 0 only.
			for(int i = 0; i < 4; i++) {
				if(mArLocateID[i] != 0 && mArDongID[i] == destId)
					return true;
			}
			return false;
		}

		/**
		 * True when at least one slot is occupied, whatever m_bUse holds.
		 */
		public boolean isIdUseing() {
			for(int i = 0; i < 4; i++) {
				if(mArLocateID[i] != 0)
					return true;
			}
			return false;
		}

		/** First empty slot, or -1 when all four are taken. */
		public int getAddIdIndex() {
			// Callers must check for -1 before writing, or indexing the arrays throws.
			for(int i = 0; i < 4; i++) {
				if(mArLocateID[i] == 0)
					return i;
			}
			return -1;
		}

		/** Names of the chosen slots, as "[a], [b]". */
		public String getString() {
			// With slots 0 and 2 named A and C this gives "[A], [C]"; with no slot occupied it
			// gives "".
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < 4; i++) {
				if(mArLocateID[i] == 0)
					continue;
				if(sb.length() > 0)
					sb.append(", ");
				sb.append("[").append(mArName[i]).append("]");
			}
			return sb.toString();
		}
	}

	/**
	 * Latitude and longitude are kept as strings here, unlike the integer order coordinates, so
	 * they must be parsed before any arithmetic.
	 */
	public static class ObjFavoritesLocation {
		public int m_id;
		public String m_favorites_address = "";
		public String m_favorites_keyword = "";
		public String m_favorites_lat = "";
		public String m_favorites_lon = "";
		public int m_favorites_count;
		public String m_favorites_depth1 = "";
		public String m_favorites_depth2 = "";
		public String m_favorites_depth3 = "";
	}
}
