package geo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level geo data: a list of records, a GeoJSON FeatureCollection's "features".
 */
public class GeoData {
    @SerializedName("features")
    private List<GeoRecord> records;

    public List<GeoRecord> getRecords() {
        return records;
    }
}
