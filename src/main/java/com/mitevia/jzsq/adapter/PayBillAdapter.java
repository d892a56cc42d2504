/*
 * Shows payment bills, one row per PayBean. Each row has the fee type, paid or unpaid status, bill
 * number, dates, used points and a two-decimal amount. Every getView call inflates a fresh row and
 * fills the one shared ViewHolder from it. In unpaid rows, the cancel and pay buttons carry their
 * row index as a tag and share one click listener. That listener passes both actions to the
 * hosting PaymentBillActivity, so the context must be that activity or the casts fail.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.bean.PayBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;

import java.util.List;

/**
 * 账单适配器
 */
public class PayBillAdapter extends BaseAdapter {
    private Context context;
    /**
     * Index of the last tapped row: the click listener writes it, and the cancel confirmation
     * reads it later, when the user confirms.
     */
    public int position;  //账单位置
    public List<PayBean> payList;
    /**
     * One listener instance serves the buttons of every row and tells rows apart by the index in
     * each button's tag.
     */
    private EditBillClickListener editDealListener;
    private static final String tag = "PayBillAdapter";
    /**
     * A single holder reused for every row; it only carries view references within one getView
     * call and is never set as a row's tag.
     */
    private ViewHolder viewHolder;

    public PayBillAdapter(Context context, List<PayBean> payList) {
        this.payList = payList;
        this.context = context;
        viewHolder = new ViewHolder();
        editDealListener = new EditBillClickListener();
    }

    @Override
    public int getCount() {
        return payList.size();
    }

    @Override
    public Object getItem(int position) {
        return payList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each row starts from the layout's default visibility,
        // which the used-points check below relies on.
        convertView = LayoutInflater.from(context).inflate(
                R.layout.jz_payment_record_item, null);
        viewHolder.tvFeeType = (TextView) convertView.findViewById(R.id.tvFeeType);
        viewHolder.tvPayStatus = (TextView) convertView.findViewById(R.id.tvPayStatus);
        viewHolder.tvBillNo = (TextView) convertView.findViewById(R.id.tvBillNo);
        viewHolder.tvCreateDate = (TextView) convertView.findViewById(R.id.tvCreateDate);
        viewHolder.tvPayDate = (TextView) convertView.findViewById(R.id.tvPayDate);
        viewHolder.tvUsePolyMoney = (TextView) convertView.findViewById(R.id.tvUsePolyMoney);
        viewHolder.tvTotalMoney = (TextView) convertView.findViewById(R.id.tvTotalMoney);
        viewHolder.tvTotalMoneyDecimal = (TextView) convertView.findViewById(R.id.tvTotalMoneyDecimal);
        viewHolder.layout_UsePolyMoney = (LinearLayout) convertView.findViewById(R.id.layout_UsePolyMoney);

        viewHolder.layCancelBill = convertView.findViewById(R.id.layCancelBill);
        viewHolder.layGoToPay = convertView.findViewById(R.id.layGoToPay);
        viewHolder.layPayTime = convertView.findViewById(R.id.layPayTime);

        // 取消订单按钮
        viewHolder.layCancelBill.setOnClickListener(editDealListener);
        //付款按钮
        viewHolder.layGoToPay.setOnClickListener(editDealListener);

        // The row index travels in the tag so the shared listener can find the bean; a null tag
        // would fail when unboxed in onClick.
        viewHolder.layCancelBill.setTag(position);
        viewHolder.layGoToPay.setTag(position);

        final PayBean bean = payList.get(position);
        if (bean.getPayType() == 1) { //1.欠缴，2.预缴，其他为停车卡续费
            viewHolder.tvFeeType.setText("欠缴");
        } else if (bean.getPayType() == 2) {
            viewHolder.tvFeeType.setText("预缴");
        } else {
            viewHolder.tvFeeType.setText("停车卡续费");
        }
        // When CommonUtils.pageNameBl returns true for this name, the used-points row is hidden;
        // otherwise it keeps the layout's visibility.
        if (true == CommonUtils.pageNameBl(context, "com.lanvezo.NJactivity")) {
            viewHolder.layout_UsePolyMoney.setVisibility(View.GONE);
        }
        // Status 1 counts as paid: the pay time is shown and both buttons are hidden. Any other
        // status is unpaid, which hides the pay time and shows cancel and pay.
        if (bean.getPayStatus() == 1) {
            viewHolder.tvPayStatus.setText("已付款");
            viewHolder.tvPayStatus.setTextColor(context.getResources().getColor(R.color.color333));
            viewHolder.layPayTime.setVisibility(View.VISIBLE); //付款时间显示
            viewHolder.tvPayDate.setText(DateUtil.getCommonDate(bean.getPayTime()));
            viewHolder.layCancelBill.setVisibility(View.GONE); //取消账单隐藏
            viewHolder.layGoToPay.setVisibility(View.GONE);
        } else {
            viewHolder.tvPayStatus.setText("未付款");
            viewHolder.tvPayStatus.setTextColor(context.getResources().getColor(R.color.polyblue));
            viewHolder.layPayTime.setVisibility(View.GONE); //付款时间隐藏
            viewHolder.layCancelBill.setVisibility(View.VISIBLE); //取消账单显示
            viewHolder.layGoToPay.setVisibility(View.VISIBLE);
        }
        viewHolder.tvBillNo.setText(bean.getBillNo()); //缴费记录编号
        viewHolder.tvCreateDate.setText(DateUtil.getCommonDate(bean.getCreateTime())); //生成时间
        viewHolder.tvUsePolyMoney.setText(bean.getUseIntegral() + " 分"); //使用保利币
        final String amount = CommonUtils.getRemainTwoDecimal(bean.getPayAmount());
        viewHolder.tvTotalMoney.setText("" + amount);

        return convertView;
    }

    class EditBillClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Stores the tapped index before branching, so the confirm handler below reads the row
            // that opened the dialog.
            position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.layCancelBill:
                    CommonUtils.showInfoNoticeDialog(context, "您确定要取消订单吗？");
                    // The confirm handler is attached to CommonUtils.tvConfirm after the dialog is
                    // shown. It closes the dialog and passes the bill's paymentNo to the activity,
                    // reading the position field at confirm time rather than at tap time.
                    CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            CommonUtils.dismissInfoNoticeDialog();
                            //取消订单（未付款的账单）
                            ((PaymentBillActivity) context).cancelBillById(payList.get(position).getPaymentNo());
                        }
                    });
                    break;
                case R.id.layGoToPay:
                    ((PaymentBillActivity) context).getSupportPayWay();
                    break;
            }
        }
    }

    class ViewHolder {
        TextView tvFeeType, tvPayStatus, tvBillNo, tvCreateDate, tvPayDate, tvUsePolyMoney, tvTotalMoney, tvTotalMoneyDecimal;
        View layPayTime, layCancelBill, layGoToPay;
        LinearLayout layout_UsePolyMoney;
    }

}
