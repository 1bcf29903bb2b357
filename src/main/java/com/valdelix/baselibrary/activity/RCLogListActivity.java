/*
 * Works like the text log list, but over BinaryLogFile.listLogFiles. After a 1500 ms delayed
 * handler message, the layout is set and the files are listed. A tap shares a file. Delete-all,
 * hidden unless ConfigureInfo.LOG_SHOW_DELETE_ALL is set, removes every listed file after
 * confirmation and then finishes. Rows have no long-press action, so these files are never opened
 * in a viewer from here.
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
import com.valdelix.baselibrary.utils.BinaryLogFile;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;

public class RCLogListActivity extends BaseActivity {
    private Button deleteAllButton;
    private RecyclerView logList;

    /**
     * The adapter and delete-all share this one listing, so both act on the same files.
     */
    private File[] logFiles;

    /**
     * The handler is bound to the main looper when the activity is created. Its single message
     * sets the layout, so the view fields are null before it runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setContentView(R.layout.log_list);

            deleteAllButton= (Button) findViewById(R.id.delete_all_button);
            logList = (RecyclerView) findViewById(R.id.log_recycler_view);
            logList.setLayoutManager(new LinearLayoutManager(RCLogListActivity.this));

            // The listing is taken once. Files added later appear only when the activity is opened
            // again.
            logFiles = BinaryLogFile.listLogFiles();

            logList.setAdapter(new RCLogFileAdapter(logFiles));

            if(!ConfigureInfo.LOG_SHOW_DELETE_ALL){
                deleteAllButton.setVisibility(View.GONE);
            }

            deleteAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder= new AlertDialog.Builder(RCLogListActivity.this);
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
                            // Finishing after deleting avoids showing rows whose files no longer
                            // exist.
                            for(File file:logFiles){
                                file.delete();
                            }
                            RCLogListActivity.this.finish();
                        }
                    });
                    builder.show();
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate sets no layout; the delayed message below is the only place the list screen is
        // built.
        setupWindow();
        super.onCreate(savedInstanceState);
        // the list is built after a short delay
        uiHandler.sendEmptyMessageDelayed(0,1500);
    }

    /**
     * Shows one row per file, reusing the text log list's row layout. The title removes every
     * occurrence of BinaryLogFile.FILE_SUFFIX from the file name.
     */
    class RCLogFileAdapter extends RecyclerView.Adapter<RCLogFileAdapter.RCLogFileViewHolder>{

        private File[] files;

        public RCLogFileAdapter(File[] files){
            this.files=files;
        }

        @Override
        public int getItemCount() {
            return files.length;
        }

        @Override
        public void onBindViewHolder(RCLogFileViewHolder holder, int position) {
            final File file=files[position];
            String title=file.getName().replace(BinaryLogFile.FILE_SUFFIX,"");
            holder.fileNameView.setText(title);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The type is application/zip whatever the binary file actually holds.
                    intent.setType("application/zip");
                    Uri uri=null;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        uri = android.support.v4.content.FileProvider.getUriForFile(RCLogListActivity.this, AppUtils.getPackageName()+".fileProvider", file);
                    }else{
                        uri=Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, "share"));
                }
            });

        }

        @Override
        public RCLogFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With attachToRoot false, the RecyclerView attaches the row itself, and the parent
            // still supplies the layout parameters.
            View rootView= LayoutInflater.from(RCLogListActivity.this).inflate(R.layout.log_list_item,parent,false);
            return new RCLogFileViewHolder(rootView);
        }

        class RCLogFileViewHolder extends RecyclerView.ViewHolder {

            TextView fileNameView;

            View rootView;

            public RCLogFileViewHolder(View itemView) {
                super(itemView);

                fileNameView=(TextView) itemView.findViewById(R.id.file_name_text);
                rootView=itemView;

            }
        }

    }
}
