/*
 * Replaces a Spinner's popup with a dialog whose height follows the item count and is capped by
 * the screen height. performClick builds rows from getList() and marks the current selection. A
 * row click sets the spinner selection and the stored text, then closes the dialog. The strings
 * given to setList must match the adapter's items, because the list height and the picked text
 * come from them.
 */
package com.lanvezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitevia.jzsq.adapter.ListviewAdapter;
import com.lanvezo.activity.R;

import java.util.ArrayList;

/**
 * Spinner whose click opens a SelectDialog list instead of the platform popup. The dialog is
 * static, so all instances share it; each keeps its own chosen text.
 */
public class CustomerSpinner extends Spinner implements AdapterView.OnItemClickListener {

	private final static String tag = CustomerSpinner.class.getSimpleName();
	private ArrayList<String> list;
	/**
	 * Text of the row last picked in the dialog. It is set through setText, not read from the
	 * adapter.
	 */
	public String text;
	public static SelectDialog dialog;
	private Context mContext;

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	public boolean performClick() {
		// Preconditions: getList() is non-null, a selected item exists, and mContext is an
		// Activity, because it is cast below.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.formcustomspinner, null);
		ListView listview = (ListView) view
				.findViewById(R.id.formcustomspinner_list);
		LinearLayout bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
		bottom.setVisibility(View.VISIBLE);
		TextView bind = (TextView) view.findViewById(R.id.tv_bind);
		bind.setVisibility(View.GONE);
		TextView cancle = (TextView) view.findViewById(R.id.tv_cancle);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		TextView line = (TextView) view.findViewById(R.id.line);
		line.setVisibility(View.GONE);
		ListviewAdapter adapter = new ListviewAdapter(mContext, getList(),
				this.getSelectedItem().toString());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Height in pixels: 50dp per row plus 100dp. For example, 3 rows at density 3 give
		// (150+100)*3 = 750 px.
		int listHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, getList().size() * 50 + 100,
				mContext.getResources().getDisplayMetrics());
		dialog = new SelectDialog(mContext);
		// The local copy lets the dismiss listener clear the shared static field only while it
		// still points at this dialog. An older dialog closing therefore never clears a newer one.
		final SelectDialog shown = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				if (dialog == shown) {
					dialog = null;
				}
			}
		});
		int paddingWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources()
						.getDisplayMetrics());
		int bottomHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources()
						.getDisplayMetrics());
		// 设置对话框宽高
		int dialogWidth;
		int maxHeight;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) (mContext)).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		dialogWidth = mDisplayMetrics.widthPixels - paddingWidth;
		int h = mDisplayMetrics.heightPixels;
		// h is in raw pixels. Below 450 px the cap is h minus 100dp, above 640 px it is two thirds
		// of h (for example 1920 gives 1280), and otherwise it is 400dp.
		if (h < 450) {
			maxHeight = h - bottomHeight;
		} else if (h > 640) {
			maxHeight = h * 2 / 3;
		} else {
			maxHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 400, mContext.getResources()
							.getDisplayMetrics());
		}
		if (listHeight >= maxHeight) {
			listHeight = maxHeight;
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, listHeight);
		// The content is added after show. The window is then sized to the computed width and
		// height and centred.
		dialog.show();
		dialog.addContentView(view, lp);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp1 = dialogWindow.getAttributes();
		lp1.width = dialogWidth; // 宽度
		lp1.height = listHeight; // 高度
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.onWindowAttributesChanged(lp1);
		dialog.setCanceledOnTouchOutside(true);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// setSelection changes the item the spinner shows, and setText records the string from
		// list. The two match only when list lines up with the adapter.
		this.setSelection(position);
		this.setText(list.get(position));
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
