package ddriver.qtec.com.ddiver.order;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * State of the automatic re-request (recall): the flags AppManager and ActivityOrder use, and the
 * candidate orders in range, nearest first. Each candidate is requested at most once until reSet.
 * The receiver thread and the UI thread both reach it, so every method is synchronized.
 */
public class ReCallManager {
	private static ReCallManager mThis;

	public boolean bMode	= false;	// recall on
	public boolean bStop	= false;	// paused
	public boolean bWait	= false;	// 3400 sent
	public boolean bReOrder	= false;
	public boolean bReSet	= false;
	public int nRequest		= -1;		// order asked for (11) and not answered yet

	private static class Item {
		int nOrderID;
		int nDistance;		// m
		boolean bSend;		// already requested or answered
	}

	private final Vector<Item> mList = new Vector<Item>();

	public static synchronized ReCallManager getInstance() {
		if(mThis == null)
			mThis = new ReCallManager();
		return mThis;
	}

	private Item find(int nOrderID) {
		for(Item item : mList) {
			if(item.nOrderID == nOrderID)
				return item;
		}
		return null;
	}

	/** Adds a candidate, or refreshes the distance of one already held. */
	public synchronized void add(int nOrderID, int nDistance) {
		Item item = find(nOrderID);
		if(item == null) {
			item = new Item();
			item.nOrderID = nOrderID;
			mList.add(item);
		}
		item.nDistance = nDistance;
	}

	/** Nearest first. */
	public synchronized void sort() {
		Collections.sort(mList, new Comparator<Item>() {
			@Override
			public int compare(Item a, Item b) {
				return a.nDistance < b.nDistance ? -1 : (a.nDistance > b.nDistance ? 1 : 0);
			}
		});
	}

	public synchronized void reSet() {
		mList.clear();
	}

	public synchronized void delete(int nOrderID) {
		Item item = find(nOrderID);
		if(item != null)
			mList.remove(item);
	}

	/** Marks the answered candidate; true if another candidate is left to request. */
	public synchronized boolean update(int nOrderID) {
		if(nOrderID == nRequest)
			nRequest = -1;
		Item item = find(nOrderID);
		if(item != null)
			item.bSend = true;
		for(Item it : mList) {
			if(!it.bSend)
				return true;
		}
		return false;
	}

	/** Takes the nearest candidate not yet requested and marks it; -1 when none is left. */
	public synchronized int getNext() {
		for(Item item : mList) {
			if(!item.bSend) {
				item.bSend = true;
				return item.nOrderID;
			}
		}
		return -1;
	}
}
