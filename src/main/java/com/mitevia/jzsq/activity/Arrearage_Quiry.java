/*
 * Loads a household's unpaid property fees, lets the user choose what to pay and places the order
 * through one of several payment channels. Picking a house calls getData, whose worker thread
 * posts result codes to handlers: code 22 decides whether late fees are optional, and code 4 shows
 * the totals, passes the fee rows to MyHandler for the ListView and fetches the supported payment
 * methods. Selection changes run calculateTotalMoney and request point quotes from the server.
 * clickPay and doSubmit check the selection and hand off to the order builder that matches
 * payUtil.getPayType.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.arrearage.ArrearageFeeAdapter;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.Arrearage_Quiry_Adapter;
import com.mitevia.jzsq.alipay.AliPayUtils;
import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.MessageUtil;
import com.mitevia.jzsq.util.PayUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.Http;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.HouseCodeView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two lists come back from one query. arrelist holds the fee rows. summaryList is only ever read at
 * index 0, as the summary record with totals, flags, hints and point data, so every
 * summaryList.get(0) call assumes a successful query has already filled it. Worker threads write
 * these fields and the main thread reads them after a handler message.
 */
public class Arrearage_Quiry extends BaseActivity {

	private CustomerSpinner roomsp;
	private LinearLayout line_pay;
	private LinearLayout ly_paybu;
	private RelativeLayout zfb_pay;
	private RelativeLayout yhk_pay;
	private CheckBox ZFBCheckBox;
	private CheckBox YHKCheckBox;
	/**
	 * Mirrors cb_ChooseLate and starts true; handler code 22 resets it to true on every query. It
	 * only changes totals and orders together with CanChooseLateFee: requests send
	 * IsIncludeLateFee false only when CanChooseLateFee && !IncludLateFee.
	 */
	private boolean IncludLateFee=true;
	/**
	 * Set to true only by handler code 22, when the client code view allows the choice and rows
	 * exist. It is cleared on restart, on ReShow and whenever another house is picked, so it stays
	 * false until a new query answers.
	 */
	private boolean CanChooseLateFee=false;
	private String room = null;
	/**
	 * Sent as HouseId in every request and as roomid in the web-pay path; it stays "0" until the
	 * house listener assigns the selected house id.
	 */
	private String roomid = "0";
	private String valcity = null;
	/**
	 * Last ErrorMessage read by getValue; handler code 17 toasts it.
	 */
	private String result = null;
	/**
	 * Amount sent as Total in every order. setTotalMoney and calculateTotalMoney set it locally
	 * without points, and parseLateFeeInfo replaces it with the server's TotalRealAmount.
	 */
	private double amountTotal = 0;
	/**
	 * Late fee waived for this payment. setTotalMoney takes it from the summary record,
	 * calculateTotalMoney rebuilds it from the selected rows, and clickPay asks for confirmation
	 * whenever it is not zero.
	 */
	private double LateFeeTotal = 0;
	private List<ArrearageBean> summaryList;
	private List<ArrearageBean> arrelist;
	private ListView mGridView;
	private ScrollView scrollView;
	/**
	 * Receives the fee rows under the bundle key "list" from handler code 4 and builds the list
	 * adapter from them.
	 */
	private MyHandler handler = new MyHandler();
	private List<RoomBean> roomlist;
	private ArrayList<String> listroom;
	private ArrayAdapter<String> adapter;
	private TextView txtmoney, txtmoney1, txtmoney2, txtmoney3, txt_discount;
	private TextView txt_totalmoney,txt_totalmoney1,tv_Totalmoney,tv_Othermoney;
	private ArrearageBean arr;
	private ImageButton btnback, btnmenu, btnlist;
	private TextView txttitle,tv_hint,tvTiShi,txtleft,txtsucmail;
	private LinearLayout rl_tmount;
	private Button bt_pay;
	private Intent intent;
	private ProgressBar progres;
	Arrearage_Quiry_Adapter adapters;
	private CheckBox cb_ChooseLate;
	private RelativeLayout ly_ChooseLate;


	private static final int RQF_PAY = 1;
	public static final int RequestCode = 1;

	/**
	 * Android release string of the running device.
	 */
	public static final String VERSION_2 = Build.VERSION.RELEASE;

	// 缴费
	private String nameSpace;
	private String methodName;
	/**
	 * Main-thread handler for UI work posted by worker threads. Code 0 shows progress, 3 reports
	 * no data, 4 renders a successful query, 5 and 19 close progress, 6 shows the order-submitting
	 * dialog, 17 toasts result, 22 settles the late-fee choice, 100 and 105 apply server amounts,
	 * 107 shows error text, and 110 and 112 carry quick-pay order data.
	 */
	private Handler handlers = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startProgressDialog(null);
				break;
			case 3:
				clientCodeView.setVisibility(View.VISIBLE);
				Toast.makeText(Arrearage_Quiry.this, "没有相关的信息！", Toast.LENGTH_LONG).show();
				stopProgressDialog();
				break;
			case 4:
				llRemark.setVisibility(View.VISIBLE);	
				mRemark.setText("");		
				ly_paybu.setVisibility(View.VISIBLE);
				// setTotalMoney must run before the canpay check further down, because it is what
				// assigns canpay and reason from the summary record.
				if(summaryList!=null&&summaryList.size()>0)
				{
					//控制手续费的显示和滞纳金的显示
					setTotalMoney(summaryList.get(0).getTotalBaseAmount(),summaryList.get(0).getTotalLateFree(),
							summaryList.get(0).getTotalhandlingCharges(),summaryList.get(0).getTotalReduceLatefee());
				 // The rows reach MyHandler as a serializable extra and are not read directly.
				 // MyHandler returns at once on a null or empty list, so progress is then left to
				 // other codes.
				 Message msgs=new Message();
				 Bundle bdate=new Bundle();
				 bdate.putSerializable("list",(Serializable)arrelist);
				 msgs.setData(bdate);
				 handler.sendMessage(msgs);
				 String str=summaryList.get(0).getFeeHint();
				 if(!TextUtils.isEmpty(str)){
	                    tvTiShi.setVisibility(View.VISIBLE);

					 String info = "温馨提示："+str;
						SpannableString spanString = new SpannableString(info);
						ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.polyblue));
						ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.color78));

						// The label prefix is five characters long, so span 0–5 colours the label
						// and span 5 to the end colours the hint text.
						spanString.setSpan(span, 0 , 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						spanString.setSpan(span1, 5 , info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						tvTiShi.setLineSpacing(0,1.2f);
						tvTiShi.setText(spanString, TextView.BufferType.SPANNABLE);
				 }else{
                     tvTiShi.setVisibility(View.GONE);
				 }
				}


				// getSupportPayWay sends the server's list to mHandler code 100, where payUtil
				// parses it together with reason. When canpay is false no methods are requested.
				if (canpay) {
					getSupportPayWay();//验证是否有支付方式
				}
				line_pay.setVisibility(View.GONE);

				break;
			case 5:
				stopProgressDialog();
				break;
			case 6:
				startProgressDialog("订单提交中...");
				break;
			case 17: {
				Toast.makeText(Arrearage_Quiry.this, result + "", Toast.LENGTH_LONG)
						.show();
				stopProgressDialog();
				break;
			}
			case 18: {
				handlers.removeMessages(msg.what);
				break;
			}
			case 19:
				stopProgressDialog();
				break;
			case 22: {// 获取记录条数 - 用于判断是否可以选择滞纳金，进而展示页面
				IncludLateFee = true;
				cb_ChooseLate.setChecked(true);
				// getValue posts 22 before 4, so CanChooseLateFee is already settled when code 4
				// renders totals. setChecked(true) fires cb_ChooseLate's listener only if the
				// state actually changes.
				if (clientCodeView.getCanChooseLateFee() && arrelist.size() > 0) {
					ly_ChooseLate.setVisibility(View.VISIBLE);
					CanChooseLateFee = true;
				} else {
					ly_ChooseLate.setVisibility(View.GONE);
					CanChooseLateFee = false;
				}
				break;
			}
			case 100:
				// The reply carries UseIntegral and ExchangeTotal for the points line. When the
				// points box is checked, the same reply's TotalRealAmount also replaces the
				// displayed total and amountTotal.
				parseIntegralNumInfo(msg.obj.toString());
				if(cbUsePolyMoney.isChecked()){
					parseLateFeeInfo((String) msg.obj);
				}
				break;
			case 105:
				parseLateFeeInfo((String) msg.obj);
				break;
			case 107:
				ToastUtil.toastShort(Arrearage_Quiry.this, msg.obj+"");
				stopProgressDialog();
				break;
			case 110:
				// The whole successful reply goes to AliPayUtils, which parses the order info.
				AliPayUtils.parseOrderInfo(Arrearage_Quiry.this, msg.obj.toString());
				break;
			case 112:
				// Opens the quick-pay screen with the raw server reply as payInfo.
				Intent aliIntent = new Intent(getApplicationContext(), AliQuickPayActivity.class);
				aliIntent.putExtra("payInfo",msg.obj.toString());
				startActivity(aliIntent);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// setContentView has to come before findViews. The receiver registered here opens the
		// payment bill list when a "pay_success" broadcast arrives, and onDestroy unregisters it.
		setContentView(R.layout.arrearage_quiry);
		
		payUtil = new PayUtil(this);

		findViews();

		IntentFilter intentFilters = new IntentFilter();
		intentFilters.addAction("pay_success");
		registerReceiver(MyBroadCast1 = new MyBroadCast1(), intentFilters);

	}

	/**
	 * Arguments are decimal strings, and a non-numeric one throws NumberFormatException. The total
	 * is qty + lateFee + handle rounded to two decimals, so "100", "5", "2" gives 107.00. The
	 * discount line reads summaryList.get(0), so a summary record must exist.
	 */
	private void setDetailMoney(String qty,String lateFee,String handle)
	{
		String total = CommonUtils.getRemainTwoDecimal(Double.parseDouble(qty) + Double.parseDouble(lateFee) + Double.parseDouble(handle));
		
		String str="欠费￥"+qty+"+滞纳金￥"+lateFee+"+手续费￥"+handle+"=￥"+total;
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffff0000);
		ForegroundColorSpan redSpan2 = new ForegroundColorSpan(0xffff0000);
		ForegroundColorSpan redSpan3 = new ForegroundColorSpan(0xffff0000);
		ForegroundColorSpan redSpan4 = new ForegroundColorSpan(0xffff0000);
		// For "欠费￥100+滞纳金￥5+手续费￥2=￥107.00", index 2 is the first ￥ and l1−1 is the '+' before 滞.
		// l1+3 is the ￥ after 滞纳金, l2−2 is the '+' before 手, l2+2 is the ￥ after 续费, and l3 is
		// '='. Each span therefore covers one ￥ amount.
		int l1=str.indexOf("滞");
		int l2=str.indexOf("续");
		int l3=str.indexOf("=");
		int len=str.length();
		builder.setSpan(redSpan, 2, l1-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(redSpan2, l1+3, l2-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(redSpan3, l2+2, l3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(redSpan4, l3+1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		txtmoney.setText("￥"+CommonUtils.getRemainTwoDecimal(Double.valueOf(qty)));
		txtmoney1.setText("￥"+CommonUtils.getRemainTwoDecimal(Double.valueOf(lateFee)));
		tv_Othermoney.setVisibility(View.GONE);
		// The late-fee note appears only for a nonzero late fee, and the next check hides it again
		// when the user has excluded late fees.
		if(Double.parseDouble(lateFee)!=0){
			tv_Othermoney.setText("含违约金："+CommonUtils.getRemainTwoDecimal(Double.valueOf(lateFee))+"元");
			tv_Othermoney.setVisibility(View.VISIBLE);	
		}

		if(CanChooseLateFee && !IncludLateFee){
			tv_Othermoney.setVisibility(View.GONE);	
		}
		txtmoney2.setText("￥"+CommonUtils.getRemainTwoDecimal(Double.valueOf(handle)));
		txtmoney3.setText("￥"+total);
		
		if ((summaryList.get(0)).getTotalDiscount() > 0) {
			txt_discount.setText("￥" + CommonUtils.getRemainTwoDecimal(Double.valueOf(summaryList.get(0).getTotalDiscount())));	
		}else {
			txt_discount.setText("￥" + "0.00");
		}
	}
	/**
	 * Applies a fresh query result. canpay and reason come from the summary record, lateFeeTotal
	 * becomes the waived late fee, and a value that does not parse, such as null or empty, falls
	 * back to 0.
	 */
	private void setTotalMoney(String qty,String lateFee,String handle,String lateFeeTotal)
	{
		canpay=summaryList.get(0).isCanpay();
		reason = summaryList.get(0).getReason().toString();
		setDetailMoney(qty,lateFee,handle);
		
		// Uses the same formula as setDetailMoney. amountTotal keeps the late fee even when only
		// qty is displayed below.
		String total = CommonUtils.getRemainTwoDecimal(Double.parseDouble(qty) + Double.parseDouble(lateFee) + Double.parseDouble(handle));
		amountTotal = Double.parseDouble(total);
		try {
			LateFeeTotal = Double.parseDouble(lateFeeTotal);
		} catch (Exception e) {
			LateFeeTotal = 0;
			e.printStackTrace();
		}
		txt_totalmoney.setText(total);
		tv_Totalmoney.setText(total);
		if(CanChooseLateFee && !IncludLateFee){
			txt_totalmoney.setText(qty);	
			tv_Totalmoney.setText(qty);	
		}
		
		//显示积分和锁定积分
		setUseIntegralNum(summaryList.get(0).getPolyMoneyNum(), CommonUtils.getRemainTwoDecimal(summaryList.get(0).getExChangeMoney()));
		if (summaryList.get(0).getLockedPolyMoneyNum() > 0) {
			String hint = String.format("您有%1$d积分被锁定，可到“缴费订单”解锁", summaryList.get(0).getLockedPolyMoneyNum());
			tvLockedPolyMoney.setVisibility(View.VISIBLE);
			tvLockedPolyMoney.setText(hint);
		}else {
			tvLockedPolyMoney.setVisibility(View.GONE);
		}
		
		//显示积分抵扣比例
		int percent = (int) (summaryList.get(0).getUsePolyMoneyPercent() * 100);
		String hint = String.format("最多可抵扣缴费金额的%1$d", percent);
		tvUsePolyMoneyPercent.setText(hint + "%");
	}

	private void setUseIntegralNum(int extract, String exchange){
		String combinedStr = String.format("使用%1$d积分抵扣￥%2$s", extract, exchange);
		tvPolyMoneyNum.setText(combinedStr);
	}
	
	/**
	 * Missing keys yield 0 points from optInt and NaN from optDouble. The finally block always
	 * closes the progress dialog, even when the JSON is invalid.
	 */
	private void parseIntegralNumInfo(String info){
		try {
			JSONObject jsonObject = new JSONObject(info);
			int extract = jsonObject.optInt("UseIntegral");
			String exchange = CommonUtils.getRemainTwoDecimal(jsonObject.optDouble("ExchangeTotal"));
			setUseIntegralNum(extract, exchange);
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			stopProgressDialog();
		}
		
	}
	
	/**
	 * The server's TotalRealAmount becomes both the shown total and amountTotal. The handling
	 * charge is shown unformatted, so 2.5 appears as "￥2.5", and the view is made visible only for
	 * a positive value.
	 */
	private void parseLateFeeInfo(String info){
		try {
			JSONObject jsonObject = new JSONObject(info);

			String total = CommonUtils.getRemainTwoDecimal(jsonObject.optDouble("TotalRealAmount"));
			amountTotal = jsonObject.optDouble("TotalRealAmount");
			txt_totalmoney.setText(total);
			tv_Totalmoney.setText(total);
			double val=jsonObject.optDouble("TotalHandlingCharge");
			if (val > 0) {
				txtmoney2.setVisibility(View.VISIBLE);
			}
			txtmoney2.setText("￥" + val);
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			stopProgressDialog();
		}
	}
	
	/**
	 * Asks ComputeLateFeeAmount for the given total together with the summary discount, with
	 * IsUseIntegral following the points box. WebServiceUtil sends the reply to hand using code
	 * 202. When offline it toasts and returns before any progress dialog opens. An empty USERID is
	 * sent as −1.
	 */
	private void getLateFeeAmount(double total,final Handler hand){
		if (! CommonUtils.isNetworkAvailable(Arrearage_Quiry.this)) {
			ToastUtil.toastShort(Arrearage_Quiry.this, "没有连接网络");
			return;
		}
		startProgressDialog("数据加载中...");
		nameSpace = "http://tempuri.org/";
		methodName = "ComputeLateFeeAmount";
		String user = "";

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", TextUtils.isEmpty(StaticBean.USERID) ? -1 : Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("TotalAmount", total);
			jsonObject.put("TotalDiscount", summaryList.get(0).getTotalDiscount());
			
			jsonObject.put("IsUseIntegral", cbUsePolyMoney.isChecked());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		user = jsonObject.toString();
		final String param = user;
		Log.e(tag, "method=" + methodName);
		// The worker reads the shared nameSpace and methodName fields when it runs; they are set
		// just before the thread starts.
		new Thread(new Runnable() {
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param,
						202, hand);
			}
		}).start();
	}
	
	/**
	 * Returning to the screen hides every fee view, clears the points box and CanChooseLateFee,
	 * and reloads from the client code. ReShow does the same outside the lifecycle.
	 */
	protected void onRestart() {

			ly_paybu.setVisibility(View.GONE);
			llRemark.setVisibility(View.GONE);
			rl_tmount.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
			ly_ChooseLate.setVisibility(View.GONE);
			CanChooseLateFee=false;
			startProgressDialog("正在加载中...");
			cbUsePolyMoney.setChecked(false);
			StartGetIni();
		super.onRestart();
	}

	public void ReShow()
	{
		
		ly_paybu.setVisibility(View.GONE);
		llRemark.setVisibility(View.GONE);
		rl_tmount.setVisibility(View.GONE);
		mGridView.setVisibility(View.GONE);
		ly_ChooseLate.setVisibility(View.GONE);
		CanChooseLateFee=false;
		startProgressDialog("正在加载中...");
		cbUsePolyMoney.setChecked(false);
		StartGetIni();
	}
	/**
	 * A reload starts from the client code view. Its change listener in findViews fetches the
	 * house list, and selecting a house calls getData.
	 */
	private void StartGetIni() {
		clientCodeView.getCurrentClientCode();
	}
	public void findViews() {
		ly_ChooseLate = (RelativeLayout) findViewById(R.id.ly_ChooseLate);
		cb_ChooseLate = (CheckBox) findViewById(R.id.cb_ChooseLate);
		cb_ChooseLate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
				// The choice is stored first, so it still counts if the option becomes available
				// later. Totals are recomputed only when late fees are optional and rows exist.
				if (ischecked) {
					IncludLateFee=true;
				}else {
					IncludLateFee=false;
				}
				if (!CanChooseLateFee || arrelist.size()<=0) {
					return;
				}
				// In selectable mode the totals come from the checked rows. The adapter is told
				// about the choice so the rows can render it.
				if (summaryList.get(0).isCanChooseFeeItem()) {
					calculateTotalMoney();
					feeAdapter.setIncludLateFee(IncludLateFee);
					feeAdapter.notifyDataSetChanged();
				}else {
					// Without selectable items the totals come from the summary record:
					// TotalBaseAmount when late fees are excluded, TotalAmount otherwise. The
					// point quote is refreshed for the same base.
					if (CanChooseLateFee && !IncludLateFee) {
						txt_totalmoney.setText(summaryList.get(0).getTotalBaseAmount());	
						tv_Totalmoney.setText(summaryList.get(0).getTotalBaseAmount());	
						tv_Othermoney.setVisibility(View.GONE);
						getUseIntegralNum(Double.parseDouble(summaryList.get(0).getTotalBaseAmount()), handlers);
					}else {
						txt_totalmoney.setText(CommonUtils.getRemainTwoDecimal(Double.valueOf(summaryList.get(0).getTotalAmount())));	
						tv_Totalmoney.setText(CommonUtils.getRemainTwoDecimal(Double.valueOf(summaryList.get(0).getTotalAmount())));
						if(Double.parseDouble(summaryList.get(0).getTotalLateFree())!=0){
							tv_Othermoney.setVisibility(View.VISIBLE);	
						}
						getUseIntegralNum(summaryList.get(0).getTotalAmount(), handlers);
					}
					
					// adapters is created only in non-selectable mode, which is the mode this
					// branch handles.
					adapters.setIncludLateFee(IncludLateFee);
					adapters.notifyDataSetChanged();
				}
			}
		});
		ly_paybu = (LinearLayout) findViewById(R.id.ly_paybu);
		llRemark = (LinearLayout) findViewById(R.id.ll_remark);
		mRemark = (EditText) findViewById(R.id.mRemark);
		line_pay = (LinearLayout) findViewById(R.id.line_pay);
		zfb_pay = (RelativeLayout) findViewById(R.id.zfb_pay);
		yhk_pay = (RelativeLayout) findViewById(R.id.yhk_pay);
		ZFBCheckBox = (CheckBox) findViewById(R.id.ZFBCheckBox);
		YHKCheckBox = (CheckBox) findViewById(R.id.YHKCheckBox);
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		roomsp = (CustomerSpinner) findViewById(R.id.spinnerpuiry);
		progres = (ProgressBar) findViewById(R.id.spinnerpuirys);

		clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
		clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
			@Override
			public void onClientCodeChanged(String newClient) {
				// A client code change fetches that client's houses. Choosing a house then
				// triggers the query through the listener below.
				houseCodeView.getHouseList();
			}

			@Override
			public void onClientCodeNotBind() {
				CommonUtils.showNotBindClientCodeDialog(Arrearage_Quiry.this);
			}
		});

		houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
		houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {
			@Override
			public void onHouseListItemSelected(int position, HouseListBean.HouseBean bean) {
				// Any house change clears the points box, hides earlier results, resets
				// CanChooseLateFee and starts a new query. Code 22 decides the late-fee option
				// again afterwards.
				cbUsePolyMoney.setChecked(false);
				line_pay.setVisibility(View.GONE);
				roomid = bean.getId() + "";
				mGridView.setVisibility(View.GONE);
				llRemark.setVisibility(View.GONE);
				ly_paybu.setVisibility(View.GONE);
				rl_tmount.setVisibility(View.GONE);
				ly_ChooseLate.setVisibility(View.GONE);
				CanChooseLateFee=false;
				getData();
			}
		});

		// intent is the Intent that launched this screen, and it is reused for every navigation
		// from here, so extras put on it stay for later launches.
		intent = this.getIntent();
		intent.getStringExtra("type");

		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("费用查缴");

		tvTiShi = (TextView) findViewById(R.id.tvTiShi);
		tv_Totalmoney = (TextView) findViewById(R.id.tv_Totalmoney);
		tv_Othermoney = (TextView) findViewById(R.id.tv_Othermoney);
		txtmoney = (TextView) findViewById(R.id.txt_money);
		txtmoney1 = (TextView) findViewById(R.id.txt_money1);
		txtmoney2 = (TextView) findViewById(R.id.txt_money2);
		txtmoney3 = (TextView) findViewById(R.id.txt_money3);
		txt_totalmoney = (TextView) findViewById(R.id.txt_totalmoney);
		txt_totalmoney1 = (TextView) findViewById(R.id.txt_totalmoney1);
		txt_discount = (TextView) findViewById(R.id.txt_discount);
		// 15dp is converted to pixels for the initial divider; MyHandler later sets the divider to
		// 1dp.
		int distancePixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		mGridView = (ListView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setDivider(null);
		mGridView.setDividerHeight(distancePixels);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				
				
				// In selectable mode with StaticBean.CanMonthPay set, only month header rows (item
				// type 1) respond to taps and fee rows are ignored. Without selectable items, taps
				// do nothing.
				if (summaryList.get(0).isCanChooseFeeItem()) {
					if (StaticBean.CanMonthPay && 
							arrearageList.get(position).getItemType() != 1) {
						//若全年预交，则只选中或取消月份，取消其下的几项，
						return;
					}
					changeCheckState(position);
					calculateTotalMoney();
				}
				
			}
		});
		
		// The footer holds the points controls. It is attached to the list unless
		// CommonUtils.pageNameBl matches the given package name, but its views are bound in both
		// cases.
		View footer = LayoutInflater.from(Arrearage_Quiry.this).inflate(R.layout.jz_payment_poly_coin_footer, null);
		tvPolyMoneyNum = (TextView) footer.findViewById(R.id.tvPolyMoneyNum);
		tvLockedPolyMoney = (TextView) footer.findViewById(R.id.tvLockedPolyMoney);
		cbUsePolyMoney = (CheckBox) footer.findViewById(R.id.cbUsePolyMoney);
		cbUsePolyMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggling points in selectable mode recomputes from the checked rows. Otherwise
				// it asks the server for the payable amount on either the base or the full total,
				// depending on the late-fee choice.
				if (summaryList.get(0).isCanChooseFeeItem()) {
					calculateTotalMoney();
				}else {
					if (CanChooseLateFee && !IncludLateFee) {
						getLateFeeAmount(Double.parseDouble(summaryList.get(0).getTotalBaseAmount()), handlers);
					}else {
						getLateFeeAmount(summaryList.get(0).getTotalAmount(), handlers);
					}
				}
				
			}
		});
		tvUsePolyMoneyPercent = (TextView) footer.findViewById(R.id.tvUsePolyMoneyPercent);
		layFooterDivider = footer.findViewById(R.id.layFooterDivider);
		if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
			
		}else {
			mGridView.addFooterView(footer);
		}
		
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		rl_tmount = (LinearLayout) findViewById(R.id.rl_tmount);

		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list);
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		btnlist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent.setClass(Arrearage_Quiry.this, Arr_pay_Quiry.class);
				intent.putExtra("name", "物业缴费记录");
				startActivity(intent);
			}
		});

		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);

		imagebutton = (ImageView) findViewById(R.id.imagebutton);
		// isPull starts false, so the first tap hides the detail block and shows the down arrow;
		// each tap after that flips the state.
		imagebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isPull) {

					ll_detail.setVisibility(View.VISIBLE);
					imagebutton.setImageResource(R.drawable.shang);
					isPull = false;

				} else if (isPull == false) {

					ll_detail.setVisibility(View.GONE);
					imagebutton.setImageResource(R.drawable.xia);
					isPull = true;

				}
			}
		});

	}

	private LinearLayout ll_detail;
	private ImageView imagebutton;
	private boolean isPull = false;
  private TextView tvPolyMoneyNum;
  private TextView tvLockedPolyMoney;
  private CheckBox cbUsePolyMoney;
	private TextView tvUsePolyMoneyPercent;
	private View layFooterDivider;
	private EditText mRemark;
	private LinearLayout llRemark;
	private ArrearageFeeAdapter feeAdapter;

	/**
	 * Enforces payment in order. Take month headers at 0 (Jan) and 3 (Feb). Checking only Feb
	 * gives start=3 and the check passes. Checking Jan while Feb's header stays unchecked makes
	 * header 3 fail, which toasts and returns false. With nothing checked, start stays 0. The
	 * check is skipped when the app name resource equals the given value.
	 */
	private boolean canSubmit() {
		if ("示范社区".equals(getResources().getString(R.string.app_name))) {
			return true;
		}
		// 找到第一个被勾选的条目
		int start = 0;
		for (int i = 0; i < arrearageList.size(); i++) {
			if (feeAdapter.boolArray.get(i)) {
				start = i;
				break;
			}
		}
		// 要求按顺序缴费时，其后的月份必须都已勾选
		for (int i = start + 1; i < arrearageList.size(); i++) {
			// Only month header rows are tested, and a header is true only when all of its month's
			// rows are checked.
			if (summaryList.get(0).isIsPayInOrder() && arrearageList.get(i).getItemType() == 1
					&& !feeAdapter.boolArray.get(i)) {
				ToastUtil.toastShort(getApplicationContext(), "对不起，请您按照缴费顺序缴纳物业费，谢谢！");
				return false;
			}
		}
		return true;
	}

	/**
	 * Sums the base amount and late fee of the checked fee rows, skipping month headers, then
	 * refreshes the breakdown, the payable total and the point quote.
	 */
	protected void calculateTotalMoney() {
		LateFeeTotal=0;
		double qty = 0;
		double lateFee = 0;
		for (int i = 0; i < arrearageList.size(); i++) {
			if (feeAdapter.boolArray.get(i) && arrearageList.get(i).getItemType() != 1) {
				qty += Double.parseDouble(arrearageList.get(i).getBaseAmount());
				lateFee += Double.parseDouble(arrearageList.get(i).getLateFee());
				// Rows with no late fee but a positive ReduceLatefee count as waived late fee. For
				// example, rows (base 100, late 5) and (base 50, late 0, reduce 3) give qty 150,
				// lateFee 5 and LateFeeTotal 3.
				if (Double.parseDouble(arrearageList.get(i).getLateFee())==0 && Double.parseDouble(arrearageList.get(i).getReduceLatefee())>0) {
					LateFeeTotal+=Double.parseDouble(arrearageList.get(i).getReduceLatefee());
				}
			}
		}
		// With points, the breakdown is shown locally but the payable total comes from the server
		// through parseLateFeeInfo. Without points, the total and amountTotal are computed here.
		if (cbUsePolyMoney.isChecked()) {
			setDetailMoney(qty+"", lateFee+"", summaryList.get(0).getTotalhandlingCharges());
			if (CanChooseLateFee && !IncludLateFee) {
				getLateFeeAmount(qty, handlers);
			}else {
				getLateFeeAmount(qty+lateFee, handlers);
			}
		}else {
			setDetailMoney(qty+"", lateFee+"", summaryList.get(0).getTotalhandlingCharges());
			String total = CommonUtils.getRemainTwoDecimal(qty + lateFee + Double.parseDouble(summaryList.get(0).getTotalhandlingCharges()));
			amountTotal = Double.parseDouble(total);
			txt_totalmoney.setText(total);
			tv_Totalmoney.setText(total);
			if (CanChooseLateFee && !IncludLateFee) {
				txt_totalmoney.setText(CommonUtils.getRemainTwoDecimal(Double.valueOf(qty)));	
				tv_Totalmoney.setText(CommonUtils.getRemainTwoDecimal(Double.valueOf(qty)));
			}
		}
		// The point quote is always refreshed, based on qty alone when late fees are excluded.
		if (CanChooseLateFee && !IncludLateFee) {
			getUseIntegralNum(qty, handlers);
		}else {
			getUseIntegralNum(qty+lateFee, handlers);
		}
	}

	/**
	 * Tapping a month header flips every row that shares its ShouldDate to the opposite of the
	 * header's previous state. Tapping a fee row flips only that row and then recomputes its month
	 * header.
	 */
	protected void changeCheckState(int position) {
		ArrearageBean bean = arrearageList.get(position);
		boolean isCheck = feeAdapter.boolArray.get(position);//点击条目原本的状态
		
		if (bean.getItemType() == 1) {//点击的是月份
			for (int i = 0; i < arrearageList.size(); i ++) {
				if (bean.getShouldDate().equals(arrearageList.get(i).getShouldDate())) {
					feeAdapter.boolArray.put(i, !isCheck);//直接将此时此月份对应的条目状态都设成点击之前状态的反义
				}
			}
		}else {//点击的是费用条目
			feeAdapter.boolArray.put(position, !isCheck);//对应条目状态设成点击之前状态的反义
			
			//遍历此条目对应的月份，只要月份中还有false的条目，此条目对应的月份条目就要是false，全是true，月份条目才是true
			boolean state = true;
			// Walking backwards visits a month's fee rows before its header, because MyHandler
			// inserts each header ahead of that month's first row. For a header at 0 with rows 1
			// and 2, unchecking row 2 makes state false at i=2, and header 0 becomes false.
			for (int i = arrearageList.size() - 1; i >= 0; i --) {
				if (bean.getShouldDate().equals(arrearageList.get(i).getShouldDate())) {
					if (arrearageList.get(i).getItemType() == 1) {
						feeAdapter.boolArray.put(i, state);
					}else {
						if (! feeAdapter.boolArray.get(i)) {
							state = false;
						}
					}
				}
			}
		}
		feeAdapter.notifyDataSetChanged();
	}

	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Arrearage_Quiry.this.finish();
		}
	}

	public void clickArrearage(View v) {
		// Opens the Arrearage screen with type "online", clearing any activities above it on the
		// stack.
		intent.setClass(this, Arrearage.class);
		intent.putExtra("type", "online");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	class ClickItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Copies the selected row's fields from arrelist into extras for the detail screen;
			// the position indexes arrelist directly.
			intent.setClass(Arrearage_Quiry.this, Arrearage_Quiry_Info_Show.class);
			intent.putExtra("houseNumber", arrelist.get(position).getHouseNumber());
			intent.putExtra("tollItem", arrelist.get(position).getTollItem());
			intent.putExtra("shouldDate", arrelist.get(position).getShouldDate());
			intent.putExtra("calcDate", arrelist.get(position).getCalcDate());
			intent.putExtra("baseAmount", arrelist.get(position).getBaseAmount());
			intent.putExtra("lateFee", arrelist.get(position).getLateFee());
			intent.putExtra("amount", arrelist.get(position).getAmount());
			intent.putExtra("billno", arrelist.get(position).getBillNo());
			intent.putExtra("title", "欠费详情");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
	}

	// 给listview填入数据
	private List<ArrearageBean> arrearageList = new ArrayList<ArrearageBean>();
	class MyHandler extends Handler{
		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data=new Bundle();
			data=msg.getData();
			List<ArrearageBean> liste = (List<ArrearageBean>) data.getSerializable("list");
			if(liste==null||liste.size()==0)
			{
				return;
			}
			if("示范社区".equals(getResources().getString(R.string.app_name))){
				//按费用项根据日期先后排序显示
				Collections.sort(liste, new Comparator<ArrearageBean>() {
					public int compare(ArrearageBean lhs,
							ArrearageBean rhs) {
						Long fileTime1 = DateUtil.getTimeValue(lhs.getShouldDate()); 
						Long fileTime2 = DateUtil.getTimeValue(rhs.getShouldDate()); 
						return fileTime1.compareTo(fileTime2);
					}
				});
			}
			
			mGridView.setVisibility(View.VISIBLE);

			// Each row's ShouldDate is rewritten in place to its month string, and a header (item
			// type 1) is inserted the first time each month appears. Rows dated Jan, Jan, Feb
			// become [Jan header, row, row, Feb header, row].
			if (summaryList.get(0).isCanChooseFeeItem()) {
				arrearageList.clear();
				List<String> list = new ArrayList<String>();
				for (ArrearageBean bean : liste) {
					String month = DateUtil.getDateToMonth(Arrearage_Quiry.this,bean.getShouldDate());
					bean.setShouldDate(month);
					if (!list.contains(month)) {
						list.add(month);
						ArrearageBean item = new ArrearageBean();
						item.setShouldDate(month);
						item.setItemType(1);
						arrearageList.add(item);
					}
					arrearageList.add(bean);
				}
				feeAdapter = new ArrearageFeeAdapter(Arrearage_Quiry.this, arrearageList,IncludLateFee,CanChooseLateFee);
				mGridView.setAdapter(feeAdapter);
				mGridView.setDividerHeight(CommonUtils.dip2px(Arrearage_Quiry.this, 1));
				layFooterDivider.setVisibility(View.VISIBLE);
			}else {
				adapters = new Arrearage_Quiry_Adapter(
						Arrearage_Quiry.this, liste, IncludLateFee,CanChooseLateFee);
				mGridView.setAdapter(adapters);
				mGridView.setDividerHeight(CommonUtils.dip2px(Arrearage_Quiry.this, 1));
				layFooterDivider.setVisibility(View.VISIBLE);
			}
			

			// The list sits inside a ScrollView, so its height is fixed to the full content
			// height. The scroll to the top is posted so it runs after layout.
			setListViewHeightBasedOnChildren(mGridView);
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
			stopProgressDialog();
		}
	}

	private void getValue(final String urls, final String nameSpaces,
						  final String methodNames, final String paramss, final int num) {
		// Calls the web service on a new thread. num 2 is the fee query and num 3 is the UnionPay
		// order; a reply with IsSuccess other than "true" posts code 17.
		new Thread(new Runnable() {
			public void run() {
				try {
					valcity = WebServiceUtil.CallWebService(urls, nameSpaces,
							methodNames, paramss);
					if (valcity != null) {
						try {
							JSONObject jsobj = new JSONObject(valcity);
							String IsSuccess = jsobj.optString("IsSuccess");
							result = jsobj.optString("ErrorMessage") + "";

							if (IsSuccess.equals("true")) {
								if (num == 2) {
									// Both lists come from the same reply. 22 is posted before 4
									// or 19, and an empty row list only closes the progress
									// dialog.
									arrelist = SQTUtil
											.getArrearageInfo(valcity);
									summaryList = SQTUtil
											.getArrearageInfos(valcity);
									handlers.sendEmptyMessage(22);
									if (arrelist.size() > 0) {
										handlers.sendEmptyMessage(4);
									} else {
										handlers.sendEmptyMessage(19);
									}
								}else if(num==3)
								{
									// These fields are written on the worker thread and read by
									// clickPays after mHandler receives code 10.
									paymentid=jsobj.optString("PaymentId");
									paytotal=jsobj.optString("PayTotal");
									seller=jsobj.optString("Seller");
									tn=jsobj.optString("TN");
									
									mHandler.obtainMessage(Msg_Go_To_UnionPay).sendToTarget();
								}
							} else {
								handlers.sendEmptyMessage(17);
							}
						} catch (Exception e) {

							System.out.println(e
									+ "-e----------------------------");
							handlers.sendEmptyMessage(17);
							e.printStackTrace();
						}
					} else {
						// A null reply posts code 3, which shows the client code view and a "no
						// information" toast.
						handlers.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					Log.e(tag, "出现异常：" + e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Adds up each child's measured height plus the dividers between them: three rows of 100px
	 * with a 3px divider give 306px. Once a footer is added, the adapter returned by getAdapter
	 * includes the footer row.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	private void getLateFeeChooseItem() {
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetLateFeeChooseItem";
		String user = StaticBean.USERID;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", user);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("HouseId", roomid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		user = jsonObject.toString();
		final String param = user;
	}

	/**
	 * Posts code 0 to show progress, then sends userid, UserToken and HouseId=roomid to
	 * GetLateFeeChooseItem through getValue with num 2.
	 */
	public void getData() {
		LogUtil.e("----getData-------");
		handlers.sendEmptyMessage(0);
		nameSpace = "http://tempuri.org/";
		methodName = "GetLateFeeChooseItem";
		String user = StaticBean.USERID;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", user);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("HouseId", roomid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		user = jsonObject.toString();
		final String param = user;
		Log.e(tag, "method=" + methodName);
		getValue(StaticBean.URL, nameSpace, methodName, param, 2);
	}

	private static final String tag = Arrearage_Quiry.class.getSimpleName();
	private ClientCodeView clientCodeView;
	private HouseCodeView houseCodeView;

	/**
	 * All work happens on a new thread, including the web call in getAliQuickValue. Type 1 uses
	 * GetLateFeePaymentByAliQuickPay and type 2 uses GetBOCAliAppToken. Nothing happens if either
	 * list is empty.
	 */
	private void getAliQuidkPay(final int type) {


		new Thread(new Runnable() {
			public void run() {

				if (arrelist.size() > 0 && summaryList.size() > 0) {

					handlers.sendEmptyMessage(6);
					nameSpace = "http://tempuri.org/";
					methodName = "GetLateFeePaymentByAliQuickPay";
					if (type == 2) {
						methodName = "GetBOCAliAppToken"; //中行支付宝快捷
					}
					String BillNos = "[" + getBillNos();
					BillNos += "]";
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("UserId", Integer.parseInt(StaticBean.USERID));
						jsonObject.put("UserToken", StaticBean.UserToken);
						jsonObject.put("HouseId", roomid);
						jsonObject.put("PayMethod", 1);
						jsonObject.put("Total", amountTotal);
						jsonObject.put(
								"HandlingCharge",
								Double.parseDouble(summaryList.get(0)
										.getTotalhandlingCharges()));
						if (!mRemark.getText().toString().equals("")) {
							Log.e(TAG, "支付宝快捷Remark = " + mRemark.getText());
							jsonObject.put("Remark", mRemark.getText());
						}
						jsonObject.put("BillNos", BillNos);
						jsonObject.put("Subject", "物业缴费");
						jsonObject.put("Body","您正在通过" + getResources().getString(R.string.app_name) + "进行物业缴费");
						jsonObject.put("AppId", "");
						jsonObject.put("AppEnv", "");
						jsonObject.put("IsUseIntegral", cbUsePolyMoney.isChecked());
						// Late fees are left out of the order only when the option exists and the
						// user unchecked it.
						if (CanChooseLateFee && !IncludLateFee) {
							jsonObject.put("IsIncludeLateFee", false);
						}else {
							jsonObject.put("IsIncludeLateFee", true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String user = jsonObject.toString();
					// getBillNos gives 'A1','B2', which is wrapped as ['A1','B2']. JSONObject
					// writes that as the string "['A1','B2']", and the two replaceAll calls strip
					// the quotes around the brackets so BillNos becomes a bare array in the
					// request.
					String param = user.replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
					getAliQuickValue(StaticBean.URL, nameSpace, methodName, param, type);
				}
			}
		}).start();

	}

	/**
	 * Runs on the calling thread and builds the same order JSON as the other channels, with AppId
	 * taken from a string resource. Types 1–4 pick the PayUtil method, and any other type sends
	 * nothing.
	 */
	private void getWXPay(final int type){
		LogUtil.e("------getWXPay----");
		if (arrelist.size() > 0 && summaryList.size() > 0) {
			String BillNos = "[" + getBillNos();
			BillNos += "]";
			String user = StaticBean.USERID;

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("AppId", getString(R.string.WXsheraAppKey));
				jsonObject.put("UserId", Integer.parseInt(user));
				jsonObject.put("UserToken", StaticBean.UserToken);
				jsonObject.put("HouseId", roomid);
				jsonObject.put("PayMethod", 1);
				jsonObject.put("Total", amountTotal);
				jsonObject.put("HandlingCharge", Double.parseDouble(summaryList.get(0)
						.getTotalhandlingCharges()));
				jsonObject.put("BillNos", BillNos);
				if (!mRemark.getText().toString().equals("")) {
					Log.e(TAG, "支付Remark = " + mRemark.getText());
					jsonObject.put("Remark", mRemark.getText());
				}

				jsonObject.put("Subject", "物业缴费");
				jsonObject.put("Body","您正在通过" + getResources().getString(R.string.app_name) + "进行物业缴费");
				jsonObject.put("IsUseIntegral", cbUsePolyMoney.isChecked());
				if (CanChooseLateFee && !IncludLateFee) {
					jsonObject.put("IsIncludeLateFee", false);
				}else {
					jsonObject.put("IsIncludeLateFee", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			user = jsonObject.toString();
			String param = user.replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
			if(type == 1){
				payUtil.wftWXQuickPay(param);
			}else if(type == 2){
				payUtil.kftWXQuickPay(param);
			}else if(type == 3){
				payUtil.GHZHWXQuickPay(param);
			}else if(type == 4){
				payUtil.AllinQuiryPay(param);
			}
		}
	}

	/**
	 * Runs on the caller's thread, which is the worker from getAliQuidkPay. On success it posts
	 * 110 (type 1) or 112 (type 2) to handlers. On failure it posts the ErrorMessage, or a network
	 * error text for a null reply, to mHandler code 107.
	 */
	protected void getAliQuickValue(String urls, String nameSpaces, String methodNames, String paramss, int type) {

		String errorMessage = "";
		try {
			valcity = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, paramss);

			if (valcity != null) {
				Log.e(tag, "method="+methodNames+"\nvalcity="+valcity);
				try {
					JSONObject jsobj = new JSONObject(valcity);
					String IsSuccess = jsobj.optString("IsSuccess");
					if (IsSuccess.equals("true")) {
						if (type == 1) {
							handlers.obtainMessage(110,valcity).sendToTarget();
						}else if (type == 2) {
							handlers.obtainMessage(112,valcity).sendToTarget();
						}
					}else {
						errorMessage = jsobj.optString("ErrorMessage");
						mHandler.obtainMessage(107,errorMessage).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(107,"订单提交失败").sendToTarget();
				}
			}else {
				mHandler.obtainMessage(107,"网络通信错误").sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(107,"网络通信错误").sendToTarget();
		}
	}
	
	/**
	 * Builds key="value" pairs joined by &; for example, partner P and trade number N begin
	 * partner="P"&out_trade_no="N". notify_url and the return URL are URL-encoded, the service
	 * entry is fixed, and price is appended in Double form, such as 12.5.
	 */
	private String getNewOrderInfo(String partner, String out_trade_no,
			String subject, String body, Double price, String notify_url,
			String service, String _input_charset, String payment_type,
			String seller_id) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(partner);
		sb.append("\"&out_trade_no=\"").append(out_trade_no);
		sb.append("\"&subject=\"").append(subject);
		sb.append("\"&body=\"").append(body);
		sb.append("\"&total_fee=\"").append(price);
		sb.append("\"&notify_url=\"").append(URLEncoder.encode(notify_url));
		sb.append("\"&service=\"mobile.securitypay.pay"); // 支付接口的名字
		sb.append("\"&_input_charset=\"").append(_input_charset);
		sb.append("\"&return_url=\"").append(URLEncoder.encode("http://m.alipay.com")); // 支付后返回页面
		sb.append("\"&payment_type=\"").append(payment_type);
		sb.append("\"&seller_id=\"").append(seller_id); // 卖家ID
		sb.append("\"&it_b_pay=\"1m"); // 未总付款时间，过该时间未付款关闭交易
		sb.append("\"");

		return new String(sb);
	}

	public void clickPay(View v) {
		CommonUtils.checkMenuPermission(this, "1", "01", new CommonUtils.OnCheckPermissionListener() {						
			@Override
			public void onPermissionAccess() {
				// A nonzero waived late fee is shown in a notice dialog, and submission continues
				// only from its confirm button.
				if (LateFeeTotal != 0) {
					CommonUtils.showInfoNoticeDialog(Arrearage_Quiry.this, "本次暂免违约金 " + CommonUtils.getRemainTwoDecimal(Double.valueOf(LateFeeTotal)) + " 元，请确认！");
					CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonUtils.dismissInfoNoticeDialog();
							doSubmit();
						}
					});
				}else {
					doSubmit();
				}
			}
			
			@Override
			public void onPermissionDeny() {
				// Shown when the current client code lacks permission for the feature named by the
				// title text.
				ToastUtil.toastLong(getApplicationContext(), "抱歉，当前客户号没有" + txttitle.getText().toString() + "功能");
			}
		});
		
	}
	
	private void doSubmit(){
		// feesum becomes 1 as soon as any fee row, rather than a month header, is checked;
		// arrearageList is filled only in selectable mode.
		int feesum=0;
		if(arrearageList!=null&&arrearageList.size()>0)
		{
			for (int i = 0; i < arrearageList.size(); i++) {
		         if (feeAdapter.boolArray.get(i) && 
		        		 arrearageList.get(i).getItemType() != 1) {
		        	 feesum = 1;
				}
			}
		}
		// The two totals are concatenated, so the "nothing to pay" test matches only when the
		// first reads 0.00 and the second is empty.
		String fee2 = txt_totalmoney.getText().toString();
		String fee3 = txt_totalmoney1.getText().toString();
		String fee = fee2 + fee3;
		
		if (fee.equals("0.00") && feesum == 0){
			ToastUtil.toastShort(getApplicationContext(), "请选择缴费项目！");
		} else if (canSubmit()) {
			// Pay types map to builders: 1 web pay, 2 UnionPay, 3 quick pay type 1, 7 quick pay
			// type 2, and 4, 5, 6, 8 to getWXPay types 1, 2, 3, 4.
			if (payUtil.getPayType() == 7) {//中行支付宝快捷
				getAliQuidkPay(2);
			}else if (payUtil.getPayType() == 6) {
				getWXPay(3);
			}else if (payUtil.getPayType() == 5) {
				getWXPay(2);
			}else if (payUtil.getPayType() == 1) {
				getzfbpay();
			}else if (payUtil.getPayType() == 2) {
				getUnionPay();
			}else if (payUtil.getPayType() == 3) {
				getAliQuidkPay(1);
			}else if (payUtil.getPayType() == 4) {
				getWXPay(1);
			}else if (payUtil.getPayType() == 8) {
				getWXPay(4);
			}
			
			else {
				// No known pay type: the hint text is shown if there is one, otherwise a "no
				// payment method selected" toast.
				if (!TextUtils.isEmpty(tv_hint.getText())) {
					ToastUtil.toastShort(getApplicationContext(), tv_hint.getText()+"");
				}else {
					ToastUtil.toastShort(getApplicationContext(), "未选择支付方式！");
				}
			}
		} else {
			// canSubmit shows its own toast when it refuses, and the summary record's reason is
			// also shown when it has text.
			if (!TextUtils.isEmpty(reason)) {
				Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
			}
		}
	}
	private void getzfbpay() {
		getguid();
	}
	//获取guid
	protected void getguid() {
		// Requests a login credit with userid and token on a new thread; getzfbValue handles the
		// reply on that same thread.
		startProgressDialog("订单提交中...");
		new Thread(new Runnable() {
			public void run() {
				{
					nameSpace = "http://tempuri.org/";
					methodName = "GetLoginCredit";
					String user = StaticBean.USERID;
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("userid", Integer.valueOf(user));
						jsonObject.put("UserToken", StaticBean.UserToken);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					user = jsonObject.toString();
					final String param = user;
					getzfbValue(StaticBean.URL, nameSpace, methodName, param, 1);
				}
			}
		}).start();
	}
	/**
	 * With num 1, CreditId becomes guid. The selected bill numbers are joined with commas, an
	 * encoded pay path is appended to a jump URL built from StaticBean.baseurl1, and ZfbPay opens
	 * with request code 304.
	 */
	public void getzfbValue(String urls, String nameSpaces,
			String methodNames, String paramss, int num) {

		try {
			valcity = WebServiceUtil.CallWebService(urls, nameSpaces,
					methodNames, paramss);
			if (valcity != null) {
				try {
					JSONObject jsobj = new JSONObject(valcity);
					String IsSuccess = jsobj.optString("IsSuccess");
					if (IsSuccess.equals("true")) {

						if (num == 1) {
							guid = jsobj.optString("CreditId");

							// 是否使用积分抵扣
							int isloading = 0;
							if (cbUsePolyMoney.isChecked()) {
								isloading = 1;
							}

							if (guid != null) {
								String billnos = "";

								// 根据费用项是否可选进行判断
								if (summaryList.get(0).isCanChooseFeeItem()) {
									// 循环所有费用项，将勾选的存入billnos
									for (int i = 0; i < arrearageList.size(); i ++) {
										if (feeAdapter.boolArray.get(i) && 
												arrearageList.get(i).getItemType() != 1) {
											billnos += arrearageList.get(i).getBillNo() + ",";
										}
									}
								}else {//获取所有的费用项的billno
									for (int j = 0; j < arrelist.size(); j++) {
										billnos += arrelist.get(j).getBillNo() + ",";
									}
								}
								
								// Drops the trailing comma. With no bill number the end index is
								// −1, and substring throws.
								billnos = billnos.substring(0, billnos.length() -1);
								
								String returnurl = StaticBean.baseurl1
										+ "jump.html?uid=" + guid + "&returnurl=";
								
								if (StaticBean.baseurl1.equals("http://wx.m.vendor.example/mall/")) {
									returnurl = "http://app.m.vendor.example/jump.html?uid=" + guid + "&returnurl=";
								}else if (StaticBean.baseurl1.endsWith("mall/")) {
									// When baseurl1 ends with "mall/", that segment is removed
									// before jump.html is appended.
									returnurl = StaticBean.baseurl1.replace("mall/", "") + "jump.html?uid=" + guid + "&returnurl=";
								}
								
								String zfbData ;
								if (mRemark.getText().toString().equals("")) {
									zfbData ="/pay/pay.html?billnos=" + billnos + "&roomid="
											+ roomid + "&IsUseIntegral=" + isloading
											+ "&IsOnlinePay=false&online=true&prePay=false&inlatefee=";
								}else {
									zfbData ="/pay/pay.html?billnos=" + billnos + "&roomid="
											+ roomid + "&IsUseIntegral=" + isloading
											+ "&Remark=" + URLEncoder.encode(mRemark.getText().toString(), "utf-8")
											+ "&IsOnlinePay=false&online=true&prePay=false&inlatefee=";
								}
								// For bills B1,B2, room 12, no points, no remark and late fee
								// included, the path is
								// /pay/pay.html?billnos=B1,B2&roomid=12&IsUseIntegral=0&IsOnlinePay=false&online=true&prePay=false&inlatefee=true&fromApp=wyf&busiType=1.
								if (CanChooseLateFee && !IncludLateFee) {
									zfbData +="false&fromApp=wyf&busiType=1";
								}
								else {
									zfbData +="true&fromApp=wyf&busiType=1";
								}
								// Encoding turns the whole path into one value, so it travels
								// after returnurl= without its & splitting the outer query.
								zfbData =	URLEncoder.encode(zfbData,
										"utf-8");

								String zfburl = returnurl + zfbData;

								stopProgressDialog();
								Intent zfbIntent = new Intent(this, ZfbPay.class);
								zfbIntent.putExtra("url", zfburl);
								// Request code 304 is checked in onActivityResult, which reloads
								// the data on RESULT_OK.
								startActivityForResult(zfbIntent, 304);

							} else {
								return;
							}

						}
					} else {
						mHandler.obtainMessage(107, jsobj.optString("ErrorMessage")).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(107,"订单提交失败").sendToTarget();
				}			
			} else {
				mHandler.obtainMessage(107,"网络通信错误").sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.obtainMessage(107,"网络通信错误").sendToTarget();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A successful web-pay return reloads from the client code; this check runs before the
		// null-data check, so it applies even without extras.
		if (resultCode == RESULT_OK && requestCode == 304) {
			StartGetIni();
		}
		if (data == null) {
			return;
		}
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		final String str = data.getExtras().getString("pay_result");
		// The UnionPay control returns success, fail or cancel in pay_result. Any other value
		// leaves the message empty, but the dialog is still shown.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(Arrearage_Quiry.this);

		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a successful payment opens the payment bill list when the dialog is
				// confirmed.
				if(str.equalsIgnoreCase("success")){
					startActivity(new Intent(Arrearage_Quiry.this,PaymentBillActivity.class));
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private MyBroadCast1 MyBroadCast1;
	@Override
	protected void onDestroy() {

		// The receiver is registered in setUpViewAndData, so this check covers the case where that
		// never ran.
		if (MyBroadCast1 != null) {
			unregisterReceiver(MyBroadCast1);
		}
		super.onDestroy();
	}
	private class MyBroadCast1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("pay_success".equals(action)) {
				startActivity(new Intent(Arrearage_Quiry.this,PaymentBillActivity.class));
			}
		}
	}
	
	/**
	 * Quotes each bill number and separates them with commas, giving 'A1','B2'. In selectable mode
	 * only checked fee rows are used; otherwise every row of arrelist is. At least one bill is
	 * needed, because the trailing comma is cut with substring.
	 */
	private String getBillNos(){
		String BillNos = "";
		boolean canChooseFeeItem = summaryList.get(0).isCanChooseFeeItem();
		if (canChooseFeeItem) {
			for (int i = 0; i < arrearageList.size(); i++) {
				if ( feeAdapter.boolArray.get(i) && 
						arrearageList.get(i).getItemType() != 1) {
					BillNos += "'" + arrearageList.get(i).getBillNo() + "',";
				}
		    }
		}else {
			for (int i = 0; i < arrelist.size(); i++) {
				BillNos += "'" + arrelist.get(i).getBillNo() + "',";
			}
		}
		BillNos = BillNos.substring(0, BillNos.length() - 1);
		
		return BillNos;
	}

	private String paymentid = null;
	private String paytotal = null;
	private String seller = null;
	private String tn = null;// 支付实体

	private void getUnionPay() {

		// Builds the GetLateFeePayment order on a new thread and passes it to getValue with num 3.
		// A successful reply stores tn and ends in clickPays through mHandler code 10.
		new Thread(new Runnable() {
			public void run() {

				if (arrelist.size() > 0 && summaryList.size() > 0) {

					handlers.sendEmptyMessage(6);
					nameSpace = "http://tempuri.org/";
					methodName = "GetLateFeePayment";
					String user = StaticBean.USERID;
					String BillNos = "[" + getBillNos();
					BillNos += "]";
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("UserId", StaticBean.USERID);
						jsonObject.put("UserToken", StaticBean.UserToken);
						jsonObject.put("PayMethod", 1);
						jsonObject.put("Total", amountTotal);
						jsonObject.put(
								"HandlingCharge",
								Double.parseDouble(summaryList.get(0)
										.getTotalhandlingCharges()));
						if (!mRemark.getText().toString().equals("")) {
							Log.e(TAG, "银联支付Remark = " + mRemark.getText());
							jsonObject.put("Remark", mRemark.getText());
						}
						jsonObject.put("BillNos", BillNos);
						jsonObject.put("HouseId", roomid);
						jsonObject.put("IsUseIntegral", cbUsePolyMoney.isChecked());
						if (CanChooseLateFee && !IncludLateFee) {
							jsonObject.put("IsIncludeLateFee", false);
						}else {
							jsonObject.put("IsIncludeLateFee", true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					user = jsonObject.toString();
					String param = user.replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
					final String param1 = param;
					Log.e(tag, "method=" + methodName);
					getValue(StaticBean.URL, nameSpace, methodName, param1, 3);

				}
			}
		}).start();

	}

	private static final int Msg_Go_To_UnionPay = 10;

	// 支付后的处理
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first, whatever its code.
			stopProgressDialog();
			switch (msg.what) {
			case Msg_Go_To_UnionPay: {
				clickPays();
				break;
			}
			case 100:
				// Parses the supported payment methods, passing the summary reason along with the
				// server reply.
				payUtil.parseSupportPayWayInfo(msg.obj.toString(), reason);
				break;
			case 107:
				ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
				break;
			default:
				break;

			}

		}

	};

	/*********************** 银联支付 ***********************/
	public void clickPays() {
		// Starts the UnionPay control with the tn saved from the order reply in mode "00"; the
		// result comes back in onActivityResult as pay_result.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn,
				"00");
	}

	/**
	 * 获取服务器已经支持的支付方式
	 */
	private void getSupportPayWay() {
		// When offline it toasts and returns without asking. Otherwise it posts
		// GetPropertyAppPaymentItems on a new thread, and the reply reaches mHandler using code
		// 201.
		LogUtil.e("-----getSupportPayWay-----");
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("正在获取支付方式...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetPropertyAppPaymentItems";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", StaticBean.USERID);
			jsonObject.put("UserToken", StaticBean.UserToken);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String param = jsonObject.toString();
		Log.e(tag, "method=" + methodName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param,
						201, mHandler);
			}
		}).start();
	}

	/**
	 * 计算积分抵扣金额
	 */
	private void getUseIntegralNum(double total,final Handler hand) {
		// Same service as getLateFeeAmount, but IsUseIntegral is always true, so the reply quotes
		// the points that would apply even when the box is unchecked. The reply reaches hand using
		// code 201.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("数据加载中...");
		nameSpace = "http://tempuri.org/";
		methodName = "ComputeLateFeeAmount";
		JSONObject jsonObject = new JSONObject();
		try {
						
			jsonObject.put("UserId", TextUtils.isEmpty(StaticBean.USERID) ? -1 : Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("TotalAmount", total);
			jsonObject.put("TotalDiscount", summaryList.get(0).getTotalDiscount());
			jsonObject.put("IsUseIntegral", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String param = jsonObject.toString();
		Log.e(tag, "method=" + methodName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param,
						201, hand);
			}
		}).start();
	}

	private String getSignType() {
		// Returns a fixed sign_type entry in the same key="value" form as getNewOrderInfo.
		return "sign_type=\"RSA\"";
	}

	private String guid = null;
	private PayUtil payUtil;
	private boolean canpay;
	private String reason = "";
	private boolean first = true;
	/**
	 * Builds a map with the title as orderDesc and the summary TotalAmount as orderAmt, posts it
	 * as command 1001 through Http.post, and returns MessageUtil's parsed reply, or null when the
	 * post returns nothing.
	 */
	private Callable<Map<String, String>> call = new Callable<Map<String, String>>() {
		@Override
		public Map<String, String> call() throws Exception {
			Map<String, String> data = new HashMap<String, String>();
			data.put("orderDesc", txttitle.getText().toString());
			data.put("orderAmt", CommonUtils.getRemainTwoDecimal(summaryList.get(0).getTotalAmount()));
			String strreturn = Http.post("http://203.0.113.76/splugin/interface", "command=" + 1001
							+ "&data=" + MessageUtil.assemblyParams(data));
			Log.d(TAG, "http return: " + strreturn);
			if (strreturn != null) {
				return MessageUtil.resolveParams(strreturn);
			} else {
				return null;
			}
		}
	};
	/**
	 * Runtime class name used by the payment logs, while the static tag holds the simple class
	 * name.
	 */
	public final String TAG = getClass().getName();
}
