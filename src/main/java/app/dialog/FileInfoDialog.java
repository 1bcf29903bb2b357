/*
 * Builds an AlertDialog showing a file's last-modified time, its size in MB, its absolute path,
 * and either video details or image details. The type argument decides the branch: 0 reads
 * duration and resolution through MediaMetadataRetriever, any other value reads resolution from
 * EXIF or from the decoded image bounds. The dialog is built once in the constructor, and show
 * displays it if it is not already showing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.album.util.AppLog;

import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FileInfoDialog {
    private Dialog dialog;
    private TextView pathText;
    private TextView dateText;
    private TextView sizeText;
    private TextView resolutionText, durationText;

    /**
     * Hidden for images, since only videos have a duration.
     */
    private LinearLayout durationRow;

    public FileInfoDialog(Context context,int type,File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.file_info);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_file_info, null);
        dateText = (TextView) layout.findViewById(R.id.tv_date);
        LinearLayout resolutionRow = (LinearLayout) layout.findViewById(R.id.layout_resolution);
        resolutionText = (TextView) layout.findViewById(R.id.tv_resolution);
        durationRow = (LinearLayout) layout.findViewById(R.id.layout_duration);
        durationText = (TextView) layout.findViewById(R.id.tv_duration);
        sizeText = (TextView) layout.findViewById(R.id.tv_size);
        pathText = (TextView)
                layout.findViewById(R.id.tv_path);

        // type 0 is a video, anything else an image
        if (type == 0) {
            try {
                readVideoInfo(file);
            } catch (Exception e) {
                // A corrupt or unreadable video shows no duration or resolution.
                e.printStackTrace();
            }
        } else {
            readImageInfo(file);
        }
        // Local time, for example "2021-03-04 17:05:09" in that pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        String fdate = sdf.format(new Date(file.lastModified()));
        dateText.setText(fdate);
        // Bytes divided by 1024 twice. For example, 1572864 bytes gives 1.5, shown as "1.50MB",
        // with the default locale's decimal mark.
        float fileSize = (float) file.length() / 1024f / 1024f;
        String text = String.format(Locale.getDefault(), "%.2fMB",
                fileSize);
        sizeText.setText(text);
        AppLog.logInfoArray(file.getAbsolutePath(), file.getPath());
        pathText.setText(file.getAbsolutePath());

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(layout);
        // Built once, so repeated show calls reuse the same dialog.
        dialog = builder.create();
    }


    private void readImageInfo(File file) {
        durationRow.setVisibility(View.GONE);
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());

            // Both tags default to 0 when missing, which triggers the fallback below.
            int length = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            // Without the EXIF size tags the size is read from the image itself.
            if (width == 0 || length == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills only outWidth and outHeight, without loading any
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                width = options.outWidth;
                length = options.outHeight;
            }
            String resolution = width + "x" + length;
            resolutionText.setText(resolution);
        } catch (IOException e) {
            // On failure the resolution text keeps its layout value.
            e.printStackTrace();
        }
    }

    /**
     * Any failure here, including a duration that fails to parse, reaches the constructor's catch,
     * so the dialog still shows date, size and path.
     */
    private void readVideoInfo(File file) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // The retriever is released as soon as the three values are read.
        retriever.release();
        String resolution = width + "x" + height;

        // With no duration metadata, 3000 ms is used and shown as "00:03".
        if (TextUtils.isEmpty(duration))
            duration = String.valueOf(3000);
        // Hours are shown from an hour on, and the Date is formatted in UTC, so no local time zone
        // offset shifts the minutes.
        SimpleDateFormat sdf = new SimpleDateFormat(Long.parseLong(duration) < 3600000 ? "mm:ss" : "H:mm:ss",
                Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        durationText.setText(sdf.format(new Date(Long.parseLong(duration))));
        resolutionText.setText(resolution);
    }

    public void show() {
        if (!dialog.isShowing())
            dialog.show();
    }
}
