/*
 * Loads news notices for one menu page from a web service and shows them in a list that scrolls by
 * itself. init_View binds the views and must run before getDatas. getDatas checks the menu flag
 * and the network, builds the JSON request and hands it to invokeWebService. invokeWebService
 * calls the service on a new thread, and parseInfo stores the result in fields and posts a
 * message. The handler, bound to the looper of the thread that created this object, then fills the
 * list and starts or stops a scroll loop that posts itself again.
 */
package com.mitevia.jzsq.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.ScrollNewsAdapter;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.CannotScrollListView;
import com.lanvezo.view.CycleViewPager;
import com.lanvezo.view.MarqueeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载并滚动显示公告通知
 */
public class InformUtil {

    /**
     * Supplies the views, starts the next screens and is the context of the progress dialog; the
     * scroll loop stops reposting once it is finishing.
     */
    private BaseActivity activity;

    private CannotScrollListView lvNews;
    private LinearLayout lyNews;
    private TextView tvToNews;
    /**
     * Position that the next scroll tick moves to; it rises by one each tick and is reset to 0
     * when scrolling starts or stops.
     */
    private int index = 0;//新闻列表的滚动点
    private final int Msg_Get_Picture_Url_Success = 10;//获取广告地址成功
    private final int Msg_Location_Finish = 11;//定位成功
    private final int Msg_Middle_Ad_Picture_Url_Success = 100;//获取中部广告地址成功
    private final int Msg_Get_Notice = 101;//获取通知
    private final int Msg_Get_Phone = 102;//获取电话
    private List<ADInfo> middleAdInfos = new ArrayList<>();
    private List<ImageView> middleViews = new ArrayList<>();
    private List<ImageView> views = new ArrayList<>();
    private List<ADInfo> adInfos = new ArrayList<>();

    /**
     * Written on the worker thread in parseInfo and read on the handler's thread and in the click
     * listener; null until the first successful parse.
     */
    private List<HomeBean> newsList;

    private View layFragmentPicMiddle;//中部广告最外面一层布局
    private Intent intent;

    /**
     * The DataType passed through to parseInfo: 10 parses news with HomeUtils, and 11 reads
     * "PhoneNum" into propertyPhone.
     */
    private static final int DataType_Phone = 11; //获取物业电话
    public static final int DataType_Notice = 10;  //获取公告通知
    private static final int Msg_Get_Service_Info = 12;  //获取物业人员电话
    private static final int Msg_Get_Ad_Link_Content = 13;//获取广告内容成功
    private static final int Msg_Scroll_News_To_Next = 14;//新闻滚动到下一个
    /**
     * With more than 4 items the list scrolls at a fixed height; with 4 or fewer it is sized to
     * fit all of them.
     */
    private static final int NewsNu = 4; //新闻列表item数目
    /**
     * Delay between scroll ticks in milliseconds, so one item each 5 seconds.
     */
    private static final int ScrollTime = 5000; //新闻滑动时间

    private final int Ad_Pic_Type_Top = 400;//头部图片

    private int indexFrom;//当前请求数据的fragment 的menuIndex是多少
    private MarqueeView mMarqueView;//跑马灯通知效果View
    /**
     * 中部广告组件
     */
    private CycleViewPager middleCycleViewPager;


    private String propertyPhone;//物业电话
    private String nameSpace;
    private String methodName;
    private CustomProgressDialog progressDialog;
    private double longitude, latitude;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Runs for every message, scroll ticks included, so any progress dialog closes at the
            // next tick or result.
            stopProgressDialog();

            switch (msg.what) {
                case Msg_Scroll_News_To_Next: // 此处状态值非作广播传递，故可以根据实际情况自定
                    // Brings the item at index to the top over 500 ms.
                    lvNews.smoothScrollToPositionFromTop(index, 0, 500);//设置滚动
                    index++;
                    // Reposts itself, so scrolling continues until removeMessages is called or the
                    // activity is finishing.
                    if (!activity.isFinishing()) {
                        handler.sendEmptyMessageDelayed(Msg_Scroll_News_To_Next,ScrollTime);
                    }
                    break;
                case Msg_Get_Notice:
                    // A null or empty list hides both the list and the fallback layout.
                    if (newsList != null && newsList.size() != 0) {
                        lvNews.setVisibility(View.VISIBLE);
                        lyNews.setVisibility(View.GONE);
                        ScrollNewsAdapter adapter = new ScrollNewsAdapter(activity, newsList);
                        lvNews.setAdapter(adapter);
                        // For example, 6 items start the scroll loop and 3 items stop it and size
                        // the list to fit.
                        if (newsList.size() > NewsNu) {
                            startNewsScrollTask();
                        } else {
                            stopNewsScrollTask();
                        }
                    } else {//新闻资讯条目为空
                        lvNews.setVisibility(View.GONE);
                        lyNews.setVisibility(View.GONE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * indexFrom is the 1-based position of this page in StaticBean.menuList and decides whether
     * news is shown at all.
     */
    public InformUtil(BaseActivity activity, int indexFrom) {
        super();
        this.activity = activity;
        this.indexFrom = indexFrom;
    }

    public void init_View() {
        lyNews = (LinearLayout) activity.findViewById(R.id.lyNews);
        tvToNews = (TextView) activity.findViewById(R.id.tvToNews);
        tvToNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(activity,Home.class);
                activity.startActivity(intent);
            }
        });
        lvNews = (CannotScrollListView) activity.findViewById(R.id.lvNews);
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(activity,Home_Info_Show.class);
                // position % size maps any list position onto newsList; the bean is passed as a
                // Serializable extra named "HomeBean".
                intent.putExtra("HomeBean",(Serializable)newsList.get(position%newsList.size()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });

        layFragmentPicMiddle = activity.findViewById(R.id.layFragmentPicMiddle);

        mMarqueView = (MarqueeView) activity.findViewById(R.id.mMarqueView);

        // When the menu turns news off, the middle ad layout is hidden as well.
        if (isShowInform(indexFrom)) {
            lvNews.setVisibility(View.VISIBLE);
            lyNews.setVisibility(View.GONE);
        } else {
            lvNews.setVisibility(View.GONE);
            lyNews.setVisibility(View.GONE);
            layFragmentPicMiddle.setVisibility(View.GONE);
        }
    }

    /**
     * 判断这个menu是否使用动态，公告功能
     *
     * @param index menu序号，从1开始
     * @return 是否使用
     */
    private boolean isShowInform(int index) {
        // Index is 1-based, so index 3 needs at least 3 menus and reads element 2; the checks
        // short-circuit before get is called.
        return StaticBean.menuList != null
                && StaticBean.menuList.size() >= index
                && StaticBean.menuList.get(index - 1)
                .getMenuUseNews() == 1;
    }

    /**
     * 通知滚动
     */
    private void startNewsScrollTask() {
        LinearLayout.LayoutParams lyParams = (LinearLayout.LayoutParams) lvNews
                .getLayoutParams();
        // While scrolling, the list keeps a fixed height of 243 dp.
        lyParams.height = CommonUtils.dip2px(activity, 243);
        lvNews.setLayoutParams(lyParams);
        index = 0;
        // Removing pending ticks first keeps results that arrive again from running two scroll
        // loops at once.
        handler.removeMessages(Msg_Scroll_News_To_Next);
        handler.sendEmptyMessage(Msg_Scroll_News_To_Next);
    }

    /**
     * 停止滚动
     */
    private void stopNewsScrollTask() {
        LinearLayout.LayoutParams lyParams = (LinearLayout.LayoutParams) lvNews.getLayoutParams();
        // For n items the height is n*60 + n - 1 dp; for 3 items that is 180 + 3 - 1 = 182 dp.
        lyParams.height = CommonUtils.dip2px(this.activity, newsList.size() * 60 + newsList.size() * 1 - 1);
        lvNews.setLayoutParams(lyParams);
        index = 0;
        // Without pending ticks the loop ends, because only the handler itself sends the next one.
        handler.removeMessages(Msg_Scroll_News_To_Next);
    }

    // 弹出自定义等待对话框
    private void startProgressDialog(String msg) {
        // Created when first needed; stopProgressDialog sets it to null, so the next start builds
        // a new dialog.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(activity);
        }
        if (msg == null)
            progressDialog.setMessage("数据加载中...");
        else
            progressDialog.setMessage(msg);
        progressDialog.show();
    }

    // 关闭自定义等待对话框
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 从网络上获取公告通知
     *
     * @param DataType 数据类型
     */
    public void getDatas(final int DataType) {
        // Both views stay hidden until a successful result reaches the handler.
        lvNews.setVisibility(View.GONE);
        lyNews.setVisibility(View.GONE);
        if (!isShowInform(indexFrom)) {
            return;
        }
        // Without a network a toast is shown and no request is sent.
        if (!CommonUtils.isNetworkAvailable(activity)) {
            ToastUtil.toastShort(activity, IConstant.String_Not_Connect_Network);
            return;
        }
        nameSpace = "http://tempuri.org/";
        methodName = "GetNewsList";

        // An empty USERID is sent as 0; a value that is not numeric makes Integer.valueOf throw
        // NumberFormatException to the caller.
        int userId = 0;
        if (!TextUtils.isEmpty(StaticBean.USERID)) {
            userId = Integer.valueOf(StaticBean.USERID);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", userId);
            object.put("UserToken", StaticBean.UserToken);
            object.put("typeName", 0);
            object.put("pageNumber", 0);
            object.put("communityID", CommonUtils.getClientCodeCommunityId(activity));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final String properties = object.toString();
        // DataType is passed on unchanged, so parseInfo chooses the parse that getDatas's caller
        // asked for.
        invokeWebService(StaticBean.URL, nameSpace, methodName, properties,DataType);
    }

    /**
     * 调用WebServer
     *
     * @param WSDL_URL       服务的地址
     * @param nameSpace      命名空间
     * @param methodName     方法名字。该方法名应该是WSDL文件中描述的方法
     * @param properties     参数
     * @param DataType       数据类型
     */
    private void invokeWebService(final String WSDL_URL, final String nameSpace, final String methodName, final String properties, final int DataType) {
        // Each call starts a new thread, so the network call stays off the handler's thread;
        // results come back only through handler messages.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String info = WebServiceUtil.CallWebService(WSDL_URL, nameSpace, methodName,
                            properties);
                    // A null response, a response that is not JSON, or an IsSuccess that is not
                    // "true" sends no message, so the views stay hidden; {"IsSuccess":true}
                    // passes, since optString turns the boolean into "true".
                    if (info != null) {
                        try {
                            JSONObject checkObject = new JSONObject(info);
                            String isSuccess = checkObject.optString("IsSuccess");
                            if (isSuccess.equals("true")) {
                                // 解析数据
                                parseInfo(info, DataType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * 解析json数据
     *
     * @param info 要解析的json文件
     */
    private void parseInfo(String info, int DataType) {
        // Runs on the worker thread: the fields are set before the message is posted, and the
        // handler reads them when the message arrives.
        switch (DataType) {
            case DataType_Notice:
                try {
                    // HomeUtils returns a new list, so this assignment replaces the whole list
                    // instead of changing one an adapter already holds.
                    newsList = HomeUtils.getCity(info);
                    handler.sendEmptyMessage(Msg_Get_Notice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DataType_Phone:
                try {
                    JSONObject jsonObj = new JSONObject(info);
                    // A missing "PhoneNum" gives "".
                    propertyPhone = jsonObj.optString("PhoneNum");

                    handler.obtainMessage(Msg_Get_Phone).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

}
