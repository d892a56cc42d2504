/*
 * Lists either service phone numbers or contact numbers for the user's default community, and
 * dials the entry that is tapped. The FormWhichAcivity extra is read into fromWhere before the
 * views are built, and it picks both the title and the Type sent to the GetServicePhoneList
 * service: "ConvenientPhone" gives 0 and "ContactUs" gives 1. The request runs on a worker thread
 * through WebServiceUtil.getServiceResponse, which reports back to handler. Code 105 carries the
 * response string, which is parsed into clientList and bound to the list view. That same list
 * backs item clicks and the SectionIndexer methods, which work on each entry's sort letter.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.SortGroupMemberAdapter;
import com.mitevia.jzsq.bean.ClientCodeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.PinyinComparator;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvenientPhoneActivity extends BaseActivity implements View.OnClickListener, SectionIndexer {

	private static final String tag = ConvenientPhoneActivity.class
			.getSimpleName();

	private ImageButton ibBack;
	private TextView tvTitle;
	private ListView lvConvenientPhone;
	private SortGroupMemberAdapter clientAdapter;

	private String methodName;
	private String nameSpace;
	private Handler handler;
	private CustomProgressDialog progressDialog;

	private List<ClientCodeBean> clientList;
	private List<ClientCodeBean> sortedClientList;
	private PinyinComparator pinyinComparator;
	// 过来这个页面有两个：便民电话和联系我们
	private String fromWhere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_convenientphone_activity);

		// This must be read before initViewAndSetListener, which uses fromWhere for the title. Any
		// other value leaves the title unset and sends no Type in the request.
		fromWhere = getIntent().getStringExtra("FormWhichAcivity");

		initViewAndSetListener();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every result code closes the progress dialog first, including codes not handled
				// below.
				stopProgressDialog();
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(ConvenientPhoneActivity.this, "没有进行住户认证");
					break;
				case 105:
					// If parsing fails, clientList keeps its earlier value, which is null on the
					// first load.
					parseClientInfo((String) msg.obj);
					if (CommonUtils.isEmpty(clientList)) {
						if ("ConvenientPhone".equals(fromWhere)) {
							ToastUtil.toastShort(ConvenientPhoneActivity.this,
									"暂时没有便民电话");
						} else if ("ContactUs".equals(fromWhere)) {
							ToastUtil.toastShort(ConvenientPhoneActivity.this,
									"暂时没有联系方式");
						}
					} else {
						// 连接适配器
						sortedClientList = clientList;
						clientAdapter = new SortGroupMemberAdapter(
								ConvenientPhoneActivity.this, sortedClientList);
						lvConvenientPhone.setAdapter(clientAdapter);
					}
					break;
				case 107:
					ToastUtil.toastShort(ConvenientPhoneActivity.this,
							msg.obj + "");
					break;
				}
			}
		};

		getAllConvenientPhoneNumber();
	}

	private void parseClientInfo(String response) {
		try {
			clientList = SQTUtil.getClientList(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getAllConvenientPhoneNumber() {
		// Without a network the method returns before the dialog is started, so nothing is left
		// showing.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetServicePhoneList";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", StaticBean.USERID);
			jsonObject.put("UserToken", StaticBean.UserToken);
			if ("ConvenientPhone".equals(fromWhere)) {
				jsonObject.put("Type", 0);
			} else if ("ContactUs".equals(fromWhere)) {
				jsonObject.put("Type", 1);
			}
			jsonObject.put("CommunityID", CommonUtils.getDefaultCommunityId(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String entity = jsonObject.toString();
		System.out.println(entity + "-----------------------------");

		new Thread(new Runnable() {
			public void run() {
				// The code 202 and handler are passed through to getServiceResponse, and the reply
				// arrives as one of the codes handled in setUpViewAndData.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, entity,
						202, handler);
			}
		}).start();

	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if ("ConvenientPhone".equals(fromWhere)) {
			tvTitle.setText("便民电话");
		} else if ("ContactUs".equals(fromWhere)) {
			tvTitle.setText("联系我们");
		}

		pinyinComparator = new PinyinComparator();
		lvConvenientPhone = (ListView) findViewById(R.id.lvVistorPassHistory);
		lvConvenientPhone.setDividerHeight(1);
		lvConvenientPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes sortedClientList directly; rows exist only after a non-empty
				// response has set that list.
				CommonUtils.turnToDialPhone(
						ConvenientPhoneActivity.this,
						sortedClientList
								.get(position).getPhone());
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		}

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param list
	 */
	private List<ClientCodeBean> filledData(List<ClientCodeBean> list) {
		List<ClientCodeBean> mSortList = new ArrayList<ClientCodeBean>();

		for (int i = 0; i < list.size(); i++) {
			ClientCodeBean sortCodeBean = new ClientCodeBean();

			sortCodeBean.setName(list.get(i).getName());
			// 给对象赋值
			sortCodeBean.setPhone(list.get(i).getPhone());
			// 取出名字首字母的拼音
			if (TextUtils.isEmpty(list.get(i).getName())) {
				sortCodeBean.setSortLetters("#");
				mSortList.add(sortCodeBean);
			} else {
				String pinyin = CommonUtils.getChinesePinYin(list.get(i).getName()
						.charAt(0));
				String sortString = pinyin.substring(0, 1);
				// 校验拼音首字母是否是英文字母
				if (sortString.matches("[A-Z|a-z]")) {
					sortCodeBean.setSortLetters(sortString.toUpperCase());
				} else {
					sortCodeBean.setSortLetters("#");
				}
				mSortList.add(sortCodeBean);
			}
		}
		return mSortList;

	}

	public Object[] getSections() {
		// No section array is supplied, so only the two position lookups below carry section data.
		return null;
	}

	public int getPositionForSection(int section) {
		// This returns the first index whose upper-cased sort letter has the character code given
		// as section. For example, section 66 matches the first entry whose letter is "B", and -1
		// is returned when no entry matches.
		for (int i = 0; i < clientList.size(); i++) {
			String sortLetter = clientList.get(i).getSortLetters();
			char firstChar = sortLetter.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	public int getSectionForPosition(int position) {

		// This returns the character code of the entry's sort letter, so "C" gives 67, which
		// getPositionForSection accepts back as a section.
		return clientList.get(position).getSortLetters().charAt(0);
	}

}
