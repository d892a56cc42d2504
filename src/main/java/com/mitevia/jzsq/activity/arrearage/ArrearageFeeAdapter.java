/*
 * Displays arrearage entries as either date header rows (item type 1) or fee rows, and getView
 * inflates the matching layout for each. Checked state lives in the public boolArray, keyed by
 * list position. The constructor marks every position checked, and getView copies that state into
 * each row's CheckBox. The two late-fee flags decide whether a fee row shows the full amount with
 * its late fee, or the base amount alone.
 */
package com.mitevia.jzsq.activity.arrearage;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 欠费类型适配器
 *
 */
public class ArrearageFeeAdapter extends BaseAdapter{


    private Context context;
    private static final String tag = ArrearageFeeAdapter.class.getSimpleName();
    //是否包含违约金
	private boolean IncludLateFee = true;
	//是否能选择违约金
	private boolean CanChooseLateFee = false;

    private List<ArrearageBean> list  = new ArrayList<ArrearageBean>();

    /**
     * This is public, so code outside the adapter can read or change the selection. Its keys are
     * list positions, and initData fills them only once, in the constructor.
     */
    public SparseBooleanArray boolArray = new SparseBooleanArray();

    public ArrearageFeeAdapter(Context context, List<ArrearageBean>list, boolean IncludLateFee, boolean CanChooseLateFee) {
        this.context = context;
        this.list = list;
        this.IncludLateFee=IncludLateFee;
        this.CanChooseLateFee=CanChooseLateFee;
        initData();
    }

    private void initData() {
        // Puts true for positions 0 to size-1, so every row starts checked.
        for (int i = 0; i < list.size(); i++) {
            boolArray.put(i, true);
        }
    }

    public int getCount() {
        return list.size();
    }

    @Override
    public ArrearageBean getItem(int position) {
        return list.get(position);
    }

    /**
     * This affects only rows drawn after the call, because nothing here refreshes the list.
     */
    public void setIncludLateFee(boolean includLateFee) {
		IncludLateFee = includLateFee;
	}


    @Override
    public long getItemId(int position) {
        return position;
    }
    public void getDelete( HomeBean bean) {
        list.remove(bean);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ArrearageBean bean = list.get(position);
        if (bean.getItemType() == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.jz_item_arrearage_fee_type_date, null);
            View layMarginTop = view.findViewById(R.id.layMarginTop);
            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvDate.setText(bean.getShouldDate());
            CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.mCheckBox);
            // Only the header at position 0 hides its top spacer view.
            if (position == 0) {
                layMarginTop.setVisibility(View.GONE);
            }
            mCheckBox.setChecked(boolArray.get(position));
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.jz_item_arrearage_fee, null);
            TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
            TextView txt_money_three = (TextView) view.findViewById(R.id.txt_money_three);
            TextView txt_money_four = (TextView) view.findViewById(R.id.txt_money_four);
            TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
            TextView textview = (TextView) view.findViewById(R.id.textview);
            CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.mCheckBox);

            //如果开启单月缴费,则不需要选择复选框的功能
            if (StaticBean.CanMonthPay) {
                mCheckBox.setVisibility(View.INVISIBLE);
            }

            txt_name.setText("" + bean.getTollItem());
            txt_money_three.setText(bean.getAmount());
            // Fees arrive as strings, and parseDouble throws on a non-numeric or null late fee.
            if (Double.parseDouble(bean.getLateFee()) > 0d) {
                txt_money_four.setText("含违约金：" + bean.getLateFee() + "元");
                txt_money_four.setVisibility(View.VISIBLE);

                // Example: with lateFee "5", CanChooseLateFee true and IncludLateFee false, the
                // row shows getBaseAmount and hides the late-fee line. With IncludLateFee true, it
                // keeps getAmount and shows "含违约金：5元".
                if (CanChooseLateFee && !IncludLateFee) {
                    txt_money_three.setText(bean.getBaseAmount());
                    txt_money_four.setVisibility(View.GONE);
                }
            }

            // This runs after the block above, so it only acts on a zero late fee. For example, a
            // late fee of "0" with a reduced fee of "3" shows "违约金：3元(已减免)".
            if (Double.parseDouble(bean.getLateFee()) == 0d && Double.parseDouble(bean.getReduceLatefee())>0d) {
                txt_money_four.setText("违约金：" + bean.getReduceLatefee() + "元" + "(已减免)");
                txt_money_four.setVisibility(View.VISIBLE);
            }
            txt_time.setText(bean.getCalcDate());
            mCheckBox.setChecked(boolArray.get(position));
        }
        return view;

    }

}
