/*
 * Shows a text file whose path arrives in the FILE_PATH extra set by newIntent, and offers a share
 * button for the same file. FileLogger.readFile runs on a new background thread. Its result is
 * posted to a main-thread handler that puts it in the text view. That view is looked up before the
 * thread starts, so it is set when the message arrives.
 */
package com.valdelix.baselibrary.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.preview.BaseActivity;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;

public class LookTextActivity extends BaseActivity {
    private TextView contentView;
    private CustomButton shareButton;

    /**
     * The extra key must match the one read in onCreate.
     */
    public static Intent newIntent(Context context, String filePath){
        Intent intent=new Intent(context,LookTextActivity.class);
        intent.putExtra("FILE_PATH",filePath);
        return intent;
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            contentView.setText((String) msg.obj);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.look_text);
        contentView= (TextView) findViewById(R.id.content_text);

        shareButton = (CustomButton) findViewById(R.id.share_button);

        // The file is final so both the share listener and the reader thread can capture the same
        // path.
        final File file = new File(getIntent().getStringExtra("FILE_PATH"));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("application/zip");
                Uri uri=null;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    uri = android.support.v4.content.FileProvider.getUriForFile(LookTextActivity.this, AppUtils.getPackageName()+".fileProvider", file);
                }else{
                    uri=Uri.fromFile(file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "share"));
            }
        });

        new Thread(){
            @Override
            public void run() {
                super.run();
                String text=FileLogger.readFile(file);
                Message msg=new Message();
                msg.obj=text;
                // The handler does not check what; it treats any message's obj as the file text.
                msg.what=1;
                uiHandler.sendMessage(msg);
            }
        }.start();

    }
}
