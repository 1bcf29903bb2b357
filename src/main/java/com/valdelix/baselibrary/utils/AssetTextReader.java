package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 从assets目录读取文本内容
 */

public class AssetTextReader {
    /**
     * Line breaks are dropped when the lines are concatenated, and the reader is closed; it
     * returns an empty or partial string if an IOException occurs.
     */
    public static String readAsset(Context context,String filename){
        StringBuilder builder=new StringBuilder();
        AssetManager assetManager=context.getAssets();
        String line;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(filename), "utf-8"))) {
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
