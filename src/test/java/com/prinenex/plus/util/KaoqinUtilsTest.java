/*
 * Robolectric tests for the attendance location helpers. The first shows that every call appends a
 * location to a text file on external storage, while the info dialog appears only when the JS flag
 * is set. The second checks the Baidu-to-GCJ-02 coordinate conversion against known values. The
 * helpers reach an activity through a static IWebview that is set first.
 */
package com.prinenex.plus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;

import io.dcloud.common.DHInterface.IWebview;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KaoqinUtilsTest {
    @Test
    public void aLocationIsWrittenToTheFileAndShownWhenAsked() throws Exception {
        final Activity page = Robolectric.setupActivity(Activity.class);
        // This web view hands over the set-up activity, which the dialog needs; scripts are
        // dropped.
        KaoqinUtils.setKaoqin_IWebview(new IWebview() {
            public Activity getActivity() {
                return page;
            }

            public void executeScript(String script) {
            }
        });
        BDLocation location = new BDLocation();
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setSatelliteNumber(7);
        KaoqinUtils.setLocationToJsflag(false);
        KaoqinUtils.showLocationInfoDialog(location, "天安门");
        // With the flag off no dialog is created, yet the entry is still written, as the count of
        // two below shows.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        KaoqinUtils.setLocationToJsflag(true);
        KaoqinUtils.showLocationInfoDialog(location, "天安门");

        File file = new File(Environment.getExternalStorageDirectory(), "com.prinenex.insales/locationInfo.txt");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String entry = "(经度:116.4纬度:39.9) ;位置描述:天安门;定位类型:GPS定位\n当前GPS搜星数:7;定位时间:";
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // the entry; 2 means each call appended it once.
        assertEquals(2, text.split(java.util.regex.Pattern.quote(entry), -1).length - 1);
        // The radius was never set, so the accuracy field ends as 0.0, followed by a CRLF line
        // end.
        assertTrue(text.endsWith(";定位精度:0.0\r\n"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("当前GPS搜星数:7"));
    }

    @Test
    public void convertsABaiduCoordinateToGcj02() {
        LatLng gaode = KaoqinUtils.convertToGaode(RuntimeEnvironment.getApplication(),
                new LatLng(39.915, 116.404), CoordinateConverter.CoordType.BAIDU);
        // The Baidu point (39.915, 116.404) moves by about -0.00634 in latitude and -0.00637 in
        // longitude; the tolerance is 1e-6 degrees.
        assertEquals(39.90865634, gaode.latitude, 1e-6);
        assertEquals(116.39762709, gaode.longitude, 1e-6);
    }
}
