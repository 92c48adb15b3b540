package stub.dispatch;

/**
 * Test side only: settles the program fee a driver of the dispatch stand-in owes, as a driver who
 * has paid it. The stand-in itself never clears a fee; the job tests begin behind the fee check
 * through this.
 */
public final class FeeSettlement {

	private FeeSettlement() { }

	/** Clears the fee of the driver with this phone number. */
	public static void settle(DispatchServer server, String phone) {
		synchronized (server) {
			server.drivers.get(phone).programFee = 0;
		}
	}
}
