package com.mitevia.jzsq.jpush;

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

import com.google.gson.Gson;
import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.DeliverListActivity;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.LoadGT;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireActivityFromPush;
import com.mitevia.jzsq.bean.JPushBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.common.TabMainActivity;
import com.mitevia.jzsq.util.SharedUtil;
import com.lanvezo.activity.R;

public class MyUmPushService2 {
    private static final String TAG = MyUmPushService2.class.getName();
    private int billID ;

    private int count = 0;
    private int type = 0;
    private SharedPreferences sp;



    private void getNotification(Context context, String title, String text) {
        /* 获取到通知管理器，管理所有notification */
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //创建Intent对象，传入当前上下文和下一个要开启的Activity
        Intent contextIntent= makeIntentStack(context,extraStr);
        contextIntent.setAction(Intent.ACTION_MAIN);
        contextIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        //创建pendingIntent对象
        PendingIntent pendingIntent=PendingIntent.getActivity
                (context, 0, contextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        /*通知的ID值 */
        int notification_id = (int) (System.currentTimeMillis()/1000);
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
    private String extraStr = "";
    Intent makeIntentStack(Context context,String extras){
        JPushBean pushBean=new JPushBean();
        if (!TextUtils.isEmpty(extras)&&!"{}".equals(extras)){
            pushBean=new Gson().fromJson(extras, JPushBean.class);
        }
        Intent intent = new Intent();
        if ("1".equals(pushBean.getMType())){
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

    private void wakeUpAndUnlock(Context context) {
        // 解除锁屏
        ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("unLock").disableKeyguard();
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
