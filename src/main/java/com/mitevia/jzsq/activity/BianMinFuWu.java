/*
 * Shows a grid of three image tiles and opens another screen when one is tapped. Screen width is
 * measured first, then views and the adapter are built, then listeners are attached. initview must
 * run before setlistener, because the listeners attach to views that initview looks up.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.PolyItemAdapter;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class BianMinFuWu extends BaseActivity {
	private TextView txttitle;
	private ImageButton btnback;
	private GridView gridView;
	private Intent intent;
	/**
	 * Screen width in pixels, passed to PolyItemAdapter when it is created.
	 */
	private int width;
	private List<Integer> imgs = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.bianminfuwu);
		DisplayMetrics dm = new DisplayMetrics();
		BianMinFuWu.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		initview();
		// Runs after initview, because btnback and gridView are still null before it.
		setlistener();

	}

	private void setlistener() {

		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BianMinFuWu.this.finish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tile is identified by its tag, read as a drawable id. A null tag leaves 0,
				// which matches no branch, so the tap does nothing. A tag that is not numeric
				// makes Integer.valueOf throw.
				Object o = view.getTag();
				int tag = 0;
				if (o != null) {
					tag = Integer.valueOf(o.toString());
				}
				// resource ids are not compile-time constants, so no switch here
				if (tag == R.drawable.kuaidichaxun) {
					// 快递查询
					Intent intent = new Intent(BianMinFuWu.this, DeliverQueryActivity.class);
					startActivity(intent);
				} else if (tag == R.drawable.bianmindianhua) {
					// 便民电话
					Intent intent = new Intent(BianMinFuWu.this, ConvenientPhoneActivity.class);
					// The same activity serves both the phone tile and the contact tile. This
					// extra picks which mode it opens in.
					intent.putExtra("FormWhichAcivity", "ConvenientPhone");
					startActivity(intent);
				} else if (tag == R.drawable.lianxiwomen) {
					// 联系我们
					Intent intent = new Intent(BianMinFuWu.this, ConvenientPhoneActivity.class);
					intent.putExtra("FormWhichAcivity", "ContactUs");
					startActivity(intent);
				}
			}
		});
	}

	private void initview() {
		// 布局
		txttitle = (TextView) this.findViewById(R.id.txtname);
		txttitle.setText("便民服务");
		btnback = (ImageButton) this.findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);

		gridView = (GridView) this.findViewById(R.id.myGridView);
		// The order of these ids sets the order of the tiles and the tags the click handler
		// checks.
		imgs.add(R.drawable.kuaidichaxun);
		imgs.add(R.drawable.bianmindianhua);
		imgs.add(R.drawable.lianxiwomen);
		PolyItemAdapter adapter = new PolyItemAdapter(width, BianMinFuWu.this, imgs);
		gridView.setAdapter(adapter);
	}
}
