/*
 * Lists payment history, one row per PayHistoryBean. Each row shows the total and a header with
 * the first paid item's type and date. Beneath it, one inflated sub-row per paid item shows the
 * toll item, amount and calc date. Rows reuse convertView, so the sub-row container is cleared
 * before it is refilled.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.PayHistoryBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业缴费历史记录
 */
public class Pay_History_Show_Adapter extends BaseAdapter {
    private Context context;
    private List<PayHistoryBean> list = new ArrayList<PayHistoryBean>();

    public Pay_History_Show_Adapter(Context context, List<PayHistoryBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * 得到item的ID
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * 从列表中移除指定项
     */
    public void getDelete(HomeBean object) {
        // Removes the first element equal to object through List.remove(Object); the adapter is
        // not notified, so the list only redraws after notifyDataSetChanged.
        list.remove(object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PayHistoryBean item = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_history_item, null);
        }
        TextView txt_totalmoney = (TextView) convertView.findViewById(R.id.txt_totalmoney);// 总金额
        TextView txt_moneytype = (TextView) convertView.findViewById(R.id.txt_moneytype);// 费用类型
        TextView txt_Date = (TextView) convertView.findViewById(R.id.txt_Date);// 日期
        LinearLayout ly_itemadd = (LinearLayout) convertView.findViewById(R.id.ly_itemadd);//动态添加的布局

        // The total is shown as the bean's text, with no formatting.
        txt_totalmoney.setText(item.getPayTotal());
        // The header reads the first paid item; an empty paid list leaves it blank.
        if (item.getPaidList().isEmpty()) {
            txt_moneytype.setText("");
            txt_Date.setText("");
        } else {
            txt_moneytype.setText(item.getPaidList().get(0).getType() + "：");
            txt_Date.setText(item.getPaidList().get(0).getDate());
        }
        // Clearing is needed because convertView may be a recycled row. Without it, a recycled row
        // holding 3 sub-rows and bound to a record with 2 paid items would show 5.
        ly_itemadd.removeAllViews();
        List<ArrearageBean> paidList = item.getPaidList();
        for (int i = 0; i < paidList.size(); i++) {
            ArrearageBean bean = paidList.get(i);
            // Each paid item gets its own inflated view; an empty paid list leaves the container
            // empty.
            View iiv = LayoutInflater.from(context).inflate(R.layout.pay_history_item_add, null);
            TextView tv_line = (TextView) iiv.findViewById(R.id.tv_line);
            TextView tv_addview1 = (TextView) iiv.findViewById(R.id.tv_addview1);// 收费项目
            TextView tv_addview2 = (TextView) iiv.findViewById(R.id.tv_addview2);// 金额
            TextView tv_addview3 = (TextView) iiv.findViewById(R.id.tv_addview3);// 计费日期
            tv_addview1.setText(bean.getTollItem());
            tv_addview2.setText(bean.getAmount());
            tv_addview3.setText(bean.getCalcDate());
            ly_itemadd.addView(iiv);
        }
        return convertView;
    }

}
