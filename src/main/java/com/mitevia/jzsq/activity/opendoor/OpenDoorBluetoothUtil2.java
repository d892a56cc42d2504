/*
 * Runs a door-opening session over Bluetooth LE from one shared instance. openDoor shows a spinner
 * popup and scans for the device configured in StaticBean.bleInfo, then reports a match to the
 * caller's handler; the caller then calls connectBle with an address and a door number. The
 * connection goes through the bound BluetoothLeService, and its broadcasts arrive in
 * mGattUpdateReceiver. Once services are discovered, OpenDoorCommon.doorModel decides what is
 * written: a fixed key, an authorized-open instruction, or an order package built from the
 * server's auth pool, whose replies DataAcceptTimer parses into uploaded records. Each step runs
 * on the inner handler, and dismissing the popup is the shared teardown that cancels pending
 * connects and scans and closes the link. init must be called first, because the activity, the
 * anchor view, the adapter and the service binding all come from it.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitevia.jzsq.bean.AuthConfirmBean;
import com.mitevia.jzsq.bean.Bluetoothdevice;
import com.mitevia.jzsq.bean.DoorsAuthPoolBean;
import com.mitevia.jzsq.bean.OpenDoorBean;
import com.mitevia.jzsq.bean.OpenDoorOrderBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.OrderUtil;
import com.mitevia.jzsq.util.TimeUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.util.UIUtils;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OpenDoorBluetoothUtil2 {
	private static final String tag = OpenDoorBluetoothUtil2.class
			.getSimpleName();
	/**
	 * Anchor for both popups; when it is null, showPopWindow and the password popup return without
	 * showing anything, and isShowPopu stays false.
	 */
	private View dialogParentView;
	/**
	 * Created lazily on the first getIntance call and kept for the life of the process.
	 */
	private static OpenDoorBluetoothUtil2 mInstance = null;
	/**
	 * Set by init; showing UI, binding the service and registering the receiver all read it, so
	 * these fail if init has not run.
	 */
	private Context activity;

	/**
	 * Taken from BluetoothManager in init, then replaced by the adapter that
	 * BluetoothLeService.initialize returns once the service binds.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Caller's handler; it receives what=0 when the scan matches the configured device, and from
	 * mScanRunnable with deviceList as obj.
	 */
	private Handler acHandler;
	private OpenDoorAnimatorPopWindow popWindow;
	private OpenDoorPswPopWindow pswPopWindow;
	/**
	 * Counts "133" broadcasts since connectBle(address, door) last reset it; retries stop once the
	 * count reaches 100.
	 */
	private int mCount133Error = 0;
	/**
	 * isShowPopu tracks whether the spinner is on screen and gates closePopWindow and the
	 * reconnect loop; isConnectBleing marks that a connection was attempted, so the dismiss
	 * listener stamps the rate-limit time.
	 */
	private boolean isShowPopu = false, isConnectBleing = false;
	/**
	 * Last address passed to the private connectBle; the reconnect loop and the 133 retry
	 * reconnect to it.
	 */
	private String mBleAddress;
	private List<Bluetoothdevice> deviceList = new ArrayList<Bluetoothdevice>();

	/**
	 * Handler codes; handleMessage also reacts to the bare codes 0 to 4 that are posted within
	 * this class.
	 */
	private static final int MSG_BLE_DISCONNECT = 5;
	private static final int MSG_FOR_TEST = 100;
	private static final int MSG_BLE_CONNECT_TIMEOUT = 6;
	private static final int MSG_SHOW_OPEN_PWD = 7;
	private int openType = 0; // 是否仅仅只授权开门
	/**
	 * One-shot 1 s reply window that starts after an order package is written. Its 2.5 s tick
	 * interval is longer than the whole run.
	 */
	private DataAcceptTimer mDataAcceptTimer = new DataAcceptTimer(1000L,
			2500L);
	/**
	 * Hex text of reply chunks for door models 4 and 11; it is cleared when a package is sent and
	 * after each parse.
	 */
	private StringBuilder mData = new StringBuilder();
	/**
	 * Auth pool from the last successful GetDoorsAuthPool reply; doAuthComfirm reports its Guids
	 * back after a successful open.
	 */
	private List<DoorsAuthPoolBean.AuthPoolListBean> authPoolList;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				switch (msg.what) {
				// Countdown tick for the rate-limit dialog. The check uses the value from the
				// previous tick; the text shows the newly computed one. With MixTimeDif 10, the
				// dialog closes on the tick after the elapsed count reaches 9.
				case 0:
					if (TimeDifferenceseconds < (MixTimeDif - 1)
							&& BleTimeDialog.isShowing()) {
						// 倒计时。
						TimeDifference();
						tvMessage.setText("开门过于频繁,请 "
								+ (MixTimeDif - TimeDifferenceseconds) + "s 后重试");
						handler.sendEmptyMessageDelayed(0, 1000);
					} else {
						BleTimeDialog.dismiss();
						handler.removeMessages(0);
					}
					break;

				// Door models 1 and 2 reach this case after discovery. It writes the fixed key,
				// saves the door as last opened, uploads one record of open type 1 and closes the
				// popup, whose dismiss listener ends the link.
				case 1:
					/** 【2】发送EKEY,去开门 */
					if (mBluetoothLeService != null) {
						mBluetoothLeService.WriteValue(StaticBean.EKey);
					}

					CommonUtils.setLastDoorNameString(activity, mDoorNumber);
					OpenDoorBean openDoor = getOpenDoorRecordBean();
					if (openDoor != null)
						uploadOpenDoorRecord(getRecordJsonObjStr(new OpenDoorBean[] { openDoor }));
					closePopWindow();

					break;
				// Reconnects to the last address; it is posted 500 ms after each "133" broadcast
				// below the retry limit.
				case 2:
					/** 【1】点击开门，连接蓝牙 */
					connectBle(mBleAddress);
					break;
				// Writes the key alone, with no record and no popup close; the data broadcast
				// branch removes any pending copy.
				case 3:
					if (mBluetoothLeService != null) {
						mBluetoothLeService.WriteValue(StaticBean.EKey);
					}
					// 发送EKEY,去开门
					break;
				// Door model 3 instruction from OpenDoorCommon.getOpenDoor.
				case 4:
					String sendInstruct = OpenDoorCommon.getOpenDoor("05");
					/** 【2】发送授权开门指令开门 */
					if (mBluetoothLeService != null) {
						mBluetoothLeService.WriteValue(sendInstruct);
					}
					// Blocks the handler thread for 100 ms between the write and the close of the
					// service.
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					CommonUtils.setLastDoorNameString(activity, mDoorNumber);
					if (mBluetoothLeService != null) {
						LogUtil.d("发指令后使断开蓝牙");
						mBluetoothLeService.close();
					}
					// handleMessage never reads obj; only what selects the branch, so this simply
					// closes the service again and then the popup.
					Message message = new Message();
					message.what = MSG_BLE_DISCONNECT;
					message.obj = MSG_BLE_CONNECT_TIMEOUT;
					handler.sendMessage(message);
					OpenDoorBean openDoorBeans = getOpenDoorRecordBean();
					if (openDoorBeans != null)
						uploadOpenDoorRecord(getRecordJsonObjStr(new OpenDoorBean[] { openDoorBeans }));
					break;
				// Shared end point for replies, failures and successes. Closing the popup sets off
				// its dismiss listener, which does the rest of the teardown.
				case MSG_BLE_DISCONNECT:
					if (mBluetoothLeService != null) {
						mBluetoothLeService.close();
					}
					closePopWindow();
					break;
				// Posted 12 s after connectBle(address, door). The model 3 path, any data
				// broadcast and sendDisnnectCmd remove it before it fires.
				case MSG_BLE_CONNECT_TIMEOUT:
					closePopWindow();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Every caller gets the same instance, so the handler, the receiver and the popups are shared
	 * by one session at a time.
	 */
	public static OpenDoorBluetoothUtil2 getIntance() {
		if (mInstance == null) {
			mInstance = new OpenDoorBluetoothUtil2();
		}
		return mInstance;
	}

	/**
	 * Stores the activity, the caller's handler and the anchor view, takes the default adapter,
	 * then binds and registers. A later call with another activity replaces these fields, but
	 * register skips binding while the global flag is still set.
	 */
	public void init(Activity mActivity, View parentView, Handler handler) {
		activity = mActivity;
		acHandler = handler;
		dialogParentView = parentView;
		BluetoothManager bluetoothManager = (BluetoothManager) activity
				.getSystemService(Context.BLUETOOTH_SERVICE);

		mBluetoothAdapter = bluetoothManager.getAdapter();
		register();
	}

	/**
	 * StaticBean's process-wide flag makes binding and receiver registration happen once until
	 * unRegister clears it.
	 */
	private void register() {
		if (StaticBean.isBloothSeviceRegistered) {
			return;
		}

		Intent gattServiceIntent = new Intent(activity,
				BluetoothLeService.class);
		activity.bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);

		// On API 33 and later, the receiver is registered as not exported, so only broadcasts sent
		// from this app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(mGattUpdateReceiver,
					makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(mGattUpdateReceiver,
					makeGattUpdateIntentFilter());
		}
		StaticBean.isBloothSeviceRegistered = true;
	}

	/**
	 * Undoes register on the stored activity: it stops and unbinds the service and unregisters the
	 * receiver, then clears the flag so a later openDoor binds again.
	 */
	public void unRegister() {
		if (!StaticBean.isBloothSeviceRegistered) {
			return;
		}

		Intent gattServiceIntent = new Intent(activity,
				BluetoothLeService.class);
		activity.stopService(gattServiceIntent);
		activity.unbindService(mServiceConnection);
		activity.unregisterReceiver(mGattUpdateReceiver);

		StaticBean.isBloothSeviceRegistered = false;
	}

	/** 打开蓝牙自动扫描 */
	public void openDoor() {
		// If LE is missing or no adapter was obtained, a toast explains and nothing else runs. If
		// the adapter is present but off, the method returns without a message.
		if (!activity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(activity, "您的手机不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
			return;
		}

		if (mBluetoothAdapter == null) {
			Toast.makeText(activity, "蓝牙打开失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mBluetoothAdapter.isEnabled()) {
			if (!StaticBean.isBloothSeviceRegistered)
				register();

			// Reset before showPopWindow, which sets it back to true only when an anchor view
			// exists.
			isShowPopu = false;// popuWindow

			LogUtil.d("开始扫描");
			deviceList.clear();
			showPopWindow();
			LinkBlue();
		}
	}

	/** 关闭扫描弹窗 */
	public void closePopWindow() {
		// Dismisses only when the popup is flagged as shown; the dismiss listener then runs the
		// teardown.
		if (popWindow != null && isShowPopu) {
			popWindow.dismiss();
		}
	}

	/**
	 * Each call builds a new popup and overwrites popWindow. The dismiss listener set here ends
	 * every session: it closes the link, removes the pending connect and scan runnables, stops the
	 * scan and, if a connection was attempted, stamps OpenDoorCommon.LastBleTime for the rate
	 * limit.
	 */
	public void showPopWindow() {
		popWindow = new OpenDoorAnimatorPopWindow(activity);
		if (dialogParentView == null)
			return;
		popWindow.showAtLocation(dialogParentView, Gravity.CENTER, 0, 0);
		isShowPopu = true;
		// 监听关闭window事件
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 先断开蓝牙
				sendDisnnectCmd();

				/** 移除所有线程 */
				if (mConnectRunnable != null) {
					handler.removeCallbacks(mConnectRunnable);
				}
				if (mScanRunnable != null) {
					handler.removeCallbacks(mScanRunnable);
				}
				isShowPopu = false;
				LogUtil.d("popuWindow 消失的回调");
				// getLeScanCallBack returns the cached callback, so this stops the same scan that
				// LinkBlue started.
				mBluetoothAdapter.stopLeScan(getLeScanCallBack());
				mBluetoothLeService.close();
				if (isConnectBleing) {
					// 记录本次连接时间，用于限制开门频率
					OpenDoorCommon.LastBleTime = System.currentTimeMillis();
				}
				isConnectBleing = false;
			}
		});
		popWindow.startTime(); // 图片旋转
	}

	/**
	 * Clearing mLeScanCallback makes getLeScanCallBack build a fresh callback for this scan, and
	 * later stopLeScan calls reuse that object. If nothing matches within 3.5 s, mScanRunnable0
	 * closes the popup; a match removes that timeout.
	 */
	private void LinkBlue() {
		// 扫描前先关闭蓝牙服务上可能还在的连接
		if (mBluetoothLeService != null)
			mBluetoothLeService.close();
		mLeScanCallback = null;
		// 开始扫描
		mBluetoothAdapter.startLeScan(getLeScanCallBack());
		/** 扫描超时 */
		handler.postDelayed(mScanRunnable0, 3500);

	}

	/**
	 * Scan timeout. Dismissing the popup also runs the teardown in its listener.
	 */
	Runnable mScanRunnable0 = new Runnable() {
		@Override
		public void run() {
			// 扫描超时
			if (popWindow != null)
				popWindow.dismiss();
			// 停止扫描
			mBluetoothAdapter.stopLeScan(getLeScanCallBack());
		}
	};

	/**
	 * Sends deviceList to the caller as what=0 and closes the popup unless exactly one device is
	 * listed.
	 */
	Runnable mScanRunnable = new Runnable() {
		@Override
		public void run() {
			// 停止扫描
			mBluetoothAdapter.stopLeScan(getLeScanCallBack());

			// 发送扫描信息
			Message message = new Message();
			message.what = 0;
			message.obj = deviceList;
			acHandler.sendMessage(message);
			if (deviceList.size() != 1) {
				if (popWindow != null) {
					popWindow.dismiss();
				}
				return;
			}
		}
	};

	/**
	 * Reconnect loop: while the popup is shown, it reconnects and reschedules itself every 2.5 s.
	 * It stops when isShowPopu turns false, at service discovery, or at dismissal, where its
	 * callbacks are removed.
	 */
	Runnable mConnectRunnable = new Runnable() {
		@Override
		public void run() {
			if (isShowPopu) {
				connectBle(mBleAddress);
				handler.postDelayed(mConnectRunnable, 2500);
			}
		}
	};

	/** 获取管理员开门密码 */
	private void getOpenPwd() {

		// Asks GetOpenPwd for the admin password of mDoorNumber. A reply closes the link and the
		// spinner, and shows OpenPwd only when IsSuccess is true and OpenPwd is non-empty. Errors
		// are ignored.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("DoorNumber", mDoorNumber);
			jsonObject.put("UserId", StaticBean.USERID);
			jsonObject.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
				"http://tempuri.org/", "GetOpenPwd", jsonObject.toString());
		request.setCallback(new WebServiceStringCallback() {

			@Override
			public void onResponse(Object t) {
				sendDisnnectCmd();
				if (popWindow != null)
					popWindow.dismiss();
				JSONObject js = null;
				try {
					js = new JSONObject(t.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				boolean isSuccess = js.optBoolean("IsSuccess");
				String errorMessage = js.optString("ErrorMessage");
				String openPwd = js.optString("OpenPwd");
				if (isSuccess && !TextUtils.isEmpty(openPwd)) {
					if (pswPopWindow == null) {
						pswPopWindow = new OpenDoorPswPopWindow(activity);
					}
					// The popup is reused: it is dismissed first and then re-shown with the new
					// password.
					if (pswPopWindow != null) {
						pswPopWindow.dismiss();
						pswPopWindow.setPsw(openPwd);
						if (dialogParentView == null)
							return;
						pswPopWindow.showAtLocation(dialogParentView,
								Gravity.CENTER, 0, 0);

					}
				}
			}

			@Override
			public void onError(RequestException e) {

			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	private void doAuthComfirm() {
		// Returns without a request when the pool is null or empty, or when no entry has a Guid.
		// Otherwise it sends the Guids with the door, user and token to AuthConfirm and ignores
		// the reply.
		if (authPoolList == null || authPoolList.size() == 0)
			return;
		List<String> authPools = new ArrayList<>();
		for (DoorsAuthPoolBean.AuthPoolListBean authPoolListBean : authPoolList) {
			if (!TextUtils.isEmpty(authPoolListBean.getGuid()))
				authPools.add(authPoolListBean.getGuid());
		}
		if (authPools.size() == 0)
			return;
		AuthConfirmBean authConfirmBean = new AuthConfirmBean();
		authConfirmBean.setDoorNumber(mDoorNumber);
		authConfirmBean.setUserId(StaticBean.USERID);
		authConfirmBean.setUserToken(StaticBean.UserToken);
		// The list becomes an Object[], which Gson writes as a JSON array of strings.
		authConfirmBean.setAuthPoolList(authPools.toArray());
		String bodyString = new Gson().toJson(authConfirmBean,
				AuthConfirmBean.class);
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
				"http://tempuri.org/", "AuthConfirm", bodyString);
		request.setCallback(new WebServiceStringCallback() {

			@Override
			public void onResponse(Object result) {
			}

			@Override
			public void onError(RequestException e) {
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	// 【4】启动BluetoothLeService。bindService把BluetoothLeService绑定过来使用
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		// Stores the service in the static field and swaps in its adapter. Until this runs,
		// mBluetoothLeService is null and the null-guarded writes and closes are skipped.
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			if (mBluetoothLeService != null) {
				mBluetoothAdapter = mBluetoothLeService.initialize();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			if (mBluetoothLeService != null) {
				mBluetoothLeService.disconnect();
			}
		}
	};

	/**
	 * Shows a toast for each broadcast event when true.
	 */
	boolean isShowToast = false;
	// 【5】蓝牙服务内部状态广播接收器。
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 跳转页面时候不让连接
			if (!checkIfCurrntActivityCall())
				return;
			// Dispatches on the action string. The connected and UUID actions are registered but
			// have no branch here, so they are ignored.
			final String action = intent.getAction();
			LogUtil.e("------onReceive------action:  " + action);
			if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// 蓝牙断开连接
				if (isShowToast) {
					ToastUtil.toastShort(activity, "蓝牙设备已经断开");
				}

				// MSG_BLE_DISCONNECT closes the service and then the popup.
				Message message = new Message();
				message.what = MSG_BLE_DISCONNECT;
				message.obj = 8;
				handler.sendMessage(message);
			} else if ("133".equals(action)) {
				mCount133Error += 1;
				if (mCount133Error < 100) {
					if (mBleAddress != null) {
						Log.d(tag, "连接出现133错误,自动重连,在" + 10 + "次范围内不计入失败,次数:"
								+ mCount133Error);
						if (isShowToast) {
							ToastUtil.toastShort(activity, "133");
						}
						handler.sendEmptyMessageDelayed(2, 500);
					}
				} else {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sendDisnnectCmd();
					Message message = new Message();
					message.what = MSG_BLE_DISCONNECT;
					message.obj = 5;
					handler.sendMessage(message);
				}

			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				if (isShowToast) {
					ToastUtil.toastShort(activity, "连接到蓝牙相关的服务,可以开始干活了");
				}
				// 连接到蓝牙相关的服务,可以开始干活了
				if (mConnectRunnable != null)
					handler.removeCallbacks(mConnectRunnable);
				// Models 1 and 2 write the key through case 1. Model 3 sends the authorized-open
				// instruction through case 4 and cancels the 12 s timeout. Models 4 and 11 fetch
				// the auth pool first. Any other model only stops the reconnect loop.
				switch (OpenDoorCommon.doorModel) {
				case 1:
				case 2:
					/** 【2】发送EKEY,去开门 */
					handler.sendEmptyMessageDelayed(1, 500);
					break;
				case 3:
					/** 【2】发送授权开门指令开门 */
					handler.sendEmptyMessageDelayed(4, 500);
					handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
					break;
				case 4:
				case 11:
					/** 连接到门禁 */
					JSONObject object = new JSONObject();
					try {
						object.put("DoorNumber", mDoorNumber);
						object.put("UserId", StaticBean.USERID);
						object.put("UserToken", StaticBean.UserToken);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// totalOrder collects the hex text of every order; the package is built only
					// once the server answers or fails.
					final StringBuilder totalOrder = new StringBuilder();
					final StringBuilder first = new StringBuilder();
					final StringBuilder second = new StringBuilder();
					final StringBuilder third = new StringBuilder();
					final StringBuilder four = new StringBuilder();
					WebServiceRequest request = new WebServiceRequest(
							StaticBean.URL, "http://tempuri.org/",
							"GetDoorsAuthPool", object.toString());
					// On success, authPoolList is replaced and each entry adds a password order,
					// an inner-number order, or both. The open-door order, plus a clock-sync order
					// when a server time is present, is appended even when IsSuccess is false. The
					// string is then wrapped by getDataPackageHex and handed to WriteValue with
					// ORDER_PACKAGE_SIZE.
					request.setCallback(new WebServiceJsonCallback<DoorsAuthPoolBean>() {

						@Override
						public void onResponse(DoorsAuthPoolBean t) {
							if (t.isSuccess()) {
								authPoolList = t.getAuthPoolList();
								for (DoorsAuthPoolBean.AuthPoolListBean authPoolListBean : authPoolList) {
									String openPwd = authPoolListBean
											.getOpenPwd();
									String innerNumber = authPoolListBean
											.getInnerNumber();
									// ValidFrom and ValidTo are converted only when they are
									// neither empty nor the literal text "null"; otherwise they
									// stay null.
									try {
										String revisedFrom = null;
										String revisedTo = null;
										if (!TextUtils.isEmpty(authPoolListBean
												.getValidFrom())
												&& !"null"
														.equals(authPoolListBean
																.getValidFrom()))
											revisedFrom = OrderUtil
													.decimalStr2HexStr(authPoolListBean
															.getValidFrom());
										if (!TextUtils.isEmpty(authPoolListBean
												.getValidTo())
												&& !"null"
														.equals(authPoolListBean
																.getValidTo()))
											revisedTo = OrderUtil
													.decimalStr2HexStr(authPoolListBean
															.getValidTo());
										// Password entries use getPasswordOrder type 3 when
										// SyncType is 0 and type 4 otherwise. Only a time-limited
										// entry with SyncType 0 appends the converted start and
										// end after the hex password.
										if (!TextUtils.isEmpty(openPwd)) {
											StringBuilder orderBody = new StringBuilder();
											orderBody.append(OrderUtil
													.toHexString(openPwd));
											// revisedFrom is null when ValidFrom is empty or
											// "null". Such an entry is then handled as time-limited,
											// and the empty dates are left out of the order.
											if ("00000000".equals(revisedFrom)) {
												// 永久有效
												if (authPoolListBean
														.getSyncType() == 0)
													totalOrder.append(OrderUtil
															.getPasswordOrder(
																	3,
																	orderBody
																			.toString()));
												else
													totalOrder
															.append(OrderUtil
																	.getPasswordOrder(
																			4,
																			orderBody
																					.toString()));
											} else {
												// 分时有效
												if (authPoolListBean
														.getSyncType() == 0) {
													if (!TextUtils
															.isEmpty(revisedFrom))
														orderBody
																.append(revisedFrom);
													if (!TextUtils
															.isEmpty(revisedTo))
														orderBody
																.append(revisedTo);
													totalOrder.append(OrderUtil
															.getPasswordOrder(
																	3,
																	orderBody
																			.toString()));
												} else
													totalOrder
															.append(OrderUtil
																	.getPasswordOrder(
																			4,
																			orderBody
																					.toString()));
											}
										}

										// Inner-number entries use types 5 and 6 the same way.
										// With SyncType 0, a permanent entry appends the access
										// serial as four digits and then 0000 when ValidTo is set.
										// A time-limited entry appends start plus serial and end
										// plus 0000, each pair only when that date exists.
										if (!TextUtils.isEmpty(innerNumber)) {
											StringBuilder orderBody = new StringBuilder();
											orderBody.append(OrderUtil
													.toHexString(innerNumber));
											if ("00000000".equals(revisedFrom)) {
												// 永久有效
												if (authPoolListBean
														.getSyncType() == 0) {
													// %4d only pads with spaces, which become zeros:
													// serial 42 gives 0042, while 12345 stays five
													// digits.
													if (!TextUtils
															.isEmpty(revisedFrom))
														orderBody
																.append(String
																		.format("%4d",
																				authPoolListBean
																						.getAccessSerial())
																		.replace(
																				" ",
																				"0"));
													if (!TextUtils
															.isEmpty(revisedTo))
														orderBody
																.append("0000");
													totalOrder.append(OrderUtil
															.getPasswordOrder(
																	5,
																	orderBody
																			.toString()));
												} else
													totalOrder
															.append(OrderUtil
																	.getPasswordOrder(
																			6,
																			orderBody
																					.toString()));
											} else {
												// 分时有效
												if (authPoolListBean
														.getSyncType() == 0) {
													if (!TextUtils
															.isEmpty(revisedFrom)) {
														orderBody
																.append(revisedFrom);
														orderBody
																.append(String
																		.format("%4d",
																				authPoolListBean
																						.getAccessSerial())
																		.replace(
																				" ",
																				"0"));
													}

													if (!TextUtils
															.isEmpty(revisedTo)) {
														orderBody
																.append(revisedTo);
														orderBody
																.append("0000");
													}
													totalOrder.append(OrderUtil
															.getPasswordOrder(
																	5,
																	orderBody
																			.toString()));
												} else
													totalOrder
															.append(OrderUtil
																	.getPasswordOrder(
																			6,
																			orderBody
																					.toString()));
											}
										}

									} catch (Exception e) {
										// A failure skips the rest of that entry only. A password
										// order already appended for it stays, and the loop goes
										// on.
										e.printStackTrace();
									}
								}
								openType = t.getPwdType();
							}

							// Appended whatever the server said, so the door still gets an open
							// order.
							totalOrder.append(OrderUtil.getOpenDoorOrder());
							if (!TextUtils.isEmpty(t.getServerTime()))
								totalOrder.append(OrderUtil
										.getSyncTimeOrder(t.getServerTime()));

							if (!TextUtils.isEmpty(totalOrder.toString())) {
								Log.e("2 gpj", "send data: "
										+ totalOrder.toString());
								String sendData = OrderUtil.getDataPackageHex(
										1, totalOrder.toString());
								Log.e("2 gpj", "send data: " + sendData);
								mBluetoothLeService
										.WriteValue(
												OrderUtil
														.hexString2Bytes(sendData),
												OrderUtil.ORDER_PACKAGE_SIZE);
								// Starts the 1 s reply window and clears mData so only replies to
								// this package are parsed. A record is uploaded at once, before
								// the door confirms.
								mDataAcceptTimer.start();
								mData = new StringBuilder();
								CommonUtils.setLastDoorNameString(activity,
										mDoorNumber);
								OpenDoorBean openDoor = getOpenDoorRecordBean();
								if (openDoor != null)
									uploadOpenDoorRecord(getRecordJsonObjStr(new OpenDoorBean[] { openDoor }));
							}
						}

						@Override
						public void onError(RequestException e) {
							// Without the server, only the open-door order is sent: no clock sync,
							// no record upload and no door-name update.
							totalOrder.append(OrderUtil.getOpenDoorOrder());

							if (!TextUtils.isEmpty(totalOrder.toString())) {
								String sendData = OrderUtil.getDataPackageHex(
										1, totalOrder.toString());
								mBluetoothLeService
										.WriteValue(
												OrderUtil
														.hexString2Bytes(sendData),
												OrderUtil.ORDER_PACKAGE_SIZE);
								mDataAcceptTimer.start();
							}

						}
					});
					RequestManager.getInstance().performRequest(request);
					return;
				default:
					break;
				}

			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"
					.equals(action)) {
				// 读取数据
				handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
				// Any reply cancels the connect timeout and any pending key resend.
				handler.removeMessages(3);
				// Models 4 and 11 reply in binary chunks that may arrive split. Each chunk's hex
				// goes into mData, and once checkAndGetData finds a complete order, onFinish runs
				// at once. When the 1 s window later ends, onFinish finds mData empty unless more
				// data arrived.
				if (OpenDoorCommon.doorModel == 4
						|| OpenDoorCommon.doorModel == 11) {
					final byte[] txValue = intent
							.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
					if (txValue != null && txValue.length > 0) {
						String bytes2HexString = OrderUtil
								.bytes2HexString(txValue);
						Log.e("gpj 2", "通过蓝牙返回的数据为" + bytes2HexString);
						if (!TextUtils.isEmpty(bytes2HexString)) {
							mData.append(bytes2HexString);
							String order = OrderUtil.checkAndGetData(mData
									.toString());
							if (!TextUtils.isEmpty(order)) {
								mDataAcceptTimer.onFinish();
							}
						}
					}
					return;
				}
				// Other models reply with text. "4" and "5" end the session; "6" ends it and
				// uploads a record; text starting with "ok" only closes the service. Any other
				// text is logged and ignored.
				final String txValue = new String(
						intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA"));
				if (!TextUtils.isEmpty(txValue)) {
					Log.e("gpj 2", "通过蓝牙返回的数据为" + txValue);

					if (isShowToast) {
						ToastUtil.toastShort(activity, "通过蓝牙返回的数据为" + txValue);
					}
				} else {
					return;
				}

				if (txValue.equals(String.valueOf(4))) {
					sendDisnnectCmd();
					Message message = handler.obtainMessage();
					message.what = MSG_BLE_DISCONNECT;
					message.obj = 4;
					handler.sendMessage(message);
				} else if (txValue.equals(String.valueOf(5))) {
					sendDisnnectCmd();
					Message message = handler.obtainMessage();
					message.what = MSG_BLE_DISCONNECT;
					message.obj = 5;
					handler.sendMessage(message);
				} else if (txValue.equals(String.valueOf(6))) {
					sendDisnnectCmd();
					Message message = handler.obtainMessage();
					message.what = MSG_BLE_DISCONNECT;
					message.obj = MSG_BLE_CONNECT_TIMEOUT;
					handler.sendMessage(message);
					OpenDoorBean openDoor = getOpenDoorRecordBean();
					if (openDoor != null)
						uploadOpenDoorRecord(getRecordJsonObjStr(new OpenDoorBean[] { openDoor }));
				} else if (txValue.startsWith("ok")) {
					if (mBluetoothLeService != null) {
						LogUtil.d("收到回复使断开蓝牙");
						mBluetoothLeService.close();
					}
				}

			} else if ("finishbind".equals(action)) {
				CommonUtils.getClientCode(activity);
			}
		}
	};

	/**
	 * Static, and set in this class only by onServiceConnected; it is null until the first bind
	 * completes.
	 */
	static BluetoothLeService mBluetoothLeService;

	/**
	 * Confirm button of the rate-limit dialog; it dismisses the dialog and stops the countdown.
	 */
	public static TextView Confirm;
	/**
	 * Rate-limit notice created in connectBle; handler case 0 counts it down.
	 */
	private static AlertDialog BleTimeDialog;
	/**
	 * Minimum seconds between connections to the same address. It is copied from OpenDoorCommon
	 * when the instance is created, so later changes there are not seen.
	 */
	public int MixTimeDif = OpenDoorCommon.MixTimeDif;
	/**
	 * Seconds since the last recorded connection, or MixTimeDif + 1 when no wait is needed.
	 */
	public int TimeDifferenceseconds = 0;
	private String mDoorNumber;
	public TextView tvMessage;

	/**
	 * Elapsed whole seconds are kept only while under MixTimeDif; otherwise the value is
	 * MixTimeDif + 1, which both the dialog check and case 0 treat as no wait. With MixTimeDif 10:
	 * 4300 ms gives 4, 12000 ms gives 11, and LastBleTime 0 gives 11.
	 */
	public void TimeDifference() {
		if (OpenDoorCommon.LastBleTime != 0) {
			int timeval = (int) (System.currentTimeMillis() - OpenDoorCommon.LastBleTime);
			if (timeval / 1000 < MixTimeDif) {
				TimeDifferenceseconds = (int) (System.currentTimeMillis() - OpenDoorCommon.LastBleTime) / 1000;
			} else {
				// 不需要发起新的timeout
				TimeDifferenceseconds = MixTimeDif + 1;
			}
		} else {
			// 不需要发起新的timeout
			TimeDifferenceseconds = MixTimeDif + 1;
		}
	}

	/** 连接蓝牙 */
	public void connectBle(String bluetoothAddress, String mDoorNumber) {
		// On API 24 and 25 only, a new connection to the last address within MixTimeDif seconds is
		// refused. For example, if it was 6 s ago with MixTimeDif 10, the spinner closes and a
		// dialog shows "4s" and counts down. Otherwise the address is recorded and the session
		// starts.
		TimeDifference();
		if ((Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25)
				&& TimeDifferenceseconds < MixTimeDif
				&& OpenDoorCommon.LastBleMac.equals(bluetoothAddress)) {
			if (isShowPopu) {
				popWindow.dismiss();
			}
			LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
			View notice_view = mLayoutInflater.inflate(
					R.layout.jz_dialog_info_notice, null);
			tvMessage = (TextView) notice_view.findViewById(R.id.tvMessage);
			tvMessage.setText("开门过于频繁,请 " + (MixTimeDif - TimeDifferenceseconds)
					+ "s 后重试");
			tvMessage.setGravity(Gravity.CENTER);
			notice_view.findViewById(R.id.tvCancel).setVisibility(View.GONE);
			Confirm = (TextView) notice_view.findViewById(R.id.tvConfirm);

			// The content view is set after show() because the dialog installs its own layout when
			// first shown, which would replace a view set earlier.
			BleTimeDialog = new AlertDialog.Builder(activity).create();
			BleTimeDialog.setCancelable(false);
			BleTimeDialog.show();
			BleTimeDialog.setContentView(notice_view);

			View.OnClickListener onclickListeren = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					BleTimeDialog.dismiss();
					handler.removeMessages(0);
				}
			};
			Confirm.setOnClickListener(onclickListeren);
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			OpenDoorCommon.LastBleMac = bluetoothAddress;
			if (!isShowPopu) {
				showPopWindow();
			}
			isConnectBleing = true;
			// Restarts the spinner rotation, also when the popup was already showing.
			popWindow.startTime();
			/** 设置连接超时 */
			handler.sendEmptyMessageDelayed(MSG_BLE_CONNECT_TIMEOUT, 12000L);
			mCount133Error = 0;
			// Stored before connecting because the records and server requests built later read
			// mDoorNumber.
			this.mDoorNumber = mDoorNumber;
			connectBle(bluetoothAddress);
		}
	}

	/** 连接 */
	private void connectBle(String mBleAddress) {
		// Used for the first connect, the 2.5 s loop and the 133 retry. It closes any previous
		// link and sleeps 200 ms on the calling thread. While the service is unbound, no connect
		// is tried and no retry is scheduled.
		this.mBleAddress = mBleAddress;
		// 断开上个进程
		if (mBluetoothLeService != null)
			mBluetoothLeService.close();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if (mBluetoothLeService != null) {
			mBluetoothLeService.connect(mBleAddress);
			if (mConnectRunnable != null)
				handler.removeCallbacks(mConnectRunnable);
			/** 2.5秒后仍在弹窗中则重新连接 */
			handler.postDelayed(mConnectRunnable, 2500);
		}
	}

	private boolean checkIfCurrntActivityCall() {
		// True only when the top activity is one of the two TabMainActivity classes, so broadcasts
		// are handled only while that screen is in front. On API 21 and later, getRunningTasks
		// reports only this app's own tasks.
		ActivityManager am = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName runningActivity = am.getRunningTasks(1).get(0).topActivity;
		if ("com.mitevia.jzsq.framework.common.TabMainActivity".equals(runningActivity.getClassName())
				|| "com.mitevia.jzsq.framework.standard.TabMainActivity".equals(runningActivity
						.getClassName())) {
			return true;
		}
		return false;
	}

	/**
	 * Cached scan callback; LinkBlue clears it so each scan gets a new one.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = null;

	/** 获取回调方法 */
	private BluetoothAdapter.LeScanCallback getLeScanCallBack() {
		// A device matches when its name or MAC equals StaticBean.bleInfo.getMacAddress().
		// Nameless devices are skipped before that check, even when the MAC would match. A match
		// saves the MAC, cancels the 3.5 s timeout, stops the scan and sends what=0 with no obj to
		// the caller.
		if (mLeScanCallback == null) {
			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(BluetoothDevice device, int rssi,
						byte[] scanRecord) {

					String devMac = device.getAddress();
					String devName = device.getName();
					if (TextUtils.isEmpty(devName))
						return;
					String macname = StaticBean.bleInfo.getMacAddress();
					if (devName.equals(macname) || devMac.equals(macname)) {
						// 重新保存扫描到的蓝牙地址，供下次连接使用
						StaticBean.bleInfo.setBluetoothMac(devMac);
						// 停止扫描
						handler.removeCallbacks(mScanRunnable0);
						mBluetoothAdapter.stopLeScan(getLeScanCallBack());
						// 发送扫描信息
						Message message = new Message();
						message.what = 0;
						acHandler.sendMessage(message);
					}
				}
			};
		}
		return mLeScanCallback;
	}

	/** 断开有关的操作 */
	private void sendDisnnectCmd() {
		// Sleeps 100 ms, cancels the 12 s connect timeout and closes the service. If the sleep is
		// interrupted, the timeout stays queued, because its removal is inside the try.
		if (mBluetoothLeService != null) {
			Log.d(tag, "发送AT断开指令");
		}
		try {
			Thread.sleep(100);
			handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (mBluetoothLeService != null) {
			LogUtil.d("收到回复使断开蓝牙");
			mBluetoothLeService.close();
		}

	}

	private IntentFilter makeGattUpdateIntentFilter() {
		// Actions the receiver listens for; the custom "133" and "finishbind" actions sit beside
		// the GATT ones.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("133");
		intentFilter.addAction("android.bluetooth.device.action.UUID");
		intentFilter.addAction("finishbind");
		return intentFilter;
	}

	/**
	 * Gson body for CreateOpenDoorRecords. Gson reads the private fields directly, so UserId and
	 * RecordsList become the JSON keys.
	 */
	private class OpenDoorRecordListBean {
		private String UserId;
		private Object[] RecordsList;

		public String getUserId() {
			return UserId;
		}

		public void setUserId(String userId) {
			UserId = userId;
		}

		public Object[] getRecordsList() {
			return RecordsList;
		}

		public void setRecordsList(Object[] recordsList) {
			RecordsList = recordsList;
		}

	}

	/**
	 * One record gives a body like {"UserId":…,"RecordsList":[{…}]}, with the user taken from
	 * StaticBean.USERID.
	 */
	private String getRecordJsonObjStr(Object[] records) {
		OpenDoorRecordListBean records2 = new OpenDoorRecordListBean();
		records2.setUserId(StaticBean.USERID);
		records2.setRecordsList(records);
		return new Gson().toJson(records2, OpenDoorRecordListBean.class);
	}

	private OpenDoorBean getOpenDoorRecordBean(String openDoorTime,
			String doorNumber, String innerNumber, String pwd) {
		// Record for an entry the door reports. Connect type is 3 for models 3, 4 and 11 and 1
		// otherwise. Open type is 2 with an inner number and 3 with a password; when both are
		// present, the password wins because it is set last.
		OpenDoorBean openDoorBean = new OpenDoorBean();
		if (OpenDoorCommon.doorModel == 3 || OpenDoorCommon.doorModel == 4
				|| OpenDoorCommon.doorModel == 11)
			openDoorBean.setConnectType(3);
		else
			openDoorBean.setConnectType(1);
		openDoorBean.setOpenDoorTime(openDoorTime);
		openDoorBean.setDoorNumber(doorNumber);
		if (!TextUtils.isEmpty(innerNumber)) {
			openDoorBean.setOpenDoorType(2);
			openDoorBean.setOpenInnerNumber(innerNumber);
		}
		if (!TextUtils.isEmpty(pwd)) {
			openDoorBean.setOpenDoorType(3);
			openDoorBean.setOpenPwd(pwd);
		}

		return openDoorBean;
	}

	private OpenDoorBean getOpenDoorRecordBean() {
		// Record for an open done from this phone just now: open type 1, the current time and
		// mDoorNumber. It is never null.
		OpenDoorBean openDoorBean = new OpenDoorBean();
		if (OpenDoorCommon.doorModel == 3 || OpenDoorCommon.doorModel == 4
				|| OpenDoorCommon.doorModel == 11)
			openDoorBean.setConnectType(3);
		else
			openDoorBean.setConnectType(1);
		openDoorBean.setOpenDoorTime(TimeUtils.getTimeNow());
		openDoorBean.setOpenDoorType(1);
		openDoorBean.setDoorNumber(mDoorNumber);
		return openDoorBean;
	}

	/**
	 * Skips bodies shorter than 3 characters and returns when offline, so records are dropped
	 * rather than kept for later. Replies are only logged.
	 */
	public void uploadOpenDoorRecord(String recordsBody) {
		/** 记录上传 */
		if (recordsBody.length() < 3)
			return;
		if (!CommonUtils.isNetworkAvailable(UIUtils.getContext())) {
			LogUtil.d("上传记录网络无法连接");
			return;
		}
		Log.e("gpj 2", "uploadOpenDoorRecord " + recordsBody);
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
				"http://tempuri.org/", "CreateOpenDoorRecords", recordsBody);
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				Log.e("gpj 2", "uploadOpenDoorRecord " + result.toString());
			}

			@Override
			public void onError(RequestException e) {
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * onFinish runs both when the 1 s window ends and directly from the receiver once a complete
	 * order is found; mData is cleared before parsing, so a second run finds nothing.
	 */
	class DataAcceptTimer extends CountDownTimer {

		public DataAcceptTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (!TextUtils.isEmpty(mData.toString())) {
				String orderString = OrderUtil.checkAndGetData(mData.toString());
				mData = new StringBuilder();
				if (!TextUtils.isEmpty(orderString)) {
					List<OpenDoorOrderBean> orders = null;
					try {
						orders = OrderUtil.parseOrder(orderString);
					} catch (Exception e) {
						// Unparseable data is dropped; mData was already cleared above.
						return;
					}
					List<Object> records = new ArrayList<Object>();
					if (orders != null && orders.size() > 0) {
						for (OpenDoorOrderBean orderBean : orders) {
							// A type 9 order is checked with isOpendoorSuccess. On success it
							// confirms the auth pool and adds a record for this open; either way
							// it ends the session. Any other type carries stored entries, and each
							// becomes a record with its processed time, inner number and password.
							if (orderBean.getOrderType() == 9) {
								Message message = handler.obtainMessage();
								message.what = MSG_BLE_DISCONNECT;
								if (OrderUtil.isOpendoorSuccess(OrderUtil
										.hex2Int(orderBean.getExtra()))) {
									doAuthComfirm();
									records.add(getOpenDoorRecordBean());
									message.obj = MSG_BLE_CONNECT_TIMEOUT;
								} else {
									message.obj = MSG_BLE_DISCONNECT;
								}
								handler.sendMessage(message);
								// The disconnect runs here at once, before the queued message
								// closes the popup.
								sendDisnnectCmd();
							} else {
								List<OpenDoorOrderBean.OrderBody> bodys = orderBean
										.getOrderBodyList();
								if (bodys != null && bodys.size() > 0) {
									for (OpenDoorOrderBean.OrderBody orderBody : bodys) {
										String openTime = OrderUtil
												.processTime(orderBody.getTime());
										OpenDoorBean openDoorBean = getOpenDoorRecordBean(
												openTime, mDoorNumber,
												orderBody.getInnerNumber(),
												orderBody.getPwd());
										if (openDoorBean != null)
											records.add(openDoorBean);
									}
								}

							}
						}
						// All records from this reply go up in a single upload.
						if (records.size() > 0) {
							uploadOpenDoorRecord(getRecordJsonObjStr(records
									.toArray()));
						}
					}
				}

			}
		}

		/**
		 * Only the end of the window matters; nothing happens per tick.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

}
