/*
 * Shows and edits three printer settings: paper width (58mm or 80mm), command set (esc or cpcl)
 * and copy count. onCreate loads them from SPUtil preferences into printPageType, printType and
 * nums, and these fields hold the user's choices while the screen is open. Row taps change a field
 * and swap its tick icons, and the minus and plus rows and a text watcher keep the count box near
 * 1–99. Nothing is stored until save is pressed, and only with a count in range; return closes the
 * screen and drops the edits.
 */
package com.prinenex.plus.bluetoothprinter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinenex.insales.R;
import com.prinenex.plus.activity.BaseActivity;
import com.prinenex.plus.printe.util.ToastUtil;
import com.prinenex.plus.util.SPUtil;

/**
 * Acts as the click listener for every button and row, and onClick chooses what to do by view id.
 */
public class PrintSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton bt_return;//返回按钮
    private ImageButton bt_printsetting_save;//保存按钮
    private RelativeLayout rlayout_esc,rlayout_cpcl,rlayout_zebra;//存放打印机命令
    private ImageButton esc_small_ensure,cpcl_small_ensure,zebra_small_ensure;//标题小图标
    private RelativeLayout rl_minus,rl_plus;//调整打印份数
    private EditText et_print_nums;//打印份数
    private ImageButton ib_58_small_ensure,ib_80_small_ensure;//58mm 80mm 小图标
    private RelativeLayout rl_58mm,rl_80mm;//58mm 80mm 选择框
    /**
     * Copy count as last read from or written to et_print_nums; save, minus and plus reparse the
     * box, so the box text is what they act on.
     */
    private int nums; //记录打印份数
    private TextView tv_title;//标题
    /**
     * Changed only by the 58mm and 80mm rows, and written to preferences only on save.
     */
    String printPageType;//打印机纸张型号
    /**
     * Changed only by the esc and cpcl rows; a stored value other than these two is kept as is
     * unless a row is tapped.
     */
    String printType;//打印机命令

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_setting);
        setStatusBarColor(this, getResources().getColor(com.baidu.ocr.ui.R.color.colorPrimary));
        //取缓存中的数据
        printPageType =  SPUtil.getSP(PrintSettingActivity.this).getString(SPUtil.PAGE_TYPE, "58mm");
        // When a key was never stored, the defaults are 58mm paper, 1 copy and esc commands.
        nums = SPUtil.getSP(PrintSettingActivity.this).getInt(SPUtil.PRINT_COPY_NUMS, 1);
        printType = SPUtil.getSP(PrintSettingActivity.this).getString(SPUtil.PRINT_TYPE, "esc");

        // initView builds the ticks and the count box from the three fields above, so they must be
        // loaded first.
        initView();
    }

    private void initView() {
        // Binds and wires the header; the lines below bind the same three ids again, so the result
        // is the same views.
        initHeader();
        //获取控件id
        bt_return = findViewById(R.id.bt_return);
        bt_printsetting_save = findViewById(R.id.bt_printsetting_save);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("打印设置");

        rlayout_esc = findViewById(R.id.rlayout_esc);
        rlayout_cpcl = findViewById(R.id.rlayout_cpcl);
        esc_small_ensure = findViewById(R.id.esc_small_ensure);
        cpcl_small_ensure = findViewById(R.id.cpcl_small_ensure);
        rl_minus = findViewById(R.id.rl_minus);
        rl_plus = findViewById(R.id.rl_plus);
        et_print_nums = findViewById(R.id.et_print_nums);
        ib_58_small_ensure = findViewById(R.id.ib_58_small_ensure);
        ib_80_small_ensure = findViewById(R.id.ib_80_small_ensure);
        rl_58mm = findViewById(R.id.rl_58mm);
        rl_80mm = findViewById(R.id.rl_80mm);
        //打印机纸张型号，选择--对号
        if (printPageType.equals("58mm")) {
            ib_58_small_ensure.setVisibility(View.VISIBLE);
            ib_80_small_ensure.setVisibility(View.GONE);
        }else{
            ib_80_small_ensure.setVisibility(View.VISIBLE);
            ib_58_small_ensure.setVisibility(View.GONE);
        }
        //打印机命令，选择--对号
        if(printType.equals("esc")){
            esc_small_ensure.setVisibility(View.VISIBLE);
            cpcl_small_ensure.setVisibility(View.GONE);
        }else if(printType.equals("cpcl")) {
            cpcl_small_ensure.setVisibility(View.VISIBLE);
            esc_small_ensure.setVisibility(View.GONE);
        }else{
            // An unknown command type shows no tick at all.
            cpcl_small_ensure.setVisibility(View.GONE);
            esc_small_ensure.setVisibility(View.GONE);
        }
        //显示打印份数
        et_print_nums.setText(Integer.toString(nums));
//       将光标移到输入框文本末尾
        et_print_nums.setSelection(et_print_nums.getText().toString().length());
        //点击事件
        bt_return.setOnClickListener(this);
        // setSelection at the text length, used after each setText here, keeps the caret after the
        // last digit.
        bt_printsetting_save.setOnClickListener(this);
        rl_minus.setOnClickListener(this);
        rl_plus.setOnClickListener(this);
        rl_58mm.setOnClickListener(this);
        rl_80mm.setOnClickListener(this);
        rlayout_esc.setOnClickListener(this);
        rlayout_cpcl.setOnClickListener(this);
//获取EditText的文字时，监听其变化
         et_print_nums.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                //判断编辑框不为空
                    if (et_print_nums.getText().toString().length() != 0) {
                        // The over-99 check runs 500 ms later and rereads the box then. Typing
                        // "150" first sets nums to 150 on the next line; when the delay ends, the
                        // box is reset to "1".
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //限制最大输入数为 99
                                if (Integer.parseInt(et_print_nums.getText().toString()) > 99) {
                                    ToastUtil.showToast(PrintSettingActivity.this, "最大打印份数不能超过99");
                                    // This setText re-enters afterTextChanged with "1", so nums is
                                    // also set to 1 through the non-empty path.
                                    et_print_nums.setText("1");
                                    //将光标移到输入框文本末尾
                                    et_print_nums.setSelection(et_print_nums.getText().toString().length());
                                    nums = 1;
                                }
                            }
                        }, 500);//延迟0.5秒执行
                        // nums follows each non-empty edit at once, even before the delayed range
                        // check runs.
                        nums = Integer.parseInt(et_print_nums.getText().toString());
                    } else {
                        //限制最小输入数为 1
                        et_print_nums.setText("1");
                        //将光标移到输入框文本末尾
                        et_print_nums.setSelection(et_print_nums.getText().toString().length());
                        // The setText("1") above has already re-entered this watcher, which set
                        // nums to 1 through the non-empty path.
                        ToastUtil.showToast(PrintSettingActivity.this, "最小打印份数不能小于1");
                    }

            }
        });
    }
    //头部
    private void initHeader(){
        bt_return=findViewById(R.id.bt_return);
        bt_printsetting_save = findViewById(R.id.bt_printsetting_save);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("打印设置");
        bt_return.setOnClickListener(this);
        bt_printsetting_save.setOnClickListener(this);
    }

    //为这个类生命一个启动类
    public static void startActivity(Context context) {
        // No extras are passed, because the screen reads all of its state from preferences.
        Intent intent = new Intent(context, PrintSettingActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //完成按钮
            case R.id.bt_printsetting_save:
                // An empty box at save counts as 1 copy, and the box is refilled to match.
                if (et_print_nums.getText().toString().length() == 0) {
                    et_print_nums.setText("1");
                    //将光标移到输入框文本末尾
                    et_print_nums.setSelection(et_print_nums.getText().toString().length());
                    nums = 1;
                } else {
                    // A typed "0" gets through the watcher, parses to 0 here, and is turned away
                    // by the range check below.
                    nums = Integer.parseInt(et_print_nums.getText().toString());
                }
                // A count outside 1–99 is not stored, and the screen stays open to correct it.
                if (nums < 1 || nums > 99) {
                    ToastUtil.showToast(this, nums < 1 ? "最小打印份数不能小于1" : "最大打印份数不能超过99");
                    break;
                }
                //缓存中保存数据
                SPUtil.getSP(PrintSettingActivity.this).edit().putString(SPUtil.PAGE_TYPE, printPageType).apply();
                SPUtil.getSP(PrintSettingActivity.this).edit().putInt(SPUtil.PRINT_COPY_NUMS, nums).apply();
                SPUtil.getSP(PrintSettingActivity.this).edit().putString(SPUtil.PRINT_TYPE, printType).apply();
                ToastUtil.showToast(PrintSettingActivity.this, "设置成功");
                finish();//完成之后关闭界面
                break;
            //返回按钮
            case R.id.bt_return:
                finish();
                break;
            case R.id.rl_58mm:
                printPageType = "58mm"; //纸张型号
                ib_58_small_ensure.setVisibility(View.VISIBLE);
                ib_80_small_ensure.setVisibility(View.GONE);
                break;
            case R.id.rl_80mm:
                printPageType = "80mm"; //纸张型号
                ib_80_small_ensure.setVisibility(View.VISIBLE);
                ib_58_small_ensure.setVisibility(View.GONE);
                break;
            //少
            case R.id.rl_minus:
                // Example: a box holding "5" becomes "4". At "1" the count stays 1 and a toast
                // appears. The setText below fires the watcher, which sets nums to the same value.
                nums = Integer.parseInt(et_print_nums.getText().toString());
                if (nums > 1) {
                    nums -= 1;
                } else {
                    ToastUtil.showToast(this, "最小打印份数不能小于1");
                }
                et_print_nums.setText(Integer.toString(nums));
                //将光标移到输入框文本末尾
                et_print_nums.setSelection(et_print_nums.getText().toString().length());
                break;
            //多
            case R.id.rl_plus:
                // Example: "98" becomes "99"; at "99" the count stays 99 and a toast warns.
                nums = Integer.parseInt(et_print_nums.getText().toString());
                if (nums < 99) {
                    nums +=1;
                } else {
                    ToastUtil.showToast(this,"最大打印份数不能超过99");
                }
                et_print_nums.setText(Integer.toString(nums));
                //将光标移到输入框文本末尾
                et_print_nums.setSelection(et_print_nums.getText().toString().length());
                break;
            //cpcl
            case R.id.rlayout_cpcl:
                // Only the field and the ticks change here; preferences are written on save.
                printType = "cpcl";
                cpcl_small_ensure.setVisibility(View.VISIBLE);
                esc_small_ensure.setVisibility(View.GONE);
                break;
            //esc
            case R.id.rlayout_esc:
                printType = "esc";
                esc_small_ensure.setVisibility(View.VISIBLE);
                cpcl_small_ensure.setVisibility(View.GONE);
                break;
                default:
                    break;
        }
    }

}
