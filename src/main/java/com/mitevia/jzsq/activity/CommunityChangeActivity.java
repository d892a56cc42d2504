/*
 * Lets the user pick a community, either by drilling from a city list into that city's communities
 * or by searching community names, and applies the choice. Community data arrives as a JSON
 * string, from the "communityInfo" intent extra or from a "request_community_info" broadcast after
 * startToLocate, and parseCommunityInfo splits it into cityList and communityList. filledData,
 * PinyinComparator and SortByLetterAdapter turn either list into letter-sorted rows in
 * showDataList, the list the ListView reads from. A chosen community goes to getCommonMenu, which
 * stores the server's menu configuration in StaticBean, saves the default community, broadcasts
 * the change and finishes with RESULT_OK.
 */
package com.mitevia.jzsq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.SortByLetterAdapter;
import com.mitevia.jzsq.bean.AppConfigBean;
import com.mitevia.jzsq.bean.BottomMenuBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换小区
 */
public class CommunityChangeActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = "CommunityChangeActivity";

    private ImageButton ibBack;
    private ClearEditText clearEditText;
    private ListView lvChangeCommunity;
    private SortByLetterAdapter sortAdapter;
    /**
     * Unique cities from the last parse; none of them has setDependId called, which onItemClick
     * uses to tell a city list from a community list.
     */
    private List<IdNameBean> cityList = new ArrayList<>();
    /**
     * Every community from the last parse, each carrying its CityID as dependId and its city name;
     * both drill-down and search filter this list.
     */
    private List<IdNameBean> communityList = new ArrayList<>();
    private TextView txtCancel;
    private TextView tvTitle;
    private View locationView;
    private MyBroadcastReceiver mReceiver;

    private LinearLayout searchLayout;
    /**
     * Backing list of the adapter currently on screen; it is cleared and refilled in place
     * whenever cities, drill-down results or search results are shown.
     */
    private List<IdNameBean> showDataList = new ArrayList<>();
    private PinyinComparator pinyinComparator;// 根据拼音来排列ListView里面的数据类

    private String communityInfo;
    /**
     * Filled from LocationCommunityID/LocationCommunityName in the parsed JSON; an empty name
     * makes the header show "定位失败".
     */
    private IdNameBean locationCommunity = new IdNameBean();
    private TextView tvNowCommunity;
    private TextView tvLocCommunity;
    /**
     * Compared against 62 in setUpViewAndData and the receiver to decide whether the
     * location-permission dialog comes before the list.
     */
    private int locType;

    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // mReceiver is null when onCreate took the restart path, so it is only unregistered when
        // setUpViewAndData registered it.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_list_common_activity);

        communityInfo = getIntent().getStringExtra("communityInfo");

        // Registered before any locating starts, so a "request_community_info" or "…_failed"
        // broadcast sent in reply cannot be missed; on Android 13+ it is registered as not
        // exported, so it only gets broadcasts from this app.
        mReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("request_community_info");
        intentFilter.addAction("request_community_info_failed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }

        // Views must be bound before either branch below, because showData and the receiver use
        // lvChangeCommunity, pinyinComparator and the header views.
        initViewAndSetListener();

        // With no extra, the list is filled later by MyBroadcastReceiver; with an extra, it is
        // parsed straight away.
        if (communityInfo == null) {
            startProgressDialog();
            // 开启定位，之后才显示有几个小区
            startToLocate(false);
        } else {
            if (locType == 62) { // 定位失败，提示开启定位服务
                CommonUtils.showConfirmInfoNoticeDialog(this, "您未开启定位服务，开启后可以快速为您定位小区，可在设置中开启定位权限", false, new OnDialogButtonClickListener() {

                    @Override
                    public void onConfirm() {
                        parseAndShowCommunityInfo(communityInfo);
                    }
                });
            } else {
                parseAndShowCommunityInfo(communityInfo);
            }
        }
    }

    /**
     * Parsing must come first: showData reads cityList and locationCommunity, both filled by
     * parseCommunityInfo.
     */
    private void parseAndShowCommunityInfo(String communityInfo) {
        // 解析服务器返回的数据
        parseCommunityInfo(communityInfo);

        // 将解析的信息显示出来
        showData(cityList);
    }

    /**
     * True when there is a located community or a saved default community name.
     */
    private boolean isShowHeader() {
        return !TextUtils.isEmpty(locationCommunity.getName()) || !TextUtils.isEmpty(CommonUtils.getDefaultCommunity(this).getName());
    }

    /**
     * Called with the city list after a parse and again from the cancel button. Default community
     * label falls back from the saved community name to StaticBean.TITLE to "无". The located
     * community label only becomes clickable when a name exists, and tapping it applies that
     * community through setResultData.
     */
    private void showData(List<IdNameBean> cityList) {
        showDataList.clear();

        // 设置当前选择小区
        IdNameBean defaultCommunity = CommonUtils.getDefaultCommunity(this);
        findViewById(R.id.layDefaultCommunity).setVisibility(View.VISIBLE);
        TextView tvDefaultCommunity = (TextView) findViewById(R.id.tvDefaultCommunity);
        if (!TextUtils.isEmpty(defaultCommunity.getName())) {
            tvDefaultCommunity.setText(defaultCommunity.getName());
        } else if (!TextUtils.isEmpty(StaticBean.TITLE)) {
            tvDefaultCommunity.setText(StaticBean.TITLE);
        } else {
            tvDefaultCommunity.setText("无");
        }

        // 设置当前定位小区
        findViewById(R.id.layLocateCommunity).setVisibility(View.VISIBLE);
        TextView tvLocateCommunity = (TextView) findViewById(R.id.tvLocateCommunity);
        if (!TextUtils.isEmpty(locationCommunity.getName())) {
            tvLocateCommunity.setText(locationCommunity.getName());
            tvLocateCommunity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResultData(locationCommunity);
                }
            });
        } else {
            tvLocateCommunity.setText("定位失败");
        }

        // On an empty list the adapter is left as it was, but the progress dialog is still
        // dismissed below.
        if (CommonUtils.isEmpty(cityList)) {
            ToastUtil.toastShort(this, "暂时没有数据");
        } else {
            showDataList.addAll(filledData(CommunityChangeActivity.this.cityList));
            // The comparator keeps "#" entries first; the adapter expects the list already sorted.
            Collections.sort(showDataList, pinyinComparator);
            sortAdapter = new SortByLetterAdapter(CommunityChangeActivity.this, showDataList);
            lvChangeCommunity.setAdapter(sortAdapter);
        }

        stopProgressDialog();
    }

    /**
     * Builds cityList and communityList from the JSON "Items" array. Cities are kept unique by
     * CityID, in first-seen order and with the first seen name; every item becomes one community.
     * Example: items with CityID 3, 3, 5 give two cities and three communities. A missing "Items"
     * key throws before the clear() calls, so the lists keep their previous contents; a null
     * string leaves everything unchanged.
     */
    private void parseCommunityInfo(String communityInfo) {
        try {
            if (communityInfo != null) {
                JSONObject contentObject = new JSONObject(communityInfo);

                locationCommunity.setId(contentObject.optInt("LocationCommunityID"));
                locationCommunity.setName(contentObject.optString("LocationCommunityName"));
                StaticBean.LocationCommunityID = contentObject.optInt("LocationCommunityID");

                JSONArray jsonArray = contentObject.getJSONArray("Items");
                IdNameBean cityBean;
                IdNameBean communityBean;
                // CityIDs already added to cityList; List.contains keeps the check linear in the
                // number of cities, which is fine for short lists.
                List<Integer> isIdList = new ArrayList<>();

                cityList.clear();
                communityList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    cityBean = new IdNameBean();
                    communityBean = new IdNameBean();
                    int cityId = object.optInt("CityID");
                    if (!isIdList.contains(cityId)) {
                        cityBean.setId(object.optInt("CityID"));
                        cityBean.setName(object.optString("CityName"));

                        isIdList.add(cityId);
                        cityList.add(cityBean);
                    }

                    communityBean.setId(object.optInt("ID"));
                    communityBean.setName(object.optString("CommunityName"));
                    communityBean.setDependId(object.optInt("CityID"));
                    communityBean.setCityName(object.optString("CityName"));

                    communityList.add(communityBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViewAndSetListener() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);

        searchLayout = (LinearLayout) findViewById(R.id.rl_search);
        searchLayout.setVisibility(View.VISIBLE);
        clearEditText = (ClearEditText) findViewById(R.id.edt_search);

        tvNowCommunity = (TextView) findViewById(R.id.tvNowCommunity);
        tvLocCommunity = (TextView) findViewById(R.id.tvLocCommunity);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("选择小区");
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")) {
            tvTitle.setText("选择园区");
            tvNowCommunity.setText("当前选择园区");
            tvLocCommunity.setText("定位当前所在园区");
            clearEditText.setHint("园区名称");
        }
        locationView = findViewById(R.id.layHeader);
        locationView.setVisibility(View.VISIBLE);

        // The cancel button leaves any drill-down or search view: it shows the search bar and
        // header again, clears the query and redraws the full city list.
        txtCancel = (TextView) findViewById(R.id.txt_cancle);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchLayout.setVisibility(View.VISIBLE);
                locationView.setVisibility(View.VISIBLE);
                txtCancel.setVisibility(View.GONE);
                clearEditText.setText("");

                showData(cityList);
            }
        });

        // 实例化拼音排序比较器
        pinyinComparator = new PinyinComparator();
        lvChangeCommunity = (ListView) findViewById(R.id.lvVistorPassHistory);
        lvChangeCommunity.setDividerHeight(CommonUtils.dip2px(this, 0.5f));
        // A dependId of 0 on the first row means the list holds cities, and the tap drills into
        // that city; anything else means a community list, and the tap selects it.
        lvChangeCommunity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int depenId = showDataList.get(0).getDependId();
                if (depenId != 0) {
                    IdNameBean community = showDataList.get(position);

                    // Search rows carry a city suffix such as "阳光花园（南京）"; the first community
                    // whose name is contained in the row name ("阳光花园") replaces it, so the saved
                    // name has no suffix.
                    for (IdNameBean idNameBean : communityList) {
                        if (community.getName().contains(idNameBean.getName())) {
                            community.setName(idNameBean.getName());
                            break;
                        }
                    }

                    setResultData(community);

                    // 更新默认小区
                    CommonUtils.setDefaultCommunityInfo(CommunityChangeActivity.this, community);
                } else {
                    getCommunityList(showDataList.get(position).getId());
                }
            }
        });

        // Returning true consumes every editor action. Only the search action does anything: it
        // hides the keyboard, then searches the typed text, or shakes the field when it is empty.
        clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(clearEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    if (!TextUtils.isEmpty(v.getText())) {
                        getCommunityList(v.getText().toString());
                    } else {
                        clearEditText.setShakeAnimation();
                    }
                }
                return true;
            }
        });
    }

    private void setResultData(IdNameBean community) {
        getCommonMenu(community);
    }

    /**
     * 获取所选小区的通用菜单配置，成功后保存为默认小区并返回
     */
    public void getCommonMenu(final IdNameBean community) {
        startProgressDialog();

        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the request still goes out with whatever keys were
        // put before it.
        try {
            if (!TextUtils.isEmpty(StaticBean.USERID))
                jsonObject.put("userid", StaticBean.USERID);
            else
                jsonObject.put("userid", 0);
            jsonObject.put("UserToken", StaticBean.UserToken);
            jsonObject.put("CommunityID", community.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "GetCommonMenu", jsonObject.toString());
        request.setCallback(new WebServiceJsonCallback<AppConfigBean>() {
            @Override
            public void onResponse(AppConfigBean appConfigBean) {
                StaticBean.SwitchMode = appConfigBean.getSwitchMode();
                StaticBean.CenterLocation = appConfigBean.getCenterLocation();
                StaticBean.ConnectMode = appConfigBean.getConnectMode();
                StaticBean.SearchTag = appConfigBean.getSearchTag();
                StaticBean.AppTitle = appConfigBean.getAppTitle();
                StaticBean.IsShowCommunityName = appConfigBean.getIsShowCommunityName();

                List<BottomMenuBean> menuList = appConfigBean.getCommonMenus();
                if (menuList != null && menuList.size() > 0) {
                    StaticBean.menuList.clear();

                    for (BottomMenuBean menu : menuList) {
                        StaticBean.menuList.add(menu);
                    }
                }
                // 更新默认小区
                CommonUtils.setDefaultCommunityInfo(CommunityChangeActivity.this, community);

                // 发送小区改变广播
                Intent communityChangedIntent = new Intent("change_default_community");
                sendBroadcast(communityChangedIntent);

                stopProgressDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(RequestException requestException) {
                stopProgressDialog();
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Drill-down: keeps the communities whose dependId equals the tapped city id. Unlike text
     * search it also hides the search bar, so only cancel brings the city list back.
     */
    private void getCommunityList(int cityId) {
        List<IdNameBean> communityList = new ArrayList<>();
        for (IdNameBean bean : this.communityList) {
            if (cityId == bean.getDependId()) {
                bean.setName(bean.getName());
                communityList.add(bean);
            }
        }
        if (CommonUtils.isEmpty(communityList)) {
            ToastUtil.toastShort(this, "未找到对应的小区");
        } else {
            searchLayout.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            txtCancel.setVisibility(View.VISIBLE);
            showDataList.clear();
            showDataList.addAll(filledData(communityList));
            Collections.sort(showDataList, pinyinComparator);
            sortAdapter = new SortByLetterAdapter(CommunityChangeActivity.this, showDataList);
            lvChangeCommunity.setAdapter(sortAdapter);
        }
    }

    /**
     * Case-insensitive substring search over community names. Each match is cloned before the city
     * name is appended in full-width brackets, so the entries in this.communityList keep their
     * plain names.
     */
    private void getCommunityList(String cityName) {
        List<IdNameBean> communityList = new ArrayList<>();
        // 输入按普通文本匹配，避免特殊字符导致正则解析异常
        Pattern pattern = Pattern.compile(Pattern.quote(cityName), Pattern.CASE_INSENSITIVE);
        for (IdNameBean bean : CommunityChangeActivity.this.communityList) {
            String name = bean.getName();
            Matcher matcher = pattern.matcher(name);
            if (matcher.find()) {
                IdNameBean community = bean.clone();
                community.setName(name + "（" + bean.getCityName() + "）");
                communityList.add(community);
            }
        }
        if (CommonUtils.isEmpty(communityList)) {
            ToastUtil.toastShort(this, "未搜索到结果");
        } else {
            locationView.setVisibility(View.GONE);
            txtCancel.setVisibility(View.VISIBLE);
            showDataList.clear();
            showDataList.addAll(filledData(communityList));
            Collections.sort(showDataList, pinyinComparator);
            sortAdapter = new SortByLetterAdapter(CommunityChangeActivity.this, showDataList);
            lvChangeCommunity.setAdapter(sortAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
        }

    }

    /**
     * 为ListView填充数据
     */
    private List<IdNameBean> filledData(List<IdNameBean> list) {
        List<IdNameBean> listDatas = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            IdNameBean bean = new IdNameBean();
            bean.setId(list.get(i).getId());
            bean.setDependId(list.get(i).getDependId());
            bean.setName(list.get(i).getName());

            // 显示拼音首字母开始
            if (TextUtils.isEmpty(list.get(i).getName())) {
                bean.setSortLetter("#");
                listDatas.add(bean);
                continue;
            }

            // 汉字转换成拼音
            String pinyin = CommonUtils.getChinesePinYin(list.get(i).getName().charAt(0));
            String sortString = pinyin.substring(0, 1);

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z|a-z]")) {
                if (list.get(i).getName().substring(0, 1).contains("长") || list.get(i).getName().substring(0, 1).contains("重")) {
                    bean.setSortLetter("C");
                } else {
                    bean.setSortLetter(sortString.toUpperCase());
                }
            } else {
                bean.setSortLetter("#");
            }
            // 显示拼音首字母结束

            listDatas.add(bean);
        }
        return listDatas;
    }

    /**
     * Handles the two actions registered in setUpViewAndData: community data is parsed and shown,
     * possibly after the location dialog, while a failure only hides the progress dialog and
     * leaves the list as it was.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("request_community_info".equals(intent.getAction())) {
                final String communityInfo = intent.getStringExtra("communityInfo");
                if (locType == 62) { // 定位失败，提示开启定位服务
                    CommonUtils.showConfirmInfoNoticeDialog(CommunityChangeActivity.this, "您未开启定位服务，开启后可以快速为您定位小区，可在设置中开启定位权限", false, new OnDialogButtonClickListener() {

                        @Override
                        public void onConfirm() {
                            parseAndShowCommunityInfo(communityInfo);
                        }
                    });
                } else {
                    parseAndShowCommunityInfo(communityInfo);
                }
            } else if ("request_community_info_failed".equals(intent.getAction())) {
                stopProgressDialog();
            }
        }
    }

    /**
     * Orders rows by their sort letter only, so rows under the same letter keep their relative
     * order, because Collections.sort is stable.
     */
    private class PinyinComparator implements Comparator<IdNameBean> {
        @Override
        public int compare(IdNameBean o1, IdNameBean o2) {
            // Equal letters compare equal; otherwise "#" sorts before everything and "@" after
            // everything, and other sort letters compare alphabetically. No item here ever gets "@".
            if (o1.getSortLetter().equals(o2.getSortLetter())) {
                return 0;
            } else if (o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#")) {
                return 1;
            } else if (o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@")) {
                return -1;
            } else {
                return o1.getSortLetter().compareTo(o2.getSortLetter());
            }
        }
    }
}
