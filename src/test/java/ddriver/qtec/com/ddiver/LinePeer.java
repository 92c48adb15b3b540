package ddriver.qtec.com.ddiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The far end of one dispatch link on a free loopback port: records the lines the app sends and writes raw lines back. */
final class LinePeer implements AutoCloseable {
	final ServerSocket server;
	final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
	volatile Socket sock;
	volatile boolean closed;

	LinePeer() throws IOException {
		server = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("ddriver.server", "127.0.0.1")));
		Thread t = new Thread(() -> {
			try {
				sock = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
				for(String line; (line = in.readLine()) != null; ) lines.add(line);
			} catch(IOException e) {
				// closed
			}
			closed = true;
		});
		t.setDaemon(true);
		t.start();
	}

	int port() { return server.getLocalPort(); }

	void send(String line) throws IOException, InterruptedException {
		for(int i = 0; sock == null && i < 500; i++) Thread.sleep(10);		// the accept may still be running
		OutputStream out = sock.getOutputStream();
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Lines received so far that start with the given command field. */
	List<String> of(String cmd) {
		List<String> out = new ArrayList<>();
		synchronized(lines) {
			for(String l : lines) if(l.equals(cmd) || l.startsWith(cmd + "\t")) out.add(l);
		}
		return out;
	}

	@Override
	public void close() throws IOException {
		if(sock != null) sock.close();
		server.close();
	}
}
