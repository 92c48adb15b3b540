/*
 * Maps network error kinds to user-facing Korean texts and forwards reported errors to AppManager
 * through one lazily created instance. getInstance builds it and runs init, so sendError has the
 * AppManager set.
 */
package ddriver.qtec.com.ddiver.network;

import ddriver.qtec.com.ddiver.manager.AppManager;

public class ErrorManager {

	static private ErrorManager mThis = null;
	
	public enum ErrorType {
		NONE,
		CONNECT_SOCKET,
		CLOSE_SOCKET,
		CONNECT_NOT,
		ATTEMPT_MAX,
		READ_BUF_SIZE,
		READ_SOCKETERROR,
		SEND_SOCKETERROR,
		GET_STREAM,
		THREAD_SLEEP,
		ALIVE_ERROR,
		WIFI_CHANGE,
		RECEIVE_EXCEPTION,
		NOT_HADE
	}
	
	ErrorType mError;
	AppManager mApp;

	/**
	 * The first call creates the instance and binds it to AppManager; later calls return the same
	 * object.
	 */
	public static ErrorManager getInstance() {
		
		if ( mThis == null ) {
			mThis = new ErrorManager();
			mThis.init();
		}
		return mThis;
		
	}

	public static String getTitle() {
		return "네트워크 장애";
	}
	
	public static String getMessage( ErrorType pError ) {
		String msgStr ="";
		
		// CONNECT_SOCKET and NOT_HADE share one message, and every type without its own case, NONE
		// included, gets the generic disconnect text.
		switch( pError ) {
		case CONNECT_SOCKET:
			msgStr = "서버연결에 실패하였습니다.\n\n잠시 후 다시 접속해 주시기 바랍니다.\t";
			break;
		case SEND_SOCKETERROR:
			msgStr = "서버에서 응답이 없습니다.\n\n잠시 후 다시 접속해 주시기 바랍니다.";
			break;
		case NOT_HADE:
			msgStr = "서버연결에 실패하였습니다.\n\n잠시 후 다시 접속해 주시기 바랍니다.\t";
			break;
		default :
			msgStr = "네트워크에 문제가 있어 접속이 종료되었습니다.";
			break;
		}

		return msgStr;
	}
	
	private void init() {
		mApp = AppManager.getInstance();
	}
	
	public void sendError( ErrorType pError ) {
		mApp.onError(pError);
	}
}
