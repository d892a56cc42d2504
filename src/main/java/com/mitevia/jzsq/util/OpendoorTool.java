/*
 * Keeps one shared instance, created on the first getIntance call, which collects received text in
 * mData. When its DataAcceptTimer finishes, any collected text is passed to
 * OrderUtil.checkAndGetData and a new buffer is started.
 */
package com.mitevia.jzsq.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.mitevia.jzsq.activity.opendoor.OpenDoorAnimatorPopWindow;
import com.mitevia.jzsq.activity.opendoor.OpenDoorPswPopWindow;
import com.mitevia.jzsq.bean.DoorsAuthPoolBean;

import java.util.List;

public class OpendoorTool {
    private StringBuilder mData;

    /**
     * Both arguments are 1000 ms, so onFinish runs about one second after start() is called.
     */
    private DataAcceptTimer mDataAcceptTimer = new DataAcceptTimer(1000, 1000);
    private BleReplyTimer mBleReplyTimer;
    private List<DoorsAuthPoolBean.AuthPoolListBean> authPoolList;
    private OpendoorTool() {
        mData = new StringBuilder();
    }
    private static OpendoorTool mInstance;
    public static OpendoorTool getIntance(){
        if (mInstance == null){
            mInstance = new OpendoorTool();
        }
        return mInstance;
    }

    private Context mContext;
    private OpenDoorAnimatorPopWindow popWindow;
    private OpenDoorPswPopWindow pswPopWindow;
    private View dialogParentView;
    /**
     * An inner, non-static class, so it reads and replaces the enclosing instance's mData.
     */
    class DataAcceptTimer extends CountDownTimer {

        public DataAcceptTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Only non-empty text is handed over. Replacing mData with a new builder starts the
            // next batch empty.
            if (!TextUtils.isEmpty(mData.toString())) {
                OrderUtil.checkAndGetData(mData.toString());
                mData = new StringBuilder();
            }
        }
    }

    class BleReplyTimer extends CountDownTimer {

        public BleReplyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

        }
    }
}
