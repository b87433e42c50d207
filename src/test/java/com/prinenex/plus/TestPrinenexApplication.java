package com.prinenex.plus;

import java.io.File;

/**
 * The host's part that Robolectric leaves out: a device always gives the app a native library
 * folder, which SoLoader (under Fresco) reads. Robolectric picks this class up by its name.
 */
public class TestPrinenexApplication extends PrinenexApplication {
    @Override
    public void onCreate() {
        File nativeLibs = new File(getFilesDir(), "lib");
        nativeLibs.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativeLibs.getAbsolutePath();
        super.onCreate();
    }
}
