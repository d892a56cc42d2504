/*
 * Shows the doors the user may open and opens the chosen one, either by asking a web service or
 * over Bluetooth. When logged in online, a background thread fetches the door list and sends it to
 * the main-thread `handler` as message codes; when offline, the list is built from
 * `StaticBean.bleInfoList`. `openDoor` looks up the `BleInfoBean` whose door number matches
 * `list[Position]`. It then calls the remote-open service (models 7, 9 and 11, where 11 falls back
 * to Bluetooth through message 10) or connects through `OpenDoorBluetoothUtil`. That helper is
 * re-initialized in each `onResume` with `Blehandler`, which receives its scan results. `list`,
 * `Position`, `StaticBean.bleInfo` and `OpenDoorCommon.doorModel` are shared by these paths and
 * are only changed on the main thread.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mitevia.jzsq.activity.AuthorManagerActivity;
import com.mitevia.jzsq.activity.VisitorPassPolyActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.BleSeleListviewAdapter;
import com.mitevia.jzsq.adapter.MyHouseAdapter;
import com.mitevia.jzsq.bean.BleInfoBean;
import com.mitevia.jzsq.bean.Bluetoothdevice;
import com.mitevia.jzsq.bean.DoorListenItemBean;
import com.mitevia.jzsq.bean.OpenDoorBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.jpush.MyReceiver;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.util.permission.JeezPermission;
import com.mitevia.jzsq.util.permission.PermissionListener;
import com.mitevia.jzsq.util.permission.PermissionsUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.InnerGridView;
import com.lanvezo.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenDoorActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private String tag = OpenDoorActivity.class.getSimpleName();
	private TextView txttitle;
	private ImageButton btnback,btnlist;
	private ImageView ivPassWordQR;
	private LinearLayout onekey,authormanager;
	private Intent intent;
	private ListView listview;
	private MediaPlayer player;
	/**
	 * Only ever cancelled, in handler message 1 when the not-bound dialog appears; that branch
	 * checks it for null before cancelling.
	 */
	private TimeCountGetRQ timeCountgetRQ;
	/**
	 * Becomes true once any door of model 7 or 9 is seen, from the server list or the cached
	 * Bluetooth list, and is never reset; it decides whether the bottom menu shows the face entry.
	 */
	private boolean isShowFace=false;
	private AlertDialog dialog;

	private MyHouseAdapter adapter;
	private InnerGridView gridview_QR;
	private ScrollView svQRCode;
	/**
	 * Index into `list` of the door that `openDoor` acts on; message 33 sets it from the message
	 * object, and the single-door auto-open sets it to 0.
	 */
	private int Position=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// Request 200 is the location request made here; while fine location is still not granted,
		// each result asks again for both location permissions.
		if(requestCode == 200 ){
			if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(OpenDoorActivity.this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
						200);
			}
		}
	}

	@Override
	protected void setUpViewAndData() {
		// The content view must be set before `initView` looks up views, and `initData` uses those
		// views, so this order cannot change.
		setContentView(R.layout.activity_opendoor);
		context = this;
		initView();
		initData();
		// This runs after `initData`, so in online mode the door-list request is already running;
		// both listener callbacks are empty, so granting or denying changes nothing on this
		// screen.
		PermissionsUtil.TipInfo tipInfo = new PermissionsUtil.TipInfo("手机开门功能需要位置权限。\n \n 请点击 \"设置\"-\"权限\"-打开所需权限。", "手机开门功能需要位置权限，没有授权将无法正常使用。");
		PermissionsUtil.requestPermission(this, new PermissionListener() {
			@Override
			public void permissionGranted(String[] permissions) {

			}

			@Override
			public void permissionDenied(String[] permissions) {

			}

		}, JeezPermission.locationPermissions, true, tipInfo);

	}

	private void initView() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);

		btnback.setOnClickListener(this);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("手机开门");

		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_add);

		// The add/menu button is shown only for an online login; the offline branch of `initData`
		// hides it again.
		if (!StaticBean.NotNetLogin) {
			btnlist.setVisibility(View.VISIBLE);
		}
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		btnlist.setOnClickListener(this);
		ivPassWordQR = (ImageView) findViewById(R.id.ivQRCode);
		onekey = (LinearLayout) findViewById(R.id.layout_opendoor);
		authormanager = (LinearLayout) findViewById(R.id.layout_authormanager);
		listview=(ListView) findViewById(R.id.listview_QR);
		svQRCode = (ScrollView) findViewById(R.id.svQRCode);
		gridview_QR = (InnerGridView) findViewById(R.id.gridview_QR);
	}

	private void initData() {
		onekey.setOnClickListener(this);
		authormanager.setOnClickListener(this);
		// The online request answers later through handler message 4 (door list), 1 (server error
		// or empty reply) or 5 (exception, offline fallback).
		if (! StaticBean.NotNetLogin) {
			getDoorsListenStatus();
		}else {
			btnlist.setVisibility(View.GONE);
			authormanager.setClickable(false);
			// Offline: items are built from the cached Bluetooth list with `IsListen` false, and
			// the adapter gets an extra `false` argument. An empty cache leaves the grid without
			// an adapter.
			if (StaticBean.bleInfoList.size()!=0) {
				list.clear();
				for (int i = 0; i < StaticBean.bleInfoList.size(); i++) {
					DoorListenItemBean mySpaceItem = new DoorListenItemBean();
					mySpaceItem.setHouseName( StaticBean.bleInfoList.get(i).getBleName());
					mySpaceItem.setDoorType( StaticBean.bleInfoList.get(i).getDoorModel());
					mySpaceItem.setDoorNumber(StaticBean.bleInfoList.get(i).getDoorNumber());
					mySpaceItem.setIsListen(false);
                    list.add(mySpaceItem);
				}
				adapter = new MyHouseAdapter(list, getApplicationContext(),handler,false);
				gridview_QR.setAdapter(adapter);
				// The grid sits inside a ScrollView, so its height is set from its children; the
				// scroll to y=20 runs after the new adapter is set.
				CommonUtils.setGridViewHeightBasedOnChildren(context, gridview_QR);
				svQRCode.smoothScrollTo(0, 20);
			}
		}

	}
	@Override
	protected void onResume() {
		if (StaticBean.NotNetLogin)
		{
		}
		// The Bluetooth helper is re-initialized each time the screen returns, with the root
		// layout and `Blehandler`; `onPause` unregisters it.
		OpenDoorBluetoothUtil.getIntance().init(this,findViewById(R.id.lyopendoor),Blehandler);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The static one-door flag is cleared when the screen leaves. Message 4 then auto-opens
		// again only if this flag is set to true once more.
		StaticBean.OneDoorOpen = false;
		OpenDoorBluetoothUtil.getIntance().unRegister();
	}
	@Override
	protected void onDestroy() {
		// Static flags are reset so that the next launch starts as not connected and in online
		// mode.
		OpenDoorCommon.isConnectBled = false;
		StaticBean.NotNetLogin = false;
		// Releases the player that message 501 creates for the opening sound.
		if(player != null){
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取二维码
	 */
	private void getValue() {
		// Sends the CreateQRCode request off the main thread. A non-empty reply goes through
		// `getRegistr` to message 2 (QR bitmap) or 98 (error toast). An empty reply sends message
		// 1, which finishes the screen unless the text asks to bind a client number. Exceptions
		// are only printed.
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject js = new JSONObject();
					js.put("UserId", StaticBean.USERID);
					js.put("UserToken", StaticBean.UserToken);
					String str = js.toString();
					String result = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "CreateQRCode", str);
					if(!TextUtils.isEmpty(result)) {
						getRegistr(result);
					}else {
						Message localMessage = new Message();
						localMessage.what = 1;
						localMessage.obj = "返回结果为空";
						handler.sendMessage(localMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private void getRomoteOpenDoor(final String DoorNumber,final int doorModel) {
		// With no network, model 11 does not stop: it goes straight to the Bluetooth path through
		// message 10. The check reads `OpenDoorCommon.doorModel`, which `openDoor` sets to the
		// same value as `doorModel` before calling.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this,"没有连接网络");
			if(OpenDoorCommon.doorModel==11) {
				handler.sendEmptyMessage(10);
			}
			return;
		}
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject js = new JSONObject();
					js.put("UserId", StaticBean.USERID);
					js.put("UserToken", StaticBean.UserToken);
					js.put("DoorNumber", DoorNumber);
					js.put("MchID",doorModel);
					String str = js.toString();
					String result = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "RomoteOpenDoor", str);
						try {
							// A reply that cannot be parsed is caught here and only printed. So
							// the Bluetooth fallback below runs only when the server answers with
							// `IsSuccess` false.
							JSONObject res = new JSONObject(result);
							if(!res.optBoolean("IsSuccess"))
							{
								// For model 11, a refused remote open falls back to Bluetooth;
								// message 10 uses the `StaticBean.bleInfo` that `openDoor` stored
								// before this call.
								if(OpenDoorCommon.doorModel==11){
									handler.sendEmptyMessage(10);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				} catch (Exception e) {
					// A failure while building or sending the request also takes the model-11
					// Bluetooth fallback.
					if(OpenDoorCommon.doorModel==11){
						handler.sendEmptyMessage(10);
					}
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}

	/**
	 * Main-thread receiver for the web-service threads and for message 33, which carries a list
	 * index. Every message first dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			super.handleMessage(msg);
			stopProgressDialog();
			switch (msg.what) {
				case 1:
					 // `msg.obj` must be a non-null string here. Any other error text shows a
					 // toast and finishes the screen.
					 if(msg.obj.toString().contains("请先绑定客户号")){
						CommonUtils.showNotBindClientCodeDialog(OpenDoorActivity.this);
						if (timeCountgetRQ != null) {
							timeCountgetRQ.cancel();
						}
					} else {
						Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
				case 2:
					// 得到要生成二维码的字符串
					String qrStr = b.getString("qrStr");
					if (qrStr != null) {
						ivPassWordQR.setImageBitmap(CommonUtils.createImage(
								getApplicationContext(), qrStr, 250, 250));
					}
					break;
				case 3:
					// `obj` must hold a number. Codes 1001 to 1003 map to the toast texts below,
					// and any other value is ignored.
					switch (Integer.valueOf(msg.obj.toString().trim())) {
						case 1001:
							Toast.makeText(context, "WIFI钥匙不匹配(未授权)", Toast.LENGTH_SHORT).show();
							break;
						case 1002:
							Toast.makeText(context, "WIFI操作开门硬件失败", Toast.LENGTH_SHORT).show();
							break;
						case 1003:
							Toast.makeText(context, "WIFI操作开门硬件成功", Toast.LENGTH_SHORT).show();
							break;

						default:
							break;
					}


					break;
				case 4:
					// Rebuilds the door list from the server's JSON strings, one object per door.
					list.clear();
					String strings[]=b.getStringArray("keyHouse");
					// 上次开门的门禁排在最前面，其余的跟在后面
					ArrayList<DoorListenItemBean> othertypedoors=new ArrayList<>();
					if (strings != null) {
						for(int i=0;i<strings.length;i++) {
							String qrstr=strings[i];

							// An entry missing any of the six keys throws JSONException, so only
							// that door is skipped.
							try {
								JSONObject js = new JSONObject(qrstr);
								DoorListenItemBean mySpaceItem = new DoorListenItemBean();
								mySpaceItem.setHouseName(js.getString("HouseName"));
								mySpaceItem.setIsListen(js.getBoolean("IsListen"));
								mySpaceItem.setBuildId(js.getInt("BuildID"));
								mySpaceItem.setDoorNumber(js.getString("DoorNumber"));
								mySpaceItem.setDoorType(js.getInt("DoorType"));
								mySpaceItem.setIsBuilding(js.getBoolean("IsBuild"));
								if (mySpaceItem.getDoorType()==7||mySpaceItem.getDoorType()==9)
								{
									isShowFace = true;
									onekey.setVisibility(View.VISIBLE);
								}
	                            // Doors whose number equals the saved last-opened number go into
	                            // `list` at once; the rest collect in `othertypedoors` and are
	                            // appended afterwards. Example: server order A, B, C with B saved
	                            // gives B, A, C. If several doors match, they all lead, in server
	                            // order.
	                            if (CommonUtils.getLastDoorNameString(getApplicationContext()).equals(mySpaceItem.getDoorNumber())){
	                                list.add(mySpaceItem);
	                            }else {
	                                othertypedoors.add(mySpaceItem);
	                            }
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
					list.addAll(othertypedoors);
					// An empty result, whether a null array or no entries, shows a no-permission
					// notice whose confirm button finishes the screen.
					if (list!=null&&list.size()!=0) {

						adapter = new MyHouseAdapter(list, getApplicationContext(),handler);
						gridview_QR.setAdapter(adapter);
						CommonUtils.setGridViewHeightBasedOnChildren(context, gridview_QR);
						svQRCode.smoothScrollTo(0, 20);
					}else{
						CommonUtils.showConfirmInfoNoticeDialog(OpenDoorActivity.this, "您没有开门权限，如有疑问请联系管理处", false, new OnDialogButtonClickListener() {
							@Override
							public void onConfirm() {
								finish();
							}
						});
					}
					// Cached Bluetooth doors of model 7 or 9 also reveal the face entry, even if
					// the server list had none.
					for(int i=0;i<StaticBean.bleInfoList.size();i++){
						if (StaticBean.bleInfoList.get(i).getDoorModel()==7||StaticBean.bleInfoList.get(i).getDoorModel()==9) {
							isShowFace = true;
							onekey.setVisibility(View.VISIBLE);
						}
					}
				// Opens right away when exactly one door is listed and the static one-door flag is
				// set.
				if (list.size()==1&& StaticBean.OneDoorOpen){
					try {
						Position=0;
						openDoor();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;

				// Offline fallback used when the door-status request throws. It shows names, door
				// numbers and types from bleInfoList, like the offline branch in initData.
				case 5:
					if (StaticBean.bleInfoList.size()!=0) {
						list.clear();
						for (int i=0;i< StaticBean.bleInfoList.size();i++){
							DoorListenItemBean mySpaceItem = new DoorListenItemBean();
							mySpaceItem.setHouseName( StaticBean.bleInfoList.get(i).getBleName());
							mySpaceItem.setDoorType( StaticBean.bleInfoList.get(i).getDoorModel());
							mySpaceItem.setDoorNumber(StaticBean.bleInfoList.get(i).getDoorNumber());
							mySpaceItem.setIsListen(false);
							list.add(mySpaceItem);
							// Unlike the offline branch of `initData`, this fallback also checks
							// for models 7 and 9 to show the face entry.
							if (StaticBean.bleInfoList.get(i).getDoorModel()==7||StaticBean.bleInfoList.get(i).getDoorModel()==9)
							{
								isShowFace = true;
								onekey.setVisibility(View.VISIBLE);
							}
						}
						adapter = new MyHouseAdapter(list, getApplicationContext(),handler,false);
						gridview_QR.setAdapter(adapter);
						CommonUtils.setGridViewHeightBasedOnChildren(context, gridview_QR);
						svQRCode.smoothScrollTo(0, 20);
					}
					break;

				case 7:
				// Uploads the stored open record, if there is one, then closes the helper's popup
				// and shows the success toast.
				OpenDoorBean record = OpenDoorBluetoothUtil.getOpenDoorRecordBean();
						if(record!=null){
							OpenDoorBluetoothUtil.uploadOpenDoorRecord(OpenDoorBluetoothUtil.getRecordJsonObjStr(new OpenDoorBean[]{record}));
						}
						OpenDoorBluetoothUtil.getIntance().closePopWindow();
						ToastUtil.toastCenter(getApplicationContext(), "开门成功");
					break;
				case 10:
					// Bluetooth opening for `StaticBean.bleInfo`. If the adapter is missing or
					// off, it asks the user to enable Bluetooth (request 1, handled in
					// `onActivityResult`) and stops. Otherwise it tries the bean's MAC, then a MAC
					// looked up by name, and finally the helper's `openDoor(1)`.
					BluetoothManager bluetoothManager =
							(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					if (bluetoothManager.getAdapter()==null||!bluetoothManager.getAdapter().isEnabled()){
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 1);
						return;
					}
					// A MAC counts as usable only when it is 17 characters long and contains
					// colons, the length of six colon-separated hex pairs.
					if (!TextUtils.isEmpty(StaticBean.bleInfo.getBluetoothMac()) && StaticBean.bleInfo.getBluetoothMac().contains(":") && StaticBean.bleInfo.getBluetoothMac().length() == 17) {
						OpenDoorBluetoothUtil.getIntance().connectBle(StaticBean.bleInfo.getBluetoothMac(),StaticBean.bleInfo.getDoorNumber());
						CommonUtils.OpenDoorNumberAdd(getApplicationContext(), StaticBean.bleInfo);
					} else {
						if (!TextUtils.isEmpty(CommonUtils.getMacByName(context, StaticBean.bleInfo.getBleName())) && CommonUtils.getMacByName(context, StaticBean.bleInfo.getBleName()).contains(":") && CommonUtils.getMacByName(context, StaticBean.bleInfo.getBleName()).length() == 17) {
							OpenDoorBluetoothUtil.getIntance().connectBle(CommonUtils.getMacByName(context, StaticBean.bleInfo.getBleName()), StaticBean.bleInfo.getDoorNumber());
							CommonUtils.OpenDoorNumberAdd(getApplicationContext(), StaticBean.bleInfo);
						} else {
							OpenDoorBluetoothUtil.getIntance().openDoor(1);
						}
					}
					break;
				case 33:
				try {
						// `obj` must be an Integer index into `list`; a failed cast or any error
						// from `openDoor` is caught and printed.
						Position = (int) msg.obj;
						openDoor();
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				case 98:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case 99:
					// `obj` must be an `ArrayList<DoorListenItemBean>`, and `adapter` must already
					// exist for the notify call.
					list = (ArrayList<DoorListenItemBean>) msg.obj;
					adapter.notifyDataSetChanged();
					break;
				case 501:
					// Any earlier player is released before a new one is created, so repeated
					// opens do not hold several players at once.
					if (player != null) {
						player.release();
					}
					player = MediaPlayer.create(OpenDoorActivity.this, R.raw.opendoor);
					player.setLooping(false);
					player.start();
					break;
				default:
					break;
			}
		}
	};
	int OpenDoortype = 0;
	boolean CanOpenDoor =false;
	public List<Bluetoothdevice> deviceList = new ArrayList<>();
	/**
	 * Parses the CreateQRCode reply. On `IsSuccess` it posts message 2 with `qrStr`; otherwise it
	 * posts 98 with `ErrorMessage`. A missing `ErrorMessage` throws and is only printed, so
	 * nothing is shown.
	 */
	private void getRegistr(String str) {
		try {
			JSONObject js = new JSONObject(str);
			if (js.optBoolean("IsSuccess")) {
				String qRCode = js.optString("QRCode");
				Bundle b = new Bundle();
				b.putString("qrStr", qRCode);
				Message localMessage = new Message();
				localMessage.what = 2;
				localMessage.setData(b);
				handler.sendMessage(localMessage);
			} else {
				Message localMessage = new Message();
				localMessage.what = 98;
				localMessage.obj = js.getString("ErrorMessage");
				handler.sendMessage(localMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches which doors the user may open. Any exception from the call is turned into message 5,
	 * so the screen falls back to the cached Bluetooth list.
	 */
	private void getDoorsListenStatus(){
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject js = new JSONObject();
					js.put("UserId", StaticBean.USERID);
					js.put("UserToken", StaticBean.UserToken);
					System.out.println(" StaticBean.USERID"+ StaticBean.USERID);
					String str = js.toString();
					String result = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "GetDoorsListenStatus", str);
					if(!TextUtils.isEmpty(result)) {
						getReturnDoorsListenStatus(result);
					}else {
						Message localMessage = new Message();
						localMessage.what = 1;
						localMessage.obj = "返回结果为空";
						handler.sendMessage(localMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message localMessage = new Message();
					localMessage.what = 5;
					localMessage.obj = "";
					handler.sendMessage(localMessage);
				}
			}
		};
		thread.start();
	}
	/**
	 * `optString` yields the array's JSON text whether `KeyHouses` arrives as a string or as an
	 * array; each element is turned back into its own JSON text for message 4. An empty value
	 * leaves the array null, which message 4 checks for.
	 */
	private void getReturnDoorsListenStatus(String result) {
		try{
			JSONObject js =new JSONObject(result);
			if (js.optBoolean("IsSuccess")){
				String s=js.optString("KeyHouses");
				Bundle b = new Bundle();
				String[] arr=null;
				if(!TextUtils.isEmpty(s)) {
					JSONArray jsarray = new JSONArray(s);
					arr = new String[jsarray.length()];
					for (int i = 0; i < jsarray.length(); i++) {
						arr[i] = jsarray.getString(i);
					}
				}
				b.putStringArray("keyHouse", arr);
				Message localMessage = new Message();
				localMessage.what = 4;
				localMessage.setData(b);
				handler.sendMessage(localMessage);
			}else {
				Message localMessage = new Message();
				localMessage.what = 1;
				localMessage.obj = js.getString("ErrorMessage");
				handler.sendMessage(localMessage);
			}
		}catch (Exception e) {
			e.printStackTrace();
			Message localMessage = new Message();
			localMessage.what = 5;
			localMessage.obj = "";
			handler.sendMessage(localMessage);
		}

	}
	/**
	 * The door list the grid shows. Messages 4, 5 and 99, `initData` and `Blehandler` replace or
	 * reorder it, and `openDoor` reads `list[Position]`. All of these run on the main thread.
	 */
	ArrayList<DoorListenItemBean> list = new ArrayList<>();

	/**
	 * Bottom menu with history, QR code, visitor and face entries. Setting `y` to the screen
	 * height together with the window animation puts the sheet at the bottom.
	 */
	private void SelectorT() {
		View view = LayoutInflater.from(context).inflate(R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		// 定义Dialog布局和参数
		int height = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).height;
		int width = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).width;
		dialog.setContentView(view, new ViewGroup.LayoutParams(width,height));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();// 设置Dialog距离底部的距离
		// 将属性设置给窗体
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		dialog.show();
		Button opendoorhistory = (Button)view.findViewById(R.id.btn_mobilephone);
		opendoorhistory.setText("开门记录");
		opendoorhistory.setVisibility(View.VISIBLE);
		Button opendoorqr=(Button)view.findViewById(R.id.btn_phone);
		opendoorqr.setText("开门二维码");
		opendoorqr.setVisibility(View.VISIBLE);
		TextView text1=(TextView) view.findViewById(R.id.text1);
		text1.setVisibility(View.VISIBLE);
		Button face=(Button)view.findViewById(R.id.btn_face);
		face.setText("人脸注册");
		TextView text0=(TextView) view.findViewById(R.id.text0);
		// The face entry appears only after a model 7 or 9 door has been seen.
		if (isShowFace) {
			text0.setVisibility(View.VISIBLE);
			face.setVisibility(View.VISIBLE);
		}
		Button promanager=(Button)view.findViewById(R.id.btn_message);
		promanager.setText("访客邀请");
		promanager.setVisibility(View.VISIBLE);
		Button cancel=(Button)view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		opendoorhistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			dialog.dismiss();
			try {
						Intent intent = new Intent(getApplicationContext(), OpenDoorHistoryActivity.class);
						startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		});
		opendoorqr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			dialog.dismiss();
			try {
						Intent intent = new Intent(getApplicationContext(), QRCode.class);
						startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		});
		face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					Intent intent = new Intent(getApplicationContext(), DoorFace.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		promanager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				try {
						// Company members are blocked; otherwise `IsHaikangVisitor` picks which
						// visitor screen opens. The same rule applies to the author-manager tile
						// in `onClick`.
						if (StaticBean.IsCompanyMember) {
							Toast.makeText(context, "您不能使用该功能，如有疑问请联系管理员", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent;
							if (StaticBean.IsHaikangVisitor){
								intent = new Intent(getApplicationContext(), VisitorPassPolyActivity.class);
							}
							else {
								intent = new Intent(getApplicationContext(), AuthorManagerActivity.class);
							}
							startActivity(intent);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Handles the back button, the face tile, the author-manager tile and the menu button; any
		// other view is ignored.
		switch (v.getId()) {
			case R.id.top_img_back:
				finish();
				break;
			case R.id.layout_opendoor:
				intent = new Intent(getApplicationContext(), DoorFace.class);
				startActivity(intent);
				break;
			case R.id.layout_authormanager:
				if (StaticBean.IsCompanyMember) {
						Toast.makeText(context, "您不能使用该功能，如有疑问请联系管理员", Toast.LENGTH_SHORT).show();
					} else {
						if (StaticBean.IsHaikangVisitor){
							intent = new Intent(getApplicationContext(), VisitorPassPolyActivity.class);
						}
						else {
							intent = new Intent(getApplicationContext(), AuthorManagerActivity.class);
						}
						startActivity(intent);
					}
				break;
			case R.id.top_img_menu:
				SelectorT();
				break;
		}
	}

	/**
	 * `onFinish` restarts the timer through the outer `timeCountgetRQ` field, so it repeats until
	 * cancelled; `onTick` does nothing.
	 */
	class TimeCountGetRQ extends CountDownTimer {
		public TimeCountGetRQ(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			timeCountgetRQ.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the enable-Bluetooth prompt from `openDoor` and message 10; a cancel only
		// shows a toast, and no retry follows.
		if (requestCode==1&&resultCode==RESULT_CANCELED){
			//用户不授权打开蓝牙
			ToastUtil.toastShort(this,"您拒绝打开蓝牙,无法通过蓝牙开门");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sound 501 is scheduled one second ahead whatever happens below, even when no cached bean
	 * matches the chosen door. Any exception, such as `Position` out of range, is printed and the
	 * method returns.
	 */
	public void openDoor(){
		handler.sendEmptyMessageDelayed(501,1000);
		try {
			for (BleInfoBean bean :StaticBean.bleInfoList){
				if (list.get(Position).getDoorNumber().equals(bean.getDoorNumber()))
				{
					// The static model is set before branching because `getRomoteOpenDoor` and its
					// fallback read it.
					OpenDoorCommon.doorModel = bean.getDoorModel();
					// Models 7 and 9 open only through the remote service and never touch
					// `StaticBean.bleInfo`.
					if (OpenDoorCommon.doorModel ==7||OpenDoorCommon.doorModel==9) {
						getRomoteOpenDoor(bean.getDoorNumber(), OpenDoorCommon.doorModel);
						break;
					}
					else {
							// The bean is stored before the model-11 remote call so that the
							// message-10 fallback has it.
							StaticBean.bleInfo = bean;
							if (OpenDoorCommon.doorModel ==11){
								getRomoteOpenDoor(bean.getDoorNumber(), OpenDoorCommon.doorModel);
								return;
							}
						BluetoothManager bluetoothManager =
								(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

						if (bluetoothManager.getAdapter()==null||!bluetoothManager.getAdapter().isEnabled()){
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, 1);
							return;
						}else {

							// Connection order: the bean's own MAC, then a MAC looked up by its
							// Bluetooth name, and finally the helper's `openDoor(1)` using
							// `StaticBean.bleInfo`. The first two also bump the door's open count.
							if (!TextUtils.isEmpty(bean.getBluetoothMac()) && bean.getBluetoothMac().contains(":") && bean.getBluetoothMac().length() == 17) {
								OpenDoorBluetoothUtil.getIntance().connectBle(bean.getBluetoothMac(), bean.getDoorNumber());
								CommonUtils.OpenDoorNumberAdd(getApplicationContext(), bean);
							} else {
								if (!TextUtils.isEmpty(CommonUtils.getMacByName(context, bean.getBleName())) && CommonUtils.getMacByName(context, bean.getBleName()).contains(":") && CommonUtils.getMacByName(context, bean.getBleName()).length() == 17) {
									OpenDoorBluetoothUtil.getIntance().connectBle(CommonUtils.getMacByName(context, bean.getBleName()), bean.getDoorNumber());
									CommonUtils.OpenDoorNumberAdd(getApplicationContext(), bean);
								} else {
									StaticBean.bleInfo = bean;
									OpenDoorBluetoothUtil.getIntance().openDoor(1);
								}
							}
						}
						// Only the first bean whose door number matches is acted on.
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<BluetoothDevice> devices = new ArrayList<>();
	private BluetoothAdapter mBluetoothAdapter;
	private MyReceiver myReceiver;
	private String scannedDeviceAddress;

	/**
	 * Device picker for the cached Bluetooth doors. `Canlist` and `listBleName` are filled in
	 * `bleInfoList` order, so a clicked row index maps straight back to its bean.
	 */
	private void showBleList(){
		Canlist.clear();
		listBleName.clear();
		for (int i=0;i<StaticBean.bleInfoList.size();i++)
		{
			Canlist.add(StaticBean.bleInfoList.get(i).getCanOpenDoor());
				listBleName.add(StaticBean.bleInfoList.get(i).getBleName());
		}
		View view = LayoutInflater.from(OpenDoorActivity.this).inflate(R.layout.formcustomspinner, null);
		ListView listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
		LinearLayout bottomlayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
		bottomlayout.setVisibility(View.VISIBLE);
		TextView bottomcancel = (TextView) view.findViewById(R.id.tv_cancle);
		TextView bind = (TextView) view.findViewById(R.id.tv_bind);
			bind.setVisibility(View.GONE);
		bottomcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog!=null){
					dialog.dismiss();
					dialog=null;
				}
			}
		});
		BleSeleListviewAdapter myAdtapter = new BleSeleListviewAdapter(this, listBleName, Canlist);
		listview.setAdapter(myAdtapter);
		// Each row is 50dp plus 101dp for the header and footer; for example, 3 devices give
		// 251dp, which is then converted to pixels.
		int lvHeight = listBleName.size() * 50+101;
		lvHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lvHeight, this.getResources().getDisplayMetrics());
		dialog = new SelectDialog(this);
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics());
		int bottompadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.getResources().getDisplayMetrics());
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The cap depends on the pixel height. Below 450 it is the height minus 100dp, above 640
		// it is two thirds of the height, and otherwise it is 400dp. Example: a 1920px screen caps
		// at 1280px, so 251dp at density 3 (753px) fits.
		height = height < 450?height-bottompadding:height>640?2*height/3:(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, this.getResources().getDisplayMetrics());

		lvHeight = lvHeight>height?height:lvHeight;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, lvHeight);
		// The dialog is shown before content is added and before its window attributes are
		// changed.
		dialog.show();
		dialog.addContentView(view, params);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width - padding;
		lp.height = lvHeight;
		window.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		// Closes the helper's popup so that only this picker is on screen.
		OpenDoorBluetoothUtil.getIntance().closePopWindow();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				BleInfoBean entity = StaticBean.bleInfoList.get(position);
				// Rows that cannot open are ignored, and the dialog stays open.
				if (!entity.getCanOpenDoor()) {
					return;
				}
					OpenDoorCommon.doorModel = entity.getDoorModel();
						// Only the bean's own MAC is used here. Unlike `openDoor`, there is no
						// lookup by name and no length check.
						if (!TextUtils.isEmpty(entity.getBluetoothMac())) {
							try {
								OpenDoorBluetoothUtil.getIntance().connectBle(entity.getBluetoothMac(),
										entity.getDoorNumber());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(OpenDoorActivity.this, "缺少开门关键数据，请尝试重新登录/切换客户号获取", Toast.LENGTH_SHORT).show();
						}
					if (dialog!=null) {
						dialog.dismiss();
					}
			}
		});

	}

	//获取选择设备的name
	private ArrayList<String> listBleName = new ArrayList<String>();
	private ArrayList<Boolean> Canlist = new ArrayList<>();


	/**
	 * Receives messages from `OpenDoorBluetoothUtil`, which gets this handler in `onResume`; both
	 * cases read `StaticBean.bleInfo`, which must be set with a non-null MAC.
	 */
	private Handler Blehandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData();
			switch (msg.what) {

				// Auto-scan open: connects only when the stored MAC is 17 characters long with
				// colons, and first sets the static door model.
				case 0:
					/**自动扫描进行开门 */

						if (StaticBean.bleInfo.getBluetoothMac().contains(":") && StaticBean.bleInfo.getBluetoothMac().length() == 17) {
							CommonUtils.OpenDoorNumberAdd(getApplicationContext(), StaticBean.bleInfo);
							try {
								OpenDoorCommon.doorModel = StaticBean.bleInfo.getDoorModel();
								OpenDoorBluetoothUtil.getIntance().connectBle(StaticBean.bleInfo.getBluetoothMac(), StaticBean.bleInfo.getDoorNumber());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					break;
				case 1:
						try {
							// Pre-connects, then moves the matching door to the front of the grid.
							// Example: A, B, C with B matching becomes B, A, C.
							OpenDoorBluetoothUtil.getIntance().connectBleYu(StaticBean.bleInfo.getBluetoothMac());
							ArrayList<DoorListenItemBean> templist = new ArrayList<>();
							LogUtil.d("OpenDoorBluetoothUtil预连接搜索返回");
							for (DoorListenItemBean doorListenItemBean:list)
							{
								if (doorListenItemBean.getDoorNumber().equals(StaticBean.bleInfo.getDoorNumber()))
								{
									templist.add(doorListenItemBean);
									list.remove(doorListenItemBean);
									templist.addAll(list);
									list = templist;
									adapter = new MyHouseAdapter(list, getApplicationContext(),handler);
									gridview_QR.setAdapter(adapter);
									CommonUtils.setGridViewHeightBasedOnChildren(context, gridview_QR);
									// The return right after changing `list` stops the for-each
									// from stepping over a list that has just been modified, which
									// would throw ConcurrentModificationException.
									return;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					break;
				default:
					break;
			}
		}
	};

}
