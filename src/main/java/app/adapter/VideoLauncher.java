/*
 * Opens a local video file in a player activity chosen from its lower-cased name and extension,
 * using either VideoPlayFilterActivity or a class configured in AppConfig. As a
 * RecyclerView.Adapter and SelectionListener it reports zero items, creates no holders and ignores
 * selection changes.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.album.callback.SelectionListener;
import app.model.AppConfig;

import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;

import java.io.File;

public class VideoLauncher extends RecyclerView.Adapter implements SelectionListener {

    // Picks the player activity from the file's extension and name; other files are ignored
    public static void openVideo(Context context, File file) {
        Intent intent;

        // Lower-casing first makes every test case-insensitive. For example, "MJ_0001.MP4" becomes
        // "mj_0001.mp4" and takes the mj branch.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".avi") || name.endsWith(".mov")) {
            // This branch passes getPath, while the other branches pass getAbsolutePath.
            context.startActivity(VideoPlayFilterActivity.createIntent(context, file.getPath()));
        } else if (name.endsWith(".h264")) {
            // Without a configured camera class, an .h264 file is dropped without starting
            // anything.
            if (AppConfig.cameraClass == null) {
                return;
            }
            intent = new Intent(context, AppConfig.cameraClass);
            intent.putExtra("VIDEO_URL", file.getAbsolutePath());
            context.startActivity(intent);
        } else if (name.endsWith(".mp4")) {
            // The mj test comes before the prefix test, so "video_mj.mp4" goes to viewerClass, or
            // to VideoPlayFilterActivity when viewerClass is null.
            if (name.contains("mj")) {
                if (AppConfig.viewerClass != null)
                    intent = new Intent(context, AppConfig.viewerClass);
                else
                    intent = new Intent(context, VideoPlayFilterActivity.class);
                intent.putExtra("VIDEO_URL", file.getAbsolutePath());
                context.startActivity(intent);
            } else if (name.startsWith("video") ||
                    name.startsWith("gl") ||
                    AppConfig.galleryClass == null) {
                context.startActivity(VideoPlayFilterActivity.createIntent(context, file.getAbsolutePath()));
            } else {
                intent = new Intent(context, AppConfig.galleryClass);
                intent.putExtra("VIDEO_URL", file.getAbsolutePath());
                context.startActivity(intent);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With zero items, RecyclerView never calls onCreateViewHolder or onBindViewHolder, so the
        // null holder is never used.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onSelectionChanged(int page, boolean enabled) {

    }
}
