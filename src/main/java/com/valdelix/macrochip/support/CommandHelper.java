/*
 * Passes bytes 1 and 2 of data to a non-null listener under code 215; data needs at least three
 * bytes.
 */
package com.valdelix.macrochip.support;

import app.lifecycle.ByteDataListener;

public class CommandHelper {
    public static void sendShortCommand(ByteDataListener listener, byte[] data){
        if (listener ==null)
        return;
        //跳过首字节,只取后两个字节
        listener.onDataReceived(215, new byte[]{data[1], data[2]});
    }
}
