/*
 * Shows the energy cost as the entered price times the energy text handed in through setcost. The
 * price is loaded from the preferences when the view is built and saved again on each edit that
 * parses. show recomputes from both inputs, so either one may arrive first.
 */
package com.prirolia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.util.MyApplication;

/** The cost of the energy used: the price per kWh the user enters (saved) times the energy. */
public class CostFragment extends Fragment implements TextWatcher {

	/**
	 * Energy text from setcost; it may use a comma as the decimal mark, and while null it counts
	 * as zero.
	 */
	private String els;
	private EditText et_one_cost;
	private TextView tv_cost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cost, container, false);
		et_one_cost = (EditText) v.findViewById(R.id.et_one_cost);
		tv_cost = (TextView) v.findViewById(R.id.tv_cost);
		et_one_cost.setText(String.valueOf(MyApplication.sPreferenceUtil.getPrice()));
		et_one_cost.addTextChangedListener(this);
		show();
		return v;
	}

	public void setcost(String els) {
		this.els = els;
		show();
	}

	private void show() {
		// setcost can come before the view exists; the value is kept and shown when onCreateView
		// runs.
		if (tv_cost == null)
			return;
		try {
			float price = Float.parseFloat(et_one_cost.getText().toString());
			// Example: price 0.5 and els "12,4" become 0.5 × 12.4 = 6.2, shown as "6.20" in the
			// default locale's format.
			tv_cost.setText(String.format("%.2f", price * (els == null ? 0 : Float.parseFloat(els.replace(',', '.')))));
		} catch (NumberFormatException e) {
			// An empty or half-typed price, or energy text that does not parse, shows "0".
			tv_cost.setText("0");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			MyApplication.sPreferenceUtil.setPrice(Float.parseFloat(s.toString()));
		} catch (NumberFormatException e) {
			// not a price yet: the saved one stays
		}
		show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
