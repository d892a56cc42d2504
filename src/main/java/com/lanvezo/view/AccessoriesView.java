/*
 * Shows a list of attachments in a white, scrollbar-free ListView and opens or downloads the one
 * the user taps. bind hands the list to an inner adapter, and each row carries its Accessory as
 * the view tag, which the item-click listener reads back after a storage-access check. Items with
 * a URL are opened from that URL. Others are opened from a cached file under CommonUtils.savePath,
 * or fetched by downloadFile on a worker thread. The worker posts its result to handler, which
 * closes the progress dialog and then either writes the returned data or shows the error text.
 */
package com.lanvezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonDialog;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.permission.JeezPermission;
import com.mitevia.jzsq.util.permission.PermissionListener;
import com.mitevia.jzsq.util.permission.PermissionsUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.umeng.umzid.R;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessoriesView extends LinearLayout {

    private ListView mListView;
    private Context mContext;
    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so a
     * non-null value means a dialog exists that has not yet been dismissed.
     */
    private CustomProgressDialog progressDialog;

    public AccessoriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        mListView = new ListView(mContext);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(downloadClick);
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AccessoriesView.this.addView(mListView);
    }

    private Activity ACactivity;


    private AdapterView.OnItemClickListener downloadClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            try {
                // On API 30 and above without all-files access, a dialog is shown whose right
                // button opens the system screen for that access. The tap ends there, so the user
                // must tap the item again after granting it.
                if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                    CommonDialog dailog = new CommonDialog(mContext, "请允许" + getResources().getString(R.string.app_name) + "所有文件访问权限，并勾选，否则该功能将无法正常使用", "取消", "设置") {
                        @Override
                        public void onBtnRightClick() {
                            dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void onBtnLeftClick() {
                            dismiss();
                        }
                    };
                    dailog.show();
                    return;
                }

                // Below API 30, or once all-files access is held, storage permissions are
                // requested too. The listener's callbacks are empty, so the answer changes nothing
                // in this method, and the code below runs right after the request returns.
                PermissionsUtil.TipInfo tipInfo = new PermissionsUtil.TipInfo(
                        "添加图片和查看图片功能需要存储卡权限。\n \n 请点击 \"设置\"-\"权限\"-打开所需权限。",
                        "添加图片和查看图片功能需要存储卡权限，没有授权将无法使用。");
                PermissionListener permissionListener = new PermissionListener() {
                    @Override
                    public void permissionGranted(String[] permission) {
                    }

                    @Override
                    public void permissionDenied(String[] permission) {
                    }
                };

                PermissionsUtil.requestPermission(mContext, permissionListener, JeezPermission.storagePermissions, true, tipInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getView stores each row's Accessory as the row's tag, which is how the tapped item
            // is found here.
            Accessory accessory = (Accessory) view.getTag();
            if (!TextUtils.isEmpty(accessory.getFileUrl())) {
                String fileUrl = accessory.getFileUrl();
                String type=".jpg";
                // The extension is everything from the last dot of the file name onward, for
                // example ".pdf" from "a/b.pdf?x=1"; a name with no dot gets ".jpg".
                String fileName = fileUrl;
                if (fileName.indexOf("?")>-1){
                    fileName = fileName.substring(0, fileName.indexOf("?"));
                }
                fileName = fileName.substring(fileName.lastIndexOf("/")+1);
                if (fileName.lastIndexOf(".")>-1){
                    type = fileName.substring(fileName.lastIndexOf("."),fileName.length());
                }
                CommonUtils.openDownload(fileUrl, mContext, type);
            } else {
                // Without a URL, the local name joins user ID, file ID and update time, so a newer
                // server version gets a new name and is not served from an old copy. For example,
                // user "u1", ID 7, time "t" and type "pdf" give savePath + "u17t.pdf".
                String fileId = StaticBean.USERID + String.valueOf(accessory.getFileID()) + accessory.getUpdateTime();
                String fileType = "." + accessory.getFileType();
                String path = CommonUtils.savePath + fileId + fileType;
                File file = new File(path);
                // A file already saved under that name is opened directly; otherwise it is fetched
                // from the server.
                if (file.exists()) {
                    CommonUtils.openDownload(path, mContext, fileType);
                } else {
                    downloadFile(accessory);
                }
            }
        }
    };

    /**
     * Created without a looper argument, so it handles messages on the thread that constructed the
     * view. downloadFile's worker uses it to get back to that thread before touching the dialog or
     * showing a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 carries the Accessory with its fileData filled in. The base name is built
                // from the same parts as the cache path checked in onItemClick.
                case 0: {
                    if (msg.obj != null) {
                        stopProgressDialog();
                        try {
                            Accessory accessory = (Accessory) msg.obj;
                            String fName = StaticBean.USERID + String.valueOf(accessory.getFileID()) + accessory.getUpdateTime();
                            String fileType = accessory.getFileType();
                            CommonUtils.donwLoadByBase64(accessory.getFileData(), fName, fileType, mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                // what 1 carries an error text; the dialog is closed even when the text is null.
                case 1: {
                    stopProgressDialog();
                    if (msg.obj != null) {
                        String s = (String) msg.obj;
                        Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    };

    public void bindActivty(Activity activity) {
        ACactivity = activity;
    }


    /**
     * Keeps the list passed to bind as it is; row count and items are read straight from it.
     */
    private class AccessoriesViewAdapter extends BaseAdapter {
        private List<Accessory> mList = null;

        public AccessoriesViewAdapter(List<Accessory> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return this.mList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new row is inflated only when no old one is given, and the
            // texts and tag are set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(com.lanvezo.activity.R.layout.accessories_view, null);
            }


            Accessory p = this.mList.get(position);
            ImageView iv = convertView.findViewById(com.lanvezo.activity.R.id.iv_file);
            TextView Tvname = convertView.findViewById(com.lanvezo.activity.R.id.tv_fileName);
            TextView Tvsize = convertView.findViewById(com.lanvezo.activity.R.id.tv_fileSize);
            TextView line = convertView.findViewById(com.lanvezo.activity.R.id.tv_line);

            Tvname.setText(p.getFileName());
            Tvname.setTextColor(Color.parseColor("#282828"));
            // The size is shown as the raw value plus "k", so 120 gives "120k".
            Tvsize.setText(p.getFileSize() + "k");
            Tvsize.setTextColor(Color.parseColor("#787878"));

            if (!TextUtils.isEmpty(p.getFileType())) {
                String fileType = p.getFileType().toLowerCase();
            }

            // The divider line is hidden on the last row, e.g. position 2 when there are 3 items.
            if (position == mList.size() - 1) {
                line.setVisibility(GONE);
            }
            convertView.setTag(p);
            return convertView;
        }

    }

    /**
     * 传入后台数据
     */
    public void bind(List<Accessory> articleBeanList) throws Exception {
        // A null or empty list is refused with an exception before any adapter is set, so the list
        // keeps its previous content.
        if (articleBeanList == null || articleBeanList.size() == 0) {
            throw new Exception("附件列表不能为空");
        }

        AccessoriesViewAdapter adapter = new AccessoriesViewAdapter(articleBeanList);

        mListView.setAdapter(adapter);
        // Called only after setAdapter, so the list already holds the new adapter when its height
        // is set.
        CommonUtils.setListViewHeight(mListView);

    }


    /**
     * The web service call runs on a new thread and the result goes back through the handler. A
     * null or unreadable result sends an error text.
     */
    private void downloadFile(final Accessory accessory) {
        // The dialog is shown on the calling thread before the worker starts, and handler closes
        // it when a message arrives.
        startProgressDialog("正在下载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userid = StaticBean.USERID;

                    // The request body is a JSON string with userid, UserToken and fileID. A
                    // JSONException here is only printed, and the call goes on with whatever keys
                    // were set.
                    JSONObject parm = new JSONObject();
                    try {
                        parm.put("userid", userid);
                        parm.put("UserToken", StaticBean.UserToken);
                        parm.put("fileID", accessory.getFileID());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    Log.i("userid", userid);
                    Log.i("fileid", String.valueOf(accessory.getFileID()));
                    String parmter = parm.toString();

                    String URL = StaticBean.URL;
                    String SANAME = "DownLoadFile";
                    String NAMESPACE = "http://tempuri.org/";
                    String result = WebServiceUtil.CallWebService(URL, NAMESPACE, SANAME, parmter.toString());

                    if (result != null) {
                        Log.i("filedata", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optString gives "" for a missing key. A reply without IsSuccess
                            // therefore takes the error branch, and one without ErrorMessage sends
                            // an empty but non-null text that case 1 still shows.
                            String isSuccess = jsonObject.optString("IsSuccess");
                            String ErrorMessage = jsonObject.optString("ErrorMessage");
                            // Only the exact string "true" counts as success.
                            if (isSuccess.equals("true")) {
                                //获取返回值
                                String filedata = jsonObject.optString("fileData");
                                accessory.setFileData(filedata);
                                Message msg = handler.obtainMessage();
                                msg.what = 0;
                                msg.obj = accessory;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = ErrorMessage;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            System.out.println(e + "-e----------------------------");
                            e.printStackTrace();
                            handler.obtainMessage(1, "下载失败").sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(1, "下载失败").sendToTarget();
                    }

                } catch (Exception e) {
                    // An exception that reaches this catch sends no message, so nothing closes the
                    // progress dialog.
                    e.printStackTrace();
                }


            }
        }).start();

    }


    private void startProgressDialog(String mag) {
        // The message is set only when a dialog is created. Since stopProgressDialog clears the
        // field, each download after a finished one gets a fresh dialog with the new text.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setMessage(mag);
        }
        progressDialog.show();
    }

    /**
     * 停止进度条
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
