/*
 * Shows the user's current client code and lets them switch to another one. Construction inflates
 * the layout and starts a worker that asks the web service for the current code, plus a second
 * worker for owner details when StaticBean.NAME is empty. Tapping the row fetches the code list,
 * and the handler turns it into a picker dialog. Picking an entry posts the new default code,
 * writes the chosen bean's details into StaticBean, then refreshes the text and owner info and
 * broadcasts "finishchange". Workers never touch views: they post message codes 0–5 to the
 * handler, which runs on the thread that built the view, and a "finishbind" broadcast re-reads the
 * current code.
 */
package com.lanvezo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.adapter.YJClientCodeAdapter;
import com.mitevia.jzsq.bean.ClientCodeBean;
import com.mitevia.jzsq.bean.HandlerBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户 更换所住的小区
 *
 */
public class ChangCCodeView extends LinearLayout {
	// 1.定义常量
	private final String tag = ChangCCodeView.class.getSimpleName();
	// 2.声明控件

	private TextView tv_ccode;
	private RelativeLayout rl_ccode;
	private TextView textview;// 显示标题
	private ProgressBar progressBar;// 更换客户号的进度条
	// 3.声明变量
	private Context mContext;
	/**
	 * Public flag; the code shown here only assigns it false, after a switch completes in message
	 * 2.
	 */
	public boolean isRoomChangeSuccess = false;
	/**
	 * Community name cut from the picked entry on the UI thread, then read by the changeccode
	 * worker to set StaticBean.TITLE.
	 */
	private String community;
	/**
	 * Created and registered in the two-argument constructor for the "finishbind" action.
	 */
	private MyBroadCast1 MyBroadCast1;
	/**
	 * Set on item click before changeccode starts its worker, which later reads its name and
	 * mobile into StaticBean.
	 */
	private ClientCodeBean clientCodeBean;// 客户号实体
	private CustomProgressDialog progressDialog;// 展示正在加载的对话框
	/**
	 * Built in message 0 and dismissed in message 1, which is only sent after an item in this
	 * dialog was tapped.
	 */
	private Dialog dialog;// 显示所有的小区列表的对话框

	// 5.声明在该页面实时更新的handler
	private Handler handler = new Handler() {

		// Message codes: 0 list ready, 1 switch started, 2 switch done, 3 switch failed, 4
		// current-code reply, 5 list failed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 获取客户号列表
				Object object = msg.obj;

				if (object != null) {
					HandlerBean bean = (HandlerBean) object;
					// 1.从bean中分别获取到需要的数据
					// （1）textview
					final TextView tv_ccode = bean.getTv_ccode();
					// (2)房间实体的集合
					final List<ClientCodeBean> lists = bean
							.getClientCodeBeans();
					// Inflated without a parent because it is attached later through
					// dialog.addContentView with explicit layout params.
					LayoutInflater mInflater = LayoutInflater.from(getContext());
					View view = mInflater.inflate(R.layout.formcustomspinner,
							null);
					ListView listview = (ListView) view
							.findViewById(R.id.formcustomspinner_list);

					// 添加按钮的点击事件
					LinearLayout ll_bottom = (LinearLayout) view
							.findViewById(R.id.ll_bottom);
					ll_bottom.setVisibility(View.VISIBLE);
					TextView tv_bind = (TextView) view
							.findViewById(R.id.tv_bind);
					TextView tv_cancle = (TextView) view
							.findViewById(R.id.tv_cancle);

					// 2.设置适配器
					YJClientCodeAdapter clientAdapter = new YJClientCodeAdapter(
							mContext, lists);
					listview.setAdapter(clientAdapter);
					// 4.给dialog设置widhth与height;
					int listheight = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, lists.size() * 50 +100, //增加两个按钮的高度
							mContext.getResources().getDisplayMetrics());

					// The list's wanted height is 50dp per row plus 100dp for the two buttons, so
					// three rows ask for 250dp, which is 750px at density 3.
					dialog = new SelectDialog(mContext);
					// 1.定义宽与高
					// 定义一个右边空白部分，上下的空白
					int marginright = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources()
							.getDisplayMetrics());
					int margintop = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources()
							.getDisplayMetrics());

					// 3.获取手机的高，宽
					DisplayMetrics outmetrics = new DisplayMetrics();
					((Activity) mContext).getWindowManager().getDefaultDisplay()
							.getMetrics(outmetrics);
					// Dialog width is the screen width minus 40dp; a 1080px-wide screen at density
					// 3 gives 1080 − 120 = 960px.
					int fullwidth = outmetrics.widthPixels;// 手机的宽
					int fullheight = outmetrics.heightPixels;// 手机的高

					// 4.对dialog的宽与高进行微调
					int width = fullwidth - marginright;
					int height = fullheight;

					// The thresholds compare raw pixels, not dp. Below 450px the height loses
					// 100dp, above 640px it is two-thirds of the screen, and otherwise it is a
					// fixed 400dp. A 1920px screen gives 1280px, then the check below caps it at
					// the list's 750px.
					if (height < 450) {
						height = height - margintop;
					} else {
						if (height > 640) {
							height = (2 * height) / 3;
						} else {
							height = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 400, mContext.getResources()
									.getDisplayMetrics());
						}
					}
					// Short lists shrink the dialog to their content, so the dialog is never
					// taller than rows plus buttons.
					if (listheight < height) {
						height = listheight;
					}

					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT, height);
					// Content is added only after show, and it fills the dialog's width at the
					// computed height.
					dialog.show();
					dialog.addContentView(view, layoutParams);
					Window window = dialog.getWindow();
					WindowManager.LayoutParams wl = window.getAttributes();
					wl.width = width;
					wl.height = height;
					window.setGravity(Gravity.CENTER);
					// A tap outside the dialog cancels it without changing anything.
					dialog.setCanceledOnTouchOutside(true);
					tv_cancle.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}});
					tv_bind.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// 直接跳转到绑定房间的界面
							Intent intent = new Intent(mContext, BindClientCode.class);
							intent.putExtra("param", 1);// 代表的意思是跳转到第二步
							// If BindClientCode is already in the task, the activities above it
							// are cleared instead of stacking a new copy.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
						}});

					// 3.给listview的条目添加点击事件
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// 将当前客户号的信息放在静态变量中去
							clientCodeBean = lists.get(position);
							String clientCodeWithCommunity=clientCodeBean.getClientCodeWithCommunity();
							// The bean's ClientCodeWithCommunity text is taken to start with the
							// client code followed by three more characters and to end with one
							// closing character; the community name is what lies between. For a
							// 6-character code, the name runs from index 9 up to, but not
							// including, the last character. A missing or shorter string is
							// kept as it is.
							int start=clientCodeBean.getClientCode().length()+3;
							community=clientCodeWithCommunity!=null&&clientCodeWithCommunity.length()>start
									?clientCodeWithCommunity.substring(start, clientCodeWithCommunity.length()-1):clientCodeWithCommunity;
							Log.e(tag, "clientCode="+clientCodeBean.getClientCode()+",community="+community);
							// Passes the tapped row's code. changeccode first queues message 1,
							// which closes this dialog and shows "正在切换..".
							changeccode(tv_ccode,
									lists.get(position).getClientCode());
						}
					});

				}
				// Closes the loading dialog opened by getccode, whether or not a list arrived.
				stopProgressDialog();
				break;
			case 1:
				// Safe to dereference here because message 1 only follows an item click inside the
				// dialog built in message 0.
				dialog.dismiss();
				// The text sticks only when a new progress dialog is created. stopProgressDialog
				// nulls the old one, so a fresh dialog with this text is usual.
				startProgressDialog("正在切换..");
				break;
			case 2:
				// 切换客户号以后
				Object object1 = msg.obj;
				if (object1 != null) {
					HandlerBean bean = (HandlerBean) object1;
					// The TextView travels in the bean, so it is the one that getccode was given
					// when the list was requested.
					TextView tv_ccode = bean.getTv_ccode();
					String clientcode = bean.getResult();
					tv_ccode.setText(clientcode);
					// 赋值到静态变量中去
					StaticBean.ClientCode = clientcode;
					// The worker already copied the picked entry's name, phone and community. A
					// successful GetOwnerInfo reply overwrites them with the server's values.
					getUserInfo();
				}
				progressBar.setVisibility(View.GONE);
				isRoomChangeSuccess = false;
				// Lets other components learn that the switch completed.
				mContext.sendBroadcast(new Intent("finishchange"));
				stopProgressDialog();
				break;
			case 3:
				// 切换失败
				stopProgressDialog();
				// Toast only accepts the LENGTH_SHORT and LENGTH_LONG constants.
				Toast.makeText(mContext, "切换失败", Toast.LENGTH_LONG).show();
				break;
			case 4:
				// 获取当前客户号成功
				Object object2 = msg.obj;
				// Hidden on every outcome, including empty failure messages.
				progressBar.setVisibility(View.GONE);
				if (object2 != null) {
					HandlerBean bean = (HandlerBean) object2;
					String clientcode = bean.getResult();
					//判断事都返回的是空客户号
					 if(TextUtils.isEmpty(clientcode)){
						 //发送广播信息
						 mContext.sendBroadcast(new Intent("receiver_not_bind_client_code"));//用于在首页当用户没有绑定住户没这要用户绑定住户
					 }
					// An empty code still replaces the text, leaving the field blank after the
					// not-bound broadcast.
					tv_ccode.setText(clientcode);
				}
				// A failed or missing reply sends an empty message, which only hides the progress bar.
				break;
			case 5:
				// 获取客户号列表失败
				stopProgressDialog();
				// Sent for an IsSuccess other than "true", a null reply or a parse error.
				break;

			}
		};
	};

	/**
	 * Only calls the superclass. Inflation, context capture and receiver registration happen in
	 * the two-argument constructor.
	 */
	public ChangCCodeView(Context context) {
		super(context, null);
	}

	public ChangCCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be set before initview, which inflates from it and starts network workers that read
		// it.
		mContext = context;
		// 1.初始化控件
		initview(attrs);
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishbind");
		MyBroadCast1 = new MyBroadCast1();
		// Registered on the passed context, so any "finishbind" broadcast reruns getcurrentccode.
		mContext.registerReceiver(MyBroadCast1, filter);
	}

	/**
	 * 初始化所有的控件
	 * 
	 * @param attrs
	 */
	private void initview(AttributeSet attrs) {
		// With attachToRoot true the returned view is this layout itself, and the lookups below
		// search its children.
		View view=LayoutInflater.from(mContext).inflate(R.layout.changeclientcode1, this,true);
		tv_ccode = (TextView) view
				.findViewById(R.id.tv_ccode);// 切换住户的textview
		rl_ccode = (RelativeLayout) view
				.findViewById(R.id.rl_ccode);// 切换房间的relativelayout
		progressBar = (ProgressBar) view
				.findViewById(R.id.progressbar);
		textview = (TextView) view.findViewById(R.id.textview);
		getcurrentccode();
		// Owner info is fetched at construction only when no name is cached yet.
		if(TextUtils.isEmpty(StaticBean.NAME)){
			getUserInfo();
		}
		// 为按钮添加点击事件
		rl_ccode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the tv_ccode field at click time, so a later setTv_ccode changes which
				// TextView the list updates.
				getccode(tv_ccode);
			}
		});
	}

	/**
	 * 获取手机号对应的客户号
	 */
	private void getcurrentccode() {
		// When offline, only a toast is shown and no message reaches the handler.
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			ToastUtil.toastShort(mContext, "没有连接网络");
		} else {
			// 开启子线程获取当前客户号
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The request body is the JSON text {"userid": …}, passed to
						// WebServiceUtil as one string argument.
						String nameSpace = "http://tempuri.org/";
						String methodName = "GetUserClientCode";
						String userid = StaticBean.USERID;
						JSONObject json = new JSONObject();
						try {
							json.put("userid", userid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String se = json.toString();
						String valcity = WebServiceUtil.CallWebService(
								StaticBean.URL, nameSpace, methodName, se);
						Log.e(tag, "valcity="+valcity);
						if (valcity != null) {

							try {
								JSONObject item = new JSONObject(valcity);

								// optString yields an empty string for a missing key, so a reply
								// without IsSuccess counts as failure.
								String suc = item.optString("IsSuccess");
								item.optString("ErrorMessage");

								// Only the exact lowercase text "true" is success.
								if (suc.equals("true")) {
									String clientcode=item.optString("ClientCodeToShow");
									
									HandlerBean bean = new HandlerBean();
									bean.setResult(clientcode);
									Message msg = handler.obtainMessage();
									msg.what = 4;// 代表获取当前的客户号
									msg.obj = bean;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(4);
								}
							} catch (Exception e) {

								System.out.println(e + "-e----------------------------");
								e.printStackTrace();
								handler.sendEmptyMessage(4);

							}
						} else {
							handler.sendEmptyMessage(4);
						}
					} catch (Exception e) {
						// Catches failures of the call itself, outside the JSON parsing, and still
						// ends in message 4.
						e.printStackTrace();
						handler.sendEmptyMessage(4);
					}
				}
			}).start();
		}

	}

	/**
	 * 获取手机号对应的客户号列表
	 * 
	 * @param tv_ccode
	 */
	private void getccode(final TextView tv_ccode) {
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			ToastUtil.toastShort(mContext, "没有连接网络");
		} else {
			// Shown before the worker starts and closed in message 0 or 5.
			startProgressDialog("正在获取客户号列表...");
			// 开启子线程获取客户号列表
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String nameSpace = "http://tempuri.org/";
						String methodName = "GetUserClientCodeList";
						String userid = StaticBean.USERID;
						JSONObject json = new JSONObject();
						try {
							json.put("userid", userid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String se = json.toString();
						String valcity = WebServiceUtil.CallWebService(
								StaticBean.URL, nameSpace, methodName, se);
						Log.e(tag, "valcity="+valcity);
						if (valcity != null) {

							try {
								JSONObject item = new JSONObject(valcity);

								String suc = item.optString("IsSuccess");
								item.optString("ErrorMessage");

								if (suc.equals("true")) {
									List<ClientCodeBean> lists = new ArrayList<ClientCodeBean>();
									JSONArray citys = item
											.getJSONArray("ClientCodes");

									if (lists.size() > 0)
										lists.clear();
									// A missing ClientCodes array throws in getJSONArray. A
									// non-object entry makes optJSONObject return null, and the
									// next call then throws. Both cases reach the catch and send
									// message 5.
									for (int j = 0; j < citys.length(); j++) {
										// 注：JSONArray的length()获取数组元素个数
										JSONObject jccode = citys
												.optJSONObject(j);
										ClientCodeBean clientCodeBean = new ClientCodeBean();
										clientCodeBean.setClientCode(jccode
												.optString("ClientCode"));
										clientCodeBean.setName(jccode
												.optString("Name"));
										clientCodeBean.setMobile(jccode
												.optString("Phone"));
										
										clientCodeBean.setClientCodeWithCommunity(jccode.optString("ClientCodeWithCommunity"));
										// optBoolean gives false when IsCurrent is absent or not a
										// boolean.
										clientCodeBean.setCurrentClientCode(jccode.optBoolean("IsCurrent"));
										lists.add(clientCodeBean);
									}
									
									HandlerBean bean = new HandlerBean();
									bean.setClientCodeBeans(lists);
									// Carried so the handler can update the TextView that started
									// the request.
									bean.setTv_ccode(tv_ccode);
									Message msg = handler.obtainMessage();
									msg.what = 0;
									msg.obj = bean;
									handler.sendMessage(msg);
									
								}else{
									handler.sendEmptyMessage(5);
								}
							} catch (Exception e) {
								System.out.println(e + "-e----------------------------");
								e.printStackTrace();
								handler.sendEmptyMessage(5);
							}
						} else {
							handler.sendEmptyMessage(5);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(5);
					}
				}
			}).start();
		}

	}

	/**
	 * Renders each ClientCodeBean as a dialogitem row showing its ClientCodeWithCommunity text,
	 * inflating a fresh row on every getView call.
	 */
	public class ClientCodeAdapter extends BaseAdapter {
		private Context context;
		private List<ClientCodeBean> list;// 房间实体的集合

		public ClientCodeAdapter(Context context, List<ClientCodeBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply list positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClientCodeBean clientCodebean = list.get(position);
			ViewHolder viewHolder = new ViewHolder();
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialogitem, null);
			viewHolder.tv_clientcode = (TextView) view
					.findViewById(R.id.itemText);
			viewHolder.tv_clientcode.setText(clientCodebean
					.getClientCodeWithCommunity());
			return view;
		}

		private class ViewHolder {
			TextView tv_clientcode;
		}
	}

	// 8.定义展示等待界面的操作
	private void startProgressDialog(String str) {
		// An existing dialog is reused with its old text; the message is set only when a new
		// dialog is created.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(mContext, 0);
			progressDialog.setMessage(str);
		}

		progressDialog.show();
	}

	// 9.定义结束界面的操作
	private void stopProgressDialog() {
		// Nulling forces the next startProgressDialog to build a new dialog carrying its own
		// message.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 切换客户号
	 * 
	 * @param tv_ccode
	 * @param clientcode
	 */
	private void changeccode(final TextView tv_ccode,final String clientcode) {
		// 开启子线程调用保存住房的webservice
		handler.sendEmptyMessage(1);
		// Message 1 is queued before the worker starts, so the picker closes and the progress
		// dialog shows while the request runs.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "SetDefaultClientCodeV2";
					String userid = StaticBean.USERID;
					JSONObject json = new JSONObject();
					try {
						// This call uses the keys "UserId" and "ClientCode", unlike the lowercase
						// "userid" of the other requests.
						json.put("UserId", userid);
						json.put("ClientCode", clientcode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String se = json.toString();
					String valcity = WebServiceUtil.CallWebService(
							StaticBean.URL, nameSpace, methodName, se);
					Log.e(tag, "param="+json+"\nvalcity="+valcity);
					if (valcity != null) {

						try {
							JSONObject item = new JSONObject(valcity);

							String suc = item.optString("IsSuccess");
							
							item.optString("ErrorMessage");
							
							// Read before the success check but only used when IsSuccess is
							// "true".
							String newClientCode=item.optString("ClientCodeToShow");//新的客户号
							
							if (suc.equals("true")) {
								// community and clientCodeBean were written on the UI thread
								// before this thread started.
								StaticBean.TITLE=community;
								StaticBean.NAME=clientCodeBean.getName();
								StaticBean.PHONE=clientCodeBean.getMobile();
								// The whole reply text is handed to SQTUtil along with the context
								// before the view is updated.
								SQTUtil.parseServiceTypeInfo(mContext, valcity);
								HandlerBean bean = new HandlerBean();
								bean.setTv_ccode(tv_ccode);
								bean.setResult(newClientCode);
								Message msg = handler.obtainMessage();
								msg.what = 2;
								msg.obj = bean;
								handler.sendMessage(msg);

							}else{
								// Any failure of the switch ends in message 3, which closes the
								// progress dialog and shows a long toast.
								handler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	public TextView getTv_ccode() {
		return tv_ccode;
	}

	/**
	 * Replaces the TextView used by later clicks and by message 4; replies already in flight keep
	 * the one they carry.
	 */
	public void setTv_ccode(TextView tv_ccode) {
		this.tv_ccode = tv_ccode;
	}

	// 广播接收器
	public class MyBroadCast1 extends BroadcastReceiver {

		/**
		 * Private, so only this class creates the receiver.
		 */
		private MyBroadCast1() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			//更换成功以后都获取当前客户号的信息
			getcurrentccode();
		}
	}

	public MyBroadCast1 getMyBroadCast1() {
		return MyBroadCast1;
	}

	/**
	 * Only swaps the field; the receiver registered in the constructor stays registered.
	 */
	public void setMyBroadCast1(MyBroadCast1 myBroadCast1) {
		MyBroadCast1 = myBroadCast1;
	}
	
	/**
	 * Calls GetOwnerInfo. On success it fills StaticBean.NAME, PHONE and TITLE and broadcasts
	 * "get_owner_info_success". Failures are only logged, and no handler message is sent.
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "GetOwnerInfo";
					String userid = StaticBean.USERID;
					JSONObject json = new JSONObject();
					try {
						json.put("userid", userid);
					}catch(JSONException e) {
						e.printStackTrace();
					}
					String se = json.toString();
					System.out.println(se + "------------------------------");
					String valcity = WebServiceUtil
							.CallWebService(StaticBean.URL, nameSpace,
									methodName, se);
					Log.i("cyx", valcity);
					if (valcity != null) {
						try {
							JSONObject item = new JSONObject(valcity);
							String suc = item.optString("IsSuccess");
							item.optString("ErrorMessage");
							if (suc.equals("true")) {
								JSONObject jsonObject = new JSONObject(valcity);
								
								StaticBean.NAME=jsonObject.optString("FullName");
								StaticBean.PHONE=jsonObject.optString("PhoneNumber");
								StaticBean.TITLE=jsonObject.optString("CommunityName");
								
								Intent intent=new Intent();
							    // Sent straight from the worker thread; the handler is not
							    // involved.
							    intent.setAction("get_owner_info_success");
							    mContext.sendBroadcast(intent);
								   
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
