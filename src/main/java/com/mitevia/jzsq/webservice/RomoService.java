/*
 * Runs a background service that calls the same check routine when created, on each start command
 * and when destroyed. To clients that bind, it returns a binder reporting the service's class
 * name.
 */
package com.mitevia.jzsq.webservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.NJactivity.IMyAidlInterface;

/**
 * 一个在Android系统的一个平常进行运行的后台服务
 */

public class RomoService extends Service {
    int GRAY_SERVICE_ID = 1001;
    MyBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        this.startService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startService();
        // START_STICKY asks the system to recreate the service after its process is killed, which
        // runs onCreate and the check again; the intent may then be null.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made on each bind call and replaces the field; its only call returns the
        // class name.
        mBinder = new MyBinder();
        return mBinder;
    }

    private class MyBinder extends IMyAidlInterface.Stub {

        @Override
        public String getServiceName() throws RemoteException {
            return RomoService.class.getName();
        }

    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            RomoService.this.startService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IMyAidlInterface mIMyAidlInterface = IMyAidlInterface.Stub.asInterface(service);
            try {
                Log.i("RemoteService", "connected with " + mIMyAidlInterface.getServiceName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    };

    private void startService() {
        // The check runs on every device except those whose manufacturer is vivo, compared
        // ignoring case, and asks whether a service named GrayService is running.
        if (!Build.MANUFACTURER.equalsIgnoreCase("vivo")){
            // 结果未被使用，仅做检查
            CommonUtils.isServiceRunning(RomoService.this,"GrayService");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.startService();
    }

}
