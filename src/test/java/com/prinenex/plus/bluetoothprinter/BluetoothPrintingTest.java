/*
 * Tests the Bluetooth printing screens under Robolectric: the preview built from a JSON page, the
 * bytes sent to the printer, the saved print settings and the search-and-pair screen. Setup pairs
 * one printer, stores it as the default, clears AppInfo.btName and disconnects the print queue. It
 * also puts a three-item page (a bold title, a two-cell row and a 10×2 PNG) into the static
 * BluetoothMainActivity.transObject, which the preview reads. open takes the next started
 * activity, checks its class and builds it from that intent, and printed reads the printer's bytes
 * back from the shadow socket's output sink.
 */
package com.prinenex.plus.bluetoothprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinenex.insales.R;
import com.prinenex.plus.printe.base.AppInfo;
import com.prinenex.plus.printe.print.PrintQueue;
import com.prinenex.plus.printe.print.PrintUtil;
import com.prinenex.plus.util.SPUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintingTest {
    private static final Charset GBK = Charset.forName("GBK");
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;

    @Before
    public void pairedPrinterAndPage() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("HM-58");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // The bonded set is what the adapter reports as paired; the search test expects the
        // printer first in the paired list.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(printer)));
        PrintUtil.setDefaultBluetoothDeviceAddress(app, printer.getAddress());
        PrintUtil.setDefaultBluetoothDeviceName(app, printer.getName());
        // Both values live in static state (btName is a static field, the queue comes from a
        // static accessor), so they are reset before each test.
        AppInfo.btName = "";
        PrintQueue.getQueue(app).disconnect();

        // Two black pixels in opposite corners of a white 10×2 image give a raster with one set
        // bit per row, which the print tests check byte for byte.
        Bitmap image = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        image.setPixel(0, 0, Color.BLACK);
        image.setPixel(9, 1, Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // The array item's data is itself a JSON string, so its quotes are escaped twice.
        BluetoothMainActivity.transObject = new TransObject("[{\"dataType\":\"string\",\"data\":\"销售单\",\"fontBlod\":true},"
                + "{\"dataType\":\"array\",\"data\":\"[{\\\"cell\\\":\\\"苹果\\\"},{\\\"cell\\\":\\\"2\\\"}]\"},"
                + "{\"dataType\":\"byte\",\"data\":\"" + base64 + "\"}]");
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // Each call consumes one started intent, so screens must be opened in the order they were
        // started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    private BluetoothMainActivity preview() {
        return previewScreen().get();
    }

    private ActivityController<BluetoothMainActivity> previewScreen() {
        BluetoothMainActivity.startActivity(app);
        return open(BluetoothMainActivity.class);
    }

    private static String status(Activity preview) {
        return ((TextView) preview.findViewById(R.id.tv_bluetooth_name)).getText().toString();
    }

    private byte[] printed(int length) throws Exception {
        byte[] bytes = new byte[length];
        // readFully blocks until exactly length bytes have been written, so callers pass the
        // length of the output they expect.
        new DataInputStream(shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString(
                "00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink()).readFully(bytes);
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void previewShowsThePageAndThePrinterStatus() {
        BluetoothMainActivity preview = preview();
        LinearLayout root = preview.findViewById(R.id.ll_printer_preview_root);
        // One row per page item: title, cells and image.
        assertEquals(3, root.getChildCount());
        TextView title = (TextView) ((LinearLayout) root.getChildAt(0)).getChildAt(0);
        assertEquals("销售单", title.getText().toString());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        LinearLayout cells = (LinearLayout) root.getChildAt(1);
        assertEquals("2", ((TextView) cells.getChildAt(1)).getText().toString());
        ImageView image = (ImageView) ((LinearLayout) root.getChildAt(2)).getChildAt(0);
        assertNotNull(image.getDrawable());
        // The image is laid out at the bitmap's own width of 10.
        assertEquals(10, image.getLayoutParams().width);
        assertEquals("HM-58", status(preview));
        // transObject is static, so a recreated preview still rebuilds all three rows.
        assertEquals(3, ((LinearLayout) previewScreen().recreate().get().findViewById(R.id.ll_printer_preview_root)).getChildCount());

        shadowOf(adapter).setEnabled(false);
        // Each change below is checked on a freshly started preview. The status falls back from
        // the printer's name to adapter off, then to no stored address, then to no Bluetooth
        // support.
        assertEquals("蓝牙未打开", status(preview()));
        shadowOf(adapter).setEnabled(true);
        PrintUtil.setDefaultBluetoothDeviceAddress(app, "");
        assertEquals("无配对打印机", status(preview()));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("该设备没有蓝牙模块", status(preview()));
    }

    @Test
    public void printSendsEscPosCommandsToThePrinter() throws Exception {
        BluetoothMainActivity preview = preview();
        preview.findViewById(R.id.bt_printer).performClick();
        // ESC @ initialises the printer, and ESC E 1 and ESC E 0 wrap the bold title. In the row,
        // the first cell's two characters (4 GBK bytes) plus 12 spaces fill 16 bytes before the
        // second cell.
        byte[] copy = concat(new byte[]{0x1B, 0x40, 0x1B, 0x45, 1}, "销售单\n".getBytes(GBK), new byte[]{0x1B, 0x45, 0},
                ("苹果" + spaces(12) + "2\n").getBytes(GBK),
                new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0x80, 0, 0, 0x40, 0x1B, 0x64, 4});
        // GS v 0 sends a raster 2 bytes wide and 2 rows high, since 10 pixels round up to 2 bytes.
        // Row 0 is 0x80 0x00 for the pixel at (0,0), and row 1 is 0x00 0x40 for the pixel at
        // (9,1), which is bit 1 of the second byte. ESC d 4 then feeds four lines.
        assertArrayEquals(copy, printed(copy.length));
        // The queue's service ends in state 3 after printing, the same value the search tests
        // expect after connecting.
        assertEquals(3, PrintQueue.getQueue(app).getmBtService().getState());
    }

    private static String spaces(int n) {
        return new String(new char[n]).replace('\0', ' ');
    }

    @Test
    public void printAsksForAPrinterOrTurnsBluetoothOn() {
        // An empty default name counts as no printer chosen, so print shows the toast.
        PrintUtil.setDefaultBluetoothDeviceName(app, "");
        preview().findViewById(R.id.bt_printer).performClick();
        assertEquals("请选择蓝牙打印机并连接...", ShadowToast.getTextOfLatestToast());
        PrintUtil.setDefaultBluetoothDeviceName(app, "HM-58");
        shadowOf(adapter).setEnabled(false);
        preview().findViewById(R.id.bt_printer).performClick();
        // With a printer stored but the adapter off, print turns Bluetooth on.
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void savedSettingsChangeWhatIsPrinted() throws Exception {
        ActivityController<BluetoothMainActivity> screen = previewScreen();
        BluetoothMainActivity preview = screen.get();
        preview.findViewById(R.id.bt_printersetting).performClick();
        // The preview is paused while settings are in front and resumed after the save, as it
        // would be on a device.
        screen.pause();
        PrintSettingActivity settings = open(PrintSettingActivity.class).get();
        // Chooses 80 mm, CPCL and one extra copy, then saves.
        settings.findViewById(R.id.rl_80mm).performClick();
        settings.findViewById(R.id.rlayout_cpcl).performClick();
        settings.findViewById(R.id.rl_plus).performClick();
        settings.findViewById(R.id.bt_printsetting_save).performClick();
        assertTrue(settings.isFinishing());
        screen.resume();
        preview.findViewById(R.id.bt_printer).performClick();
        // The CPCL header gives offset 0, 200 dpi both ways, height 62 and quantity 1; 62 is the
        // image's y of 60 plus its 2 rows. PAGE-WIDTH 576 goes with 80 mm, the second cell sits at
        // x 288 (half of it), and each line is 30 dots below the last. EG sends the same raster as
        // the ESC/POS test in hex: 2 bytes wide, 2 rows, 80 00 then 00 40.
        String label = "! 0 200 200 62 1\r\nPAGE-WIDTH 576\r\nSETBOLD 1\r\nTEXT 24 0 0 0 销售单\r\n"
                + "SETBOLD 0\r\nTEXT 24 0 0 30 苹果\r\nTEXT 24 0 288 30 2\r\nEG 2 2 0 60 80000040\r\nPRINT\r\n";
        // The label appears twice because the plus tap raised the copies to two, and each copy is
        // a full label.
        assertEquals(label + label, new String(printed((label + label).getBytes(GBK).length), GBK));
    }

    @Test
    public void settingsKeepTheCopiesBetweenOneAndNinetyNine() {
        // Preset settings: 80 mm, CPCL and the maximum of 99 copies.
        SPUtil.getSP(app).edit().putString(SPUtil.PAGE_TYPE, "80mm").putString(SPUtil.PRINT_TYPE, "cpcl")
                .putInt(SPUtil.PRINT_COPY_NUMS, 99).apply();
        preview().findViewById(R.id.bt_printersetting).performClick();
        PrintSettingActivity settings = open(PrintSettingActivity.class).get();
        // The ensure marks reflect the stored page and print types.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ib_80_small_ensure).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ib_58_small_ensure).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cpcl_small_ensure).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.esc_small_ensure).getVisibility());
        EditText copies = settings.findViewById(R.id.et_print_nums);
        settings.findViewById(R.id.rl_plus).performClick();
        assertEquals("最大打印份数不能超过99", ShadowToast.getTextOfLatestToast());
        assertEquals("99", copies.getText().toString());
        copies.setText("150");
        // An out-of-range entry is corrected only after a delay: 500 ms of looper time turns 150
        // into 1.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("1", copies.getText().toString());
        settings.findViewById(R.id.rl_minus).performClick();
        assertEquals("最小打印份数不能小于1", ShadowToast.getTextOfLatestToast());
        // Saving fails with both 0 and 150; the last toast is the maximum message and the screen
        // stays open.
        for (String typed : new String[]{"0", "150"}) {
            copies.setText(typed);
            settings.findViewById(R.id.bt_printsetting_save).performClick();
        }
        assertEquals("最大打印份数不能超过99", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        copies.setText("7");
        // Clearing the field resets it to 1 at once.
        copies.setText("");
        assertEquals("1", copies.getText().toString());
        copies.setText("7");
        settings.findViewById(R.id.rl_58mm).performClick();
        // Return leaves without saving, so the stored copies and page type keep their preset
        // values despite the edits.
        settings.findViewById(R.id.bt_return).performClick();
        assertEquals(99, SPUtil.getSP(app).getInt(SPUtil.PRINT_COPY_NUMS, 1));
        assertEquals("80mm", SPUtil.getSP(app).getString(SPUtil.PAGE_TYPE, ""));
    }

    @Test
    public void searchListsPairsAndConnectsAPrinter() {
        BluetoothMainActivity preview = preview();
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(other).setName("QR-380");
        shadowOf(other).setBondState(BluetoothDevice.BOND_NONE);
        PrintUtil.setDefaultBluetoothDeviceAddress(app, "");
        // With no stored address, the search screen opens and starts discovery at once.
        preview.findViewById(R.id.bt_search_bluetooth).performClick();
        SearchBluetoothActivity search = open(SearchBluetoothActivity.class).get();
        assertTrue(adapter.isDiscovering());
        TextView state = search.findViewById(R.id.tv_search_state);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        ShadowLooper.idleMainLooper();
        assertEquals("正在搜索蓝牙设备…", state.getText().toString());
        // Both the paired printer and the new device are reported as found, and they end up split
        // between the paired and unpaired lists.
        for (BluetoothDevice found : new BluetoothDevice[]{printer, other}) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        assertEquals("搜索完成", state.getText().toString());
        ListView paired = search.findViewById(R.id.lv_searchbt_matched);
        ListView unpaired = search.findViewById(R.id.lv_searchbt_unmatched);
        assertEquals(printer, paired.getAdapter().getItem(0));
        assertEquals(1, unpaired.getAdapter().getCount());

        // setCreatedBond lets the bond succeed, so tapping the unpaired entry stops discovery and
        // leaves the device bonded.
        shadowOf(other).setCreatedBond(true);
        shadowOf(unpaired).performItemClick(0);
        assertFalse(adapter.isDiscovering());
        assertEquals(BluetoothDevice.BOND_BONDED, other.getBondState());
        // The bond broadcast is followed by the device leaving the unpaired list, the queue
        // connecting, the address being stored as default and the still-open preview showing the
        // new name.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        ShadowLooper.idleMainLooper();
        assertEquals(0, unpaired.getAdapter().getCount());
        assertEquals(3, PrintQueue.getQueue(app).getmBtService().getState());
        assertEquals(other.getAddress(), PrintUtil.getDefaultBluethoothDeviceAddress(app));
        assertEquals("QR-380", status(preview));

        shadowOf(adapter).setEnabled(false);
        // Refresh first turns a disabled adapter on; only the second refresh restarts discovery.
        search.findViewById(R.id.bt_bluetooth_refresh).performClick();
        assertTrue(adapter.isEnabled());
        search.findViewById(R.id.bt_bluetooth_refresh).performClick();
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void tappingAPrinterPairedElsewhereKeepsItConnected() {
        // A device that is already bonded when tapped, with no bond broadcast sent, is expected to
        // connect straight away.
        preview().findViewById(R.id.bt_search_bluetooth).performClick();
        SearchBluetoothActivity search = open(SearchBluetoothActivity.class).get();
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(other).setName("QR-380");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        ShadowLooper.idleMainLooper();
        // The device is marked bonded only after it was listed as found, so it is still in the
        // unpaired list and the tap sees it already bonded.
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf((ListView) search.findViewById(R.id.lv_searchbt_unmatched)).performItemClick(0);
        assertEquals(3, PrintQueue.getQueue(app).getmBtService().getState());
    }
}
