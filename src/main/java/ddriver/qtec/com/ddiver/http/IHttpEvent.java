package ddriver.qtec.com.ddiver.http;

import android.os.Message;

/**
 * Receives the result of a web request on the main thread. The parsed reply is already stored
 * (DataManager, AppManager, or msg.arg1 / msg.obj) when onReceiveEvent runs.
 */
public interface IHttpEvent {
	HttpManager mHttp = new HttpManager();

	void onReceiveEvent(Message msg, Procedure procedure);
}
