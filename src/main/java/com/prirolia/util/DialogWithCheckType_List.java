/*
 * Long-press option chooser built fresh on each show(): it inflates a titled list layout, fills
 * the list with the given strings through an ArrayAdapter, and on a tap dismisses itself before
 * passing the row's position to the listener. Because the adapter shows the list in order, that
 * position is the index into the items list passed in.
 */
package com.prirolia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;

import java.util.ArrayList;

/**
 * Option chooser for a long press: one row per option, reporting the index of the one tapped.
 */
public class DialogWithCheckType_List {

	private final Context context;
	private final ArrayList<String> items;
	private final CallBackListener callbacklistener;
	private Dialog dialog;

	public DialogWithCheckType_List(Context context, ArrayList<String> items, CallBackListener callbacklistener) {
		this.context = context;
		this.items = items;
		this.callbacklistener = callbacklistener;
	}

	public void show() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// An empty ColorDrawable gives the window a transparent background, so only the inflated
		// layout shows.
		window.setBackgroundDrawable(new ColorDrawable());
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_type_more, null);
		((TextView) view.findViewById(R.id.txt_title)).setText(context.getResources().getString(R.string.operation_selection));
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.view_text_item, R.id.txt, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissing before the callback lets the listener open another dialog without
				// this one still on screen.
				dialog.dismiss();
				callbacklistener.callback(position);
			}
		});
		window.setContentView(view);
		dialog.setCancelable(true);
		dialog.show();
	}

	public interface CallBackListener {
		void callback(int num);
	}
}
