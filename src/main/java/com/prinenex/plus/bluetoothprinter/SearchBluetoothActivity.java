/*
 * A picker screen for Bluetooth printers. It asks for coarse location, fills a paired list and an
 * unpaired list as discovery finds devices, and lets the user bond with or connect to a device.
 * Broadcast callbacks inherited from BluetoothActivity update the status text and pass each found
 * device to both list adapters. Tapping a bonded device connects at once. Tapping an unbonded one
 * stops discovery, drops the print queue's connection and starts bonding, and the BOND_BONDED
 * callback then connects. connectBlt connects through the shared PrintQueue, stores the device as
 * the default printer and posts its name on EventBus.
 */
package com.prinenex.plus.bluetoothprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prinenex.insales.R;
import com.prinenex.plus.eventbus.MessageEvent;
import com.prinenex.plus.printe.BluetoothController;
import com.prinenex.plus.printe.base.AppInfo;
import com.prinenex.plus.printe.bt.BluetoothActivity;
import com.prinenex.plus.printe.bt.BtService;
import com.prinenex.plus.printe.bt.BtUtil;
import com.prinenex.plus.printe.print.PrintQueue;
import com.prinenex.plus.printe.print.PrintUtil;
import com.prinenex.plus.printe.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;

public class SearchBluetoothActivity extends BluetoothActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener,BluetoothController.PrinterInterface{

    /**
     * Comes from getDefaultAdapter, which returns null on hardware without Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * The four PrinterInterface callbacks are empty, so controller reports about bind and open
     * state change nothing on this screen.
     */
    @Override
    public void BT_Bind(String btName, String btAddress) {

    }

    @Override
    public void BT_NoBind() {

    }

    @Override
    public void BT_NoOpen() {

    }

    @Override
    public void NoBT() {

    }

    private ListView lv_searchbt_matched;//配对成功视图
    private ListView lv_searchbt_unmatched;//未配靠成功视图
    private TextView tv_search_state;//蓝牙搜索状态
    private SearchBtMatchedAdapter searchBtMatchedAdapter;//搜索的蓝牙适配器
    private SearchBtUnMatchedAdapter searchBtUnMatchedAdapter;//未配对的蓝牙适配器

    private TextView tv_title;//标题
    private ImageButton bt_return,//返回按钮
            bt_bluetooth_refresh;//刷新蓝牙

    /**
     * Request code passed with the coarse-location permission request.
     */
    int PERMISSION_REQUEST_COARSE_LOCATION = 2;
    BluetoothController bluetoothController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchbooth);
        setStatusBarColor(this, getResources().getColor(com.baidu.ocr.ui.R.color.colorPrimary));
        initHeader();
        lv_searchbt_matched = findViewById(R.id.lv_searchbt_matched);
        lv_searchbt_unmatched = findViewById(R.id.lv_searchbt_unmatched);
        tv_search_state = findViewById(R.id.tv_search_state);
        // From Android 6.0, discovery results need location permission granted at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /**
             * android6.0后应用需要动态获取权限
             */
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_COARSE_LOCATION);
        }
        // The controller's adapter is also used by the refresh button, and initS runs in each
        // onStart.
        bluetoothController = new BluetoothController(this);
        bluetoothController.setPrinterInterface(this);
        // 蓝牙设备
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Both adapters start with no data and are filled through addDevices as devices are found
        // or bonded.
        searchBtMatchedAdapter = new SearchBtMatchedAdapter(this, null);
        searchBtUnMatchedAdapter = new SearchBtUnMatchedAdapter(this, null);
        lv_searchbt_matched.setAdapter(searchBtMatchedAdapter);
        lv_searchbt_unmatched.setAdapter(searchBtUnMatchedAdapter);
        // 判断蓝牙是否可用

        searchDeviceOrOpenBluetooth();
        lv_searchbt_matched.setOnItemClickListener(this);
        lv_searchbt_unmatched.setOnItemClickListener(this);
        tv_search_state.setOnClickListener(this);

    }

    // 头部
    private void initHeader() {
        bt_return = findViewById(R.id.bt_return);
        bt_bluetooth_refresh = findViewById(R.id.bt_bluetooth_refresh);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("选择打印机");
        // 监听事件
        bt_return.setOnClickListener(this);
        bt_bluetooth_refresh.setOnClickListener(this);
    }

    /**
     * Runs at the end of connectBlt. It shows a Bluetooth-off message, or else hands off to
     * PrintUtil.isBondPrinter.
     */
    private void init() {
        // 判断蓝牙是否开启
        if (!BtUtil.isOpen(bluetoothAdapter)) {
            tv_search_state.setText("系统蓝牙已关闭,请开启后再返回搜索");
        } else {
            PrintUtil.isBondPrinter(this, bluetoothAdapter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, which cancels any discovery still running.
        bluetoothController.initS();
    }

    @Override
    public void btStatusChanged(Intent intent) {
        // If Bluetooth is switched off while this callback is active, it turns it back on; when
        // the callback sees STATE_ON, discovery restarts.
        if(bluetoothAdapter.getState()==BluetoothAdapter.STATE_OFF){
            bluetoothAdapter.enable();
        }

        if(bluetoothAdapter.getState()==BluetoothAdapter.STATE_ON){
            searchDeviceOrOpenBluetooth();
        }

    }

    /**
     * Reads the stored default printer name; null or empty falls back to "未知设备".
     */
    private String getPrinterName() {
        String bluetoothName = PrintUtil.getDefaultBluetoothDeviceName(this);
        return TextUtils.isEmpty(bluetoothName) ? "未知设备" : bluetoothName;
    }

    private String getPrinterName(String bluetoothName) {
        return TextUtils.isEmpty(bluetoothName) ? "未知设备" : bluetoothName;
    }

    /**
     * 搜索可用的蓝牙设备
     */
    private void searchDeviceOrOpenBluetooth() {
        // 判断蓝牙是否开启,开启则搜索设备
        if (BtUtil.isOpen(bluetoothAdapter)) {
            // Discovery starts only when the adapter is open; the state text changes through
            // btStartDiscovery.
            BtUtil.searchDevices(bluetoothAdapter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops discovery whenever the screen leaves view, because it would otherwise go on
        // scanning.
        BtUtil.cancelDiscovery(bluetoothAdapter);

    }

    @Override
    public void btStartDiscovery(Intent intent) {
        tv_search_state.setText("正在搜索蓝牙设备…");

    }

    @Override
    public void btFinishDiscovery(Intent intent) {
        tv_search_state.setText("搜索完成");

    }

    @Override
    public void btFoundDevice(Intent intent) {
        BluetoothDevice btDevice = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Log.d("1", "!");
        // Devices are added only when both the adapter and the extra are non-null; each adapter
        // receives the device.
        if (bluetoothAdapter != null && btDevice != null) {
            // 添加到ListView
            searchBtMatchedAdapter.addDevices(btDevice);
            searchBtUnMatchedAdapter.addDevices(btDevice);
            Log.d("未知设备", btDevice.getName() ==null ? "未知设备":btDevice.getName());
        }

    }

    @Override
    public void btBondStatusChange(Intent intent) {
        // super runs first, so the base class handles the broadcast before the lists change.
        super.btBondStatusChange(intent);
        BluetoothDevice btDevice = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        switch (btDevice.getBondState()) {
            case BluetoothDevice.BOND_NONE:
                Log.d("SearchBluetoothActivity", "取消配对");
                break;
            case BluetoothDevice.BOND_BONDING:
                Log.d("SearchBluetoothActivity", "正在配对......");
                break;
            case BluetoothDevice.BOND_BONDED:
                Log.d("SearchBluetoothActivity", "完成配对");
                // A new bond moves the device from the unpaired list to the paired list, and it is
                // connected right after.
                if (bluetoothAdapter != null && btDevice != null) {
                    // 添加到ListView
                    searchBtMatchedAdapter.addDevices(btDevice);
                    searchBtUnMatchedAdapter.removeDevices(btDevice);
                }
//                绑定蓝牙后直接连接
                connectBlt(btDevice);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Returns early only when both adapters are null.
        if (searchBtMatchedAdapter == null
                && searchBtUnMatchedAdapter == null) {
            return;
        }
        BluetoothDevice btDevice = null;
        // Which list was tapped is found by comparing the adapter instance.
        if (parent.getAdapter() == searchBtMatchedAdapter) {
            btDevice = searchBtMatchedAdapter
                    .getItem(position);
                // A device in the paired list that is not bonded is ignored when tapped.
                if(btDevice.getBondState()==BluetoothDevice.BOND_BONDED){
                    connectBlt(btDevice);
                }
        } else {
            btDevice = searchBtUnMatchedAdapter
                    .getItem(position);
            try {
                // 配对之前停止搜索
                BtUtil.cancelDiscovery(bluetoothAdapter);
                // 断开该蓝牙设备BluetoothSocket
                PrintQueue.getQueue(getApplicationContext()).disconnect();

                if(btDevice.getBondState()==BluetoothDevice.BOND_BONDED){
                    connectBlt(btDevice);
                }else{
                    // Calls BluetoothDevice.createBond by reflection. Bonding runs asynchronously,
                    // and its result arrives later in btBondStatusChange.
                    Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                    createBondMethod.invoke(btDevice);
                }
            } catch (Exception e) {
                // On any failure here, the stored default address and name are cleared so that no
                // stale printer is kept.
                e.printStackTrace();
                // 蓝牙绑定失败，将之前的绑定的蓝牙全部取消
                String bluetoothName = btDevice.getName();
                PrintUtil.setDefaultBluetoothDeviceAddress(
                        getApplicationContext(), "");
                PrintUtil.setDefaultBluetoothDeviceName(
                        getApplicationContext(), "");
                ToastUtil.showToast(this, bluetoothName + "蓝牙绑定失败,请重试");
            }
        }
    }
/**
 * Marks the device as connected in the paired list. It then reconnects through PrintQueue only if
 * the queue is disconnected or linked to a different address (AppInfo.btAddress). Afterwards it
 * refreshes both lists and saves the address and name as the new default.
 */
private void connectBlt(BluetoothDevice btDevice){
    if(searchBtMatchedAdapter!=null){
        searchBtMatchedAdapter.setConnectedDeviceAddress(btDevice.getAddress());
    }
    // 3：已连接状态
    if (PrintQueue.getQueue(getApplicationContext()).getmBtService().getState() == BtService.STATE_CONNECTED) {
        //已经连接的蓝牙
        if(!AppInfo.btAddress.equals(btDevice.getAddress())){
            //连接不同的蓝牙,先取消后连接
            PrintQueue.getQueue(getApplicationContext()).disconnect();
            PrintQueue.getQueue(getApplicationContext()).tryConnect(btDevice);
        }else{
            // Same address and already connected: the device is only reported as connected, with
            // no reconnect.
            ToastUtil.showToast(this, getPrinterName() + "已连接");
        }
    }else{
        PrintQueue.getQueue(getApplicationContext()).tryConnect(btDevice);
    }
    // Runs after the connect attempt is started, so it may report before the link is up.
    init();
    // Tells other screens which device was chosen, using the device name, which may be null.
    EventBus.getDefault().post(new MessageEvent(btDevice.getName()));
    searchBtMatchedAdapter.notifyDataSetChanged();
    searchBtUnMatchedAdapter.notifyDataSetChanged();
    //存放地址
    PrintUtil.setDefaultBluetoothDeviceAddress(getApplicationContext(),
            btDevice.getAddress());
    //存放名字
    PrintUtil.setDefaultBluetoothDeviceName(getApplicationContext(),
            btDevice.getName());

   }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_return:
                finish();
                break;
            case R.id.bt_bluetooth_refresh:
                // When the adapter is off, refresh only turns it on, and discovery then restarts
                // through btStatusChanged once the state reaches STATE_ON.
                if(bluetoothController.getmAdapter().getState()==BluetoothAdapter.STATE_OFF){
                    bluetoothController.getmAdapter().enable();
                }
                else{
                    searchDeviceOrOpenBluetooth();
                }
                break;
        }

    }
    //为这个类声明一个启动类
    public static void startActivity(Context context) {
        // No extras are passed, because the screen builds its lists from discovery and stored
        // defaults.
        Intent intent = new Intent(context, SearchBluetoothActivity.class);
        context.startActivity(intent);
    }

}
