/*
 * Starts an Apache FtpServer on a free loopback port and points the app's settings at it through
 * system properties. The properties are set only after the server is running. The caller gets the
 * running server and is the one to stop it.
 */
package drone;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;

/**
 * The drone's FTP server on this machine (Apache FtpServer): user "ftp" with an empty password,
 * home folder root (picture/ and video/), and the app's drone.ftpHost and drone.ftpPort settings
 * pointed at it.
 */
public final class DroneFtp {

    public static FtpServer start(File root) throws IOException, FtpException {
        int port;
        // Binding port 0 lets the system pick a free port. The probe socket is closed before the
        // listener binds that same port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftp");
        user.setPassword("");
        user.setHomeDirectory(root.getPath());
        // WritePermission lets the user's write requests succeed; without it the server refuses
        // them.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        // The user manager is created without a properties file, and the user is saved into it
        // before the server is created from the factory.
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        // These run only after start returns, so a failed start throws before the app's settings
        // are changed.
        System.setProperty("drone.ftpHost", "127.0.0.1");
        System.setProperty("drone.ftpPort", String.valueOf(port));
        return server;
    }
}
