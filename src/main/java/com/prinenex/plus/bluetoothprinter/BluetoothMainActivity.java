/*
 * Shows a preview of a print job and sends it to a Bluetooth printer. On creation the job's JSON
 * is read from the static transObject and parsed into a list of rows. Each row becomes a preview
 * view according to its data type, and the same list is later handed to PrintOrderDataMaker to
 * build printer commands. Page width, copy count and command type come from stored settings and
 * are read again on every resume. Bluetooth status reaches the label through the controller's
 * PrinterInterface callbacks and through EventBus events, which are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.prinenex.plus.bluetoothprinter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.prinenex.insales.R;
import com.prinenex.plus.eventbus.MessageEvent;
import com.prinenex.plus.printe.BluetoothController;
import com.prinenex.plus.printe.base.AppInfo;
import com.prinenex.plus.printe.bt.BluetoothActivity;
import com.prinenex.plus.printe.print.PrintMsgEvent;
import com.prinenex.plus.printe.print.PrintQueue;
import com.prinenex.plus.printe.util.ToastUtil;
import com.prinenex.plus.util.BitmapUtils;
import com.prinenex.plus.util.DeviceUtils;
import com.prinenex.plus.util.GsonCreater;
import com.prinenex.plus.util.SPUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothMainActivity extends BluetoothActivity implements View.OnClickListener, BluetoothController.PrinterInterface {

    private TextView tv_title;
    private ImageButton bt_return;
    private ImageButton bt_printer;
    private ImageButton bt_printerSetting;
    private ImageButton bt_search_bluetooth;
    private TextView tv_bluetooth_name;
    private LinearLayout printer_preview_root;
    /**
     * Scratch holders reused while building the preview, so each keeps only the last image row or
     * single-line row parsed.
     */
    PicBean picBean;
    PrintOneCellBean printOneCellBean;
    String printContent;
    /**
     * Parsed once in onCreate; the preview and every print tap both read this same list.
     */
    ArrayList<PrinterDataBean> printerDataList;
    /**
     * Static so a caller can hand over data before any instance exists; it outlives the activity
     * object until cleared.
     */
    public static TransObject transObject;

    BluetoothController bluetoothController;

    /**
     * Only NoBT changes this, setting it to false.
     */
    boolean mBtEnable = true;

    private String pageType; //页面类型
    private int printNum; //打印份数
    /**
     * The value "esc" selects ESC command data in print; any other value selects CPCL.
     */
    private String printType;

    int PERMISSION_REQUEST_COARSE_LOCATION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_main1);
        //设置状态栏颜色
        setStatusBarColor(this, getResources().getColor(com.baidu.ocr.ui.R.color.colorPrimary));
        AppInfo.init(this);
        initView();
        EventBus.getDefault().register(this);
        // transObject must be set by the caller before this activity starts; onDestroy clears it
        // only once the screen finishes, so a recreated screen reads the same page again.
        printContent = transObject.getPrinteData();
        // Gson needs a TypeToken to keep the element type of a generic list; with a raw ArrayList
        // the rows would come back as maps instead of PrinterDataBean objects.
        Type jsonType = new TypeToken<ArrayList<PrinterDataBean>>() {
        }.getType();
        printerDataList = GsonCreater.getGson().fromJson(printContent, jsonType);
        // From API 23 location is a runtime permission, so it must be requested here; older
        // versions grant it at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
        }
        // Created after initView because the callbacks it reports through write into
        // tv_bluetooth_name.
        bluetoothController = new BluetoothController(this);
        bluetoothController.setPrinterInterface(this);

        initPrintePreview(printerDataList);
        //获取配置的信息：页面类型、打印份数、打印类型

        pageType = SPUtil.getSP(this).getString(SPUtil.PAGE_TYPE, "58mm");
        printNum = SPUtil.getSP(this).getInt(SPUtil.PRINT_COPY_NUMS, 1);
        printType = SPUtil.getSP(this).getString(SPUtil.PRINT_TYPE, "esc");
    }

    private void initView() {
        initHeader();
        bt_search_bluetooth = this.findViewById(R.id.bt_search_bluetooth);
        tv_bluetooth_name = this.findViewById(R.id.tv_bluetooth_name);
        printer_preview_root = this.findViewById(R.id.ll_printer_preview_root);

        bt_search_bluetooth.setOnClickListener(this);

    }


    private void initHeader() {
        bt_return = this.findViewById(R.id.bt_return);
        bt_printer = this.findViewById(R.id.bt_printer);
        bt_printerSetting = this.findViewById(R.id.bt_printersetting);
        tv_title = this.findViewById(R.id.tv_title);

        tv_title.setText("打印预览");

        bt_return.setOnClickListener(this);
        bt_printer.setOnClickListener(this);
        bt_printerSetting.setOnClickListener(this);
    }

    /**
     * Adds one horizontal row per list entry to the preview container, in list order. An entry
     * whose type is not byte, array or string gets a row built but never added, so it leaves no
     * gap.
     */
    private void initPrintePreview(ArrayList<PrinterDataBean> printerDataList) {

        /**父容器大小*/
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        /** 子视图大小*/
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        /** 子视图大小*/
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        for (int i = 0; i < printerDataList.size(); i++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setLayoutParams(params);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // These padding values are raw pixels, not dp.
            ll.setPadding(32, 0, 32, 8);
            ll.setBackgroundColor(Color.WHITE);

            String dataType = printerDataList.get(i).getDataType();
            if (dataType.equals("byte")) {

                // The entry is parsed again from its string form as a PicBean, and its data string
                // is decoded into the bitmap shown.
                picBean = GsonCreater.getGson().fromJson(printerDataList.get(i).toString(), PicBean.class);
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(wrapParams);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);

                Bitmap mHandledBitmap = BitmapUtils.stringToBitmap(picBean.getData());

                // Sizes the image view against the device width before the bitmap is set.
                BitmapUtils.imageViewZoomTwo(DeviceUtils.deviceWidth(this), iv, mHandledBitmap);
                iv.setImageBitmap(mHandledBitmap);
                ll.addView(iv);
                printer_preview_root.addView(ll);
            } else if (dataType.equals("array")) {

                Type jsonType = new TypeToken<ArrayList<PrintTextBean>>() {
                }.getType();
                // For this type the entry's data is itself a JSON list of cells, and each cell
                // becomes one equal-width TextView in the same row.
                ArrayList<PrintTextBean> listBean = GsonCreater.getGson().fromJson(printerDataList.get(i).getData(), jsonType);

                for (int j = 0; j < listBean.size(); j++) {
                    TextView tv = new TextView(this);
                    tv.setLayoutParams(itemParams);
                    tv.setTextSize(14);
                    tv.setText(listBean.get(j).getCell());
                    ll.addView(tv);
                }
                printer_preview_root.addView(ll);
            } else if (dataType.equals("string")) {

                printOneCellBean = GsonCreater.getGson().fromJson(printerDataList.get(i).toString(), PrintOneCellBean.class);

                TextView tv = new TextView(this);
                tv.setLayoutParams(params);

                // Bold rows use 16sp, and only the first two entries are centred. A bold title at
                // index 0 is centred, while a bold line at index 3 is left-aligned. Non-bold rows
                // keep default gravity at 14sp.
                if (printOneCellBean.isFontBlod()) {
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    if (i == 0 || i == 1) {
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    } else {
                        tv.setGravity(Gravity.LEFT);
                    }

                } else {
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }

                String c = printOneCellBean.getData();

                // A trailing newline is dropped, so "Total\n" shows "Total" and "a\n" shows "a".
                if (c.endsWith("\n")) {

                    c = c.substring(0, c.length() - 1);

                }

                tv.setText(c);
                ll.addView(tv);
                printer_preview_root.addView(ll);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after onCreate has created the controller and set this activity as
        // its listener.
        bluetoothController.initM();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //获取配置的信息：页面类型、打印份数、打印类型
        pageType = SPUtil.getSP(this).getString(SPUtil.PAGE_TYPE, "58mm");
        printNum = SPUtil.getSP(this).getInt(SPUtil.PRINT_COPY_NUMS, 1);
        printType = SPUtil.getSP(this).getString(SPUtil.PRINT_TYPE, "esc");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_return:
                finish();
                break;

            case R.id.bt_printer:

                // AppInfo.btName holds the chosen printer's name; an empty name means no printer
                // has been chosen.
                if (TextUtils.isEmpty(AppInfo.btName)) {
                    ToastUtil.showToast(this, "请选择蓝牙打印机并连接...");
                } else {
                    // This branch only turns the adapter on, and nothing is printed until the
                    // button is tapped again.
                    if (bluetoothController.getmAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                        bluetoothController.getmAdapter().enable();
                    } else {
                        // Building the command bytes runs on a worker thread, so the click handler
                        // returns at once.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                print(printerDataList, printNum);
                            }
                        }).start();
                    }
                }
                break;

            case R.id.bt_printersetting:
                // Settings saved there are picked up by onResume when this screen returns.
                PrintSettingActivity.startActivity(this);
                break;

            case R.id.bt_search_bluetooth:
                SearchBluetoothActivity.startActivity(this);
                break;


            default:
                break;
        }

    }

    /**
     * The MAIN thread mode is needed because the handler writes to a view; the message text
     * replaces the device label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setBluetoothdeviceName(MessageEvent event) {
        tv_bluetooth_name.setText(event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PrintMsgEvent event) {
        // Only printer messages are shown to the user; other types are ignored here.
        if (event.type == PrintMsgEvent.PRINTER_MSG) {
            ToastUtil.showToast(this, event.msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep delivering to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
        if (isFinishing()) {
            transObject = null;
        }
    }

    @Override
    public void NoBT() {
        tv_bluetooth_name.setText("该设备没有蓝牙模块");
        mBtEnable = false;
    }

    @Override
    public void BT_NoOpen() {
        tv_bluetooth_name.setText("蓝牙未打开");
    }

    @Override
    public void BT_NoBind() {
        tv_bluetooth_name.setText("无配对打印机");
    }

    @Override
    public void BT_Bind(String deviceName, String deviceAddress) {
        // Only the device name is shown; the address is not used here.
        tv_bluetooth_name.setText(deviceName);
    }


    /**
     * Chooses the command format from printType and the paper width from pageType. Any pageType
     * other than "58mm" is treated as 80mm. For example, esc with "80mm" calls
     * PrintOrderDataMaker(80, 255, list).getPrintData(80, copies). The CPCL path also passes the
     * printer name.
     */
    private void print(ArrayList printList, int printNum) {

        ArrayList<byte[]> cmdList;

        //根据配置的文件，打印不同的打印数据

        if (printType.equals("esc")) {
            if (pageType.equals("58mm")) {
                cmdList = (ArrayList<byte[]>) new PrintOrderDataMaker(58, 255, printList).getPrintData(58, printNum);

            } else {
                cmdList = (ArrayList<byte[]>) new PrintOrderDataMaker(80, 255, printList).getPrintData(80, printNum);
            }
        } else {
            if (pageType.equals("58mm")) {
                cmdList = (ArrayList<byte[]>) new PrintOrderDataMaker(printList).getCPCLPrintData(58, printNum, AppInfo.btName);
            } else {
                cmdList = (ArrayList<byte[]>) new PrintOrderDataMaker(printList).getCPCLPrintData(80, printNum, AppInfo.btName);
            }
        }

        // The finished command list is handed to the shared print queue, which is fetched with the
        // application context rather than this activity.
        PrintQueue.getQueue(getApplicationContext()).add(cmdList);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BluetoothMainActivity.class);
        // The NEW_TASK flag lets callers start this screen from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
