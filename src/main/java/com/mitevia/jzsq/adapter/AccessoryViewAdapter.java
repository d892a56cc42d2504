/*
 * Binds Accessory entries to image tiles, treating an entry whose file URL is the literal "拍照" as
 * a camera tile and any other non-empty URL as a local file path. A camera tile shows a fixed
 * icon, and tapping it calls CommonUtils.showdialog. A file tile shows a rounded thumbnail, opens
 * the file through CommonUtils.openDownload on tap, and offers deletion on long press. Deletion
 * removes the entry from the List object passed to the constructor, so the caller's list shrinks
 * too.
 */
package com.mitevia.jzsq.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.activity.R;

import java.io.File;
import java.util.List;

public class AccessoryViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Caller's list, used directly; the row index doubles as the item id.
     */
    private List<Accessory> mList;

    public AccessoryViewAdapter(Context context, List<Accessory> list) {
        mList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Rows are recycled, and a reused view keeps its old image and listeners, so the file
            // branch clears the image and both listeners are reassigned on every call.
            view = LayoutInflater.from(context).inflate(R.layout.jz_accessory_item, null);
        }
        final Accessory accessory = mList.get(position);
        ImageView itemImage = (ImageView) view.findViewById(R.id.itemimg);
        final String url = accessory.getFileUrl();
        if (!TextUtils.isEmpty(url)) {
            if (url.equals("拍照")) {
                itemImage.setImageResource((R.drawable.xiangji));
            } else {
                // Clearing first stops a recycled tile from showing the previous row's picture
                // when this file is missing or cannot be decoded.
                itemImage.setImageDrawable(null);
                File file = new File(url);
                if (file.exists()) {
                    // The thumbnail is decoded at 50x50 and only shown when decoding succeeds, so
                    // an unreadable file leaves the view empty.
                    Bitmap bitmap = CommonUtils.getImageThumbnail(url, 50, 50);
                    if (bitmap != null) {
                        itemImage.setVisibility(View.VISIBLE);
                        itemImage.setImageBitmap(CommonUtils.getRoundedCornerBitmap(bitmap, 5.0f));
                    }
                }
            }
        }
        itemImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (url.equals("拍照")) {
                    // The context is cast to Activity, so the adapter must be built with an
                    // Activity whenever a camera entry is present.
                    CommonUtils.showdialog(context, (Activity) context);
                } else {
                    String extraName = ".jpg";
                    // The extension runs from the first dot in the file name to the end, so
                    // "a.b.jpg" yields ".b.jpg"; with no dot ".jpg" is used.
                    int nameStart = url.lastIndexOf(File.separator) + 1;
                    if (url.indexOf(".", nameStart) > -1) {
                        extraName = url.substring(url.indexOf(".", nameStart), url.length());
                    }
                    // For "/sdcard/pic/a.png", nameStart points just past the last separator and
                    // ".png" is passed along with the full path.
                    CommonUtils.openDownload(url, context, extraName);
                }
            }
        });

        if (!"拍照".equals(url)) {
            itemImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("您确定要删除这张照片吗？")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // position is the index captured when this row was bound;
                                    // notifyDataSetChanged rebinds the visible rows, so the
                                    // captured indexes match the shortened list again.
                                    mList.remove(position);
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    return true;
                }
            });
        } else {
            // Cleared explicitly so a recycled view that last showed a file tile does not keep its
            // delete action on the camera tile.
            itemImage.setOnLongClickListener(null);
        }

        return view;
    }
}
