/*
 * Runs a registration screen that loads a three-level city, area and community picker from a web
 * service and then submits the entered account details. Each request goes through getValue, which
 * calls the service on a background thread and hands the reply to getCity. getCity parses the
 * reply on another thread and posts an integer code to the UI-thread Handler, and that code
 * decides what the screen shows. Choosing a city starts the area request, and choosing an area
 * starts the community request. The chosen ids are kept in fields and read when the user taps
 * register; clickRegister and checkPwd validate the input before sending UserRegister. A
 * successful reply opens LoginActivity with the entered name and password.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.CityBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.AreaUtil;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommUtil;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.CustomerSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivity {

	private ImageButton btnback;
	/**
	 * The fields map to the request keys: names to UserName, name to FullName, moblie to
	 * PhoneNumber, id to IDNumber, email to Email, pwd to Password; afpwd is only compared with
	 * pwd.
	 */
	private EditText names, name, moblie, id, pwd, afpwd,email;
	private TextView txttopleft, txttitle;
	private CustomProgressDialog progressDialog = null;
	private JSONObject params;
	private CustomerSpinner spinnercity, spinnerarea, spinnercommunity;
	/**
	 * Background threads in getCity assign these lists, and they are read on the UI thread. A
	 * spinner position indexes the matching bean list because each name list is built in the same
	 * order.
	 */
	private List<CityBean> citylist, arealist, commlist;
	private ArrayList<String> listcity, listarea, listcomm;
	private ArrayAdapter<String> adaptercity, adapterarea, adaptercomm;
	private Handler handler;
	private ProgressBar progress1, progress2, progress3;
	/**
	 * nameSpace and methodName are overwritten before every request. getValue receives them as
	 * final copies, so a later overwrite does not change a request that has already started.
	 */
	private String valcity = null, valarea = null, valcommunity = null,
			nameSpace, methodName;
	/**
	 * These hold the ids sent on submit and stay 0 until a selection is made. Messages 5 and 6
	 * reset areaid and commid to 0 when no list exists for the level.
	 */
	private int cityid = 0, areaid = 0, commid = 0;
	private TextView txtarea, txtcomm;
	private LinearLayout layarea, laycomm;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	protected void setUpViewAndData() {
		// Unless the version string in StaticBean matches, the thread policy is relaxed to permit
		// all operations.
		if (!StaticBean.VERSION_2.equals("2.2")) {
			// 设置访问策略(设置解决 访问异常问题)
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.register);
		findViews();
		// The Handler is created on the UI thread, so every case runs there. Codes 1–3 fill the
		// spinners, 4 means no reply, 5 and 6 hide empty levels, 7–14 and 20 are validation
		// errors, 15 opens the progress dialog, and 16 and 17 end a submit.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// 异常
					Toast.makeText(Register.this, "账号和密码不能为空！",
							Toast.LENGTH_LONG).show();
					break;
				case 1:// 获取城市数据
					// Names are added in citylist order, so position n in the spinner is
					// citylist.get(n) in GetCity.
					listcity = new ArrayList<String>();
					for (int w = 0; w < citylist.size(); w++) {
						listcity.add(citylist.get(w).getCityname());
					}
					// 数据填充
					spinnercity.setList(listcity);
					adaptercity = new ArrayAdapter<String>(Register.this,
							R.layout.myspinner, listcity);
					spinnercity.setAdapter(adaptercity);
					progress1.setVisibility(View.GONE);
					spinnercity.setVisibility(View.VISIBLE);
					// The listener is attached only after the adapter is set, so its position
					// always refers to the fresh citylist.
					spinnercity
							.setOnItemSelectedListener(new GetCity());
					break;
				case 2:// 获取地区数据
					listarea = new ArrayList<String>();
					for (int w = 0; w < arealist.size(); w++) {
						listarea.add(arealist.get(w).getAreaname());
					}
					// 数据填充
					spinnerarea.setList(listarea);
					adapterarea = new ArrayAdapter<String>(Register.this,
							R.layout.myspinner, listarea);
					spinnerarea.setAdapter(adapterarea);
					progress2.setVisibility(View.GONE);
					spinnerarea.setVisibility(View.VISIBLE);
					spinnerarea
							.setOnItemSelectedListener(new GetArea());
					break;
				case 3:// 获取小区数据
					listcomm = new ArrayList<String>();
					for (int w = 0; w < commlist.size(); w++) {
						listcomm.add(commlist.get(w).getCommunityname());
					}
					// 数据填充
					spinnercommunity.setList(listcomm);
					adaptercomm = new ArrayAdapter<String>(Register.this,
							R.layout.myspinner, listcomm);
					spinnercommunity.setAdapter(adaptercomm);
					// The community label and row are shown again here because message 6 may have
					// hidden them for an earlier area.
					txtcomm.setVisibility(View.VISIBLE);
					laycomm.setVisibility(View.VISIBLE);
					progress3.setVisibility(View.GONE);
					spinnercommunity.setVisibility(View.VISIBLE);
					spinnercommunity
							.setOnItemSelectedListener(new GetCommunitys());
					break;
				case 4:
					// 没有数据
					Toast.makeText(Register.this, "没有数据", Toast.LENGTH_LONG)
							.show();
					break;
				case 5:
					// 没有数据
					txtarea.setVisibility(View.GONE);
					layarea.setVisibility(View.GONE);
					txtcomm.setVisibility(View.GONE);
					laycomm.setVisibility(View.GONE);
					areaid = 0;
					commid = 0;
					break;
				case 6:
					// 没有数据
					txtcomm.setVisibility(View.GONE);
					laycomm.setVisibility(View.GONE);
					commid = 0;
					break;
				case 7:
					// 异常
					Toast.makeText(Register.this, "您的资料还没填写完整",
							Toast.LENGTH_LONG).show();
					break;
				case 8:
					// 异常
					Toast.makeText(Register.this, "您输入的用户名不规范",
							Toast.LENGTH_LONG).show();
					break;
				case 9:
					// 异常
					Toast.makeText(Register.this, "您输入的手机号码不正确",
							Toast.LENGTH_LONG).show();
					break;
				case 10:
					// 异常
					Toast.makeText(Register.this, "您输入的邮箱不正确",
							Toast.LENGTH_LONG).show();
					break;
				case 11:
					// 异常
					Toast.makeText(Register.this, "您输入的密码长度不规范",
							Toast.LENGTH_LONG).show();
					break;
				case 12:
					// 异常
					Toast.makeText(Register.this, "您输入的密码不规范",
							Toast.LENGTH_LONG).show();
					break;
				case 13:
					// 异常
					Toast.makeText(Register.this, "两次密码不一致",
							Toast.LENGTH_LONG).show();
					break;
				case 14:
					// 异常
					Toast.makeText(Register.this, "您输入的身份证号不正确",
							Toast.LENGTH_LONG).show();
					break;
				case 15:
					// 提交中
					startProgressDialog("正在提交...");
					break;
				case 16:
					// 异常
					stopProgressDialog();
					// values holds the server's ErrorMessage, which getRegistr stores on a
					// background thread before it posts this code.
					Toast.makeText(Register.this, "" + values, Toast.LENGTH_LONG)
							.show();
					break;
				case 17:// 注册成功
					stopProgressDialog();
					Toast.makeText(Register.this, "恭喜您，注册成功",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					// The entered user name and password go to LoginActivity as extras.
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginActivity,
					// and finish() closes this screen.
					LoginActivity.login = 1;
					intent.setClass(Register.this, LoginActivity.class);
					intent.putExtra("name", names.getText()
							.toString());
					intent.putExtra("pwd", pwd.getText().toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					break;
				case 20:
					// 手机号和邮箱必填一项
					Toast.makeText(Register.this, "手机号和邮箱必填一项", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		};
		// The first load must start after the Handler is assigned, because its background thread
		// posts to the handler field.
		GetCity();
	}

	/**
	 * A null body with flag 1 routes the reply to city parsing in getCity.
	 */
	private void GetCity(){
		nameSpace = "http://tempuri.org/";
		methodName = "GetCityList";
		getValue(StaticBean.URL,nameSpace,methodName, null, 1);
	}
	
	/** 控件处理 **/
	public void findViews() {
		names = (EditText) this.findViewById(R.id.edtnames);
		name = (EditText) this.findViewById(R.id.edtname);
		moblie = (EditText) this.findViewById(R.id.edtmobile);
		id = (EditText) this.findViewById(R.id.edtid);
		email = (EditText) this.findViewById(R.id.edtmail);
		pwd = (EditText) this.findViewById(R.id.edtpwd);
		afpwd = (EditText) this.findViewById(R.id.edtafpwd);
		// Only ACTION_DOWN triggers the submit, so one Enter press runs clickRegister once and not
		// again on key-up. Returning true consumes the event.
		afpwd.setOnKeyListener(new View.OnKeyListener() {// 输入完后按键盘上的enter可以触发点击按钮事件
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (KeyEvent.KEYCODE_ENTER == keyCode
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							clickRegister(v);
							return true;
						}
						return false;
					}
				});

		spinnercity = (CustomerSpinner) this.findViewById(R.id.spinnercity);
		spinnerarea = (CustomerSpinner) this.findViewById(R.id.spinnerarea);
		spinnercommunity = (CustomerSpinner) this
				.findViewById(R.id.spinnercommunity);

		txtarea = (TextView) this.findViewById(R.id.txt_area_community);
		txtcomm = (TextView) this.findViewById(R.id.txt_community_area);
		layarea = (LinearLayout) this.findViewById(R.id.layarea);
		laycomm = (LinearLayout) this.findViewById(R.id.laycommunity);

		btnback = (ImageButton) this.findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) this.findViewById(R.id.txtname);
		txttitle.setText(R.string.register);
		// These bars stand in for each spinner while its list is loading, and the Handler swaps
		// them back.
		progress1 = (ProgressBar) this.findViewById(R.id.spinnerpuiry1);
		progress2 = (ProgressBar) this.findViewById(R.id.spinnerpuiry2);
		progress3 = (ProgressBar) this.findViewById(R.id.spinnerpuiry3);
	}

	/*
	 * 获取数据
	 */
	public void getValue(final String url,final String space, final String method,final String body,
			final int num) {
		// Runs the web service call off the UI thread. The reply is passed to getCity and a null
		// reply posts message 4.
		new Thread(new Runnable() {
			public void run() {
				try {
					// If the call throws, the exception is only printed and no message is posted.
					String reply = WebServiceUtil.CallWebService(url, space, method,
							body);
					// 判断是否有数据值
					if (reply != null) {
						getCity(reply, num);
					} else {
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 返回数据值
	 * 
	 * @param json
	 * @param flag
	 */
	public void getCity(final String json, final int flag) {
		// Flags 1–3 parse the json argument. Flag 4 passes json on
		// to getRegistr. A JSONException here is printed and no message is sent.
		new Thread(new Runnable() {
			public void run() {
				try {
					// Flag 1 posts 1 or, for an empty list, 5. Flag 2 posts 2 or 5, so an empty
					// area list also hides the community row. Flag 3 posts 3 or 6.
					switch (flag) {
					case 1:
						citylist = new ArrayList<CityBean>();
						citylist = SQTUtil.getCity(json);
						if (citylist.size() > 0) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(5);
						}
						break;
					case 2:
						arealist = new ArrayList<CityBean>();
						arealist = AreaUtil.getCity(json);
						if (arealist.size() > 0) {
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(5);
						}
						break;
					case 3:
						commlist = new ArrayList<CityBean>();
						commlist = CommUtil.getCity(json);
						if (commlist.size() > 0) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(6);
						}
						break;
					case 4:
						getRegistr(json);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * Both are written on the worker thread in getRegistr; values is then read by Handler case 16.
	 */
	String suc=null;
	String values=null;
	/**
	 * 注册
	 * 
	 * @param json
	 */
	public void getRegistr(final String json) {
		// getValue only forwards non-null replies, so the registration reply is parsed whenever it
		// arrives.
		if (json != null) {
			try {
				// 返回JSON对象
				JSONObject objs = new JSONObject(json);
				// 获取反馈信息
				suc=objs.optString("IsSuccess");
				values = objs.optString("ErrorMessage");
				// Only the text "true" counts as success. For example, {"IsSuccess":true} gives
				// "true" and posts 17. A missing key makes optString return "", which posts 16
				// with the ErrorMessage.
				if(suc.equals("true")){
					handler.sendEmptyMessage(17);
				}else{
					handler.sendEmptyMessage(16);
				}
			} catch (Exception e) {
				// A parse failure is reported as a failed registration (16), which closes the
				// progress dialog started by message 15.
				System.out.println(e+"-e----------------------------");
				// 解析数据异常
				e.printStackTrace();
				handler.sendEmptyMessage(16);
			}
		}
	}

	/** 注册按钮点击 **/
	public void clickRegister(View view) {
		String netname = names.getText().toString(), realname = name.getText()
				.toString(), mobile = moblie.getText().toString(), ids = id
				.getText().toString(),mail= email.getText().toString(), pwds = pwd.getText().toString(), affpwd = afpwd
				.getText().toString();

		// The selection ids are copied at click time, so a selection that changes later does not
		// alter this submit.
		int city = cityid, area = areaid, comm = commid;
		// User name, real name, password and confirmation are required. Mobile and email are each
		// optional, but one of them must be given (code 20).
		if (netname.equals("") || realname.equals("") || pwds.equals("")
				|| affpwd.equals("")) {
			handler.sendEmptyMessage(7);
		} else {
			if(mobile.equals("")&&mail.equals("")){
				//手机号和邮箱都为空
				handler.sendEmptyMessage(20);
			}else{
				CheckUtil cu = new CheckUtil();
				// 验证用户名
				if (cu.checkName(netname)) {
					if (!mobile.equals("")) {
						if (cu.checkMobileNO(mobile) == true) {// 验证手机号码
							if (!ids.equals("")) {// 如果身份证不为空
									// An ID number is rejected only when both checkId and checkIds
									// fail, so it passes if either check accepts it.
									if (!cu.checkId(ids)
											&& !cu.checkIds(ids)) {// 验证身份证号码
										handler.sendEmptyMessage(14);
									} else {
										// 如果有填写email则验证
										if (!mail.equals("")) {
											if (CheckUtil.checkEmail(mail)) {
												checkPwd(netname, realname,
														mobile, ids, mail, pwds,
														affpwd, city, area,
														comm);
											} else {
												// 邮箱不正确
												handler.sendEmptyMessage(10);
											}
										} else {
											// 如果邮箱为空
											checkPwd(netname, realname, mobile,
													ids, mail, pwds, affpwd, city,
													area, comm);
										}
									}
							} else {//如果身份证号为空
								// 如果有填写email则验证
								if (!mail.equals("")) {
									if (CheckUtil.checkEmail(mail)) {
										checkPwd(netname, realname, mobile,
												ids,mail, pwds, affpwd, city, area,
												comm);
									} else {
										// 邮箱不正确
										handler.sendEmptyMessage(10);
									}
								} else {
									// 如果邮箱为空
									checkPwd(netname, realname, mobile, ids,mail, pwds,
											affpwd, city, area, comm);
								}
							}
						} else {
							// 手机号码不正确
							handler.sendEmptyMessage(9);
						}
					}else{
						//如果手机号码为空
						if (!ids.equals("")) {// 如果身份证不为空
							// This is the same ID-then-email sequence as in the mobile branch,
							// used when no mobile was entered.
							if (!cu.checkId(ids)
									&& !cu.checkIds(ids)) {// 验证身份证号码
								handler.sendEmptyMessage(14);
							} else {
								// 如果有填写email则验证
								if (!mail.equals("")) {
									if (CheckUtil.checkEmail(mail)) {
										checkPwd(netname, realname,
												mobile, ids, mail, pwds,
												affpwd, city, area,
												comm);
									} else {
										// 邮箱不正确
										handler.sendEmptyMessage(10);
									}
								} else {
									// 如果邮箱为空
									checkPwd(netname, realname, mobile,
											ids,mail, pwds, affpwd, city,
											area, comm);
								}
							}
					} else {//如果身份证号为空
						// 如果有填写email则验证
						if (!mail.equals("")) {
							if (CheckUtil.checkEmail(mail)) {
								checkPwd(netname, realname,
										mobile, ids, mail, pwds,
										affpwd, city, area,
										comm);
							} else {
								// 邮箱不正确
								handler.sendEmptyMessage(10);
							}
						} else {
							// 如果邮箱为空
							checkPwd(netname, realname, mobile, ids, mail,pwds,
									affpwd, city, area, comm);
						}
					}
					}
				} else {
					// 用户名不规范
					handler.sendEmptyMessage(8);
				}
			}
		}
	}

	/**
	 * 验证密码
	 * 
	 * @param names
	 * @param realname
	 * @param mobile
	 * @param ids
	 * @param mail
	 * @param pwd
	 * @param afpwd
	 * @param city
	 * @param area
	 * @param comm
	 */
	public void checkPwd(String names, String realname, String mobile,
			String ids, String mail,String pwd, String afpwd, int city, int area, int comm) {
		CheckUtil cu = new CheckUtil();
		// Accepts lengths 6 to 16 inclusive. For example, "abc12" (5 characters) posts 11, and
		// "abcdef" (6 characters) continues.
		if (pwd.length() > 5 && pwd.length() < 17) {
			// The password goes through the same checkName rule as the user name, and a failure
			// posts 12.
			if (cu.checkName(pwd)) {
				if (afpwd.equals(pwd)) {
					// 显示提交进度
					handler.sendEmptyMessage(15);
					// 提交信息
					JSONObject params = new JSONObject();
					try {
						params.put("UserName", names);
						params.put("Password", pwd);
						params.put("FullName", realname);
						params.put("PhoneNumber", mobile);
						params.put("IDNumber", ids);
						params.put("Email", mail);
						params.put("CityId", city);
						params.put("AreaId", area);
						params.put("CommunityId", comm);
						params.put("DeviceType", 3);
						final String json = params.toString();
						// This thread only sets the method fields and calls getValue, which starts
						// its own thread. Flag 4 sends the reply to getRegistr.
						new Thread(new Runnable() {
							public void run() {
								nameSpace = "http://tempuri.org/";
								methodName = "UserRegister";
								getValue(StaticBean.URL,nameSpace,methodName, json, 4);
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 两次密码不一致
					handler.sendEmptyMessage(13);
				}
			} else {
				// 密码不规范
				handler.sendEmptyMessage(12);
			}
		} else {
			// 密码长度不规范
			handler.sendEmptyMessage(11);
		}
	}

	/** 退回点击事件 **/
	class ClickBack implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Picking a city hides the area spinner and shows its progress bar while that city's areas
	 * load.
	 */
	class GetCity implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			spinnerarea.setVisibility(View.GONE);
			progress2.setVisibility(View.VISIBLE);
			cityid = 0;
			// The id is stored as an int for the submit. The same id text builds the body, so id
			// "12" sends {"CityId":12}.
			cityid = Integer.parseInt(citylist.get(position).getCityid()
					.toString());
			nameSpace = "http://tempuri.org/";
			methodName = "GetAreaList";
			String str = "{\"CityId\":"
					+ citylist.get(position).getCityid().toString() + "}";
			getValue(StaticBean.URL,nameSpace,methodName, str, 2);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	class GetArea implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Picking an area hides the community spinner and loads that area's communities with
			// the body {"AreaId":<id>}.
			spinnercommunity.setVisibility(View.GONE);
			progress3.setVisibility(View.VISIBLE);
			areaid = 0;
			areaid = Integer.parseInt(arealist.get(position).getAreaid()
					.toString());
			nameSpace = "http://tempuri.org/";
			methodName = "GetCommunityList";
			String str = "{\"AreaId\":"
					+ arealist.get(position).getAreaid().toString() + "}";
			getValue(StaticBean.URL,nameSpace,methodName, str, 3);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	class GetCommunitys implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// A community is the last level, so selecting one only records its id for the submit
			// and loads nothing.
			commid = 0;
			commid = Integer.parseInt(commlist.get(position).getCommunityid()
					.toString());
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/** 关闭进度框并销毁 **/
	protected void onDestroy() {
		// Closes any dialog opened by message 15 before the activity is torn down.
		stopProgressDialog();
		super.onDestroy();
	}
}
