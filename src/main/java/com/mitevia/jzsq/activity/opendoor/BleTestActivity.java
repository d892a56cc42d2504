/*
 * Runs a repeated Bluetooth door-open test and shows a tally for each outcome. A background loop
 * thread starts one attempt at a time through OpenDoorBluetoothUtil on the UI thread. It then
 * blocks on the test_start monitor until handler receives a result and calls cancelLock. Each
 * handler case raises one counter and updates its TextView; the success case also shows the
 * success rate and the open time. The loop runs until onDestroy sets exit and wakes the waiting
 * thread.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.util.UIUtils;
import com.lanvezo.activity.R;

import java.text.DecimalFormat;

public class BleTestActivity extends BaseActivity implements View.OnClickListener{
	static String TAG=BleTestActivity.class.getSimpleName();
	public	ImageButton ibBack;
	public	TextView tvTitle;
	public	ImageView ivNoData;
	
	
	public	TextView test_start;
	public	TextView test_all_value;
	public	TextView test_scan_fail_value;
	public	TextView test_connect_fail_value;
	public	TextView test_no_reply_value;
	public	TextView test_scan_characteristic_fail_value;
	public	TextView test_success_value;
	public	TextView test_133_error_value;
	public	TextView test_success_percent_value;
	public	TextView test_open_time_value;

	public static final int MSG_FOR_TEST = 100;
	
	/**
	 * Running tallies shown in the matching TextViews: mAllcount is raised on the loop thread, and
	 * all the others are raised on the main thread by handler.
	 */
	public int mAllcount=0;
	public int mScanFailcount=0;
	public int mConnectFailcount=0;
	public int mNoReplycount=0;
	public int mScanCharacteristicFailcount=0;
	public int m133ErrorCount=0;
	public int mTestSuccessValue=0;
	
	/**
	 * True while an attempt awaits its result; the loop thread sets it, cancelLock clears it, and
	 * it is volatile because cancelLock reads it before taking the lock.
	 */
	volatile boolean mOpen;
	/**
	 * Each case bumps one counter and its TextView, and all but case 13 then call cancelLock so
	 * the loop thread can start the next attempt.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				super.handleMessage(msg);
				switch (msg.what) {
				case 6:
					mTestSuccessValue++;
					test_success_value.setText(String.valueOf(mTestSuccessValue));
					String percent = getPercent(mTestSuccessValue, mAllcount);
					test_success_percent_value.setText(percent);
					// msg.obj must be a Double here; for example 3.1 is shown as "3.10", and 0.5
					// as ".50" because the pattern's integer digits are optional.
					double time=(Double)msg.obj;
					DecimalFormat df1 = new DecimalFormat("##.00");
					String stringTime = df1.format(time);
					test_open_time_value.setText(stringTime);
					
					cancelLock();
					break;
				
				case 9:
					mScanFailcount++;
					test_scan_fail_value.setText(String.valueOf(mScanFailcount));
					cancelLock();
					break;
				case 10:
					mConnectFailcount++;
					test_connect_fail_value.setText(String.valueOf(mConnectFailcount));
					cancelLock();
					break;
				case 11:
					mNoReplycount++;
					test_no_reply_value.setText(String.valueOf(mNoReplycount));
					cancelLock();
					break;
				case 12:
					mScanCharacteristicFailcount++;
					test_scan_characteristic_fail_value.setText(String.valueOf(mScanCharacteristicFailcount));
					cancelLock();
					break;
				// This case only counts; it does not call cancelLock, so the loop thread keeps
				// waiting for a later result for the same attempt.
				case 13:
					m133ErrorCount++;
					test_133_error_value.setText(String.valueOf(m133ErrorCount));
					break;
				default:
					break;
				}
			}catch(Exception e){
				// Any exception in a case, such as a non-Double obj, is printed and the rest of
				// that message is dropped.
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Formats x/y as a percentage with two decimals and drops an all-zero fraction: 3 of 4 gives
	 * "75.00%", then "75%"; 1 of 3 gives "33.33%", which is left as is.
	 */
	public String getPercent(int x,int y){
		double baiy = x*1.0;
		double baiz = y*1.0;
		double fen = baiy/baiz;
		
		DecimalFormat df1 = new DecimalFormat("##.00%");
		String baifenbi = df1.format(fen);
		// A zero ratio formats as ".00%" because the pattern has no required integer digit, so it
		// is replaced with "0%".
		if(".00%".equals(baifenbi)){
			baifenbi="0%";
		}
		if("100.00%".equals(baifenbi)){
			baifenbi="100%";
		}
		if(baifenbi.endsWith(".00%")){
			baifenbi = baifenbi.substring(0,baifenbi.length()-4)+"%";
		}
		return baifenbi;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_ble_test);
		initViewAndSetListener();
		// The views must be bound before handler is passed on, since handler writes to them as
		// soon as results arrive.
		OpenDoorBluetoothUtil.getIntance().init(this, getWindow().getDecorView(), handler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("onActivityResult__requestCode:"+requestCode+", resultCode:"+resultCode);
		if (requestCode == 1) {
			if (resultCode == RESULT_CANCELED) {
				ToastUtil.toastShort(this, "您拒绝打开蓝牙,无法通过蓝牙开门");
			}
			if (resultCode == RESULT_OK) {
				LogUtil.d("蓝牙开关打开成功");
				// Releases any pending wait so the loop moves on to the next attempt once
				// Bluetooth has been switched on.
				cancelLock();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("手机开门测试");
		ivNoData = (ImageView) findViewById(R.id.ivNoData);
		
		
		
		
		test_start=(TextView)findViewById(R.id.test_start);
		test_all_value=(TextView)findViewById(R.id.test_all_value);
		test_scan_fail_value=(TextView)findViewById(R.id.test_scan_fail_value);
		test_connect_fail_value=(TextView)findViewById(R.id.test_connect_fail_value);
		test_no_reply_value=(TextView)findViewById(R.id.test_no_reply_value);
		test_scan_characteristic_fail_value=(TextView)findViewById(R.id.test_scan_characteristic_fail_value);
		test_success_value=(TextView)findViewById(R.id.test_success_value);
		test_133_error_value=(TextView)findViewById(R.id.test_133_error_value);
		test_success_percent_value=(TextView)findViewById(R.id.test_success_percent_value);
		test_open_time_value=(TextView)findViewById(R.id.test_open_time_value);
		
		test_start.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_start:
			// Clicks within 1000 ms of each other are ignored; only the first accepted click starts
			// the loop thread.
			boolean fastClick = UIUtils.isFastClick(1000);
			if(!fastClick){
				testOpen();
			}
			break;
		case R.id.ibBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Stop flag read by the loop thread on each pass and inside its wait loop; volatile so that
	 * thread sees the change made in onDestroy.
	 */
	volatile boolean exit = false; 
	
	/**
	 * Set only from onClick on the main thread; it is never reset, so the test loop starts at most
	 * once per activity.
	 */
	private boolean mTesting = false;
	
	@Override
	protected void onDestroy() {
		exit = true;
		if (test_start != null) {
			// Wakes a waiting loop thread so it sees exit and ends after its current sleep.
			synchronized (test_start) {
				test_start.notifyAll();
			}
		}
		super.onDestroy();
	}
	
	public void testOpen(){
		if (mTesting) {
			return;
		}
		mTesting = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// One pass per attempt: count it, mark it pending, start it on the UI thread, wait
				// for its result, then pause.
				while(!exit){
					mAllcount++;
					mOpen=true;
					BleTestActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							test_all_value.setText(String.valueOf(mAllcount));
							OpenDoorBluetoothUtil.getIntance().openDoor(0);
						}
					});
					
					// mOpen is set before the attempt starts and cleared by cancelLock under the same
					// monitor, so a result arriving before the wait is not lost.
					synchronized(test_start){
						try {
							Log.d(TAG, "test_start 上锁");
							while(mOpen && !exit){
								test_start.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					try {
						// Puts a fixed 4000 ms gap between the end of one attempt and the start of
						// the next.
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * Wakes one thread waiting on test_start; when mOpen is false no attempt is pending, so there
	 * is no notify.
	 */
	public void cancelLock(){
		if(mOpen){
			synchronized (test_start) {
				test_start.notify();
				// Cleared while holding the lock, so the waiting thread sees false when it
				// rechecks mOpen after waking.
				mOpen=false;
				Log.d(TAG, "test_start 解锁");
			}
		}else{
			Log.d(TAG, "test_start 没有锁,无需解锁");
		}
	}
}
