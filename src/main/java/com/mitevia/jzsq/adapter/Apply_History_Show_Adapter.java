/*
 * Renders each ApplyBean of a service-request history as a freshly inflated card with bill number,
 * room, request type, dates, amounts, description, status and attachments. The status text is
 * coloured by its value, and completed requests get an evaluate button. Two shared listeners read
 * the row index from the clicked view's tag into the public position field. The detail listener
 * publishes the chosen bean through the static StaticBean.applyBean before starting
 * Apply_History_Info. The evaluate listener sends a reduced copy of the bean to
 * EvaluateServerActivity for a result. Both cast the context to Apply_History_Show.
 */
package com.mitevia.jzsq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Apply_History_Show;
import com.mitevia.jzsq.activity.EvaluateServerActivity;
import com.mitevia.jzsq.activity.applyhistoryinfo.Apply_History_Info;
import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.ApplyBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.UIUtils;
import com.lanvezo.activity.R;
import com.lanvezo.view.AccessoriesView;

import java.util.ArrayList;
import java.util.List;

public class Apply_History_Show_Adapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, so getDelete removes from
     * the caller's list too.
     */
    private List<ApplyBean> list = new ArrayList<>();
    private Context context;
    private Activity ACactivity;
    private ToInfoClickListener toinfoListener;
    private EvaluateClickListener evaluateListener;
    /**
     * Index of the most recently clicked card; -1 until either listener has run.
     */
    public int position = -1;

    public Apply_History_Show_Adapter(Activity activity, Context context, List<ApplyBean> list) {
        this.context = context;
        this.ACactivity = activity;
        this.list = list;
        // Each listener is created once and shared by every row.
        evaluateListener = new EvaluateClickListener();
        toinfoListener = new ToInfoClickListener();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Removes by equality through List.remove(Object), not by index, and does not refresh the
     * list, so the caller must call notifyDataSetChanged afterwards.
     */
    public void getDelete(ApplyBean applyBean) {
        list.remove(applyBean);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplyBean applyBean = list.get(position);
        LogUtil.i("------getView-------position:  " + position);
        LogUtil.i("------getView-------apply.getBillno():  " + applyBean.getBillno());
        LogUtil.i("------getView-------apply:  " + applyBean);

        // A new view is inflated on every call and convertView is ignored, so each visibility
        // change below starts from the layout's defaults and nothing carries over from another
        // row.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.apply_history_show_item, null);
        TextView billno = (TextView) convertView.findViewById(R.id.tv_billno);
        TextView froom = (TextView) convertView.findViewById(R.id.txtfroom);
        TextView fuproject = (TextView) convertView
                .findViewById(R.id.txtfuproject);
        TextView preparerDate = (TextView) convertView
                .findViewById(R.id.txtPreparerDate);
        TextView fudate = (TextView) convertView.findViewById(R.id.txtfudate);
        TextView fuinfo = (TextView) convertView.findViewById(R.id.txtfuinfo);
        TextView fustate = (TextView) convertView.findViewById(R.id.txtfustate);

        LinearLayout ly_toinfo = (LinearLayout) convertView.findViewById(R.id.ly_toinfo);
        // The tag carries the row index to the shared detail listener.
        ly_toinfo.setTag(position);
        ly_toinfo.setOnClickListener(toinfoListener);

        LinearLayout ll_servicedate = (LinearLayout) convertView
                .findViewById(R.id.ll_servicedate);
        TextView Service_name = (TextView) convertView.findViewById(R.id.tvServiceName);
        TextView Service_phone = (TextView) convertView.findViewById(R.id.tvServicePhone);
        TextView sdate = (TextView) convertView.findViewById(R.id.txtsdate);
        TextView edate = (TextView) convertView.findViewById(R.id.txtedate);
        TextView qkinfo = (TextView) convertView.findViewById(R.id.txtqkinfo);
        TextView Jeinfo = (TextView) convertView.findViewById(R.id.txtjeinfo);

        TextView tvWorkAmount = (TextView) convertView.findViewById(R.id.txtWorkAmount);
        TextView tvMaterialAmount = (TextView) convertView.findViewById(R.id.txtMaterialAmount);
        TextView tv_line = (TextView) convertView.findViewById(R.id.tv_line);

        AccessoriesView Accessories = (AccessoriesView) convertView
                .findViewById(R.id.accessories);
        // The activity is bound before any attachments are passed to bind.
        Accessories.bindActivty(ACactivity);
        View layEvaluate = convertView.findViewById(R.id.layEvaluate);

        // The separator and attachment view are shown only for a non-empty attachment list, and a
        // failure inside bind is swallowed so the rest of the card still renders.
        if (applyBean.getAccessories() != null) {
            List<Accessory> Accessories1 = applyBean.getAccessories();
            if (Accessories1 != null && Accessories1.size() > 0) {
                tv_line.setVisibility(View.VISIBLE);
                Accessories.setVisibility(View.VISIBLE);
                try {
                    Accessories.bind(Accessories1);
                } catch (Exception e) {
                }
            }
        }

        billno.setText(applyBean.getBillno());
        // Concatenation with "" renders a null house number or type name as the text "null".
        froom.setText("" + applyBean.getHouseNumber());
        fuproject.setText("" + applyBean.getTypeName());
        preparerDate.setText(DateUtil.getCommonDate(applyBean
                .getPreparerDate()));

        Service_name.setText(applyBean.getServicePerson());
        Service_phone.setText(applyBean.getServicePhone());

        String appointment = applyBean.getAppointment();//预约时间
        String starttime = applyBean.getStartWorkTime();
        String endWorkTime = applyBean.getEndWorkTime();

        // The service period is set only when both times format to non-empty strings, giving
        // "start 至 end"; otherwise the view keeps its layout text.
        if (!TextUtils.isEmpty(DateUtil
                .getCommonDate(starttime)) && !TextUtils.isEmpty(DateUtil
                .getCommonDate(endWorkTime))) {
            sdate.setText(DateUtil.getCommonDate(starttime) + " 至 " + DateUtil
                    .getCommonDate(endWorkTime));
        }

        fudate.setText(DateUtil.getCommonDate(appointment));

        edate.setText(DateUtil.getCommonDate(endWorkTime));

        // An empty or null total shows "0", while the work and material amounts are shown only
        // when present.
        if (TextUtils.isEmpty(applyBean.getTotalAmount())) {
            Jeinfo.setText("0");
        } else {
            Jeinfo.setText("" + applyBean.getTotalAmount());
        }

        if (!TextUtils.isEmpty(applyBean.getWorkAmount())) {
            tvWorkAmount.setVisibility(View.VISIBLE);
            tvWorkAmount.setText(applyBean.getWorkAmount());
        }
        if (!TextUtils.isEmpty(applyBean.getMaterialAmount())) {
            tvMaterialAmount.setVisibility(View.VISIBLE);
            tvMaterialAmount.setText(applyBean.getMaterialAmount());
        }

        qkinfo.setText("" + applyBean.getResultMsg());

        String fuinfoText = applyBean.getDescription();
        // The text is trimmed first, and then every CR and LF is stripped, so " a\r\nb " becomes
        // "ab".
        fuinfo.setText(fuinfoText.trim().replaceAll("\r|\n", ""));

        // The first two state values get polyblue and "处理中" gets polyorange; "已完成" and every other
        // value get color78.
        if (applyBean.getState().toString().equals("等待受理")
                || applyBean.getState().toString().equals("未提交")) {
            fustate.setTextColor(context.getResources().getColor(
                    R.color.polyblue));
        } else if (applyBean.getState().toString().equals("处理中")) {
            fustate.setTextColor(context.getResources().getColor(
                    R.color.polyorange));
        } else if (applyBean.getState().toString().equals("已完成")) {
            fustate.setTextColor(context.getResources().getColor(
                    R.color.color78));
        } else {
            fustate.setTextColor(context.getResources().getColor(
                    R.color.color78));
        }


        Drawable jt = UIUtils.getResources().getDrawable(R.drawable.jiantou_you);
        jt.setBounds(0, 0, jt.getMinimumWidth(), jt.getMinimumHeight());//设置图片大小
        fustate.setText(applyBean.getState() + ">");


        // Only the "已完成" state shows the evaluation area. The button's label switches to "查看评价"
        // when an evaluation time formats to a non-empty string; otherwise it keeps the layout's
        // label.
        if ("已完成".equals(applyBean.getState())) {
            Button btnWaitEvaluate = (Button) convertView.findViewById(R.id.btnWaitEvaluate);
            btnWaitEvaluate.setTag(position);
            btnWaitEvaluate.setOnClickListener(evaluateListener);
            layEvaluate.setVisibility(View.VISIBLE);
            String evaluateTime = DateUtil.getCommonDate(applyBean.getEvaluateTime());
            if (!TextUtils.isEmpty(evaluateTime)) {
                btnWaitEvaluate.setText("查看评价");
            }
        } else {
            layEvaluate.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 评价
     */
    class EvaluateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            try {
                Intent intent = new Intent(context, EvaluateServerActivity.class);
                position = (Integer) arg0.getTag();
                ApplyBean applyBean = list.get(position);
                // Only the three service ratings, the evaluation text and the bill number are
                // copied, so the extra carries just these fields.
                ApplyBean tempApplyBean = new ApplyBean();
                tempApplyBean.setServiceAttitude(applyBean.getServiceAttitude());
                tempApplyBean.setServiceEfficient(applyBean.getServiceEfficient());
                tempApplyBean.setServiceQuality(applyBean.getServiceQuality());
                tempApplyBean.setEvaluateContent(applyBean.getEvaluateContent());
                tempApplyBean.setBillno(applyBean.getBillno());

                intent.putExtra("EvaluateBean", tempApplyBean);
                // The button's current label is passed on, so the receiving screen gets whichever
                // of the two labels was shown.
                intent.putExtra("evaluate_option", ((Button) arg0).getText().toString());
                // The type 402 and request code 303 are passed as they are; the result comes back
                // to Apply_History_Show's onActivityResult.
                intent.putExtra("EvaluateType", 402);
                ((Apply_History_Show) context).startActivityForResult(intent, 303);

            } catch (Exception e) {
                // Any failure, including a context that is not an Apply_History_Show, is only
                // printed, and the tap does nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转到详细界面
     */
    class ToInfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            try {
                position = (Integer) arg0.getTag();
                Intent intent = new Intent(context, Apply_History_Info.class);
                // The selected bean goes through this static field rather than the intent, so it
                // has to be set before the activity starts.
                StaticBean.applyBean = list.get(position);
                ((Apply_History_Show) context).startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
