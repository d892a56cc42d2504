/*
 * Lets a user rate a finished service on three star bars with optional text, or shows a stored
 * rating read-only. The launching intent picks the mode and the record type: 402 comes with an
 * ApplyBean and 401 with a ComplaintBean, both under the same extra key. Submitting first
 * validates the bars and the text. A background thread then builds a JSON body and calls
 * WebServiceUtil, whose reply reaches the handler created in setUpViewAndData; that handler closes
 * the progress dialog and finishes on codes 100 and 107. Two inverse mapping methods convert
 * between star counts and server values.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.ApplyBean;
import com.mitevia.jzsq.bean.ComplaintBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: EvaluateServerActivity
 */
public class EvaluateServerActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = EvaluateServerActivity.class.getSimpleName();
    /**
     * A value equal to "查看评价" switches to view-only mode; any other value, null included, leaves
     * the form editable.
     */
    private String EvaluateOption;// 服务评价操作：查看评价   评价服务
    /**
     * Is -1 when the extra is absent, and in that case neither bean is read.
     */
    private int EvaluateType;// 评价类型：401 投诉评价    402 申请单评价
    private ApplyBean apply;
    private ComplaintBean complaint;

    private ImageButton ibBack;
    private TextView tvTitle;

    private View laySubmit;//submit

    private TextView tv_rbServiceAttitude;//服务态度
    private TextView tv_rbServiceEfficient;//服务效率
    private TextView tv_rbServiceQuality;//服务质量
    private RatingBar rbServiceAttitude;
    private RatingBar rbServiceEfficient;
    private RatingBar rbServiceQuality;

    private EditText etEvaluateContent;

    private CustomProgressDialog progressDialog;
    private Handler handler;
    /**
     * These two fields are written on the submit thread just before the web call.
     */
    private String nameSpace;
    private String methodName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_evaluateserver);
        EvaluateOption = getIntent().getStringExtra("evaluate_option");
        EvaluateType = getIntent().getIntExtra("EvaluateType", -1);
        // Both types read the same "EvaluateBean" extra, so the object sent by the caller must
        // match the type code for the cast to succeed.
        if (EvaluateType == 402) {
            apply = (ApplyBean) getIntent().getSerializableExtra("EvaluateBean");
        } else if (EvaluateType == 401) {
            complaint = (ComplaintBean) getIntent().getSerializableExtra("EvaluateBean");
        }
        initViewAndSetListener();
        // Every reply closes the progress dialog first; a code other than 100 or 107 leaves the
        // screen open with the entered ratings intact.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopProgressDialog();
                switch (msg.what) {
                    case 100:
                        ToastUtil.toastShort(EvaluateServerActivity.this, "评价成功");
                        // RESULT_OK lets the caller tell this success path from the 107 branch,
                        // which finishes without setting a result.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 107:
                        // The server message is shown by string concatenation, so a null obj is
                        // displayed as "null".
                        ToastUtil.toastShort(EvaluateServerActivity.this, msg.obj + "");
                        finish();
                        break;

                }

            }
        };
    }

    private void initViewAndSetListener() {
        ibBack = (ImageButton) findViewById(R.id.top_img_back);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.txtname);
        tvTitle.setText("服务评价");

        tv_rbServiceAttitude = (TextView) findViewById(R.id.tv_rbServiceAttitude);
        tv_rbServiceEfficient = (TextView) findViewById(R.id.tv_rbServiceEfficient);
        tv_rbServiceQuality = (TextView) findViewById(R.id.tv_rbServiceQuality);

        rbServiceAttitude = (RatingBar) findViewById(R.id.rbServiceAttitude);
        rbServiceEfficient = (RatingBar) findViewById(R.id.rbServiceEfficient);
        rbServiceQuality = (RatingBar) findViewById(R.id.rbServiceQuality);

        etEvaluateContent = (EditText) findViewById(R.id.etEvaluateContent);

        laySubmit = findViewById(R.id.laySubmit);
        laySubmit.setOnClickListener(this);

        // One shared listener updates the label next to whichever bar changed, including changes
        // made by setRating in view mode.
        rbServiceAttitude.setOnRatingBarChangeListener(onRatingBarChangeListenerImpl);
        rbServiceEfficient.setOnRatingBarChangeListener(onRatingBarChangeListenerImpl);
        rbServiceQuality.setOnRatingBarChangeListener(onRatingBarChangeListenerImpl);

        if ("查看评价".equals(EvaluateOption))//查看评价
        {
            // Stored server codes go through evaluateTranslateScore, so a stored 1 shows four
            // stars and a stored -1 shows none.
            if (EvaluateType == 402) {
                rbServiceAttitude.setRating(evaluateTranslateScore(apply.getServiceAttitude()));
                rbServiceEfficient.setRating(evaluateTranslateScore(apply.getServiceEfficient()));
                rbServiceQuality.setRating(evaluateTranslateScore(apply.getServiceQuality()));
                etEvaluateContent.setText(apply.getEvaluateContent());
            } else if (EvaluateType == 401) {
                rbServiceAttitude.setRating(evaluateTranslateScore(complaint.getServiceAttitude()));
                rbServiceEfficient.setRating(evaluateTranslateScore(complaint.getServiceEfficient()));
                rbServiceQuality.setRating(evaluateTranslateScore(complaint.getServiceQuality()));
                etEvaluateContent.setText(complaint.getEvaluateContent());
            }

            if (TextUtils.isEmpty(etEvaluateContent.getText().toString().trim())) {// 内容为空时填入空格，避免只读显示异常
                etEvaluateContent.setText(" ");
            }
            // Indicator mode makes the bars display-only. The text box also loses focus and the
            // submit area is hidden, so nothing on the screen can be edited or sent.
            rbServiceAttitude.setIsIndicator(true);
            rbServiceEfficient.setIsIndicator(true);
            rbServiceQuality.setIsIndicator(true);

            etEvaluateContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            etEvaluateContent.setFocusable(false);
            laySubmit.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_img_back:
                // In view mode the text box can't take focus, so the keyboard is hidden only when
                // editing was possible.
                if (!"查看评价".equals(EvaluateOption)) {
                    CommonUtils.hideInputMethod(EvaluateServerActivity.this);
                }
                finish();
                break;
            case R.id.laySubmit:
                if (canSubmit()) {
                    submitServiceEvaluateInfo();
                }
                break;
        }
    }

    private boolean canSubmit() {
        // All three bars need a nonzero rating; one untouched bar blocks the whole submit.
        if (rbServiceAttitude.getRating() == 0 || rbServiceEfficient.getRating() == 0 || rbServiceQuality.getRating() == 0) {
            ToastUtil.toastShort(EvaluateServerActivity.this, "评分不能为0");
            return false;
        }
        String sContent = etEvaluateContent.getText().toString().trim();
        // Length is counted after trimming, so surrounding spaces don't count: 100 characters pass
        // and 101 fail. Empty text is allowed.
        if (!TextUtils.isEmpty(sContent) && sContent.length() > 100) {
            ToastUtil.toastShort(EvaluateServerActivity.this, "评价内容不能超过100字");
            return false;
        }
        return true;
    }

    private void submitServiceEvaluateInfo() {
        // The network check runs on the UI thread before the dialog opens, so an offline attempt
        // shows only a toast.
        if (!CommonUtils.isNetworkAvailable(EvaluateServerActivity.this)) {
            ToastUtil.toastShort(EvaluateServerActivity.this, "没有连接网络");
            return;
        }
        startProgressDialog("正在提交...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonParams = new JSONObject();
                try {

                    // When USERID is empty, the request carries 0 as the user id.
                    int userId = 0;
                    if (!TextUtils.isEmpty(StaticBean.USERID))
                        userId = Integer.valueOf(StaticBean.USERID);
                    jsonParams.put("UserID", userId);
                    jsonParams.put("UserToken", StaticBean.UserToken);

                    // Any type other than 402 takes BillNo from the complaint bean.
                    if (EvaluateType == 402) {
                        jsonParams.put("BillNo", apply.getBillno());
                    } else {
                        jsonParams.put("BillNo", complaint.getBillNo());
                    }

                    // Stars become server codes, so four stars for attitude is sent as
                    // ServiceAttribute 1.
                    jsonParams.put("ServiceAttribute", scoreTranslateEvaluate(rbServiceAttitude.getRating()));
                    jsonParams.put("ServiceOnTime", scoreTranslateEvaluate(rbServiceEfficient.getRating()));
                    jsonParams.put("ServiceSatify", scoreTranslateEvaluate(rbServiceQuality.getRating()));
                	String sVisitorExp = etEvaluateContent.getText().toString().trim();
                    // Empty text is replaced by a fixed default sentence, so VisitorExp is never
                    // blank.
                    jsonParams.put("VisitorExp", TextUtils.isEmpty(sVisitorExp)?"该服务申请单没有填写评价":sVisitorExp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If a put throws, the JSON built up to that point is still sent.
                String param = jsonParams.toString();

                nameSpace = "http://tempuri.org/";
                if (EvaluateType == 402)
                    methodName = "RequestCallBack";
                else
                    methodName = "ProtestCallBack";

                // Passes request code 201 and the activity's handler; the reply codes this screen
                // acts on are 100 and 107.
                WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 201, handler);

            }
        }).start();
    }

    /**
     * Any change to a bar, from a touch or from code, rewrites that bar's label through
     * getScoreResult.
     */
    RatingBar.OnRatingBarChangeListener onRatingBarChangeListenerImpl = new RatingBar.OnRatingBarChangeListener() {
        /**
         *
         * @param ratingBar
         *            The RatingBar whose rating has changed.
         * @param rating
         *            The current rating. This will be in the range 0..numStars.
         * @param fromUser
         *            True if the rating change was initiated by a user's touch
         *            gesture or arrow key/horizontal trackbell movement.
         */
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            switch (ratingBar.getId()) {
                case R.id.rbServiceAttitude:
                    tv_rbServiceAttitude.setText(getScoreResult(rating));
                    break;
                case R.id.rbServiceEfficient:
                    tv_rbServiceEfficient.setText(getScoreResult(rating));
                    break;
                case R.id.rbServiceQuality:
                    tv_rbServiceQuality.setText(getScoreResult(rating));
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Matches exact whole ratings from 5 down to 2. Anything else, including 0, 1 or a half star
     * such as 3.5, gets the lowest label.
     */
    private String getScoreResult(float score) {
        if (score == 5.0) {
            return "非常好";
        } else if (score == 4) {
            return "好";
        } else if (score == 3) {
            return "一般";
        } else if (score == 2) {
            return "差";
        } else {
            return "非常差";
        }
    }

    /**
     * Inverts the star scale for the server: 5 stars give 0, 4 give 1, 3 give 2 and 2 give 3. One
     * star, zero stars and any fractional rating give 4.
     */
    private int scoreTranslateEvaluate(float f) {
        if (f == 5.0) {
            return 0;
        } else if (f == 4) {
            return 1;
        } else if (f == 3) {
            return 2;
        } else if (f == 2) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Is the inverse of scoreTranslateEvaluate for codes 0 to 3. A code of -1 shows zero stars,
     * and every other value, 4 included, shows one star. For example, 1 star is sent as 4 and
     * shown again as 1 star.
     */
    private float evaluateTranslateScore(int m) {
        if (m == 0) {
            return 5;
        } else if (m == 1) {
            return 4;
        } else if (m == 2) {
            return 3;
        } else if (m == 3) {
            return 2;
        } else if (m == -1) {
            return 0;
        } else {
            return 1;
        }
    }
}
