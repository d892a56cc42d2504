/*
 * Supplies ListView rows for a list of ClientCodeBean entries. Each row shows the name with its
 * client code, the community name and a checkbox ticked for the current entry. When the adapter's
 * Context is a YJClientCodeList, the row also shows a partly masked name and phone and uses a
 * circular checkbox; otherwise that personal-info block is hidden. The list is held by reference,
 * so callers that change it must call notifyDataSetChanged.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitevia.jzsq.activity.YJClientCodeList;
import com.mitevia.jzsq.bean.ClientCodeBean;
import com.lanvezo.activity.R;

import java.util.List;

public class YJClientCodeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and shared with the caller; it must be non-null, since getCount and getView use it
     * directly.
     */
    public List<ClientCodeBean> list;

    public YJClientCodeAdapter(Context context, List<ClientCodeBean> list) {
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

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClientCodeBean bean = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yjlistitem, null);
        }
        TextView itemText = (TextView) convertView.findViewById(R.id.itemText);
        TextView tvCommunityName = (TextView) convertView.findViewById(R.id.tvCommunityName);
        View layPersonalInfo = convertView.findViewById(R.id.layPersonalInfo);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tvMobile = (TextView) convertView.findViewById(R.id.tv_mobile);
        CheckBox cbDefaultClientCode = (CheckBox) convertView.findViewById(R.id.cbDefaultClientCode);

        // Shows the full, unmasked name with the code in full-width parentheses; for example, name
        // Li and code A01 give Li（A01）.
        itemText.setText(bean.getName() + "（" + bean.getClientCode() + "）");
        tvCommunityName.setText(bean.getCommunityName());
        tvCommunityName.setVisibility(View.VISIBLE);
        if (context instanceof YJClientCodeList) {
            layPersonalInfo.setVisibility(View.VISIBLE);
            cbDefaultClientCode.setButtonDrawable(R.drawable.jz_checkbox_circle_selector);
            if (TextUtils.isEmpty(bean.getName())) {
                tvName.setText("");
            } else {
                // 隐藏姓名中间的一个字
                int l = bean.getName().length();
                String name = bean.getName();
                // Replaces the character at index l/2 with an asterisk. A 3-character name keeps
                // its first and last characters, a 2-character name keeps only its first, and a
                // 1-character name becomes a single asterisk.
                String maskedName = name.substring(0, (l / 2)) + "*" + bean.getName().substring((l / 2) + 1, l);
                tvName.setText(maskedName);
            }
            if (TextUtils.isEmpty(bean.getPhone())) {
                tvMobile.setText("");
            } else {
                // Phones of 7 characters or fewer are shown blank, so a recycled row does not keep
                // the previous row's number.
                if (bean.getPhone().length() > 7) {
                    String maskedPhone = "";
                    // Keeps the first three characters and everything from index 7, so 13812345678
                    // becomes 138****5678.
                    maskedPhone = bean.getPhone().substring(0, 3) + "****" + bean.getPhone().substring(7, bean.getPhone().length());
                    tvMobile.setText(maskedPhone);
                } else {
                    tvMobile.setText("");
                }
            }
        } else {
            cbDefaultClientCode.setButtonDrawable(context.getResources().getDrawable(R.drawable.ic_danxuan));
            layPersonalInfo.setVisibility(View.GONE);
        }
        // Set after both branches so a recycled row reflects this bean's isIsCurrent flag.
        cbDefaultClientCode.setChecked(bean.isIsCurrent());
        return convertView;
    }
}
