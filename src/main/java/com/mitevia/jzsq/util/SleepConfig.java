/*
 * Holds constants only. These are preference key names for guides and tips, marker values for
 * invalid sensor readings, limits for environment and vital-sign values, and numeric codes for
 * relationships, save results, sleep stages, modes, score levels, sources, status and update
 * types. It has no methods, and its only mutable state is the field PACKAGE_ENVIRONMENT.
 */
package com.mitevia.jzsq.util;

/*
 * 睡眠配置管理
 */
public class SleepConfig {
	
	
	/**
	 * Each of these key strings must stay distinct, or two guide flags would share one stored
	 * value.
	 */
	public static final String RESTON_AUTO_START = "restonAutoStart";
	public static final String FUN_CLOCK = "clockFunTips";
	public static final String GUIDE_CHART = "chartGuide";
	public static final String GUIDE_SEE_SCORE = "seeScoreGuide";
	public static final String GUIDE_SCORE_DETAIL = "scoreDetailGuide";
	public static final String GUIDE_DAY_REPORT = "dayReportGuide";
	public static final String GUIDE_EDITOR = "editorGuide";
	public static final String GUIDE_LEFT_MENU = "leftMenuGuide";
	public static final String GUIDE_MONITOR = "monitorGuide";
	public static final String GUIDE_REALTIME = "realTimeGuide";
	public static final String GUIDE_SYNC_DATA = "syncDataGuide";
	//	非法的数据
	public static final float ETempInvoid =  327f;
	//	非法的所有数据	(静音度噪音非法数据有冲突，只有在接口做判断，没其它地方做判断)
	public static final short BreathAndHeartInvoid = 255;
	public static final short EWetInvoid = 255 ;
	public static final int EnoiseInvoid = 255;
	public static final int ELightInvoid = 65535 ;
	public static final int ETempInvoid1 = 32700;
	public static final String SOCKET_FAIL_FILENAME = "socket_fail";
	public static final String SOCKET_FAIL_KEY = "fail_times";
	public static final int APP_STATUS = 2; //1:正试，2测试 
	/**
	 * Unlike APP_STATUS, this field is not final, so it can be reassigned at run time and every
	 * reader in the process sees the new value.
	 */
	public static int PACKAGE_ENVIRONMENT = 1;

	//	http连接超时时间
	public static final int HttpPostLeatTime =  2000 ;
	
	//	各数据高阀值
	public static final short ENoiseHighValue = 50; // 50分贝
	/**
	 * These limits are Java bytes, restricted to -128 to 127, so a limit above 127 would need a
	 * wider type.
	 */
	public static final byte ETempHighValue = 26; //26度
	public static final byte ETempLowValue = 16;
	public static final byte ELightHighValue = 20; //20 lux
	
	public static final byte EWetHighValue = 70;
	public static final byte EWetLowValue = 35;

	/**
	 * The monitoring heart limits of 60 to 100 differ from the report limits below, which run from
	 * 50 to 100.
	 */
	public static final byte HeartHighValue = 100;	//	心跳
	public static final byte HeartLowValue = 60;	//	心跳
	public static final byte ReportHeartHightValue = 100;
	public static final byte ReportHeartLowValue = 50;

	
	public static final byte BreathHightValueGirl = 20;//	呼吸率女
	public static final byte BreathLowValueGirl = 12;	//	呼吸率女
	public static final byte BreathHightValueBoy = 20;//	呼吸率男
	/**
	 * Only the lower breath limit differs by sex, 12 against 10, while both upper limits are 20.
	 */
	public static final byte BreathLowValueBoy = 10;	//	呼吸率男
	
	//	最大的检测时间
	public static final int MAX_MONITOR_TIME = 960;
	
	/** 离床次数阈值 */
	public static final byte LeaveBedTimesHigh = 2;
	
	/** 醒来次数阈值 */
	public static final byte WakeUpTimesHigh = 2;
	
	/** 入睡时间阈值：从上床到入睡的时间 */
	public static final byte FallASleepTimeHigh = 30;
	
	/** 断线原始数据中的断线标志 */
	public static final byte ConnTimeOut = -1;
	
	/** 配对邀请中的三个状态：未接受，已接受，已拒绝 
	 *	还有一个属性：删除*/
	public static final byte RELATIONSHIP_NONE = 0;	//	彼此无关系
	public static final byte RELATIONSHIP_INVITED = 1;	//	未接受
	public static final byte RELATIONSHIP_WAIT = 2; //	等待接受
	public static final byte RELATIONSHIP_IGNORE = 3; //	已拒绝
	public static final byte RELATIONSHIP_FRIEND = 4; //	已配对
	public static final byte RELATIONSHIP_DELETE = 5; //	删除
	
	/** 在不同的模式下，有不同的保存逻辑，这里对保存状态做标志 */
	public static final byte Save_Cancel = 0x00;
	public static final byte Save_Success = 0x01;
	
	/** 两次数据上传之间相隔的时间长度阈值 */
	public static final byte SleepDiff = 0x06;
	
	/** 3-熟睡，1-浅睡，2-快速眼动，0-醒来 */
	public static final int DeepSleep = 0x03;
	/**
	 * The numbering does not follow sleep depth: light is 1, REM is 2 and deep is 3, so sorting by
	 * value does not rank depth.
	 */
	public static final int LIGHTSleep = 0x01;
	public static final int REMSleep = 0x02;
	public static final int WAKE = 0x00;
	
	/** 号码登陆应用 */
	public static final String ACCOUNT_PHONE = "2";
	
	/** 邮箱登录应用 */
	public static final String ACCOUNT_EMAIL = "1";
	
	/** 0:测试 1:正常 2:睡眠助手 3:闹钟  */
	 
	public static final byte Model_Test = 0x00;
	public static final byte Model_nomal = 0x01;
	public static final byte Model_sleepHelper = 0x02;
	/**
	 * NightSleepCondition below uses 0x03, the same value as Model_Alarm and DeepSleep, so these
	 * codes can be told apart only by where they are used.
	 */
	public static final byte Model_Alarm = 0x03;
	
	/** 提醒睡觉的睡眠状态 */
	public static final byte NightSleepCondition = 0x03;
	
	/*for test*/
	public static final short REALTIME_FREQUENCY_DEFAULT = 50; 	
	public static final short REALTIME_FREQUENCY_SAMSUNG_NOTE2 = 150; 
	
	/** APP相关的数据 */
	public static final String CONFIG_APP = "app";
	
	/** 用户相关的数据 */
	public static final String CONFIG_USER = "user";
	
	/** 快睡,中睡,适睡的标志id */
	public static final int SUPPER = 0x04;
	/**
	 * The score ids are declared out of numeric order: SUPPER is 4, GOOD is 3, GENEAL is 2 and BAD
	 * is 1.
	 */
	public static final int GENEAL = 0x02;
	public static final int GOOD = 0x03;
	public static final int BAD = 0x01;
	
	/**
	 * As a byte, -1 has the same bits as 0xFF and the same value as ConnTimeOut.
	 */
	public static final byte Source_App = -1;
	/** 标记来源 */
	public static final byte Source_Reston = 0x01;
	/** 图片本地缓存的地址 */
	public static final String CACHE_DIR = "/medica/images";
	
	/** 配置文件名 */
	public static final String CONFIG_FILENAME = "proConfig";
	
	/** 中文支持语言包 */
	public static final String ZH_CN = "CN";
	public static final String SLEEPFONT = "sans-serif-light";
	/** 中文语言包标识 */
	public static final String LANG_ZH = "zh";
	
	/** 英文语言包标识 */
	public static final String LANG_EN = "en";
	
	/** 闹钟来源标志为10,区别于Reston的1 */
	public static final byte Source_Milky = 0x0a;
	
	/** 成功 */
	public static final int STATUS_SUCCESS = 0x0000;
	
	/** 失败 */
	public static final int STATUS_FAIL = 0x0100;
	
	/** 标记闹钟 */
	public static final String CONFIG_CLOCK= "clock";
	
	/**
	 * 不更新
	 */
	public static final int UPDATE_TYPE_NONE = 0;
	/**
	 * 建议更新
	 */
	public static final int UPDATE_TYPE_RECOMM = 1;
	/**
	 * 强制更新
	 */
	public static final int UPDATE_TYPE_FORCE = 2;
}
