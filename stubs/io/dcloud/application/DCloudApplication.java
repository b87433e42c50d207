// Stand-in for the hybrid web runtime's Application (io.dcloud, a host program that is not served).
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
