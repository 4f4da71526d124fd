/*
 * Creates a new scene or edits an existing one: the user picks one of twelve icons and enters a
 * name, an add or modify command is sent, and the activity reacts to the server's reply. A
 * SceneMode passed as the "scene_mode" extra puts the screen into edit mode and pre-fills it,
 * while without one the caller's "order" extra positions the new scene. Icon clicks set the shared
 * choose index and flag through setChoose. Save checks those and the name before building a
 * command, and the callback registered in onCreate handles the add and modify results.
 */
package com.brasavik.newsmarthome_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.global.GlobalData;
import com.brasavik.network.PublicCmdHelper;
import com.brasavik.smart.R;
import com.brasavik.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.client.CMD2E_AddScene;
import com.prirolia.protocol.cmd.client.CMD32_ModifyScene;
import com.prirolia.protocol.cmd.server.CMD2F_ServerAddSceneResult;
import com.prirolia.protocol.cmd.server.CMD33_ServerModifySceneResult;
import com.prirolia.protocol.object.SceneMode;

import java.util.ArrayList;
import java.util.List;

public class Add_SenceActivity extends ParActivity implements View.OnClickListener {
	private ImageView iv_scene_sport, iv_scene_gohome, iv_scene_leavehome,
			iv_scene_girl, iv_scene_movie, iv_scene_sleep, iv_scene_dinner,
			iv_scene_communicate, iv_scene_clean, iv_scene_party,
			iv_scene_read, iv_scene_music;
	private Button btn_save;
	private TextView tv_scene_name;
	private EditText et_sence_name;
	/**
	 * Becomes true once any icon is selected or pre-filled; save refuses to send until then.
	 */
	private boolean flag = false;
	private String[] resIdBySenceName;
	private List<ImageView> iv_SenceList = new ArrayList<ImageView>();
	/**
	 * Position supplied by the caller for a new scene; the scene is sent with order + 1.
	 */
	private int order;
	/**
	 * Icon index 0-11, in the same order as iv_SenceList and the sence_model string array.
	 */
	private int choose;
	private SceneMode get_SceneMode;
	/**
	 * True in edit mode, when a scene was passed in; it chooses modify over add on save and keeps
	 * icon clicks from overwriting the typed name.
	 */
	private boolean isNoNew = false;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("添加情景模式");
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("添加情景模式");
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_scene);
		context = this;
		// Any failure reading the extra is swallowed, which leaves get_SceneMode null and the
		// screen in add mode.
		try {
			get_SceneMode = (SceneMode) getIntent().getExtras()
					.getSerializable("scene_mode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (get_SceneMode != null) {
			isNoNew = true;
		} else {
			order = getIntent().getExtras().getInt("order");
		}
		// findView has to run after isNoNew is set because it pre-fills the fields in edit mode.
		// The name array is loaded only afterwards, and this works because that prefill calls
		// setChoose with isNoNew true and so never looks up a name.
		findView();
		setListener();
		resIdBySenceName = context.getResources().getStringArray(
				R.array.sence_model);

		// Replies arrive with arg1 as the command number in decimal (47 is 0x2F, 51 is 0x33,
		// matching the result classes) and obj as the parsed result. A reply whose result is false
		// does nothing, so the screen stays open.
		setCallbackListerner(new OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
				case 47: // add scene result
					CMD2F_ServerAddSceneResult cmd2f = (CMD2F_ServerAddSceneResult) msg.obj;
					if (cmd2f.result) {
						Util.showToast(
								Add_SenceActivity.this,
								context.getResources().getString(
										R.string.add_sence_success));
						Intent intent = new Intent(Add_SenceActivity.this,
								SaveSenceActivity.class);
						// The scene object returned by the server is passed on under the
						// "sence_name" key.
						intent.putExtra("sence_name", cmd2f.scene);
						startActivity(intent);
						finish();
					}
					break;
					
				// On a successful modify, the name and icon number in the cached
				// GlobalData.sceneModes entry with the same id are updated.
				case 51: // modify scene result
					CMD33_ServerModifySceneResult cmd33_ServerModifySceneResult = (CMD33_ServerModifySceneResult) msg.obj;
					if (cmd33_ServerModifySceneResult.result) {
						for (int j = 0; j < GlobalData.sceneModes.size(); j++) {
							SceneMode sceneMode = GlobalData.sceneModes.get(j);
							if (sceneMode.id
									.equals(cmd33_ServerModifySceneResult.scene.id)) {
								sceneMode.name = cmd33_ServerModifySceneResult.scene.name;
								sceneMode.imageno = cmd33_ServerModifySceneResult.scene.imageno;
								break;
							}
						}
						Util.showToast(
								Add_SenceActivity.this,
								context.getResources().getString(
										R.string.modify_sence_success));
						finish();
					}
					break;

				default:
					break;
				}
			}
		});
	}

	private void findView() {
		tv_scene_name = (TextView) findViewById(R.id.tv_scene_name);
		et_sence_name = (EditText) findViewById(R.id.et_sence_name);
		iv_scene_sport = (ImageView) findViewById(R.id.iv_scene_sport);
		iv_scene_gohome = (ImageView) findViewById(R.id.iv_scene_gohome);
		iv_scene_leavehome = (ImageView) findViewById(R.id.iv_scene_leavehome);
		iv_scene_girl = (ImageView) findViewById(R.id.iv_scene_girl);
		iv_scene_movie = (ImageView) findViewById(R.id.iv_scene_movie);
		iv_scene_sleep = (ImageView) findViewById(R.id.iv_scene_sleep);
		iv_scene_dinner = (ImageView) findViewById(R.id.iv_scene_dinner);
		iv_scene_communicate = (ImageView) findViewById(R.id.iv_scene_communicate);
		iv_scene_clean = (ImageView) findViewById(R.id.iv_scene_clean);
		iv_scene_party = (ImageView) findViewById(R.id.iv_scene_party);
		iv_scene_read = (ImageView) findViewById(R.id.iv_scene_read);
		iv_scene_music = (ImageView) findViewById(R.id.iv_scene_music);
		btn_save = (Button) findViewById(R.id.btn_save);

		// The order of insertion defines each icon's index: position i here is the value of choose
		// for that icon and its index into the name array.
		iv_SenceList.add(iv_scene_sport);
		iv_SenceList.add(iv_scene_gohome);
		iv_SenceList.add(iv_scene_leavehome);
		iv_SenceList.add(iv_scene_girl);
		iv_SenceList.add(iv_scene_movie);
		iv_SenceList.add(iv_scene_sleep);
		iv_SenceList.add(iv_scene_dinner);
		iv_SenceList.add(iv_scene_communicate);
		iv_SenceList.add(iv_scene_clean);
		iv_SenceList.add(iv_scene_party);
		iv_SenceList.add(iv_scene_read);
		iv_SenceList.add(iv_scene_music);

		if (isNoNew) {
			System.out.println("moshiu" + get_SceneMode);
			tv_scene_name.setText(context.getResources().getString(
					R.string.modify_sence));
			et_sence_name.setText(get_SceneMode.name);
			flag = true;
			// The stored icon number picks the icon; in edit mode setChoose only marks it and
			// keeps the scene's own name in the field.
			choose = get_SceneMode.imageno;
			setChoose(choose);
		}
	}

	private void setListener() {
		btn_save.setOnClickListener(this);
		iv_scene_sport.setOnClickListener(this);
		iv_scene_gohome.setOnClickListener(this);
		iv_scene_leavehome.setOnClickListener(this);
		iv_scene_girl.setOnClickListener(this);
		iv_scene_movie.setOnClickListener(this);
		iv_scene_sleep.setOnClickListener(this);
		iv_scene_dinner.setOnClickListener(this);
		iv_scene_communicate.setOnClickListener(this);
		iv_scene_clean.setOnClickListener(this);
		iv_scene_party.setOnClickListener(this);
		iv_scene_read.setOnClickListener(this);
		iv_scene_music.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			finish();
			break;
		case R.id.iv_scene_sport:
			choose = 0;
			setChoose(choose);
			break;
		case R.id.iv_scene_gohome:
			choose = 1;
			setChoose(choose);
			break;
		case R.id.iv_scene_leavehome:
			choose = 2;
			setChoose(choose);
			break;
		case R.id.iv_scene_girl:
			choose = 3;
			setChoose(choose);
			break;
		case R.id.iv_scene_movie:
			choose = 4;
			setChoose(choose);
			break;
		case R.id.iv_scene_sleep:
			choose = 5;
			setChoose(choose);
			break;
		case R.id.iv_scene_dinner:
			choose = 6;
			setChoose(choose);
			break;
		case R.id.iv_scene_communicate:
			choose = 7;
			setChoose(choose);
			break;
		case R.id.iv_scene_clean:
			choose = 8;
			setChoose(choose);
			break;
		case R.id.iv_scene_party:
			choose = 9;
			setChoose(choose);
			break;
		case R.id.iv_scene_read:
			choose = 10;
			setChoose(choose);
			break;
		case R.id.iv_scene_music:
			choose = 11;
			setChoose(choose);
			break;

		// An icon must be chosen first, then the trimmed name must be non-empty; only after both
		// checks is a command built.
		case R.id.btn_save:
			if (!flag) {
				Util.showToast(
						context,
						context.getResources().getString(
								R.string.no_selector_sence));
			} else if (et_sence_name.getText().toString().trim().length() == 0) {
				Util.showToast(
						context,
						context.getResources().getString(
								R.string.no_input_sence_name));
			} else {
				if (isNoNew) {
					// Edit mode changes the passed-in SceneMode itself and sends it; the cached
					// GlobalData copy is updated only when the modify result arrives.
					get_SceneMode.imageno = choose;
					get_SceneMode.name = et_sence_name.getText().toString()
							.trim();
					CMD32_ModifyScene cmd32_ModifyScene = new CMD32_ModifyScene(
							get_SceneMode);
					PublicCmdHelper.getInstance().sendCmd(cmd32_ModifyScene);
				} else {
					// A new scene carries only icon, name and order, e.g. order 3 from the caller
					// is sent as 4.
					SceneMode mode = new SceneMode();
					mode.imageno = choose;
					mode.name = et_sence_name.getText().toString().trim();
					mode.order = order + 1;
					CMD2E_AddScene cmd2e_AddScene = new CMD2E_AddScene(mode);
					PublicCmdHelper.getInstance().sendCmd(cmd2e_AddScene);
					System.out.println("2e");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the icon at index choose as selected and clears the rest; an out-of-range index leaves
	 * none selected but still sets flag. In add mode it also replaces the name field with that
	 * icon's default name.
	 */
	private void setChoose(int choose) {
		flag = true;

		for (int i = 0; i < iv_SenceList.size(); i++) {
			if (i == choose) {
				iv_SenceList.get(i).setSelected(true);
				if (!isNoNew) {

					et_sence_name.setText(getResIdByName(i));
				}
			} else {
				iv_SenceList.get(i).setSelected(false);
			}

		}
	}

	/**
	 * Returns the default scene name at index type; an index outside the array is caught and falls
	 * back to the first entry.
	 */
	public String getResIdByName(int type) {
		String name = "";
		try {
			name = resIdBySenceName[type];
		} catch (Exception e) {
			e.printStackTrace();
			name = resIdBySenceName[0];
		}
		return name;
	}

	@Override
	protected void onDestroy() {
		Util.cancelAllDialog();
		super.onDestroy();
	}
}
