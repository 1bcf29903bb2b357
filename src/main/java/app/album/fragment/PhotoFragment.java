/*
 * Shows a six-column grid of videos listed by FtpFileManager. The list is fetched on a worker
 * thread each time the view is created or the fragment is unhidden. The worker reports back
 * through the handler, which runs on the thread that built the fragment, so the adapter and
 * dialogs are touched only there. Message 9001 carries the list for the adapter, and 9002 to 9004
 * drive an optional progress dialog.
 */
package app.album.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.adapter.RemoteVideoAdapter;
import app.dialog.ProgressDialog;
import app.album.util.AppLog;
import app.album.util.FtpFileManager;

import com.bravetra.view.EmptyRecyclerView;
import com.bravetra.view.GridSpacingItemDecoration;
import com.valdelix.macrochip.utronix.fpv.R;

import java.util.List;

/**
 * The drone's videos: a grid of the FTP video folder, each with its thumbnail.
 */

public class PhotoFragment extends BaseFragment {
    private RemoteVideoAdapter adapter;
    private ProgressDialog progressDialog;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Download progress.
                case 9002:
                    if (progressDialog != null)
                        progressDialog.setProgress((Integer) msg.obj);
                    break;

                // Download complete.
                case 9003:
                    AppLog.logInfo("DOWNLOAD_COMPLETE");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Cleared after dismissing so a finished dialog is not updated or dismissed
                    // again.
                    progressDialog = null;
                    break;

                // Download failed.
                case 9004:
                    AppLog.logInfo("DOWNLOAD_FAIL");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    showToast("Download fail!");
                    break;

                // Video list loaded.
                case 9001:
                    List list = (List) msg.obj;
                    AppLog.logInfoArray("GET_VIDEO_LIST", list.size());
                    // Relies on setupRecycler having run first, since adapter is null until then.
                    adapter.setItems(list);
                    break;
            }
        }
    };

    private void startLoad() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The network fetch stays off the main thread; its results come back only as
                // messages to handler.
                FtpFileManager.loadVideoList(handler);
            }
        }.start();
    }

    private void setupRecycler(View view) {
        EmptyRecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, 20, false));
        adapter = new RemoteVideoAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Show empty view.
        recyclerView.setEmptyView(view.findViewById(R.id.layout_empty));
    }

    private void showToast(String info) {
        Toast toast = Toast.makeText(getContext(), info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Every return to view refetches the list, so remote changes show up without recreating
        // the fragment.
        if (!hidden) {
            startLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws the existing items; no fetch happens here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before startLoad so the adapter exists when message 9001 arrives.
        setupRecycler(view);
        // Load the video list.
        startLoad();
    }
}
