/*
 * Shows the details of one electronic invoice. On setup it reads the invoice id and parking lot
 * name from the launching Intent, sends a JSON request with the user id, token and that id to a
 * web service on a background thread, and handles the reply on the main thread through handler.
 * parseInfo fills the header views and adds one inflated row per payment record to
 * lyInvoiceHisInfo. When the reply carries a non-empty link, tapping lyLookPDF starts a second
 * thread that downloads that file to external storage, opens it with a PDF viewer and reports back
 * through mhandler. urlpath is the state that parseInfo and the download share.
 */
package com.mitevia.jzsq.activity.park;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.CarInvoiceBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 开票详情
 */
public class ParkInvoiceHisInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = ParkInvoiceHisInfoActivity.class.getSimpleName();
    private ProgressDialog dialog;
    private RelativeLayout lyLookPDF;

    /**
     * 标题
     */
    private TextView tvTitle;
    /**
     * 返回
     */
    private ImageButton ibBack;

    private String nameSpace;
    private String methodName;
    private CustomProgressDialog progressDialog;
    private LinearLayout lyInvoiceHisInfo;
    /**
     * Invoice id sent as ElectId. initViewAndSetListener reads it from the Intent extra "ID", and
     * it stays 0 when that extra is absent.
     */
    private int ID = 0;
    private TextView tvStatus;
    private TextView tvWtime;
    private TextView tvEmail;
    private TextView tvTaitou;
    private TextView tvNeirong;
    private TextView tvJiner;
    private TextView tvSTime;
    private TextView tvParkName;
    private TextView tvInfoTital;
    private String ParkingLot = "";
    /**
     * Set from LinkAddress by parseInfo and read by the download thread. It stays empty until a
     * reply is parsed, and while it is empty the PDF row gets no click listener.
     */
    private String urlpath = "";
    /**
     * handler receives web-service results for getInfo. mhandler receives download outcomes and is
     * replaced on every loadPDF call.
     */
    private Handler handler,mhandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {

        // Views must be bound and the Intent extras read before getInfo runs, because the request
        // uses ID and parseInfo writes into those views.
        this.setContentView(R.layout.jz_list_park_invoicehis_info);
        initViewAndSetListener();
        dialog = new ProgressDialog(this);
        // Created before getInfo so the worker thread has a target. Every message first dismisses
        // the spinner that getInfo started. Message 105 carries the reply JSON string for
        // parseInfo, 107 carries text shown as a toast, and 103 shows a fixed toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopProgressDialog();
                switch (msg.what) {
                    case 103:
                        ToastUtil.toastShort(ParkInvoiceHisInfoActivity.this, "没有进行住户认证");
                        break;
                    case 105:
                        String select_result = (String) msg.obj;
                        parseInfo(select_result);
                        break;
                    case 107:
                        ToastUtil.toastShort(ParkInvoiceHisInfoActivity.this, msg.obj + "");
                        break;
                }
            }
        };
        getInfo();
    }


    /**
     * 初始化对话框
     */
    public void inidialog() {
        // The title and message set here are replaced by the later setTitle and setMessage calls,
        // so the dialog displays only the second pair.
        dialog.setTitle("正在联网下载数据...");
        dialog.setMessage("请稍后...");
        //设置进度条风格，风格为水平进度条
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("提示");
        dialog.setMessage("正在下载数据，请稍等....");
        dialog.setProgress(0);
        //设置进度条是否为不明确
        dialog.setIndeterminate(false);
        //设置ProgressDialog 是否可以按退回按键取消
        dialog.setCancelable(true);
        // 让ProgressDialog显示
        dialog.show();
    }

    /**
     * 加载PDF
     */
    public void loadPDF() {
        // Shows the spinner, then builds mhandler before starting the thread, because the thread
        // posts to mhandler and would find no handler if the order were reversed.
        startProgressDialog();

        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopProgressDialog();
                switch (msg.what) {
                    // Arrives after every download attempt, successful or not. It resets the
                    // horizontal dialog so that a later download starts from zero.
                    case 0:
                        if (dialog != null) {
                            dialog.cancel();
                            dialog.setProgress(0);
                        }
                        break;
                    case 1:
                        ToastUtil.toastShort(ParkInvoiceHisInfoActivity.this, "文件加载失败！");
                        break;
                }
            }
        };
        new loadDataThreah().start();
    }

    class loadDataThreah extends Thread {
        @Override
        public void run() {
            try {
                // showPDF runs on this worker thread. Any exception it throws, such as a malformed
                // URL, is printed and reported with message 1, and the 0 message still follows.
                showPDF(urlpath);
            } catch (Exception e) {
                e.printStackTrace();
                mhandler.sendEmptyMessage(1);
            }
            // Runs after the try whatever its outcome, so stopProgressDialog always runs, even
            // when message 1 was sent first.
            mhandler.sendEmptyMessage(0);
        }

    }

    /**
     * * 显示 PDF 文档
     *
     * @throws Exception
     */
    public void showPDF(String url2) throws Exception {
        // new URL runs outside the inner try, so a malformed address propagates to
        // loadDataThreah.run instead of being handled here.
        URL url = new URL(url2);
        // The file name is fixed, so each download overwrites the previous file at the same path.
        String fileName = createDir("电子发票.pdf");

        int readedBytes = 0;
        int count = 0;
        byte buf[] = new byte[8192];
        long timeStart = System.currentTimeMillis();
        HttpURLConnection huc = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // The connection is opened only to read the Content-Length header. The bytes
            // themselves come from a separate url.openStream() call.
            huc = (HttpURLConnection) url.openConnection();
            int length = huc.getContentLength();
            bis = new BufferedInputStream(url.openStream());
            bos = new BufferedOutputStream(new FileOutputStream(fileName));
            while ((readedBytes = bis.read(buf)) > -1) {
                bos.write(buf, 0, readedBytes);
                count += readedBytes;
                // Percentage of bytes received so far. For example, after 16384 of 65536 bytes, v
                // is 25.0 and the bar is set to 25.
                double v = count / (double) length * 100;
                if (dialog != null) {
                    dialog.setProgress((int) (Math.floor(v)));
                }
                // Bytes divided by elapsed milliseconds, which is roughly kilobytes per second.
                // For example, 81920 bytes after 40 ms gives 2048.
                long speed = count / (System.currentTimeMillis() - timeStart);
                System.out.println("Download: " + count + " byte(s)    avg speed: " + speed + "  (kb/s)");
            }
            // Flushed and closed before the viewer is launched, so the file is complete on disk.
            // closeQuietly in finally closes the streams again, which covers the paths that throw
            // before this point.
            bos.flush();
            bos.close();
            // Uri.parse(...).toString() hands back the same path string, and getPdfFileIntent then
            // turns it into a file URI.
            Intent intent = getPdfFileIntent(Uri.parse(fileName).toString());
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
            mhandler.sendEmptyMessage(1);
        } finally {
            CommonUtils.closeQuietly(bos);
            CommonUtils.closeQuietly(bis);
            if (huc != null) {
                huc.disconnect();
            }
        }
    }

    /**
     * create a directory under the sdcard,then create the PDF file ,返回 PDF 的 文件 路径
     */
    private String createDir(String name) {
        // 获取 sdcard 目录 的 路径
        String path = Environment.getExternalStorageDirectory().getPath();
        // 绑定 上 自己 的 文件 夹
        String dir = path + "/MyMobileDownlod";
        // mkdirs also creates any missing parent folders. Only the path is returned; the file
        // itself is created later, when FileOutputStream opens it.
        File pdfFile = new File(dir);
        if (!pdfFile.exists()) {
            pdfFile.mkdirs();
        }
        return dir + "/" + name;
    }


    /**
     * 获取 PDF 文件 的Intent
     */
    public Intent getPdfFileIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Here url is a filesystem path, not a web address. Uri.fromFile turns it into a file URI
        // typed application/pdf, so the system can choose a PDF viewer. FLAG_ACTIVITY_NEW_TASK
        // lets the viewer start in its own task.
        Uri uri = Uri.fromFile(new File(url));
        intent.setDataAndType(uri, "application/pdf");
        return intent;
    }

    /**
     * 获取开票详细（费用列表）
     */
    private void getInfo() {
        // When offline, no spinner or request is started; only a toast is shown.
        if (CommonUtils.isNetworkAvailable(this)) {
            startProgressDialog();
            JSONObject object = new JSONObject();
            try {
                // UserId is sent as a number parsed from the stored string, and ElectId is the
                // invoice id taken from the Intent.
                object.put("UserId", Integer.parseInt(StaticBean.USERID));
                object.put("UserToken", StaticBean.UserToken);
                object.put("ElectId", ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String strEntity = object.toString();
            // nameSpace and methodName are fields that the worker thread reads, so they are set
            // just before it starts.
            nameSpace = "http://tempuri.org/";
            methodName = "GetElectroniceRecordById";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
                }
            }).start();
        } else {
            ToastUtil.toastShort(ParkInvoiceHisInfoActivity.this, "没有连接网络");
        }
    }

    private void parseInfo(String select_result) {
        // The beans are kept only so the summary line can count them; the rows on screen are built
        // alongside them.
        List<CarInvoiceBean> list = new ArrayList<>();
        JSONObject object;
        try {
            object = new JSONObject(select_result);
            // getJSONArray throws when PaymentList is missing, which jumps to the catch and leaves
            // the header fields unset. Rows added before any failure stay on screen.
            JSONArray results = object.getJSONArray("PaymentList");
            for (int i = 0; i < results.length(); i++) {
                JSONObject itemobj = results.getJSONObject(i);
                CarInvoiceBean item = new CarInvoiceBean();
                item.setCarId(itemobj.optInt("id"));
                item.setPayAmount(itemobj.optDouble("amount"));
                item.setPayType(itemobj.optInt("fromtype"));
                item.setPayDate(itemobj.optString("paytime"));
                item.setCarNum(itemobj.optString("carno"));
                item.setCardNo(itemobj.optString("cardno"));
                item.setCarParkingLot(itemobj.optString("parkname"));
                item.setCarInDate(itemobj.optString("intime"));
                item.setCarOutDate(itemobj.optString("outtime"));
                item.setIsOut(itemobj.optBoolean("IsOut"));
                item.setIsVisit(itemobj.optBoolean("IsVisit"));
                list.add(item);


                View item_view = LayoutInflater.from(this).inflate(R.layout.jz_item_park_fee_record, null);
                RelativeLayout rydelect = (RelativeLayout) item_view.findViewById(R.id.rydelect);
                // The rydelect area is hidden on every row in this screen.
                rydelect.setVisibility(View.GONE);
                TextView tvParkingLot = (TextView) item_view.findViewById(R.id.tvParkingLot);//缴费地址
                TextView tvFeeType = (TextView) item_view.findViewById(R.id.tvFeeType);//缴费类型
                TextView tvCarInDate = (TextView) item_view.findViewById(R.id.tvCarInDate);//进场时间
                TextView tvCarOutDate = (TextView) item_view.findViewById(R.id.tvCarOutDate);//出场时间
                // fromtype 1 shows the entry time, exit time and lot. fromtype 2 shows the plate,
                // payment time and card number. For any other value these three texts keep their
                // layout defaults, but the amount below is still set.
                if (item.getPayType() == 0x01) {
                    tvFeeType.setText("缴停车费");
                    tvCarInDate.setText("进场时间：" + item.getCarInDate());
                    tvCarOutDate.setText("出场时间：" + item.getCarOutDate());
                    tvParkingLot.setText(item.getCarParkingLot());
                } else if (item.getPayType() == 0x02) {
                    tvFeeType.setText("月卡续费");
                    tvCarInDate.setText("车  牌  号：" + item.getCarNum());
                    tvCarOutDate.setText("缴费时间：" + item.getPayDate());
                    tvParkingLot.setText("月卡卡号：" + item.getCardNo());
                }
                TextView tvFeeNum = (TextView) item_view.findViewById(R.id.tvFeeNum);
                tvFeeNum.setText(item.getPayAmount() + "元");
                lyInvoiceHisInfo.addView(item_view);
            }
            // State 0, 1 and 2 map to applying, issued and failed. Any other value leaves tvStatus
            // unchanged.
            if (object.optInt("State") == 0) {
                tvStatus.setText("电子发票正在申请中");
            } else if (object.optInt("State") == 1) {
                tvStatus.setText("电子发票已开具");
            } else if (object.optInt("State") == 2) {
                tvStatus.setText("电子发票开票失败");
            }
            tvWtime.setText(object.optString("ElectTime"));
            tvEmail.setText("电子邮箱：" + object.optString("Email"));
            tvTaitou.setText(object.optString("Title") + "");
            tvNeirong.setText(object.optString("Content") + "");
            tvJiner.setText(object.optString("Amount") + "元");
            tvSTime.setText("申请时间：" + object.optString("CreateTime"));
            tvParkName.setText(ParkingLot + "");
            // For example, three payment records give "1 张发票  3  条消费记录".
            tvInfoTital.setText("1 张发票  " + list.size() + "  条消费记录");
            // optString gives "" when LinkAddress is absent, so no listener is attached and
            // tapping lyLookPDF does nothing.
            urlpath = object.optString("LinkAddress");
            if (!"".equals(urlpath)) {
                lyLookPDF.setOnClickListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.toastShort(ParkInvoiceHisInfoActivity.this, "数据解析失败");
        }

    }

    /**
     * 初始化组件
     */
    private void initViewAndSetListener() {
        /**
         * 返回按钮
         */
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("开票详情");
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvWtime = (TextView) findViewById(R.id.tvWtime);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvTaitou = (TextView) findViewById(R.id.tvTaitou);
        tvNeirong = (TextView) findViewById(R.id.tvNeirong);
        tvJiner = (TextView) findViewById(R.id.tvJiner);
        tvSTime = (TextView) findViewById(R.id.tvSTime);
        tvParkName = (TextView) findViewById(R.id.tvParkName);
        tvInfoTital = (TextView) findViewById(R.id.tvInfoTital);
        lyInvoiceHisInfo = (LinearLayout) findViewById(R.id.lyInvoiceHisInfo);
        lyLookPDF = (RelativeLayout) findViewById(R.id.lyLookPDF);
        ID = getIntent().getIntExtra("ID", 0);
        ParkingLot = getIntent().getStringExtra("ParkingLot");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The lyLookPDF case is reached only after parseInfo has attached this listener to
            // that row.
            case R.id.ibBack:
                this.finish();
                break;
            case R.id.lyLookPDF:
                loadPDF();
                break;
        }
    }
}
