/*
 * Turns Umeng custom push messages into either a status-bar notification or a door intercom call
 * screen. onMessage reads the JSON "body" twice: a first pass posts a notification through
 * getNotification when the "extra" object lacks non-empty signaling credentials, and a second pass
 * copies signaling settings into StaticBean and, given a doorId and description, wakes the device
 * and opens VideoActivity or a splash screen. The extraStr field must be set by onMessage before
 * getNotification runs, because makeIntentStack reads it to pick the notification's tap target.
 * wakeUpAndUnlock keeps the keyguard lock it creates in a static field.
 */
package com.mitevia.jzsq.jpush;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.DeliverListActivity;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.LoadGT;
import com.mitevia.jzsq.activity.VideoActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireActivityFromPush;
import com.mitevia.jzsq.bean.JPushBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.common.SplashActivity;
import com.mitevia.jzsq.framework.common.TabMainActivity;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.SharedUtil;
import com.lanvezo.activity.R;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUmPushService extends UmengMessageService {
    private static final String TAG = MyUmPushService.class.getName();
    private int billID ;

    private int count = 0;
    private int type = 0;
    private SharedPreferences sp;

    @Override
    public void onMessage(Context context, Intent intent) {
        // First pass only decides whether the message is an ordinary notification, and if so ends
        // here.
        try {
            String message = intent.getStringExtra("body");
            Log.i("JeezApplication1","deviceToken: "+"收到自定义消息推送"+message);
            if (TextUtils.isEmpty(message)){
                return;
            }
            // Reset before parsing so getNotification, through makeIntentStack, never sees the
            // previous message's extra.
            extraStr = "";
            UMessage uMessage = new UMessage(new JSONObject(message));
            extraStr = new JSONObject(message).getString("extra");
            JSONObject extraJson = new JSONObject(extraStr);
            try {
                // 没有信令账号时按普通通知处理
                if (TextUtils.isEmpty(extraJson.getString("SignalingUserName")) || TextUtils.isEmpty(extraJson.getString("SignalingPassword"))){
                    getNotification(context, uMessage.title, uMessage.text);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                getNotification(context, uMessage.title, uMessage.text);
                return;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return;
        }
        // Reached only when both SignalingUserName and SignalingPassword are present and
        // non-empty, so the body is parsed again for the call data.
        try {
            String message2 = intent.getStringExtra("body");

            //友盟message消息体格式化
            JSONObject messageJson = new JSONObject(message2);
            UMessage uMessage = new UMessage(messageJson);
            Log.i("JeezApplication2","deviceToken: "+"收到自定义消息推送"+messageJson.toString());
            //友盟消息推送-消息结构体
            String extraText = messageJson.getString("extra");
            JSONObject extraJson = new JSONObject(extraText);
            Log.i("JeezApplication3","deviceToken: "+"收到自定义消息推送"+extraJson);
            Log.e("VideoActivity", "deviceToken: "+"收到友盟消息推送"+extraJson);
            String description ="";
            String doorId = "";
            String SignalingServer = "";
            boolean isBack = false;
            // Keys are read in order, and the first missing one stops the rest. For example, if
            // "isback" is absent, doorId is already set but SignalingServer stays empty and
            // StaticBean is not updated.
            try {
                description = extraJson.getString("description");
                doorId =  extraJson.getString("doorId");
                // Only the exact text "False" means false; "false" or "True" both give true.
                if (extraJson.getString("isback").equals("False"))
                    isBack = false;
                else
                    isBack = true;

                // SignalingServer is kept in a local variable because it later sets isJustAudio
                // for this message only.
                SignalingServer =  extraJson.getString("SignalingServer");
                String SignalingIce =  extraJson.getString("SignalingIce");
                String SignalingUserName =  extraJson.getString("SignalingUserName");
                String SignalingPassword =  extraJson.getString("SignalingPassword");
                // Only non-empty values overwrite StaticBean, so values from earlier messages stay
                // for any field this message leaves blank.
                if (!TextUtils.isEmpty(SignalingServer))
                    StaticBean.SignalingServer = SignalingServer;
                if (!TextUtils.isEmpty(SignalingIce))
                    StaticBean.SignalingIce = SignalingIce;
                if (!TextUtils.isEmpty(SignalingUserName))
                    StaticBean.SignalingUserName = SignalingUserName;
                if (!TextUtils.isEmpty(SignalingPassword))
                    StaticBean.SignalingPassword = SignalingPassword;
                Log.e("doorId", "doorId:"+doorId );
            }catch (JSONException e){
                e.printStackTrace();
            }

            // Both values are required; without them no screen is started.
            if (!doorId.equals("") && !description.equals("")){
                // With isback true, VideoActivity is brought forward again only when it is already
                // the top activity of the front task; otherwise nothing happens.
                if (isBack) {
                    ActivityManager activityManager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                    if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                        // 仅当视频界面处于栈顶时才重新拉起
                        if ("com.mitevia.jzsq.activity.VideoActivity".equals(
                                runningTaskInfos.get(0).topActivity.getClassName())){
                            wakeUpAndUnlock(context);
                            Intent i = new Intent(context,VideoActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK   //在新的栈中启动
                                    |Intent.FLAG_ACTIVITY_CLEAR_TOP  //清除其上的Activity
                                    |Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            i.putExtra("destId", doorId);
                            i.putExtra("isback", isBack);
                            i.putExtra("description", description);
                            if (!TextUtils.isEmpty(SignalingServer)){
                                i.putExtra("isJustAudio", true );
                            }else{
                                i.putExtra("isJustAudio", false );
                            }
                            context.startActivity(i);
                        }
                    }
                } else {//视频可视对讲
                    wakeUpAndUnlock(context);
                    // On vivo devices, when TabMainActivity is not running, the package's launch
                    // intent is retargeted to the splash class of the current version.
                    // getIsCommonVersion defaults to true, which selects the common splash.
                    if (!ApplicationManager.haveActivity("TabMainActivity")&&Build.MANUFACTURER.equalsIgnoreCase("vivo") ){
                        String cls = SharedUtil.getIsCommonVersion(context,true)?"com.mitevia.jzsq.framework.common.SplashActivity":"com.mitevia.jzsq.framework.standard.SplashActivity";
                        Intent intent1 = getPackageManager().getLaunchIntentForPackage(getString(R.string.app_package));
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.setClassName(getString(R.string.app_package),cls);
                        startActivity(intent1);
                        return;
                    }
                    // Other manufacturers in the same state start the matching SplashActivity
                    // directly instead of going to the call screen.
                    if (!ApplicationManager.haveActivity("TabMainActivity")&&!Build.MANUFACTURER.equalsIgnoreCase("vivo") ){
                        Intent i = new Intent();
                        if (SharedUtil.getIsCommonVersion(context,true)){
                            i = new Intent(context,SplashActivity.class);
                        }else{
                            i = new Intent(context, com.mitevia.jzsq.framework.standard.SplashActivity.class);
                        }
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK //在新的栈中启动
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP  //清除其上的Activity
                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                        getApplicationContext()
                                .startActivity(i);
                        return;
                    }
                    // Reached only when TabMainActivity exists. The check reads StaticBean, which
                    // may still hold values from earlier messages; SignalingServer is not checked.
                    if (TextUtils.isEmpty(StaticBean.SignalingIce)||TextUtils.isEmpty(StaticBean.SignalingUserName)||TextUtils.isEmpty(StaticBean.SignalingPassword)){
                        // 信令参数不全时回到启动页
                        Intent intent1 ;
                        if (SharedUtil.getIsCommonVersion(context,true)){
                            intent1 = new Intent(context,SplashActivity.class);
                        }else{
                            intent1 = new Intent(context, com.mitevia.jzsq.framework.standard.SplashActivity.class);
                        }
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent1);
                    } else {
                        // Call screen for an incoming door call, with the same extras as the
                        // isback branch.
                        Intent i = new Intent(context, VideoActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK //在新的栈中启动
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP  //清除其上的Activity
                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        i.putExtra("destId", doorId);
                        i.putExtra("isback", isBack);
                        i.putExtra("description", description);
                        if (!TextUtils.isEmpty(SignalingServer)){
                            i.putExtra("isJustAudio", true );
                        }else{
                            i.putExtra("isJustAudio", false );
                        }
                        context.startActivity(i);
                    }
                }
            }


        }  catch (Exception e) {
            // Any failure in the second pass, such as a body that no longer parses, is logged and
            // no screen is opened.
            Log.e(TAG, "handle push message failed", e);
            }
    }




    /**
     * Posts a high-importance notification that auto-cancels; tapping it opens the activity chosen
     * by makeIntentStack from extraStr.
     */
    private void getNotification(Context context, String title, String text) {
        /* 获取到通知管理器，管理所有notification */
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //创建Intent对象，传入当前上下文和下一个要开启的Activity
        Intent contextIntent= makeIntentStack(context,extraStr);
        // The target intent also gets the main action and the launcher category.
        contextIntent.setAction(Intent.ACTION_MAIN);
        contextIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        //创建pendingIntent对象
        PendingIntent pendingIntent=PendingIntent.getActivity
                (context, 0, contextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        /*通知的ID值 */
        int notification_id = (int) (System.currentTimeMillis()/1000);
        // notification_id is the current time in seconds, so two pushes in the same second share
        // an ID and the later one replaces the earlier (1000 ms and 1999 ms both give 1). On API
        // 26 and above a channel is required; creating it again with the same id and values on
        // each call is allowed.
        if (Build.VERSION.SDK_INT >= 26) {

            NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            Notification.Builder builder = new Notification.Builder(context,"channel_id");
            builder.setSmallIcon(R.drawable.logos) // 通知栏的小图标
                    .setWhen(System.currentTimeMillis()) // 设置通知产生时间
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.logos)) // 大图标,在通知面板显示的大图标，在下拉通知栏中可以看到
                    .setContentTitle(title) // 通知的标题
                    .setContentText(text) // 通知的内容
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(notification_id, builder.build());
        }else {

            // Below API 26 notifications have no channels, so the builder takes only the context.
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.logos) // 通知栏的小图标
                    .setWhen(System.currentTimeMillis()) // 设置通知产生时间
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.logos)) // 大图标,在通知面板显示的大图标，在下拉通知栏中可以看到
                    .setContentTitle(title) // 通知的标题
                    .setContentText(text) // 通知的内容
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(notification_id, builder.build());
        }
    }
    /**
     * Shared between onMessage, which writes it, and getNotification, which passes it to
     * makeIntentStack.
     */
    private String extraStr = "";
    /**
     * Maps the extra JSON's MType to a screen: "1" and "2" also append the bean to a static
     * StaticBean list, "3" to "5" only pick a screen, and any other value opens the tab main
     * screen for the current version. makeRestartActivityTask clears the task so the target
     * becomes its root.
     */
    Intent makeIntentStack(Context context,String extras){
        JPushBean pushBean=new JPushBean();
        // An empty or "{}" extra skips Gson, and the default-constructed bean is used.
        if (!TextUtils.isEmpty(extras)&&!"{}".equals(extras)){
            pushBean=new Gson().fromJson(extras, JPushBean.class);
        }
        Intent intent = new Intent();
        if ("1".equals(pushBean.getMType())){
            // Entries are only appended here; nothing in this class removes them.
            StaticBean.HomePushbeanList.add(pushBean);
            intent = Intent.makeRestartActivityTask(new ComponentName(context,
                    Home_Info_Show.class));
        }else if ("2".equals(pushBean.getMType())){
            StaticBean.QuestionPushbeanList.add(pushBean);
            intent = Intent.makeRestartActivityTask(new ComponentName(context,
                    QuestionnaireActivityFromPush.class));
        }else if ("3".equals(pushBean.getMType())){
            intent = Intent.makeRestartActivityTask(new ComponentName(context,
                    DeliverListActivity.class));
        }else if ("4".equals(pushBean.getMType())){
            intent = Intent.makeRestartActivityTask(new ComponentName(context,
                    LoadGT.class));
        }else if ("5".equals(pushBean.getMType())){
            intent = Intent.makeRestartActivityTask(new ComponentName(context,
                    Apply_Complaint.class));
        }else{
            intent=SharedUtil.getIsCommonVersion(context,true)?
                    Intent.makeRestartActivityTask(new ComponentName(context,
                            TabMainActivity.class)):
                    Intent.makeRestartActivityTask(new ComponentName(context,
                            com.mitevia.jzsq.framework.standard.TabMainActivity.class));
            }
        return intent;
    }

    /** 来电时解除的锁屏，通话界面关闭时恢复 */
    public static KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Disables the keyguard through a new lock kept in the static keyguardLock, replacing the
     * previous reference. It then acquires a wake lock with ACQUIRE_CAUSES_WAKEUP to turn the
     * screen on, and releases it at once. After that the screen stays on only until the normal
     * timeout.
     */
    private void wakeUpAndUnlock(Context context) {
        // 解除锁屏
        keyguardLock = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("unLock");
        keyguardLock.disableKeyguard();
        // 获取电源管理器对象
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        //点亮屏幕
        wl.acquire();
        //释放
        wl.release();

    }
}
