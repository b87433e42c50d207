// Stand-in for the Baidu location client (a location server and a device, not served).
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    public LocationClient(Context context) {
    }
}
