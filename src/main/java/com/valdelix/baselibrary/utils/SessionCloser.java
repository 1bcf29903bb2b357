package com.valdelix.baselibrary.utils;

import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;

/**
 * 用于关闭Socket连接。
 */

public class SessionCloser {
    /**
     * A separate client is created here and never connected in this class, so close does nothing
     * unless it is connected elsewhere.
     */
    private static FTPClient client = new FTPClient();
    public static void close(){
        if (client.isConnected()) {
            try {
                // Disconnect runs in finally, so the socket is closed even if logout throws.
                client.logout();
                DebugLog.printInfoAll("logout");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    client.disconnect();
                    DebugLog.printInfoAll("disconnect");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
