/*
 * Gives the app its static setup and menu routing. It picks the web service and image server
 * roots, the main layout and the bar colours from the running package name and the isTest flag. It
 * fetches the bottom-menu configuration from the GetCommonMenu web service, falling back to a
 * bundled JSON resource, and stores the values in static StaticBean fields. turn2AppointPageByTag
 * then maps menu tag strings to screens or broadcasts, reading other StaticBean flags.
 * StaticBean.URL, USERID and UserToken should be set before initCommonMenuList runs, because the
 * request body and endpoint are built from them.
 */
package com.mitevia.jzsq.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.AuthorManagerActivity;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.Complaint;
import com.mitevia.jzsq.activity.ConvenientPhoneActivity;
import com.mitevia.jzsq.activity.DeliverQueryActivity;
import com.mitevia.jzsq.activity.FleaMarketActivity;
import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.PraiseActivity;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.Repairs;
import com.mitevia.jzsq.activity.SatisfactionResearchActivityOne;
import com.mitevia.jzsq.activity.VisitorPassActivity;
import com.mitevia.jzsq.activity.VisitorPassPolyActivity;
import com.mitevia.jzsq.activity.houserentandsell.HouseRentAndSellActivity1;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.activity.park.LockUnlockCarActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.MyCarManageActivity;
import com.mitevia.jzsq.activity.park.MyMonthCardActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.bean.AppConfigBean;
import com.mitevia.jzsq.bean.BottomMenuBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.bean.even.InitMenuSuccessEven;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its instance fields and accessors, including the nested CommonMenusBean, mirror the menu
 * configuration shape. None of the static helpers here reads or writes them; those helpers work on
 * AppConfigBean, BottomMenuBean and StaticBean instead.
 */
public abstract class AppController {
    /**
     * 改变app版本路径，用于切换 测试/正式
     */
    private static boolean isTest = true;

    /**
     * 获取webService连接参数
     *
     * @param mContext 上下文
     */
    public static String getUrl(Context mContext) {
        // url starts as null. In production mode, a package name that matches no case returns null
        // to the caller.
        String url = null;
        String packageName = CommonUtils.getAppPackageName(mContext);

        // The flag is tested before the package name, so while isTest is true every package gets
        // the test service address and the switch is never reached.
        if (isTest)
            url = "https://test.community-app.example/websrv/appsrv.asmx";
        else
            switch (packageName) {
                case "com.lanvezo.activity":
                    url = "https://www.community-app.example/websrv/appsrv.asmx";
                    break;
            }
        return url;
    }

    /**
     * 获取图片连接参数
     * @param mContext 上下文
     */
    public static String getBaseUrl(Context mContext) {
        // Built the same way as getUrl, but the returned root ends with a slash, unlike the
        // service address.
        String url = null;
        String packageName = CommonUtils.getAppPackageName(mContext);
        if (isTest)
            url = "https://test.community-app.example/";
        else
            switch (packageName) {
                case "com.lanvezo.activity":
                    url = "https://app.m.community-app.example/";
                    break;
            }
        return url;
    }

    /**
     * 根据不同版本指定布局目录
     */
    public static void setContentView(Activity activity) {
        // Unlike the URL helpers, no test flag applies here. A package that matches no case leaves
        // the activity without any content view set by this method.
        String packageName = CommonUtils.getAppPackageName(activity);
        switch (packageName) {
            case "com.lanvezo.activity":
                activity.setContentView(R.layout.jz_activity_tabhost_common);
                break;
            case "com.mitevia.polypass":
                activity.setContentView(R.layout.jz_activity_poly_main);
                break;
        }
    }

    /**
     * 根据不同版本指定顶部导航栏颜色
     * @param mContext 上下文
     * @param rlTopTitleLay 顶部导航栏控件
     */
    public static void setTopColor(final Context mContext, final RelativeLayout rlTopTitleLay) {
        // The colours map to packages the same way as in setBottomColor, so the top and bottom
        // bars of one build get the same colour.
        String packageName = CommonUtils.getAppPackageName(mContext);
        switch (packageName) {
            case "com.lanvezo.activity":
                rlTopTitleLay.setBackgroundColor(mContext.getResources().getColor(R.color.polyblue));

                break;
            case "com.mitevia.polypass":
                rlTopTitleLay.setBackgroundColor(mContext.getResources().getColor(R.color.polyorange));
                break;
        }
    }

    /**
     * 根据不同版本指定底部导航按钮背景
     * @param mContext 上下文
     * @param bottomlayout 底部导航栏控件
     */
    public static void setBottomColor(final Context mContext, final LinearLayout bottomlayout) {
        // An unmatched package name leaves the layout's existing background unchanged.
        String packageName = CommonUtils.getAppPackageName(mContext);
        switch (packageName) {
            case "com.lanvezo.activity":
                bottomlayout.setBackgroundColor(mContext.getResources().getColor(R.color.polyblue));

                break;
            case "com.mitevia.polypass":
                bottomlayout.setBackgroundColor(mContext.getResources().getColor(R.color.polyorange));
                break;
        }

    }

    /**
     * Menu tags that turn2AppointPageByTag refuses to company members. Matching uses
     * String.equals, so "07" would not match "7".
     */
    private static String[] MemberCant = {"1", "2", "7", "9", "10", "11", "13", "15", "16"};

    /**
     * 初始化底部rg_menu按钮菜单
     */
    public static void initCommonMenuList(final Context mContext) {
        // Request body for GetCommonMenu, with the keys userid, UserToken and CommunityID.
        JSONObject json = new JSONObject();
        try {
            // TextUtils.isEmpty is true for both null and "", so in either case userid is sent as
            // the number 0 instead of a string.
            if (!TextUtils.isEmpty(StaticBean.USERID))
                json.put("userid", StaticBean.USERID);
            else
                json.put("userid", 0);
            json.put("UserToken", StaticBean.UserToken);
            json.put("CommunityID", CommonUtils.getDefaultCommunity(mContext).getId());
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever keys
            // were added before the failure.
            e.printStackTrace();
        }
        // The endpoint comes from StaticBean.URL, not from getUrl, so that field must already hold
        // the service address when this runs.
        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "GetCommonMenu", json.toString());
        request.setCallback(new WebServiceJsonCallback<AppConfigBean>() {
            @Override
            public void onResponse(AppConfigBean bean) {
                // On an unsuccessful response, the bundled default is applied only when
                // SharedUtil.getIsCommonVersion returns true. Otherwise StaticBean keeps its
                // earlier values.
                if (!bean.isSuccess()) {
                    //加载失败后使用默认的底部菜单列表
                    if (SharedUtil.getIsCommonVersion(mContext, true))
                        parseDefaultConfig(mContext);
                    return;
                }
                // 解析bean配置文件
                StaticBean.SwitchMode = bean.getSwitchMode();//页签动画
                StaticBean.CenterLocation = bean.getCenterLocation();//菜单栏布局
                StaticBean.ConnectMode = bean.getConnectMode();//小区连接方式
                StaticBean.SearchTag = bean.getSearchTag();//小区标签搜索差函数
                StaticBean.AppTitle = bean.getAppTitle();//APP加载标题
                StaticBean.IsShowCommunityName = bean.getIsShowCommunityName();

                List<BottomMenuBean> menuList = bean.getCommonMenus();
                // The menu list is replaced only when the response has at least one entry. For
                // example, five stored entries and a null or empty reply leave all five in place.
                if (menuList != null && menuList.size() > 0) {
                    StaticBean.menuList.clear();
                    // Entries are copied into the existing list object instead of assigning a new
                    // list, so code holding a reference to StaticBean.menuList sees the new
                    // entries.
                    for (BottomMenuBean menuBean : menuList)
                        StaticBean.menuList.add(menuBean);
                }
            }

            @Override
            public void onError(RequestException error) {
                //通用版使用默认配置
                if (SharedUtil.getIsCommonVersion(mContext, true)) {
                    // Any exception thrown while parsing the bundled default is caught and printed
                    // here, so a malformed default_menu string does not escape the error callback.
                    try {
                        parseDefaultConfig(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The StaticBean updates happen in the callbacks above, so they are not part of this
        // method's return.
        RequestManager.getInstance().performRequest(request);

    }

    /*解析默认的配置文件*/
    private static void parseDefaultConfig(Context mContext) {
        // The fallback configuration is JSON stored in the default_menu string resource.
        String config = mContext.getResources().getString(R.string.default_menu);
        // An empty resource returns at once and leaves every StaticBean field as it was.
        if (TextUtils.isEmpty(config))
            return;
        // Gson maps the JSON keys onto AppConfigBean. The null check below skips all updates when
        // fromJson yields no object.
        AppConfigBean configBean = new Gson().fromJson(config, AppConfigBean.class);
        if (configBean != null) {
            StaticBean.SwitchMode = configBean.getSwitchMode();//页签动画
            StaticBean.CenterLocation = configBean.getCenterLocation();//菜单栏布局
            StaticBean.ConnectMode = configBean.getConnectMode();//小区连接方式
            StaticBean.SearchTag = configBean.getSearchTag();//小区标签搜索差函数
            StaticBean.AppTitle = configBean.getAppTitle();//APP加载标题
            StaticBean.IsShowCommunityName = configBean.getIsShowCommunityName();

            List<BottomMenuBean> menuList = configBean.getCommonMenus();
            // The same rule as the server path applies: an absent or empty CommonMenus list keeps
            // the current StaticBean.menuList.
            if (menuList != null && menuList.size() > 0) {
                StaticBean.menuList.clear();
                for (BottomMenuBean menuBean : menuList)
                    StaticBean.menuList.add(menuBean);
            }
        }
    }

    /*初始化结束*/
    public static void onInitMenuSuccess() {
        // Posts an InitMenuSuccessEven on the default EventBus to every subscriber of that event
        // type. initCommonMenuList does not post it itself, so a caller has to do so once the menu
        // is ready.
        EventBus.getDefault().post(new InitMenuSuccessEven());
    }

    private int SwitchMode;

    public int getSwitchMode() {
        return SwitchMode;
    }

    public void setSwitchMode(int switchMode) {
        SwitchMode = switchMode;
    }

    /*页签方式*/
    private int CenterLocation;

    /**
     * Sets the icon for a bottom-menu button from its type code and stores the same code as the
     * button's tag in every branch. The four drawable arguments are start, top, end and bottom.
     */
    public static void setBottomButtonJumpStraight(Context mContext, RadioButton button, String type) {
        switch (type) {
            // The empty type places menu3 in the top slot, while the default branch places the
            // same drawable in the bottom slot. Icon position is the only difference between the
            // two.
            case "":
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        mContext.getResources().getDrawable(R.drawable.menu3), null, null);
                button.setTag(type);
                break;
            // Types "3", "42" and "8" get their own icons in the bottom slot. Any other non-empty
            // type falls through to menu3.
            case "3":
                //缴停车费
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
                        mContext.getResources().getDrawable(R.drawable.home_jiaotingchefei));
                button.setTag(type);
                break;
            case "42":
                //呼叫物业
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
                        mContext.getResources().getDrawable(R.drawable.home_hujiaowuye));
                button.setTag(type);
                break;
            case "8":
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
                        mContext.getResources().getDrawable(R.drawable.home_kaimen));
                button.setTag(type);
                break;
            default:
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
                        mContext.getResources().getDrawable(R.drawable.menu3));
                button.setTag(type);
                break;
        }
    }

    /**
     * 跳转界面方法
     *
     * @param TAG      菜单号
     * @param mContext 上下文
     */
    public static void turn2AppointPageByTag(String TAG, Activity mContext) {

        // The member check runs before any routing. For example, a company member tapping tag "9"
        // sees the toast and returns, while tag "12" continues to the switch.
        if (StaticBean.IsCompanyMember) {
            for (int i = 0; i < MemberCant.length; i++) {
                if (MemberCant[i].equals(TAG)) {
                    ToastUtil.toastShort(mContext, "您不能使用该功能，如有疑问请联系管理员");
                    return;
                }
            }
        }

        // A null TAG makes this switch throw a NullPointerException. A tag with no matching case,
        // such as "8", does nothing.
        switch (TAG) {
            // Handled by broadcast rather than by starting an activity, so a receiver registered
            // for the "hujiaowuye" action must exist.
            case "42":
                //呼叫物业
                mContext.sendBroadcast(new Intent("hujiaowuye"));
                break;
            case "1":
                //欠费查询
                mContext.startActivity(new Intent(mContext, Arrearage_Quiry.class));
                break;
            case "2":
                //预缴管理费
                mContext.startActivity(new Intent(mContext, PrepayPropertyFeeActivity.class));
                break;
            case "3":
                //缴停车费
                mContext.startActivity(new Intent(mContext, PayParkFeeActivity.class));
                break;
            case "4":
                //月卡办理
                mContext.startActivity(new Intent(mContext, MonthCardRechargeActivity.class));
                break;
            case "5":
                //车辆锁定
                mContext.startActivity(new Intent(mContext, LockUnlockCarActivity.class));
                break;
            case "6":
                //一键开门
                if (StaticBean.bleInfoList.size() == 0) {
                    Toast.makeText(mContext.getApplicationContext(), "您没有开门权限，如有疑问请联系管理处", Toast.LENGTH_SHORT).show();
                    return;
                } else if (StaticBean.EKey.equals("-b&-0-0-")) {
                    Toast.makeText(mContext.getApplicationContext(), "缺少开门关键数据，请尝试重新登录/切换客户号获取", Toast.LENGTH_SHORT).show();
                    return;
                }
                mContext.startActivity(new Intent(mContext, OpenDoorActivity.class));
                break;
            case "7":
                //访客授权
                if (StaticBean.IsHaikangVisitor) {
                    mContext.startActivity(new Intent(mContext, VisitorPassPolyActivity.class));
                } else {
                    mContext.startActivity(new Intent(mContext, AuthorManagerActivity.class));
                }
                break;
            case "9":
                //报事报修
                mContext.startActivity(new Intent(mContext, Repairs.class));
                break;
            case "10":
                //投诉建议
                mContext.startActivity(new Intent(mContext, Complaint.class));
                break;
            case "11":
                //业主表扬
                mContext.startActivity(new Intent(mContext, PraiseActivity.class));
                break;
            case "12":
                //便民电话
                Intent i_phone = new Intent(mContext, ConvenientPhoneActivity.class);
                // The extra key is spelled exactly as written, so ConvenientPhoneActivity must
                // read the same key.
                i_phone.putExtra("FormWhichAcivity", "ConvenientPhone");
                mContext.startActivity(i_phone);
                break;
            case "13":
                //临时访客登记
                mContext.startActivity(new Intent(mContext, VisitorPassActivity.class));
                break;
            case "14":
                //满意度调查
                mContext.startActivity(new Intent(mContext, SatisfactionResearchActivityOne.class));
                break;
            case "15":
                //社区配快递
                mContext.startActivity(new Intent(mContext, DeliverQueryActivity.class));
                break;
            case "16":
                //二手市场
                StaticBean.ACTNUM = 0;
                StaticBean.RETURNS = false;
                mContext.startActivity(new Intent(mContext, FleaMarketActivity.class));
                break;
            case "18":
                //房屋出租出售
                mContext.startActivity(new Intent(mContext, HouseRentAndSellActivity1.class));
                break;
            // Tags 20 to 23 and 26 all open Home and differ only in the "type" extra that Home
            // receives.
            case "26":
                //政府文件
                mContext.startActivity(new Intent(mContext, Home.class).putExtra("type", "zfsw"));
                break;
            case "20":
                //小区新闻
                mContext.startActivity(new Intent(mContext, Home.class).putExtra("type", "xwrd"));
                break;
            case "21":
                //通知公告
                mContext.startActivity(new Intent(mContext, Home.class).putExtra("type", "tzgg"));
                break;
            case "22":
                //社区活动
                mContext.startActivity(new Intent(mContext, Home.class).putExtra("type", "sqhd"));
                break;
            case "23":
                //物业服务
                mContext.startActivity(new Intent(mContext, Home.class).putExtra("type", "wxts"));
                break;
            case "24":
                // 生活超市
                Intent i_goods_category = new Intent(mContext, Buy.class);
                i_goods_category.putExtra("loadType", "goods_category");
                mContext.startActivity(i_goods_category);
                break;
            case "25":
                //小区物语
                Intent i_around_seller = new Intent(mContext, Buy.class);
                i_around_seller.putExtra("loadType", "around_seller");
                mContext.startActivity(i_around_seller);
                break;
            case "28":
                // 账单缴费
                mContext.startActivity(new Intent(mContext, PaymentBillActivity.class));
                break;
            case "30":
                //服务申请
                Intent i_applyfor = new Intent(mContext, Apply_Complaint.class);
                i_applyfor.putExtra("type", "服务申请单");
                // With FLAG_ACTIVITY_CLEAR_TOP, if Apply_Complaint already runs in the task, the
                // activities above it are finished instead of stacking a second copy on top.
                i_applyfor.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(i_applyfor);
                break;
            case "34":
                //我的月卡
                mContext.startActivity(new Intent(mContext, MyMonthCardActivity.class));
                break;
            case "35":
                //车辆管理
                mContext.startActivity(new Intent(mContext, MyCarManageActivity.class));
                break;
            case "43":
                //切换至我的页签
                mContext.sendBroadcast(new Intent("tab_wode"));
                break;
        }
    }


    private int ConnectMode;

    public int getConnectMode() {
        return ConnectMode;
    }

    public void setConnectMode(int connectMode) {
        ConnectMode = connectMode;
    }

    private String SearchTag;

    public String getSearchTag() {
        return SearchTag;
    }

    public void setSearchTag(String searchTag) {
        SearchTag = searchTag;
    }

    /**
     * Read through isIsSuccess; nothing in the static flow checks it.
     */
    private boolean IsSuccess;

    private Object ErrorMessage;

    private String AppTitle;

    public String getAppTitle() {
        return AppTitle;
    }

    public void setAppTitle(String appTitle) {
        AppTitle = appTitle;
    }

    public int getIsShowCommunityName() {
        return IsShowCommunityName;
    }

    public void setIsShowCommunityName(int isShowCommunityName) {
        IsShowCommunityName = isShowCommunityName;
    }

    private int IsShowCommunityName;

    /**
     * A menu entry shape with a type, mode, news flag and code string. getCommonMenus returns this
     * type, which is separate from the BottomMenuBean list used by the static helpers.
     */
    public static class CommonMenusBean {
        private int MenuType;
        private int MenuMode;
        private int MenuUseNews;
        private String MenuCodes;

        public int getMenuType() {
            return MenuType;
        }

        public void setMenuType(int MenuType) {
            this.MenuType = MenuType;
        }

        public int getMenuMode() {
            return MenuMode;
        }

        public void setMenuMode(int MenuMode) {
            this.MenuMode = MenuMode;
        }

        public int getMenuUseNews() {
            return MenuUseNews;
        }

        public void setMenuUseNews(int MenuUseNews) {
            this.MenuUseNews = MenuUseNews;
        }

        public String getMenuCodes() {
            return MenuCodes;
        }

        public void setMenuCodes(String MenuCodes) {
            this.MenuCodes = MenuCodes;
        }
    }

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean IsSuccess) {
        this.IsSuccess = IsSuccess;
    }

    public Object getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(Object ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public int getCenterLocation() {
        return CenterLocation;
    }

    public void setCenterLocation(int centerLocation) {
        CenterLocation = centerLocation;
    }

    /**
     * Holds CommonMenusBean entries. It is not connected to StaticBean.menuList, which is filled
     * only from AppConfigBean.
     */
    private List<CommonMenusBean> CommonMenus;

    public List<CommonMenusBean> getCommonMenus() {
        return CommonMenus;
    }

    public void setCommonMenus(List<CommonMenusBean> CommonMenus) {
        this.CommonMenus = CommonMenus;
    }
}
