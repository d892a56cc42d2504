/*
 * Hosts two child activities as the pages of a ViewPager, with two tab buttons and an underline
 * image that slides under the current tab. Each child is started through the local activity
 * manager, and its window's decor view becomes one page. The buttons switch pages; PageListener
 * then moves the underline and recolors the button text. InitImageView sets offset and bmpW, which
 * PageListener uses to compute positions, so it must run before any page change.
 */
package com.mitevia.jzsq.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mitevia.jzsq.adapter.ViewAdapter;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TabHostActivity extends ActivityGroup {

    private ViewPager viewpager;
    private ImageView imageView;
    private Button button1;
    private Button button2;
    private TextView txtname;
    private ImageButton btnback;
    /**
     * Page order is fixed: index 0 is the BindClientCode view and index 1 the Personal2 view,
     * matching the indexes given to ButtonClick.
     */
    private List<View> views = new ArrayList<View>();;
    /**
     * Left margin that centers the underline image within one half of the screen; set in
     * InitImageView.
     */
    private int offset = 0;
    /**
     * Page the underline currently sits under; the next animation starts from this position.
     */
    private int currIndex = 0;
    private int bmpW;// 横线的长度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        viewpager = (ViewPager) this.findViewById(R.id.viewPages);

        // Each child is started under its own id, and its window's decor view is used as a plain
        // page view.
        View view1 = getLocalActivityManager()
                .startActivity("tab1", new Intent(this, BindClientCode.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView();
        views.add(view1);

        View view2 = getLocalActivityManager()
                .startActivity("tab2", new Intent(this, Personal2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView();
        views.add(view2);

        viewpager.setAdapter(new ViewAdapter(views));
        viewpager.setOnPageChangeListener(new PageListener());
        InitImageView();
        initButton();
    }

    private void initButton() {
        txtname = (TextView) findViewById(R.id.txtname);
        txtname.setText("绑定客户资料");
        txtname.setTextColor(Color.WHITE);

        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);// 设置ImageButton的按钮图片，这里是返回按钮图片
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TabHostActivity.this.finish(); // 点击返回结束当前Activity
            }
        });

        button1 = (Button) this.findViewById(R.id.button1);
        button1.setOnClickListener(new ButtonClick(0));

        button2 = (Button) this.findViewById(R.id.button2);
        button2.setOnClickListener(new ButtonClick(1));

        // The first button starts highlighted because the pager opens on page 0 and onPageSelected
        // has not run yet.
        button1.setTextColor(Color.parseColor("#FF6600"));
    }

    private void InitImageView() {
        imageView = (ImageView) findViewById(R.id.cursor);
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tab_selected).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Example: a 1080 px wide screen and a 200 px image give (540 − 200) / 2 = 170, which
        // centers the image in the left half.
        offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * Holds a fixed page index; a click selects that page, and when the page actually changes
     * PageListener updates the underline and the colors.
     */
    class ButtonClick implements View.OnClickListener {

        int index;

        public ButtonClick(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewpager.setCurrentItem(index);
        }
    }

    class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            // Distance between the underline positions of neighbouring pages: with the numbers
            // above, 170 * 2 + 200 = 540, so moving from page 0 to page 1 animates from 0 to 540.
            int one = offset * 2 + bmpW;// 两个相邻页面的偏移量

            Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);// 平移动画
            // Updated only after the animation is built, because its start position needs the
            // previous index.
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            imageView.startAnimation(animation);// 开始动画

            // Only the two pages are handled: the selected tab's text gets the highlight color and
            // the other goes back to black.
            switch (arg0) {
                case 0:
                    button1.setTextColor(Color.parseColor("#FF6600"));
                    button2.setTextColor(Color.BLACK);
                    break;
                case 1:
                    button2.setTextColor(Color.parseColor("#FF6600"));
                    button1.setTextColor(Color.BLACK);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
