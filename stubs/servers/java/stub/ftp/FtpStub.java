/*
 * Stand-in for the photo FTP server, not the real one. Apache FtpServer on 127.0.0.1 (port 40020
 * by default) with the one user the app logs in as (ActivityKbPhoto.ImageUpload), whose home is
 * the photo folder that the web stand-in serves under /KBBohum/.
 * Run: java stub.ftp.FtpStub [port (40020)] [photo folder (<tmp>/KBBohum)]
 */
package stub.ftp;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

public class FtpStub {
	public static final String USER = "ftp_upload_user";
	public static final String PASSWORD = "YOUR_FTP_PASSWORD";

	private final int port;
	private final File dir;
	private FtpServer server;

	public FtpStub(int port, File dir) {
		this.port = port;
		this.dir = dir;
	}

	public void start() throws FtpException {
		dir.mkdirs();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(System.getProperty("ddriver.server", "127.0.0.1"));
		listener.setPort(port);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress(System.getProperty("ddriver.server", "127.0.0.1"));
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(dir.getAbsolutePath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	public void stop() {
		if (server != null) server.stop();
		server = null;
	}

	public static void main(String[] args) throws FtpException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 40020;
		File dir = args.length > 1 ? new File(args[1]) : new File(System.getProperty("java.io.tmpdir"), "KBBohum");
		new FtpStub(port, dir).start();
		System.out.println("FTP stand-in on 127.0.0.1:" + port + ", user " + USER + ", photos in " + dir);
	}
}
