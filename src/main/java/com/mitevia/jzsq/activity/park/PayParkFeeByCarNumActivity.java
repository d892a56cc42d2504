/*
 * Screen for paying a parking fee, either for the user's most recent parked car or for a temporary
 * card. setUpViewAndData reads the intent extras, binds the views, registers a "pay_success"
 * receiver and creates handler. onStart then picks the mode from payType and starts a web-service
 * lookup on a worker thread (getCardInfo or getInfo). Replies come back as codes to handler, which
 * parses them into carInfo and carList and redraws through showParkFeeInfo. Tapping confirm checks
 * the shown fee with canSubmit and starts the payment channel that payUtil reports, building its
 * payload from carInfo.
 */
package com.mitevia.jzsq.activity.park;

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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.alipay.AliPayUtils;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.PayUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车费支付（手动输车牌号支付）
 */
public class PayParkFeeByCarNumActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag used by getCardInfo.
	 */
	private static final String tag = PayParkFeeByCarNumActivity.class.getSimpleName();
	/**
	 * Codes that worker threads post to handler. Besides these three, handler also switches on
	 * literal codes: 3124 for a successful card lookup, 105 for a successful last-car lookup, 107
	 * for error or not-found payloads, and 3 for a null reply in getValue.
	 */
	private static final int Msg_Get_My_Car_List = 10; // 获取我的车辆列表
	private static final int Msg_Ali_Quick_Pay = 11; // 停车费支付(支付宝快捷支付)
	private static final int Msg_Go_To_Union_Pay = 20; // 跳转到银联支付

	/**
	 * Index into carList that handleCarInfo uses when more than one car is listed. It comes from
	 * the intent and defaults to 0.
	 */
	private int position;
	private ImageButton ibBack;
	private TextView tvCarNum; // 车牌号
	private TextView tvParkFee; // 停车费
	private TextView tvCarInDate; // 进场时间
	private Button layConfirm; // 确认支付
	private TextView tvTitle, tvTiShi1, tvTiShi2, tvTiShi3;
	private View layScrollView, layCarNum, layParkFee, layNoCar;

	/**
	 * Car whose fee is shown and paid. It is seeded from the intent and replaced by parseInfo.
	 * getInfo and getParkFeeByCarNum set it to null before their requests, and getParameter and
	 * submitInfo read it when paying.
	 */
	private CarBean carInfo = null;

	private PayUtil payUtil;
	private LinearLayout line_pay;
	private CheckBox ZFBCheckBox,YHKCheckBox;
	
	private RelativeLayout zfb_pay,yhk_pay;
	
	/**
	 * Display names mirroring carList in the same order, rebuilt by generateIdNameListData for the
	 * car-number choice dialog.
	 */
	private List<IdNameBean> nameList = new ArrayList<IdNameBean>();

	private List<CarBean> carList = new ArrayList<CarBean>();
	private CustomProgressDialog progressDialog;

	private MyReceiver mReceiver ;

	/**
	 * Shared by all request methods; each one assigns them just before its worker thread calls the
	 * service.
	 */
	private String nameSpace, methodName;
	
	/**
	 * A value of 2 selects temporary-card mode in onStart and parseInfo. Any other value,
	 * including the default -1, selects car-number mode.
	 */
	private int payType ; 
	private String CardNumber;
	/**
	 * Receives every worker-thread reply sent with this activity's request codes; it is created at
	 * the end of setUpViewAndData.
	 */
	private Handler handler ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_activity_pay_park_fee_by_car_num);
		StaticBean.ParkPayIsOK = false;
		payUtil = new PayUtil(PayParkFeeByCarNumActivity.this);
		// In car-number mode getInfo clears this before fetching, so the intent's CarBean only
		// feeds the temporary-card lookup by ID.
		carInfo = (CarBean)getIntent().getSerializableExtra("carInfo");
		payType = getIntent().getIntExtra("payType", -1) ; 
		CardNumber = getIntent().getStringExtra("CardNumber");
		position = getIntent().getIntExtra("position",0);
		initViewAndSetListener();
		// Registration is paired with unregisterReceiver in onDestroy, so the receiver must exist
		// for the whole activity lifetime.
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter("pay_success");
		registerReceiver(mReceiver, filter);
		
	handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply first closes the progress dialog, which balances the
				// startProgressDialog call each request makes.
				stopProgressDialog();
				switch (msg.what) {
				// A non-empty list opens a single-choice dialog of car numbers that writes the
				// chosen one into tvCarNum. If parsing left the list empty, the user is offered
				// the bind-car screen instead.
				case Msg_Get_My_Car_List:
					parseCarListInfo(msg.obj.toString());
					if (carList.size() > 0) {
						generateIdNameListData();
						CommonUtils.showDialogSingleChoiceListCarNum(PayParkFeeByCarNumActivity.this, nameList, tvCarNum);
					} else {
						showDialogNotBindCar();
					}
					break;
				case Msg_Ali_Quick_Pay:
					AliPayUtils.parseOrderInfo(PayParkFeeByCarNumActivity.this, msg.obj.toString());
					break;
				case Msg_Go_To_Union_Pay:
					parseUnionPayInfo(msg.obj.toString());
					break;
				// parseInfo fills carList with the single card's car and sets carInfo, then
				// handleCarInfo redraws from carList.
				case 3124:
					parseInfo((String) msg.obj);
					handleCarInfo();
					break;
				case 105: // 获取我的停车费，调用接口返回
					// 解析返回的json格式信息，显示对应的界面UI
					parseInfo((String)msg.obj);
					break;
				case 107: // 网络失败或者服务器请求参数不对
					String ErrorMessage = msg.obj.toString();
					if(!TextUtils.isEmpty(ErrorMessage)){
						// A "不在停车场" reply is still run through parseInfo, so the screen switches
						// to its result layout instead of only toasting.
						if (ErrorMessage.contains("不在停车场")) {
							parseInfo((String)msg.obj);
						}else {
							// JSON payloads show their ErrorMessage field and, when present, the
							// CarNo field. Plain text, such as the fallback strings from getInfo
							// or getCardInfo, is toasted as is.
							if (ErrorMessage.contains("{")) {
								String serverMessage = null;
								try {
									JSONObject obj = new JSONObject(ErrorMessage);
									serverMessage = obj.optString("ErrorMessage");
									// A CarNo of "-1" means no bound car, so it is not written
									// into tvCarNum.
									if (obj.optString("CarNo")!=null&&!"-1".equals(obj.optString("CarNo"))&&!TextUtils.isEmpty(obj.optString("CarNo"))){
										tvCarNum.setText(obj.optString("CarNo"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ToastUtil.toastShort(PayParkFeeByCarNumActivity.this, serverMessage);
							}else {
								ToastUtil.toastShort(PayParkFeeByCarNumActivity.this, ErrorMessage);
							}
							
						}
					}
					break;
				// Posted only by getValue when the service returns null.
				case 3:
					ToastUtil.toastShort(PayParkFeeByCarNumActivity.this, "获取支付方式失败");
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Picks the car to show. For example, one car always shows index 0; three cars with position 2
	 * show the third; an empty list only toasts and leaves the layout unchanged.
	 */
	private void handleCarInfo() {

		if(carList.size()==1){
			showParkFeeInfo(carList.get(0));
		}else if(carList.size()>1){

			showParkFeeInfo(carList.get(position));
		}else{
			ToastUtil.toastShort(getApplicationContext(), "未查到此卡信息");
		}
	}
	/**
	 * 当前没有绑定任何车辆，显示对话框
	 */
	private void showDialogNotBindCar() {
		CommonUtils.showInfoNoticeDialog("否", PayParkFeeByCarNumActivity.this, "当前没有绑定任何车辆，是否绑定？");
		CommonUtils.tvConfirm.setText("是");
		CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.dismissInfoNoticeDialog();
				Intent intent = new Intent(getApplicationContext(), BindCarNumActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Runs on every start, including the return from BindCarNumActivity, so the car or card data
	 * is fetched again each time. It relies on the views and handler created in setUpViewAndData.
	 */
	@Override
	protected void onStart() {
		LogUtil.e("------onStart-------");
		if (CommonUtils.isBindSuccess) {
			CommonUtils.isBindSuccess = false;
		}
		// Temporary-card mode hides the car-number row and shows only the third hint. The other
		// mode shows the row and the first two hints.
		if (payType == 2) {
			tvTitle.setText("我用临时卡");
			layCarNum.setVisibility(View.GONE);
			tvTiShi1.setVisibility(View.GONE);
			tvTiShi2.setVisibility(View.GONE);
			tvTiShi3.setVisibility(View.VISIBLE);
			getCardInfo() ; 
		} else {
			tvTitle.setText("我用车牌号");
			layCarNum.setVisibility(View.VISIBLE);
			tvTiShi1.setVisibility(View.VISIBLE);
			tvTiShi2.setVisibility(View.VISIBLE);
			tvTiShi3.setVisibility(View.GONE);
			getInfo();
		}
		super.onStart();
	}
	@Override
	protected void onResume() {
		LogUtil.e("------onResume-------");

		super.onResume();
	}
	/**
	 * Builds a GetTollItemList request from the user id and token, with houseId "0", and sends it
	 * through getValue.
	 */
	private void getFeeTypeList() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetTollItemList";
		String userid = StaticBean.USERID;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("houseId", "0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String obj = jsonObject.toString();
		getValue( StaticBean.URL, nameSpace, methodName, obj, 2);	
	}
	/**
	 * Calls the web service on a new thread. A non-null reply is logged and parsed as JSON, and a
	 * null reply posts code 3 so handler can toast the failure.
	 */
	private void getValue(final String url, final String nameSpace,
            final String methodName, final String param, final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String value = WebServiceUtil.CallWebService(url, nameSpace,
					        methodName, param);
					if (value != null) {
						Log.e("tag", value);
						try {
							JSONObject jsonObject = new JSONObject(value);
							jsonObject.optString("IsSuccess");
							jsonObject.optString("ErrorMessage");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	/**
	 * Without a network connection it returns before the progress dialog is shown, so no dialog is
	 * left open. Results go to mHandler rather than handler.
	 */
	private void getSupportPayWay() {
		if (!CommonUtils.isNetworkAvailable(PayParkFeeByCarNumActivity.this)) {
			ToastUtil.toastShort(PayParkFeeByCarNumActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetPropertyAppPaymentItems";
		JSONObject obj = new JSONObject();
		try {
			obj.put("UserId", StaticBean.USERID);
			obj.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String param = obj.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 201, mHandler);
			}
		}).start();
	}
	/**
	 * 解析支持的支付方式
	 * @param obj
	 */
	private void parseSupportPayWayInfo(String obj) {
		try {
			if (!TextUtils.isEmpty(obj)) {
				JSONObject jsonObject = new JSONObject(obj);
				String payway = jsonObject.optString("methods");
				payUtil.updatePayWayUI(null, payway);
			} else {
				line_pay.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the getParameter payload to PayParkFeeByUnionPhonePay. The reply arrives as
	 * Msg_Go_To_Union_Pay and is handled by parseUnionPayInfo.
	 */
	private void getUnionPay() {
		if (!CommonUtils.isNetworkAvailable(PayParkFeeByCarNumActivity.this)) {
			ToastUtil.toastShort(PayParkFeeByCarNumActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "PayParkFeeByUnionPhonePay";
		JSONObject obj = getParameter();
		final String param = obj.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, Msg_Go_To_Union_Pay, handler);
			}
		}).start();
	}
	
	/**
	 * A non-empty TN value starts the UnionPay screen with mode string "00", whose outcome returns
	 * through onActivityResult. An empty value only toasts a failure.
	 */
	private void parseUnionPayInfo(String  obj) {
		try {
			JSONObject jasonObject = new JSONObject(obj);
			String result =  jasonObject.optString("TN");
			Log.e("gpj","result "+ jasonObject.toString() );
			if (!TextUtils.isEmpty(result)) {
				UPPayAssistEx.startPayByJAR(PayParkFeeByCarNumActivity.this, PayActivity.class, null, null, result, "00");
			} else {
				Toast.makeText(PayParkFeeByCarNumActivity.this, "缴费失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 支付宝快捷支付
	 */
	private void aliQuickPay() {
		if (!CommonUtils.isNetworkAvailable(PayParkFeeByCarNumActivity.this)) {
			ToastUtil.toastShort(PayParkFeeByCarNumActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "PayParkFeeByAliQuickPay";
		JSONObject parameter = getParameter();
		final String param = parameter.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, Msg_Ali_Quick_Pay, handler);
			}
		}).start();
	}
	/**
	 * 获取支付参数
	 * 
	 * @return
	 */
	private JSONObject getParameter() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("AppId", getString(R.string.WXsheraAppKey));
			obj.put("UserId", Integer.parseInt(StaticBean.USERID));
			obj.put("UserToken", StaticBean.UserToken);
			obj.put("PayMethod", 1);
			// 缴费总金额
			obj.put("Total",carInfo.getTotalAmount());

			obj.put("HandlingCharge",0.0);
			// 当前入场车辆ID
			obj.put("CurInID",carInfo.getCarId());

			obj.put("ShouldTotal", carInfo.getPayAmount());

			obj.put("AccountUsed", 0.0);

			obj.put("Subject", "停车费支付");
			obj.put("Body", "您正在通过" + getString(R.string.app_name) + "支付停车费");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * 根据车牌号，获取对应的停车费
	 */
	public void getParkFeeByCarNum(String carNum) {
		tvParkFee.setText("0");
		tvCarInDate.setText("进场时间：");
		LogUtil.e("-----getParkFeeByCarNum-------carNum===" + carNum);
		if (!CommonUtils.isNetworkAvailable(PayParkFeeByCarNumActivity.this)) {
			ToastUtil.toastShort(PayParkFeeByCarNumActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		carInfo = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("UserId", Integer.parseInt(StaticBean.USERID));
			obj.put("UserToken", StaticBean.UserToken);
			obj.put("CarNo", carNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String param = obj.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetParkCarInfoByCarNo";
		new Thread(new Runnable() {

			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 202, handler);
			}
		}).start();
	}
	/**
	 * @function 解析查询“我的车辆”接口
	 */
	private void parseCarListInfo(String obj) {
		// If parsing fails the list stays empty, and handler then offers the bind-car dialog.
		carList.clear();
		try {
			carList.addAll(SQTUtil.getCarList(obj));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @function 获取我的车辆列表
	 */
	private void getMyCarListInfo() {
		if (!CommonUtils.isNetworkAvailable(PayParkFeeByCarNumActivity.this)) {
			ToastUtil.toastShort(PayParkFeeByCarNumActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject obj = new JSONObject();
		try {
			obj.put("UserId", Integer.parseInt(StaticBean.USERID));
			obj.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String param = obj.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetMyCarList";
		new Thread(new Runnable() {

			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, Msg_Get_My_Car_List, handler);
			}
		}).start();
	}

	/**
	 * Parses a lookup reply into carInfo and always ends by redrawing through showParkFeeInfo. A
	 * null carInfo there shows the no-car layout.
	 */
	private void parseInfo(String obj) {
		try {
			if (payType==2) {
				carList.clear();
				// getJSONObject throws when CarInfo is missing. In that case carList stays empty,
				// carInfo keeps its previous value, and handleCarInfo later toasts.
				JSONObject details = new JSONObject(obj).getJSONObject("CarInfo");
				if(details!=null){
					CarBean info = new CarBean();
					info.setCarId(details.optInt("id"));//车辆ID
					info.setCarNum(details.optString("carnum"));//车辆号码
					info.setCardNo(details.optString("cardnum"));//卡号
					info.setCarParkingLot(details.optString("parkname"));//停车场名称
					info.setCarInDate(details.optString("intime"));//进场时间
					// shouldAmount becomes payAmount, which is sent as ShouldTotal. amount becomes
					// totalAmount, which is both displayed and sent as Total.
					info.setPayAmount(details.optDouble("shouldAmount"));//需要支付的停车费
					info.setTotalAmount(details.optDouble("amount"));//需要支付的停车费
					carList.add(info);
				}
				carInfo = carList.get(0);
				// Asks payUtil for the payment channels available to this car's ID.
				payUtil.getParkAppPaymentItems(0, carInfo.getCarId());
			}else {
				JSONObject jsonObject = new JSONObject(obj);
				// "-1" means the user has no bound car. The bind prompt is shown and the return
				// skips the redraw.
				if("-1".equals(jsonObject.optString("CarNo"))){
					showDialogNotBindCar();
					return ; 
				} 
				JSONObject details = jsonObject.optJSONObject("CarInfo");
				if (details != null) {
				
					carInfo = new CarBean();
					carInfo.setCarId(details.optInt("id"));//车辆ID
					carInfo.setElecPayType(details.optString("supportmethod"));//电子支付信息
					carInfo.setCarNum(details.optString("carnum"));//车辆号码
					carInfo.setCardNo(details.optString("cardnum"));//卡号
					carInfo.setCarParkingLot(details.optString("parkname"));//停车场名称
					carInfo.setCarInDate(details.optString("intime"));//进场时间
					carInfo.setPayAmount(details.optDouble("shouldAmount"));//需要支付的停车费
					carInfo.setTotalAmount(details.optDouble("amount"));//需要支付的停车费
					payUtil.getParkAppPaymentItems(0, carInfo.getCarId());
				} else if(!TextUtils.isEmpty(jsonObject.optString("CarNo"))){
					tvCarNum.setText(jsonObject.optString("CarNo"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showParkFeeInfo(carInfo);
	}
	/**
	 * @function 显示停车费相关信息UI界面
	 */
	private void showParkFeeInfo(CarBean info) {
		layScrollView.setVisibility(View.VISIBLE);
		if (info == null) {
			layConfirm.setEnabled(false);
			layParkFee.setVisibility(View.GONE);
			layNoCar.setVisibility(View.VISIBLE);
			line_pay.setVisibility(View.GONE);
		} else {
			layConfirm.setEnabled(true);
			layParkFee.setVisibility(View.VISIBLE);
			layNoCar.setVisibility(View.GONE);
			tvCarNum.setText(info.getCarNum());
			tvCarInDate.setText("进场时间: " + DateUtil.getCommonDate(info.getCarInDate()));
			tvParkFee.setText(CommonUtils.getDifferentShowForDecimal(info.getTotalAmount()));
		}
	}
	//根据临时卡获取车辆信息
	private void getCardInfo(){
		if (!CommonUtils.isNetworkAvailable(PayParkFeeByCarNumActivity.this)) {
			ToastUtil.toastShort(PayParkFeeByCarNumActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("UserId", Integer.parseInt(StaticBean.USERID));
					obj.put("UserToken", StaticBean.UserToken);
					// carInfo comes from the intent. Without it this throws inside the thread, and
					// the failure is reported to the handler.
					obj.put("ID", carInfo.getCarId());
					String param = obj.toString();
					nameSpace = "http://tempuri.org/";
					methodName = "GetParkCarInfoByID";
					String valcity = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, param);
					Log.e(tag, "valcity=" + valcity);
					if (valcity != null) {
						JSONObject object = new JSONObject(valcity);
						String IsSuccess = object.optString("IsSuccess");
						// Any response without IsSuccess "true" goes to the error branch (107). A
						// null response is reported through 107 as well.
						if(IsSuccess.equals("true")){
							handler.obtainMessage(3124, valcity).sendToTarget();
						}else{
							handler.obtainMessage(107, valcity).sendToTarget();
						}
					} else {
						handler.obtainMessage(107, "未查到此卡信息").sendToTarget();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					handler.obtainMessage(107, "未查到此卡信息").sendToTarget();
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.obtainMessage(107, "未查到此卡信息").sendToTarget();
				}
			}
		}).start();
	}
	//获取最近一辆车的信息
	private void getInfo(){
		tvParkFee.setText("0");
		tvCarInDate.setText("进场时间：");
		if (!CommonUtils.isNetworkAvailable(PayParkFeeByCarNumActivity.this)) {
			ToastUtil.toastShort(PayParkFeeByCarNumActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		carInfo = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("UserId", Integer.parseInt(StaticBean.USERID));
					obj.put("UserToken", StaticBean.UserToken);
					String param = obj.toString();
					nameSpace = "http://tempuri.org/";
					methodName = "GetLastParkCarInfo";
					String valcity = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, param);
					LogUtil.e("valcity=" + valcity);
					if (valcity != null) {
						JSONObject object = new JSONObject(valcity);
						String IsSuccess = object.optString("IsSuccess");
						if(IsSuccess.equals("true")){
							handler.obtainMessage(105, valcity).sendToTarget();
						}else{
							handler.obtainMessage(107, valcity).sendToTarget();
						}
					} else {
						handler.obtainMessage(107, "获取停车信息失败").sendToTarget();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					handler.obtainMessage(107, "获取停车信息失败").sendToTarget();
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.obtainMessage(107, "获取停车信息失败").sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Binds every view field and registers this activity as the click listener for back, car
	 * number and confirm. onStart later replaces the default title.
	 */
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTiShi1 = (TextView) findViewById(R.id.tvTiShi1);
		tvTiShi2 = (TextView) findViewById(R.id.tvTiShi2);
		tvTiShi3 = (TextView) findViewById(R.id.tvTiShi3);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我用车牌号");
		tvCarNum = (TextView) findViewById(R.id.tvCarNum);
		tvCarNum.setOnClickListener(this);
		layConfirm = (Button) findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);
		tvParkFee = (TextView) findViewById(R.id.tvParkFee);
		tvCarInDate = (TextView) findViewById(R.id.tvCarInDate);
		layScrollView = findViewById(R.id.layScrollView);
		layParkFee = findViewById(R.id.layParkFee);
		layNoCar = findViewById(R.id.layNoCar);
		layCarNum = findViewById(R.id.layCarNum);
		line_pay = (LinearLayout) findViewById(R.id.line_pay);
		zfb_pay = (RelativeLayout) findViewById(R.id.zfb_pay);
		yhk_pay = (RelativeLayout) findViewById(R.id.yhk_pay);
		ZFBCheckBox = (CheckBox) findViewById(R.id.ZFBCheckBox);
		YHKCheckBox = (CheckBox) findViewById(R.id.YHKCheckBox);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.layConfirm:
			// canSubmit blocks a zero fee. A payType of 0 from payUtil means loading the payment
			// channels failed. The values 5 and 4 go to two WeChat app-pay calls, 3 to Alipay
			// quick pay, 1 to web pay and 2 to UnionPay. For example, 3 calls aliQuickPay.
			if (canSubmit()) {
				if(payUtil.getPayType()!=0){
					
					if (payUtil.getPayType()==5) {
						payUtil.PayParkFeeByKFTWxAppPay(getParameter().toString());
					} else if(payUtil.getPayType() == 3){
						aliQuickPay();
					} else if (payUtil.getPayType()==1) {
						submitInfo() ; 
					} else if (payUtil.getPayType()==2) {
						getUnionPay();
					} else if (payUtil.getPayType()==4) {
						payUtil.PayParkFeeByWftWxAppPay(getParameter().toString());
					} else {
						ToastUtil.toastShort(getApplicationContext(), "请选择支付方式！");
					}
				}
				else{
					ToastUtil.toastShort(getApplicationContext(), "支付方式获取失败！");
				}
				
			}
			break;
		case R.id.tvCarNum:
			getMyCarListInfo();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a relative pay page URL from carInfo. For example, totalAmount 12.5, id 88 and
	 * payAmount 10 give total=12.5, curinid=88 and shouldtotal=10. handler is passed along to
	 * AliPayUtils.aliWebPay.
	 */
	private void submitInfo() {
		String url = "/pay/pay.html?parkpayment=1&parkpaymenttype=1&total="+carInfo.getTotalAmount()+"&accountused=0&curinid="+carInfo.getCarId()+"&shouldtotal="+carInfo.getPayAmount()+"&online=true&busiType=3";
		AliPayUtils.aliWebPay(PayParkFeeByCarNumActivity.this, handler, url);
	}
	/**
	 * 判断当前是否可以提交
	 * @return
	 */
	private boolean canSubmit(){
		// 判断当前是否有停车费
		if (Double.parseDouble(tvParkFee.getText().toString()) == 0) {
			ToastUtil.toastShort(getApplicationContext(), "暂未产生停车费，无须支付");
			return false;
		}
		return true;
	}
	/**
	 * @function 将车辆列表信息转换成IdNameBean，显示
	 */
	private void generateIdNameListData() {
		nameList.clear();
		for (int i = 0; i < carList.size(); i++) {
			IdNameBean bean = new IdNameBean();
			bean.setName(carList.get(i).getCarNum());
			nameList.add(bean);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		* 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		*/
		String result = data.getExtras().getString("pay_result");
		if (result.equalsIgnoreCase("success")) {
			msg = "支付成功";
			// On success the total is zeroed and redrawn, so the shown fee becomes 0 and canSubmit
			// blocks a second payment.
			if (carInfo != null) {
				carInfo.setTotalAmount(0);
				showParkFeeInfo(carInfo);
			}
		} else if (result.equalsIgnoreCase("fail")) {
			msg = "支付失败";
		} else if (result.equalsIgnoreCase("cancel")) {
			msg = "用户取消支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On success, confirming the dialog opens the parking fee record screen.
				if (result.equalsIgnoreCase("success")) {
					startActivity(new Intent(PayParkFeeByCarNumActivity.this,
							ParkFeeRecordActivity.class));
				}
				dialog.dismiss();
			}
		});
		builder.create().show();


	}
	/**
	 * Separate handler used only by getSupportPayWay. Code 100 carries the payment methods to
	 * parse, and code 107 carries an error text to toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case 100:
				parseSupportPayWayInfo(msg.obj.toString());
				break;
			case 107:
				ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	/**
	 * Opens the parking fee record screen whenever a "pay_success" broadcast arrives while this
	 * activity is registered.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("pay_success".equals(action)){
				 
				startActivity(new Intent(PayParkFeeByCarNumActivity.this,
						ParkFeeRecordActivity.class));
			}
		}
		
	}
}
