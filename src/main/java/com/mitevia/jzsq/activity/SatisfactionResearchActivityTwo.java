/*
 * Loads the questionnaire, shows it as a sectioned list with pinned headers, and sends the answers
 * back. Setup reads the personalInfo JSON passed by SatisfactionResearchActivityOne, builds the
 * views and Handler, then requests the questionnaire on a background thread. parseResearchInfo
 * flattens the reply into researchList: header indexes go to mPositions and header titles to
 * mSections. The result is then bound to ResearchAdapter. Submitting merges personalInfo with the
 * user, the survey id and one item per question. A successful send returns result 1 to the caller
 * and closes.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.ResearchAdapter;
import com.mitevia.jzsq.bean.ResearchBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SatisfactionResearchActivityTwo extends BaseActivity implements OnClickListener {
	private static final String tag =SatisfactionResearchActivityTwo.class.getSimpleName();
	/**
	 * 调查列表
	 */
	private List<ResearchBean> researchList=new ArrayList<ResearchBean>();
	private ResearchAdapter mAdapter;
	/**
	 * Runs in parallel with mPositions: entry k is the title of the k-th header, and mPositions
	 * entry k is that header's index in researchList. Both are replaced on each parse.
	 */
	private List<String> mSections;
	private List<Integer> mPositions;
	private PinnedHeaderListView mListView;
	/**
	 * 个人基本信息
	 */
	private String personalInfo;
	/**
	 * 问卷id
	 */
	private int surveyId;
	private Handler handler;
	/**
	 * 服务空间
	 */
	private String nameSpace;
	/**
	 * 方法名
	 */
	private String methodName;
	private ImageButton ibBack;
	private TextView tvTitle;
	private Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_satisfaction_research_two);
		
		personalInfo=getIntent().getStringExtra("personalInfo");
		
		initViewAndSetListener();
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Runs for any reply, listed code or not, so the dialog from a fetch or submit is
				// always closed.
				stopProgressDialog();
				
				switch (msg.what) {
				case 105:
					//解析问卷调查信息
					parseResearchInfo((String) msg.obj);
					break;
				case 100:
					//提交
					ToastUtil.toastShort(SatisfactionResearchActivityTwo.this, "问卷提交成功");
					//结束页面
					setResult(1,getIntent());
					finish();
					break;
				case 103:
					//请先进行住户认证
					ToastUtil.toastShort(SatisfactionResearchActivityTwo.this, "请先进行住户认证");
					break;
				case 107:
					ToastUtil.toastShort(SatisfactionResearchActivityTwo.this, ""+msg.obj);
					break;
				}
			}
		};
		
		getResearchInfo();
	}
	/**
	 * Depends on an earlier parse, since surveyId and researchList come from parseResearchInfo.
	 * Answers are read from each bean's getResearchAnswer. Header entries fall through both
	 * branches, so items holds only questions, each keyed by its running number.
	 */
	private void submitResearchInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject paramObject = null;
		try {
			paramObject=new JSONObject(personalInfo);
			paramObject.put("UserId", Integer.parseInt(StaticBean.USERID));
			paramObject.put("UserToken", StaticBean.UserToken);
			paramObject.put("billId", surveyId);
			JSONArray jsonArray=new JSONArray();
			for (int i = 0; i < researchList.size(); i++) {
				JSONObject jsonObject=new JSONObject();
				// For a selection question, the stored text is parsed as a float, e.g. "4" becomes
				// 4.0, and an empty answer becomes 0. txtResult is always "".
				if(researchList.get(i).getResearchTypeId()==2){
					jsonObject.put("itemId", researchList.get(i).getResearchQuestionNo());
					if(TextUtils.isEmpty(researchList.get(i).getResearchAnswer())){
						jsonObject.put("selResult", 0);
					}else{
						jsonObject.put("selResult", Float.parseFloat(researchList.get(i).getResearchAnswer()));
					}
					jsonObject.put("txtResult", "");
					jsonArray.put(jsonObject);
				}else if(researchList.get(i).getResearchTypeId()==3){
					jsonObject.put("itemId", researchList.get(i).getResearchQuestionNo());
					jsonObject.put("selResult", 0);
					if(TextUtils.isEmpty(researchList.get(i).getResearchAnswer())){
						jsonObject.put("txtResult", "");
					}else{
						jsonObject.put("txtResult",researchList.get(i).getResearchAnswer());
					}
					jsonArray.put(jsonObject);
				}
			}
			paramObject.put("items", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = paramObject.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "AddAnswerQuestionnaire";

		new Thread(new Runnable() {
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, 201, handler);
			}
		}).start();
	}
	/**
	 * Clears researchList and hands the adapter new section lists each time. An Id of 0 means no
	 * questionnaire: a toast shows, surveyId keeps its previous value and the list stays empty. A
	 * parse error is only printed, and the list keeps whatever was added before it. The adapter is
	 * rebuilt in every case.
	 */
	private void parseResearchInfo(String obj) {
		LogUtil.e("-----parseResearchInfo------obj="+obj);
		mSections=new ArrayList<String>();
		mPositions = new ArrayList<Integer>();
		try {
			researchList.clear();
			JSONObject jsonObject=new JSONObject(obj);
			if(jsonObject.optInt("Id")==0){
				ToastUtil.toastShort(getApplicationContext(), "暂无调查问卷");
			}else{
				surveyId=jsonObject.optInt("Id");
				JSONArray jsonArray=jsonObject.getJSONArray("Items");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonTableOne=jsonArray.getJSONObject(i);
					ResearchBean researchBean1=new ResearchBean();
					researchBean1.setResearchCategoryId(jsonTableOne.optInt("TypeId"));
					researchBean1.setResearchCategory(jsonTableOne.optString("TypeName"));
					researchBean1.setResearchTypeId(1);
					
					// A category with an empty name gets no header, so its questions follow the
					// previous header in the list.
					if(!TextUtils.isEmpty(researchBean1.getResearchCategory())){
						researchList.add(researchBean1);
						mSections.add(jsonTableOne.optString("TypeName"));
						mPositions.add(researchList.size() - 1);
					}
					
					
					JSONArray jsonArray1=jsonTableOne.getJSONArray("DetailItems");
					for (int j = 0; j < jsonArray1.length(); j++) {
						JSONObject jsonTableTwo=jsonArray1.getJSONObject(j);
						ResearchBean researchBean2=new ResearchBean();
						researchBean2.setId(jsonTableTwo.optInt("ItemsId"));
						researchBean2.setResearchQuestion(jsonTableTwo.optString("ItemContent"));
						if(jsonTableTwo.optBoolean("IsSelect")){//单选题
							researchBean2.setResearchTypeId(2);
						}else{//问答题
							researchBean2.setResearchTypeId(3);
						}
						researchList.add(researchBean2);
						// The number is entries so far minus headers so far, i.e. a running
						// question count across sections. Example: a header at 0 with two
						// questions gives 2-1=1 and 3-1=2. The next header sits at index 3, and
						// its first question gives 5-2=3. The number is set after the add so the
						// new entry is counted.
						researchBean2.setResearchQuestionNo(researchList.size()-mSections.size());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.e("-----parseResearchInfo------mPositions="+mPositions);
		LogUtil.e("-----parseResearchInfo------mSections="+mSections);
		LogUtil.e("-----parseResearchInfo------researchList="+researchList);
		generateTestData();
	}
	/**
	 * Builds a new ResearchAdapter over the current lists and also registers it as the list's
	 * scroll listener, alongside the pinned header view inflated below.
	 */
	private void generateTestData() {
		mAdapter = new ResearchAdapter(this,researchList,mSections,mPositions);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);

		mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
						R.layout.jz_item_pinned_header, mListView, false));
	}
	/**
	 * Without network nothing is sent and no adapter is ever set. Otherwise the user id and token
	 * go to the service on a background thread, and the reply reaches the Handler.
	 */
	private void getResearchInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject paramObject = new JSONObject();
		try {
			paramObject.put("UserId", StaticBean.USERID);
			paramObject.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = paramObject.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetQuestionnaire";
		new Thread(new Runnable() {
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, 202, handler);
			}
		}).start();
	}
	/**
	 * 初始化视图,设置监听
	 */
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("满意度调查");
		
		mListView= (PinnedHeaderListView) findViewById(R.id.friends_display);
		
		// The submit button sits in a list footer so it scrolls in after the last question. The
		// footer is added here, before generateTestData sets the adapter.
		View buttonView = LayoutInflater.from(this).inflate(R.layout.jz_button_submit, null);
		
		btnSubmit=(Button) buttonView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitResearchInfo();
			}
		});
		mListView.addFooterView(buttonView);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			try {
				CommonUtils.hideInputMethod(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			finish();
			break;

		default:
			break;
		}
	}
}
