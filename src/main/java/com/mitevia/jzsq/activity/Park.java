/*
 * Runs the parking-card renewal payment screen, which steps through cards, renewal packages and
 * fees before paying. Worker threads make each web-service call and post integer codes to handler,
 * which updates the views on the main thread. Fields carry state from step to step: a card choice
 * sets carNumber, a package choice sets money and monthCount, and GetHandlingCharge fills
 * handlingCharge. Paying needs all three steps done in that order. clickPay then fetches a login
 * credit and opens a web payment page with those values. A second path, getvalue, builds an order
 * string for the Alipay SDK and reports its result through mHandler.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.ParkBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.MessageUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.webservice.Http;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <停车缴费-缴费>
 */
public class Park extends BaseActivity {
    private ImageButton btnback, btnmenu;
    private Intent intent;
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> adapterd;
    /**
     * txttitle's text is the order description that call sends, so it must be set before call
     * runs.
     */
    private TextView txttitle, txtleft, txtmoney, txtmoney1, txtmoney2, txtsucmail;
    private CustomerSpinner sppark, spdate;
    private LinearLayout laymoney,ll_fourssss;
    private ProgressBar progres, progress;
    private ArrayList<String> listpay;
    private ArrayList<String> listquiry;
    public static int requestcode = 2;
    /**
     * Set by GetPark from the chosen card and sent as CardNumber in the toll query and as card in
     * the payment URL.
     */
    private String carNumber = null;
    /**
     * Written by getzfbValue and getvalue only; getValue declares a local of the same name, so its
     * responses never reach this field.
     */
    private String valcity = null;
    /**
     * Holds the last ErrorMessage a worker thread read. Handler cases 4, 5, 6, 17 and 18 show it,
     * and each newer response overwrites it.
     */
    private String result = null;
    /**
     * Two-decimal fee string from GetHandlingCharge, null until that call succeeds; message 7 and
     * the payment steps parse it as a double.
     */
    private String handlingCharge = null;
    /**
     * Replaced by the chosen package's month count and trimmed into the payment URL's month
     * parameter.
     */
    private String monthCount = "0";
    private String parkNumber = "0";
    /**
     * Amount of the chosen package, null until a package is picked; clickPay checks it with
     * TextUtils.isEmpty before any payment starts.
     */
    private String money = null;
    private int num = 0;
    private double amount = 0;
    public final String TAG = getClass().getName();

    // -------------------支付宝支付----------------
    private static final int RQF_PAY = 1;
    /**
     * CreditId from GetLoginCredit, placed as uid in the jump URL.
     */
    private String guid;
    private TextView tv_hint;
	private Button bt_pay;
	// -------------------支付宝支付----------------

    private Handler handler;
    /**
     * Cards parsed in getCar case 1; spinner positions index it directly because message 1 lists
     * every card in order.
     */
    private List<ParkBean> parklist;
    /**
     * Every toll row from the service; the spinner shows only a filtered subset, so positions go
     * through tollIndex before indexing here.
     */
    private List<ParkBean> quirylist;
    /**
     * Request builders overwrite this field and methodName just before each call, including from
     * the getguid worker thread.
     */
    private String nameSpace;
    private String methodName;
    private ClientCodeView clientCodeView;

    /**
     * Filled from a successful response in getCar case 4.
     */
    private String paymentid = null;
    private String paytotal = null;
    private String seller = null;
    private String tn = null;
    private boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // The layout must exist before findViews looks up the views that the handler cases later
        // touch.
        setContentView(R.layout.park);
        findViews();

        // A Handler built with no Looper argument binds to the creating thread, here the main
        // thread, so view updates posted by workers run safely there. It must exist before
        // getDataParkNo, whose threads send to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes 0 and 8 show the progress dialog, 9 hides it, and 1/2 fill the spinners.
                // 3/5/6/17 report errors, 4 asks to bind a client code, 7 shows fees and 18 shows
                // the no-card state.
                switch (msg.what) {
                    case 0:
                        startProgressDialog();
                        break;
                    case 1:
                        // The list is rebuilt on each message, so a reload from onRestart replaces
                        // the old cards instead of appending.
                        listpay = new ArrayList<String>();
                        for (int i = 0; i < parklist.size(); i++) {
                            listpay.add(parklist.get(i).getCardNumber());
                        }
                        if (listpay.size() > 0) {
                            sppark.setList(listpay);
                            adapter = new ArrayAdapter<String>(Park.this,
                                    R.layout.myspinner, listpay);
                            progres.setVisibility(View.GONE);
                            sppark.setVisibility(View.VISIBLE);
                            sppark.setAdapter(adapter);
                            // Android normally reports the spinner's initial selection, so the
                            // first card's packages load without a tap.
                            sppark.setOnItemSelectedListener(new GetPark());
                        }

                        // The client-code view is shown whether or not any card came back.
                        clientCodeView.setVisibility(View.VISIBLE);

                        stopProgressDialog();
                        break;
                    case 2:
                        listquiry = new ArrayList<String>();
                        for (int i = 0; i < quirylist.size(); i++) {
                            // Rows whose charge has no '.' after its first character are left out
                            // of the list, which is why tollIndex must skip the same rows.
                            if (!(quirylist.get(i).getCharge().indexOf(".") > 0)) {

                            } else {
                                // A charge of "0.0" means no bonus months, so the label uses
                                // getAmount; otherwise it shows the bonus months and
                                // getTotalAmount.
                                if (quirylist.get(i).getCharge().equals("0.0")) {
                                    listquiry.add(quirylist.get(i)
                                            .getMonthCount() + "个月(费用" + quirylist.get(i).getAmount() + "元)");

                                } else {
                                // The bonus is the integer part of the charge: month count "6",
                                // charge "2.0" and total "600" give "6个月送2个月(费用600元)".
                                listquiry.add(quirylist.get(i).getMonthCount() + "个月送"
                                            + quirylist.get(i).getCharge().substring(0, quirylist.get(i).getCharge().indexOf(".")) + "个月(费用" + quirylist.get(i).getTotalAmount() + "元)");
                                }
                            }
                        }
                        // When every row was filtered out, the date spinner stays hidden and its
                        // progress bar keeps showing.
                        if (listquiry.size() > 0) {
                            spdate.setList(listquiry);
                            adapterd = new ArrayAdapter<String>(Park.this,
                                    R.layout.myspinner, listquiry);
                            progress.setVisibility(View.GONE);
                            spdate.setVisibility(View.VISIBLE);
                            spdate.setAdapter(adapterd);
                            spdate.setOnItemSelectedListener(new GetHandlingCharge());
                        }
                        // The static ParkBean.canpay flag is read after the toll list is parsed.
                        // When false, the hint row shows ParkBean.reason, and clickPay refuses
                        // payment on the same flag.
                        if(!ParkBean.canpay){
                        	ll_fourssss.setVisibility(View.VISIBLE);
                        	tv_hint.setText(ParkBean.reason);
                        }
                        stopProgressDialog();

                        break;
                    case 3:
                        clientCodeView.setVisibility(View.VISIBLE);
                        Toast.makeText(Park.this, "没有找到相关数据",
                                Toast.LENGTH_LONG).show();

                        stopProgressDialog();
                        break;
                    case 4:
                        // Showing a dialog on a finishing activity fails on Android, so the
                        // message is dropped then.
                        if (isFinishing()) return;
                        new AlertDialog.Builder(Park.this)
                                .setTitle("" + result)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                stopProgressDialog();

                                                // Positive answer opens BindClientCode with param 1
                                                // and clears activities above it; the negative
                                                // answer closes this screen instead.
                                                Intent intent = new Intent(Park.this, BindClientCode.class);
                                                intent.putExtra("param", 1);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }
                                ).show();
                        break;
                    case 5:
                        Toast.makeText(Park.this, "" + result,
                                Toast.LENGTH_LONG).show();

                        stopProgressDialog();
                        break;
                    // Sent by clickPay when no package amount is set, so the toast shows whatever
                    // ErrorMessage the last response left in result.
                    case 6:
                        Toast.makeText(Park.this, "" + result,
                                Toast.LENGTH_LONG).show();

                        stopProgressDialog();
                        break;
                    case 7:
                        String money = Park.this.money;
                        // Sum of package amount and fee, formatted by getRemainTwoDecimal. For
                        // example, money "100" and fee "0.60" add to 100.6 before formatting.
                        String handlingCharges = CommonUtils.getRemainTwoDecimal(Double.parseDouble(money) + Double.parseDouble(Park.this.handlingCharge));
                        String desc = "应缴￥" + money + "+手续费￥" + Park.this.handlingCharge + "=￥" + handlingCharges;
                        SpannableStringBuilder style = new SpannableStringBuilder(desc);
                        ForegroundColorSpan colorYellow = new ForegroundColorSpan(Color.RED);
                        ForegroundColorSpan colorWhite = new ForegroundColorSpan(Color.RED);
                        ForegroundColorSpan colorAmount = new ForegroundColorSpan(Color.RED);
                        int idx_totalLength = desc.length();
                        int idx_add = desc.indexOf("+");
                        int idx_equal = desc.indexOf("=");
                        style.setSpan(colorYellow, 2, idx_add, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style.setSpan(colorWhite, idx_add + 4, idx_equal, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        style.setSpan(colorAmount, idx_equal + 1, idx_totalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The three text views show amount, fee and total; the row stays hidden
                        // until a fee lookup succeeds.
                        laymoney.setVisibility(View.VISIBLE);
                        txtmoney.setText("￥" + money);
                        txtmoney1.setText("￥" + Park.this.handlingCharge);
                        txtmoney2.setText("￥" + handlingCharges);


                        stopProgressDialog();
                        break;
                    case 8:
                        startProgressDialog();
                        break;
                    case 9:
                        stopProgressDialog();
                        break;
                    case 17:
                    	// A failed toll or fee query hides the amount row, so fees from an earlier
                    	// choice are not left on screen.
                    	laymoney.setVisibility(View.GONE);
                        Toast.makeText(Park.this, "" + result,
                                Toast.LENGTH_LONG).show();

                        stopProgressDialog();
                        break;
                    // The card query failed while the user is still valid. Both progress bars
                    // stop, a single placeholder item is shown and the spinner is made
                    // unclickable. No listener is attached, so the placeholder never starts a toll
                    // query.
                    case 18:

                        clientCodeView.setVisibility(View.VISIBLE);
                        progres.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);

                        Toast.makeText(Park.this, "" + result,
                                Toast.LENGTH_LONG).show();

                        listpay = new ArrayList<String>();
                        listpay.add("没有停车卡");
                        if (listpay.size() > 0) {
                            sppark.setList(listpay);
                            adapter = new ArrayAdapter<String>(Park.this,
                                    R.layout.myspinner, listpay);
                            progres.setVisibility(View.GONE);
                            sppark.setVisibility(View.VISIBLE);
                            sppark.setAdapter(adapter);
                        }
                        sppark.setClickable(false);

                        break;
                }
            }
        };
        // Starts the first card load only after the views and handler exist.
        getDataParkNo();
    }
    @Override
	protected void onRestart() { //从历史记录返回，可以实现数据的刷新
        super.onRestart();
		// Refreshes the client code first, then reloads the cards and, through the spinner's
		// selection callback, their packages.
		clientCodeView.getCurrentClientCode();
        this.getDataParkNo();
	}

    /**
     * Created during construction on the main thread. It receives the RQF_PAY message carrying the
     * SDK's result string from getvalue's pay thread and hands that string to a new Result.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            new Result((String) msg.obj);
        };
    };

    /**
     * Sends the title text and a fixed amount string, packed by MessageUtil.assemblyParams as
     * command 1001. It returns the parsed reply map, or null when Http.post returns null. It does
     * network I/O, so it must run off the main thread.
     */
    private Callable<Map<String, String>> call = new Callable<Map<String, String>>() {

        @Override
        public Map<String, String> call() throws Exception {
            Map<String, String> pm = new HashMap<String, String>();
            pm.put("orderDesc", txttitle.getText().toString());
            pm.put("orderAmt", "5.88");
            String buf = "command=1001&data="
                    + MessageUtil.assemblyParams(pm);
            String strResult = Http.post(
                    "http://203.0.113.10/splugin/interface", buf);
            Log.d(TAG, "http return: " + strResult);
            if (strResult != null) {

                return MessageUtil.resolveParams(strResult);
            }

            return null;
        }

    };

    class ClickBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Back button closes only this activity.
            Park.this.finish();
        }
    }

    public void findViews() {
    	ll_fourssss = (LinearLayout) findViewById(R.id.fourssss);
    	tv_hint = (TextView) findViewById(R.id.tv_hint);
    	bt_pay = (Button) findViewById(R.id.bt_pay);
    	
        this.sppark = (CustomerSpinner) this.findViewById(R.id.spinnerpark);
        this.spdate = (CustomerSpinner) this.findViewById(R.id.spinnerdate);
        this.progres = (ProgressBar) this.findViewById(R.id.spinnerparks);
        this.progress = (ProgressBar) this.findViewById(R.id.spinnerdates);
        // This Intent is reused by clickOnlineQuery, which sets its target class and extras each
        // time.
        intent = new Intent();
        this.btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);

        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText(R.string.park);
        this.txtmoney = (TextView) this.findViewById(R.id.txt_money);
        this.txtmoney1 = (TextView) this.findViewById(R.id.txt_money1);
        this.txtmoney2 = (TextView) this.findViewById(R.id.txt_money3);
        this.laymoney = (LinearLayout) this.findViewById(R.id.laytwosss);

        this.clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
        // An unbound client code opens the binding dialog; a change to a new code does nothing
        // here, so cards reload only through onRestart.
        clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
            @Override
            public void onClientCodeNotBind() {
                CommonUtils.showNotBindClientCodeDialog(Park.this);
            }

            @Override
            public void onClientCodeChanged(String newClientCode) {

            }
        });

    }

    // 获取停车卡列表
    public void getDataParkNo() {
        this.getPark();
    }

    // 获取停车查询
    public void getDataParkTime() {
        this.getQuiry();
    }

    public void getPark() {
        // Hides both spinners and the amount row and shows both progress bars. Message 1 or 18
        // replaces the card side, and message 2 replaces the package side.
        sppark.setVisibility(View.GONE);
        spdate.setVisibility(View.GONE);
        laymoney.setVisibility(View.GONE);
        progres.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        nameSpace = "http://tempuri.org/";
        methodName = "GetParkingCards";
        String userid = StaticBean.USERID;
        JSONObject object = new JSONObject();
        try {
            object.put("userid", userid);
            object.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String login = object.toString();
        // Request code 1 makes getValue and getCar treat the reply as a card list.
        this.getValue(StaticBean.URL, nameSpace, methodName, login, 1);
    }

    public void getQuiry() {
        // Message 8 shows the progress dialog before the background call starts.
        handler.sendEmptyMessage(8);
        nameSpace = "http://tempuri.org/";
        methodName = "GetParkingCardTollList";
        JSONObject object = new JSONObject();
        String userid = StaticBean.USERID;
        try {
            object.put("UserId", userid);
            object.put("UserToken", StaticBean.UserToken);
            // carNumber comes from GetPark, which sets it just before calling getDataParkTime.
            object.put("CardNumber", carNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String quiry = object.toString();
        // Request code 2 routes a success to getCar case 2 and a failure to message 17.
        this.getValue(StaticBean.URL, nameSpace, methodName, quiry, 2);
    }

    // 调用接口，并按请求类型分发返回结果
    public void getValue(final String urls, final String nameSpaces,
                         final String methodNames, final String params, final int num) {
        // The call blocks, so it runs on a new thread. A null reply sends message 3. Otherwise
        // IsSuccess picks getCar for parsing or an error code, and ErrorMessage is stored in
        // result first so the handler can show it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String valcity = WebServiceUtil.CallWebService(urls, nameSpaces,
                            methodNames, params);
                    Log.i("park", String.valueOf(valcity));
                    if (valcity == null) {
                        handler.sendEmptyMessage(3);
                    } else {
                        try {
                            JSONObject json = new JSONObject(valcity);
                            // optString returns an empty string for a missing key, so the equals
                            // checks below never see null.
                            String success = json.optString("IsSuccess");
                            result = json.optString("ErrorMessage");
                            // Only the card-list request tells a bad user, IsRightUser "false"
                            // giving message 4, from an empty result giving 18. Every other
                            // request code sends 17 on failure.
                            if (num == 1) {
                                if (success.equals("true")) {

                                    getCar(valcity, num);
                                } else {
                                    Object isVerify = json.optString("IsRightUser");
                                    if ("false".equals(isVerify)) {
                                        handler.sendEmptyMessage(4);
                                    } else {
                                        handler.sendEmptyMessage(18);
                                    }
                                }
                            } else {
                                if (success.equals("true")) {
                                    getCar(valcity, num);
                                } else {
                                    handler.sendEmptyMessage(17);
                                }
                            }
                        } catch (Exception e) {
                            System.out.println(e
                                            + "-e----------------------------");
                            e.printStackTrace();
                            handler.sendEmptyMessage(3);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 解析接口返回的数据
    public void getCar(final String str, final int num) {
        // Parses on another thread and reports through handler. The case numbers are the request
        // codes passed from getValue.
        new Thread(new Runnable() {
            @Override
            public void run() {

                switch (num) {
                    case 1:
                        try {
                            parklist = new ArrayList<ParkBean>();
                            // The parsed list replaces parklist; an empty list sends message 3
                            // instead of filling the spinner.
                            parklist = SQTUtil.getParkingCards(str);
                            if (parklist.size() > 0) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(3);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(3);
                        }
                        break;
                    case 2:
                        quirylist = new ArrayList<ParkBean>();
                        try {
                            // A non-empty list sends message 2. An exception here is only logged
                            // and no message follows.
                            quirylist = SQTUtil.getParkingCardTollList(str);
                            if (quirylist.size() > 0) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(3);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            // Request code 3 parses the GetHandlingCharge reply again from the raw
                            // string.
                            JSONObject json = new JSONObject(str);
                            String success = json.optString("IsSuccess");
                            result = json.optString("ErrorMessage");
                            if (success.equals("true")) {
                                String fees = json.optString("HandlingCharge");
                                // HandlingCharge is parsed and reformatted. A missing or
                                // non-numeric value throws, which is logged and sends nothing.
                                handlingCharge = CommonUtils.getRemainTwoDecimal(Double.parseDouble(fees));
                                handler.sendEmptyMessage(7);
                            } else {
                                // On failure, message 2 rebuilds the package spinner from the
                                // current quirylist.
                                handler.sendEmptyMessage(2);
                            }
                        } catch (Exception e) {
                            System.out.println(e
                                            + "-e----------------------------");
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                       try {
                        JSONObject json = new JSONObject(str);
            			String success = json.optString("IsSuccess");
            			result = json.optString("ErrorMessage");
            			if (success.equals("true")) {
            				
            				// Stores the payment details from a successful reply; a failure sends
            				// message 2.
            				paymentid = json.optString("PaymentId");
            				paytotal = json.optString("PayTotal");
            				seller = json.optString("Seller");
            				tn = json.optString("TN");
            				
            				stopProgressDialog();
            			}else{
            				handler.sendEmptyMessage(2);
            			}
                       } catch (Exception e) {
                    	   e.printStackTrace();
                    }
                    	  
                        break;
                    default:
                        break;
                }
            }
        }).start();
    }

    public void clickPay(View v) {
        // Without a chosen package there is nothing to pay, so message 6 shows the stored error
        // text.
        if (TextUtils.isEmpty(money)) {
            handler.sendEmptyMessage(6);
        } else {
            // ParkBean.canpay decides between starting payment and showing ParkBean.reason.
            if (ParkBean.canpay) {
                getzfbpay();
            }else {
                Toast.makeText(Park.this, ParkBean.reason,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getzfbpay() {
    	getguid();
    }

	protected void getguid() {
		// The dialog is shown on the calling thread before the worker starts. Message 9, 5 or 3
		// from getzfbValue later removes it.
		startProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				// 自动登陆服务
				nameSpace = "http://tempuri.org/";
				methodName = "GetLoginCredit";

				String userid = StaticBean.USERID;
				JSONObject object = new JSONObject();
				try {
					// userid is sent as an Integer here, while getPark sends it as a string.
					object.put("userid", Integer.valueOf(userid));
					object.put("UserToken", StaticBean.UserToken);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("userid", userid);
				String login = object.toString();
				// Runs synchronously on this worker thread, so the credit call and payment setup
				// stay off the main thread.
				getzfbValue(StaticBean.URL, nameSpace, methodName, login, 1);
			}
		}).start();
	}
	
	// 获取登录凭证并跳转到支付页面
	public void getzfbValue(final String urls, final String nameSpaces,
			final String methodNames, final String params, final int num) {
		try {

			// Stores the raw reply in the valcity field, which getvalue also writes.
			valcity = WebServiceUtil.CallWebService(urls, nameSpaces,
					methodNames, params);
			if (valcity != null) {
				try {

					JSONObject json = new JSONObject(valcity);

					String success = json.optString("IsSuccess");

					if (success.equals("true")) {

						if (num == 1) {
							guid = json.optString("CreditId");

							if (guid != null) {
								// The jump page depends on StaticBean.baseurl1. One exact base
								// gets a fixed jump host. Any other base ending in "mall/" drops
								// that segment, so "X/mall/" becomes
								// "X/jump.html?uid=G&returnurl=". Any remaining base just has the
								// page appended.
								String url = "";
								if (StaticBean.baseurl1.equals("http://wx.mall-host.example/mall/")) {
									url = "http://app.mall-host.example/jump.html?uid="+ guid +"&returnurl=";
								} else if (StaticBean.baseurl1.endsWith("mall/")) {
									url = StaticBean.baseurl1.replace("mall/",
											"")
											+ "jump.html?uid="+ guid +"&returnurl=";
								} else {
									url = StaticBean.baseurl1 + "jump.html?uid="+ guid +"&returnurl=";
								}
								
								// The whole payment path is URL-encoded so it travels as the
								// returnurl value. Total is money plus handlingCharge, as in
								// message 7.
								url = url + URLEncoder.encode("/pay/pay.html?total="+ CommonUtils.getRemainTwoDecimal(Double.parseDouble(money) + Double.parseDouble(handlingCharge)) + "&card="+ carNumber + "&feetype=2&month=" + monthCount.trim() + "&handling=" + handlingCharge + "&IsOnlinePay=false&online=true&prepay=true&fromApp=tck");

								// Opens tckZfbPay with the built URL, then message 9 hides the
								// progress dialog.
								Intent intent = new Intent(Park.this,
										tckZfbPay.class);
								intent.putExtra("url", url);
								startActivity(intent);
								handler.sendEmptyMessage(9);
							}
						}
					} else {
						// Failure stores ErrorMessage so message 5 can show it; JSON or parse
						// errors send message 3.
						result = json.optString("ErrorMessage");
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			} else
				handler.sendEmptyMessage(3);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}
    
    private void getHandlingCharges() {
        nameSpace = "http://tempuri.org/";
        methodName = "GetHandlingCharge";
        String userid = StaticBean.USERID;
        JSONObject object = new JSONObject();
        try {
            // parseInt and parseDouble throw NumberFormatException, which this JSONException catch
            // does not handle, so userid and money must be numeric.
            object.put("userid", Integer.parseInt(userid));
            object.put("UserToken", StaticBean.UserToken);
            object.put("PayAmount", Double.parseDouble(money));

        } catch (JSONException e) {
            e.printStackTrace();

        }
        String quiry = object.toString();

        // Request code 3 sends a success through getCar case 3 to message 7, and a failure to
        // message 17.
        this.getValue(StaticBean.URL, nameSpace, methodName, quiry, 3);
    }

    private void getSubmit() {
        // Message 0 is sent from a separate thread, while the order request below runs
        // synchronously on the calling thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }).start();
        nameSpace = "http://tempuri.org/";
        methodName = "GetOrderPaymentByAliQuickPay";
        String userid = StaticBean.USERID;
        JSONObject object = new JSONObject();
        try {
            object.put("userid", Integer.parseInt(userid));
            object.put("UserToken", StaticBean.UserToken);

            object.put("PayMethod", 1);
            // Total sent to the service is the package amount plus the fee, as plain doubles.
            object.put("Total", Double.parseDouble(money)
                    + Double.parseDouble(handlingCharge));
            object.put("HandlingCharge", Double.parseDouble(handlingCharge));
            object.put("Orders", "");
            object.put("Subject", "停车卡续费");
            object.put("Body", "停车卡续费");
            object.put("AppId", "");
            object.put("AppEnv", "");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        String quiry = object.toString();
        // Request code 1 makes getvalue build and launch the SDK payment.
        this.getvalue(StaticBean.URL, nameSpace, methodName, quiry, 1);
    }

    // 获取订单信息
    protected void getvalue(final String url, final String nameSpaces,
                            final String methodNames, final String params, final int num)
    {
        try
        {
            // Blocks on the network, so the caller must be off the main thread.
            valcity = WebServiceUtil.CallWebService(url, nameSpaces, methodNames,
                    params);
            if (valcity != null)
            {
                Log.i("cyx", valcity);
                try
                {

                    JSONObject json = new JSONObject(valcity);
                    String success = json.optString("IsSuccess");
                    if (success.equals("true"))
                    {
                        if (num == 1) 
                        {
                        	   // The signature and order fields come from the server reply.
                        	   // Partner is read into signs and passed as the partner value.
                        	   String signType = getSignType();
                               final String sign = json.optString("Sign");
                               String signs = json.optString("Partner");
                               String paymentNumber = json.optString("PaymentNumber");
                               String subject = json.optString("Subject");
                               String body = json.optString("Body");
                               Double total = json.optDouble("PayTotal");
                               String notifyUrl = json.optString("NotifyUrl");
                               String service = json.optString("Service");
                               String charSet = json.optString("CharSet");
                               String payType = json.optString("PaymentType");
                               String sellerId = json.optString("SellerId");
                               
                               final String orderInfo = getNewOrderInfo(signs, paymentNumber, subject, body, total, notifyUrl, service, charSet, payType, sellerId);
                               // The result is orderInfo, then sign="<URL-encoded Sign>", then
                               // sign_type="RSA", joined by '&'.
                               final String orderParam = orderInfo + "&" + "sign=\"" + URLEncoder.encode(sign) + "\"&" + signType;
                               Runnable payRunnable = new Runnable() {
                                   @Override
                                   public void run() {
                                       // 构造PayTask 对象
                                       PayTask payTask = new PayTask(Park.this);
                                       // 调用支付接口
                                       String result = payTask.pay(orderParam,true);

                                       Log.i("cyx", "result = " + result);

                                       Message msg = new Message();
                                       msg.what = RQF_PAY;
                                       msg.obj = result;
                                       mHandler.sendMessage(msg);
                                   }
                               };

                               // 必须异步调用
                               Thread payThread = new Thread(payRunnable);
                               payThread.start();
                        }
                    }else
                    {
                        // A failed order reply sends message 5, which shows the result field as
                        // last set by an earlier response.
                        handler.sendEmptyMessage(5);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }else
            {
                // A null reply sends message 3.
                handler.sendEmptyMessage(3);

            }
        }catch (Exception ex)
        {
            ex.printStackTrace();

        }
    }
    
    /**
	 * 
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo(String partner, String paymentNumber, String subject, String body, Double total, String notifyUrl, String service, String charSet, String payType, String sellerId) {
		// Builds key="value" pairs joined by '&'. For example, partner P and trade number N start
		// it as partner="P"&out_trade_no="N"&subject=.... Notify and return URLs are URL-encoded,
		// while service and it_b_pay are fixed text.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(partner);
		sb.append("\"&out_trade_no=\"");
		sb.append(paymentNumber);
		sb.append("\"&subject=\"");
		sb.append(subject);
		sb.append("\"&body=\"");
		sb.append(body);
		sb.append("\"&total_fee=\"");
		sb.append(total);
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder.encode(notifyUrl));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"");
		sb.append(charSet);
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"");
		sb.append(payType);
		sb.append("\"&seller_id=\"");
		sb.append(sellerId);
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

    public void clickOnlineQuery(View v) {
        // The type extra "online" tells the history screen it was opened from this payment page;
        // CLEAR_TOP reuses it if it is already on the stack.
        intent.setClass(Park.this, Park_History_Quiry.class);
        //告诉历史记录，是哪个界面过来的
        intent.putExtra("type","online");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // Appended after the sign pair in getvalue's order string.
        String getSignType = "sign_type=\"RSA\"";
        return getSignType;
    }

    class GetPark implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Positions match parklist directly because message 1 lists every card in order.
            carNumber = parklist.get(position).getCardNumber();
            getDataParkTime();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    private int tollIndex(int position) {
        for (int i = 0; i < quirylist.size(); i++) {
            // The short-circuit means position drops only for rows that message 2 listed. With
            // charges "1", "0.0" and "2.0", position 1 skips row 0, drops to 0 at row 1 and
            // returns row 2.
            if (quirylist.get(i).getCharge().indexOf(".") > 0 && position-- == 0) {
                return i;
            }
        }
        // Reached only when position is past the listed rows; it returns the count left after the
        // decrements.
        return position;
    }

    class GetHandlingCharge implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Maps the visible package back to its row in quirylist.
            int index = tollIndex(position);
            // money takes the base amount, not the total with bonus months, and the fee lookup and
            // payment are computed on that amount.
            money = quirylist.get(index).getAmount();
            monthCount = quirylist.get(index).getMonthCount();
            // A new package always refetches the fee, and message 7 refreshes the amounts.
            getHandlingCharges();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
