/*
 * Shared constants for the app: keys for intent extras, codes for Handler messages, action strings
 * for broadcasts, request codes for activity results, names for page types, and messages shown to
 * the user.
 */
package com.mitevia.jzsq.util;

public interface IConstant {

    /**
     * Key of an intent extra that tells CustomerList which screen started it, either registration
     * or password recovery.
     */
    String From_Which_Activity = "FormWhichAcivity";//用于区分是从哪个acivity调起CustomerList,注册或者忘记密码
    String String_EShop_H5 = "eshop_h5";//商城url

    /**
     * Codes for web requests; one code sends data and the other requests information.
     */
    int Web_Submit_Data = 201;//http发送数据
    int Web_Request_Info = 202;

    /**
     * Handler message codes from 99 to 113. They are not in order (102 comes after 103), and each
     * value must stay distinct from the others that the same Handler receives.
     */
    int Msg_Post = 99;
    int Msg_Submit_Success = 100;
    int Msg_Not_Bind_Client_Code = 103;//未有绑定的客户号
    int Msg_Refresh_Signup_Remain_Time = 102;//刷新剩余报名时间
    int Msg_Request_Info_Success = 105;//请求信息成功
    int Msg_Update_RoomList_Info = 106;//返回需要刷新房间楼栋列表的数据
    int Msg_Server_Error = 107;//服务器内部出错
    int Msg_Connection_Timeout = 108;//连接超时
    int Msg_Close_Progress_Dialog = 109;//关闭progressDialog
    int Msg_Get_Order_Info_Success = 110;//获取订单信息成功
    int Msg_Submit_Alipay = 111;//提交支付宝信息
    int Msg_Get_BOCZFB_Order_Info_Success = 112;//发送交易码到服务器成功
    int Msg_Get_BOCWX_Order_Info_Success = 113;//发送交易码到服务器成功

    /**
     * Keys for the page type that choose which web or shop page to load.
     */
    String String_Responsible_Article = "responsible_artical";//免责声明
    String String_Discount = "discount";//优惠活动
    String String_Around_Seller = "around_seller";//周边商家
    String String_Group_Shop = "group_shop";//团购商城

    String String_Home_Index = "home_index";  //商城主页
    String String_Goods_Category = "goods_category"; //商品分类
    String String_Goods_Order = "goods_order"; //全部订单
    String String_Goods_Address = "goods_address"; //我的地址
    String String_Goods_Jifen = "goods_jifen"; //我的积分
    String String_Goods_Pro = "goods_pro";//商品列表
    String String_Ad_Group_Shop = "ad_group_shop"; //团购页面广告
    String String_Service_Protocol = "service_protocol";//服务协议

    /**
     * Chinese text shown directly to the user; InformUtil, for example, shows
     * String_Not_Connect_Network in a toast.
     */
    String String_Network_Communicate_Error = "网络通信错误";
    String String_Load_Type = "loadType";
    String String_Not_Connect_Network = "没有连接网络";

    /**
     * Action strings for broadcasts. A receiver registered for an action gets every broadcast
     * carrying that exact string.
     */
    String Receiver_Exit_Login = "exit_login";//退出登录receiver
    String Receiver_Login_Success = "login_success";
    String Receiver_Change_Ad_Picture = "change_ad_picture";//切换社区吧更新首页图片
    String Receiver_Finish_GetMo_Client_Code = "getmo_client_code";//跳到获取客户号那儿
    String Receiver_Not_Bind_Client_Code = "receiver_not_bind_client_code";
    String Receiver_Login_Not_Bind_Client_Code = "login_not_bind_client_code";
    String Receiver_Finish_Bind_Client_Code = "finishbind";//绑定客户号
    String Receiver_Finish_Change_Client_Code = "finishchange";//换绑客户号
    String Receiver_Request_Community_Info = "request_community_info";//请求社区信息
    String Receiver_Request_Community_Info_Failed = "request_community_info_failed";//请求社区信息失败
    String Receiver_Change_Default_Community = "change_default_community";//切换默认的接口地址
    String Receiver_Get_Customer_TempInfo = "get_CustomerTempInfo";//获取游客信息
    String Receiver_Pay_Success = "pay_success";//交钱成功
    String Receiver_Pay_Fail = "pay_fail";//交钱失败
    String Receiver_Pay_Cancel = "pay_cancel";// 用户取消了支付
    String Receiver_Service_Type_Changed = "service_type_changed";
    String Receiver_Switch_Tab_WoDe = "tab_wode";
    String Receiver_Switch_Tab_ZhouBian = "tab_zhoubian";//首页跳转到周边商家
    /**
     * Has the same value, "exit_login", as Receiver_Exit_Login, so a broadcast sent with either
     * constant reaches the receivers of both.
     */
    String Receiver_WX_Login = "exit_login";//切换社区后自动退出登录receiver
    String Receiver_Property_Company_Id_Changed = "property_company_id_changed";//装修申请获取客户号的参数
    String Receiver_Get_Owner_Info_Success = "get_owner_info_success";//获取客户信息成功
    /**
     * Actions that report a request for a permission (location, storage, camera) and a permission
     * that has been granted.
     */
    String Receiver_LOCATION = "ACCESS_LOCATION";//定位权限
    String Receiver_EXTERNAL_STORAGE = "ACCESS_EXTERNAL_STORAGE";//存储权限
    String Receiver_CAMERA = "ACCESS_CAMERA";//拍照权限
    String Receiver_PERMISSION_GRANTED = "PERMISSION_GRANTED";//权限通过
    String Receiver_HuJiaoWuYe = "hujiaowuye"; //呼叫物业
    String Receiver_TabCode_Change = "tabCode_change"; //tabCode变更

    /**
     * Request codes for startActivityForResult. Most are 301 to 307, but the payment codes are
     * 4001 and 3001. Each must be unique among the codes that one activity checks in
     * onActivityResult.
     */
    int RequestCode_Signup_Number = 301;//报名人数的requestCode
    int RequestCode_Goods_Search_Condition = 302;//商品搜索条件的requestCode
    int RequestCode_Edit_Deal = 303;// EditDealActivity requestCode
    int RequestCode_GoToPay = 304;//进入支付页面的requestCode
    int RequestCode_AllinPay = 4001;//进入支付页面的requestCode
    int RequestCode_KFTPay = 3001;   //进入开发通支付
    int RequestCode_Service_Evaluate = 305;//服务评价
    int RequestCode_Rebind_MobileNumber = 306;//重绑定手机号码
    int RequestCode_Lock_Unlock_Car = 307;//锁车与解锁的requestCode


    /**
     * Mode string for UnionPay; according to its comment, "00" selects the production environment.
     */
    String Union_Pay_Mode = "00";//银联支付模式，"00"为生产环境

    /**
     * Question types in a survey: 1 is a category choice, 2 a score choice and 3 a short answer.
     */
    int ResearchTypeId_Category = 1;//分类选择题
    int ResearchTypeId_Score = 2;//分值选择题
    int ResearchTypeId_ShortAnswer = 3;//简答题

    String String_Current_ClientCode_Has_No = "抱歉，当前客户号没有";//当前客户号没有


    String EvaluateOption = "evaluate_option";
    String EvaluateType = "EvaluateType";
    /**
     * Values for the EvaluateType extra that tell a complaint evaluation from an evaluation of a
     * service application.
     */
    int EvaluateType_Compaint = 401;
    int EvaluateType_Service_Apply = 402;

    /**
     * 0 locks the car and 1 unlocks it.
     */
    int LockOrUnlockCar_Lock = 0;
    int LockOrUnlockCar_Unlock = 1;

    /**
     * Payment by plate number is 1 and payment by temporary card is 2.
     */
    int PayType_CarNum = 1;//车牌号缴费
    int PayType_TemporaryCard = 2;//临时卡缴费

    String cmd_start_ble = "cmd_start_ble";
    String intend_cmd = "intend_cmd";

    String Is_Form_MyAcivitySignupActivity = "isFromMySignupActivity";//是否从"我"的"我的活动"入口跳转过来

    /**
     * Quality for image compression, on a scale of 0 to 100.
     */
    int Pic_Quality_Thumbnail = 60;//图片压缩时使用的质量 0~100
}
