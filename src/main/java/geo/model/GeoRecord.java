package geo.model;

import com.google.gson.annotations.SerializedName;
import com.valdelix.baselibrary.model.Country;

import java.util.List;

/**
 * Record holding one GeoInfo entry: a GeoJSON feature with its id, its "properties" and its
 * Polygon or MultiPolygon geometry.
 */
public class GeoRecord {
    private String id;
    @SerializedName("properties")
    private GeoInfo info;
    private Country.GeometryBean geometry;

    public String getId() {
        return id;
    }

    public GeoInfo getInfo() {
        return info;
    }

    /**
     * Whether the point (longitude, latitude) lies inside one of the geometry's polygons.
     */
    public boolean contains(double lng, double lat) {
        List<?> coordinates = (List<?>) geometry.getCoordinates();
        if ("Polygon".equals(geometry.getType())) {
            return polygonContains(coordinates, lng, lat);
        }
        for (Object polygon : coordinates) {
            if (polygonContains((List<?>) polygon, lng, lat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first ring is the outline and the others are holes, so the point is inside when an odd
     * number of rings hold it.
     */
    private static boolean polygonContains(List<?> rings, double lng, double lat) {
        boolean inside = false;
        for (Object ring : rings) {
            if (ringContains((List<?>) ring, lng, lat)) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Even-odd rule: a ray from the point crosses the ring's edges an odd number of times.
     */
    private static boolean ringContains(List<?> ring, double lng, double lat) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            List<?> a = (List<?>) ring.get(i);
            List<?> b = (List<?>) ring.get(j);
            double xa = ((Number) a.get(0)).doubleValue();
            double ya = ((Number) a.get(1)).doubleValue();
            double xb = ((Number) b.get(0)).doubleValue();
            double yb = ((Number) b.get(1)).doubleValue();
            if ((ya > lat) != (yb > lat) && lng < (xb - xa) * (lat - ya) / (yb - ya) + xa) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static class GeoInfo {
        private String name;

        public String getName() {
            return name;
        }
    }
}
