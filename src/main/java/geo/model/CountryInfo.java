package geo.model;

public class CountryInfo {
    public String getName() {
        // Always throws a NullPointerException
        throw null;
    }
}
