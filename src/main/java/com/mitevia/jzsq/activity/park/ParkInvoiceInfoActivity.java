/*
 * Collects e-invoice details for one or more paid parking records and submits them to a web
 * service. Payment ids, total amount and ParkID come from the launching Intent, while title,
 * e-mail and taxpayer number are pre-filled from the "longinvalue" preferences and saved back only
 * after a successful submit. Remark, address, phone and bank account are edited on
 * ParkInvoiceRemarkActivity and come back through onActivityResult. Requests run on new threads,
 * and the handler built in setUpViewAndData turns replies into UI changes by msg.what.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkInvoiceInfoActivity extends BaseActivity implements View.OnClickListener{

    private static final String tag = ParkInvoiceInfoActivity.class.getSimpleName();
    private ImageButton ibBack;
    private Button layConfirm;
    private RadioButton rbGR, rbQY, rbDW;
    private EditText etSBH, etTaiTou, etJinEr, etEmail;
    private TextView tvNeiRong, tvTitle, tvExplain, tvRemark;
	private Handler handler;
	private CustomProgressDialog progressDialog;
	private String nameSpace, methodName;
	private List<String> CarIDList = new ArrayList<String>();
	/**
	 * QyType is the buyer type sent with the request: "01" for rbQY (the default), "02" for rbDW
	 * and "03" for rbGR; the remark fields start as "" so the counter and the request body never
	 * meet null.
	 */
	private String TotalPayAmount = "0.0", QyType = "01", Remark = "", SBH = "", 
			Addre = "", Phone = "", BankZH = "", ParkID = "";
	private LinearLayout lySBH;
	public SharedPreferences pre;
	/**
	 * Request code matched in onActivityResult for the remark screen.
	 */
	private static final int SELECTED_REMARK_CODE = 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_park_invoice_info);
		pre = getSharedPreferences("longinvalue", Context.MODE_PRIVATE);
		// The worker threads pass this handler to WebServiceUtil along with a code, and the code
		// decides which branch handles the message.
		handler=new Handler() {
    		public void handleMessage(Message msg) { 
    			super.handleMessage(msg);  
    			// Every message closes the progress dialog first, including codes the switch
    			// ignores.
    			stopProgressDialog(); 			
    			switch (msg.what) {
    			case 99:
    				parseContent((String) msg.obj);
    				break;
    			case 105:
    				parseInfo((String) msg.obj);
    				break;
	 			// msg.obj + "" turns a null payload into the text "null" instead of throwing.
	 			case 107:
					ToastUtil.toastShort(ParkInvoiceInfoActivity.this, msg.obj + "");
					break;
    			case 103:
    				ToastUtil.toastShort(ParkInvoiceInfoActivity.this, "没有进行住户认证");
    				break;
    			default:
    				break;    				
    			}
    		}
    	};
    	
		initViewAndSetListener();		
	}

	private void initViewAndSetListener() {
		ParkID = getIntent().getStringExtra("ParkID");
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);	
		lySBH = (LinearLayout) findViewById(R.id.lySBH);
		etTaiTou = (EditText) findViewById(R.id.etTaiTou);		
		tvNeiRong = (TextView) findViewById(R.id.tvNeiRong);		
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvRemark.setOnClickListener(this);
		etJinEr = (EditText) findViewById(R.id.etJinEr);
		// Placeholder only; it is overwritten by TotalPayAmount a few lines below.
		etJinEr.setText("1000.00");
		etEmail = (EditText) findViewById(R.id.etEmail);
		etSBH = (EditText) findViewById(R.id.etSBH);		
		// With a null default, the first use shows empty fields; the values are written in
		// parseInfo after a successful submit.
		etTaiTou.setText(pre.getString("InvoTaiTou", null));
		
		etSBH.setText(pre.getString("InvoSBH", null));
		etEmail.setText(pre.getString("InvoEmail", null));
		layConfirm = (Button) findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);		
		tvExplain = (TextView) findViewById(R.id.tvExplain);
		tvExplain.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("申请电子发票");
		rbQY = (RadioButton) findViewById(R.id.rbQY);
		rbQY.setOnClickListener(this);
		rbGR = (RadioButton) findViewById(R.id.rbGR);
		rbGR.setOnClickListener(this);
		rbDW = (RadioButton) findViewById(R.id.rbDW);
		rbDW.setOnClickListener(this);
		// Replaces the empty list created at construction; the loops in getContent and getInfo
		// iterate this list.
		CarIDList = getIntent().getStringArrayListExtra("CarIDList");
		TotalPayAmount = getIntent().getStringExtra("TotalPayAmount");
		etJinEr.setText(TotalPayAmount);
	}

	/**
	 * Builds {UserId, UserToken, PaymentIdList} and asks GetDefaultElectroniceContent for the
	 * invoice content, tagging the reply 99 so parseContent handles it. Integer.parseInt throws
	 * NumberFormatException on a non-numeric USERID, and only JSONException is caught here.
	 */
	private void getContent() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < CarIDList.size(); i++) {
				jsonArray.put(CarIDList.get(i));
			}
			jsonObject.put("PaymentIdList", jsonArray);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	     final String strEntity = jsonObject.toString();
	     // nameSpace and methodName are fields read later inside run(), so they are set just
	     // before the thread starts.
	     nameSpace="http://tempuri.org/";
	     methodName="GetDefaultElectroniceContent";
	     new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 99, handler);
			}
	     }).start();
	}

	private void parseContent(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			// optString gives "" when "content" is absent, which clears the view; malformed JSON
			// is only logged.
			tvNeiRong.setText(jsonObject.optString("content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		// The three radio buttons are kept exclusive by hand: each branch checks its own button
		// and unchecks the other two.
		case R.id.rbDW:
			QyType = "02";
			lySBH.setVisibility(View.VISIBLE);
			rbQY.setChecked(false);
			rbGR.setChecked(false);
			rbDW.setChecked(true);
			break;
		case R.id.rbGR:
			QyType = "03";
			// Personal invoices hide the taxpayer-number row and empty it, so getInfo then sends
			// "" as NSRSBH.
			lySBH.setVisibility(View.GONE);
			etSBH.setText("");
			rbQY.setChecked(false);
			rbGR.setChecked(true);
			rbDW.setChecked(false);
			break;
		case R.id.rbQY:
			QyType = "01";
			lySBH.setVisibility(View.VISIBLE);
			rbQY.setChecked(true);
			rbGR.setChecked(false);
			rbDW.setChecked(false);
			break;
		case R.id.layConfirm:
			getInfo();
			break;
		case R.id.tvExplain:
        	// The popup shows itself from its constructor, centred over lyInvoiceInfo.
        	new ParkInvoiceInfoExplainPopu(this, (LinearLayout) findViewById(R.id.lyInvoiceInfo));  
			break;
		case R.id.tvRemark:
			// Current values go along so the remark screen opens pre-filled and returns all five
			// together.
			Intent intent = new Intent(this, ParkInvoiceRemarkActivity.class);
			intent.putExtra("Remark", Remark);
			intent.putExtra("SBH", SBH);
			intent.putExtra("Addre", Addre);
			intent.putExtra("Phone", Phone);
			intent.putExtra("BankZH", BankZH);
			startActivityForResult(intent, SELECTED_REMARK_CODE);
			break;
		default:
			break;
		}
	}
	
	public boolean isEmail(String strEmail) {
		 String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";  
	     Pattern p = Pattern.compile(strPattern);  
	     Matcher m = p.matcher(strEmail);  
	     return m.matches();  
		}
	
	/**
	 * Checks run in order and stop at the first failure with a toast: network, title, e-mail
	 * present, e-mail format, and then a taxpayer number only for types "01" and "02".
	 */
	private void getInfo() {		
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		} else if (etTaiTou.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请填写发票抬头");	
			return;
		} else if (etEmail.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请填写邮箱地址");	
			return;
		} else if (!isEmail(etEmail.getText().toString())) {
			ToastUtil.toastShort(this, "请填写正确的邮箱地址");	
			return;
		} else if (QyType.equals("01") || QyType.equals("02")) {
			if (etSBH.getText().toString().equals("")) {
				ToastUtil.toastShort(this, "请填写纳税人识别号");	
				return;
			}
		}
		// The dialog starts only once validation has passed; the handler closes it when any reply
		// arrives.
		startProgressDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < CarIDList.size(); i++) {
				jsonArray.put(CarIDList.get(i));
			}
			jsonObject.put("PaymentIdList", jsonArray);
			jsonObject.put("Title", etTaiTou.getText().toString());
			jsonObject.put("ReceiveEmail", etEmail.getText().toString());	
			jsonObject.put("NSRSBH", etSBH.getText().toString());	
			jsonObject.put("ParkID", ParkID);
			jsonObject.put("QyType", QyType);
			// Remark, address, phone and bank account come from the remark screen and are "" until
			// it returns something.
			jsonObject.put("Remarks", Remark);
			jsonObject.put("DZ", Addre);
			jsonObject.put("DH", Phone);
			jsonObject.put("KHHZH", BankZH);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	     final String strEntity = jsonObject.toString();
	     nameSpace="http://tempuri.org/";
	     methodName="RequestElectronice";
	     new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
			}
	     }).start();
	}
	
	/**
	 * On IsSuccess (optBoolean gives false when it is missing), the title, e-mail and taxpayer
	 * number are stored for next time, the history for this ParkID is opened, and this screen
	 * finishes. A false reply shows nothing.
	 */
	private void parseInfo(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			if (jsonObject.optBoolean("IsSuccess")) {
				ToastUtil.toastShort(this, "提交成功");
				pre.edit().putString("InvoTaiTou", etTaiTou.getText().toString()).putString("InvoEmail", etEmail.getText().toString()).putString("InvoSBH", etSBH.getText().toString()).commit();
				Intent intent = new Intent(this, ParkInvoiceHistoryActivity.class);
				intent.putExtra("ParkID", ParkID);
				startActivity(intent);	
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; leaving the remark screen with back yields null data, so the
		// earlier values stay.
		if (requestCode == SELECTED_REMARK_CODE && data != null) {
			Remark = data.getStringExtra("Remark");
			SBH = data.getStringExtra("SBH");
			Addre = data.getStringExtra("Addre");
			Phone = data.getStringExtra("Phone");
			BankZH = data.getStringExtra("BankZH");
			// Counts the non-empty fields; for example, a filled remark and phone give i = 2 and
			// the label "已填写2项内容".
			int i = 0;
			if (!Remark.equals("")) {
				i++;
			}
			if (!SBH.equals("")) {
				i++;
			}
			if (!Addre.equals("")) {
				i++;
			}
			if (!Phone.equals("")) {
				i++;
			}
			if (!BankZH.equals("")) {
				i++;
			}
			// When every field is empty, the label keeps whatever it showed before.
			if (i > 0) {
				tvRemark.setText("已填写" + i + "项内容");
			}
		}
	}

}
