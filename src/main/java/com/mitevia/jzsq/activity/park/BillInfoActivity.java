/*
 * Collects an electronic-invoice application for a set of payment records passed in the intent and
 * submits it. The form is prefilled first from the SharedPreferences file "longinvalue", then from
 * intent extras. QyType decides which radio button is checked and whether the taxpayer-ID row is
 * shown and required. getInfo validates the fields and sends them to the web service on a
 * background thread. The reply returns through handler to parseInfo; on IsSuccess it saves the
 * entered title, email and taxpayer ID for the next prefill and opens BillHistoryActivity.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BillInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final String tag = BillInfoActivity.class.getSimpleName();

	private ImageButton ibBack;
	private TextView tvTitle, tvExplain;
	private LinearLayout lySBH, lyNeiRong;
	private TextView tvNeiRong, tvNeiRongline;
	private EditText etTaiTou, etJinEr, etEmail, etSBH;
	private Button layConfirm;
	private Handler handler;
	private CustomProgressDialog progressDialog;
	private String IDList = "";// 缴费表主表ID集合
	private String TotalPayAmount = "0.0";// 总的金额
	private RadioButton rbQY, rbGR, rbDW;// 增值税普通发票
	private String QyType = "01";// 01表示企业 02表示事业及其他单位 03表示个人
	private TextView tvRemark;
	private String SBH = "";

	private String nameSpace;
	private String methodName;
	public SharedPreferences pre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_park_invoice_info);
		// Opened before initViewAndSetListener runs, because that method reads the saved values
		// from it.
		pre = getSharedPreferences("longinvalue", Context.MODE_PRIVATE);

		// Every message first stops the dialog started in getInfo; 105 hands the reply text in obj
		// to parseInfo and 107 toasts obj.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 105:
					String arg1 = (String) msg.obj;
					parseInfo(arg1);
					break;
				case 103:// 没有进行住户认证
					ToastUtil.toastShort(BillInfoActivity.this, "没有进行住户认证");
					break;
				case 107:
					ToastUtil.toastShort(BillInfoActivity.this, msg.obj + "");
					break;

				default:
					break;
				}
			}
		};
		initViewAndSetListener();
	}

	private static final int SELECTED_REMARK_CODE = 0X08;

	/**
	 * 初始化控件，添加事件
	 */
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);

		lySBH = (LinearLayout) findViewById(R.id.lySBH);
		etTaiTou = (EditText) findViewById(R.id.etTaiTou);
		lyNeiRong = (LinearLayout) findViewById(R.id.lyNeiRong);
		lyNeiRong.setVisibility(View.GONE);
		tvNeiRongline = (TextView) findViewById(R.id.tvNeiRongline);
		tvNeiRongline.setVisibility(View.GONE);
		tvNeiRong = (TextView) findViewById(R.id.tvNeiRong);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvRemark.setOnClickListener(this);
		etJinEr = (EditText) findViewById(R.id.etJinEr);
		// Placeholder only; it is replaced with TotalPayAmount at the end of this method.
		etJinEr.setText("0.0");
		etEmail = (EditText) findViewById(R.id.etEmail);
		etSBH = (EditText) findViewById(R.id.etSBH);

		// Saved values from the last successful submission; the TaxName and TaxCode extras below
		// override the title and taxpayer ID when present.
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

		IDList = getIntent().getStringExtra("IDList");
		TotalPayAmount = getIntent().getStringExtra("TotalPayAmount");
		// setQytype calls equals on this, so it needs the "TaxType" extra; a code other than 01,
		// 02 or 03 leaves the radios and the taxpayer-ID row unchanged.
		QyType = getIntent().getStringExtra("TaxType");
		if (getIntent().getStringExtra("TaxName") != null)
			etTaiTou.setText(getIntent().getStringExtra("TaxName"));
		if (getIntent().getStringExtra("TaxCode") != null)
			etSBH.setText(getIntent().getStringExtra("TaxCode"));
		setQytype();
		etJinEr.setText(TotalPayAmount);
	}

	/**
	 * Keeps the three radios mutually exclusive by setting each one explicitly; 01 and 02 show the
	 * taxpayer-ID row and 03 hides it.
	 */
	private void setQytype() {
		if (QyType.equals("01")) {
			lySBH.setVisibility(View.VISIBLE);
			rbQY.setChecked(true);
			rbGR.setChecked(false);
			rbDW.setChecked(false);
		} else if (QyType.equals("02")) {
			lySBH.setVisibility(View.VISIBLE);
			rbQY.setChecked(false);
			rbGR.setChecked(false);
			rbDW.setChecked(true);
		} else if (QyType.equals("03")) {
			lySBH.setVisibility(View.GONE);
			rbQY.setChecked(false);
			rbGR.setChecked(true);
			rbDW.setChecked(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.layConfirm:// 填完以后的界面确认
			getInfo();
			break;
		case R.id.tvExplain:// 说明
			new ParkInvoiceInfoExplainPopu(this,
					(LinearLayout) findViewById(R.id.lyInvoiceInfo));
			break;
		case R.id.rbQY:// 01表示企业
			QyType = "01";
			setQytype();
			break;
		case R.id.rbGR:// 个人
			QyType = "03";
			setQytype();
			break;
		case R.id.rbDW:// 02表示事业及其他单位
			QyType = "02";
			setQytype();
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
	 * Checks run in order and the first failure toasts and returns before any dialog is shown; the
	 * network check comes first.
	 */
	private void getInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		if (etTaiTou.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请填写发票抬头");
			return;
		}
		if (etEmail.getText().toString().equals("")) {
			ToastUtil.toastShort(this, "请填写邮箱地址");
			return;
		}
		if (!isEmail(etEmail.getText().toString())) {
			ToastUtil.toastShort(this, "请填写正确的邮箱地址");
			return;
		}
		// The taxpayer ID is required only for codes 01 and 02, matching where setQytype shows its
		// row.
		if (QyType.equals("01") || QyType.equals("02")) {
			if (etSBH.getText().toString().equals("")) {
				ToastUtil.toastShort(this, "请填写正确的纳税人识别号");
				return;
			}
		}

		startProgressDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("Ids", IDList);
			jsonObject.put("TaxName", etTaiTou.getText().toString());
			jsonObject.put("TaxType", QyType);
			jsonObject.put("Email", etEmail.getText().toString());
			if (QyType.equals("03")) {
				// For personal invoices an empty TaxCode is sent even if the hidden field still
				// holds text.
				jsonObject.put("TaxCode", "");
			} else {
				jsonObject.put("TaxCode", etSBH.getText().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String entity = jsonObject.toString();
		// Fields read by UploadCaptureInfoRunnable on its thread, so they are set before start().
		nameSpace = "http://tempuri.org/";
		methodName = "RequestPropertyElectronice";
		new Thread(new UploadCaptureInfoRunnable(entity)).start();
	}

	class UploadCaptureInfoRunnable implements Runnable {
		private String entity;

		public UploadCaptureInfoRunnable(String entity) {
			this.entity = entity;
		}

		public void run() {
			WebServiceUtil.getServiceResponse(nameSpace, methodName, entity,
					202, handler);
		}
	}

	/**
	 * Acts only when IsSuccess is true; optBoolean gives false when it is missing, so a false or
	 * absent flag shows nothing and the form stays open. commit writes the prefill values
	 * synchronously before the history screen opens, and finish closes the form.
	 */
	private void parseInfo(String arg1) {
		try {
			JSONObject jsonObject = new JSONObject(arg1);
			boolean state = jsonObject.optBoolean("IsSuccess");
			if (state) {
				ToastUtil.toastShort(this, "开票成功");
				pre.edit().putString("InvoTaiTou", etTaiTou.getText().toString())
						.putString("InvoEmail", etEmail.getText().toString())
						.putString("InvoSBH", etSBH.getText().toString())
						.commit();
				startActivity(new Intent(this, BillHistoryActivity.class));
				finish();}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
