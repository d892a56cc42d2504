/*
 * Inflates the explanation layout, fades it in, sizes the popup to fill the screen and shows it
 * centred over the given layout in the constructor. The text and the close listener are set only
 * after showing, so callers keep no setup steps of their own.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvezo.activity.R;

/**
 * Full-screen popup that explains the optional invoice extras (remark, taxpayer number, address,
 * phone, bank account). It is shown immediately on construction and is closed by imageView1 or
 * by touching outside.
 */
public class ParkInvoiceInfoRemarkPopu extends PopupWindow implements View.OnClickListener {
	private Context mContext;
	private View view;
	private TextView textVaul;
	private ImageView imageView1;

	public ParkInvoiceInfoRemarkPopu(Context mContext, LinearLayout ly) {
		this.mContext = mContext;
		view = View.inflate(mContext, R.layout.jz_list_park_invoice_remark_explainpopu, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// A non-null background, together with setOutsideTouchable, lets a touch outside the
		// content close the popup.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// ly only anchors the window; zero offsets with CENTER place the popup in the middle.
		this.showAtLocation(ly, Gravity.CENTER, 0, 0);
		initView();
		this.update();
	}

	private void initView() {
		textVaul = (TextView) view.findViewById(R.id.textVaul);
		// Fixed explanatory text for the fields of ParkInvoiceRemarkActivity.
		textVaul.setText("   1、以下内容均为选填，填写后将显示在电子发票的备注栏及购买方信息中。\n\n"
				+ "   2、纳税人识别号：抬头为单位时请填写，应与单位税务登记证上的号码一致。\n\n"
				+ "   3、地址、电话：填写购买方的注册地址和联系电话。\n\n"
				+ "   4、开户行及账号：填写购买方的开户银行名称和银行账号。\n\n"
				+ "   5、发票开具后内容不能修改，请仔细核对。");
		// No extra spacing, and each line is 1.2 times the font's normal height.
		textVaul.setLineSpacing(0, 1.2f);
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only imageView1 registers this listener, so only its tap dismisses.
		switch (v.getId()) {
		case R.id.imageView1:
			dismiss();
			break;
		default:
			break;
		}
	}
}
