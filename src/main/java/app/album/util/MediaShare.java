/*
 * Turns the files into content URIs of this app's FileProvider and offers them all at once to
 * another app through a chooser.
 */
package app.album.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares album files with another app, as content URIs of the app's FileProvider.
 */
public class MediaShare {

    public static void share(Context context, List<File> files) {
        // The authority must match the provider declared for this package; getUriForFile throws
        // for a file outside that provider's configured paths.
        String authority = context.getPackageName() + ".fileProvider";
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(FileProvider.getUriForFile(context, authority, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Without this grant the receiving app cannot open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
