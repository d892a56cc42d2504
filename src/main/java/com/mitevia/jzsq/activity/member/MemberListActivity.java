/*
 * Lists the user's company members and lets them be added, edited or deleted. Each onResume calls
 * getInfo, which sends the user ID and token to GetCompanyMember on a worker thread. The handler
 * passes the list reply to parseInfo, which fills the shared memberList and rebuilds the
 * MemberAdapter. Row clicks and the item edit control open MemberAddActivity with that member's
 * fields, and the add button opens it with ID 0. A delete goes through a confirm dialog, then
 * Remove calls DeleteCompanyMember and the handler reloads the list.
 */
package com.mitevia.jzsq.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.park.MemberAdapter;
import com.mitevia.jzsq.bean.Member;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = MemberListActivity.class.getSimpleName();
	/**
	 * 返回按钮
	 */
	private ImageButton ibBack;
	/**
	 * 添加成员按钮
	 */
	private Button btAddMonthCard;
	/**
	 * 开票详情
	 */
	private TextView Invoice;
	private TextView tvTitle;
	/**
	 * ListView 控件
	 */
	private ListView lvMembers;
	/**
	 * 成员列表适配器
	 */
	private MemberAdapter memberAdapter;	
	/**
	 * 成员数据集合
	 */
	private List<Member> memberList = new ArrayList<Member>();
	private Handler handler;

	private CustomProgressDialog progressDialog;

	private String nameSpace;

	private String methodName;	

	private TextView tvAddMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_member);
		initViewAndSetListener();
		// The handler is created after the views are found. Every message first dismisses the
		// progress dialog opened by getInfo or Remove.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				String returnMsg = "";
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(MemberListActivity.this, "没有进行住户认证");
					break;
				case 100:
					returnMsg = (String) msg.obj;
					try {
						JSONObject jsonObj = new JSONObject(returnMsg);
						String isNull = jsonObj.optString("IsSuccess");
						if (isNull.equals("true")) {
							ToastUtil.toastShort(MemberListActivity.this, "删除成功");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The list is reloaded whether or not the delete reply parsed or reported
					// success.
					getInfo();
					break;
				case 105:
					returnMsg = (String) msg.obj;
					parseInfo(returnMsg);
					break;
				case 107:
					// Concatenating with "" turns a null obj into the text "null" instead of
					// throwing.
					ToastUtil.toastShort(MemberListActivity.this, "" + msg.obj);
					break;
				default:
					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		// Reloading here also picks up changes made in MemberAddActivity once it finishes.
		getInfo();
		super.onResume();
	}

	private void parseInfo(final String returnMsg) {
		List<Member> pmbs = new ArrayList<Member>();
		JSONArray jsonArr;
		try {
			JSONObject JSON = new JSONObject(returnMsg);
			// getJSONArray throws when "Members" is missing or not an array. That lands in the
			// catch below and leaves the current list as it is.
			jsonArr = JSON.getJSONArray("Members");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				Member pmb = new Member();
				// optInt and optString fall back to 0 and "" for missing keys, so a malformed
				// entry still yields a Member.
				pmb.setID(json.optInt("ID"));
				pmb.setName(json.optString("Name"));
				pmb.setPhone(json.optString("Phone"));
				pmb.setPersonId(json.optString("PersonId"));
				pmbs.add(pmb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.toastShort(getApplicationContext(), "获取成员列表失败");
			return;
		}
		// An empty result hides the list but leaves memberList unchanged, so stale members stay in
		// memory for item clicks.
		if (pmbs.size() == 0) {
			lvMembers.setVisibility(View.GONE);
			ToastUtil.toastShort(getApplicationContext(), "没有绑定企业成员");
		} else {
			// The list is cleared and refilled in place; memberList must stay the same object that
			// the adapter holds.
			memberList.clear();
			if (memberAdapter != null) {
				// The old adapter shares memberList, so it is told the list is empty before the
				// refill; a fresh adapter is then set anyway.
				memberAdapter.notifyDataSetChanged();
			}
			memberList.addAll(pmbs);
			memberAdapter = new MemberAdapter(MemberListActivity.this, memberList, clickListener);
			lvMembers.setAdapter(memberAdapter);
			lvMembers.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Without a network connection this only shows a toast, so the list keeps its last contents.
	 */
	private void getInfo() {
		if (!CommonUtils.isNetworkAvailable(MemberListActivity.this)) {
			ToastUtil.toastShort(MemberListActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject json = new JSONObject();
		try {
			// Like Remove, this needs USERID to parse as an integer; a NumberFormatException is
			// not caught here.
			json.put("UserId", Integer.parseInt(StaticBean.USERID));
			json.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = json.toString();

		nameSpace = "http://tempuri.org/";// 域名部分

		methodName = "GetCompanyMember";

		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
			}
		}).start();
	}

	/**
	 * 删除
	 */
	private void Remove(final int id) {
		// The id is a member ID from the server, not a list position.
		if (!CommonUtils.isNetworkAvailable(MemberListActivity.this)) {
			ToastUtil.toastShort(MemberListActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject json = new JSONObject();
		try {
			json.put("UserId", Integer.parseInt(StaticBean.USERID));
			json.put("UserToken", StaticBean.UserToken);
			json.put("ID", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = json.toString();

		nameSpace = "http://tempuri.org/";// 域名部分

		methodName = "DeleteCompanyMember";

		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 201, handler);
			}
		}).start();
	}

	/**
	 * 初始化控件，并为控件设置监听
	 */
	private void initViewAndSetListener() {
		// 返回按钮
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		// 添加成员
		btAddMonthCard = (Button) findViewById(R.id.btAddMonthCard);
		btAddMonthCard.setOnClickListener(this);
		tvAddMember = (TextView) findViewById(R.id.tvAddMember);
		// 开票详情
		Invoice = (TextView) findViewById(R.id.tvFinish);
		Invoice.setText("开票详情");
		Invoice.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("成员管理");
		lvMembers = (ListView) findViewById(R.id.mListView);
		// The divider height is converted from 15 dp to pixels for the screen density.
		lvMembers.setDividerHeight(CommonUtils.dip2px(getApplicationContext(), 15));
		lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes memberList directly, so the list and the adapter must hold
				// the same items.
				Member member = memberList.get(position);
				Intent intent = new Intent(MemberListActivity.this, MemberAddActivity.class);
				intent.putExtra("ID", member.getID());
				intent.putExtra("Name", member.getName());
				intent.putExtra("Phone", member.getPhone());
				intent.putExtra("PersonId", member.getPersonId());
				startActivity(intent);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.btAddMonthCard:
			Intent intent = new Intent(MemberListActivity.this, MemberAddActivity.class);
			// ID 0 and empty strings make MemberAddActivity show the add title and blank fields.
			intent.putExtra("ID", 0);
			intent.putExtra("Name", "");
			intent.putExtra("Phone", "");
			intent.putExtra("PersonId", "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 列表项中控件的点击监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = -1;
			switch (v.getId()) {
			case R.id.layRemove:// 删除
				// The tag must be an Integer row index set on the row's views by MemberAdapter;
				// any other type throws ClassCastException.
				pos = (Integer) v.getTag();
				String title = "您要删除吗";
				CommonUtils.showDeleteCarDialog(MemberListActivity.this, title);
				final int poi = pos;
				// The listener goes on CommonUtils.tvConfirm after the dialog is shown. The index
				// becomes a member ID only when confirm is pressed, read from memberList at that
				// moment.
				CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.dismissInfoNoticeDialog();
						Remove(memberList.get(poi).getID());
					}
				});
				break;
			case R.id.lyMemberItem:// 修改
				// Same lookup as the row click above: the tag index selects the member whose
				// fields are passed to the edit screen.
				int pos2 = (Integer) v.getTag();
				Member member = memberList.get(pos2);
				Intent intent = new Intent(MemberListActivity.this, MemberAddActivity.class);
				intent.putExtra("ID", member.getID());
				intent.putExtra("Name", member.getName());
				intent.putExtra("Phone", member.getPhone());
				intent.putExtra("PersonId", member.getPersonId());
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};
}
