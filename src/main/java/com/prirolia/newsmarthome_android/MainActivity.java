/*
 * Shows the main screen: four fragments (home, common devices, scenes, settings) in a paged view,
 * switched by the bottom buttons. onClick moves the pager, highlights the matching button through
 * switchTab and shows or hides the title-bar controls for that page. Server messages arrive
 * through the ParActivity handler callback and the receiveCMD overrides, and are passed to the
 * fragment that owns them. EventBus is registered in onCreate and unregistered in onDestroy. Two
 * back presses within 2000 ms save the device data to the local database and end the process.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.custom_view.CustomViewPager;
import com.prirolia.event.RoomThumbnailEvent;
import com.prirolia.fragment.CommonFragment;
import com.prirolia.fragment.HomeFragment;
import com.prirolia.fragment.SceneFragment;
import com.prirolia.fragment.SettingFragment;
import com.prirolia.global.GlobalData;
import com.prirolia.popwindow.SelectPicPopupWindowOfIsRemindVoice;
import com.prirolia.protocol.object.device.NormalDevice;
import com.prirolia.util.Util;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

/**
 * 主界面Activity
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ParActivity implements View.OnClickListener {
	private ImageButton title_voiced_identify;
	private ImageView img_thumbnail;
	private Button btn_common;
	private Button btn_scene;
	private Button btn_home;
	private Button btn_setting;
	private TextView title_refresh;
	private TextView title_sence;
	private TextView titie_name;
	private TextView title_common;
	/**
	 * Paging view whose pages come from fragmentList through MyViewPagerAdapter.
	 */
	private CustomViewPager customViewPager;
	private HomeFragment fragmentHome;// 首页
	private SceneFragment fragmentScene;// 场景
	private CommonFragment fragmentcommon;// 常用设备列表
	private SettingFragment fragmentSetting;// 设置
	/**
	 * Page order is home 0, common 1, scene 2, setting 3. It must match the positions given to
	 * findPagerFragment, setCurrentItem and switchTab.
	 */
	private ArrayList<Fragment> fragmentList;
	/**
	 * 当前界面
	 */
	public static Activity mainActivity;
	/**
	 * Time of the last back press that only showed the exit toast. Starting at 0 means the first
	 * press always shows the toast.
	 */
	private long exitTime = 0;
	/**
	 * Scene edit mode: true while the scene title button reads save, false while it reads sort.
	 */
	private boolean flag = false;
	/**
	 * Common-device edit mode, kept the same way as flag but for title_common.
	 */
	private boolean flag2 = false;
	/**
	 * Set when the scene tab is entered and cleared when another tab is picked. Only the first
	 * entry resets edit mode, so a repeat click on the scene tab keeps it.
	 */
	public boolean isPopFlag = false;
	/**
	 * Same as isPopFlag, but for the common tab.
	 */
	public boolean isPopFlag2 = false;
	private Dialog timerDialog;
	private SelectPicPopupWindowOfIsRemindVoice menuWindow;

	/**
	 * When false, the first CMD05 is not passed to the home fragment (see receiveCMD05).
	 */
	private boolean isLoginBy05 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection_menu);
		// Registered before any event can arrive; choose receives RoomThumbnailEvent until
		// onDestroy unregisters.
		EventBus.getDefault().register(this);

		// Defaults to true, so an intent without the extra lets CMD05 through.
		isLoginBy05 = getIntent().getBooleanExtra("loginBy05", true);

		context = this;
		mainActivity = this;
		findView();
		sPreferenceUtil.setIsLogin(true);
		updateword();

		// Routes handler messages by msg.arg1. Codes 9, 49, 53 and 61 go to the scene fragment, 39
		// and 41 to the common fragment, and 19 refreshes home.
		setCallbackListerner(new OnHandlerCallbackListerner() {
			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {

				case 9:
					// 处理场景返回的数据
					fragmentScene.dealSelection(msg);
					break;
				case 19:
					fragmentHome.clickRefresh();
					break;
				case 39:
					// 处理常用设备返回的数据
					fragmentcommon.dealSelection(msg);
					break;
				case 41:
					// 处理常用设备返回的数据
					fragmentcommon.dealSelection(msg);
					break;
				case 49:
					// 处理场景返回的数据
					fragmentScene.dealSelection(msg);
					break;
				case 53:
					// 处理场景返回的数据
					fragmentScene.dealSelection(msg);
					break;
				case 61:
					// 处理场景返回的数据
					fragmentScene.dealSelection(msg);
					break;
				// Codes not listed are ignored here.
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

	private void findView() {
		title_voiced_identify = (ImageButton) findViewById(R.id.title_voiced_identify);// 语音识别按钮
		img_thumbnail = (ImageView) findViewById(R.id.img_thumbnail);// 房间缩略图
		btn_common = (Button) findViewById(R.id.btn_common);// 常用
		btn_scene = (Button) findViewById(R.id.btn_scene);// 场景
		btn_home = (Button) findViewById(R.id.btn_home);// 首页
		btn_setting = (Button) findViewById(R.id.btn_setting);// 设置
		title_refresh = (TextView) findViewById(R.id.title_refresh);// 标题的刷新按钮
		title_sence = (TextView) findViewById(R.id.title_sence);// 标题的场景按钮
		titie_name = (TextView) findViewById(R.id.titie_name);// 标题名称
		title_common = (TextView) findViewById(R.id.title_common);// 标题的常用按钮
		customViewPager = (CustomViewPager) findViewById(R.id.customViewPager);

		// Fragments are looked up before the list is built. After a recreate, the fragments the
		// pager restores are the ones held in these fields.
		fragmentHome = findPagerFragment(0, new HomeFragment());
		fragmentcommon = findPagerFragment(1, new CommonFragment());
		fragmentScene = findPagerFragment(2, new SceneFragment());
		fragmentSetting = findPagerFragment(3, new SettingFragment());

		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(fragmentHome);
		fragmentList.add(fragmentcommon);
		fragmentList.add(fragmentScene);
		fragmentList.add(fragmentSetting);

		// The adapter reads fragmentList, so the list must be filled before this call.
		customViewPager.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager()));

		customViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The first run opens the home page with its button highlighted.
		switchTab(0);
		customViewPager.setCurrentItem(0);

		// The home title is chosen by comparing GlobalData.path_name with four fixed names. Any
		// other value leaves the title from the layout.
		if (GlobalData.path_name.equals("YunHai")) {
			titie_name.setText(context.getResources().getString(
					R.string.title_Vanhi));
		} else if (GlobalData.path_name.equals("BrasaVik")) {
			titie_name.setText(context.getResources().getString(
					R.string.title_BrasaVik));
		} else if (GlobalData.path_name.equals("Slink")) {
			titie_name.setText(context.getResources().getString(
					R.string.title_SLink));
		} else if (GlobalData.path_name.equals("JiaChang")) {
			titie_name.setText(context.getResources().getString(
					R.string.title_JiaChang));
		}
		// title_common starts with the refresh text; the common tab later sets it to sort.
		title_common.setText(context.getResources().getString(R.string.refresh));

		title_voiced_identify.setOnClickListener(this);
		img_thumbnail.setOnClickListener(this);
		btn_common.setOnClickListener(this);
		btn_scene.setOnClickListener(this);
		btn_home.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		title_sence.setOnClickListener(this);
		title_refresh.setOnClickListener(this);
		title_common.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T findPagerFragment(int position, T created) {
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.customViewPager + ":" + position);
		// The cast assumes the fragment under that tag has the same type as created, which holds
		// while the positions match fragmentList.
		return f != null ? (T) f : created;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 关闭正在显示的对话框
		if (timerDialog != null) {
			timerDialog.cancel();
		}
	}

	/**
	 * Delivered on the main thread because ChooseIndex works on the home fragment's views.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void choose(RoomThumbnailEvent event) {
		fragmentHome.ChooseIndex(event.getNum());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A progress dialog is shown before the home fragment reloads.
		case R.id.title_refresh:
			Util.showProgressDialog(context, null);
			fragmentHome.clickRefresh();
			break;
		case R.id.btn_setting:
			// Clearing both pop flags makes the next visit to the scene or common tab reset its
			// edit mode.
			isPopFlag = false;
			isPopFlag2 = false;
			customViewPager.setCurrentItem(3);
			switchTab(3);
			title_voiced_identify.setVisibility(View.GONE);
			titie_name.setText(context.getResources()
					.getString(R.string.title3));
			title_refresh.setVisibility(View.GONE);
			title_sence.setVisibility(View.GONE);
			title_common.setVisibility(View.GONE);
			img_thumbnail.setVisibility(View.GONE);
			break;
		case R.id.title_voiced_identify:
			// The prompt appears only until the user ticks the check and continues in
			// itemsOnClick.
			if (!sPreferenceUtil.getIs_remind_again_of_SelectionMenu_voice()) {
				menuWindow = new SelectPicPopupWindowOfIsRemindVoice(this,
						itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.selector_menu),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.img_thumbnail:
			startActivity(new Intent(context, RoomThumbnailActivity.class));
			overridePendingTransition(R.anim.in_from_left, 0);
			break;
		case R.id.title_sence:
			// Each click toggles sort/save mode; the fragment gets the same value for edit and
			// save. Example: sort to save gives setEdit(true), and the next click gives
			// setEdit(false).
			if (!flag) {
				title_sence.setText(context.getResources()
						.getString(R.string.save));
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
			// Same toggle as the scene button, but with flag2 and the common fragment.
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
			if (GlobalData.path_name.equals("YunHai")) {
				titie_name.setText(context.getResources().getString(
						R.string.title_Vanhi));
			} else if (GlobalData.path_name.equals("BrasaVik")) {
				titie_name.setText(context.getResources().getString(
						R.string.title_BrasaVik));
			} else if (GlobalData.path_name.equals("Slink")) {
				titie_name.setText(context.getResources().getString(
						R.string.title_SLink));
			} else if (GlobalData.path_name.equals("JiaChang")) {
				titie_name.setText(context.getResources().getString(
						R.string.title_JiaChang));
			}
			// Only the home page shows the refresh button and the room thumbnail.
			title_refresh.setVisibility(View.VISIBLE);
			title_refresh
					.setText(context.getResources().getString(R.string.refresh));
			title_sence.setVisibility(View.GONE);

			title_common.setVisibility(View.GONE);
			title_common.setText(context.getResources()
					.getString(R.string.sort));
			title_voiced_identify.setVisibility(View.GONE);
			img_thumbnail.setVisibility(View.VISIBLE);
			isPopFlag = false;
			isPopFlag2 = false;
			break;
		case R.id.btn_common:
			customViewPager.setCurrentItem(1);
			switchTab(1);
			titie_name.setText(context.getResources().getString(R.string.title0));
			title_refresh.setVisibility(View.GONE);
			title_sence.setVisibility(View.GONE);
			title_voiced_identify.setVisibility(View.GONE);
			img_thumbnail.setVisibility(View.GONE);
			title_common.setText(context.getResources()
					.getString(R.string.sort));
			title_common.setVisibility(View.VISIBLE);
			isPopFlag = false;
			flag = false;
			// First entry since another tab: leave edit mode and put the button back to sort. A
			// repeat click skips this, so an edit in progress survives.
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
			img_thumbnail.setVisibility(View.GONE);
			isPopFlag2 = false;
			flag2 = false;
			// First entry since another tab resets scene edit mode. Repeat clicks keep the current
			// mode and button text.
			if (!isPopFlag) {
				isPopFlag = true;
				flag = false;
				title_refresh.setVisibility(View.GONE);
				title_sence.setText(context.getResources()
						.getString(R.string.sort));
				fragmentScene.setEdit(flag);
			}
			break;
		default:
			break;
		}
	}

	private void switchTab(int tabNum) {
		// Exactly one button is selected for tabNum 0 to 3; any other value deselects all four.
		btn_home.setSelected((tabNum == 0) ? true : false);
		btn_common.setSelected((tabNum == 1) ? true : false);
		btn_scene.setSelected((tabNum == 2) ? true : false);
		btn_setting.setSelected((tabNum == 3) ? true : false);
	}

	/** * 监听返回--是否退出程序 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning without super.onKeyDown keeps the default back handling from finishing the
		// activity, so exit() alone decides. The home key kills the process before passing the key
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			android.os.Process.killProcess(android.os.Process.myPid());
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);

	}

	public void exit() {
		// Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 gives
		// 1500, not over 2000, so the app saves and exits. A press at 12500 instead would give
		// 2500 and only show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Util.showToast(
					context,
					context.getResources().getString(
							R.string.click_one_exit_procedure));
			exitTime = System.currentTimeMillis();
		} else {
			// 把设备数据持久化到本地数据库中
			dbHelper.saveAllDevice(GlobalData.infos,
					sPreferenceUtil.getPhone() + "%20000");
			// 存普通设备
			for (NormalDevice device : GlobalData.normalList) {
				// The device list is saved first, then each normal device, all under the phone
				// number plus the same fixed suffix.
				dbHelper.saveNormalDevice(device, sPreferenceUtil.getPhone()
						+ "%20000");
			}
			// The database is closed only after both saves and before killProcess, since nothing
			// runs after the kill.
			dbHelper.close();// 关闭数据库
			GlobalData.isExit = true;
			android.os.Process.killProcess(android.os.Process.myPid());// 退出程序
		}
	}

	/**
	 * Handles the voice prompt's buttons. It reads menuWindow, which the voice button assigns
	 * before the popup is shown.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_is_remind_check:// 选择是否记住语音识别功能
				menuWindow.iv_is_remind_check
						.setSelected(menuWindow.iv_is_remind_check.isSelected() ? false
								: true);
				break;
			case R.id.tv_is_remind_continue:
				// The do-not-remind choice is stored only if the check is selected when
				// continuing; the popup closes either way.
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

	/**
	 * FragmentPagerAdapter calls getItem only for positions with no fragment already attached
	 * under its tag.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	/**
	 * 接收到首页推送
	 */
	@Override
	public void receiveCMD11(Message msg) {
		// The base handling runs before the message reaches the home fragment.
		super.receiveCMD11(msg);
		// 处理首页
		fragmentHome.dealSelection(msg);
	}

	@Override
	public void receiveCMD05(Message msg) {
		// Because isLoginBy05 is reset to true on every call, a false value from the intent drops
		// only the first CMD05.
		super.receiveCMD05(msg);
		// 处理首页
		if (isLoginBy05)
			fragmentHome.dealSelection(msg);
		isLoginBy05 = true;
	}

	@Override
	public void receiveCMDFD(Message msg) {
		// Only messages with arg2 equal to 1 reach the home fragment; receiveCMDFC uses the same
		// rule.
		super.receiveCMDFD(msg);
		// 处理首页
		if (msg.arg2 == 1) {
			fragmentHome.dealSelection(msg);
		}
	}

	@Override
	public void receiveCMDFC(Message msg) {
		super.receiveCMDFC(msg);
		// 处理首页
		if (msg.arg2 == 1) {
			fragmentHome.dealSelection(msg);
		}
	}

	@Override
	protected void receiveCMD2D(Message message) {
		super.receiveCMD2D(message);
		// CMD2D replies go to the common device fragment.
		fragmentcommon.dealSelection(message);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
