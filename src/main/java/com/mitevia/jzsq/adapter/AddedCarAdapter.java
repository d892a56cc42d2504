/*
 * Lists added vehicles by plate number, and each row has a delete icon. Tapping the icon opens a
 * confirmation dialog through CommonUtils and stores the row index in the public position field.
 * Confirming removes that car from the caller's list, refreshes the rows, and asks a hosting
 * VisitorPassActivity or VisitorPassPolyActivity to show its added-car list again.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.VisitorPassActivity;
import com.mitevia.jzsq.activity.VisitorPassPolyActivity;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.activity.R;

import java.util.List;

public class AddedCarAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call from the new or recycled view's tag, so it refers to the
     * row currently being bound.
     */
    private ViewHolder holder;
    private List<CarBean> carList;
    private Context context;
    /**
     * One instance serves every row and tells rows apart by the index in the clicked view's tag.
     */
    private EditCarClickListener editCarListener;
    public int position;

    public AddedCarAdapter(Context context, List<CarBean> carList) {
        this.context = context;
        this.carList = carList;
        editCarListener = new EditCarClickListener();
    }

    @Override
    public int getCount() {
        return carList.size();
    }

    @Override
    public Object getItem(int position) {
        return carList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarBean car = carList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.jz_item_added_car, null);
            holder.tvCarNum = (TextView) convertView.findViewById(R.id.tvCarNum);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvCarNum.setText(car.getCarNum());
        holder.ivDelete.setTag(position);
        holder.ivDelete.setOnClickListener(editCarListener);


        return convertView;
    }

    private class EditCarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The confirm handler reads this field when pressed, so it deletes the row whose icon
            // opened the dialog.
            position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.ivDelete:
                    CommonUtils.showDeleteCarDialog(context, "您确定要删除此车辆吗？");
                    // Attached only after showDeleteCarDialog, because the listener goes on
                    // CommonUtils.tvConfirm as it stands once that dialog is shown.
                    CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.dismissInfoNoticeDialog();

                            carList.remove(position);
                            notifyDataSetChanged();

                            // The host is refreshed after the removal, so it sees the shortened
                            // list; any other context type gets only the adapter refresh.
                            if (context instanceof VisitorPassActivity) {
                                ((VisitorPassActivity) context).showAddedCarList();
                            } else if (context instanceof VisitorPassPolyActivity) {
                                ((VisitorPassPolyActivity) context).showAddedCarList();
                            }
                        }
                    });
                    break;
            }
        }
    }

    static class ViewHolder {
        private TextView tvCarNum;
        private ImageView ivDelete;
    }
}
