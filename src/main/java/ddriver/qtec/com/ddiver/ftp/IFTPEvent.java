package ddriver.qtec.com.ddiver.ftp;

/**
 * Upload events of FTPManagerThread, on the main thread: 0 start, 1 progress (files done, files
 * to send), 2 result (1 all sent, 0 failed).
 */
public interface IFTPEvent {
	void onReceiveEvent(int nEvent, int nPrm1, int nPrm2);
}
