package geo.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import geo.model.CountryInfo;

/**
 * Registers for GPS updates on construction and stops listening after the first fix is handled.
 */
public class CountryLocationListener implements LocationListener {

    private Context context;
    private String countryCode;
    private CountryChangeListener listener;
    private LocationManager locationManager;

    public CountryLocationListener(Context context, String countryCode) {
        this.context = context;
        // Lower-cased so that it matches the lower-cased country id compared below.
        this.countryCode = countryCode.toLowerCase();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            throw new SecurityException("该设备没有GPS模块");
        }
        // Always requests GPS_PROVIDER with zero interval and distance.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    public void setListener(CountryChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        CountryInfo countryInfo = CountryResolver.resolveCountry(context, location);

        // The country's id, as PreviewActivity and the drone's country code have it; at sea there is
        // none and nothing changes.
        String newCountry = countryInfo == null ? countryCode : countryInfo.getId().toLowerCase();
        // The listener is told only when the country differs, and it must already be set.
        if (!countryCode.equals(newCountry)) {
            listener.onCountryChanged(newCountry);
        }
        // Unregisters after one fix, so later country changes are not reported.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public interface CountryChangeListener {
        void onCountryChanged(String country);
    }
}
