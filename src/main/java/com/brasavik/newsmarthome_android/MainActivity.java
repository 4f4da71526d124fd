/*
 * Runs the main screen: four fragments (home, common, scene, setting) in a pager, switched by a
 * bottom tab bar, with title-bar controls that change for each tab. findView builds the fragments,
 * adapter and listeners once from onCreate. The adapter then swaps in whatever fragment instances
 * the fragment manager actually attaches, so later calls reach the live ones. Replies passed up by
 * the base class's command hooks, and by the handler callback set in onCreate, go to the matching
 * fragment's dealSelection or refresh. Tab taps, the two edit-mode toggles and the two-press back
 * exit all share this activity's fields.
 */
package com.brasavik.newsmarthome_android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brasavik.custom_view.CustomViewPager;
import com.brasavik.fragment.CommonFragment;
import com.brasavik.fragment.HomeFragment;
import com.brasavik.fragment.SceneFragment;
import com.brasavik.fragment.SettingFragment;
import com.brasavik.global.GlobalData;
import com.brasavik.popwindow.SelectPicPopupWindowOfIsRemindVoice;
import com.brasavik.smart.R;
import com.brasavik.util.Util;
import com.prirolia.protocol.object.device.NormalDevice;

import java.util.ArrayList;

public class MainActivity extends ParActivity implements View.OnClickListener {

	private CustomViewPager customViewPager;
	private ArrayList<Fragment> fragmentList;

	private Button btn_common;
	private Button btn_scene;
	private Button btn_home;
	private Button btn_setting;
	private HomeFragment fragmentHome;
	private SceneFragment fragmentScene;
	private SettingFragment fragmentSetting;
	private CommonFragment fragmentcommon;
	private TextView title_refresh;
	private TextView title_sence;
	private TextView titie_name;
	private TextView title_common;
	/**
	 * Set to this instance in onCreate, before the views are built.
	 */
	public static Activity mainActivity;
	/**
	 * True once the scene tab has reset its edit state on entry. Tapping any other tab clears it,
	 * so the next visit to the scene tab resets edit mode again.
	 */
	public boolean isPopFlag;
	/**
	 * Same entry-reset marker as isPopFlag, but for the common tab. Tapping the scene, home or
	 * setting tab clears it.
	 */
	public boolean isPopFlag2;
	private SelectPicPopupWindowOfIsRemindVoice menuWindow;
	private Dialog timerDialog;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always falls outside the two-second window.
	 */
	private long exitTime = 0;
	private ImageButton title_voiced_identify;
	/**
	 * Edit-mode toggle for the scene tab: true while its title button shows "save".
	 */
	private boolean flag = false;
	/**
	 * Edit-mode toggle for the common tab, paired with title_common the same way flag is paired
	 * with title_sence.
	 */
	private boolean flag2 = false;
	/**
	 * When the launching intent passes false, the first CMD05 reply is kept from the home
	 * fragment. After that reply the flag returns to true.
	 */
	private boolean isLoginBy05=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection_menu);
		// A missing extra counts as true, so CMD05 replies are forwarded from the start.
		isLoginBy05=getIntent().getBooleanExtra("loginBy05", true);
		context = this;
		mainActivity = this;
		findView();
		sPreferenceUtil.setIsLogin(true);
		updateword();
		// Routes handler messages by arg1. Code 19 refreshes the home fragment, 39 and 41 go to
		// the common fragment, and 9, 49, 53 and 61 go to the scene fragment. Any other code is
		// ignored.
		setCallbackListerner(new OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				case 9:
					fragmentScene.dealSelection(msg);
					break;
				case 19:
					fragmentHome.clickRefresh();
					break;
				case 39:
					fragmentcommon.dealSelection(msg);
					break;
				case 41:
					fragmentcommon.dealSelection(msg);
					break;
				case 49:
					fragmentScene.dealSelection(msg);
					break;
				case 53:
					fragmentScene.dealSelection(msg);
					break;
				case 61:
					fragmentScene.dealSelection(msg);
					break;
				default:
					break;
				}
			}
		});

	}

	private void updateword() {
		if (sPreferenceUtil.getIs_update_word()) {
		}
	}

	/**
	 * Must run after setContentView because it looks up views. The list order (0 home, 1 common, 2
	 * scene, 3 setting) is the page index used by setCurrentItem, switchTab and the adapter's
	 * instantiateItem switch.
	 */
	private void findView() {
		title_voiced_identify = (ImageButton) findViewById(R.id.title_voiced_identify);
		btn_common = (Button) findViewById(R.id.btn_common);
		btn_scene = (Button) findViewById(R.id.btn_scene);
		btn_home = (Button) findViewById(R.id.btn_home);
		btn_setting = (Button) findViewById(R.id.btn_setting);

		title_refresh = (TextView) findViewById(R.id.title_refresh);
		title_sence = (TextView) findViewById(R.id.title_sence);
		titie_name = (TextView) findViewById(R.id.titie_name);
		title_common = (TextView) findViewById(R.id.title_common);
		customViewPager = (CustomViewPager) findViewById(R.id.customViewPager);
		fragmentHome = new HomeFragment();
		fragmentcommon = new CommonFragment();
		fragmentScene = new SceneFragment();
		fragmentSetting = new SettingFragment();

		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(fragmentHome);
		fragmentList.add(fragmentcommon);
		fragmentList.add(fragmentScene);
		fragmentList.add(fragmentSetting);

		customViewPager.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager()));

		// Page changes are not acted on here. The tab highlight and title bar are updated only
		// from onClick.
		customViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		
		// Starts on the home page with its highlight and title. The title-bar controls keep
		// whatever visibility the layout gives them until a tab is tapped.
		switchTab(0);
		customViewPager.setCurrentItem(0);
		titie_name.setText(context.getResources().getString(
				R.string.title1_brasavik));
		title_common.setText(context.getResources().getString(R.string.refresh));
		title_voiced_identify.setOnClickListener(this);
		btn_common.setOnClickListener(this);
		btn_scene.setOnClickListener(this);
		btn_home.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		title_sence.setOnClickListener(this);
		title_refresh.setOnClickListener(this);
		title_common.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timerDialog != null) {
			timerDialog.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab button moves the pager, highlights its tab and sets which title controls are
		// visible.
		switch (v.getId()) {
		case R.id.title_refresh:
			// The progress dialog is shown before the home fragment is asked to refresh.
			Util.showProgressDialog(context, null);
			fragmentHome.clickRefresh();
			break;
		case R.id.btn_setting:
			isPopFlag= false;
			isPopFlag2=false;
			customViewPager.setCurrentItem(3);
			switchTab(3);
			title_voiced_identify.setVisibility(View.GONE);
			titie_name.setText(context.getResources().getString(
					R.string.title3));
			title_refresh.setVisibility(View.GONE);
			title_sence.setVisibility(View.GONE);
			title_common.setVisibility(View.GONE);
			break;
		case R.id.title_voiced_identify:
			// The popup appears only while the "remind again" preference is false. Once the user
			// checks the box and continues, it is not shown again.
			if (!sPreferenceUtil.getIs_remind_again_of_SelectionMenu_voice()) {
				menuWindow = new SelectPicPopupWindowOfIsRemindVoice(
						MainActivity.this, itemsOnClick);
				menuWindow.showAtLocation(findViewById(R.id.selector_menu),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.title_sence:
			// First tap sets flag true and shows "save"; the next tap clears it and shows "sort".
			// setEdit and setSave both receive the same value, so the fragment sees false when
			// editing ends.
			if (!flag) {
				title_sence.setText(context.getResources().getString(
						R.string.save));
				flag = true;
			} else {
				title_sence.setText(context.getResources().getString(
						R.string.sort));
				flag = false;
			}
			fragmentScene.setEdit(flag);
			fragmentScene.setSave(flag);
			break;
		case R.id.title_common:
			if (!flag2) {
				title_common.setText(context.getResources().getString(
						R.string.save));
				flag2 = true;
			} else {
				title_common.setText(context.getResources().getString(
						R.string.sort));
				flag2 = false;
			}
			fragmentcommon.setEdit(flag2);
			fragmentcommon.setSave(flag2);
			break;
		case R.id.btn_home:
			customViewPager.setCurrentItem(0);
			switchTab(0);

			titie_name.setText(context.getResources().getString(
					R.string.title1_brasavik));
			title_refresh.setVisibility(View.VISIBLE);
			title_refresh.setText(context.getResources().getString(
					R.string.refresh));
			title_sence.setVisibility(View.GONE);
			title_common.setVisibility(View.GONE);
			title_common.setText(context.getResources()
					.getString(R.string.sort));
			title_voiced_identify.setVisibility(View.GONE);

			isPopFlag = false;
			isPopFlag2=false;
			break;
		// Example: tap common, and since isPopFlag2 is false it becomes true with edit mode off.
		// Tap title_common to turn flag2 on. Tap common again: isPopFlag2 is already true, so edit
		// mode is left as it is.
		case R.id.btn_common:
			customViewPager.setCurrentItem(1);
			switchTab(1);

			titie_name.setText(context.getResources().getString(R.string.title0));
			title_refresh.setVisibility(View.GONE);
			title_sence.setVisibility(View.GONE);
			title_voiced_identify.setVisibility(View.GONE);
			title_common.setText(context.getResources()
					.getString(R.string.sort));
			title_common.setVisibility(View.VISIBLE);
			isPopFlag = false;
			// Leaving the scene tab drops its edit toggle, but the scene fragment is not told.
			flag = false;
			if (!isPopFlag2) {
				isPopFlag2 = true;
				flag2 = false;
				title_common.setText(context.getResources().getString(
						R.string.sort));
				fragmentcommon.setEdit(flag2);
			}
			break;
		case R.id.btn_scene:
			customViewPager.setCurrentItem(2);
			switchTab(2);

			titie_name.setText(context.getResources().getString(R.string.title2));
			title_refresh.setVisibility(View.GONE);
			title_sence.setVisibility(View.VISIBLE);
			title_common.setVisibility(View.GONE);
			title_voiced_identify.setVisibility(View.GONE);
			// Leaving the common tab clears its entry marker and toggle, so the next visit resets
			// its edit mode.
			isPopFlag2=false;
				flag2=false;
			if (!isPopFlag) {
				isPopFlag = true;
				flag = false;
				title_refresh.setVisibility(View.GONE);
				title_sence.setText(context.getResources().getString(
						R.string.sort));
				fragmentScene.setEdit(flag);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * After recreation, FragmentPagerAdapter may reuse fragments the manager already holds instead
	 * of calling getItem. instantiateItem writes those instances back into the list and the typed
	 * fields, so calls such as fragmentHome.dealSelection reach the attached fragment.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentList.set(position, fragment);
			switch (position) {
			case 0:
				fragmentHome = (HomeFragment) fragment;
				break;
			case 1:
				fragmentcommon = (CommonFragment) fragment;
				break;
			case 2:
				fragmentScene = (SceneFragment) fragment;
				break;
			case 3:
				fragmentSetting = (SettingFragment) fragment;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	/**
	 * For a tabNum of 0 to 3, exactly one button is selected. Any other value deselects all four.
	 */
	private void switchTab(int tabNum) {
		btn_home.setSelected(tabNum == 0);
		btn_common.setSelected(tabNum == 1);
		btn_scene.setSelected(tabNum == 2);
		btn_setting.setSelected(tabNum == 3);
	}

	/**
	 * Handles the reminder popup. The check image toggles its own selected state. Continue saves
	 * the "don't remind" preference only if the image is selected, and dismisses the popup either
	 * way.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_is_remind_check:
				menuWindow.iv_is_remind_check.setSelected(!menuWindow.iv_is_remind_check
						.isSelected());
				break;

			case R.id.tv_is_remind_continue:
				if (menuWindow.iv_is_remind_check.isSelected()) {
					sPreferenceUtil
							.setIs_remind_again_of_SelectionMenu_voice(true);
				}
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns without calling super, so the default finish never runs and exit() decides
		// what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}

	// A second back press within two seconds saves the devices and ends the process
	public void exit() {
		// Example: a press at 10000 ms shows the toast and sets exitTime to 10000. A press at
		// 11500 is 1500 ms later, within 2000, so the app exits. A press at 12500 instead would be
		// 2500 ms later, so it shows the toast again and resets the window.
		if ((System.currentTimeMillis() - exitTime) <= 2000) {
			// Saves GlobalData.infos and each normal device under a key of the stored phone plus a
			// fixed suffix. It then closes the database and sets GlobalData.isExit before killing
			// the process.
			dbHelper.saveAllDevice(GlobalData.infos, sPreferenceUtil.getPhone()
					+ "%20000");
			for (NormalDevice normalDevice : GlobalData.normalList) {
				dbHelper.saveNormalDevice(normalDevice,
						sPreferenceUtil.getPhone() + "%20000");
			}
			dbHelper.close();
			GlobalData.isExit = true;
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			Util.showToast(context, context.getResources().getString(
					R.string.click_one_exit_procedure));
			exitTime = System.currentTimeMillis();
		}
	}

	@Override
	public void receiveCMD11(Message msg) {
		super.receiveCMD11(msg);
		// Every CMD11 reply goes to the home fragment after the base class handles it.
		fragmentHome.dealSelection(msg);
	}

	@Override
	public void receiveCMD05(Message msg) {
		super.receiveCMD05(msg);
		// Only the reply that arrives while isLoginBy05 is false is skipped. Resetting it
		// afterwards forwards every later one.
		if(isLoginBy05){
			fragmentHome.dealSelection(msg);
		}
		isLoginBy05=true;
	}

	@Override
	public void receiveCMDFD(Message msg) {
		super.receiveCMDFD(msg);
		// FD replies reach the home fragment only when arg2 is 1.
		if (msg.arg2 == 1) {
			fragmentHome.dealSelection(msg);
		}
	}

	@Override
	public void receiveCMDFC(Message msg) {
		super.receiveCMDFC(msg);
		// FC replies are filtered the same way, by arg2 == 1.
		if (msg.arg2 == 1) {
			fragmentHome.dealSelection(msg);
		}
	}

	@Override
	protected void receiveCMD2D(Message message) {
		super.receiveCMD2D(message);
		// CMD2D replies are handed to the common fragment.
		fragmentcommon.dealSelection(message);
	}
}
