package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Location;

import com.valdelix.baselibrary.model.Country;

import geo.location.CountryResolver;
import geo.model.CountryInfo;

/**
 * The country that holds a location, as a Country with its id and name; null at sea.
 */
public class CountryLocator {

    /**
     * Only the id and the name are filled; geometry and type stay null.
     */
    public static Country locateCountry(Context context, Location location) {
        CountryInfo info = CountryResolver.resolveCountry(context, location);
        if (info == null) {
            return null;
        }
        Country.PropertiesBean properties = new Country.PropertiesBean();
        properties.setName(info.getName());
        Country country = new Country();
        country.setId(info.getId());
        country.setProperties(properties);
        return country;
    }
}
