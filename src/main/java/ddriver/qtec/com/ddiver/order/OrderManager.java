package ddriver.qtec.com.ddiver.order;

import java.util.Hashtable;
import java.util.Map;

import ddriver.qtec.com.ddiver.manager.DataManager.ObjOrder;

/**
 * Live orders by OrderID. The receiver adds each new order; AppManager.deleteOrder looks it up
 * and removes it when the order is taken or cancelled.
 */
public class OrderManager {
	private static OrderManager mThis;

	private final Map<Integer, ObjOrder> mOrders = new Hashtable<Integer, ObjOrder>();

	public static synchronized OrderManager getInstance() {
		if(mThis == null)
			mThis = new OrderManager();
		return mThis;
	}

	/** Keeps the order under its OrderID, replacing an older copy. */
	public void add(ObjOrder order) {
		mOrders.put(order.OrderID, order);
	}

	public boolean find(int nOrderID) {
		return mOrders.containsKey(nOrderID);
	}

	public ObjOrder get(int nOrderID) {
		return mOrders.get(nOrderID);
	}

	public void remove(int nOrderID) {
		mOrders.remove(nOrderID);
	}
}
