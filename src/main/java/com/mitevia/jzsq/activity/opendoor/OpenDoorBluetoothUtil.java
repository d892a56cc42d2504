/*
 * Runs a Bluetooth LE door-opening flow from one shared instance. init binds BluetoothLeService
 * and registers a receiver. openDoor starts a timed scan whose callback matches devices against
 * StaticBean's door list and tells the activity's handler. connectBle(address, doorNumber)
 * throttles repeat attempts before connecting. When the service reports discovered services, the
 * receiver sends a command chosen by OpenDoorCommon.doorModel: a stored key, a fixed command, or a
 * packet built from a server authorization pool. Door replies come back as broadcasts, become
 * result toasts through the internal handler, and successful opens are uploaded as records; init
 * must run, and the bind finish, before any of this.
 */
package com.mitevia.jzsq.activity.opendoor;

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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitevia.jzsq.bean.AuthConfirmBean;
import com.mitevia.jzsq.bean.BleInfoBean;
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

public class OpenDoorBluetoothUtil {
    private static final String tag = OpenDoorBluetoothUtil.class.getSimpleName();
    /**
     * Single shared instance created by getIntance; the activity, handler and view it holds are
     * whatever the latest init call passed in.
     */
    private static OpenDoorBluetoothUtil mInstance = null;
    /**
     * Static and set only in onServiceConnected, so it stays null until the bind started by
     * register completes. LinkBlue and the packet-writing paths use it without a null check, so
     * openDoor must not run before then.
     */
    static BluetoothLeService mBluetoothLeService;
    /**
     * Taken from the system BluetoothManager in init, then replaced by whatever
     * BluetoothLeService.initialize returns once the service is bound.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Counts "133" broadcasts since the last connectBle(address, doorNumber). While the count
     * stays below 100, each broadcast schedules a reconnect; the 100th ends the attempt with
     * result 5.
     */
    private int mCount133Error = 0;// 133错误的重连次数
    /**
     * True while an open attempt is active: showPopWindow sets it and closePopWindow clears it. It
     * decides whether the scan callback matches every door or only StaticBean.bleInfo, whether
     * mConnectRunnable keeps retrying, and whether discovered services lead to a command being
     * sent.
     */
    private boolean isShowPopu = false;
    private boolean isConnectBleing = false;
    /**
     * Activity handler that receives what=1 when a scan finds any known door, with deviceList as
     * obj from mScanRunnable, and what=0 when the current door is found during an active attempt.
     */
    private Handler acHandler;

    private List<Bluetoothdevice> deviceList = new ArrayList<Bluetoothdevice>();

    /**
     * Context given to init; used for service binding, receiver registration, dialogs, toasts and
     * the CommonUtils preference helpers.
     */
    private Context activity;
    // 弹窗
    private OpenDoorAnimatorPopWindow popWindow;
    //蓝牙条件时间弹窗
    public static TextView Confirm;
    /**
     * Static, created each time connectBle throttles an attempt. Handler message 0 calls isShowing
     * on it, so message 0 may only be posted after the dialog exists.
     */
    private static AlertDialog BleTimeDialog;
    /**
     * Countdown text inside BleTimeDialog; handler message 0 rewrites it once a second.
     */
    public TextView tvMessage;
    /**
     * Entries from the last successful GetDoorsAuthPool reply; doAuthComfirm sends their guids
     * back after the door reports a successful open.
     */
    private List<DoorsAuthPoolBean.AuthPoolListBean> authPoolList;

    /**
     * Last address passed to connectBle(String). Message 2 and mConnectRunnable reconnect to it,
     * and while it is null a 133 broadcast schedules no retry.
     */
    private String mBleAddress;

    /**
     * Only null-checked in showPopWindow: if init received a null view, isShowPopu never becomes
     * true, so discovered services never lead to a command.
     */
    private View dialogParentView;
    /**
     * Copied from getPwdType of a successful auth-pool reply; the switches in DataAcceptTimer
     * branch on it.
     */
    private int openType = 0;
    private OpenDoorPswPopWindow pswPopWindow;
    /**
     * Static so the static getOpenDoorRecordBean can stamp records with it; set by
     * connectBle(address, doorNumber) and sent with every auth-pool and auth-confirm request.
     */
    private static String mDoorNumber;
    // 定义从各处(设备，云端)接收的指令时间
    private DataAcceptTimer mDataAcceptTimer = new DataAcceptTimer(1000, 2500);
    /**
     * Hex text of door replies for models 4 and 11, appended by the receiver; cleared when a
     * packet is sent and when onFinish reads it.
     */
    private StringBuilder mData = new StringBuilder();

    /**
     * For MSG_BLE_DISCONNECT, msg.obj carries an Integer result code: 4, 5 and 6 come straight
     * from door replies, 8 from a GATT disconnect, and 5 also from too many 133 errors.
     */
    private static final int MSG_BLE_DISCONNECT = 5;
    private static final int MSG_BLE_CONNECT_TIMEOUT = 6;
    private static final int MSG_SHOW_OPEN_PWD = 7;
    private static final int MSG_FOR_TEST = 100;
    /**
     * Created with the default constructor, so it runs on the looper of the thread that first
     * builds the instance. Every case sits inside one try, so an exception such as a null msg.obj
     * is printed and the message is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Countdown for the "too frequent" dialog. It tests the previous
                        // TimeDifferenceseconds, recomputes it, shows the remaining seconds and
                        // reposts itself one second later. For example, with MixTimeDif 10 and 3 s
                        // elapsed it shows 7 s; once a tick starts with 9 or more, or the dialog
                        // has been closed, it dismisses and stops.
                        if (TimeDifferenceseconds < (MixTimeDif - 1) && (BleTimeDialog.isShowing())) {
                            TimeDifference();
                            tvMessage.setText("开门过于频繁,请 " + (MixTimeDif - TimeDifferenceseconds) + "s 后重试");
                            handler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            BleTimeDialog.dismiss();
                            handler.removeMessages(0);
                        }
                        break;
                    case 1:
                        // Used for doorModel 1 and 2, half a second after services are discovered.
                        // The stored key string is reloaded from CommonUtils when it is empty or
                        // equal to the literal default before being written as-is.
                        if (mBluetoothLeService != null) {
                            if (TextUtils.isEmpty(StaticBean.EKey) || StaticBean.EKey.equals("-b&-0-0-")) {
                                StaticBean.EKey = CommonUtils.getBleEKeyString(activity);
                            }
                            mBluetoothLeService.WriteValue(StaticBean.EKey);
                        }
                        LogUtil.d("发送电子钥匙");
                        // Remembers which door was opened last, before the attempt is ended by
                        // closePopWindow.
                        CommonUtils.setLastDoorNameString(activity, mDoorNumber);
                        closePopWindow();
                        // The open is uploaded when the door answers "6", not on sending the key.
                        break;
                    case 2:
                        // Delayed reconnect scheduled 500 ms after each 133 broadcast while the
                        // retry count is under 100.
                        connectBle(mBleAddress);
                        break;

                    case 3:
                        // Posted 5 s after services are discovered while no attempt is active. A
                        // data broadcast removes it first, so the idle link is closed only if the
                        // door stays silent.
                        OpenDoorCommon.isConnectBled = false;
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.close();
                        }
                        break;
                    case 4:
                        // Path for doorModel 3: it writes the command from
                        // OpenDoorCommon.getOpenDoor("05"), pauses 100 ms on the handler thread so
                        // the write can leave before close, then reports success without waiting
                        // for any reply.
                        String cmd = OpenDoorCommon.getOpenDoor("05");
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.WriteValue(cmd);
                        }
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
                        // Result 6 is posted here directly because this model's path never reads a
                        // reply; the record upload follows in the same message.
                        Message msgx = new Message();
                        msgx.what = MSG_BLE_DISCONNECT;
                        msgx.obj = 6;
                        handler.sendMessage(msgx);
                        OpenDoorBean openDoorBeanZW = getOpenDoorRecordBean();
                        if (openDoorBeanZW != null) {
                            // 上传到云端
                            uploadOpenDoorRecord(getRecordJsonObjStr(new OpenDoorBean[]{openDoorBeanZW}));
                        }
                        break;
                    case MSG_BLE_DISCONNECT:
                        // Ends an attempt with a result. msg.obj must be a non-null Integer:
                        // toString on null throws (caught by the outer try) and the cast needs an
                        // Integer.
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.close();
                        }
                        closePopWindow();
                        if (TextUtils.isEmpty(msg.obj.toString())) {

                        } else {
                            LogUtil.d("返回结果" + (int) msg.obj);
                            // The result popup is off (closePopWindow), so the door's answer (4-7) shows as a toast.
                            int result = (int) msg.obj;
                            // The code indexes the four messages by result minus OpenBLENotMatch.
                            // If OpenBLENotMatch is 4, a result of 6 picks index 2, the success
                            // text; codes outside the two bounds show no toast.
                            if (result >= OpenDoorCommon.OpenBLENotMatch && result <= OpenDoorCommon.OpenBLEOverDue) {
                                ToastUtil.toastCenter(activity, new String[]{"门禁机未授权", "开门失败", "开门成功", "开门权限过期"}[result - OpenDoorCommon.OpenBLENotMatch]);
                            }
                        }

                        break;
                    case MSG_BLE_CONNECT_TIMEOUT:
                        // Posted 12 s after connectBle(address, doorNumber). It is removed when
                        // data arrives, when a reply is handled through sendDisnnectCmd, or on the
                        // doorModel 3 path; if it still fires, it ends the attempt so
                        // mConnectRunnable stops retrying.
                        LogUtil.d("开门超时");
                        closePopWindow();
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };


    /**
     * Lazily creates the shared instance on the first call. Later calls return the same object,
     * even after another activity has called init and replaced its context and handler.
     */
    public static OpenDoorBluetoothUtil getIntance() {
        if (mInstance == null) {
            mInstance = new OpenDoorBluetoothUtil();
        }
        return mInstance;
    }


    /**
     * Must run before openDoor or connectBle; it stores the UI references, gets the adapter, and
     * binds and registers only if that has not already been done.
     */
    public void init(Activity activity, View dialogParentView, Handler acHandler) {
        this.activity = activity;
        this.acHandler = acHandler;

        this.dialogParentView = dialogParentView;
        // getAdapter returns null on devices without Bluetooth, which openDoor reports with a
        // toast.
        mBluetoothAdapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        register();
    }

    /**
     * 注册
     */
    private void register() {
        // The global flag in StaticBean stops a second bind and a second receiver registration,
        // which would deliver every broadcast to onReceive twice.
        if (StaticBean.isBloothSeviceRegistered)
            return;
        Intent gattServiceIntent = new Intent(activity, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service when needed; the service reference arrives later,
        // asynchronously, in onServiceConnected.
        activity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        StaticBean.isBloothSeviceRegistered = true;
    }

    /**
     * 反注册
     */

    public void unRegister() {
        // Undoes register against the stored context. unbindService and unregisterReceiver throw
        // IllegalArgumentException if that context is not the one that registered, so unRegister
        // must run on the same activity that called init.
        if (!StaticBean.isBloothSeviceRegistered) {
            return;
        }

        Intent gattServiceIntent = new Intent(activity, BluetoothLeService.class);
        activity.stopService(gattServiceIntent);
        activity.unbindService(mServiceConnection);

        activity.unregisterReceiver(mGattUpdateReceiver);
        StaticBean.isBloothSeviceRegistered = false;

    }

    /**
     * 开门的时候弹窗
     */
    public void openDoor(int openStyle) {
        // openStyle 1 marks an attempt as active right after the scan starts, so the scan callback
        // then matches only the current door. Any other value matches every known door. LinkBlue
        // scans 1.5 s only for 0 and 3.5 s for anything else.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(activity, "您的手机不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mBluetoothAdapter == null) {
            Toast.makeText(activity, "蓝牙打开失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        // When Bluetooth is switched off, nothing happens and no message is shown.
        if (mBluetoothAdapter.isEnabled()) {
            if (!StaticBean.isBloothSeviceRegistered)
                register();
            // Cleared before scanning so the scan callback runs in any-door mode unless openStyle
            // 1 sets it again below.
            isShowPopu = false;
            LogUtil.d("开始扫描");
            LinkBlue(openStyle);
            if (openStyle == 1) {
                showPopWindow();
            }
        }
    }


    public void closePopWindow() {
        // Ends the current attempt. Clearing the flag stops mConnectRunnable from rescheduling,
        // and makes later service discoveries only mark the link connected and schedule its close.
        isShowPopu = false;
        if (popWindow != null && false) {
            popWindow.dismiss();
        }
    }

    public void showPopWindow() {
        // Shows no UI here; it only marks an attempt active, and only when a parent view was given
        // to init.
        if (dialogParentView == null)
            return;
        isShowPopu = true;
    }

    private void LinkBlue(int openStyle) {
        // Closes any earlier GATT link so the new scan and connect start from a fresh state.
        mBluetoothLeService.close();
        // Dropping the cached callback makes getLeScanCallBack build a new instance, which both
        // the stop and start calls below then use.
        mLeScanCallback = null;
        mBluetoothAdapter.stopLeScan(getLeScanCallBack());
        mBluetoothAdapter.startLeScan(getLeScanCallBack());
        // 设置扫描蓝牙设备的时间
        if (openStyle == 0) {
            // Only the longer branch removes an already pending stop. Calling this again with 0
            // while a stop is queued leaves both runnables pending, and the first one ends the new
            // scan early.
            handler.postDelayed(mScanRunnable0, 1500);
        } else {
            handler.removeCallbacks(mScanRunnable0);
            handler.postDelayed(mScanRunnable0, 3500);
        }

    }


    Runnable mScanRunnable0 = new Runnable() {
        @Override
        public void run() {
            // Scheduled end of a scan. The scan callback removes it when it finds a match, so it
            // only runs when no door was found in time.
            if (popWindow != null)
                popWindow.dismiss();
            mBluetoothAdapter.stopLeScan(getLeScanCallBack());
        }
    };
    // 停止扫描并把扫描到的设备列表发给界面
    Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(getLeScanCallBack());

            Message msg = new Message();
            msg.what = 1;
            msg.obj = deviceList;
            acHandler.sendMessage(msg);
            if (deviceList.size() != 1 && popWindow != null) {
                popWindow.dismiss();
            }
        }
    };
    /**
     * Retry loop: every 2.5 s while an attempt is active it reconnects to mBleAddress. The
     * services-discovered branch removes it, and closePopWindow stops it by clearing isShowPopu.
     */
    Runnable mConnectRunnable = new Runnable() {

        @Override
        public void run() {
            if (isShowPopu) {
                connectBle(mBleAddress);
                // 如果用户还没关闭弹窗，则一直连接直到连接成功或用户关闭弹窗
                handler.postDelayed(mConnectRunnable, 2500);
            }
        }
    };

    private void doAuthComfirm() {
        List<String> authPoolSns = new ArrayList<>();
        // After a successful open, the server is told which auth-pool entries the door received.
        // An empty pool, or entries with no guid, send nothing.
        if (authPoolList == null || authPoolList.size() == 0) {
            return;
        }
        for (DoorsAuthPoolBean.AuthPoolListBean authPoolListBean : authPoolList) {
            if (!TextUtils.isEmpty(authPoolListBean.getGuid())) {
                authPoolSns.add(authPoolListBean.getGuid());
            }
        }
        if (authPoolSns.size() == 0) {
            return;
        }
        // The body is the Gson JSON of AuthConfirmBean with door number, user id, token and the
        // collected guids; the response and any error are ignored.
        AuthConfirmBean authConfirmBean = new AuthConfirmBean();
        authConfirmBean.setDoorNumber(mDoorNumber);
        authConfirmBean.setUserId(StaticBean.USERID);
        authConfirmBean.setUserToken(StaticBean.UserToken);
        authConfirmBean.setAuthPoolList(authPoolSns.toArray());
        String json = new Gson().toJson(authConfirmBean, AuthConfirmBean.class);
        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "AuthConfirm", json);
        request.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onError(RequestException e) {
            }
        });
        RequestManager.getInstance().performRequest(request);

    }

    // bind服务
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to BluetoothLeService.LocalBinder, so the service must run in
            // this process. The adapter is then replaced by the one initialize returns.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (mBluetoothLeService != null) {
                mBluetoothAdapter = mBluetoothLeService.initialize();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called by Android only when the service's host process dies or the binding is lost,
            // not after unbindService; the stale reference is kept and only disconnected.
            if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
            }
        }
    };

    /**
     * 是否显示调试用的toast
     */
    boolean isShowToast = false;
    /**
     * Minimum number of seconds between two connects to the same address on the throttled Android
     * versions; copied from OpenDoorCommon when the instance is built.
     */
    public int MixTimeDif = OpenDoorCommon.MixTimeDif;
    /**
     * Whole seconds since OpenDoorCommon.LastBleTime as computed by TimeDifference, or MixTimeDif
     * + 1 when there is no recent attempt.
     */
    public int TimeDifferenceseconds = 0;

    /**
     * 当前栈顶是否为开门界面
     *
     * @return boolean值,是true 否false
     */
    private boolean checkIfCurrntActivityCall() {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5 getRunningTasks returns only the caller's own tasks, so this reads the
        // top activity of this app's task. get(0) throws if the list is empty.
        ActivityManager.RunningTaskInfo taskInfo = activityManager.getRunningTasks(1).get(0);
        String topActivityClassName = taskInfo.topActivity.getClassName();

        // The receiver acts only while this exact activity class is on top; broadcasts arriving
        // while any other screen is shown are dropped.
        if ("com.mitevia.jzsq.activity.opendoor.OpenDoorActivity".equals(topActivityClassName)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 断开蓝牙连接
     */
    private void sendDisnnectCmd() {
        if (mBluetoothLeService != null) {
            Log.d(tag, "发送AT断开指令");
        }
        // Pauses 100 ms on the calling thread, the main thread when called from the receiver,
        // before cancelling the connect timeout and closing the GATT link.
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

    /**
     * 广播服务
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs on the main thread for every registered action, so the sleeps below block the
            // UI. Nothing is handled unless the open-door screen is on top.
            if (!checkIfCurrntActivityCall())
                return;

            String action = intent.getAction();
            LogUtil.e("------onReceive------" + "action: " + " " + action);
            if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {// 未连接到蓝牙
                LogUtil.d("蓝牙设备已经断开");
                if (isShowToast) {
                    ToastUtil.toastShort(activity, "蓝牙设备已经断开");
                }

                // A GATT disconnect ends the attempt with result 8. This includes disconnects
                // caused by this class's own close calls.
                Message msg = new Message();
                msg.what = MSG_BLE_DISCONNECT;
                msg.obj = 8;
                handler.sendMessage(msg);
            } else if ("133".equals(action)) {// 连接了,但是连接服务时,会返回133
                LogUtil.d("133");
                mCount133Error++;
                if (mCount133Error < 100) {
                    if (mBleAddress != null) {
                        Log.d(tag, "连接出现133错误,自动重连,在10次范围内不计入失败,次数:" + mCount133Error);
                        if (isShowToast) {
                            ToastUtil.toastShort(activity, "133");
                        }
                        // Reconnects to the same address after 500 ms through handler message 2,
                        // which runs connectBle(String) again.
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                } else {

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendDisnnectCmd();
                    Message msg = new Message();
                    msg.what = MSG_BLE_DISCONNECT;
                    msg.obj = 5;
                    handler.sendMessage(msg);
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {// 连接到蓝牙相关的服务
                LogUtil.d("连接到蓝牙相关的服务,可以开始干活了");
                // Services found with no active attempt, for example after connectBleYu: the link
                // is flagged connected and closed after 5 s unless data arrives first.
                if (!isShowPopu) {
                    OpenDoorCommon.isConnectBled = true;
                    handler.sendEmptyMessageDelayed(3, 5000);
                    return;
                }
                if (isShowToast) {
                    ToastUtil.toastShort(activity, "连接到蓝牙相关的服务,可以开始干活了");
                }

                if (mConnectRunnable != null) {
                    // Stops the 2.5 s reconnect loop now that the link is usable.
                    handler.removeCallbacks(mConnectRunnable);
                }

                // Chooses the command by door model: 1 and 2 send the stored key through message
                // 1, 4 and 11 send a built packet, and 3 sends a fixed command through message 4.
                // Other models send nothing, and the 12 s timeout ends the attempt.
                switch (OpenDoorCommon.doorModel) {
                    case 1:
                    case 2:
                        handler.sendEmptyMessageDelayed(1, 500);
                        break;
                    case 4:
                    case 11:
                        try {
                            // Waits half a second on the main thread before building the packet.
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        StringBuilder builder = new StringBuilder();
                        // 处理电子钥匙
                        if (StaticBean.NotNetLogin) {
                            // Offline login: only the open order is framed and written; no server
                            // request is made and no auth-pool orders are added.
                            builder.append(OrderUtil.getOpenDoorOrder());
                            if (!TextUtils.isEmpty(builder.toString())) {
                                String dataZW = OrderUtil.getDataPackageHex(1, builder.toString());
                                // The framed hex string is turned into bytes and written in chunks
                                // of ORDER_PACKAGE_SIZE, which connectBle set to 20 or 210.
                                mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(dataZW), OrderUtil.ORDER_PACKAGE_SIZE);

                                // 开启计时器,计算指令发送给蓝牙后的时间
                                mDataAcceptTimer.start();

                            }
                        } else {// 处理电子钥匙
                            WebServiceRequest req;

                            // Online path: the door's authorization pool is fetched first, and the
                            // packet is written only inside the callback, after the server
                            // answers.
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("DoorNumber", mDoorNumber);
                                jsonObj.put("UserId", StaticBean.USERID);
                                jsonObj.put("UserToken", StaticBean.UserToken);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // 第一个参数是访问的服务器地址,第二个是服务的空间命名,第三个是方法名,第四个是参数
                            req = new WebServiceRequest(StaticBean.URL,
                                    "http://tempuri.org/", "GetDoorsAuthPool",
                                    jsonObj.toString());
                            // builder is captured from the enclosing method. Pool orders are
                            // appended first, then the open order, then a time-sync order, in that
                            // order.
                            req.setCallback(new WebServiceJsonCallback<DoorsAuthPoolBean>() {
                                @Override
                                public void onResponse(DoorsAuthPoolBean doorsAuthPool) {
                                    if (doorsAuthPool.isSuccess()) {
                                        authPoolList = doorsAuthPool.getAuthPoolList();

                                        for (DoorsAuthPoolBean.AuthPoolListBean authPoolListBean : authPoolList) {
                                            String openPwd = authPoolListBean.getOpenPwd();
                                            String innerNumber = authPoolListBean.getInnerNumber();
                                            try {
                                                String validFrom = null;
                                                // validFrom and validTo are converted from decimal
                                                // text to hex. Empty values and the literal text
                                                // "null" leave them null.
                                                if (!TextUtils.isEmpty(authPoolListBean.getValidFrom()) && !"null".equals(authPoolListBean.getValidFrom())) {
                                                    validFrom = OrderUtil.decimalStr2HexStr(authPoolListBean.getValidFrom());
                                                }
                                                String validTo = null;
                                                if (!TextUtils.isEmpty(authPoolListBean.getValidTo()) && !"null".equals(authPoolListBean.getValidTo())) {
                                                    validTo = OrderUtil.decimalStr2HexStr(authPoolListBean.getValidTo());
                                                }
                                                // 密码
                                                if (!TextUtils.isEmpty(openPwd)) {
                                                    // A password gives order type 3 when syncType is 0
                                                    // and type 4 otherwise. Only type 3, outside the
                                                    // eight-zero validFrom case, appends the hex bounds:
                                                    // hex password P, validFrom F and validTo T give the
                                                    // data P+F+T.
                                                    StringBuilder dataBuilder = new StringBuilder();
                                                    dataBuilder.append(OrderUtil.toHexString(openPwd));

                                                    if ("00000000".equals(validFrom)) {
                                                        if (authPoolListBean.getSyncType() == 0) {
                                                            builder.append(OrderUtil.getPasswordOrder(3, dataBuilder.toString()));
                                                        } else {
                                                            builder.append(OrderUtil.getPasswordOrder(4, dataBuilder.toString()));
                                                        }
                                                    } else {
                                                        if (authPoolListBean.getSyncType() == 0) {
                                                            if (!TextUtils.isEmpty(validFrom)) {
                                                                dataBuilder.append(validFrom);
                                                            }
                                                            if (!TextUtils.isEmpty(validTo)) {
                                                                dataBuilder.append(validTo);
                                                            }
                                                            builder.append(OrderUtil.getPasswordOrder(3, dataBuilder.toString()));
                                                        } else {
                                                            builder.append(OrderUtil.getPasswordOrder(4, dataBuilder.toString()));
                                                        }
                                                    }
                                                }
                                                // 关联号
                                                if (!TextUtils.isEmpty(innerNumber)) {
                                                    // An inner number gives order type 5 or 6 in the
                                                    // same way. With syncType 0, the access serial is
                                                    // written as four decimal digits: "%4d" of 42 gives
                                                    // "  42", and replacing the spaces gives "0042".
                                                    // Serials above 9999 produce more digits.
                                                    StringBuilder dataBuilder = new StringBuilder();
                                                    dataBuilder.append(OrderUtil.toHexString(innerNumber));
                                                    if ("00000000".equals(validFrom)) {
                                                        if (authPoolListBean.getSyncType() == 0) {
                                                            if (!TextUtils.isEmpty(validFrom)) {
                                                                // In this branch validFrom is the non-empty
                                                                // eight-zero string, so the serial is always
                                                                // appended and "0000" follows when validTo is
                                                                // present.
                                                                String hexNo = String.format("%4d", authPoolListBean.getAccessSerial());
                                                                hexNo = hexNo.replace(" ", "0");
                                                                dataBuilder.append(hexNo);
                                                            }
                                                            if (!TextUtils.isEmpty(validTo)) {
                                                                dataBuilder.append("0000");
                                                            }
                                                            builder.append(OrderUtil.getPasswordOrder(5, dataBuilder.toString()));
                                                        } else {
                                                            builder.append(OrderUtil.getPasswordOrder(6, dataBuilder.toString()));
                                                        }
                                                    } else {
                                                        if (authPoolListBean.getSyncType() == 0) {
                                                            if (!TextUtils.isEmpty(validFrom)) {
                                                                dataBuilder.append(validFrom);
                                                                String hexNo = String.format("%4d", authPoolListBean.getAccessSerial());
                                                                hexNo = hexNo.replace(" ", "0");
                                                                dataBuilder.append(hexNo);
                                                            }
                                                            if (!TextUtils.isEmpty(validTo)) {
                                                                dataBuilder.append(validTo);
                                                                dataBuilder.append("0000");
                                                            }
                                                            builder.append(OrderUtil.getPasswordOrder(5, dataBuilder.toString()));
                                                        } else {
                                                            builder.append(OrderUtil.getPasswordOrder(6, dataBuilder.toString()));
                                                        }
                                                    }
                                                }

                                            } catch (Exception e) {
                                                // An entry whose conversion throws is skipped.
                                                // Orders already appended for that entry stay in
                                                // builder, and the remaining entries are still
                                                // processed.
                                                e.printStackTrace();
                                            }
                                        }
                                        openType = doorsAuthPool.getPwdType();
                                    }
                                    // 默认添加开门和校时指令
                                    builder.append(OrderUtil.getOpenDoorOrder());
                                    // The open order is appended even when isSuccess is false. The
                                    // server time, when present, adds a time-sync order after it.
                                    if (!TextUtils.isEmpty(doorsAuthPool.getServerTime())) {
                                        builder.append(OrderUtil.getSyncTimeOrder(doorsAuthPool.getServerTime()));
                                    }
                                    // 在进行发送的时候如果该指令为空
                                    if (!TextUtils.isEmpty(builder.toString())) {
                                        Log.e("OpenDoorLog", "send data: " + builder.toString());
                                        // 得到最终的指令
                                        String dataZW = OrderUtil.getDataPackageHex(1, builder.toString());
                                        Log.e("OpenDoorLog", "ZWsend dataZW: " + dataZW);
                                        // 发送给蓝牙
                                        mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(dataZW), OrderUtil.ORDER_PACKAGE_SIZE);
                                        LogUtil.d("发送开门指令");
                                        // 开启计时器,计算指令发送给蓝牙后的时间
                                        mDataAcceptTimer.start();
                                        // mData is reset right after the timer starts and before
                                        // any reply can be appended on this thread, so onFinish
                                        // sees only replies to this packet.
                                        mData = new StringBuilder();
                                        CommonUtils.setLastDoorNameString(activity, mDoorNumber);

                                        getOpenDoorRecordBean();
                                    }

                                }

                                @Override
                                public void onError(RequestException ex) {
                                    // When the server request fails, the door still gets a packet
                                    // holding only the open order.
                                    builder.append(OrderUtil.getOpenDoorOrder());
                                    if (!TextUtils.isEmpty(builder.toString())) {
                                        String dataZW = OrderUtil.getDataPackageHex(1, builder.toString());
                                        mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(dataZW), OrderUtil.ORDER_PACKAGE_SIZE);

                                        // 开启计时器,计算指令发送给蓝牙后的时间
                                        mDataAcceptTimer.start();
                                    }
                                }
                            });
                            // The request runs asynchronously; the receiver returns at once and
                            // the packet is written later from the callback.
                            RequestManager.getInstance().performRequest(req);
                        }
                        break;
                    case 3:
                        // doorModel 3 sends its fixed command through message 4 after 500 ms and
                        // no longer needs the connect timeout.
                        handler.sendEmptyMessageDelayed(4, 500);
                        handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
                        break;
                }

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {// 收到蓝牙数据
                LogUtil.d("蓝牙返回数据");
                // Any reply proves the link works: this cancels both the 12 s timeout and the idle
                // close scheduled when services were found without an active attempt.
                handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
                handler.removeMessages(3);
                if (OpenDoorCommon.doorModel == 4 || OpenDoorCommon.doorModel == 11) {// 处理智能锁本身的默认数据传输规则
                    byte[] rsp = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                    if (rsp != null && rsp.length > 0) {
                        String result = "";
                        // Doors with the JZZH prefix: a one-byte reply is written as its signed
                        // decimal value, so 0x0A gives "10" and 0xFF gives "-1". Longer replies
                        // become uppercase hex pairs, so 0x0A, 0xFF gives "0AFF" once the spaces
                        // are removed.
                        if (!TextUtils.isEmpty(mDoorNumber) && mDoorNumber.startsWith("JZZH")) {
                            StringBuilder stringBuilder = new StringBuilder(rsp.length);
                            for (byte byteChar : rsp) {
                                // 单字节直接输出,多字节转成十六进制
                                if (rsp.length == 1) {
                                    stringBuilder.append(byteChar);
                                } else {
                                    stringBuilder.append(String.format("%02X ", byteChar));
                                }
                            }
                            if (!TextUtils.isEmpty(stringBuilder)) {
                                result = String.valueOf(stringBuilder).replaceAll(" ", "");
                            }
                        } else {
                            // Other doors of models 4 and 11 convert the bytes with
                            // OrderUtil.bytes2HexString.
                            result = OrderUtil.bytes2HexString(rsp);
                        }
                        Log.e("OpenDoorLog", "通过蓝牙返回的数据为" + result);
                        if (!TextUtils.isEmpty(result)) {
                            mData.append(result);
                            // Replies can arrive in several broadcasts, so text is gathered in
                            // mData. As soon as checkAndGetData finds a complete packet, onFinish
                            // parses it at once instead of waiting for the timer; the timer's own
                            // onFinish then finds mData empty unless more data came.
                            if (!TextUtils.isEmpty(OrderUtil.checkAndGetData(mData.toString()))) {
                                // 取消发送
                                mDataAcceptTimer.onFinish();
                            }
                        }
                    }
                } else {
                    // Other models answer with short text, decoded with the platform default
                    // charset.
                    String rsp = new String(intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA"));

                    if (!TextUtils.isEmpty(rsp)) {
                        Log.e("OpenDoorLog", "通过蓝牙返回的数据为" + rsp);
                        if (isShowToast) {
                            ToastUtil.toastShort(activity, "通过蓝牙返回的数据为" + rsp);
                        }
                        // The reply text maps straight to a result code: "4", "5" or "6" closes
                        // the link and posts that code, and only "6" also uploads an open record.
                        if (rsp.equals(String.valueOf(4))) {
                            sendDisnnectCmd();

                            Message msg = handler.obtainMessage();
                            msg.what = MSG_BLE_DISCONNECT;
                            msg.obj = 4;
                            handler.sendMessage(msg);
                        } else if (rsp.equals(String.valueOf(5))) {
                            sendDisnnectCmd();

                            Message msg = handler.obtainMessage();
                            msg.what = MSG_BLE_DISCONNECT;
                            msg.obj = 5;
                            handler.sendMessage(msg);
                        } else if (rsp.equals(String.valueOf(6))) {
                            sendDisnnectCmd();

                            Message msg = handler.obtainMessage();
                            msg.what = MSG_BLE_DISCONNECT;
                            msg.obj = 6;
                            handler.sendMessage(msg);
                            OpenDoorBean openDoorBean = getOpenDoorRecordBean();
                            if (openDoorBean != null) {
                                // 上传到云端
                                uploadOpenDoorRecord(getRecordJsonObjStr(new OpenDoorBean[]{openDoorBean}));
                            }
                        } else if (rsp.startsWith("ok")) {
                            // A reply starting with "ok" just closes the link and posts no result.
                            if (mBluetoothLeService != null) {
                                LogUtil.d("收到回复使断开蓝牙");
                                mBluetoothLeService.close();
                            }
                        }
                    }
                }


            } else if ("finishbind".equals(action)) {
                // Unrelated to door opening: the "finishbind" action triggers a client-code fetch.
                CommonUtils.getClientCode(activity);
            }
        }
    };
    /**
     * Cached scan callback. stopLeScan matches callbacks by instance, so start and stop must pass
     * the same object; LinkBlue resets it before each scan.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    private IntentFilter makeGattUpdateIntentFilter() {
        // The CONNECTED and UUID actions also reach onReceive, where no branch handles them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        filter.addAction("133");
        filter.addAction("android.bluetooth.device.action.UUID");
        filter.addAction("finishbind");
        return filter;
    }

    private BluetoothAdapter.LeScanCallback getLeScanCallBack() {
        if (mLeScanCallback == null) {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // 设备名或地址任一与门禁的mac一致即匹配
                    String macAddress = device.getAddress();
                    // Devices that advertise no name are skipped even when their address matches.
                    // A door matches when either its name or its address equals the stored MAC
                    // value.
                    String deviceName = device.getName();
                    Log.d(tag, "搜到蓝牙地址为" + device.getAddress());
                    Log.d(tag, "搜到蓝牙名称:" + deviceName);
                    if (TextUtils.isEmpty(deviceName)) {
                        return;// 有名字的蓝牙才搜索
                    } else {
                        if (!isShowPopu) {// 未弹窗时,在所有门禁中查找匹配的设备
                            // Any-door mode takes the first matching entry of
                            // StaticBean.bleInfoList, saves it with the real address as
                            // StaticBean.bleInfo, ends the scan early and tells the activity with
                            // what=1.
                            for (BleInfoBean bean : StaticBean.bleInfoList) {
                                String mac = bean.getMacAddress();
                                if (deviceName.equals(mac) || macAddress.equals(mac)) {
                                    StaticBean.bleInfo = bean;
                                    StaticBean.bleInfo.setBluetoothMac(macAddress);
                                    handler.removeCallbacks(mScanRunnable0);
                                    mBluetoothAdapter.stopLeScan(getLeScanCallBack());

                                    Message msg = new Message();
                                    msg.what = 1;
                                    acHandler.sendMessage(msg);
                                    return;
                                }
                            }
                        } else {// 弹窗时,只匹配当前门禁
                            // Active-attempt mode needs StaticBean.bleInfo to be set already; a
                            // match saves the real address and sends what=0 so the activity can
                            // connect.
                            String mac = StaticBean.bleInfo.getMacAddress();
                            if (deviceName.equals(mac) || macAddress.equals(mac)) {
                                StaticBean.bleInfo.setBluetoothMac(macAddress);
                                handler.removeCallbacks(mScanRunnable0);
                                mBluetoothAdapter.stopLeScan(getLeScanCallBack());

                                Message msg = new Message();
                                msg.what = 0;
                                acHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            };
        }
        return mLeScanCallback;
    }

    public void TimeDifference() {
        // A LastBleTime of 0 or a gap of MixTimeDif seconds or more gives MixTimeDif + 1, meaning
        // no throttle. The cast comes before the division, so 4500 ms of difference gives 4.
        if (OpenDoorCommon.LastBleTime != 0) {
            if ((int) (System.currentTimeMillis() - OpenDoorCommon.LastBleTime) / 1000 < MixTimeDif) {
                TimeDifferenceseconds = (int) (System.currentTimeMillis() - OpenDoorCommon.LastBleTime) / 1000;
            } else {
                TimeDifferenceseconds = MixTimeDif + 1;
            }
        } else {
            TimeDifferenceseconds = MixTimeDif + 1;
        }

    }

    /**
     * Public start of a connection: doorNumber must not be null, since its prefix sets the packet
     * size. Throttling applies only on Android API 24 and 25 and only when the address equals the
     * last one used.
     */
    public void connectBle(String address, String doorNumber) {
        // 按门禁类型设置每包发送的指令长度
        if (doorNumber.startsWith("JZZH")) {
            // Doors with the JZZH prefix take 210-byte chunks and all others take 20;
            // BleWriteValue uses 200 for the same prefix.
            OrderUtil.ORDER_PACKAGE_SIZE = 210;
        } else {
            OrderUtil.ORDER_PACKAGE_SIZE = 20;
        }
        TimeDifference();
        if (Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25) {
            // For example, with MixTimeDif 10, a second tap on the same door 3 s later opens a
            // non-cancelable dialog reading 7 s and returns without connecting.
            if (TimeDifferenceseconds < MixTimeDif && OpenDoorCommon.LastBleMac.equals(address)) {
                if (isShowPopu && popWindow != null) {
                    popWindow.dismiss();
                }
                View view = LayoutInflater.from(activity).inflate(R.layout.jz_dialog_info_notice, null);
                tvMessage = (TextView) view.findViewById(R.id.tvMessage);
                tvMessage.setText("开门过于频繁,请 " + (MixTimeDif - TimeDifferenceseconds) + "s 后重试");
                tvMessage.setGravity(Gravity.CENTER);
                TextView Cancle = (TextView) view.findViewById(R.id.tvCancel);
                Cancle.setVisibility(View.GONE);
                Confirm = (TextView) view.findViewById(R.id.tvConfirm);
                // Only the confirm button or handler message 0 can close this dialog, because
                // setCancelable(false) blocks the back button.
                BleTimeDialog = new AlertDialog.Builder(activity).create();
                BleTimeDialog.setCancelable(false);
                BleTimeDialog.show();
                BleTimeDialog.setContentView(view);
                Confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BleTimeDialog.dismiss();
                        handler.removeMessages(0);
                    }
                });
                handler.sendEmptyMessageDelayed(0, 1000);
                return;
            }
        }
        // The address is stored only when the throttle lets the attempt through, so blocked taps
        // keep being measured against the same earlier attempt.
        OpenDoorCommon.LastBleMac = address;
        // Marks an attempt active before connecting, so the services-discovered branch sends a
        // command instead of only scheduling a close.
        if (!isShowPopu) {
            showPopWindow();
        }
        isConnectBleing = true;
        // If no reply or command path cancels it within 12 s, MSG_BLE_CONNECT_TIMEOUT ends the
        // attempt.
        handler.sendEmptyMessageDelayed(MSG_BLE_CONNECT_TIMEOUT, 12000);
        mCount133Error = 0;// 每次点击连接，重置133的次数
        // Stored before connecting because the receiver and the record builders read it once the
        // door answers.
        OpenDoorBluetoothUtil.mDoorNumber = doorNumber;
        connectBle(address);
    }

    public void BleWriteValue() {
        // Sends the door-model command over a link that is already connected, without
        // reconnecting. StaticBean.bleInfo must be set, and its door number decides the chunk size
        // here. The request below uses mDoorNumber, which only connectBle(address, doorNumber)
        // sets.
        if (StaticBean.bleInfo.getDoorNumber().startsWith("JZZH")) {
            OrderUtil.ORDER_PACKAGE_SIZE = 200;
        } else {
            OrderUtil.ORDER_PACKAGE_SIZE = 20;
        }
        if (!isShowPopu) {
            showPopWindow();
        }
        // Same dispatch as the services-discovered branch of the receiver, but it runs on the
        // caller's thread and leaves the reconnect loop and timeouts untouched.
        switch (OpenDoorCommon.doorModel) {
            case 1:
            case 2:
                handler.sendEmptyMessageDelayed(1, 500);
                break;
            case 4:
            case 11:
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                StringBuilder builder = new StringBuilder();
                // 处理电子钥匙
                if (StaticBean.NotNetLogin) {
                    // Offline login: only the open order is sent.
                    builder.append(OrderUtil.getOpenDoorOrder());
                    if (!TextUtils.isEmpty(builder.toString())) {
                        String dataZW = OrderUtil.getDataPackageHex(1, builder.toString());
                        mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(dataZW), OrderUtil.ORDER_PACKAGE_SIZE);
                        // 开启计时器,计算指令发送给蓝牙后的时间
                        mDataAcceptTimer.start();
                    }
                } else {// 处理电子钥匙
                    WebServiceRequest req;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("DoorNumber", mDoorNumber);
                        jsonObj.put("UserId", StaticBean.USERID);
                        jsonObj.put("UserToken", StaticBean.UserToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    req = new WebServiceRequest(StaticBean.URL,
                            "http://tempuri.org/", "GetDoorsAuthPool",
                            jsonObj.toString());
                    req.setCallback(new WebServiceJsonCallback<DoorsAuthPoolBean>() {
                        @Override
                        public void onResponse(DoorsAuthPoolBean doorsAuthPool) {
                            // Builds the same pool orders as the receiver's callback; see there
                            // for how the password and inner-number data are laid out.
                            if (doorsAuthPool.isSuccess()) {
                                authPoolList = doorsAuthPool.getAuthPoolList();
                                for (DoorsAuthPoolBean.AuthPoolListBean authPoolListBean : authPoolList) {
                                    String openPwd = authPoolListBean.getOpenPwd();
                                    String innerNumber = authPoolListBean.getInnerNumber();
                                    try {
                                        String validFrom = null;
                                        if (!TextUtils.isEmpty(authPoolListBean.getValidFrom()) && !"null".equals(authPoolListBean.getValidFrom())) {
                                            validFrom = OrderUtil.decimalStr2HexStr(authPoolListBean.getValidFrom());
                                        }
                                        String validTo = null;
                                        if (!TextUtils.isEmpty(authPoolListBean.getValidTo()) && !"null".equals(authPoolListBean.getValidTo())) {
                                            validTo = OrderUtil.decimalStr2HexStr(authPoolListBean.getValidTo());
                                        }
                                        // 密码
                                        if (!TextUtils.isEmpty(openPwd)) {
                                            StringBuilder dataBuilder = new StringBuilder();
                                            dataBuilder.append(OrderUtil.toHexString(openPwd));
                                            if ("00000000".equals(validFrom)) {
                                                if (authPoolListBean.getSyncType() == 0) {
                                                    builder.append(OrderUtil.getPasswordOrder(3, dataBuilder.toString()));
                                                } else {
                                                    builder.append(OrderUtil.getPasswordOrder(4, dataBuilder.toString()));
                                                }
                                            } else {
                                                if (authPoolListBean.getSyncType() == 0) {
                                                    if (!TextUtils.isEmpty(validFrom)) {
                                                        dataBuilder.append(validFrom);
                                                    }
                                                    if (!TextUtils.isEmpty(validTo)) {
                                                        dataBuilder.append(validTo);
                                                    }
                                                    builder.append(OrderUtil.getPasswordOrder(3, dataBuilder.toString()));
                                                } else {
                                                    builder.append(OrderUtil.getPasswordOrder(4, dataBuilder.toString()));
                                                }
                                            }
                                        }
                                        // 关联号
                                        if (!TextUtils.isEmpty(innerNumber)) {
                                            StringBuilder dataBuilder = new StringBuilder();
                                            dataBuilder.append(OrderUtil.toHexString(innerNumber));
                                            if ("00000000".equals(validFrom)) {
                                                if (authPoolListBean.getSyncType() == 0) {
                                                    if (!TextUtils.isEmpty(validFrom)) {
                                                        String hexNo = String.format("%4d", authPoolListBean.getAccessSerial());
                                                        hexNo = hexNo.replace(" ", "0");
                                                        dataBuilder.append(hexNo);
                                                    }
                                                    if (!TextUtils.isEmpty(validTo)) {
                                                        dataBuilder.append("0000");
                                                    }
                                                    builder.append(OrderUtil.getPasswordOrder(5, dataBuilder.toString()));
                                                } else {
                                                    builder.append(OrderUtil.getPasswordOrder(6, dataBuilder.toString()));
                                                }
                                            } else {
                                                if (authPoolListBean.getSyncType() == 0) {
                                                    if (!TextUtils.isEmpty(validFrom)) {
                                                        dataBuilder.append(validFrom);
                                                        String hexNo = String.format("%4d", authPoolListBean.getAccessSerial());
                                                        hexNo = hexNo.replace(" ", "0");
                                                        dataBuilder.append(hexNo);
                                                    }
                                                    if (!TextUtils.isEmpty(validTo)) {
                                                        dataBuilder.append(validTo);
                                                        dataBuilder.append("0000");
                                                    }
                                                    builder.append(OrderUtil.getPasswordOrder(5, dataBuilder.toString()));
                                                } else {
                                                    builder.append(OrderUtil.getPasswordOrder(6, dataBuilder.toString()));
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                openType = doorsAuthPool.getPwdType();
                            }
                            // 默认添加开门和校时指令
                            builder.append(OrderUtil.getOpenDoorOrder());
                            if (!TextUtils.isEmpty(doorsAuthPool.getServerTime())) {
                                builder.append(OrderUtil.getSyncTimeOrder(doorsAuthPool.getServerTime()));
                            }
                            // 在进行发送的时候如果该指令为空
                            if (!TextUtils.isEmpty(builder.toString())) {
                                Log.e("OpenDoorLog", "send data: " + builder.toString());
                                // 得到最终的指令
                                String dataZW = OrderUtil.getDataPackageHex(1, builder.toString());
                                Log.e("OpenDoorLog", "ZWsend dataZW: " + dataZW);
                                // 发送给蓝牙
                                mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(dataZW), OrderUtil.ORDER_PACKAGE_SIZE);
                                LogUtil.d("发送开门指令");
                                // 开启计时器,计算指令发送给蓝牙后的时间
                                mDataAcceptTimer.start();
                                mData = new StringBuilder();
                                CommonUtils.setLastDoorNameString(activity, mDoorNumber);

                                // The open is uploaded when the door answers, in DataAcceptTimer.
                                getOpenDoorRecordBean();
                            }
                        }

                        @Override
                        public void onError(RequestException ex) {
                            // On a failed request only the open order is sent, and mData is not
                            // reset before the timer starts.
                            builder.append(OrderUtil.getOpenDoorOrder());
                            if (!TextUtils.isEmpty(builder.toString())) {
                                String dataZW = OrderUtil.getDataPackageHex(1, builder.toString());
                                mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(dataZW), OrderUtil.ORDER_PACKAGE_SIZE);
                                mDataAcceptTimer.start();
                            }
                        }
                    });
                    RequestManager.getInstance().performRequest(req);
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(4, 500);
                handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
                break;
        }

    }

    public void connectBleYu(String address) {
        // Connects with no popup state, timeout or retry loop. When services are found, the
        // receiver therefore only flags the link connected and closes it after 5 s unless data
        // arrives or BleWriteValue sends something.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(address);
        }
    }

    private void connectBle(String address) {
        LogUtil.d("请求连接蓝牙");
        // Stored so that message 2 and mConnectRunnable can reconnect to the same door later.
        this.mBleAddress = address;
        mBluetoothLeService.close();
        try {
            // Waits 200 ms on the calling thread between closing the old link and opening the new
            // one.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtil.d("请求连接蓝牙00000");
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(address);
            if (mConnectRunnable != null) {
                handler.removeCallbacks(mConnectRunnable);
            }
            // Any pending retry is removed before the new one is posted, so calling this
            // repeatedly keeps the next retry 2.5 s away.
            handler.postDelayed(mConnectRunnable, 2500);
        }

    }

    // 生成上传开门记录用的json
    public static String getRecordJsonObjStr(Object[] records) {
        // Gson names the JSON keys after the fields, so the result looks like
        // {"UserId":...,"RecordsList":[...]} and holds the given records in order.
        OpenDoorRecordListBean bean = new OpenDoorRecordListBean();
        bean.setUserId(StaticBean.USERID);
        bean.setRecordsList(records);
        return new Gson().toJson(bean, OpenDoorRecordListBean.class);
    }

    /**
     * Serialization holder for record uploads; its field names are the JSON keys the server gets,
     * so renaming a field changes the request.
     */
    public static class OpenDoorRecordListBean {
        // 开门记录列表--转成json用
        private String UserId;

        /**
         * Declared as Object[] so any record bean can be passed; Gson then serializes each element
         * by its runtime type.
         */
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
     * Builds one record from a reply body entry: connect type 3 for models 3, 4 and 11, and 1
     * otherwise. A password sets open type 3 after an inner number has set 2, so the password wins
     * when both are present; with neither, the bean's default stays.
     */
    private OpenDoorBean getOpenDoorRecordBean(String time, String doorNumber, String innerNumber, String pwd) {
        OpenDoorBean bean = new OpenDoorBean();
        if (OpenDoorCommon.doorModel == 3 || OpenDoorCommon.doorModel == 4 || OpenDoorCommon.doorModel == 11) {
            bean.setConnectType(3);
        } else {
            bean.setConnectType(1);
        }
        bean.setOpenDoorTime(time);
        bean.setDoorNumber(doorNumber);
        if (!TextUtils.isEmpty(innerNumber)) {
            bean.setOpenDoorType(2);
            bean.setOpenInnerNumber(innerNumber);
        }
        if (!TextUtils.isEmpty(pwd)) {
            bean.setOpenDoorType(3);
            bean.setOpenPwd(pwd);
        }
        return bean;

    }

    /**
     * Record for an open done now: it stamps the current time and mDoorNumber. Models 7 and 9 give
     * connect type 4 and open type 4; models 3, 4 and 11 give connect type 3 and open type 1; all
     * others give 1 and 1.
     */
    public static OpenDoorBean getOpenDoorRecordBean() {
        OpenDoorBean bean = new OpenDoorBean();
        if (OpenDoorCommon.doorModel == 3 || OpenDoorCommon.doorModel == 4 || OpenDoorCommon.doorModel == 11) {
            bean.setConnectType(3);
        } else if (OpenDoorCommon.doorModel == 7 || OpenDoorCommon.doorModel == 9) {
            bean.setConnectType(4);
        } else {
            bean.setConnectType(1);
        }
        bean.setOpenDoorTime(TimeUtils.getTimeNow());
        if (OpenDoorCommon.doorModel == 7 || OpenDoorCommon.doorModel == 9) {
            bean.setOpenDoorType(4);
        } else {
            bean.setOpenDoorType(1);
        }
        bean.setDoorNumber(mDoorNumber);
        return bean;
    }

    public static void uploadOpenDoorRecord(String jsonStr) {
        // Payloads shorter than three characters are dropped before any request is made.
        if (jsonStr.length() < 3)
            return;
        // Uses the application context from UIUtils, so it works from static callers with no
        // activity.
        if (!CommonUtils.isNetworkAvailable(UIUtils.getContext())) {
            LogUtil.d("上传记录网络无法连接");
            return;
        }

        Log.e("OpenDoorLog", "uploadOpenDoorRecord " + jsonStr);

        // CreateOpenDoorRecords gets the JSON text as its only argument; the response is only
        // logged and errors are ignored, so a failed upload is not retried.
        WebServiceRequest req = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "CreateOpenDoorRecords", jsonStr);

        req.setCallback(new WebServiceStringCallback() {
            @Override
            public void onError(RequestException ex) {
            }

            @Override
            public void onResponse(Object element) {
                Log.e("OpenDoorLog", element.toString());
            }
        });
        RequestManager.getInstance().performRequest(req);
    }

    // 定义从各处得到的指令为多长时间
    class DataAcceptTimer extends CountDownTimer {

        /**
         * Built once and restarted for each packet; calling start again restarts the same
         * one-second countdown.
         */
        public DataAcceptTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long arg0) {
        }

        @Override
        public void onFinish() {
            // Runs when the timer ends and when the receiver sees a complete packet early. An
            // empty mData does nothing, so the second of these calls usually finds nothing to
            // parse.
            if (!TextUtils.isEmpty(mData.toString())) {
                String result = OrderUtil.checkAndGetData(mData.toString());
                // Cleared before parsing, so a parse failure drops the received data instead of
                // retrying it.
                mData = new StringBuilder();
                if (!TextUtils.isEmpty(result)) {
                    List<OpenDoorOrderBean> beanList;
                    try {
                        // A parse exception returns at once, so no result message is posted and
                        // the 12 s timeout ends the attempt.
                        beanList = OrderUtil.parseOrder(result);
                    } catch (Exception e) {
                        switch (openType) {
                            case 0:
                                break;
                            case 1:

                                break;
                            case 2:
                            case 3:
                                break;
                        }
                        return;
                    }
                    List<OpenDoorBean> openDoorRecordBeans = new ArrayList<OpenDoorBean>();
                    if (beanList != null && beanList.size() > 0) {
                        for (OpenDoorOrderBean openDoorOrderBean : beanList) {
                            // Order type 9 carries the open result in its hex extra field; any
                            // other type carries stored open records from the door.
                            if (openDoorOrderBean.getOrderType() == 9) {// 开门结果
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_BLE_DISCONNECT;
                                int openDoorParam = OrderUtil.hex2Int(openDoorOrderBean.getExtra());
                                // On success the server is told which auth entries were used, a
                                // record for this open is queued, and result 6 is posted;
                                // otherwise result 5.
                                if (OrderUtil.isOpendoorSuccess(openDoorParam)) {
                                    doAuthComfirm();

                                    openDoorRecordBeans.add(getOpenDoorRecordBean());
                                    msg.obj = 6;
                                } else {
                                    msg.obj = 5;
                                    switch (openType) {
                                        case 0:
                                            break;
                                        case 1:

                                            break;
                                        case 2:
                                        case 3:
                                            break;
                                    }

                                }
                                handler.sendMessage(msg);

                                // The link is closed here at once, before the handler runs the
                                // posted message, which then calls close a second time.
                                sendDisnnectCmd();
                            } else {
                                // 处理一个指令的多个开门记录
                                List<OpenDoorOrderBean.OrderBody> orderBodyList = openDoorOrderBean.getOrderBodyList();
                                if (orderBodyList != null && orderBodyList.size() > 0) {
                                    for (OpenDoorOrderBean.OrderBody orderBody : orderBodyList) {
                                        // Each body entry becomes a record with its own converted
                                        // time, inner number and password, all for the current
                                        // door number.
                                        OpenDoorBean openDoorBean = getOpenDoorRecordBean(OrderUtil.processTime(orderBody.getTime()), mDoorNumber,
                                                orderBody.getInnerNumber(), orderBody.getPwd());
                                        if (openDoorBean != null)
                                            openDoorRecordBeans.add(openDoorBean);
                                    }
                                }
                            }
                        }
                        // Records from every order in this reply, including this open's own
                        // record, are sent together in a single upload request.
                        if (openDoorRecordBeans.size() > 0) {
                            // 上传到云端
                            uploadOpenDoorRecord(getRecordJsonObjStr(openDoorRecordBeans.toArray()));
                        }
                    }
                } else {
                    switch (openType) {
                        case 0:
                            break;
                        case 1:

                            break;
                        case 2:
                        case 3:
                            break;
                    }

                }
            }
        }

    }


}
