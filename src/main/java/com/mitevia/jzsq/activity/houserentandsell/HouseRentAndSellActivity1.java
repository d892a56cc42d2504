/*
 * Shows a paged list of houses for rent or for sale, filtered by city, district and community,
 * price, floor area and room count, and starts HouseRentDetailActivity or HouseSellDetailActivity
 * for a tapped row. Each request builds a JSON body from the current filter fields, where -1 keeps
 * a key out, and calls WebServiceUtil.getServiceResponse on a new thread. House replies come back
 * through handler to parseHouseInfo and showHouseInfo, and region replies come back through
 * handlerShai to parseQuYuInfo and showQuYuInfo. A click on a filter header opens its panel, or
 * closes all panels if one is already open. Choosing an option stores its bounds, closes the
 * panels with goneview and reloads from page 0 with getHouseInfo. Pull-down reloads page 0,
 * pull-up fetches the next page, and switching between rent and sale through the title dialog
 * first clears every filter with initDatas.
 */
package com.mitevia.jzsq.activity.houserentandsell;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.HouseRentDetailActivity;
import com.mitevia.jzsq.activity.HouseSellDetailActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.HouseAdapter;
import com.mitevia.jzsq.bean.HouseBean;
import com.mitevia.jzsq.bean.HouseRentBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.NoScrollGridView;
import com.lanvezo.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房屋出租、出售
 */
public class HouseRentAndSellActivity1 extends BaseActivity implements View.OnClickListener {
    private final static String tag = HouseRentAndSellActivity1.class.getSimpleName();
    private ImageButton ibBack;
    private TextView tvCitySelect;
    private TextView tvPriceSelect;
    private TextView tvAreaSelect;
    private TextView tvHouseTypeSelect;
    private View laySelectCondition;    //筛选布局
    /**
     * True while any filter panel is open; a header click then only closes the panels through
     * goneview, so opening another panel takes a further click.
     */
    private boolean isShowXuan = false;
    private CustomProgressDialog progressDialog;

    private ListView lvHouse;
    private PullToRefreshView pullToRefresh; //上拉加载控件
    private TextView tvTitle, tvDingTitel;
    private TextView tvNoData;
    /**
     * Adapter of lvLeft. It starts with cities and is switched to the district list once a
     * district is tapped in lvRight; a new one is built every time a city list arrives.
     */
    HouseRentTwoAdapter CityAdapter;
    /**
     * Adapter of lvRight, built only when a district list arrives; community lists are later put
     * into this same adapter, so a community reply needs a district reply to have been shown
     * first.
     */
    HouseRentOneAdapter DistrictAdapter;
    private Button bt_Ture;
    private EditText etMax, etMin;
    private NoScrollGridView gvOther;
    private ListView lvLeft, lvRight;
    private TextView tvDismiss, tvDistrict, tvCity;
    private LinearLayout lyOwn, lyOther, lyQuYu, lyXuan, lyquyu;
    /**
     * The first three lists are refilled in place from region replies. The last four get fixed
     * labels once in initViewAndSetListener, and their order is the grid position that gvOther's
     * click listener maps to filter bounds.
     */
    private List<HouseRentBean> ListCity = new ArrayList<HouseRentBean>(),
            ListDistrict = new ArrayList<HouseRentBean>(),
            ListPlot = new ArrayList<HouseRentBean>(),
            ListHouseType = new ArrayList<HouseRentBean>(),
            ListSellPrice = new ArrayList<HouseRentBean>(),
            ListRentPrice = new ArrayList<HouseRentBean>(),
            ListArea = new ArrayList<HouseRentBean>();
    /**
     * Which panel gvOther and the typed range belong to: 0 region, 1 room type, 2 rent, 3 sale
     * price, 4 area, -1 none. Closing the panels does not clear it.
     */
    private int ChonType = -1;  //选择什么类型
    /**
     * Kind of list the next region reply is shown as: 0 cities, 1 districts, 2 communities. It is
     * set when a request starts and read when the reply is handled; goneview sets it to -1, so a
     * reply arriving after the panels close changes no list.
     */
    private int GetQuYuType = -1;  //获取什么地区信息
    /**
     * Chosen row in each list, -1 meaning none. getCityPs starts at 0, and the header colour
     * checks treat 0 with no district as nothing chosen.
     */
    private int getCityPs = 0, getDistrictPs = -1, getPlotPs = -1,
            getHouseTypePs = -1, getRentPs = -1, getSellPs = -1, getAreaPs = -1;


    private List<HouseBean> houseListRent = new ArrayList<HouseBean>();//存放出租
    private List<HouseBean> houseListSell = new ArrayList<HouseBean>();//存放出售
    /**
     * Shared by both modes; it is rebuilt on every page-0 reply around the list of the current
     * mode, and later pages call notifyDataSetChanged on it.
     */
    private HouseAdapter houseAdapter;
    /**
     * isHeaderRefresh marks a pending pull-down so the result code ends the header spinner;
     * isHouseRentInfo picks rent or sale for requests, parsing and taps; isDistrictInfo is true
     * while lvLeft shows cities and false once it shows districts and lvRight shows communities.
     */
    private boolean isHeaderRefresh = false, isHouseRentInfo = true, isDistrictInfo = true;
    /**
     * Filter values for the request bodies. -1 keeps a key out of the body, except commID, which
     * is then sent as 0. Area and room type apply to both modes, the rent bounds only to rent.
     */
    private int commID = -1, minRent = -1, maxRent = -1, minArea = -1, maxArea = -1, roomType = -1;
    /**
     * Sale-price bounds, used only by the sale request; both the preset grid and the typed range
     * fill them with whole numbers.
     */
    private double minTotalPrice = -1, maxTotalPrice = -1;
    /**
     * Page shown in each mode. getHouseInfo and pull-down reset it to 0, pull-up adds 1, and a
     * failed load-more takes 1 back.
     */
    private int pageIndexRent = 0, pageIndexSell = 0;//出租出售页码

    /**
     * Typed bounds kept as text so the price and area panels can refill etMin and etMax, and so a
     * header goes grey when no complete range was typed; choosing a preset clears the pair.
     */
    private String etMinRent = "", etMaxRent = "", etMinSell = "", etMaxSell = "", etMinArea = "", etMaxArea = "";
    /**
     * Shared by every request method. House requests copy them before starting their thread; region
     * threads read them later, so a second request started before such a thread runs can change
     * which method it calls.
     */
    private String nameSpace, methodName;
    /**
     * handler takes house replies and handlerShai region replies; both are passed to the request
     * threads, so they must be set before the first request.
     */
    private Handler handler, handlerShai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // The layout has to be set first, because initViewAndSetListener looks up every view in
        // it.
        setContentView(R.layout.jz_rent_sell_list_activity);

        initViewAndSetListener();
        // Built with the no-argument constructor, so its messages are handled on the looper of the
        // thread running this method, where the parse and show methods update views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs for every message, including what values with no case, so the progress
                // dialog started by a house request is closed by whatever message comes back.
                stopProgressDialog();
                switch (msg.what) {
                    // Shows a notice and ends any spinner; for a load-more this also steps the
                    // page back.
                    case 103:
                        ToastUtil.toastShort(HouseRentAndSellActivity1.this, "没有进行住户认证");
                        completeRefreshWithoutData();
                        break;
                    // The payload is taken as a String and parsed as a house list for the current
                    // mode.
                    case 105:
                        parseHouseInfo((String) msg.obj);
                        break;
                    // The payload is shown as toast text, then the same cleanup as for 103 runs.
                    case 107:
                        ToastUtil.toastShort(HouseRentAndSellActivity1.this, "" + msg.obj);
                        completeRefreshWithoutData();
                        break;
                }
            }
        };
        // No progress dialog is stopped here, since the region requests never start one.
        handlerShai = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 105:
                        parseQuYuInfo((String) msg.obj);
                        break;
                    // A region error is only logged; the region lists keep their previous
                    // contents.
                    case 107:
                        Log.e("筛选信息错误：      ", "" + msg.obj);
                        break;
                }
            }
        };
        // First load. isHouseRentInfo starts true, so this takes the rent path with page 0; it
        // must come after both handlers are assigned.
        getHouseInfo();
    }

    /**
     * 解析地区信息
     */
    private void parseQuYuInfo(String result) {
        // If parsing throws, an empty list is passed on to showQuYuInfo.
        List<HouseRentBean> ListQuYu = new ArrayList<HouseRentBean>();
        try {
            // GetQuYuType is read when the reply is handled, not when the request was made, so a
            // newer region request started in between decides how this reply is parsed.
            ListQuYu = SQTUtil.getQuYuList(result, GetQuYuType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showQuYuInfo(ListQuYu);
    }

    /**
     * 显示地区信息
     */
    private void showQuYuInfo(List<HouseRentBean> listQuYu) {

        // Picks the target list from the current GetQuYuType; -1 after goneview, or any other
        // value, falls to default and leaves every list untouched.
        switch (GetQuYuType) {
            case 0: //省市信息
                ListCity.clear();
                ListCity.addAll(listQuYu);
                // Header labels are reset only while no city or district was picked: with cities
                // [A, B], tvCity shows A and tvDistrict goes back to its placeholder; an empty
                // list shows the city placeholder.
                if (getCityPs == 0 && getDistrictPs == -1) {
                    if (listQuYu == null || listQuYu.size() == 0) {
                        tvCity.setText("城市");
                    } else {
                        tvCity.setText(listQuYu.get(0).getName());
                    }
                    tvDistrict.setText("区域");
                }
                // A fresh adapter highlights getCityPs, and setSelection brings that row into
                // view.
                CityAdapter = new HouseRentTwoAdapter(HouseRentAndSellActivity1.this, ListCity, getCityPs);
                lvLeft.setAdapter(CityAdapter);
                lvLeft.setSelection(getCityPs);
                // Chains straight into the district request for the highlighted city: getCityPs 0
                // with three cities loads the first city's districts, and an empty list loads
                // nothing. This moves GetQuYuType to 1.
                if (ListCity.size() > getCityPs) {
                    getDistrictInfo(ListCity.get(getCityPs).getId());//获取所选城市的区域信息
                }
                break;
            case 1: //区县信息
                ListDistrict.clear();
                ListDistrict.addAll(listQuYu);
                // The district list goes to lvRight with getDistrictPs highlighted, which is -1
                // right after a new city was picked.
                DistrictAdapter = new HouseRentOneAdapter(HouseRentAndSellActivity1.this, ListDistrict, getDistrictPs);
                lvRight.setAdapter(DistrictAdapter);
                break;
            case 2: //住宅小区信息
                ListPlot.clear();
                ListPlot.addAll(listQuYu);
                // Needs DistrictAdapter from an earlier district reply; -1 leaves no community
                // highlighted.
                DistrictAdapter.refrehList(ListPlot);
                DistrictAdapter.refrehPosition(-1);
                break;
            default:
                break;
        }

    }

    /**
     * 解析房屋信息
     */
    private void parseHouseInfo(String result) {
        // Stays null when parsing throws, and that null is passed on to showHouseInfo.
        List<HouseBean> ListHouseBean = null;
        try {
            // isHouseRentInfo is read now, when the reply is handled, so the current mode decides
            // how the reply is parsed.
            ListHouseBean = SQTUtil.getHouseList(result, isHouseRentInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showHouseInfo(ListHouseBean);
    }

    private void showHouseInfo(List<HouseBean> list) {
        // Page 0 replaces the list and the adapter; a later page appends to the existing ones.
        if (isHouseRentInfo) {
            //出租房屋
            if (pageIndexRent == 0) {
                // The list is cleared even when the reply is empty, so an empty first page leaves
                // the view empty with a notice.
                houseListRent.clear();
                if (CommonUtils.isEmpty(list)) {
                    ToastUtil.toastShort(HouseRentAndSellActivity1.this, "暂无房屋出租信息");
                } else {
                    houseListRent.addAll(list);
                }
                // Rebuilding the adapter on page 0 is what ties houseAdapter to the list of the
                // current mode before any later page notifies it.
                houseAdapter = new HouseAdapter(HouseRentAndSellActivity1.this, houseListRent);
                lvHouse.setAdapter(houseAdapter);
                // The pull-down spinner ends here on the first-page path; filter reloads never set
                // isHeaderRefresh.
                if (isHeaderRefresh) {
                    pullToRefresh.onHeaderRefreshComplete();//下拉刷新完成
                    isHeaderRefresh = false;
                }
            } else {
                //刷新数据
                if (CommonUtils.isEmpty(list)) {
                    // An empty later page keeps its page number, so the next pull-up asks for the
                    // page after it.
                    ToastUtil.toastShort(HouseRentAndSellActivity1.this, "所有数据已加载完毕");
                } else {
                    houseListRent.addAll(list);
                    houseAdapter.notifyDataSetChanged();
                }
                // Called for both empty and filled later pages, ending the pull-up spinner either
                // way.
                pullToRefresh.onFooterRefreshComplete();// 上拉刷新完成
            }
        } else {
            //出售房屋
            if (pageIndexSell == 0) {
                houseListSell.clear();
                if (CommonUtils.isEmpty(list)) {
                    ToastUtil.toastShort(HouseRentAndSellActivity1.this, "暂无房屋出售信息");
                } else {
                    houseListSell.addAll(list);
                }
                houseAdapter = new HouseAdapter(HouseRentAndSellActivity1.this, houseListSell);
                lvHouse.setAdapter(houseAdapter);
                if (isHeaderRefresh) {
                    pullToRefresh.onHeaderRefreshComplete();//下拉刷新完成
                    isHeaderRefresh = false;
                }
            } else {
                //刷新数据
                if (CommonUtils.isEmpty(list)) {
                    ToastUtil.toastShort(HouseRentAndSellActivity1.this, "所有数据已加载完毕");
                } else {
                    houseListSell.addAll(list);
                    houseAdapter.notifyDataSetChanged();
                }
                pullToRefresh.onFooterRefreshComplete();// 上拉刷新完成
            }
        }
    }

    /**
     * Completes a pending pull-to-refresh after a request that brought no house list, and steps a
     * load-more page number back.
     */
    private void completeRefreshWithoutData() {
        // A pull-down has page 0, so only its spinner ends. Otherwise a failed load-more gives its
        // page back: pageIndexRent 3 becomes 2, and the next pull-up asks for 3 again. A failed
        // page-0 filter reload has nothing to end.
        if (isHeaderRefresh) {
            pullToRefresh.onHeaderRefreshComplete();//下拉刷新完成
            isHeaderRefresh = false;
        } else if (isHouseRentInfo && pageIndexRent > 0) {
            pageIndexRent -= 1;
            pullToRefresh.onFooterRefreshComplete();// 上拉刷新完成
        } else if (!isHouseRentInfo && pageIndexSell > 0) {
            pageIndexSell -= 1;
            pullToRefresh.onFooterRefreshComplete();// 上拉刷新完成
        }
    }

    /**
     * 获取房屋信息
     */
    private void getHouseInfo() {
        // Every filter change and mode switch comes through here, so their results start again at
        // page 0 of the current mode.
        if (isHouseRentInfo) { //房屋出租
            pageIndexRent = 0;
            getHouseRentInfo();
        } else {//房屋出售
            pageIndexSell = 0;
            getHouseSellInfo();
        }

    }

    /**
     * 获取出租的房屋信息
     */
    private void getHouseRentInfo() {
        // Only the rent path checks connectivity before showing the progress dialog. Without a
        // network it returns before any request, after completing any pull-to-refresh spinner.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(HouseRentAndSellActivity1.this, "没有连接网络");
            completeRefreshWithoutData();
            return;
        }
        // The dialog starts only after the network check, so the early return never leaves it on
        // screen.
        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName = "GetRentalHouseList";

        JSONObject jsonObject = new JSONObject();
        try {
            // The current rent page, counted from 0 as kept in pageIndexRent.
            jsonObject.put("pageIndex", pageIndexRent);
            // With no community picked, commID -1 is sent as 0.
            if (commID == -1) {
                jsonObject.put("commID", 0);
            } else {
                jsonObject.put("commID", commID);
            }
            // Each bound is sent only when set. Rent preset 5 gives minRent 5000 and maxRent -1,
            // so the body carries minRent but no maxRent; preset 0 sends both as 0.
            if (minRent != -1) {
                jsonObject.put("minRent", minRent);
            }
            if (maxRent != -1) {
                jsonObject.put("maxRent", maxRent);
            }
            if (minArea != -1) {
                jsonObject.put("minArea", minArea);
            }
            if (maxArea != -1) {
                jsonObject.put("maxArea", maxArea);
            }
            if (roomType != -1) {
                jsonObject.put("roomType", roomType);
            }
        } catch (JSONException e) {
            // A JSONException only stops further keys from being added; the body built so far is
            // still sent.
            e.printStackTrace();
        }
        final String strEntity = jsonObject.toString();
        final String houseNameSpace = nameSpace, houseMethodName = methodName;

        // Each request runs on its own new thread; the reply goes to handler, which is read from
        // the field when run executes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(houseNameSpace, houseMethodName, strEntity, 202, handler);
            }
        }).start();

    }

    /**
     * 获取出售的房屋信息
     */
    private void getHouseSellInfo() {
        // There is no network check on the sale path, so the progress dialog always starts, and
        // closing it depends on a message reaching handler.
        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName = "GetSellHouseList";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", pageIndexSell);
            if (commID == -1) {
                jsonObject.put("commID", 0);
            } else {
                jsonObject.put("commID", commID);
            }
            // Same -1 rule as the rent bounds; sale preset 3 sends minTotalPrice 100 and
            // maxTotalPrice 200, matching the grid label 100-200万元.
            if (minTotalPrice != -1) {
                jsonObject.put("minTotalPrice", minTotalPrice);
            }
            if (maxTotalPrice != -1) {
                jsonObject.put("maxTotalPrice", maxTotalPrice);
            }
            if (minArea != -1) {
                jsonObject.put("minArea", minArea);
            }
            if (maxArea != -1) {
                jsonObject.put("maxArea", maxArea);
            }
            if (roomType != -1) {
                jsonObject.put("roomType", roomType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String strEntity = jsonObject.toString();
        // Writes the request body to standard output before sending.
        System.out.println(strEntity + "-----------------------------");
        final String houseNameSpace = nameSpace, houseMethodName = methodName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(houseNameSpace, houseMethodName, strEntity, 202, handler);
            }
        }).start();
    }

    /**
     * 获取城市信息
     */
    private void getCityInfo() {
        // Set before the thread starts so the reply is shown as a city list, unless another region
        // request changes the value first.
        GetQuYuType = 0;
        nameSpace = "http://tempuri.org/";
        methodName = "GetCityList";

        // Cities need no parameters, so an empty JSON object is sent.
        JSONObject jsonObject = new JSONObject();

        final String strEntity = jsonObject.toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handlerShai);
            }
        }).start();
    }

    /**
     * 获取区域信息
     */
    private void getDistrictInfo(final int cityId) {
        GetQuYuType = 1;
        nameSpace = "http://tempuri.org/";
        methodName = "GetAreaList";

        JSONObject jsonObject = new JSONObject();
        try {
            // The city id comes from the tapped city, or from the highlighted one after a city
            // list arrives.
            jsonObject.put("CityId", cityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String strEntity = jsonObject.toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handlerShai);
            }
        }).start();
    }

    /**
     * 获取住宅小区信息
     */
    private void getPlotInfo(int AreaId) {
        // Community replies land in DistrictAdapter, so this is called only once a district list
        // is shown.
        GetQuYuType = 2;
        nameSpace = "http://tempuri.org/";
        methodName = "GetCommunityList";

        JSONObject jsonObject = new JSONObject();
        try {
            // AreaId is the id of the tapped district.
            jsonObject.put("AreaId", AreaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String strEntity = jsonObject.toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handlerShai);
            }
        }).start();
    }

    /**
     * 隐藏所有view
     */
    private void goneview() {
        // The next time the region panel opens it shows cities on the left again.
        isDistrictInfo = true;
        isShowXuan = false;
        // Any region reply still in flight now falls into the default branch of showQuYuInfo.
        GetQuYuType = -1;
        lyXuan.setVisibility(View.GONE);
        lyQuYu.setVisibility(View.GONE);
        lyOther.setVisibility(View.GONE);
        lyOwn.setVisibility(View.GONE);
        // Every header gets the closed arrow; only headers with nothing chosen are also set back
        // to grey, so a header that turned blue when opened stays blue while its filter is set.
        Drawable drawableTop = getResources().getDrawable(R.drawable.xiala2);
        Drawable drawableBottom = getResources().getDrawable(R.drawable.xiala1);
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        // Both arrows are bounded by drawableTop's size, so they take the same box.
        drawableBottom.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        // The city header counts as unset while getCityPs is 0 and no district is picked.
        if (getCityPs == 0 && getDistrictPs == -1) {
            tvCitySelect.setCompoundDrawables(null, null, drawableBottom, null);
            tvCitySelect.setTextColor(getResources().getColor(R.color.color666));

        } else {
            tvCitySelect.setCompoundDrawables(null, null, drawableBottom, null);
        }
        // Price counts as unset only when neither a rent nor a sale preset is chosen;
        // setPriceTextColor then also checks the typed range.
        if (getRentPs == -1 && getSellPs == -1) {
            setPriceTextColor(drawableBottom);
        } else {
            tvPriceSelect.setCompoundDrawables(null, null, drawableBottom, null);
        }
        if (getHouseTypePs == -1) {
            tvHouseTypeSelect.setCompoundDrawables(null, null, drawableBottom, null);
            tvHouseTypeSelect.setTextColor(getResources().getColor(R.color.color666));
        } else {
            tvHouseTypeSelect.setCompoundDrawables(null, null, drawableBottom, null);
        }
        if (getAreaPs == -1) {
            setAreaTextColor(drawableBottom);
        } else {
            tvAreaSelect.setCompoundDrawables(null, null, drawableBottom, null);
        }
    }

    /**
     * Grey when either typed area bound is empty. It is called only while no area preset is
     * chosen, so a typed range such as 60 to 80 keeps the header's colour.
     */
    private void setAreaTextColor(Drawable drawableBottom) {
        if ("".equals(etMinArea) || "".equals(etMaxArea)) {
            tvAreaSelect.setCompoundDrawables(null, null, drawableBottom, null);
            tvAreaSelect.setTextColor(getResources().getColor(R.color.color666));
        } else {
            tvAreaSelect.setCompoundDrawables(null, null, drawableBottom, null);
        }
    }

    /**
     * Checks only the typed range of the current mode; the other mode's strings are not consulted.
     */
    private void setPriceTextColor(Drawable drawableBottom) {
        if (isHouseRentInfo) {
            if ("".equals(etMinRent) || "".equals(etMaxRent)) {
                tvPriceSelect.setCompoundDrawables(null, null, drawableBottom, null);
                tvPriceSelect.setTextColor(getResources().getColor(R.color.color666));
            } else {
                tvPriceSelect.setCompoundDrawables(null, null, drawableBottom, null);
            }
        } else {
            if ("".equals(etMinSell) || "".equals(etMaxSell)) {
                tvPriceSelect.setCompoundDrawables(null, null, drawableBottom, null);
                tvPriceSelect.setTextColor(getResources().getColor(R.color.color666));
            } else {
                tvPriceSelect.setCompoundDrawables(null, null, drawableBottom, null);
            }
        }

    }

    /**
     * 设置view监听
     */
    private void initViewAndSetListener() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);
        tvDingTitel = (TextView) findViewById(R.id.tvDingTitel);//输入区间顶部标题
        bt_Ture = (Button) findViewById(R.id.bt_Ture);
        bt_Ture.setOnClickListener(this);//区间确定
        etMax = (EditText) findViewById(R.id.etMax);
        etMin = (EditText) findViewById(R.id.etMix);
        gvOther = (NoScrollGridView) findViewById(R.id.gvOther);
        lvLeft = (ListView) findViewById(R.id.lvLeft);
        lvRight = (ListView) findViewById(R.id.lvRight);
        lyOwn = (LinearLayout) findViewById(R.id.lyOwn);
        lyOther = (LinearLayout) findViewById(R.id.lyOther);
        lyQuYu = (LinearLayout) findViewById(R.id.lyQuYu);
        lyXuan = (LinearLayout) findViewById(R.id.lyXuan);
        lyquyu = (LinearLayout) findViewById(R.id.lyquyu);
        lyquyu.setOnClickListener(this);
        tvDistrict = (TextView) findViewById(R.id.tvDistrict);
        tvCity = (TextView) findViewById(R.id.tvCity);//城市
        tvCity.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The title text is also the mode marker that showHouseRentOrSellDialog compares against,
        // so it must match the strings used there.
        tvTitle.setText("房屋出租");
        Drawable drawable = getResources().getDrawable(R.drawable.jz_jiantou_xia_bai_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvTitle.setCompoundDrawables(null, null, drawable, null);
        tvTitle.setCompoundDrawablePadding(16);
        tvTitle.setOnClickListener(this);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        tvDismiss = (TextView) findViewById(R.id.tvDismiss);
        tvDismiss.setOnClickListener(this);
        tvCitySelect = (TextView) findViewById(R.id.tvCitySelect);
        tvCitySelect.setOnClickListener(this);
        tvPriceSelect = (TextView) findViewById(R.id.tvPriceSelect);
        tvPriceSelect.setOnClickListener(this);
        tvAreaSelect = (TextView) findViewById(R.id.tvAreaSelect);
        tvAreaSelect.setOnClickListener(this);//选择面积
        tvHouseTypeSelect = (TextView) findViewById(R.id.tvHouseTypeSelect);
        tvHouseTypeSelect.setOnClickListener(this);
        lvHouse = (ListView) findViewById(R.id.lvRealList);
        lvHouse.setDividerHeight(CommonUtils.dip2px(HouseRentAndSellActivity1.this, 1));
        // Starts the detail activity of the current mode with the tapped row's houseId.
        lvHouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // position indexes the list of the current mode, the list houseAdapter was built
                // on.
                if (isHouseRentInfo) {
                    intent = new Intent(HouseRentAndSellActivity1.this, HouseRentDetailActivity.class);//跳转到房屋出租详情
                    intent.putExtra("houseId", houseListRent.get(position).getHouseId());
                } else {
                    intent = new Intent(HouseRentAndSellActivity1.this, HouseSellDetailActivity.class);//跳转到房屋出售详情
                    intent.putExtra("houseId", houseListSell.get(position).getHouseId());

                }
                startActivity(intent);

            }
        });
        // Left list: at city level a tap picks a city and loads its districts; at district level
        // it picks a district and loads its communities.
        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (isDistrictInfo) { //城市区域
                    // The size check ignores a position past the end of the current list.
                    if (ListCity.size() > position) {
                        // Picking a city clears the district choice; the label reset and the
                        // district request below follow from that.
                        getCityPs = position;
                        getDistrictPs = -1;
                        CityAdapter.refrehPosition(position);
                        tvCity.setText(ListCity.get(position).getName());
                        tvDistrict.setText("区域");// 重置区域
                        getDistrictInfo(ListCity.get(position).getId());
                    }
                } else {
                    if (ListDistrict.size() > position) {
                        // At this level CityAdapter holds ListDistrict, so the position highlights
                        // the tapped district.
                        CityAdapter.refrehPosition(position);
                        getDistrictPs = position;
                        tvDistrict.setText(ListDistrict.get(position).getName());
                        // Only the community list is reloaded; commID keeps its value until a
                        // community is tapped.
                        getPlotInfo(ListDistrict.get(position).getId());
                    }
                }
            }
        });
        // Right list: at city level it holds districts, at district level communities.
        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if (isDistrictInfo) {//城市区域
                    if (ListDistrict.size() > position) {
                        // The request is started first; the state below is switched in the same
                        // click, before handlerShai can handle the reply.
                        getPlotInfo(ListDistrict.get(position).getId());//根据区域选择返回住宅小区
                        // From here lvLeft shows districts and lvRight will get communities.
                        isDistrictInfo = false;
                        getDistrictPs = position;
                        tvDistrict.setText(ListDistrict.get(position).getName());
                        // CityAdapter now shows ListDistrict; a tvCity click switches it back by
                        // loading cities again.
                        CityAdapter.refrehList(ListDistrict);
                        CityAdapter.refrehPosition(getDistrictPs);
                    }
                } else {
                    if (ListPlot.size() > position) {
                        // Only a community tap sets commID and reloads houses; picking a city or
                        // district alone changes no request.
                        commID = ListPlot.get(position).getId();
                        goneview();
                        getHouseInfo();
                    }
                }
            }
        });
        //设置面积选择，房屋类型，租金类型、出售类型、面积点击事件
        gvOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // ChonType says which list gvOther shows; the position indexes the label lists
                // built at the end of initViewAndSetListener.
                switch (ChonType) {
                    case 1: //选择房屋类型
                        // Position equals roomType for the seven labels, so the first label, at 0,
                        // sends roomType 0.
                        switch (position) {
                            case 0:
                                roomType = 0;
                                break;
                            case 1:
                                roomType = 1;
                                break;
                            case 2:
                                roomType = 2;
                                break;
                            case 3:
                                roomType = 3;
                                break;
                            case 4:
                                roomType = 4;
                                break;
                            case 5:
                                roomType = 5;
                                break;
                            case 6:
                                roomType = 6;
                                break;
                            default:
                                break;
                        }

                        // Any position, even one with no case, is recorded and triggers a reload.
                        getHouseTypePs = position;
                        goneview();
                        getHouseInfo();
                        break;
                    case 2: //选择租金
                        // Rent presets in yuan: position 2 (500-1000元) gives 500 to 1000, and
                        // position 5 leaves maxRent -1, so only the lower bound is sent.
                        switch (position) {
                            case 0:
                                minRent = 0;
                                maxRent = 0;
                                break;
                            case 1:
                                minRent = 0;
                                maxRent = 500;
                                break;
                            case 2:
                                minRent = 500;
                                maxRent = 1000;
                                break;
                            case 3:
                                minRent = 1000;
                                maxRent = 2000;
                                break;
                            case 4:
                                minRent = 2000;
                                maxRent = 5000;
                                break;
                            case 5:
                                minRent = 5000;
                                maxRent = -1;
                                break;
                            default:
                                break;
                        }
                        // A preset replaces any typed range, so its text is cleared.
                        etMinRent = "";
                        etMaxRent = "";
                        // getRentPs highlights the preset next time the panel opens and keeps the
                        // price header from going grey.
                        getRentPs = position;
                        goneview();
                        getHouseInfo();
                        break;
                    case 3://选择出售价格
                        // Sale presets in the grid's 万元 units; position 4 gives 200 to 500.
                        switch (position) {
                            case 0:
                                minTotalPrice = 0;
                                maxTotalPrice = 0;
                                break;
                            case 1:
                                minTotalPrice = 0;
                                maxTotalPrice = 50;
                                break;
                            case 2:
                                minTotalPrice = 50;
                                maxTotalPrice = 100;
                                break;
                            case 3:
                                minTotalPrice = 100;
                                maxTotalPrice = 200;
                                break;
                            case 4:
                                minTotalPrice = 200;
                                maxTotalPrice = 500;
                                break;
                            case 5:
                                minTotalPrice = 500;
                                maxTotalPrice = -1;
                                break;
                            default:
                                break;
                        }
                        etMinSell = "";
                        etMaxSell = "";
                        getSellPs = position;
                        goneview();
                        getHouseInfo();
                        break;
                    case 4://面积
                        // Area presets in ㎡; position 3 gives 70 to 90, and position 5 leaves only
                        // minArea 110.
                        switch (position) {
                            case 0:
                                minArea = 0;
                                maxArea = 0;
                                break;
                            case 1:
                                minArea = 0;
                                maxArea = 50;
                                break;
                            case 2:
                                minArea = 50;
                                maxArea = 70;
                                break;
                            case 3:
                                minArea = 70;
                                maxArea = 90;
                                break;
                            case 4:
                                minArea = 90;
                                maxArea = 110;
                                break;
                            case 5:
                                minArea = 110;
                                maxArea = -1;
                                break;
                            default:
                                break;
                        }
                        etMinArea = "";
                        etMaxArea = "";
                        getAreaPs = position;
                        goneview();
                        getHouseInfo();
                        break;
                }

            }
        });
        pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
        // Pull-down reloads page 0 of the current mode.
        pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isHouseRentInfo) {//房屋出租信息
                    pageIndexRent = 0;
                    // Marks the refresh so the reply, or completeRefreshWithoutData, ends the
                    // header spinner.
                    isHeaderRefresh = true;
                    // The old rows are cleared and the adapter told before the request, so the
                    // list is empty while it loads.
                    houseListRent.clear();
                    if (houseAdapter != null) {
                        houseAdapter.notifyDataSetChanged();
                    }
                    // Calls the mode's request directly; with the page already set to 0 this
                    // matches getHouseInfo.
                    getHouseRentInfo();
                } else {//房屋 出售
                    pageIndexSell = 0;
                    isHeaderRefresh = true;
                    houseListSell.clear();
                    if (houseAdapter != null) {
                        houseAdapter.notifyDataSetChanged();
                    }
                    getHouseSellInfo();
                }
            }
        });
        pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (isHouseRentInfo) {//房屋出租信息
                    // The page is advanced before the request; if it fails,
                    // completeRefreshWithoutData takes it back.
                    pageIndexRent += 1;
                    getHouseRentInfo();
                } else {//房屋 出售
                    pageIndexSell += 1;
                    getHouseSellInfo();
                }
            }
        });
        // The label order here is the position order that gvOther's click listener switches on;
        // adding or moving a label needs the matching case there.
        List<String> listHouseType = new ArrayList<String>();//房型数据
        List<String> listTotlePrice = new ArrayList<String>();//出售价格
        List<String> listRentPrice = new ArrayList<String>(); //租金
        List<String> listArea = new ArrayList<String>(); //面积
        listHouseType.add("全部");
        listHouseType.add("1居");
        listHouseType.add("2居");
        listHouseType.add("3居");
        listHouseType.add("4居");
        listHouseType.add("5居");
        listHouseType.add("5居以上");
        listTotlePrice.add("全部");
        listTotlePrice.add("50万元以下");
        listTotlePrice.add("50-100万元");
        listTotlePrice.add("100-200万元");
        listTotlePrice.add("200-500万元");
        listTotlePrice.add("500万元以上");
        listRentPrice.add("全部");
        listRentPrice.add("500元以下");
        listRentPrice.add("500-1000元");
        listRentPrice.add("1000-2000元");
        listRentPrice.add("2000-5000元");
        listRentPrice.add("5000元以上");
        listArea.add("全部");
        listArea.add("50㎡以下");
        listArea.add("50-70㎡");
        listArea.add("70-90㎡");
        listArea.add("90-110㎡");
        listArea.add("110㎡以上");
        for (int i = 0; i < listHouseType.size(); i++) { //房屋类型
            HouseRentBean houseRentBean = new HouseRentBean();
            houseRentBean.setName(listHouseType.get(i));
            // Every fixed label gets id 0; grid clicks go by position, not id.
            houseRentBean.setId(0);
            ListHouseType.add(houseRentBean);
        }
        for (int i = 0; i < listTotlePrice.size(); i++) { //出售总价
            HouseRentBean houseRentBean = new HouseRentBean();
            houseRentBean.setName(listTotlePrice.get(i));
            houseRentBean.setId(0);
            ListSellPrice.add(houseRentBean);
        }
        for (int i = 0; i < listRentPrice.size(); i++) { //租金
            HouseRentBean houseRentBean = new HouseRentBean();
            houseRentBean.setName(listRentPrice.get(i));
            houseRentBean.setId(0);
            ListRentPrice.add(houseRentBean);
        }
        for (int i = 0; i < listArea.size(); i++) { //面积
            HouseRentBean houseRentBean = new HouseRentBean();
            houseRentBean.setName(listArea.get(i));
            houseRentBean.setId(0);
            ListArea.add(houseRentBean);
        }
    }

    @Override
    public void onClick(View v) {
        // Built on every click; drawableTop marks the open header, drawableBottom the closed ones.
        Drawable drawableTop = getResources().getDrawable(R.drawable.xiala2);
        Drawable drawableBottom = getResources().getDrawable(R.drawable.xiala1);
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        drawableBottom.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());

        switch (v.getId()) {
            case R.id.ibBack: //返回页面
                finish();
                break;

            case R.id.tvCitySelect:
                // Hides the soft keyboard from the focused view before a panel opens or closes,
                // for example after typing a range.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                // 得到InputMethodManager的实例
                if (imm.isActive()) {
                    // 如果开启
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // With a panel open, any header click only closes all panels.
                if (isShowXuan) { //如果显示筛选条件
                    goneview();
                } else {
                    // Loads cities, whose reply then loads the highlighted city's districts.
                    getCityInfo();  //获取城市信息
                    isShowXuan = true;
                    ChonType = 0;

                    tvCitySelect.setCompoundDrawables(null, null, drawableTop, null);
                    tvCitySelect.setTextColor(getResources().getColor(R.color.blue));

                    // The other headers get the closed arrow; their colour goes grey only when
                    // nothing is chosen, as in goneview.
                    if (getRentPs == -1 && getSellPs == -1) {
                        setPriceTextColor(drawableBottom);
                    } else {
                        tvPriceSelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }
                    if (getHouseTypePs == -1) {
                        tvHouseTypeSelect.setCompoundDrawables(null, null, drawableBottom, null);
                        tvHouseTypeSelect.setTextColor(getResources().getColor(R.color.color666));
                    } else {
                        tvHouseTypeSelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }
                    if (getAreaPs == -1) {
                        setAreaTextColor(drawableBottom);
                    } else {
                        tvAreaSelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }
                    // The region panel shows and the grid panel hides.
                    lyXuan.setVisibility(View.VISIBLE);
                    lyQuYu.setVisibility(View.VISIBLE);
                    lyOther.setVisibility(View.GONE);
                }

                break;

            case R.id.tvCity:  //城市
                // Returns to city level; the city reply rebuilds CityAdapter with cities.
                isDistrictInfo = true;
                getCityInfo();
                break;

            case R.id.tvDismiss:
                goneview();
                break;

            case R.id.tvPriceSelect:     // 选择价格
                InputMethodManager imm2 = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                // 得到InputMethodManager的实例
                if (imm2.isActive()) {
                    // 如果开启
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm2.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                if (isShowXuan) {
                    goneview();
                } else {
                    isShowXuan = true;
                    tvPriceSelect.setCompoundDrawables(null, null, drawableTop, null);
                    tvPriceSelect.setTextColor(getResources().getColor(R.color.blue));

                    if (getCityPs == 0 && getDistrictPs == -1) {
                        tvCitySelect.setCompoundDrawables(null, null, drawableBottom, null);
                        tvCitySelect.setTextColor(getResources().getColor(R.color.color666));
                    } else {
                        tvCitySelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }
                    if (getHouseTypePs == -1) {
                        tvHouseTypeSelect.setCompoundDrawables(null, null, drawableBottom, null);
                        tvHouseTypeSelect.setTextColor(getResources().getColor(R.color.color666));
                    } else {
                        tvHouseTypeSelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }
                    if (getAreaPs == -1) {
                        setAreaTextColor(drawableBottom);
                    } else {
                        tvAreaSelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }
                    lyXuan.setVisibility(View.VISIBLE);
                    lyQuYu.setVisibility(View.GONE);
                    lyOther.setVisibility(View.VISIBLE);
                    // lyOwn holds the typed range, shown for price and area but not for room type.
                    lyOwn.setVisibility(View.VISIBLE);

                    // Rent and sale prices differ in units, ChonType and stored strings; the grid
                    // shows the mode's presets with its saved highlight.
                    if (isHouseRentInfo) {//房屋出租
                        ChonType = 2; //选择价格
                        tvDingTitel.setText("请输入您的价格区间（元）");
                        etMin.setText(etMinRent);
                        etMax.setText(etMaxRent);

                        HouseRentOneAdapter rentAdapter = new HouseRentOneAdapter(this, ListRentPrice, getRentPs);
                        gvOther.setAdapter(rentAdapter);
                        rentAdapter.notifyDataSetChanged();//刷新view

                    } else {
                        ChonType = 3; //选择价格
                        tvDingTitel.setText("请输入您的价格区间（万元）");
                        etMin.setText(etMinSell);
                        etMax.setText(etMaxSell);

                        HouseRentOneAdapter sellAdapter = new HouseRentOneAdapter(this, ListSellPrice, getSellPs);
                        gvOther.setAdapter(sellAdapter);
                        sellAdapter.notifyDataSetChanged();

                    }


                }
                break;
            case R.id.tvAreaSelect: // 选择面积
                InputMethodManager imm3 = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                // 得到InputMethodManager的实例
                if (imm3.isActive()) {
                    // 如果开启
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm3.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                if (isShowXuan) {//如果显示筛选条件
                    goneview();
                } else {
                    isShowXuan = true;
                    ChonType = 4; //选择面积
                    tvDingTitel.setText("请输入期望值区间(㎡)");
                    tvAreaSelect.setCompoundDrawables(null, null, drawableTop, null);
                    tvAreaSelect.setTextColor(getResources().getColor(R.color.blue));

                    if (getCityPs == 0 && getDistrictPs == -1) {
                        tvCitySelect.setCompoundDrawables(null, null, drawableBottom, null);
                        tvCitySelect.setTextColor(getResources().getColor(R.color.color666));
                    } else {
                        tvCitySelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }
                    if (getRentPs == -1 && getSellPs == -1) {
                        setPriceTextColor(drawableBottom);
                    } else {
                        tvPriceSelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }
                    if (getHouseTypePs == -1) {
                        tvHouseTypeSelect.setCompoundDrawables(null, null, drawableBottom, null);
                        tvHouseTypeSelect.setTextColor(getResources().getColor(R.color.color666));
                    } else {
                        tvHouseTypeSelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }

                    lyXuan.setVisibility(View.VISIBLE);
                    lyQuYu.setVisibility(View.GONE);
                    lyOther.setVisibility(View.VISIBLE);
                    lyOwn.setVisibility(View.VISIBLE);
                    // Refills the typed area range saved by the last confirm, or empty after a
                    // preset.
                    etMin.setText(etMinArea);
                    etMax.setText(etMaxArea);
                    HouseRentOneAdapter areaAdapter = new HouseRentOneAdapter(this, ListArea, getAreaPs);
                    gvOther.setAdapter(areaAdapter);
                    areaAdapter.notifyDataSetChanged();

                }
                break;
            case R.id.tvHouseTypeSelect: //房型
                InputMethodManager imm1 = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                // 得到InputMethodManager的实例
                if (imm1.isActive()) {
                    // 如果开启
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm1.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                if (isShowXuan) {
                    goneview();
                } else {
                    isShowXuan = true;
                    ChonType = 1; //房型
                    tvHouseTypeSelect.setCompoundDrawables(null, null, drawableTop, null);
                    tvHouseTypeSelect.setTextColor(getResources().getColor(R.color.blue));

                    if (getCityPs == 0 && getDistrictPs == -1) {
                        tvCitySelect.setCompoundDrawables(null, null, drawableBottom, null);
                        tvCitySelect.setTextColor(getResources().getColor(R.color.color666));
                    } else {
                        tvCitySelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }
                    if (getRentPs == -1 && getSellPs == -1) {
                        setPriceTextColor(drawableBottom);
                    } else {
                        tvPriceSelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }
                    if (getAreaPs == -1) {
                        setAreaTextColor(drawableBottom);
                    } else {
                        tvAreaSelect.setCompoundDrawables(null, null, drawableBottom, null);
                    }

                    lyXuan.setVisibility(View.VISIBLE);
                    lyQuYu.setVisibility(View.GONE);
                    lyOther.setVisibility(View.VISIBLE);
                    // Room type has presets only, so the typed range stays hidden.
                    lyOwn.setVisibility(View.GONE);

                    // getHouseTypePs keeps the last chosen room type highlighted.
                    HouseRentOneAdapter houseTypeAdapter = new HouseRentOneAdapter(this, ListHouseType, getHouseTypePs);
                    gvOther.setAdapter(houseTypeAdapter);
                    houseTypeAdapter.notifyDataSetChanged();

                }
                break;
            case R.id.bt_Ture: //输入区间确定
                // Both bounds must be typed; a single bound is refused.
                if (etMin.getText().toString().equals("") || etMax.getText().toString().equals("")) {
                    ToastUtil.toastShort(getApplicationContext(), "数值不能为空");
                } else {
                    // The bounds are compared as whole numbers and equal values are accepted: min
                    // 800 with max 300 is refused, while min 300 with max 800 becomes rent 300 to
                    // 800.
                    if (Integer.parseInt(etMax.getText().toString()) < Integer.parseInt(etMin.getText().toString())) {
                        ToastUtil.toastShort(getApplicationContext(), "请输入正确数值区间");
                    } else {
                        // The typed range goes to the filter of the open panel and sets its preset
                        // position to -1, so the grid highlight is dropped and the header colour
                        // now depends on the typed text.
                        switch (ChonType) {
                            case 2: //租金
                                etMinRent = etMin.getText().toString();
                                etMaxRent = etMax.getText().toString();
                                minRent = Integer.parseInt(etMinRent);
                                maxRent = Integer.parseInt(etMaxRent);
                                getRentPs = -1;
                                break;
                            case 3: //出售价格
                                etMinSell = etMin.getText().toString();
                                etMaxSell = etMax.getText().toString();
                                // Parsed as int, then stored in the double sale bounds.
                                minTotalPrice = Integer.parseInt(etMinSell);
                                maxTotalPrice = Integer.parseInt(etMaxSell);
                                getSellPs = -1;
                                break;
                            case 4: //面积
                                etMinArea = etMin.getText().toString();
                                etMaxArea = etMax.getText().toString();
                                minArea = Integer.parseInt(etMinArea);
                                maxArea = Integer.parseInt(etMaxArea);
                                getAreaPs = -1;
                                break;


                        }

                        // The reload comes before the panels close; goneview touches no request
                        // field, so this order does not change the request.
                        getHouseInfo();
                        goneview();
                    }
                }
                break;

            case R.id.tvTitle:
                showHouseRentOrSellDialog();
                break;
        }
    }

    /**
     * 选择房屋出租或出售
     */
    private void showHouseRentOrSellDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.jz_dialog_house_rent_or_sell, null);
        final TextView tvHouseRent = (TextView) contentView.findViewById(R.id.tvHouseRent);
        final TextView tvHouseSell = (TextView) contentView.findViewById(R.id.tvHouseSell);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvHouseRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the mode already shown only closes the dialog, keeping the filters and
                // the list.
                if (!"房屋出租".equals(tvTitle.getText().toString().trim())) {
                    // isHouseRentInfo is switched first, so goneview and getHouseInfo act on the
                    // new mode.
                    isHouseRentInfo = true;
                    tvTitle.setText("房屋出租");
                    // Filters are reset before goneview, so every header goes back to grey, and
                    // before getHouseInfo, so the new request carries no filters.
                    initDatas();
                    goneview();
                    // Resets the new mode's page to 0; its list is replaced when the first page
                    // arrives.
                    getHouseInfo();
                }
                // The dialog closes on every tap, whether or not the mode changed.
                dialog.dismiss();
            }
        });
        tvHouseSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"房屋出售".equals(tvTitle.getText().toString().trim())) {
                    tvTitle.setText("房屋出售");
                    isHouseRentInfo = false;
                    initDatas();
                    goneview();
                    getHouseInfo();
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(48);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = CommonUtils.dip2px(this, 35);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Resets every filter and panel value to its nothing-chosen form; page numbers and house
        // lists are left to getHouseInfo and showHouseInfo.
        commID = -1;
        minRent = -1;
        maxRent = -1;
        minArea = -1;
        maxArea = -1;
        roomType = -1;
        minTotalPrice = -1;
        maxTotalPrice = -1;
        ChonType = -1;
        GetQuYuType = -1;
        // getCityPs 0 with getDistrictPs -1 is the state in which the next city reply resets the
        // city and district labels.
        getCityPs = 0;
        getDistrictPs = -1;
        getPlotPs = -1;
        getHouseTypePs = -1;
        getRentPs = -1;
        getSellPs = -1;
        getAreaPs = -1;
        etMinRent = "";
        etMaxRent = "";
        etMinSell = "";
        etMaxSell = "";
        etMinArea = "";
        etMaxArea = "";
    }

}
