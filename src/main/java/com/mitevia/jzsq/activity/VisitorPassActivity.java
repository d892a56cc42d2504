/*
 * Collects a visitor-pass request (client code, room, contact, visitor name and count, visit time
 * and optional car plates), validates it, checks menu permission and posts it as JSON to a web
 * service on a worker thread. The Handler built in setUpViewAndData receives the result on the
 * thread that created it, dismisses the progress dialog and, on success, opens PassCodeActivity
 * with the parsed VisitorPassBean. Form values move through shared fields: the house listener sets
 * roomId and roomName, canSubmit copies the text inputs, addCarNum fills carList, and
 * submitVisitorPassInfo reads all of them. The views must exist before keyboardUtil and the touch
 * listeners are created, because both read the mTextView cells.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.AddedCarAdapter;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.bean.VisitorPassBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.KeyboardFinishUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.HouseCodeView;
import com.lanvezo.view.SlipButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorPassActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = VisitorPassActivity.class.getSimpleName();
    private TextView tvTitle;
    private TextView tvAddCar;
    /**
     * Eight plate-character cells, filled in initViewAndSetListener and handed to
     * KeyboardFinishUtil; setOnTouchListener attaches handlers to every cell except index 2.
     */
    private TextView[] mTextView = new TextView[8];
    private ImageButton ibBack, ibMenu;
    private ClientCodeView clientCodeView;
    private HouseCodeView houseCodeView;
    private EditText etVisitTime, etContactName, etContactPhone, etVisitorName, etVisitorNum, etVisitReason, etCarNum;
    private SlipButton slipBtnIsDrive;
    private KeyboardFinishUtil keyboardUtil;
    private ScrollView layScrollView;
    /**
     * Snapshots of the text inputs, written by canSubmit and read by submitVisitorPassInfo, so
     * they hold null until the first validation runs.
     */
    private String ContactName, ContactPhone, visitorName, visitorNum, visitTime;
    private View layConfirm, laySpecialCarInput, laySpecialCarNum, layCarNum;
    private ListView lvAddedCar;
    private View layCar;
    private TextView tvTips, tvCarSwitch;
    /**
     * Plates added through tvAddCar; this class never removes entries, and getAllCarNums joins
     * them into the CarNo field.
     */
    private List<CarBean> carList = new ArrayList<CarBean>();
    private AddedCarAdapter carAdapter;
    private MyBroadCastReceiver mReceiver;
    private Handler handler;

    /**
     * roomId and roomName come from the house selection listener and clientCodeId from canSubmit;
     * nameSpace and methodName are set just before each submission and read by the worker thread.
     */
    private String nameSpace, methodName, clientCodeId, roomId, roomName;
    private List<RoomBean> roomList;
    private ArrayList<String> roomNameList;
    private ArrayAdapter<String> arrAdapter;

    private String valcity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {

        // The layout has to be inflated first, because initViewAndSetListener looks up every view
        // with findViewById.
        setContentView(R.layout.jz_visitor_pass_activity);

        initViewAndSetListener();

        // Created after initViewAndSetListener so the utility gets the real cell views rather than
        // the null entries the array starts with.
        keyboardUtil = new KeyboardFinishUtil(this, mTextView);
        setOnTouchListener();

        // Registered here and unregistered in onDestroy, so the two calls stay paired across the
        // activity's lifetime.
        mReceiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter("finishbind");
        intentFilter.addAction("finishchange");
        intentFilter.addAction("service_type_changed");
        registerReceiver(mReceiver, intentFilter);

        // A Handler built without a Looper binds to the thread that creates it; the worker thread
        // in submitVisitorPassInfo passes it to WebServiceUtil, which delivers its result messages
        // here.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Every message, whatever its code, first closes the dialog opened by
                // submitVisitorPassInfo, so an unexpected code never leaves the spinner showing.
                stopProgressDialog();

                switch (msg.what) {
                // Code 100 carries the raw response string in msg.obj; it is parsed into the bean
                // that PassCodeActivity receives, and finish() stops Back from returning to the
                // already-submitted form.
                case 100:
                    ToastUtil.toastShort(VisitorPassActivity.this, "提交成功");
                    Intent intent = new Intent(VisitorPassActivity.this, PassCodeActivity.class);
                    intent.putExtra("passInfo", getVisitorPassInfo((String) msg.obj));
                    startActivity(intent);
                    finish();
                    break;
                // Code 103 opens the shared not-bound dialog, the same one the client-code view
                // triggers through onClientCodeNotBind.
                case 103:
                    CommonUtils.showNotBindClientCodeDialog(VisitorPassActivity.this);
                    break;

                // Code 107 shows whatever text the service put in msg.obj; any other code does
                // nothing beyond closing the dialog.
                case 107:
                    ToastUtil.toastShort(VisitorPassActivity.this, msg.obj + "");
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the current client code each time the activity comes back from the stopped
        // state.
        clientCodeView.getCurrentClientCode();
    }

    /**
     * 解析提交后返回的通行信息
     */
    private VisitorPassBean getVisitorPassInfo(String strResponse) {

        // The opt* getters return "", 0 or false for missing keys instead of throwing, so only a
        // response that is not valid JSON reaches the catch, and even then a bean with default
        // values is returned.
        VisitorPassBean info = new VisitorPassBean();
        try {
            JSONObject jo = new JSONObject(strResponse);
            info.setAccessCode(jo.optString("AccessCode"));
            info.setVisitTime(jo.optString("VisitTime"));
            info.setVisitorName(jo.optString("VisitName"));
            info.setVisitorNum(jo.optInt("VisitNum"));
            info.setVisitRoom(jo.optString("HouseName"));
            info.setAreaName(jo.optString("CommunityName"));
            info.setOwnerName(jo.optString("OwnerName"));
            info.setDrive(jo.optBoolean("IsCar"));
            info.setCarNo(jo.optString("CarNo"));
            info.setContactName(jo.optString("ContactName"));
            info.setContactPhone(jo.optString("ContactPhone"));

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return info;
    }

    private void setOwnerInfo() {

        // Logs the stored name at error level, then copies it into the visitor name field.
        Log.e(tag, "visitorName=" + StaticBean.NAME);
        etVisitorName.setText(StaticBean.NAME);
    }

    /** 显示自定义键盘 */
    private void showMyKeyBoard() {
        // Clearing focus from the text fields and focusing etCarNum, then hiding the system input
        // method, leaves the custom plate keyboard as the only keyboard on screen.
        etVisitorNum.clearFocus();
        etVisitorName.clearFocus();
        etCarNum.requestFocus();
        CommonUtils.hideInputMethod(VisitorPassActivity.this);

        // Recreates the keyboard helper lazily in case it is missing, although setUpViewAndData
        // normally creates it.
        if (keyboardUtil == null) {
            keyboardUtil = new KeyboardFinishUtil(this, mTextView);
        }

        keyboardUtil.showKeyboard();
    }

    /**
     * 设置按钮的触摸监听
     */
    private void setOnTouchListener() {
        // Each listener opens the custom keyboard and scrolls the form to the bottom so the plate
        // cells stay visible above it; returning false lets the cell handle the touch normally as
        // well.
        mTextView[0].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showMyKeyBoard();
                layScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                return false;
            }
        });
        mTextView[1].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showMyKeyBoard();
                layScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                return false;
            }
        });
        mTextView[3].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showMyKeyBoard();
                layScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                return false;
            }
        });
        mTextView[4].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showMyKeyBoard();
                layScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                return false;
            }
        });
        mTextView[5].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showMyKeyBoard();
                layScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                return false;
            }
        });
        mTextView[6].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showMyKeyBoard();
                layScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                return false;
            }
        });
        mTextView[7].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showMyKeyBoard();
                layScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                return false;
            }
        });

    }

    /**
     * 初始化各视图，并设置监听事件
     */
    private void initViewAndSetListener() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("访客通行");

        ibMenu = (ImageButton) findViewById(R.id.ibMenu);
        ibMenu.setImageResource(R.drawable.ic_work_list);
        ibMenu.setVisibility(View.VISIBLE);
        ibMenu.setBackgroundResource(R.drawable.btn_back_bg);
        ibMenu.setOnClickListener(this);

        mTextView[0] = (TextView) findViewById(R.id.edittext1);
        mTextView[1] = (TextView) findViewById(R.id.edittext2);
        mTextView[2] = (TextView) findViewById(R.id.edittext3);
        mTextView[3] = (TextView) findViewById(R.id.edittext4);
        mTextView[4] = (TextView) findViewById(R.id.edittext5);
        mTextView[5] = (TextView) findViewById(R.id.edittext6);
        mTextView[6] = (TextView) findViewById(R.id.edittext7);
        mTextView[7] = (TextView) findViewById(R.id.edittext8);

        // Gives the first plate cell the highlight colour when the screen opens.
        mTextView[0].setBackgroundColor(getResources().getColor(R.color.polyblue));

        slipBtnIsDrive = (SlipButton) findViewById(R.id.slipBtnIsDrive);
        // This listener uses keyboardUtil, which is only assigned after initViewAndSetListener
        // returns; that works because the callback fires only when the user toggles the switch.
        slipBtnIsDrive.SetOnChangedListener("", new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(String strName, boolean CheckState) {
                // Switching on shows the plate input and the added-plate list and hides the tip;
                // switching off reverses this and closes the custom keyboard. carList itself is
                // left unchanged.
                if (CheckState) {

                    tvTips.setVisibility(View.GONE);
                    laySpecialCarNum.setVisibility(View.VISIBLE);
                    layCar.setVisibility(View.VISIBLE);
                    lvAddedCar.setVisibility(View.VISIBLE);

                } else {
                    tvTips.setVisibility(View.VISIBLE);
                    laySpecialCarNum.setVisibility(View.GONE);
                    layCar.setVisibility(View.GONE);
                    lvAddedCar.setVisibility(View.GONE);
                    keyboardUtil.hideKeyboard();
                }
            }
        });

        layCarNum = findViewById(R.id.layCarNum);

        etCarNum = (EditText) findViewById(R.id.etCarNum);

        clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
        // When the client code changes, the house list is reloaded so the selectable rooms match
        // the new code.
        clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {

            @Override
            public void onClientCodeChanged(String clientCode) {
                // 获取房间号列表
                houseCodeView.getHouseList();
            }

            @Override
            public void onClientCodeNotBind() {
                CommonUtils.showNotBindClientCodeDialog(VisitorPassActivity.this);
            }
        });

        houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
        // Passing false to setShowAllRoom keeps the house view's all-rooms option turned off.
        houseCodeView.setShowAllRoom(false);
        houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {

            @Override
            public void onHouseListItemSelected(int position, HouseListBean.HouseBean house) {
                // The id is stored as a string; roomId stays null until a house is picked, and
                // canSubmit rejects that case.
                roomId = house.getId() + "";
                roomName = house.getName();
            }
        });

        etVisitTime = (EditText) findViewById(R.id.etVisitTime);
        etVisitTime.setOnClickListener(this);
        etContactName = (EditText) findViewById(R.id.etContactName);
        // Contact name and phone are prefilled from the logged-in user's stored values, but the
        // user can still edit them.
        etContactName.setText(StaticBean.NAME);
        etContactPhone = (EditText) findViewById(R.id.etContactPhone);
        etContactPhone.setText(StaticBean.PHONE);

        etVisitorName = (EditText) findViewById(R.id.etVisitorName);
        etVisitorNum = (EditText) findViewById(R.id.etVisitorNum);
        etVisitReason = (EditText) findViewById(R.id.etVisitReason);
        layConfirm = findViewById(R.id.layConfirm);
        layConfirm.setOnClickListener(this);
        layScrollView = (ScrollView) findViewById(R.id.layScrollView);
        tvTips = (TextView) findViewById(R.id.tvTips);

        laySpecialCarNum = findViewById(R.id.laySpecialCarNum);
        laySpecialCarInput = findViewById(R.id.laySpecialCarInput);
        layCar = findViewById(R.id.layCar);
        tvCarSwitch = (TextView) findViewById(R.id.tvCarSwitch);
        tvCarSwitch.setOnClickListener(this);
        lvAddedCar = (ListView) findViewById(R.id.lvAddedCar);
        tvAddCar = (TextView) findViewById(R.id.tvAddCar);
        tvAddCar.setOnClickListener(this);

        // One shared listener: when any of these three fields gains focus, the custom keyboard is
        // hidden so the system keyboard does not appear on top of it.
        FocusChangeListener focusChangeListener = new FocusChangeListener();
        etVisitReason.setOnFocusChangeListener(focusChangeListener);
        etVisitorNum.setOnFocusChangeListener(focusChangeListener);
        etVisitorName.setOnFocusChangeListener(focusChangeListener);

    }

    /**
     * 添加车牌号
     * 
     * @param carNum
     */
    public void addCarNum(String carNum) {
        // Duplicates are not checked, so the same plate can be added twice.
        CarBean carBean = new CarBean();
        carBean.setCarNum(carNum);
        carList.add(carBean);

        // The adapter is built on the first plate and shares this same carList instance, so later
        // additions only need notifyDataSetChanged.
        if (carAdapter == null) {
            carAdapter = new AddedCarAdapter(this, carList);
            lvAddedCar.setAdapter(carAdapter);
        } else {
            carAdapter.notifyDataSetChanged();
        }

        showAddedCarList();
        layScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * 根据已添加的车牌数量设置列表的高度和可见性
     */
    public void showAddedCarList() {
        // A ListView nested in a ScrollView does not size itself to its content, so its height is
        // set explicitly at 40 density units per row; for example, 3 plates at density 2.0 give
        // 240 px. An empty list is collapsed to height 0 and hidden.
        if (carList.size() == 0) {
            lvAddedCar.setVisibility(View.GONE);
            lvAddedCar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        } else {
            lvAddedCar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (carList.size() * 40 * DisplayUtil.DisplayDensity)));
            lvAddedCar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibBack:

            CommonUtils.hideInputMethod(this);
            finish();
            break;

        case R.id.tvAddCar:
            // The entry is trimmed and an empty value is rejected; after a successful add the
            // field is cleared for the next plate.
            String carNum = etCarNum.getText().toString().trim();
            if (TextUtils.isEmpty(carNum)) {
                ToastUtil.toastShort(getApplicationContext(), "车牌号不能空");
            } else {
                addCarNum(carNum);
                etCarNum.setText("");
            }
            break;

        case R.id.tvCarSwitch:
            // The button label doubles as the mode flag: while it reads the special-plate text,
            // standard input is active, so a tap switches to the special input and closes the
            // custom keyboard. Otherwise the tap switches back to standard input and reopens the
            // custom keyboard.
            String currentOperate = tvCarSwitch.getText().toString();
            // 输入特殊车牌
            if ("特殊车牌号".equals(currentOperate)) {
                tvCarSwitch.setText("标准车牌号");

                layCarNum.setVisibility(View.GONE);
                laySpecialCarInput.setVisibility(View.VISIBLE);
                keyboardUtil.hideKeyboard();

            } else {
                tvCarSwitch.setText("特殊车牌号");

                layCarNum.setVisibility(View.VISIBLE);
                laySpecialCarInput.setVisibility(View.GONE);
                showMyKeyBoard();
            }

            break;
        case R.id.ibMenu:
            Intent intent = new Intent(this, VisitorPassHistoryActivity.class);
            startActivity(intent);
            break;
        case R.id.etVisitTime:
            showDateTimeDialog(etVisitTime, this);
            break;
        case R.id.layConfirm:

            // 检查是否有权限
            CommonUtils.checkMenuPermission(this, "13", "27", new CommonUtils.OnCheckPermissionListener() {

                @Override
                public void onPermissionDeny() {
                    ToastUtil.toastLong(getApplicationContext(), "抱歉，当前客户号没有" + tvTitle.getText().toString()
                            + "功能");
                }

                @Override
                public void onPermissionAccess() {
                    if (canSubmit()) {
                        submitVisitorPassInfo();
                    }
                }
            });

            break;
        default:
            break;
        }

    }

    /**
     * 提交通行码
     */
    private void submitVisitorPassInfo() {

        // The progress dialog is opened here and closed in the Handler when any result message
        // arrives.
        if (CommonUtils.isNetworkAvailable(this)) {

            startProgressDialog("正在提交...");

            JSONObject jo = new JSONObject();
            try {
                // Numeric fields are sent as integers; visitorNum has already passed canSubmit's
                // parseInt and minimum check before this point.
                jo.put("UserId", Integer.parseInt(StaticBean.USERID));
                jo.put("UserToken", StaticBean.UserToken);
                jo.put("HouseId", Integer.parseInt(roomId));
                jo.put("ContactName", ContactName);
                jo.put("ContactPhone", ContactPhone);
                jo.put("HouseName", roomName);
                jo.put("ClientCode", clientCodeId);
                jo.put("vName", visitorName);
                jo.put("vNum", Integer.parseInt(visitorNum));
                jo.put("vTime", visitTime);
                // CarNo is built from carList whatever the switch says, so plates added earlier
                // are sent even when IsCar is false.
                jo.put("IsCar", slipBtnIsDrive.isChecked());
                jo.put("CarNo", getAllCarNums());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String strEntity = jo.toString();
            // These are stored in fields before the thread starts, and the Runnable reads them
            // from there; 201 is passed through to WebServiceUtil unchanged.
            nameSpace = "http://tempuri.org/";
            methodName = "CreateVisitBill";

            // The blocking service call runs off the UI thread, and its result returns only
            // through handler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 201, handler);

                }
            }).start();
        } else {
            ToastUtil.toastShort(this, "没有连接网络");
        }

    }

    /**
     * 遍历列表获取所有的车牌号
     */
    private String getAllCarNums() {
        // Comma-joins the plates with no separator before the first one; for example, plates A1
        // and B2 give "A1,B2", and an empty list gives "".
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < carList.size(); i++) {
            if (i != 0) {
                strBuilder.append(",");
            }
            strBuilder.append(carList.get(i).getCarNum());
        }

        return strBuilder.toString();
    }

    private boolean canSubmit() {

        // Every input is copied into its field before any check, and the checks then run in a
        // fixed order, stopping at the first failure with a toast; the visit reason is never read.
        ContactName = etContactName.getText().toString().trim();
        ContactPhone = etContactPhone.getText().toString().trim();

        visitorName = etVisitorName.getText().toString().trim();
        visitorNum = etVisitorNum.getText().toString().trim();
        visitTime = etVisitTime.getText().toString().trim();
        // All spaces are removed, so a displayed code such as "12 34 56" is sent as "123456".
        clientCodeId = clientCodeView.getClientId().replaceAll(" ", "");

        if (TextUtils.isEmpty(roomId)) {
            ToastUtil.toastShort(this, "房间不能为空");
            return false;
        } else if (TextUtils.isEmpty(ContactName)) {
            ToastUtil.toastShort(this, "联系人不能为空");
            return false;
        } else if (TextUtils.isEmpty(ContactPhone)) {
            ToastUtil.toastShort(this, "联系电话不能为空");
            return false;
        } else if (TextUtils.isEmpty(visitorNum)) {
            ToastUtil.toastShort(this, "到访人数不能为空");
            return false;
        } else if (Integer.parseInt(visitorNum) < 1) {
            ToastUtil.toastShort(this, "人数不能小于1");
            return false;
        } else if (TextUtils.isEmpty(visitorName)) {
            ToastUtil.toastShort(this, "访客姓名不能为空");
            return false;
        } else if (TextUtils.isEmpty(visitTime)) {
            ToastUtil.toastShort(this, "到访时间不能为空");
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in setUpViewAndData.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("service_type_changed".equals(intent.getAction())) {
            }
        }
    }

    /**
     * 选择日期和时间
     * 
     * @param editText
     * @param cxt
     * @return
     */
    protected AlertDialog showDateTimeDialog(final EditText editText, final Context cxt) {

        // Builds and shows a date-and-time picker preset to the current minute and returns the
        // dialog that is already showing; only a choice that is not earlier than the moment the
        // dialog opened is written into editText.
        LayoutInflater inflater = getLayoutInflater();
        View dtPickerLayout = inflater.inflate(R.layout.jz_date_time_picker_minute, null);
        final DatePicker datePicker = (DatePicker) dtPickerLayout.findViewById(R.id.datepicker);
        final TimePicker timePicker = (TimePicker) dtPickerLayout.findViewById(R.id.timepicker);
        TextView tvDate = (TextView) dtPickerLayout.findViewById(R.id.tv_date);
        TextView tvTime = (TextView) dtPickerLayout.findViewById(R.id.tv_time);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // 保存日期
        final String[] dt = new String[] {
                year + "-" + DateUtil.addZeroForSingleDigit(month + 1) + "-"
                        + DateUtil.addZeroForSingleDigit(day),
                DateUtil.addZeroForSingleDigit(hour) + ":" + DateUtil.addZeroForSingleDigit(minute) };
        // Fixed when the dialog opens, so the later comparison is against that moment and not the
        // moment the user taps Set.
        final String currentTime = dt[0] + " " + dt[1];
        // 监听器：监听日期变换的改变
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            // 变换日期
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String date = year + "-" + DateUtil.addZeroForSingleDigit(monthOfYear + 1) + "-"
                        + DateUtil.addZeroForSingleDigit(dayOfMonth);
                dt[0] = date;
            }
        });
        // With the 24-hour view, hours are shown from 0 to 23, which matches the HH form of the
        // time string.
        timePicker.setIs24HourView(true);// true:24小时，false:12小时
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            // 变换时间
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                String time = DateUtil.addZeroForSingleDigit(hourOfDay) + ":"
                        + DateUtil.addZeroForSingleDigit(minute);
                dt[1] = time;
            }
        });

        // 创建日期时间对话框
        return new AlertDialog.Builder(cxt).setTitle("选择日期和时间")
                .setView(dtPickerLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String selectedTime = dt[0] + " " + dt[1];

                        // Plain string comparison follows time order only while every field has a
                        // fixed width; for example, "09:05" sorts before "10:30" as it should,
                        // while "9:05" would sort after it. A choice equal to currentTime gives 0
                        // and is accepted.
                        int x = currentTime.compareTo(selectedTime);

                        // An earlier time only shows a toast; the dialog still closes and the
                        // field keeps its previous value.
                        if (x > 0) {
                            ToastUtil.toastShort(cxt, "到访时间不能比当前时间早");
                        } else {
                            // 设置文本为日期时间
                            editText.setText(selectedTime);
                            // Clears any error indicator currently shown on the field once a valid
                            // time is set.
                            editText.setError(null);
                        }
                    }
                })// 设置确定按钮
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onBackPressed() {

        // Back first closes the custom keyboard if it is open, and leaves the screen only on the
        // next press.
        if (keyboardUtil.isShow()) {
            keyboardUtil.hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    private class FocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs only when the focus is gained and the custom keyboard is showing, so losing
            // focus never changes the keyboard.
            if (hasFocus && keyboardUtil.isShow()) {
                keyboardUtil.hideKeyboard();
            }
        }
    }

}
