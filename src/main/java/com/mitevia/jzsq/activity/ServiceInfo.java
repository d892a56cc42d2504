/*
 * Shows one announcement taken from CountService.listshow at the index passed as the "i" extra:
 * its title, its HTML body in a WebView, a formatted date and an optional image. Each onResume
 * calls getData, which copies the entry's fields into this activity and posts two messages. The
 * handler then opens the progress dialog, cancels the matching notification, renders the fields,
 * clears them and closes the dialog. The handler is created in setUpViewAndData, so that must run
 * before the first onResume.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.service.CountService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceInfo extends BaseActivity{
	public static final String VERSION_2 = Build.VERSION.RELEASE;

	private ImageButton btnback,btnmenu;
	private TextView txttitle,txtleft,txtname,txtdate;
	private ImageView homeimg;
	private WebView txtinfo;
	private Intent intent;
	private Handler handler;
	private String title = null;
	private String info = null;
	private String img = null;
	private String date = null;//设置時間
	/**
	 * Index into CountService.listshow, also used as the notification id cancelled when the entry
	 * is shown; reset to 0 after rendering.
	 */
	private int i = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setUpViewAndData() {
		// Lifts all StrictMode thread checks, including main-thread network and disk access, for
		// any release string other than "2.2".
		if (!"2.2".equals(VERSION_2)) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}
		setContentView(R.layout.home_info_show);
		findViews();
		handler = new Handler() {
			@SuppressLint("SimpleDateFormat")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:		//显示等待进程

					startProgressDialog();
					break;
				case 2:		//取消对应的通知并显示公告内容
					 NotificationManager nm;
					
					 nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					 System.out.println(i+"-------------------------");
					 // A non-negative index cancels only the notification with that id; a negative
					 // one cancels all notifications this app has shown.
					 if (i>=0) {
						 nm.cancel(i);	
					}else 
					nm.cancelAll();
					
					txtname.setText(""+title);
					if (!info.equals("")) {
						// These settings override those from findViews for static announcement
						// HTML: overview mode and zoom are off, network images are blocked, and
						// JavaScript is switched off after the content loads with a null base URL.
						WebSettings webSettings = txtinfo.getSettings();
						webSettings.setLoadWithOverviewMode(false);
		                webSettings.setBlockNetworkImage(true);
		                webSettings.setBuiltInZoomControls(false);		                
						txtinfo.getSettings().setBuiltInZoomControls(false);
						txtinfo.loadDataWithBaseURL(null, info, "text/html", "utf-8",null);//载入静态文本内容
						txtinfo.getSettings().setJavaScriptEnabled(false);//关闭javascript功能
					} 
					
					// Concatenating with "" turns a null date into the text "null", which has
					// neither "(" nor "+" and so is shown as is.
					String datestr = ""+date;
					// Parses a value like "/Date(1450000000000+0800)/": digits between "(" and "+"
					// are epoch milliseconds. Both characters must be present, otherwise the raw
					// value is shown.
					if(datestr.indexOf("(") > 0 && datestr.indexOf("+") > 0) {
						// Because the checks use > 0, a "(" at index 0, as in "(123+0)", also
						// falls through to the raw text.
						long l = Long.parseLong(datestr.substring(datestr.indexOf("(")+1, datestr.indexOf("+")));
						Date date2 = new Date();
						date2.setTime(l);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						txtdate.setText(""+format.format(date2));
					} else {

						txtdate.setText(""+date);
					}
					
					if (!img.equals("")) {
						homeimg.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(img, homeimg);
					}
					// Clearing the fields after rendering means a later message 2 without a fresh
					// getData shows empty text rather than the previous announcement.
					title = "";
					i = 0;
					System.out.println("iiiiiii="+i);
					info = "";
					date = "";
					img = "";
					stopProgressDialog();
					break;
					
				default:
					break;
				}
			};
		};
	}
	
	@Override
	protected void onResume() {
		// Reloads the entry on every resume, so returning to this screen renders it again and
		// cancels its notification again.
		getData();

		super.onResume();
	}

	public void findViews() {
		btnback=(ImageButton)findViewById(R.id.top_img_back);

		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		
		txttitle=(TextView)findViewById(R.id.txtname);

		txttitle.setText("公告详情");
		
		txtname = (TextView) findViewById(R.id.homeinfotitle);
		txtinfo = (WebView) findViewById(R.id.homeinfo);
		txtinfo.getSettings().setJavaScriptEnabled(true);
		txtinfo.getSettings().setBuiltInZoomControls(true);
		txtinfo.getSettings().setUseWideViewPort(true);
		txtinfo.getSettings().setLoadWithOverviewMode(true);
		txtinfo.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		homeimg = (ImageView) findViewById(R.id.homeinfoimg);
		txtdate = (TextView) findViewById(R.id.homeinfodate);
	}
	public void getData() {

		//服务信息List
		handler.sendEmptyMessage(1);
		 // The extra defaults to -1 when absent.
		 i = getIntent().getIntExtra("i", -1);
		title = CountService.listshow.get(i).getHtitle();
		System.out.println("iiiiiii="+i);
		info = CountService.listshow.get(i).getHinfo();
		date = CountService.listshow.get(i).getHdate();
		img =CountService.listshow.get(i).getHimg();
		
		handler.sendEmptyMessage(2);
		System.out.println(title+"////////////////////////////////////////////////////");
		new Handler().postDelayed(new Runnable() {		//500毫秒后执行的空任务
			@Override
			public void run() {
				
			}
		}, 500);
	}
	@Override
	protected void onDestroy() {

		stopProgressDialog();
		super.onDestroy();
	}

	//图片的配置
	Html.ImageGetter imgGetter = new Html.ImageGetter() { 
	    // Opens the URL in source and decodes the image on the calling thread. Any exception, or a
	    // decode that yields null, returns null. The stream is closed whenever it was opened, and
	    // the bounds are set to the drawable's intrinsic size.
	    @Override  
	    public Drawable getDrawable(String source) { 
	        Drawable drawable = null;
	        URL url; 
	        InputStream in = null;
	        try { 
	            url = new URL(source); 
	            in = url.openStream();
	            drawable = Drawable.createFromStream(in, "");
	        } catch (Exception e) { 
	            return null; 
	        } finally {
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {
	                }
	            }
	        }
	        if (drawable == null) {
	            return null;
	        }
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 1, 
	                drawable.getIntrinsicHeight() * 1); 
	        return drawable; 
	    } 
	};

	class ClickBack implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			ServiceInfo.this.finish();
		}
}
	/**
	 * Each constant carries an int value. FONT_SIZES lists three of the five, leaving out SMALLEST
	 * and LARGEST.
	 */
	public enum TextSize {
	    SMALLEST(50),
	    SMALLER(75),
	    NORMAL(100),
	    LARGER(150),
	    LARGEST(200);
	    
	    int value;
	    
	    TextSize(int value) {
	        this.value = value;
	    }
	}
	public static final TextSize[] FONT_SIZES = { TextSize.SMALLER, TextSize.NORMAL, TextSize.LARGER }; 
}
