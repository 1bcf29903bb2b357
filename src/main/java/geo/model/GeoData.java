package geo.model;

import java.util.List;

/**
 * Top-level geo data: a list of records.
 */
public class GeoData {
    private List<GeoRecord> records;

    public List<GeoRecord> getRecords() {
        return records;
    }
}
