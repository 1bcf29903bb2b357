/*
 * Reads a text asset as UTF-8 and joins its lines into one string, closing the reader afterwards.
 */
package geo.location;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {

    public static String readAsset(Context context, String name) {
        StringBuilder sb = new StringBuilder();
        AssetManager manager = context.getAssets();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open(name), "utf-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings and none are added back, so lines run together.
                sb.append(line);
            }
        } catch (IOException e) {
            // On an IOException, returns whatever was read so far, which may be an empty string.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
