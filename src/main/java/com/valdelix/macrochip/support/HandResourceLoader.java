/*
 * Decrypts the hand_file asset tree into hand_res under the cache directory, then hands that
 * directory's absolute path to the native layer through JNIManage.initHandFilePath. The copy runs
 * when the target is missing, empty, or lacks any top-level asset name, and then rewrites the
 * whole tree; otherwise existing files are reused unchecked. Each file passes through an
 * AES/CBC/PKCS5Padding cipher built by createCipher, so the assets must be stored encrypted with
 * the matching key and IV.
 */
package com.valdelix.macrochip.support;

import android.content.Context;
import android.content.res.AssetManager;

import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.macrochip.sdk.JNIManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HandResourceLoader {


    /**
     * Like AssetCopier.copyAssetDir, but each file is decrypted with AES on the way out.
     */
    private static void copyEncryptedAssets(Context context, String sourcePathName, String targetDir) {
        String[] assetFiles;
        try {
            AssetManager assets = context.getResources().getAssets();
            assetFiles = assets.list(sourcePathName);
        } catch (IOException e) {
            return;
        }
        File dirFile = new File(targetDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file;
        InputStream input;
        OutputStream os;
        CipherOutputStream cipherOutputStream;
        Cipher cipher;
        int length;
        for (String assetFile : assetFiles) {
            try {
                if (assetFile.contains(".")) {
                    file = new File(dirFile, assetFile);
                    if (file.exists()) {
                        file.delete();
                    }

                    if (sourcePathName.length() != 0) {
                        input = context.getAssets().open(sourcePathName + "/" + assetFile);
                    } else {
                        input = context.getAssets().open(assetFile);
                    }
                    // A fresh cipher is built for each file, so each file is decrypted as its own
                    // CBC stream starting from the same IV.
                    cipher = createCipher("YOUR_AES_KEY_16B", Cipher.DECRYPT_MODE);

                    os = new FileOutputStream(file);
                    cipherOutputStream = new CipherOutputStream(os, cipher);


                    byte[] buffer = new byte[1024];

                    while ((length = input.read(buffer)) > 0) {
                        cipherOutputStream.write(buffer, 0, length);
                    }
                    cipherOutputStream.flush();
                    // Closing the cipher stream finishes decryption and writes the last block with
                    // its 1 to 16 padding bytes removed; it also closes os. input still has to be
                    // closed separately.
                    cipherOutputStream.close();
                    input.close();
                    os.close();

                } else {
                    if (sourcePathName.length() == 0) {
                        copyEncryptedAssets(context, assetFile, new File(dirFile, assetFile).getPath());
                    } else {
                        copyEncryptedAssets(context, sourcePathName + "/" + assetFile, new File(dirFile, assetFile).getPath());
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The key bytes come from password.getBytes(), so the string must encode to 16, 24 or 32
     * bytes, and the IV string to 16 bytes, the AES block size. Any of the four caught exceptions
     * is logged and the method returns null.
     */
    private static Cipher createCipher(String password, int encryptMode) {


        Cipher cipher = null;
        try {


            IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encryptMode, key, iv);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return cipher;
    }

    public static void initHandResources(Context context) {
        long t0 = System.currentTimeMillis();
        // Because the files sit under the cache directory they can disappear between runs, so each
        // call checks and refills them.
        File handFile = new File(context.getCacheDir(), "hand_res");
        if (!handFile.exists()) {
            copyEncryptedAssets(context,"hand_file", handFile.getPath());
        } else {
            File[] files = handFile.listFiles();
            if (files == null || files.length == 0) {
                copyEncryptedAssets(context,"hand_file", handFile.getPath());
            } else {
                try {
                    AssetManager assets = context.getResources().getAssets();
                    String[] assetFiles = assets.list("hand_file");
                    for (String assetFile:assetFiles){
                        File file = new File(handFile, assetFile);
                        if (!file.exists()) {
                            copyEncryptedAssets(context,"hand_file", handFile.getPath());
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The native path is set whether or not the copy succeeded, since failures above are only
        // logged.
        JNIManage.initHandFilePath(handFile.getAbsolutePath());
        long t1 = System.currentTimeMillis();
        long t = t1 - t0;
        DebugLog.info(t);
    }


}
