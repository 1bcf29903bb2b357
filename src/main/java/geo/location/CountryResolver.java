package geo.location;

import android.content.Context;
import android.location.Location;

import json.JsonConverter;
import geo.model.CountryInfo;
import geo.model.GeoData;
import geo.model.GeoRecord;

import java.util.Iterator;

public class CountryResolver {
    private static JsonConverter parser = new JsonConverter();
    private static GeoData geoCache;

    /**
     * Parses the asset once and keeps it in a static cache for all later calls.
     */
    public static CountryInfo resolveCountry(Context context, Location location) {
        if (geoCache == null) {
            String geoStr = AssetReader.readAsset(context, "countries_geo.json");
            geoCache = parser.fromJson(geoStr, GeoData.class);
        }
        CountryInfo countryInfo = null;
        Iterator<GeoRecord> iterator = geoCache.getRecords().iterator();
        // Any record leads to a NullPointerException; only an empty list returns null
        if (iterator.hasNext()) {
            iterator.next().getInfo().getName();
            throw null;
        }

        return countryInfo;
    }
}
