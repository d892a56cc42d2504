/*
 * Lists the user's client codes and sets the chosen one as the default. getData shows a progress
 * dialog and fetches the list through getValue on a worker thread; the handler then binds it to
 * the list, or reports an empty list or an error. Tapping an item calls setdefaultcode, which
 * saves the choice on the server and updates StaticBean and stored settings. It then loads the
 * common menu and finishes with result code 1 and a "finishchange" broadcast. Worker threads pass
 * data to the handler through the fields lists and result, and every handler message first stops
 * the progress dialog.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.YJClientCodeAdapter;
import com.mitevia.jzsq.bean.ClientCodeBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YJClientCodeList extends BaseActivity {

	private static final String tag = YJClientCodeList.class.getSimpleName();
	private ImageButton btnback;
	private TextView txttitle;
	private RelativeLayout rl_title;
	private ListView listview;
	/**
	 * Replaced with a new list by getValue on a worker thread, then handed to the adapter when the
	 * handler receives message 1.
	 */
	private List<ClientCodeBean> lists;
	private YJClientCodeAdapter adapter;
	private String nameSpace, methodName;
	/**
	 * The item last tapped; setdefaultcode's worker reads its name and phone when the server
	 * accepts the choice.
	 */
	private ClientCodeBean clientCodeBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// Layout first, then views, then listeners, since setlisteners needs the list view that
		// initviews finds.
		setContentView(R.layout.yjlist);
		// 初始化加载控件
		initviews();

		// 监听事件设置
		setlisteners();

		// 数据加载
		getData();
	}

	private void setlisteners() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes the adapter's own list, and the adapter exists only after
				// message 1 has bound it.
				clientCodeBean = adapter.list.get(position);
				String clientCodewithCommunity = clientCodeBean.getClientCodeWithCommunity();
				// Strips the client code plus three separator characters from the front and one
				// character from the end, as the other pickers do; e.g. "A1  (Park)" leaves "Park".
				String title = clientCodewithCommunity.substring(clientCodeBean.getClientCode().length() + 3, clientCodewithCommunity.length() - 1);
				String clientcode = clientCodeBean.getClientCode();
				setdefaultcode(title, clientcode);
			}
		});
	}

	/**
	 * 设置默认客户号
	 * 
	 * @param title
	 * @param clientcode
	 */
	protected void setdefaultcode(final String title, final String clientcode) {
		// The dialog is closed by whichever handler message arrives next; a null reply or a parse
		// exception sends message 3 with a generic error.
		startProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String userid = StaticBean.USERID;
					JSONObject body = new JSONObject();
					try {
						body.put("UserId", userid);
						body.put("UserToken", StaticBean.UserToken);
						body.put("ClientCode", clientcode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String reqb = body.toString();
					// Sends UserId, UserToken and the tapped ClientCode; a null reply becomes
					// message 3 with a generic error.
					String valcity = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "SetDefaultClientCodeV2", reqb);
					String bluetoothAddress = CommonUtils.getBluetoothAddress(getApplicationContext());
					if (valcity == null) {
						result = "请求失败，请稍后重试";
						handler.sendEmptyMessage(3);
					} else {
						JSONObject json;
						try {
							json = new JSONObject(valcity);
							String data = json.optString("IsSuccess");
							String message = json.optString("ErrorMessage");
							String clientcode = json.optString("ClientCodeToShow");
							if (data.equals("true")) {
								StaticBean.TITLE = title;
								StaticBean.NAME = clientCodeBean.getName();
								StaticBean.PHONE = clientCodeBean.getPhone();
								// Built from two reply fields; for example, PeopleType "1" and
								// PeopleID "42" give "-b&-1-42-", which is stored through
								// setBleEKeyString.
								StaticBean.EKey = "-b&-" + json.optString("PeopleType") + "-" + json.optString("PeopleID") + "-";
								CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);
								SQTUtil.parseServiceTypeInfo(getApplicationContext(), valcity);
								// optInt yields 0 when CommunityID is missing or not a number, so
								// the stored community id is then 0.
								CommonUtils.setClientCodeCommunityInfo(getApplicationContext(), new IdNameBean(json.optInt("CommunityID"), json.optString("CommunityName")));
								Message msg = handler.obtainMessage();
								msg.what = 4;
								// The title travels in msg.obj; message 4 uses it as the
								// "community" extra.
								msg.obj = title;
								handler.sendMessage(msg);
							} else {
								// Message 3 shows the field result, so it is set to this reply's
								// ErrorMessage first.
								result = message;
								handler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							e.printStackTrace();
							result = "请求失败，请稍后重试";
							handler.sendEmptyMessage(3);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread;
	 * stopping the dialog first means message 0 stops and then restarts it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case 0:
				startProgressDialog();
				break;
			case 1:
				adapter = new YJClientCodeAdapter(YJClientCodeList.this, lists);
				listview.setAdapter(adapter);
				break;
			case 2:
				Toast.makeText(YJClientCodeList.this, "没有相关的咨询信息！",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				// A message containing the residency-verification phrase opens the bind dialog
				// instead of a toast.
				if (result.contains("请先进行住户认证")) {
					CommonUtils.showNotBindClientCodeDialog(YJClientCodeList.this);
				} else {
					Toast.makeText(YJClientCodeList.this, ""
							+ result, Toast.LENGTH_LONG).show();
				}
				break;
			case 4:
				if (msg.obj != null) {
					final String community = msg.obj.toString();
					// The result, broadcast and finish wait for the menu-load callback; the same
					// Intent serves as the result data and, after its action is set, as the
					// broadcast.
					CommonUtils.getCommonMenu(YJClientCodeList.this,
							new CommonUtils.OnMenuLoadCompletedListener() {
								@Override
								public void onMenuLoadCompleted() {
									Intent data = new Intent();
									data.putExtra("community", community);
									setResult(1, data);
									data.setAction("finishchange");
									sendBroadcast(data);
									finish();
								}
							});
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Written only by getValue; setdefaultcode and getUserInfo use local variables of the same
	 * name.
	 */
	private String valcity = null;
	/**
	 * Written on worker threads just before message 3 is sent and read by the handler in case 3.
	 */
	private String result = null;


	/**
	 * 获取客户号列表
	 */
	private void getData() {
		// Message 0 is sent from its own thread, while getValue starts another, and the two
		// threads are not ordered against each other.
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}).start();
		nameSpace = "http://tempuri.org/";
		methodName = "GetUserClientCodeList";
		String userid = StaticBean.USERID;

		JSONObject body = new JSONObject();
		try {
			body.put("userid", userid);
			body.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String reqb = body.toString();

		getValue(StaticBean.URL, nameSpace, methodName, reqb, 1);
	}

	/**
	 * num chooses how a successful reply is parsed; only 1 is handled, so for other values a
	 * success sends no message.
	 */
	public void getValue(final String urls, final String nameSpaces,
			final String methodNames, final String reqb, final int num) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					valcity = WebServiceUtil.CallWebService(urls, nameSpaces,
							methodNames, reqb);

					// Log.e rejects a null message, so the reply is passed through String.valueOf.
					Log.e("cyx", String.valueOf(valcity));

					if (valcity == null) {
						result = "请求失败，请稍后重试";
						handler.sendEmptyMessage(3);
					} else {
						JSONObject json = null;
						try {
							json = new JSONObject(valcity);
							String data = json.optString("IsSuccess");
							// Set before the success check so that case 3 shows the server's
							// ErrorMessage on failure.
							result = json.optString("ErrorMessage");
							if (data.equals("true")) {

								if (num == 1) {
									lists = new ArrayList<ClientCodeBean>();
									JSONArray jsonarray = json
											.getJSONArray("ClientCodes");
									if (lists.size() > 0) {
										lists.clear();
									}
									// Missing string fields become "", missing booleans false and
									// missing ints 0; a non-object element yields null, and the
									// exception this causes is caught below.
									for (int i = 0; i < jsonarray.length(); i++) {
										JSONObject statisticsJSON = jsonarray
												.optJSONObject(i);
										ClientCodeBean comt = new ClientCodeBean();
										comt.setClientCode(statisticsJSON
												.optString("ClientCodeToShow"));
										comt.setName(statisticsJSON
												.optString("Name"));
										comt.setPhone(statisticsJSON
												.optString("Phone"));
										comt.setIDNumber(statisticsJSON
												.optString("IDNumber"));
										comt.setCommunityName(statisticsJSON
												.optString("CommunityName"));
										comt.setClientCodeWithCommunity(statisticsJSON
												.optString("ClientCodeWithCommunity"));
										comt.setIsCurrent(statisticsJSON
												.optBoolean("IsCurrent"));
										comt.setPropertyCompanyID(statisticsJSON
												.optInt("PropertyCompanyID"));
										lists.add(comt);
									}
									// An empty ClientCodes array gives message 2 rather than an
									// empty list.
									if (lists == null || lists.size() <= 0) {
										handler.sendEmptyMessage(2);
									} else {
										handler.sendEmptyMessage(1);

									}
								}
							} else {
								handler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");

							e.printStackTrace();
							// This also covers a reply without a ClientCodes array, since
							// getJSONArray throws then.
							result = "请求失败，请稍后重试";
							handler.sendEmptyMessage(3);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * 加载控件
	 */
	private void initviews() {
		// Sets the title, the back button that finishes the activity, and the list view; rl_title
		// is only looked up.
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("切换客户号");
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);

	}

	@Override
	protected void onDestroy() {
		// The dialog is stopped before super so that it does not outlive the activity.
		stopProgressDialog();
		super.onDestroy();
	}

	/**
	 * 获取下户主的户主信息
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String userid = StaticBean.USERID;
					JSONObject body = new JSONObject();
					try {
						body.put("userid", userid);
						body.put("UserToken", StaticBean.UserToken);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					String reqb = body.toString();
					String valcity = WebServiceUtil.CallWebService(
							StaticBean.URL, "http://tempuri.org/",
							"GetOwnerInfo", reqb);
					Log.i("cyx", valcity);
					if (valcity == null) {
					} else {
						JSONObject json;
						try {
							json = new JSONObject(valcity);
							String data = json.optString("IsSuccess");
							String message = json.optString("ErrorMessage");
							if (data.equals("true")) {
								JSONObject user = new JSONObject(valcity);
								StaticBean.NAME = user.optString("FullName");
								StaticBean.PHONE = user.optString("PhoneNumber");
								StaticBean.TITLE = user.optString("CommunityName");
								// Defaults to false when the reply has no IsCompanyMember field.
								StaticBean.IsCompanyMember = user.optBoolean("IsCompanyMember", false);
								Intent intent = new Intent();
								intent.setAction("get_owner_info_success");
								sendBroadcast(intent);
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");

							e.printStackTrace();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
