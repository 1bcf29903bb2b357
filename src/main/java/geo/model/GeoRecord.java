package geo.model;

/**
 * Record holding one GeoInfo entry.
 */
public class GeoRecord {
    private GeoInfo info;

    public GeoInfo getInfo() {
        return info;
    }

    public static class GeoInfo {
        public String getName() {
            // Always throws a NullPointerException
            throw null;
        }
    }
}
