/*
 * Robolectric test that starts the application named in the manifest. It checks that this is the
 * instance PrinenexApplication.self returns, that locationService exists, that Fresco and
 * Universal Image Loader are initialised, and that defaultOptions is set.
 */
package com.prinenex.plus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationFromTheManifestSetsUpItsLibraries() {
        // The cast fails if the manifest names another application class.
        PrinenexApplication app = (PrinenexApplication) RuntimeEnvironment.getApplication();
        assertSame(app, PrinenexApplication.self());
        assertNotNull(app.locationService);
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(PrinenexApplication.defaultOptions);
    }
}
