/*
 * Lists the files from FileLogger.listLogFiles, but only after a handler message posted 1500 ms
 * after onCreate, which also sets the layout and wires the views. Tapping a row shares that file
 * through a send chooser. A long press opens it in LookTextActivity, behind a password dialog when
 * ConfigureInfo.LOG_SHOW_PASSWORD is set. A delete-all button, hidden unless
 * ConfigureInfo.LOG_SHOW_DELETE_ALL is set, asks for confirmation, then deletes every listed file
 * and finishes the activity.
 */
package com.valdelix.baselibrary.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.preview.BaseActivity;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.widgets.TextInputDialog;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogListActivity extends BaseActivity {
    private Button deleteAllButton;
    private RecyclerView logList;

    /**
     * Holds the single listing taken when the list is built. The adapter shows this array and
     * delete-all deletes from it, so files created after the listing are neither shown nor
     * deleted.
     */
    private File[] logFiles;

    /**
     * The handler is created during instance initialisation and bound to that thread's looper. Its
     * one message does all layout and view wiring, so the view fields stay null until it runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The layout is set here rather than in onCreate, so none of this activity's layout
            // appears during the 1500 ms delay.
            setContentView(R.layout.log_list);

            deleteAllButton= (Button) findViewById(R.id.delete_all_button);
            logList = (RecyclerView) findViewById(R.id.log_recycler_view);
            logList.setLayoutManager(new LinearLayoutManager(LogListActivity.this));

            logFiles = FileLogger.listLogFiles();

            logList.setAdapter(new LogFileAdapter(logFiles));

            // The button is only hidden; its listener below is still attached.
            if(!ConfigureInfo.LOG_SHOW_DELETE_ALL){
                deleteAllButton.setVisibility(View.GONE);
            }

            deleteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder= new AlertDialog.Builder(LogListActivity.this);
                    builder.setMessage(R.string.delete_all_prompt);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity finishes after deleting instead of refreshing, because
                            // the adapter's array would still hold the deleted files.
                            for(File file:logFiles){
                                file.delete();
                            }
                            LogListActivity.this.finish();
                        }
                    });
                    builder.show();
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupWindow();
        super.onCreate(savedInstanceState);
        // the list is built after a short delay
        uiHandler.sendEmptyMessageDelayed(0,1500);
    }

    /**
     * Binds one row per array element, in the order the listing returned. The title removes every
     * occurrence of FileLogger.FILE_SUFFIX from the name, not just a trailing one.
     */
    class LogFileAdapter extends RecyclerView.Adapter<LogFileAdapter.LogFileViewHolder>{

        private File[] files;

        public LogFileAdapter(File[] files){
            this.files=files;
        }

        @Override
        public int getItemCount() {
            return files.length;
        }

        @Override
        public void onBindViewHolder(LogFileViewHolder holder, int position) {
            // The file is final so that the click listeners created below can capture it.
            final File file=files[position];
            String title=file.getName().replace(FileLogger.FILE_SUFFIX,"");
            holder.fileNameView.setText(title);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The MIME type is application/zip for every file, whatever its content.
                    intent.setType("application/zip");
                    Uri uri=null;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        uri = android.support.v4.content.FileProvider.getUriForFile(LogListActivity.this, AppUtils.getPackageName()+".fileProvider", file);
                    }else{
                        uri=Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "share"));
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With a password required, the viewer opens only on an exact match. A wrong
                    // entry does nothing and shows no message.
                    if(ConfigureInfo.LOG_SHOW_PASSWORD){
                        TextInputDialog inputDialog=new TextInputDialog(LogListActivity.this);
                        inputDialog.setConfirmListener(new TextInputDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(String password) {
                                // the password is today's date as MMdd
                                SimpleDateFormat dateFormat=new SimpleDateFormat("MMdd", Locale.ENGLISH);
                                // Produces four digits, month then day, each zero-padded, using
                                // the device's default time zone.
                                String today=dateFormat.format(new Date());
                                if(today.equals(password)){
                                    Intent intent=LookTextActivity.newIntent(LogListActivity.this,file.getPath());
                                    startActivity(intent);
                                }
                            }
                        });
                        inputDialog.show();
                    }else{
                        Intent intent=LookTextActivity.newIntent(LogListActivity.this,file.getPath());
                        startActivity(intent);
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also share the file.
                    return true;
                }
            });
        }

        @Override
        public LogFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false for attachToRoot leaves attaching to the RecyclerView, while the
            // parent still supplies the layout parameters.
            View rootView= LayoutInflater.from(LogListActivity.this).inflate(R.layout.log_list_item,parent,false);
            return new LogFileViewHolder(rootView);
        }

        class LogFileViewHolder extends RecyclerView.ViewHolder {

            TextView fileNameView;

            View rootView;

            public LogFileViewHolder(View itemView) {
                super(itemView);

                fileNameView=(TextView) itemView.findViewById(R.id.file_name_text);
                rootView=itemView;

            }
        }

    }
}
