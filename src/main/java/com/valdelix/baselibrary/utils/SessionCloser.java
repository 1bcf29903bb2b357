package com.valdelix.baselibrary.utils;

import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;

/**
 * 用于关闭Socket连接。
 */

public class SessionCloser {
    /**
     * Logs out of and disconnects the session of the client handed in; an unconnected client is
     * left as it is.
     */
    public static void close(FTPClient client){
        if (client.isConnected()) {
            try {
                // Disconnect runs in finally, so the socket is closed even if logout throws.
                client.logout();
                DebugLog.infoAll("logout");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    client.disconnect();
                    DebugLog.infoAll("disconnect");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
