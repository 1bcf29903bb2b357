/*
 * Checks, under Robolectric with the test application as context, that
 * CountryLocator.locateCountry and CountryResolver.resolveCountry map a latitude and longitude to
 * the country that holds it, pick an enclosed country over the one around it, and give null at
 * sea.
 */
package geo.location;

import android.content.Context;
import android.location.Location;

import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.utils.CountryLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CountryResolverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Arguments go latitude first, then longitude; swapped, each check would look up another
     * place.
     */
    private static Location at(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void locatesTheCountryThatHoldsTheLocation() {
        Country paris = CountryLocator.locateCountry(context, at(48.85, 2.35));
        assertEquals("FRA", paris.getId());
        assertEquals("France", paris.getProperties().getName());
        assertEquals("Brazil", CountryResolver.resolveCountry(context, at(-15.8, -47.9)).getName());
    }

    @Test
    public void aCountryInsideAnotherCountrysHoleIsTheInnerOne() {
        // The first point lies in the enclosed country and the second in the one around it, so a
        // lookup that matched the outer outline alone would fail the first check.
        assertEquals("LSO", CountryResolver.resolveCountry(context, at(-29.5, 28.2)).getId());
        assertEquals("ZAF", CountryResolver.resolveCountry(context, at(-26.2, 28.05)).getId());
    }

    @Test
    public void nothingAtSea() {
        // Latitude 0, longitude -30 is open ocean, so both lookups must give null.
        assertNull(CountryResolver.resolveCountry(context, at(0, -30)));
        assertNull(CountryLocator.locateCountry(context, at(0, -30)));
    }
}
