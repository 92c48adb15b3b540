/*
 * Writes one prepared byte buffer to a given output stream on a background thread and reports the
 * outcome to a handler on the UI thread. doInBackground writes and flushes, returning an empty
 * string or the exception text, and onPostExecute wraps that string in a Message for the handler.
 */
package ddriver.qtec.com.ddiver.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import ddriver.qtec.com.ddiver.manager.AppManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public class NetworkSendTask extends AsyncTask<URL,Integer,String> {

	private byte[] _buf = null;
	private OutputStream m_ostream = null;
	private Handler post = null;
	private AppManager m_app_mgr;

	public NetworkSendTask(	Handler pPost,
							byte[] pBuf,
							OutputStream pOutStream )
	{
		super();
		
		post = pPost;
		m_app_mgr = AppManager.getInstance();
		_buf = pBuf;
		m_ostream = pOutStream;

	}

	@Override
	public String doInBackground(URL... params) {

		try {
			m_ostream.write( _buf );
			// Flushing pushes any buffered bytes out before success is reported.
			m_ostream.flush();

		} catch (IOException e) {
			e.printStackTrace();
			return e.toString();
		}
		return "";
	}
	
	// passes the send result ("" on success, the error text otherwise) to the handler
	@Override
	public void onPostExecute(String result) {
		
		if(result != null)
		{
			Message msg = new Message();
			msg.obj = result;
			
			post.sendMessage(msg);
		}
		
	}

}
