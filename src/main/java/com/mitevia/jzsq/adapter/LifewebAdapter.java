/*
 * Shows e-shop entries as tiles, each with a logo loaded through ImageLoadUtils and the shop name.
 * Every tile's ll_item is forced into a square one quarter of the width given to the constructor.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.EShopItem;
import com.mitevia.jzsq.util.ImageLoadUtils;
import com.lanvezo.activity.R;

import java.util.List;

public class LifewebAdapter extends BaseAdapter {
    private List<EShopItem> list;
    private Context mContext;
    /**
     * A width supplied by the caller; each tile edge is width / 4 using integer division. For
     * example, 1080 gives 270 and 1082 also gives 270.
     */
    private int width;

    public LifewebAdapter(int width, Context mContext, List<EShopItem> list) {
        this.mContext = mContext;
        this.list = list;
        this.width = width;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EShopItem getItem(int position) {
        // Returns EShopItem rather than Object, so callers get the typed item without a cast.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EShopItem item = list.get(position);
        // Inflates only when there is no recycled view. The child views are looked up again on
        // every call because no holder is kept.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_life_web, null);
        }
        ImageView ivItemImg = (ImageView) convertView.findViewById(R.id.itemimg);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        String eShopLogo = item.getEShopLogo();
        ImageLoadUtils.loadImage(ImageLoadUtils.initImageLoad(mContext), eShopLogo, ivItemImg);
        tvName.setText(item.getEShopName());
        LinearLayout ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
        // New LayoutParams replace ll_item's params on every bind, so recycled tiles are resized
        // too.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 4, width / 4);
        ll_item.setLayoutParams(params);
        return convertView;
    }
}
