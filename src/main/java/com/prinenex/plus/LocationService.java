package com.prinenex.plus;

import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * Holds the Baidu location client of the app.
 */
public class LocationService {
    private LocationClient client;

    public LocationService(Context locationContext) {
        client = new LocationClient(locationContext);
    }
}
