/*
 * Adapter that turns a list of QuestionnaireBean into ListView rows. Each row shows the ID, title
 * and creation time, plus a status label whose text and colour depend only on whether CreatedTime
 * is empty. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.mitevia.jzsq.activity.questionnaire;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.questionnaire.bean.QuestionnaireBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 问卷列表适配器
 */
public class QuestionnaireListAdapter extends BaseAdapter {

    private List<QuestionnaireBean> mData;
    private Context mContext;

    /**
     * Delegates with a null list and then puts an empty list in its place, so getCount returns 0
     * before setData is called.
     */
    public QuestionnaireListAdapter(Context context){
        this(null,context);
        mData = new ArrayList<QuestionnaireBean>();
    }

    /**
     * Keeps the given list reference as-is; the caller's later changes to that list show up here.
     */
    public QuestionnaireListAdapter(List<QuestionnaireBean> data, Context context){
        this.mData = data;
        this.mContext = context;
    }

    public List<QuestionnaireBean> getData() {
        return mData;
    }

    /**
     * Swaps the reference only; the caller must call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setData(List<QuestionnaireBean> data) {
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public QuestionnaireBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is simply the position, so IDs are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View contentView = convertView;
        // Inflates and looks up the child views only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            contentView = LayoutInflater.from(mContext).inflate(R.layout.item_questionnaire_list, null, false);
            viewHolder.llWrapper = (LinearLayout)contentView.findViewById(R.id.ll_wrapper);
            viewHolder.txtNo = (TextView)contentView.findViewById(R.id.txt_no);
            viewHolder.txtTitle = (TextView)contentView.findViewById(R.id.txt_title);
            viewHolder.txtTime = (TextView)contentView.findViewById(R.id.txt_time);
            viewHolder.txtStatus = (TextView)contentView.findViewById(R.id.txt_status);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        QuestionnaireBean bean = mData.get(position);

        // Appending an empty string turns the int ID into text, so setText is not given an int.
        viewHolder.txtNo.setText(bean.getQnaireID()+"");
        viewHolder.txtTitle.setText(bean.getQnaireTitle());
        viewHolder.txtTime.setText(bean.getCreatedTime());
        // A non-empty CreatedTime shows 已填写 in one colour, and a null or empty one shows 未填写 in
        // another. Both branches set text and colour, so a recycled row never keeps the previous
        // row's status.
        if(!TextUtils.isEmpty(bean.getCreatedTime())){
            viewHolder.txtStatus.setText("已填写");
            viewHolder.txtStatus.setTextColor(Color.parseColor("#8A000000"));
        }
        else {
            viewHolder.txtStatus.setText("未填写");
            viewHolder.txtStatus.setTextColor(Color.parseColor("#008fd7"));
        }

        return contentView;
    }

    private class ViewHolder {
        LinearLayout llWrapper;
        TextView txtNo;
        TextView txtTitle;
        TextView txtTime;
        TextView txtStatus;
    }
}
