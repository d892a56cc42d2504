/*
 * Keeps process-wide state as public static fields that any class can read or overwrite: session
 * identity and token, push and video-call data, Bluetooth door info, menu modes, room, complaint
 * and parking lists, and many boolean flags. Nothing here loads or saves the values, so they exist
 * only in memory and return to their initial values when the process starts again. The three final
 * fields are constants; every other field can be changed at any time by any caller.
 */
package com.mitevia.jzsq.bean;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StaticBean {

	public static boolean WhatCode = false;// 登录时0，忘记密码时1
	public static boolean SELFCHANGE = false;// 是否绑定业主已经创建
	public static boolean Classify = false;
	public static boolean ZfbPay = false;
	public static boolean PayOK = false;
	public static boolean PayFAIL = false;
	public static boolean PayCANCEL = false;
	public static boolean RESUME = false;
	public static boolean CODECHANGE = false;
	public static boolean BUYLOGIN = false;
	public static boolean CanMonthPay = false;
	public static boolean CanYearPay = false;
	public static boolean BindCcode = false;
	public static boolean First = false;
	public static boolean AFINISH = false;
	public static boolean Cart = false;// true 购物车 false 建议
	public static String SearchTag = "";
	public static final String SERVER_URL = "http://203.0.113.76/splugin/interface";
	public static final String TRADE_COMMAND = "1001";

	/**
	 * These objects and lists are created when the class is first used, so the lists start empty
	 * rather than null, and Pushbean, bleInfo and applyBean start non-null until reassigned.
	 */
	public static JPushBean Pushbean = new JPushBean();
	/**
	 * The shared lists do not drop duplicates; adding the same entries twice keeps both, so code
	 * that refills one should clear it first.
	 */
	public static List<JPushBean> HomePushbeanList = new ArrayList<JPushBean>();
	public static List<JPushBean> QuestionPushbeanList = new ArrayList<JPushBean>();
	public static String ToApp = "";
	/**
	 * Read once from Build.VERSION.RELEASE when the class is initialised, so it holds the device's
	 * Android release string for the rest of the process.
	 */
	public static final String VERSION_2 = Build.VERSION.RELEASE;

	/**
	 * The session strings start as empty strings rather than null, so a caller can call their
	 * methods before login without a null check.
	 */
	public static String USERID = "";
	public static String UserToken = "";
	public static String USERNAME = "";
	public static String USERNECHEN="";
	public static String USERPHONE = "";
	public static String HeadPortrait = "";
	public static String NAME = "";
	public static String PHONE = "";
	public static String ClientCode = "";
	public static String EKey = "";
	public static String DDATE = "";
	public static String TITLE = "";
	public static String PEOPLE_TYPE = "";
	public static int NUM = 0;
	public static int UPDATE = 0;
	public static String UPDATEURL = "";
	public static boolean LOGINBOO = false;
	public static String MSG = "";
	public static boolean FINISH = false;
	public static boolean IsCompanyMember = false;
	public static boolean IsShowInpDate = true;
	public static boolean RETURNS = false;
	public static boolean UP = false;
	public static boolean LOGINUP = false;
	public static boolean EXIT = false;
	public static boolean PERSONALE = false;
	public static boolean NAMEMOB = false;
	public static boolean isBloothSeviceRegistered = false;
	public static boolean NotNetLogin = false;

	public static int ACTNUM = 0;

	public static boolean NeedUpgrade = false;
	public static boolean IsMandatory = false;

	public static boolean IsHaikangVisitor =false;

	public static String DATES = "1990-1-1 00:00:00";

	/**
	 * Unlike the lists, DoorMacInfoList starts null and stays null until a JSONArray is assigned.
	 */
	public static JSONArray DoorMacInfoList = null;
	public static String SignalingServer = "";
	public static String SignalingIce = "";
	public static String SignalingUserName = "";
	public static String SignalingPassword = "";
	public static String VideodoorId = "";
	public static String Videodescription = "";
	public static String VideoPushTime = "";
	public static boolean VideoisBack = false;
	public static boolean CSPush = false;
	public static List<BleInfoBean> bleInfoList = new ArrayList<BleInfoBean>();

	public static String UMChannelId="";
	public static String PushUrl="";
	public static String PushUserId="";
	public static String ChannelId = "";
	public static boolean ParkPayIsOK=false;

	public static BleInfoBean bleInfo = new BleInfoBean();
	public static List<MacByNameBean> bleBleMACNA = new ArrayList<MacByNameBean>();
	public static int CustomerTempInfoStatus=0;
	/**
	 * 0： 没有楼牌号或者门牌号.1：有楼牌号或者门牌号
	 */
	public static int SwitchMode=0;
	/**
	 * 中心位置
	 */
	public static int CenterLocation=6;
	/**
	 * 连接模式
	 */
	public static int ConnectMode=0;
	public static long MixonClickPreTime = 2000;
	public static long onClickPreTime = 0;
	public static List<BottomMenuBean> menuList=new ArrayList<BottomMenuBean>();
	public static String MyMenuCodes="";
	public static int IsShowCommunityName=0;
	/**
	 * 当前底部的选中项
	 */
	public static String checkedMenu="TAB_ONE";
	public static int menu1Mode=1;
	public static int menu2Mode=1;
	public static int menu3Mode=1;
	public static int menu4Mode=1;
	public static int menu5Mode=1;
	public static int menu6Mode=0;
    public static boolean OneDoorOpen=false;
    public static String URL="";
    /**
     * AppTitle has no initializer, so it is null rather than "" until assigned.
     */
    public static String AppTitle;
    public static boolean SelfCenter=false;
    public static ApplyBean applyBean=new ApplyBean();
    public static String baseurl1="";
    /**
     * 房屋集合
     */
    public static ArrayList<RoomBean> listroom=new ArrayList<RoomBean>();
    public static ArrayList<RoomBean> listrooms=new ArrayList<RoomBean>();
    public static ArrayList<ComplaintBean> listcomp=new ArrayList<ComplaintBean>();
    public static ArrayList<ParkBean> listno = new ArrayList<ParkBean>();
    public static ArrayList<ParkBean> listtime = new ArrayList<ParkBean>();
    public static boolean PayResult=false;
    public static boolean IsWeex = true;//是否接入weex
    public static int LocationCommunityID = 0;
    /**
     * Today as yyyyMMdd, set by the form screens when they open.
     */
    public static String E = "";
    /**
     * E starts empty; nothing in this class computes the date, so it stays "" until some caller
     * assigns it.
     */
    public static boolean Change = false;
    /**
     * Holds boxed Integer values; calling remove with an int argument runs remove(int index), not
     * remove(Object), so pass Integer.valueOf to remove by value.
     */
    public static List<Integer> serviceTypeList = new ArrayList<Integer>();
}
