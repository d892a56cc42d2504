/*
 * Lets a signed-in user file a complaint or suggestion: it fills a spinner with complaint types
 * from a SOAP web service, collects name, phone, description and photos, and posts them as one
 * JSON request. A finishchange or finishbind broadcast starts the type load: getCompName calls
 * getValue with num 1, getRoomArre parses the list, and handler message 1 fills the spinner.
 * Submitting runs clickSubmit, then a permission check, doSubmit, getNull validation, then
 * getValue with num 2 and getRoomArre, which sends 8 or 7. Worker threads report to the main
 * thread only through handler "what" codes, and the shared field result carries the message text.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.ComplaintBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.PolyAccessoriesView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Complaint extends BaseActivity {

	private static final String tag = Complaint.class.getSimpleName();

	/**
	 * Android release string of the device; setUpViewAndData compares it with "2.2".
	 */
	public static final String VERSION_2 = Build.VERSION.RELEASE;

	private LinearLayout ll_photo;

	private TextView txttitle;// 标题

	private EditText edtname, edtphone, edtinfo;

	private CustomerSpinner scomp;

	private RadioButton radcom;

	private RadioButton radpop;

	private RadioButton radpraised;

	private Button btnquiry;

	private ImageButton btnback;

	private ImageButton btnlist;// 查询

	private ImageButton btnmenu;

	private ClientCodeView clientCodeView;

	private String nameSpace;

	private String methodName;

	private String valcity = null;

	/**
	 * Written on worker threads from ErrorMessage in getValue or Message in getRoomArre, then read
	 * on the main thread by handler cases 2, 7, 8 and 20 as dialog title or toast text.
	 */
	private String result = null;

	private Handler handler;

	private ArrayAdapter<String> adapter;

	/**
	 * Replaced whole for each type-list reply; handler case 1 and GetType read it by index, so
	 * spinner positions line up with its order.
	 */
	private List<ComplaintBean> complist;

	/**
	 * Id of the chosen type, sent as ComplaintTypeNumber; it stays empty until the spinner reports
	 * a selection.
	 */
	private String comtype = "";

	private ArrayList<String> listcomp;

	/**
	 * Copies of the StaticBean owner fields, taken in setownerInfo for its delayed runnable.
	 */
	private String cname = null, cphone = null;

	/**
	 * One Intent reused by the list button and clickComplaint; each use overwrites its class,
	 * "type" extra and flags.
	 */
	private Intent intent;

	private TextView txtac;

	private TextView txtsucmail;

	private ProgressBar progres;

	/**
	 * "1" complaint, "2" suggestion, "3" praise; it comes from the launching intent or the radio
	 * handlers, and doSubmit overwrites it before sending.
	 */
	private String type;

	private MyBroadCast MyBroadCast;

	private RadioButton rbTousu;

	private RadioButton rbJianYi;

	private TextView tv_photoline;

	private PolyAccessoriesView polyAccessoriesView;
	private boolean first = true;

	/**
	 * Photos appended in onActivityResult, shown by polyAccessoriesView and Base64-encoded into
	 * PicFiles at submit.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the StaticBean login globals after recreation and marks the user logged in.
		// onSaveInstanceState below writes only userid, phone and name, so the UserToken key is
		// found only if something else put it in the bundle; otherwise the token becomes empty.
		if (savedInstanceState != null) {
			StaticBean.USERID = savedInstanceState.getString("userid");
			StaticBean.PHONE = savedInstanceState.getString("phone");
			StaticBean.NAME = savedInstanceState.getString("name");
			StaticBean.LOGINBOO = true;
			if (savedInstanceState.toString().contains("UserToken")) {
				StaticBean.UserToken = savedInstanceState.getString("UserToken");
			} else {
				StaticBean.UserToken = "";
			}
		}
	}

	@Override
	protected void setUpViewAndData() {
		// On any release other than "2.2", a permit-all StrictMode policy lets blocking work, such
		// as network calls, run on the main thread without being rejected.
		if (!VERSION_2.equals("2.2")) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.complaint);
		type = getIntent().getStringExtra("type");
		findViews();
		// For this filter, MyBroadCast's final else branch handles finishchange and finishbind, so
		// the type list loads only after one of those broadcasts. onDestroy unregisters the
		// receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishchange");
		filter.addAction("finishbind");
		filter.addAction("get_owner_info_success");
		filter.addAction("receiver_not_bind_client_code");
		filter.addAction("service_type_changed");
		MyBroadCast = new MyBroadCast();
		registerReceiver(MyBroadCast, filter);
		// Only "1" and "2" preset the radios and history-button label; any other value keeps the
		// layout defaults and the title set in findViews.
		if ("1".equals(type)) {
			txttitle.setText("我要投诉");
			radcom.setChecked(true);
			radpop.setChecked(false);
			radpraised.setChecked(false);
			btnquiry.setText("投诉历史查询");
			tv_photoline.setVisibility(View.VISIBLE);
			ll_photo.setVisibility(View.VISIBLE);
		} else if ("2".equals(type)) {
			txttitle.setText("我要建议");
			radcom.setChecked(false);
			radpop.setChecked(true);
			radpraised.setChecked(false);
			btnquiry.setText("建议历史查询");
			tv_photoline.setVisibility(View.VISIBLE);
			ll_photo.setVisibility(View.VISIBLE);
		}
		// Built on the main thread; getValue and getRoomArre assume it is already set when their
		// threads send codes. 0 shows the submit progress dialog, 1 fills the spinner, 2 offers
		// client-code binding, 3 means no data or a parse failure, 4 and 5 report invalid input, 7
		// shows the server message, 8 shows it and closes the screen, 20 shows a type-list error.
		handler = new Handler() {

			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 0:

					startProgressDialog("正在提交...");

					break;

				case 1:

					// listcomp is built in complist order, so spinner position n maps back to
					// complist entry n in GetType.
					clientCodeView.setVisibility(View.VISIBLE);

					listcomp = new ArrayList<String>();

					for (int s = 0; s < complist.size(); s++) {

						listcomp.add(complist.get(s).getComplaintType());
					}

					if (listcomp.size() > 0) {

						scomp.setList(listcomp);
						adapter = new ArrayAdapter<String>(Complaint.this,
								R.layout.myspinners, listcomp);
						progres.setVisibility(View.GONE);
						scomp.setVisibility(View.VISIBLE);
						scomp.setAdapter(adapter);
					}
					scomp.setOnItemSelectedListener(new GetType());

					break;

				case 2:
					stopProgressDialog();
					if (!isFinishing()) {
						// The isFinishing check keeps the dialog off a closing window. OK opens
						// BindClientCode with param 1 and CLEAR_TOP, then closes this screen;
						// Cancel only closes it.
						new AlertDialog.Builder(Complaint.this)
								.setTitle(result + "")
								// 设置对话框标题
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												stopProgressDialog();
												Intent intentBing = new Intent(
														Complaint.this,
														BindClientCode.class);
												intentBing.putExtra("param", 1);
												intentBing
														.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intentBing);
												finish();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
					}
					break;

				case 3:

					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Complaint.this, "没有相关的信息！",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;

				case 4:

					Toast.makeText(Complaint.this, "姓名、电话、内容不能为空！",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;

				case 5:

					Toast.makeText(Complaint.this, "手机号码不正确！",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;

				case 6:

					Toast.makeText(Complaint.this, "内容不够详细，工作人员可能无法帮您解决！",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;

				case 7:

					Toast.makeText(Complaint.this, result + "",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;

				case 8:

					Toast.makeText(Complaint.this, result + "",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					finish();

					break;

				case 20:
					clientCodeView.setVisibility(View.VISIBLE);
					// A duration of 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(Complaint.this, result + "", 0).show();
					break;
				}
			}

		};

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("userid", StaticBean.USERID);
		outState.putString("phone", StaticBean.PHONE);
		outState.putString("name", StaticBean.NAME);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the current client code when the user returns from another screen.
		clientCodeView.getCurrentClientCode();
	}

	public void findViews() {

		clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
		// A missing binding shows the bind dialog; the change callback is empty, so a new client
		// code does not reload the type list here.
		clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {

			@Override
			public void onClientCodeNotBind() {
				CommonUtils.showNotBindClientCodeDialog(Complaint.this);
			}

			@Override
			public void onClientCodeChanged(String aNewClientCode) {
				
			}
		});
		scomp = (CustomerSpinner) findViewById(R.id.spinner);
		progres = (ProgressBar) findViewById(R.id.spinners);

		intent = new Intent();
		btnback = (ImageButton) this.findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());

		txttitle = (TextView) this.findViewById(R.id.txtname);
		txttitle.setText(R.string.complaint);
		txtac = (TextView) this.findViewById(R.id.a_c_txt);

		txtsucmail = (TextView) this.findViewById(R.id.txt_retrieve_pwd);

		radpop = (RadioButton) findViewById(R.id.rad_proposal);
		radcom = (RadioButton) findViewById(R.id.rad_complaint);
		radpraised = (RadioButton) findViewById(R.id.rad_Praise);
		edtname = (EditText) findViewById(R.id.edtcompname);
		edtphone = (EditText) findViewById(R.id.edtcompphone);
		edtinfo = (EditText) findViewById(R.id.edtcompinfo);
		btnquiry = (Button) findViewById(R.id.comquiry);

		// edtname and edtphone are found above, and setownerInfo's delayed runnable writes to
		// them.
		setownerInfo();

		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list);
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		btnlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.setClass(Complaint.this, Apply_Complaint.class);
				intent.putExtra("type", "投诉/建议历史查询");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		rbTousu = (RadioButton) findViewById(R.id.rbFemale);
		rbJianYi = (RadioButton) findViewById(R.id.rbMale);

		tv_photoline = (TextView) findViewById(R.id.tv_photoline);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);

		polyAccessoriesView = (PolyAccessoriesView) findViewById(R.id.polyaccessories);

		// Binds the still-empty list at start; any exception is ignored.
		try{
			polyAccessoriesView.bind(accessories);
		}catch(Exception e){}
	}

	private void setownerInfo() {
		cname = StaticBean.NAME;
		cphone = StaticBean.PHONE;
		Handler h = new Handler();
		// Filling the fields 200 ms later lets them show the owner info after layout; null values
		// leave the fields empty.
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				edtname.setText(cname == null ? "" : cname);
				edtphone.setText(cphone == null ? "" : cphone);

			}
		}, 200);
	}

	public void getDataCompName() {
		getCompName();
	}

	/**
	 * Hides the spinner behind the progress bar until handler case 1 swaps them back; cases 3 and
	 * 20 leave the progress bar showing.
	 */
	public void getCompName() {
		scomp.setVisibility(View.GONE);
		progres.setVisibility(View.VISIBLE);
		// The SOAP namespace and method name are set before each call.
		nameSpace = "http://tempuri.org/";
		methodName = "GetComplaintTypeList";

		String userid = StaticBean.USERID;

		// Body sent, e.g. {"userid":"u1","UserToken":"t"}; num 1 routes the reply to type-list
		// parsing.
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userid);
			json.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String complainturl = json.toString();
		getValue(StaticBean.URL, nameSpace, methodName, complainturl, 1);

	}

	/**
	 * Makes the SOAP call on a new thread, with jsonstr as its argument. num selects the path: 1
	 * for the type list, 2 for a submit. Success means IsSuccess equals the string "true".
	 */
	public void getValue(final String url, final String namespace,
			final String methodName, final String jsonstr, final int num) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// The reply is kept local to this thread, so a type list reload cannot
					// replace a submit's reply.
					String valcity = WebServiceUtil.CallWebService(url, namespace,
							methodName, jsonstr);

					// A null reply becomes what 3 for both paths.
					if (valcity == null) {

						handler.sendEmptyMessage(3);

					} else {

						try {

							JSONObject json = new JSONObject(valcity);
							String isSuccess = json.optString("IsSuccess");
							// Set before branching, so even on success result holds ErrorMessage
							// until getRoomArre overwrites it.
							result = json.optString("ErrorMessage");
							// Type-list failure: {"IsSuccess":"false","IsRightUser":"false"} sends
							// 2 (bind dialog); any other IsRightUser value sends 20, which toasts
							// ErrorMessage.
							if (num == 1) {

								if (isSuccess.equals("true")) {

									getRoomArre(valcity, num);
									return;

								} else {
									
									if("false".equals(json.optString("IsRightUser"))){
										handler.sendEmptyMessage(2);
									}else{
									handler.sendEmptyMessage(20);
									}

								}

							} else {

								// A successful submit hands the reply to getRoomArre, which reads
								// State and Message; a failure sends 7 with ErrorMessage.
								if (isSuccess.equals("true")) {

									getRoomArre(valcity, num);

								} else {

									handler.sendEmptyMessage(7);

								}

							}

						} catch (Exception e) {

							System.out.println(e
									+ "-e----------------------------");
							e.printStackTrace();
							// Malformed JSON in either path shows the "no information" toast via
							// what 3.
							handler.sendEmptyMessage(3);
						}

					}

				} catch (Exception e) {
					// Nothing goes to the handler here, so the screen stays as it was, including
					// any progress dialog from what 0.
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Parses a successful reply on a further thread: num 1 builds the type list through SQTUtil,
	 * num 2 reads the submit outcome.
	 */
	public void getRoomArre(final String json, final int num) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				if (num == 1) {

					try {

						complist = new ArrayList<ComplaintBean>();
						complist = SQTUtil.getComplaintTypeList(json);

						// An empty list is treated like no data (what 3), so what 1 always comes
						// with at least one type.
						if (complist.size() > 0) {

							handler.sendEmptyMessage(1);

						} else {

							handler.sendEmptyMessage(3);

						}
					} catch (JSONException e) {

						// A parse error here is only logged; no code is sent and the progress bar
						// stays.
						e.printStackTrace();

					}
				}

				if (num == 2) {

					try {

						// This parses the json argument, the reply getValue passed in for this
						// call.
						JSONObject json1 = new JSONObject(json);
						String state = json1.optString("State");
						result = json1.optString("Message");

						// "true" sends 8, which toasts Message and closes the screen; anything
						// else sends 7, which toasts Message and keeps the form.
						if (state.equals("true")) {

							handler.sendEmptyMessage(8);

						} else {

							handler.sendEmptyMessage(7);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		}).start();
	}

	class ClickBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Hides the soft keyboard for the focused window before closing, so it does not
			// linger.
			if (getCurrentFocus() != null) {

				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}

			Complaint.this.finish();

		}

	}

	// 选择类别
	class GetType implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes complist directly, which depends on listcomp having been built
			// in the same order.
			comtype = complist.get(position).getComplaintTypeId();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * The View parameter fits Android's signature for click handlers named in a layout; each
	 * handler sets the radio trio, the history label and type.
	 */
	public void getComplaint(View v) {
		radcom.setChecked(true);
		radpop.setChecked(false);
		radpraised.setChecked(false);
		btnquiry.setText("投诉历史查询");
		type = "1";
	}

	public void getProposal(View v) {
		radcom.setChecked(false);
		radpop.setChecked(true);
		radpraised.setChecked(false);
		btnquiry.setText("建议历史查询");
		type = "2";
	}

	/**
	 * "3" never reaches the server through submit: getNull needs rbTousu or rbJianYi checked, and
	 * doSubmit then sets type to "1" or "2".
	 */
	public void getPraise(View v) {
		radcom.setChecked(false);
		radpop.setChecked(false);
		radpraised.setChecked(true);
		btnquiry.setText("表扬历史查询");
		type = "3";
	}

	public void clickSubmit(View v) {
		if (!CommonUtils.onClickPre()) {
			return;
		}
		// Checks codes "10" and "08" for the current client number; a denial toasts the current
		// title, e.g. "我要投诉", and an approval runs doSubmit.
		CommonUtils.checkMenuPermission(Complaint.this, "10", "08", new CommonUtils.OnCheckPermissionListener() {
			
			@Override
			public void onPermissionDeny() {
				ToastUtil.toastLong(getApplicationContext(),
						"抱歉，当前客户号没有" + txttitle.getText().toString() + "功能");
			}
			
			@Override
			public void onPermissionAccess() {
				doSubmit();
			}
		});
	}

	private void doSubmit() {
		// Validation runs on the main thread; only valid input starts the worker thread.
		if (getNull()) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
					String nameSpace = "http://tempuri.org/";
					String methodName = "CreateComplaintBill";

					String userid = StaticBean.USERID;

					JSONArray array = new JSONArray();
					// Each photo path is Base64-encoded in the order it was added, becoming one
					// PicFiles entry.
					if (accessories != null && accessories.size() > 0) {

						for (int i = 0; i < accessories.size(); i++) {
							array.put(CommonUtils.getBase64(accessories.get(i).getFileUrl()));
						}
					}

					JSONObject json = new JSONObject();
					try {
						json.put("userid", userid);
						json.put("UserToken", StaticBean.UserToken);
						if (rbTousu.isChecked()) {
							type = "1";
						} else if (rbJianYi.isChecked()) {
							type = "2";
						}
						// Body sent, e.g.
						// {"userid":"u1","UserToken":"t","TypeID":"1","ComplaintTypeNumber":"","ContactName":"…","Phone":"…","Description":"…","PicFiles":[]}.
						json.put("TypeID", type);
						json.put("ComplaintTypeNumber", comtype);
						json.put("ContactName", edtname.getText().toString());
						json.put("Phone", edtphone.getText().toString());
						json.put("Description", edtinfo.getText().toString());

						json.put("PicFiles", array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String complainturl = json.toString();
					getValue(StaticBean.URL, nameSpace, methodName,
							complainturl, 2);
				}

			}).start();

		}
	}

	/**
	 * Returns true only for valid input, checked in order: any blank trimmed field sends 4, no
	 * category shows a toast, and a phone shorter than 11 characters sends 5. Only length is
	 * checked, so "1380013800" (10) fails and any 11 characters pass.
	 */
	public boolean getNull() {

		String name = edtname.getText().toString().trim();
		String phone = edtphone.getText().toString().trim();
		String info = edtinfo.getText().toString().trim();
		if (name.equals("") || phone.equals("") || info.equals("")) {
			handler.sendEmptyMessage(4);
			return false;
		}
		if (!(rbTousu.isChecked()) && !(rbJianYi.isChecked())) {
			ToastUtil.toastShort(this, "请选择类别");
			return false;
		}

		if (phone.length() < 11) {
			handler.sendEmptyMessage(5);
			return false;
		}

		return true;
	}

	public void setNull() {
		edtinfo.setText("");
		edtname.setText("");
		edtphone.setText("");
	}

	/**
	 * The history label, e.g. "投诉历史查询", becomes the "type" extra; the radio handlers change it.
	 */
	public void clickComplaint(View view) {
		intent.setClass(this, Apply_Complaint.class);
		intent.putExtra("type", btnquiry.getText().toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("receiver_not_bind_client_code"
					.equals(intent.getAction())) {
				CommonUtils.showNotBindClientCodeDialog(Complaint.this);
			} else if ("get_owner_info_success"
					.equals(intent.getAction())) {
				setownerInfo();
			} else if ("service_type_changed"
					.equals(intent.getAction())) {
				
			} else {
				// Reached for finishchange and finishbind and reloads the type list;
				// service_type_changed does nothing.
				getDataCompName();
			}
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks add nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = "";
		// 1: picked from gallery, 2: taken with the camera
		switch (requestCode) {
		// Gallery results are resolved to a temp-file path from data; camera results use the
		// shared CommonUtils.theLarge path.
		case 1:
			path = CommonUtils.getUploadTempFile(this, data);
			break;
		case 2:
			path = CommonUtils.theLarge;
			break;
		}
		try {
			if (!TextUtils.isEmpty(path)) {
				Log.i("path", path);
				File file = new File(path);
				if (file.exists()) {
					Accessory a = new Accessory();
					// Text after the last "/", e.g. "/sdcard/a/b.jpg" gives "b.jpg"; with no
					// slash, lastIndexOf gives -1 and the whole path is kept.
					String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
					a.setFileUrl(path);
					a.setFileSize(file.length());
					a.setFileName(fileName);
					accessories.add(a);
				}
			}
			// Rebinds the whole list so the new photo shows; a missing file adds nothing, and any
			// exception is ignored.
			if(accessories != null && accessories.size() > 0){
				Log.i("size", String.valueOf(accessories.size()));
				polyAccessoriesView.bind(accessories);
			}

		} catch (Exception e) {
		}
	}
}
