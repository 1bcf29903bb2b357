/*
 * Finds which country holds a location. The GeoJSON asset countries_geo.json is parsed with Gson
 * into a static cache on first use and reused afterwards. The records are then checked in order
 * until one's polygons contain the point. A CountryInfo is built from the matching record's id and
 * name.
 */
package geo.location;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;

import geo.model.CountryInfo;
import geo.model.GeoData;
import geo.model.GeoRecord;

import java.util.Iterator;

public class CountryResolver {
    private static Gson parser = new Gson();
    private static GeoData geoCache;

    public static CountryInfo resolveCountry(Context context, Location location) {
        // Only the first call reads and parses the asset; later calls skip it.
        if (geoCache == null) {
            String geoStr = AssetReader.readAsset(context, "countries_geo.json");
            geoCache = parser.fromJson(geoStr, GeoData.class);
        }
        CountryInfo countryInfo = null;
        Iterator<GeoRecord> iterator = geoCache.getRecords().iterator();
        // The first record whose polygons hold the location; none (at sea) returns null
        while (countryInfo == null && iterator.hasNext()) {
            GeoRecord record = iterator.next();
            // Longitude goes in as x and latitude as y, the GeoJSON coordinate order.
            if (record.contains(location.getLongitude(), location.getLatitude())) {
                countryInfo = new CountryInfo(record.getId(), record.getInfo().getName());
            }
        }

        return countryInfo;
    }
}
