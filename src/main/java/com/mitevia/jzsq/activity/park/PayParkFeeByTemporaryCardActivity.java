/*
 * Lets the user look up an open parking record by temporary card number, typed in or scanned
 * through CaptureActivity, and hands the match to PayParkFeeByCarNumActivity with payType 2.
 * getInfo posts the card number to a web service on a background thread, and the result comes back
 * to the UI thread through handler. handler turns the reply into carList through parseCarInfo (one
 * CarInfo object) or parseInfo (a CarInfoList array), then handleCarInfo picks the next step. It
 * jumps straight ahead for one record, shows a choice dialog for several, or shows a toast for
 * none. The scan path may first need the camera permission, requested with code 0xCA.
 */
package com.mitevia.jzsq.activity.park;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据临时卡号缴费页面
 */
public class PayParkFeeByTemporaryCardActivity extends BaseActivity implements View.OnClickListener
{

    private static final String tag = PayParkFeeByTemporaryCardActivity.class.getSimpleName();

    private ImageButton ibBack;

    private TextView tvTitle, tvUseCarNum;

    private EditText etTempCardNum;

    private ImageView ivScan;

    private View layConfirm;

    private CustomProgressDialog progressDialog;

    /**
     * Card number last sent by getInfo; it is forwarded to the next screen so that screen knows
     * which card was queried.
     */
    private String CardNumber = "";

    /**
     * Shared by both request methods and read by the worker thread when it runs, not when the
     * thread is created.
     */
    private String nameSpace, methodName;

    /**
     * Created in setUpViewAndData; every request method posts its reply here, so no request can be
     * sent before setup has run.
     */
    private Handler handler;

    private Intent intent;

    /**
     * Request code for CaptureActivity results, checked in onActivityResult.
     */
    private final int REQUEST_CODE = 0x000000;


    /**
     * Holds the parsed records for the current query; each parser clears it first, so it never
     * mixes results from two replies.
     */
    private List<CarBean> carList = new ArrayList<CarBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData()
    {
        setContentView(R.layout.jz_activity_pay_park_fee_by_temporary_card);

        initViewAndSetListener();

        // Runs on the main thread, so toasts and activity switches here are allowed even though
        // the replies come from worker threads.
        handler = new Handler()
        {
            @Override
            public void handleMessage(android.os.Message msg)
            {
                super.handleMessage(msg);
                // Done for every message code, which closes the dialog opened by
                // startProgressDialog whatever the outcome.
                stopProgressDialog();

                switch (msg.what)
                {
                    // The reply string is both shown as a toast and parsed as a single CarInfo
                    // object.
                    case 100:
                        ToastUtil.toastShort(getApplicationContext(), msg.obj + "");
                        parseCarInfo(msg.obj.toString());
                        break;
                    case 107:
                        ToastUtil.toastShort(getApplicationContext(), msg.obj + "");
                        break;
                    // A CarInfoList array reply; unlike case 100, the parser here does not call
                    // handleCarInfo itself, so it is called next.
                    case 105:
                        parseInfo((String) msg.obj);
                        handleCarInfo();
                        break;
                }
            }
        };

    }

    /**
     * Reads one CarInfo object into carList. Because the list is cleared first, it holds zero or
     * one entry when handleCarInfo runs. For example, malformed text leaves it empty, and the user
     * sees "no card info".
     */
    private void parseCarInfo(String obj)
    {
        try
        {
            carList.clear();
            JSONObject jsonObject = new JSONObject(obj).getJSONObject("CarInfo");
            if (jsonObject != null)
            {
                CarBean car = new CarBean();
                car.setCarId(jsonObject.optInt("id"));
                car.setCarNum(jsonObject.optString("carnum"));
                car.setCardNo(jsonObject.optString("cardnum"));
                car.setCarParkingLot(jsonObject.optString("parkname"));
                car.setCarInDate(jsonObject.optString("intime"));
                car.setPayAmount(jsonObject.optDouble("shouldAmount"));
                car.setTotalAmount(jsonObject.optDouble("amount"));
                carList.add(car);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // This runs even when parsing threw, so it acts on whatever carList holds at that point.
        handleCarInfo();
    }

    /**
     * Same as getParkFeeByCardNum(0), used when the query matched exactly one record; finish()
     * removes this screen from the back stack.
     */
    private void turnToNext()
    {
        final Intent intent = new Intent(getApplicationContext(), PayParkFeeByCarNumActivity.class);
        intent.putExtra("carInfo", carList.get(0));
        intent.putExtra("payType", 2);
        intent.putExtra("CardNumber", CardNumber);
        intent.putExtra("position", 0);
        startActivity(intent);
        finish();
    }


    /**
     * Chooses the next step from the record count: 1 opens the payment screen directly, 2 or more
     * open a selection dialog built from carList, and 0 shows a toast.
     */
    private void handleCarInfo()
    {
        if (carList.size() == 1)
        {
            turnToNext();
        }
        else if (carList.size() > 1)
        {

            CommonUtils.showDialogSingleChoiceListCardNum(this, carList);
        }
        else
        {
            ToastUtil.toastShort(getApplicationContext(), "未查到此卡信息");
        }
    }

    /**
     * Opens the payment screen for the record at index, which must lie inside carList, or get
     * throws IndexOutOfBoundsException. position tells the next screen which entry was chosen.
     */
    public void getParkFeeByCardNum(int index)
    {
        final Intent intent = new Intent(getApplicationContext(), PayParkFeeByCarNumActivity.class);
        intent.putExtra("carInfo", carList.get(index));
        intent.putExtra("payType", 2);
        intent.putExtra("CardNumber", CardNumber);
        intent.putExtra("position", index);
        startActivity(intent);
        finish();
    }

    /**
     * Same request flow as getInfo, but queries by record id under method GetParkCarInfoByID and
     * tags the call with 201 instead of 202.
     */
    private void getInfoByCardId(int cardId)
    {
        if (!CommonUtils.isNetworkAvailable(this))
        {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }

        startProgressDialog();
        JSONObject json = new JSONObject();
        try
        {
            // StaticBean.USERID must be numeric text; a NumberFormatException from parseInt is not
            // caught by the JSONException handler below.
            json.put("UserId", Integer.parseInt(StaticBean.USERID));
            json.put("UserToken", StaticBean.UserToken);
            json.put("ID", cardId);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        final String strEntity = json.toString();
        nameSpace = "http://tempuri.org/";
        methodName = "GetParkCarInfoByID";
        // The web call runs on its own thread so the UI thread is not blocked; the result reaches
        // the UI only through handler.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                WebServiceUtil
                        .getServiceResponse(nameSpace,
                                methodName,
                                strEntity,
                                201,
                                handler);
            }
        }).start();
    }

    /**
     * Fills carList from the CarInfoList array, also reading supportmethod, which parseCarInfo
     * skips. If an item fails midway, the list keeps the records parsed before it.
     */
    private void parseInfo(String result)
    {
        try
        {
            carList.clear();
            JSONObject jsonObject = new JSONObject(result);
            JSONArray arrayJson = jsonObject.getJSONArray("CarInfoList");
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject item = arrayJson.getJSONObject(i);
                CarBean car = new CarBean();
                car.setCarId(item.optInt("id"));
                car.setElecPayType(item.optString("supportmethod"));
                car.setCarNum(item.optString("carnum"));
                car.setCardNo(item.optString("cardnum"));
                car.setCarParkingLot(item.optString("parkname"));
                car.setCarInDate(item.optString("intime"));
                car.setPayAmount(item.optDouble("shouldAmount"));
                car.setTotalAmount(item.optDouble("amount"));
                carList.add(car);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 通过卡号获取缴费信息
     */
    private void getInfo()
    {
        // With no network, the method returns before the progress dialog opens, so no
        // stopProgressDialog call is needed.
        if (!CommonUtils.isNetworkAvailable(this))
        {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }

        startProgressDialog();

        JSONObject json = new JSONObject();
        try
        {
            json.put("UserId", Integer.parseInt(StaticBean.USERID));
            json.put("UserToken", StaticBean.UserToken);

            json.put("CardNo", etTempCardNum.getText().toString());
            // Saved separately so the number typed at query time is what gets forwarded, even if
            // the field is edited afterwards.
            CardNumber = etTempCardNum.getText().toString();
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }

        final String strEntity = json.toString();
        nameSpace = "http://tempuri.org/";
        methodName = "GetParkCarInfoByTmpCard";
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // 202 tags this call as the card-number lookup.
                WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
            }
        }).start();
    }

    private void initViewAndSetListener()
    {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我用临时卡");

        etTempCardNum = (EditText) findViewById(R.id.etTempCardNum);
        ivScan = (ImageView) findViewById(R.id.ivScan);
        ivScan.setOnClickListener(this);
        layConfirm = findViewById(R.id.layConfirm);
        layConfirm.setOnClickListener(this);
        tvUseCarNum = (TextView) findViewById(R.id.tvUseCarNum);
        tvUseCarNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ibBack:
                CommonUtils.hideInputMethod(this);
                finish();
                break;
            case R.id.ivScan:
                try
                {
                    // If the permission is missing, the click ends here, and the scanner is opened
                    // from onRequestPermissionsResult once it is granted.
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0xCA);
                        return;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Reached when the permission is already held, or when the check threw, since the
                // catch falls through.
                intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            case R.id.tvUseCarNum:
                // Switches to lookup by plate number and closes this screen.
                intent = new Intent(getApplicationContext(), PayParkFeeByCarNumActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.layConfirm:
                // Blocks empty input before any network request is made.
                if (TextUtils.isEmpty(etTempCardNum.getText().toString()))
                {
                    ToastUtil.toastShort(getApplicationContext(), "请输入临时卡号");
                    return;
                }
                getInfo();

                break;



            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // grantResults[0] matches the single CAMERA permission asked for in onClick.
            case 0xCA:
                // 如果请求被取消，那么result数组就是空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                else
                {
                    Toast.makeText(this, "申请权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_CODE:
                // Only result code 0 is accepted from the scanner; any other code ignores the
                // scan.
                if (resultCode == 0)
                {
                    if (data != null)
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle != null)
                        {
                            // The scanned text replaces the field and is queried at once. Unlike
                            // the confirm button, this path has no empty check.
                            String code = bundle.getString("bar_code");
                            etTempCardNum.setText(code);
                            getInfo();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void checkPermission()
    {

    }

}
