/*
 * Shows a shopping grid with a single cart entry and a settings button. Tapping the entry opens
 * Buy when StaticBean holds a non-empty user id and the login flag. Otherwise it opens
 * RegisterDialog and sets StaticBean.ACTNUM to 1. When onResume finds StaticBean.RETURNS set, it
 * relaunches the stored intent. If ACTNUM is 1, it first points that intent at Buy or
 * RegisterDialog again.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.lanvezo.activity.R;

/**
 * 购物中心
 * 
 */
public class Shopping extends BaseActivity {
	private GridView myGridView;
	private TextView txtright;
	private TextView txtname;
	private ImageButton btnset;
	/**
	 * Last intent started from the grid; onResume reuses it, so a grid click must have set it
	 * before any RETURNS relaunch.
	 */
	private Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.shopping);
		findViews();
		getView();

		setlistener();
	}

	private void setlistener() {
		btnset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Shopping.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});
	}

	private void findViews() {
		myGridView = (GridView) findViewById(R.id.myGridView);
		txtname = (TextView) findViewById(R.id.txtname);
		txtright = (TextView) findViewById(R.id.top_2);
		txtright.setVisibility(View.VISIBLE);

		btnset = (ImageButton) findViewById(R.id.top_img_menu);
		btnset.setVisibility(View.VISIBLE);
		btnset.setBackgroundResource(R.drawable.btn_back_bg);
	}

	protected void onResume(){
		// Both flags are cleared before startActivity so the next onResume does not relaunch
		// unless RETURNS is set anew; when ACTNUM is not 1 the intent keeps its earlier target.
		if(StaticBean.RETURNS){
			if(StaticBean.ACTNUM==1){
				if (!StaticBean.USERID.equals("")&&StaticBean.LOGINBOO) {
					intent.setClass(this, Buy.class);
				}else{
					intent.setClass(this, RegisterDialog.class);
				}
			}
			StaticBean.ACTNUM = 0;
			StaticBean.RETURNS = false;
			startActivity(intent);
		}
		
		super.onResume();
	}
	private int[] imgs;
	private int[] names;

	private void getView() {
		txtname.setText("购物中心");
		// imgs and names are parallel arrays and getCount uses the length of imgs, so both must
		// stay the same length.
		imgs = new int[]{ R.drawable.jz_shopping_cart };
		names = new int[]{ R.string.buy };

		// A transparent selector hides the grid's default highlight when an item is pressed.
		myGridView.setSelector(new ColorDrawable(0));
		myGridView.setAdapter(new ItemAdapter());
		myGridView.setOnItemClickListener(new ClickGridView());
	}

	class ItemAdapter extends BaseAdapter {

		public int getCount() {
			return imgs.length;
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = View.inflate(Shopping.this,
					R.layout.service_menu, null);
			ImageView img = (ImageView) view.findViewById(R.id.itemimg);
			TextView txt = (TextView) view.findViewById(R.id.itemtxt);
			img.setImageResource(imgs[position]);
			txt.setText(names[position]);
			return view;
		}
	}

	class ClickGridView implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				if (!StaticBean.USERID.equals("")&&StaticBean.LOGINBOO) {
					intent = new Intent(Shopping.this, Buy.class);
				}else{
					intent = new Intent(Shopping.this, RegisterDialog.class);
					// ACTNUM 1 records that the user was sent to register from this entry, so
					// onResume can send them on to Buy once logged in.
					StaticBean.ACTNUM = 1;
				}
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

}
