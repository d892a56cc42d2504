/*
 * Shows the signed-in user's month cards in a list. Setup builds the views, creates a main-thread
 * Handler and then requests the card list. The service call runs on a new thread and reports back
 * through that Handler by message code. The Handler parses the reply into carList and then shows
 * or hides the list. A card can be deleted through a second request, and coming back to the screen
 * reloads the list when a shared bind flag is set.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.MonthCardAdapter;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的月卡
 * 
 */
public class MyMonthCardActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String tag = MyMonthCardActivity.class.getSimpleName();
    private Intent intent;
    private ImageButton ibBack;
    private TextView tvTitle;
    private Button btAddMonthCard;
    private View layAddCar;
    private ImageView ivAddMonthCard;
    private ListView lvCar;
    private MonthCardAdapter monthCardAdapter;
    /**
     * Filled only by parseInfo, which clears it first; each adapter is built over this same list
     * instance.
     */
    private List<CarBean> carList = new ArrayList<CarBean>();// 车辆列表
    private boolean parseFailed;// 最近一次解析是否失败
    private String nameSpace;
    private String methodName;
    private CustomProgressDialog progressDialog;// 加载框
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends a delete request for the card with the given ID, tagged with code 201 and routed to
     * the same handler. Unlike getInfo, it shows no progress dialog and does not reload the list
     * itself.
     */
    public void deleteMonthCard(int id) {
        if (!CommonUtils.isNetworkAvailable(MyMonthCardActivity.this)) {
            ToastUtil.toastShort(MyMonthCardActivity.this, "没有连接网络");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("ID", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept in a final local so the anonymous Runnable can read it.
        final String entity = object.toString();
        nameSpace = "http://tempuri.org/";
        methodName = "DeleteMonthCard";
        // The service call is started on a new thread and given handler, so its result reaches the
        // UI through handleMessage rather than as a return value.
        new Thread(new Runnable() {

            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName,
                        entity, 201, handler);
            }
        }).start();
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_list_car_manage);
        initViewAndSetListener();
        // Created before getInfo is called, because the request thread passes this field to the
        // service call. Every message first dismisses the progress dialog that getInfo started.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopProgressDialog();
                switch (msg.what) {
                case 103:// 没有进行住户认证
                    ToastUtil.toastShort(MyMonthCardActivity.this, "没有进行住户认证");
                    break;
                // This is the success reply for the list request. The string in msg.obj is parsed
                // into carList, and a fresh adapter is set over that list each time.
                case 105:
                    parseInfo((String) msg.obj);
                    // An empty result, or one that failed to parse, hides the list. The user is
                    // told that no month card is bound, or that the reply could not be read.
                    if (carList.size() > 0) {
                        monthCardAdapter = new MonthCardAdapter(
                                MyMonthCardActivity.this, carList);
                        lvCar.setAdapter(monthCardAdapter);
                        lvCar.setVisibility(View.VISIBLE);
                    } else {
                        lvCar.setVisibility(View.GONE);
                        ToastUtil.toastShort(getApplicationContext(),
                                parseFailed ? "数据解析失败" : "您还没有绑定月卡");
                    }
                    break;
                case 107:// 报错
                    // msg.obj is turned into text by string concatenation, so a null obj shows as
                    // "null" instead of throwing.
                    ToastUtil.toastShort(MyMonthCardActivity.this, msg.obj + "");
                    break;

                default:
                    break;
                }
            }

        };
        getInfo();
    }

    /**
     * Always empties carList and clears parseFailed first, so cards from an earlier load never mix
     * with this one. If getMonthCardList throws, addAll never runs, so carList stays empty and
     * parseFailed becomes true. A reply that parses to zero cards gives size 0 with parseFailed
     * false, which the handler reports as no bound card.
     */
    private void parseInfo(String result) {
        carList.clear();
        parseFailed = false;
        try {
            carList.addAll(SQTUtil.getMonthCardList(result));
        } catch (JSONException e) {
            parseFailed = true;
            e.printStackTrace();
        }

    }

    /**
     * Requests the card list for the user held in StaticBean, tagged with code 202. When offline
     * it returns early with a toast, before any dialog is shown. The dialog started here is
     * dismissed by whatever message the handler receives next.
     */
    private void getInfo() {
        if (!CommonUtils.isNetworkAvailable(MyMonthCardActivity.this)) {
            ToastUtil.toastShort(MyMonthCardActivity.this, "没有连接网络");
            return;
        }
        startProgressDialog();
        JSONObject object = new JSONObject();
        try {
            // USERID is held as a String but sent as a JSON number, so it is parsed to int here.
            object.put("UserId", Integer.parseInt(StaticBean.USERID));
            object.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String entity = object.toString();
        nameSpace = "http://tempuri.org/";
        methodName = "GetMyMonthCards";
        new Thread(new Runnable() {

            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName,
                        entity, 202, handler);
            }
        }).start();
    }

    private void initViewAndSetListener() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的月卡");
        btAddMonthCard = (Button) findViewById(R.id.btAddMonthCard);
        btAddMonthCard.setText("新增月卡");
        btAddMonthCard.setOnClickListener(this);
        layAddCar = findViewById(R.id.layAddCar);
        ivAddMonthCard = (ImageView) findViewById(R.id.ivAddMonthCard);
        ivAddMonthCard.setImageResource(R.drawable.ic_xinzengyueka);
        lvCar = (ListView) findViewById(R.id.mListView);
    }

    /**
     * Reloads only when CommonUtils.isBindSuccess is set. The flag is cleared before reloading, so
     * a later restart without a new bind does not fetch again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (CommonUtils.isBindSuccess) {
            CommonUtils.isBindSuccess = false;
            getInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibBack:
            this.finish();
            break;
        case R.id.btAddMonthCard:
            // Opens the bind screen. The list is not reloaded here, only in onRestart when the
            // bind flag is set.
            intent = new Intent(MyMonthCardActivity.this,
                    BindMonthCardActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

}
