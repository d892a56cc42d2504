package com.lanvezo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitevia.jzsq.bean.ClientCodeBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Untitled dialog for picking from a list.
 * <p>
 * Built with a context only, it is an empty frame: the caller shows it and adds its own list with
 * addContentView. Built with a list of client codes, it lists them (the code with its community)
 * and shows itself at once; a tap is passed to the OnListItemClickListener.
 */
public class SelectDialog extends AlertDialog {
	private List<ClientCodeBean> list;
	private OnListItemClickListener onListItemClickListener;

	/** 列表项点击监听 */
	public interface OnListItemClickListener {
		public void onListItemClick(int position, ClientCodeBean bean);
	}

	public SelectDialog(Context context) {
		super(context, R.style.myDialogTheme1);
	}

	public SelectDialog(Context context, List<ClientCodeBean> list) {
		super(context, R.style.myDialogTheme1);
		this.list = list;
		List<String> texts = new ArrayList<String>();
		for (ClientCodeBean bean : list) {
			texts.add(bean.getClientCodeWithCommunity());
		}
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dialogitem, R.id.itemText, texts));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onListItemClickListener != null) {
					onListItemClickListener.onListItemClick(position,
							SelectDialog.this.list.get(position));
				}
			}
		});
		setView(listView);
		setCanceledOnTouchOutside(true);
		show();
	}

	public void setOnListItemClickListener(OnListItemClickListener listener) {
		this.onListItemClickListener = listener;
	}
}
