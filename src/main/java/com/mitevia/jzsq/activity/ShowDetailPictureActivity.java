/*
 * Displays a swipeable gallery of the images passed in the intent, with a row of dot indicators.
 * setUpViewAndData reads the adList and clickPos extras. One page is then built per entry: http
 * URLs load through ImageLoader and other paths load from storage. Page changes update the dots
 * through setIndicator, and tapping any image closes the screen.
 */
package com.mitevia.jzsq.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.MyPagerAdapter;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示界面
 * 
 */
public class ShowDetailPictureActivity extends BaseActivity {

	private static final String tag = "ShowDetailPictureActivity";
	/**
	 * 图片展示
	 */
	private TextView tvCurrentPos;
	private TextView tvTotal;

	/**
	 * 显示的图片位置
	 */
	private View layPicturePosition;
	
	/**
	 * ViewPager of imgs
	 */
	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	
	/**
	 * Pages in display order; the indicators array is sized from this list, not from adList.
	 */
	private List<View> views = new ArrayList<View>();
	
	private ImageView[] indicators;
	private LinearLayout indicatorLayout;
	
	/**
	 * 图片相关参数
	 */
	private List<ADInfo> adList;
	/**
	 * Index of the page to open first, or -1 when the extra is absent.
	 */
	private int clickPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_picture_show_activity);
		
		adList = (List<ADInfo>)getIntent().getSerializableExtra("adList");
		clickPos = getIntent().getIntExtra("clickPos", -1);
		
		initViewAndSetListener();
	}
	private ImageListener imgListener = new ImageListener();
	private ImageClickListener imgClickListener = new ImageClickListener();
	
	/**
	 * 初始化界面和绑定事件
	 */
	private void initViewAndSetListener() {
		mViewPager = (ViewPager) findViewById(R.id.page);
		indicatorLayout = (LinearLayout) findViewById(R.id.layout_viewpager_indicator);
		if(!CommonUtils.isEmpty(adList)){
			
			// Entries whose URL is the literal 拍照 get no page, so after such an entry page indexes
			// are lower than adList indexes.
			for(int i=0;i<adList.size();i++){
				if(!"拍照".equals(adList.get(i).getUrl()))
					views.add(getDownloadImageView(this,adList.get(i).getUrl()));
			}
			
			indicators = new ImageView[views.size()];
			 
			for(int i = 0; i < views.size(); i++){
				// Each dot is inflated separately and added to the row in page order, so
				// indicators[i] matches page i.
				View view = LayoutInflater.from(this).inflate(R.layout.jz_view_cycle_viewpager_indicator, null);
				indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
				indicatorLayout.addView(view);
           }
			mPagerAdapter = new MyPagerAdapter(views);
			mViewPager.setAdapter(mPagerAdapter);
		}
		
		// clickPos is used directly as a page index, and its dot is set here because the page
		// listener is registered only afterwards and so cannot react to this setCurrentItem.
		if( clickPos != -1){
			mViewPager.setCurrentItem(clickPos);
			setIndicator(clickPos);
		}
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	/**
	 * 设置选中的Indicator
	 * 
	 * @param selectItemsIndex
	 */
	private void setIndicator(int selectItemsIndex) {
		// All dots are reset before one is highlighted; an index at or past the end leaves none
		// highlighted, for example index 3 with three dots.
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(R.drawable.page_indicator);
		}
		if (indicators.length > selectItemsIndex) {
			indicators[selectItemsIndex].setBackgroundResource(R.drawable.page_indicator_focused);
		}
	}
	
	class ImageListener implements ImageLoadingListener {
		public void onLoadingStarted(String imageUri, View view) {
			// A progress dialog starts for each network image. Failure shows a toast and stops
			// the dialog; a completed load also stops it.
			startProgressDialog("正在加载图片...");
		}
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			stopProgressDialog();
			ToastUtil.toastShort(ShowDetailPictureActivity.this, "图片加载失败");
		}
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			stopProgressDialog();
		}
		public void onLoadingCancelled(String imageUri, View view) {}
	}
	class ImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			//点击时的事件
			finish();
		}
		
	}
	/**
	 * 加载图片（网络地址或本地路径）
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	private ImageView getDownloadImageView(Context context, String url) {
		ImageView iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.jz_view_banner, null);
		// The gray background shows around images that do not fill the view under FIT_CENTER; an
		// empty URL replaces it with the logo drawable.
		iv.setBackgroundColor(getResources().getColor(R.color.jz_gray_25));
		iv.setOnClickListener(imgClickListener );
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Log.e(tag, "URL="+url);
		if (!TextUtils.isEmpty(url)) {
			// A URL starting with http loads asynchronously, with imgListener driving the progress
			// dialog; anything else is read synchronously as a local file, and the view stays
			// blank if that read returns null.
			if (url.startsWith("http")) {
				ImageLoader.getInstance().displayImage(url, iv, imgListener);
			} else {
				Bitmap bit = CommonUtils.getBitmapFromSdcard(url);
				if (bit != null)
					iv.setImageBitmap(bit);
			}
		} else
			iv.setBackgroundResource(R.drawable.polylogo);

		return iv;
	}
	
}
