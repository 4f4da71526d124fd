package com.prirolia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavik.smart.R;

/** The air conditioner's energy, power, current and voltage ("0.0" until known). */
public class DataFragment extends Fragment {

	private String els, pow, ec, ev;
	private TextView tv_els, tv_pow, tv_ec, tv_ev;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_data, container, false);
		tv_els = (TextView) v.findViewById(R.id.tv_els);
		tv_pow = (TextView) v.findViewById(R.id.tv_pow);
		tv_ec = (TextView) v.findViewById(R.id.tv_ec);
		tv_ev = (TextView) v.findViewById(R.id.tv_ev);
		// Shows any values that setData stored before the view existed.
		show();
		return v;
	}

	/** Kept until the page's views exist, which may be after the screen hands the data over. */
	public void setData(String els, String pow, String ec, String ev) {
		this.els = els;
		this.pow = pow;
		this.ec = ec;
		this.ev = ev;
		show();
	}

	/**
	 * Can be called at any point in the lifecycle. While the views are missing, it returns at
	 * once.
	 */
	private void show() {
		// onCreateView finds all four views together, so checking one is enough.
		if (tv_els == null)
			return;
		tv_els.setText(els != null ? els : "0.0");
		tv_pow.setText(pow != null ? pow : "0.0");
		tv_ec.setText(ec != null ? ec : "0.0");
		tv_ev.setText(ev != null ? ev : "0.0");
	}
}
