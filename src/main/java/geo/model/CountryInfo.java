/*
 * Immutable id and name pair, built by CountryResolver from a matching geo record.
 */
package geo.model;

public class CountryInfo {
    private final String id;
    private final String name;

    public CountryInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
