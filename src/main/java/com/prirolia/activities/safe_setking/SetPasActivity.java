/*
 * Collects a six-digit unlock password from an on-screen keypad and stores it locally for the
 * device serial number passed in the intent. Digit presses go through setPas, which adds digits up
 * to six; the delete icon clears the whole entry. The continue button saves only when exactly six
 * digits are present.
 */
package com.prirolia.activities.safe_setking;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.util.Util;

public class SetPasActivity extends ParActivity implements View.OnClickListener {

	private ImageView backIM;
	private TextView titleT;
	private Button goonB;

	private ImageView number_eight, number_five, number_four, number_nine, number_one, number_seven, number_six,
			number_three, number_two, number_zero;

	private ImageView digitIM;
	private TextView pasTV;

	/**
	 * Digits entered so far, kept in step with the text in pasTV.
	 */
	StringBuilder pas = new StringBuilder();

	private String devicesn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_set_pas);
		// Serial number used as the key when the password is saved.
		devicesn = getIntent().getStringExtra("devicesn");
		findViews();
		initEventListener();
	}

	private void findViews() {
		backIM = (ImageView) findViewById(R.id.img_backIM);
		titleT = (TextView) findViewById(R.id.titleTV);
		titleT.setText(context.getResources().getString(R.string.set_door_lock_pwd));
		number_eight = (ImageView) findViewById(R.id.set_number_eight);
		number_five = (ImageView) findViewById(R.id.set_number_five);
		number_four = (ImageView) findViewById(R.id.set_number_four);
		number_nine = (ImageView) findViewById(R.id.set_number_nine);
		number_one = (ImageView) findViewById(R.id.set_number_one);
		number_seven = (ImageView) findViewById(R.id.set_number_seven);
		number_six = (ImageView) findViewById(R.id.set_number_six);
		number_three = (ImageView) findViewById(R.id.set_number_three);
		number_two = (ImageView) findViewById(R.id.set_number_two);
		number_zero = (ImageView) findViewById(R.id.set_number_zero);
		digitIM = (ImageView) findViewById(R.id.digit_delete);
		pasTV = (TextView) findViewById(R.id.set_input);

		goonB = (Button) findViewById(R.id.goon);
	}

	private void initEventListener() {
		backIM.setOnClickListener(this);
		number_eight.setOnClickListener(this);
		number_five.setOnClickListener(this);
		number_four.setOnClickListener(this);
		number_nine.setOnClickListener(this);
		number_one.setOnClickListener(this);
		number_seven.setOnClickListener(this);
		number_six.setOnClickListener(this);
		number_three.setOnClickListener(this);
		number_two.setOnClickListener(this);
		number_zero.setOnClickListener(this);
		digitIM.setOnClickListener(this);

		goonB.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("设置开锁密码");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置开锁密码");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_backIM: {
			onBackPressed();
			break;
		}
		case R.id.digit_delete: {
			// Clears every digit, not just the last one, then hides the delete icon until a new
			// digit is entered.
			pasTV.setText("");
			pas.replace(0, pas.length(), "");
			digitIM.setVisibility(View.GONE);
			break;
		}
		case R.id.set_number_one: {
			setPas(1);
			break;
		}
		case R.id.set_number_two: {
			setPas(2);
			break;
		}
		case R.id.set_number_three: {
			setPas(3);
			break;
		}
		case R.id.set_number_four: {
			setPas(4);
			break;
		}
		case R.id.set_number_five: {
			setPas(5);
			break;
		}
		case R.id.set_number_six: {
			setPas(6);
			break;
		}
		case R.id.set_number_seven: {
			setPas(7);
			break;
		}
		case R.id.set_number_eight: {
			setPas(8);
			break;
		}
		case R.id.set_number_nine: {
			setPas(9);
			break;
		}
		case R.id.set_number_zero: {
			setPas(0);
			break;
		}
		case R.id.goon: {
			// A length other than six only shows a toast and keeps the screen open.
			if (pas.length() != 6) {
				Util.showToast(context, context.getResources().getString(R.string.passwordlenght6));
			} else {
				// Saves through the inherited dbHelper, then leaves the screen.
				dbHelper.saveLockDevicePas(devicesn, pas.toString());
				onBackPressed();
			}
			break;
		}
		default:
			break;
		}
	}

	private void setPas(int type) {
		// Refuses a seventh digit, so the password can never be longer than six.
		if (pas.length() >= 6) {
			Util.showToast(context, context.getResources().getString(R.string.passwordlenght6));
		} else {
			pas.append("" + type);
			pasTV.setText(pas.toString());
			// Shows the delete icon once at least one digit exists.
			digitIM.setVisibility(View.VISIBLE);
		}
	}
}
