/*
 * Full-screen popup that lists the e-invoice rules. The constructor inflates the layout, shows it
 * centred over the given layout and fills the text, and tapping imageView1 closes it.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvezo.activity.R;

public class ParkInvoiceInfoExplainPopu extends PopupWindow implements View.OnClickListener {
	private Context mContext;
    private View view;
	private TextView textVaul;
	private ImageView imageView1;
	private Handler parenthandler;

	public ParkInvoiceInfoExplainPopu(Context mContext, LinearLayout ly) {		
		this.mContext = mContext;
	    view = View.inflate(mContext, R.layout.jz_list_park_invoice_info_explainpopu, null);
	    view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
	    this.setWidth(LayoutParams.FILL_PARENT);  
	    this.setHeight(LayoutParams.FILL_PARENT);  
	    // PopupWindow uses its background to handle outside touches and the back key, so an empty
	    // drawable is set alongside focusable and outside-touchable.
	    this.setBackgroundDrawable(new BitmapDrawable());  
	    this.setFocusable(true);  
	    this.setOutsideTouchable(true);
	    this.setContentView(view);  
	    // The window is already showing when initView fills it; update() then refreshes it with
	    // those changes.
	    this.showAtLocation(ly, Gravity.CENTER, 0, 0); 
	    initView();
	    this.update();
	}
	private void initView() {
        textVaul = (TextView) view.findViewById(R.id.textVaul);
        // Four numbered notes separated by blank lines; the leading spaces serve as indentation.
        textVaul.setText("   1、根据国家税务总局公告2015年第84号的规定，增值税电子普通发票的法律效力、基本用途、基本使用规定等与税务机关监制的增值税普通发票相同。如需纸质报销，可将电子文档进行打印。\n\n   2、您选择的开票内容目前仅支持“明细”。\n\n   3、消费中包含折扣券金额不支持开具发票。\n\n   4、电子发票将在您提交后30分钟内发送到您指定的电子邮箱。");
        textVaul.setLineSpacing(0, 1.2f);
        imageView1 = (ImageView) view.findViewById(R.id.imageView1);
        imageView1.setOnClickListener(this);
    }
	@Override
	public void dismiss() {
		super.dismiss();
	}
	/**
	 * Only imageView1 is registered, so this is its close action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			dismiss();
			break;

		default:
			break;
		}
		
	}
}
