/*
 * Base for a full-width dialog placed at the top of the screen, built from the permission_dialog
 * layout with a title and a content line. Callers write the content through the public
 * tv_dialog_content view, and the window behind it is fully dimmed.
 */
package com.mitevia.jzsq.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvezo.activity.R;

/**
 * 自定义Dialog，其中有标题和内容
 *
 *
 */
public abstract class DialogPermission extends Dialog implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context;
    /**
     * 标题
     */
    private String title;

    /**
     * 标题
     */
    public TextView tv_dialog_title;
    /**
     * 显示的内容
     */
    public TextView tv_dialog_content;

    public DialogPermission(Context context, String title) {
        super(context, R.style.myDialogTheme1);
        this.context = context;
        this.title = title;
        init();
        // Must follow init, which assigns tv_dialog_title.
        tv_dialog_title.setText(title);
    }

    /**
     * 初始化方法
     *
     */
    private void init() {
        View contentview = LayoutInflater.from(context).inflate(
                R.layout.permission_dialog, null);
        tv_dialog_title = (TextView) contentview
                .findViewById(R.id.tv_dialog_title);
        tv_dialog_content = (TextView) contentview
                .findViewById(R.id.tv_dialog_content);
        setContentView(contentview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = getWindow();
        WindowManager m = dialogWindow.getWindowManager();
        // 对话框显示在屏幕顶部
        dialogWindow.setGravity(Gravity.TOP);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // A dim amount of 1 darkens everything behind the dialog completely.
        p.dimAmount = 1f;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        // Width equals the default display width.
        p.width = d.getWidth() * 1; // 宽度设置为屏幕
        dialogWindow.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        this.tv_dialog_title.setText(title);
    }

}
