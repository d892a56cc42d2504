/*
 * Keeps the application Context in a static field and does the process-wide setup. onCreate stores
 * the context, installs crash handling and a VM policy, then runs init either at once or, for two
 * listed package names, only once a stored agreement version other than "0" exists. init sets up
 * the image loader and, for those same two names, the one-key login SDK. getContext returns null
 * until onCreate has stored the context.
 */
package com.mitevia.jzsq.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.CrashHandler;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.lanvezo.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

 /** 
 * Application
 */
public class PolyApplication extends Application {
	/**
	 * Null until onCreate runs; getContext, init and initShanyanSDK all depend on it.
	 */
	public static  Context mContext=null;

	@Override
	public void onCreate() {
		super.onCreate();
		/**
		 * 在app初始化
		 */
		mContext = getApplicationContext();
		// CrashHandler is set up only when StaticBean.URL equals the fixed test service address.
		if("http://test.service.example/websrv/appsrv.asmx".equals(StaticBean.URL)){
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}
		// Becomes the default handler for every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new GlobarCatchException());
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		// When CommonUtils.pageNameBl matches either listed name, init waits until an agreement
		// version other than the default "0" is stored. For all other names init runs immediately.
		if(CommonUtils.pageNameBl(getContext(),"com.lanvezo.activity")||CommonUtils.pageNameBl(this,"com.mitevia.polypass")){
			String agreementVersion = SharedUtil.getAgreementVersion(getContext(), "0");
			if(!"0".equals(agreementVersion)){
				init();
			}
		}else{
			init();
		}
	 }
	 /**
	  * Public and static so code outside onCreate can run it. It reads getContext, so onCreate
	  * must already have set mContext.
	  */
	 public static void init(){
		 CommonUtils.initImageLoader(getContext());
		 if(CommonUtils.pageNameBl(getContext(),"com.lanvezo.activity")||CommonUtils.pageNameBl(getContext(),"com.mitevia.polypass")){
			 initShanyanSDK(getContext());
		 }
	 }

	 /**
	  * 初始化闪验 SDK
	  */
	 private static void initShanyanSDK(Context context) {
		 // The app id comes from string resources. The callback only logs the returned code and
		 // result.
		 OneKeyLoginManager.getInstance().init(context,getContext().getString(R.string.SY_APP_ID), new InitListener() {

			 @Override
			 public void getInitStatus(int code, String result) {
				 Log.e("VVV", "初始化：" + " code==" + code + "   result==" + result);
			 }
		 });
	 }
	 @Override
	 protected void attachBaseContext(Context base) {
		 super.attachBaseContext(base);
		 // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary
		 // dex files can be loaded from then on.
		 MultiDex.install(this);
	 }
	 
	/**
		 * 返回全局Context
		 * @return
		 */
	 public static Context getContext() {
		 return mContext;
	 }
	 /**
	  * Writes the stack trace to error.log at the external storage root, replacing any earlier
	  * file because PrintWriter(File) truncates it, then kills the process. If the file cannot be
	  * opened, the trace goes only to the log.
	  */
	 class GlobarCatchException implements Thread.UncaughtExceptionHandler{
		 @Override
		 public void uncaughtException(Thread thread, Throwable ex) {
			 // 把异常写入到 sd卡 后结束进程
			 File logFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/error.log");
			 PrintWriter writer = null;
			 try {
				 writer = new PrintWriter(logFile);
				 ex.printStackTrace(writer);
				 writer.close();
			 } catch (FileNotFoundException e) {
				 e.printStackTrace();
			 }
			 ex.printStackTrace();
			 android.os.Process.killProcess(android.os.Process.myPid());
		 }
	 }
}
