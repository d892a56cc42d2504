/*
 * Loads the signed-in user's complaint history for a date range and shows it in a list.
 * setUpViewAndData inflates the layout, reads the ymd and endymd extras, creates two handlers and
 * then calls getData, which builds the JSON request and hands it to getValue on a worker thread. A
 * successful reply is parsed by getCompHistory on another thread into the shared complaintList
 * field. Message codes posted to messageHandler then drive the UI: code 1 forwards that list in a
 * Bundle to MyHandler, which binds the adapter and closes the progress dialog. The response,
 * result and complaintList fields are written on worker threads and read when the handlers run.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.Complaint_History_Show_Adapter;
import com.mitevia.jzsq.bean.ComplaintBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Complaint_History_Show extends BaseActivity{
	/**
	 * Holds the platform release string, which setUpViewAndData compares against "2.2".
	 */
	public static final String VERSION_2 = Build.VERSION.RELEASE;
	private TextView txtleft,txttitle,txtsucmail;
	private ImageButton btnmenu,btnback;
	private Intent intent;
	private ListView complaint;
	private ComplaintBean complaintBean;
	private Complaint_History_Show_Adapter adapter;
	private List<ComplaintBean> complaintList;
	private Handler messageHandler;
	private CustomProgressDialog progressDialog;	
	
	private String nameSpace;
	private String methodName;
	/**
	 * The raw service reply and its ErrorMessage are both written by the worker thread in
	 * getValue; result is the text that message 2 shows.
	 */
	private String response = null;
	private String result = null;
	private String ymd = null;
	private String endymd = null;
    public MyHandler handler;
	
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
	}		

	protected void setUpViewAndData() {
		// On any release string other than "2.2", the thread policy is replaced with one that
		// permits all operations, so StrictMode does not flag work done on the calling thread.
		if (!VERSION_2.equals("2.2")) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}	
		setContentView(R.layout.complaint_history_show);	
		findViews();
		// Message codes: 0 shows the progress dialog, 1 means the list is ready, 2 means the
		// server reported failure and its ErrorMessage is shown, 3 means there was no response,
		// the list was empty or the response could not be parsed.
		messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch (msg.what) {
					case 0: startProgressDialog();break;
                    case 1:
                    	 // The list goes to MyHandler in a Bundle under the key "list", and
                    	 // MyHandler reads the same key, so the two must change together.
                    	 Message message = new Message();
                         Bundle bundle_msg = new Bundle();
                         bundle_msg.putSerializable("list", (Serializable)complaintList);
                         message.setData(bundle_msg);
                         handler.sendMessage(message);
                    	break;
					case 2:
						Toast.makeText(Complaint_History_Show.this, ""+result, Toast.LENGTH_LONG).show();
						stopProgressDialog();break;
					case 3:
						Toast.makeText(Complaint_History_Show.this, "没有相关的咨询信息！", Toast.LENGTH_LONG).show();
						stopProgressDialog();break;
				}
				
			}
		};
		// handler must be assigned before getData runs, because message 1 dereferences it.
		handler = new MyHandler();
		
		getData();		
	}



	class MyHandler extends Handler{
        
        @Override
        public void handleMessage(Message msg)      {
                super.handleMessage(msg);
                Bundle bundle = new Bundle();
                bundle = msg.getData();
                // The cast holds because message 1 stored the complaintList field, a List of
                // ComplaintBean, under this key.
                List<ComplaintBean> list = (List<ComplaintBean>) bundle.getSerializable("list");  
                
        		// A new adapter is built on each delivery rather than updating the old one, so a
        		// refetch from onActivityResult replaces the whole list.
        		adapter  = new Complaint_History_Show_Adapter(Complaint_History_Show.this,Complaint_History_Show.this,list);
        		complaint.setAdapter(adapter);
        		
        		stopProgressDialog();
        		
        }
	}
	


	public void findViews() {		
		btnback = (ImageButton) findViewById(R.id.top_img_back);		
		btnback.setImageResource(R.drawable.d_topback);  
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView)findViewById(R.id.txtname);
		txttitle.setText("我的投诉建议");
		txtsucmail = (TextView)findViewById(R.id.txt_retrieve_pwd);
		
		complaint = (ListView)findViewById(R.id.complaint);
		intent = getIntent();
		ymd = intent.getStringExtra("ymd");
		endymd = intent.getStringExtra("endymd");
	}
	
	public  void getData() {
		// Message 0 is posted from its own thread, but handleMessage runs on the handler's looper,
		// so the dialog is shown there and not on this thread.
		new Thread(new Runnable() {
			public void run() {
				messageHandler.sendEmptyMessage(0);
			}		
		}).start();
		nameSpace = "http://tempuri.org/";
		methodName = "GetComplaintList";
		String propertyName1= StaticBean.USERID; 
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", propertyName1);
			jsonObject.put("UserToken", StaticBean.UserToken);
			// org.json drops a key whose value is null, so a missing ymd or endymd extra leaves
			// StartDate or EndDate out of the request.
			jsonObject.put("StartDate", ymd);
			jsonObject.put("EndDate", endymd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String entity = jsonObject.toString();
		System.out.println(methodName+"------------------------------");
		getValue(StaticBean.URL, nameSpace, methodName, entity);
		
	}
	
	/**
	 * Runs the web-service call off the UI thread. A null response sends message 3, and any
	 * IsSuccess other than the string "true" sends message 2. Parse exceptions are logged and send
	 * message 3.
	 */
	public void getValue(final String url,final String namespace, final String methodName,final String entity) {
		new Thread(new Runnable() {			
			public void run() {
				try {
					response = WebServiceUtil.CallWebService(url, namespace, methodName, entity);	
					
					if(response!=null){
						try {
							JSONObject jsonObject = new JSONObject(response);
							String isSuccess = jsonObject.optString("IsSuccess");
							result = jsonObject.optString("ErrorMessage");
							if(isSuccess.equals("true")){
								getCompHistory(response);
							}else{
								messageHandler.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							System.out.println(e+"-e----------------------------");
							e.printStackTrace();
							messageHandler.sendEmptyMessage(3);
						}
						
						
					}else{
						messageHandler.sendEmptyMessage(3);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();	
	}
	
	
	/**
	 * An empty parsed list goes to message 3 instead of binding an empty adapter. A JSONException
	 * is logged and also sends message 3.
	 */
	public void getCompHistory(final String response){
		new Thread(new Runnable() {			
			public void run() {
				try {
					// The empty list is replaced at once by the parser's result; if the parser
					// throws, the empty list stays in the field.
					complaintList = new ArrayList<ComplaintBean>();
					complaintList = SQTUtil.getComplaintList(response);					
					if(complaintList.size()>0){
						messageHandler.sendEmptyMessage(1);
					}else{
						messageHandler.sendEmptyMessage(3);
					}									
				} catch (JSONException e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(3);
				}
				
			}
		}).start();	
	}
	
	
	protected void onDestroy() {
		// Closes any open progress dialog through stopProgressDialog before the activity's own
		// teardown in super.onDestroy.
		stopProgressDialog();
		super.onDestroy();
	}	
	
	class ClickBack implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 305 triggers a refetch, and it reuses the same
		// date range because ymd and endymd keep their values from findViews.
		if (resultCode == RESULT_OK && requestCode == 305) {
		  getData();
		}
	}
}
