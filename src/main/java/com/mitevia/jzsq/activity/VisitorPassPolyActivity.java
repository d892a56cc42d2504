/*
 * Runs a visitor invitation form: the user picks a client code and a house, enters visitor details
 * and a start and end time, optionally lists car plates, and submits. A confirm tap first passes a
 * menu permission check. canSubmit then copies the inputs into member fields and validates them.
 * submitVisitorPassInfo builds a JSON request from those fields, roomId and carList, and calls the
 * web service on a new thread. Results come back through the Handler, which on success opens
 * VisitorPassQRPolyActivity and closes this screen. setUpViewAndData must run first, since it
 * creates the views, keyboard helper, receiver and Handler that the other methods use.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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

/**
 * 访客邀请
 */
public class VisitorPassPolyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag, used by setOwnerInfo and when logging the outgoing request.
     */
    private final static String tag = VisitorPassPolyActivity.class.getSimpleName();

    private HouseCodeView houseCodeView;
    private ClientCodeView clientCodeView;

    /**
     * Car plates added with the add button, kept in the order they were added; getAllCarNums joins
     * them for the request, and the list view shows them through carAdapter.
     */
    private List<CarBean> carList = new ArrayList<CarBean>();
    /**
     * Created on the first added plate and afterwards only notified of changes, so the list view
     * keeps one adapter over carList.
     */
    private AddedCarAdapter carAdapter;
    private ArrayList<String> listGender = new ArrayList<String>();
    private ArrayAdapter<String> arrAdapter;
    private ArrayAdapter<String> GenderAdapter;

    private EditText etVisitTime;
    private EditText etVisitorName;
    private EditText etContactPhone;
    private EditText etContactName;
    private EditText etVisitorNum;
    private EditText etVisitReason;
    private RadioButton rbNan;
    private RadioButton rbNv;
    private View layConfirm;

    /**
     * Set only by the house selection listener and parsed with Integer.parseInt at submit; while
     * it is null, canSubmit rejects the form with a room-empty toast.
     */
    private String roomId;
    /**
     * Copied from the client code view in canSubmit, with every space removed, before it goes into
     * the request.
     */
    private String clientCodeId;
    private String visitTime;
    /**
     * These strings are snapshots that canSubmit takes from the text fields; submitVisitorPassInfo
     * reads them, so it must run after canSubmit within the same click.
     */
    private String ContactName;
    private String ContactPhone;
    private String visitorName;
    private String valcity;
    private List<RoomBean> roomList;
    private String roomName;
    private ArrayList<String> roomNameList;
    private List<RoomBean> Genderlist = new ArrayList<>();
    private String visitorNum;
    private View layCarNum;
    private EditText etCarNum;
    private SlipButton slipBtnIsDrive;
    private TextView tvTips;
    private View laySpecialCarNum;
    private View laySpecialCarInput;
    private TextView tvCarSwitch;
    private View layCar;

    /**
     * Receives web service results; it is built in setUpViewAndData, so it is null until then, and
     * it is handed to the worker thread in submitVisitorPassInfo.
     */
    private Handler handler;
    /**
     * Both are set just before each request and read by the worker thread that sends it.
     */
    private String nameSpace;
    private String methodName;
    private ListView lvAddedCar;
    private TextView tvAddCar;
    private EditText etEndTime;
    private EditText etStartTime;
    private EditText etIdCard;
    private String vEndTime;
    private String vStartTime;
    private String vPersonID;
    /**
     * Registered in setUpViewAndData and unregistered in onDestroy.
     */
    private MyBroadCastReceiver mReceiver;

    private ScrollView layScrollView;

    /**
     * Custom plate keyboard bound to the eight plate text views; onBackPressed and the focus
     * listener close it before doing anything else.
     */
    private KeyboardFinishUtil keyboardUtil;

    /**
     * 通用标题
     */
    private TextView tvTitle;
    private ImageButton ibBack;
    private ImageButton ibMenu;

    /**
     * 车牌号输入
     */
    private TextView[] mTextView = new TextView[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // The layout must be set before initViewAndSetListener looks up views, and the plate text
        // views must exist before KeyboardFinishUtil and the touch listeners receive them.
        setContentView(R.layout.jz_visitor_pass_poly_activity);
        initViewAndSetListener();
        keyboardUtil = new KeyboardFinishUtil(this, mTextView);
        setOnTouchListener();
        mReceiver = new MyBroadCastReceiver();
        // One receiver covers three actions; the filter matches any of them.
        IntentFilter filter = new IntentFilter("finishbind");
        filter.addAction("finishchange");
        filter.addAction("service_type_changed");
        registerReceiver(mReceiver, filter);

        // Handler() binds to the looper of the thread that builds it, so messages sent to it from
        // the worker thread are handled there. Each message first closes the progress dialog that
        // submitVisitorPassInfo opened.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopProgressDialog();
                switch (msg.what) {
                    // Shows msg.obj as a short toast; case 100 reuses this path for errors
                    // reported by the server.
                    case 1:
                        Toast.makeText(VisitorPassPolyActivity.this
                                        .getApplicationContext(), (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 107:
                        ToastUtil.toastShort(VisitorPassPolyActivity.this, msg.obj + "");
                        break;
                    // On success, opens the QR screen with five extras and finishes this one, so
                    // Back does not return to the filled form.
                    case 100:
                        try {
                            // The response is parsed again here. Any missing key or bad JSON lands
                            // in the catch, so no page opens.
                            JSONObject data = new JSONObject((String) msg.obj);
                            if (data.optBoolean("IsSuccess")) {
                                ToastUtil.toastShort(VisitorPassPolyActivity.this, "提交成功");
                                String time = data.getString("VisitTime");
                                String valiTime = data.getString("ValidTime");
                                String AreaName = data.getString("CommunityName");
                                String visitPwd = data.getString("VisitPwd");
                                String visitQRCode = data.getString("QRCode");

                                Intent intent = new Intent(VisitorPassPolyActivity.this, VisitorPassQRPolyActivity.class);
                                intent.putExtra("AreaName", AreaName);
                                intent.putExtra("passInfo", visitQRCode);
                                intent.putExtra("password", visitPwd);
                                intent.putExtra("time", time);
                                intent.putExtra("ValidTime", valiTime);
                                startActivity(intent);
                                finish();
                            } else {
                                // A false IsSuccess re-posts the server's ErrorMessage as what 1,
                                // so the toast case above shows it.
                                Message message = new Message();
                                message.what = 1;
                                message.obj = data.getString("ErrorMessage");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Shows the client-code-not-bound dialog from CommonUtils.
                    case 103:
                        CommonUtils.showNotBindClientCodeDialog(VisitorPassPolyActivity.this);
                        break;
                }

            }
        };
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the client code whenever the user comes back to this screen, e.g. after
        // returning from the history list that the menu button opens.
        clientCodeView.getCurrentClientCode();
    }

    /**
     * Maps a pass JSON string onto a VisitorPassBean. The opt getters return an empty string, 0 or
     * false for absent keys, so only unparsable text reaches the catch, and then the bean is
     * returned with no fields set.
     */
    private VisitorPassBean getVisitorPassInfo(String str) {
        VisitorPassBean entity = new VisitorPassBean();
        try {
            JSONObject data = new JSONObject(str);
            entity.setAccessCode(data.optString("AccessCode"));
            entity.setVisitTime(data.optString("VisitTime"));
            entity.setVisitorName(data.optString("VisitName"));
            entity.setVisitorNum(data.optInt("VisitNum"));
            entity.setVisitRoom(data.optString("HouseName"));
            entity.setAreaName(data.optString("CommunityName"));
            entity.setOwnerName(data.optString("OwnerName"));
            entity.setDrive(data.optBoolean("IsCar"));
            entity.setCarNo(data.optString("CarNo"));
            entity.setContactName(data.optString("ContactName"));
            entity.setContactPhone(data.optString("ContactPhone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }

    private void setOwnerInfo() {
        // Fills the visitor name field from StaticBean.NAME and logs the value.
        Log.e(tag, "visitorName=" + StaticBean.NAME);
        etVisitorName.setText(StaticBean.NAME);
    }

    /**
     * Moves focus to etCarNum and hides the system input method before showing the plate keyboard,
     * so the two keyboards are not open together; the keyboard helper is rebuilt if it is null.
     */
    private void showMyKeyBoard() {
        etVisitorNum.clearFocus();
        etVisitorName.clearFocus();
        etCarNum.requestFocus();
        CommonUtils.hideInputMethod(this);
        if (keyboardUtil == null) {
            keyboardUtil = new KeyboardFinishUtil(this, mTextView);
        }
        keyboardUtil.showKeyboard();
    }

    /**
     * 设置触摸事件
     */
    private void setOnTouchListener() {
        // Each listener returns false, so the touch still reaches the view's own handling after
        // the plate keyboard opens and the scroll view jumps to its bottom.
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
     * <p>
     * 描述：初始化View和添加监听器.</p>
     */
    private void initViewAndSetListener() {// 初始化布局
        // header
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("访客邀请");
        ibMenu = (ImageButton) findViewById(R.id.ibMenu);
        ibMenu.setImageResource(R.drawable.ic_work_list);
        ibMenu.setVisibility(View.VISIBLE);
        ibMenu.setBackgroundResource(R.drawable.btn_back_bg);
        ibMenu.setOnClickListener(this);
        // 车牌号输入
        mTextView[0] = (TextView) findViewById(R.id.edittext1);
        mTextView[1] = (TextView) findViewById(R.id.edittext2);
        mTextView[2] = (TextView) findViewById(R.id.edittext3);
        mTextView[3] = (TextView) findViewById(R.id.edittext4);
        mTextView[4] = (TextView) findViewById(R.id.edittext5);
        mTextView[5] = (TextView) findViewById(R.id.edittext6);
        mTextView[6] = (TextView) findViewById(R.id.edittext7);
        mTextView[7] = (TextView) findViewById(R.id.edittext8);
        mTextView[0].setBackgroundColor(getResources().getColor(R.color.polyblue));

        slipBtnIsDrive = (SlipButton) findViewById(R.id.slipBtnIsDrive);
        // Turning the drive switch on shows the plate sections and the added list; turning it off
        // hides them and closes the plate keyboard.
        slipBtnIsDrive.SetOnChangedListener("", new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(String strName, boolean isChecked) {
                if (isChecked) {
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
        // A new client code reloads the house list, and the house selection listener below then
        // supplies roomId and roomName.
        clientCodeView
                .setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
                    @Override
                    public void onClientCodeChanged(String no) {
                        houseCodeView.getHouseList();
                    }

                    @Override
                    public void onClientCodeNotBind() {
                        CommonUtils.showNotBindClientCodeDialog(VisitorPassPolyActivity.this);
                    }
                });

        houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
        houseCodeView.setShowAllRoom(false);
        houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {
            @Override
            public void onHouseListItemSelected(int position, HouseListBean.HouseBean bean) {
                // The numeric id is stored as text and turned back into an int at submit.
                roomId = bean.getId() + "";
                roomName = bean.getName();
            }
        });

        rbNan = (RadioButton) findViewById(R.id.rbNan);
        // Male is the default, so vGender is 1 unless the female button is chosen.
        rbNan.setChecked(true);
        rbNv = (RadioButton) findViewById(R.id.rbNv);
        etVisitTime = (EditText) findViewById(R.id.etStartTime);
        etStartTime = (EditText) findViewById(R.id.etStartTime);
        etStartTime.setOnClickListener(this);
        etEndTime = (EditText) findViewById(R.id.etEndTime);
        etEndTime.setOnClickListener(this);
        etIdCard = (EditText) findViewById(R.id.etIdCard);
        etVisitTime.setOnClickListener(this);
        etContactName = (EditText) findViewById(R.id.etContactName);
        etContactPhone = (EditText) findViewById(R.id.etContactPhone);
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

        // One shared listener closes the plate keyboard when any of these three text fields gains
        // focus.
        FocusChangeListener focusChangeListener = new FocusChangeListener();
        etVisitReason.setOnFocusChangeListener(focusChangeListener);
        etVisitorNum.setOnFocusChangeListener(focusChangeListener);
        etVisitorName.setOnFocusChangeListener(focusChangeListener);

    }

    /**
     * Appends a plate, creates the adapter on the first call or refreshes it on later calls,
     * resizes the list to fit, and scrolls to the bottom of the form. Duplicate plates are not
     * filtered.
     */
    public void addCarNum(String carNum) {
        CarBean carBean = new CarBean();
        carBean.setCarNum(carNum);
        carList.add(carBean);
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
     * Gives the list a fixed height of 40 dp per row, converted with DisplayDensity; e.g. 3 plates
     * at density 2.0 give 3 * 40 * 2.0 = 240 px. An empty list is hidden with zero height.
     */
    public void showAddedCarList() {
        if (carList.size() == 0) {
            lvAddedCar.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            lvAddedCar.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (carList.size() * 40 * DisplayUtil.DisplayDensity));
            lvAddedCar.setLayoutParams(params);
            lvAddedCar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <p>
     * 描述：事件监听.</p>
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibMenu:
                startActivity(new Intent(this, VisitorPassHistoryPolyActivity.class));
                break;
            case R.id.ibBack:
                CommonUtils.hideInputMethod(this);
                finish();
                break;
            // The date-time dialog writes the picked value straight into the tapped field.
            case R.id.etVisitTime:
                showDateTimeDialog(etVisitTime, VisitorPassPolyActivity.this);
                break;
            case R.id.etStartTime:
                showDateTimeDialog(etStartTime, VisitorPassPolyActivity.this);
                break;
            case R.id.etEndTime:
                showDateTimeDialog(etEndTime, VisitorPassPolyActivity.this);
                break;
            case R.id.layConfirm:
                // Submission needs the menu permission check to pass first; validation and sending
                // run only in its access callback.
                CommonUtils.checkMenuPermission(this, "7", "28", new CommonUtils.OnCheckPermissionListener() {
                    @Override
                    public void onPermissionAccess() {
                        if (canSubmit()) {
                            submitVisitorPassInfo();
                        }
                    }

                    @Override
                    public void onPermissionDeny() {
                        // The toast names the missing feature using the title text.
                        ToastUtil.toastLong(getApplicationContext(), "抱歉，当前客户号没有" + tvTitle.getText().toString() + "功能");
                    }
                });

                break;
            case R.id.tvAddCar:
                // The typed plate is trimmed. An empty entry is refused, and the field is cleared
                // only after a successful add.
                String carNum = etCarNum.getText().toString().trim();
                if (TextUtils.isEmpty(carNum)) {
                    ToastUtil.toastShort(getApplicationContext(), "车牌号不能空");
                    return;
                } else {
                    addCarNum(carNum);
                    etCarNum.setText("");
                }
                break;
            case R.id.tvCarSwitch:
                // The label shows the mode that a tap switches to. While it reads 特殊车牌号, the
                // eight-box input is shown, and a tap hides it, shows the free text input and
                // closes the plate keyboard. The other branch reverses this and reopens the
                // keyboard.
                if ("特殊车牌号".equals(tvCarSwitch.getText().toString())) {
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
            default:
                break;
        }
    }

    private void submitVisitorPassInfo() {
        // Checked before the progress dialog opens, so an offline tap leaves no dialog to close.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        startProgressDialog("正在提交...");
        JSONObject param = new JSONObject();
        try {
            // UserId and HouseId are sent as JSON numbers parsed from their stored text.
            param.put("UserId", Integer.parseInt(StaticBean.USERID));
            param.put("UserToken", StaticBean.UserToken);
            param.put("ClientCode", clientCodeId);
            param.put("HouseId", Integer.parseInt(roomId));
            param.put("HouseName", roomName);
            param.put("vName", visitorName);
            param.put("vPhone", ContactPhone);
            // Gender code: 1 for the male button, 2 otherwise.
            if (rbNan.isChecked()) {
                param.put("vGender", 1);
            } else {
                param.put("vGender", 2);
            }
            param.put("vStartTime", vStartTime);

            param.put("vEndTime", vEndTime);
            param.put("vEndTime", vEndTime);
            param.put("vPersonID", vPersonID);

            // IsCar follows the switch, while vCarNo always carries the joined plate list, which
            // is empty when no plates were added.
            param.put("IsCar", slipBtnIsDrive.isChecked());
            param.put("vCarNo", getAllCarNums());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String strEntity = param.toString();
        Log.e(tag, "param=" + param.toString());

        // Namespace and method name passed to WebServiceUtil together with the request JSON, the
        // value 201 and the handler.
        nameSpace = "http://tempuri.org/";
        methodName = "VisitorAuthorizeHaikang";
        // The call runs on a new thread because Android forbids network access on the main thread;
        // results come back only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName,
                        strEntity, 201, handler);
            }
        }).start();
    }

    /**
     * Joins plates with commas in list order, e.g. plates A, B and C give A,B,C; an empty list
     * gives an empty string.
     */
    private String getAllCarNums() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < carList.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(carList.get(i).getCarNum());
        }
        return sb.toString();
    }

    /**
     * <p>
     * 描述：检测是否可以提交.</p>
     */
    private boolean canSubmit() {
        // Every field is read before any check, so the member snapshots are refreshed even when
        // validation fails.
        ContactName = etContactName.getText().toString().trim();
        ContactPhone = etContactPhone.getText().toString().trim();
        visitorName = etVisitorName.getText().toString().trim();
        visitorNum = etVisitorNum.getText().toString().trim();
        visitTime = etVisitTime.getText().toString().trim();
        vStartTime = etStartTime.getText().toString().trim();
        vEndTime = etEndTime.getText().toString().trim();
        vPersonID = etIdCard.getText().toString().trim();

        // Removes every space from the client id that the view reports.
        clientCodeId = clientCodeView.getClientId().replaceAll(" ", "");
        // Checks run in form order and stop at the first failure, each with its own toast; contact
        // name, visitor count, visit time and ID card may be empty.
        if (TextUtils.isEmpty(roomId)) {
            ToastUtil.toastShort(this, "房间不能为空");
            return false;
        }
        if (TextUtils.isEmpty(visitorName)) {
            ToastUtil.toastShort(this, "访客姓名不能为空");
            return false;
        }
        if (TextUtils.isEmpty(ContactPhone)) {
            ToastUtil.toastShort(this, "联系电话不能为空");
            return false;
        }

        if (TextUtils.isEmpty(vStartTime)) {
            ToastUtil.toastShort(this, "预计来访时间不能为空");
            return false;
        }
        if (TextUtils.isEmpty(vEndTime)) {
            ToastUtil.toastShort(this, "预计离开时间不能为空");
            return false;
        }


        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in setUpViewAndData.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Shows a date and minute picker that starts at the current time. The choice is written into
     * editText as yyyy-MM-dd HH:mm only when it is not earlier than the moment the dialog opened.
     */
    protected AlertDialog showDateTimeDialog(final EditText editText, final Context cxt) {
        View view = getLayoutInflater().inflate(R.layout.jz_date_time_picker_minute, null);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);


        Calendar myCalendar = Calendar.getInstance();

        // Calendar.MONTH counts from 0, so month + 1 is used for display, e.g. index 0 shows as
        // 01.
        final int year = myCalendar.get(Calendar.YEAR);
        final int month = myCalendar.get(Calendar.MONTH);
        final int day = myCalendar.get(Calendar.DAY_OF_MONTH);

        final int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        final int minute = myCalendar.get(Calendar.MINUTE);
        // dt holds the date and time parts, and a final array lets the listeners below replace
        // them. Zero padding makes string order match time order, e.g. 09:05 sorts before 10:30.
        final String[] dt = new String[]{year + "-" + DateUtil.addZeroForSingleDigit(month + 1) + "-" + DateUtil.addZeroForSingleDigit(day), DateUtil.addZeroForSingleDigit(hour) + ":" + DateUtil.addZeroForSingleDigit(minute)};
        // Fixed at the moment the dialog opens and used as the lower limit.
        final String currentTime = dt[0]+" "+dt[1];

        // Only changes update dt, so an untouched picker keeps the opening values.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String strDate = year + "-" + DateUtil.addZeroForSingleDigit(monthOfYear + 1) + "-" + DateUtil.addZeroForSingleDigit(dayOfMonth);
                dt[0] = strDate;
            }
        });

        // 时间精确到分钟
        timePicker.setIs24HourView(true);
        // The picker starts at the opening time, and 24-hour mode keeps hourOfDay in 0..23 for the
        // HH part.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String strTime = DateUtil.addZeroForSingleDigit(hourOfDay) + ":" + DateUtil.addZeroForSingleDigit(minute);
                dt[1] = strTime;
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(cxt)
                .setTitle("选择日期和时间")
                .setView(view)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Lexicographic compareTo on the padded strings: a result above zero means
                        // the pick is earlier, so it is refused with a toast and the field is left
                        // unchanged. An equal time, such as accepting the untouched picker, is
                        // allowed.
                        String pickTime = dt[0] + " " + dt[1];
                        if(currentTime.compareTo(pickTime)>0){
                            ToastUtil.toastShort(cxt, "所选时间不能比当前时间早");
                        }else{
                            editText.setText(pickTime);
                            // Clears any error marker left on the field.
                            editText.setError(null);
                        }
                    }
                }).setNegativeButton("取消", null).show();


        return dialog;
    }

    /**
     * 返回键：键盘显示时先收起键盘
     */
    @Override
    public void onBackPressed() {
        // keyboardUtil is created in setUpViewAndData. Back first closes an open plate keyboard,
        // so only a second press leaves the screen.
        if (keyboardUtil.isShow()) {
            keyboardUtil.hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registered for finishbind, finishchange and service_type_changed in setUpViewAndData.
     */
    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            "service_type_changed".equals(intent.getAction());
        }
    }

    /**
     * Shared by the visit reason, visitor count and visitor name fields.
     */
    private class FocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus while the plate keyboard is up closes it; losing focus does
            // nothing.
            if (hasFocus && keyboardUtil.isShow()) {
                keyboardUtil.hideKeyboard();
            }
        }

    }
}
