/*
 * Screen that either creates a new scene or edits an existing one, depending on whether a
 * SceneMode arrived in the launch extras under "scene_mode". The user picks one of twelve icons,
 * whose index becomes the scene's imageno, and types a name. Save sends an add or a modify command
 * through PublicCmdHelper. The server's reply arrives later through the callback registered in
 * onCreate, keyed by msg.arg1, and only a successful reply closes the screen.
 */
package com.prirolia.newsmarthome_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD2E_AddScene;
import com.prirolia.protocol.cmd.client.CMD32_ModifyScene;
import com.prirolia.protocol.cmd.server.CMD2F_ServerAddSceneResult;
import com.prirolia.protocol.cmd.server.CMD33_ServerModifySceneResult;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Add_SenceActivity extends ParActivity implements View.OnClickListener{
	
	private TextView tv_scene_name;
	private EditText et_sence_name;
	private ImageView iv_scene_sport,iv_scene_gohome,iv_scene_leavehome,iv_scene_girl,iv_scene_movie,iv_scene_sleep
					,iv_scene_dinner,iv_scene_communicate,iv_scene_clean,iv_scene_party,iv_scene_read,iv_scene_music;
	private Button btn_save;
	/**
	 * Index of the selected icon in iv_SenceList, from 0 to 11, sent as the scene's imageno.
	 */
	private int choose;
	/**
	 * Becomes true once an icon is chosen or preloaded; save refuses to send until then.
	 */
	private boolean flag = false;
	/**
	 * Filled in the same order as the indices assigned in onClick, so an icon's position equals
	 * its choose value.
	 */
	private List<ImageView>iv_SenceList = new ArrayList<ImageView>();
	
	/**
	 * Default scene names from R.array.sence_model, indexed the same way as the icons.
	 */
	private String resIdBySenceName[];
	
	/**
	 * True when editing the SceneMode passed in; false when adding a new one.
	 */
	private boolean isNoNew = false;
	
	/**
	 * Read from the extras only in add mode; the new scene is sent with order + 1.
	 */
	private int order;
	private SceneMode get_SceneMode;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("添加情景模式"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长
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
		
		
		// A missing "scene_mode" key or a failed cast leaves get_SceneMode null, and the screen
		// runs in add mode.
		try {
			get_SceneMode = (SceneMode) getIntent().getExtras().getSerializable("scene_mode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(get_SceneMode!=null)
			isNoNew = true;
		else{
			order = getIntent().getExtras().getInt("order");
		}
		
		findView();
		setListener();
		
		// The names are loaded after findView. In edit mode setChoose skips the name lookup, so
		// the array is needed only for later icon clicks.
		resIdBySenceName = context.getResources().getStringArray(R.array.sence_model);
		
		setCallbackListerner(new OnHandlerCallbackListerner() {
			@Override
			public void viewOperator(Message msg) {
				switch (msg.arg1) {
					// On success this opens SaveSenceActivity with the scene returned by the
					// server and closes. On failure nothing is shown and the screen stays open.
					case 47:   //添加情景模式回复
						CMD2F_ServerAddSceneResult cmd2f = (CMD2F_ServerAddSceneResult)msg.obj;
						if(cmd2f.result){
							Util.showToast(context, context.getResources().getString(R.string.add_sence_success));
							Intent intent = new Intent(Add_SenceActivity.this,SaveSenceActivity.class);
							intent.putExtra("sence_name", cmd2f.scene);
							startActivity(intent);
							finish();
						}
						break;
						
					case 51:  //设置情景模式回复
						CMD33_ServerModifySceneResult cmd33_ServerModifySceneResult = (CMD33_ServerModifySceneResult) msg.obj;
						// On failure the screen stays open with no message.
						if(cmd33_ServerModifySceneResult.result){
							// The name and picture are copied into the shared list, and only the
							// first entry with a matching id is changed.
							for (int i = 0; i < GlobalData.sceneModes.size(); i++) {
								SceneMode sceneMode = GlobalData.sceneModes.get(i);
								if(sceneMode.id.equals(cmd33_ServerModifySceneResult.scene.id)){
									sceneMode.name = cmd33_ServerModifySceneResult.scene.name;
									sceneMode.imageno = cmd33_ServerModifySceneResult.scene.imageno;
									break;
								}
							}
							Util.showToast(context, context.getResources().getString(R.string.modify_sence_success));
							finish();
						}
						break;
					default:
						break;
				}
			}
		});
	}

	private void findView(){
		tv_scene_name = (TextView)this.findViewById(R.id.tv_scene_name);
		et_sence_name = (EditText)this.findViewById(R.id.et_sence_name);
		iv_scene_sport = (ImageView)this.findViewById(R.id.iv_scene_sport);
		iv_scene_gohome = (ImageView)this.findViewById(R.id.iv_scene_gohome);
		iv_scene_leavehome = (ImageView)this.findViewById(R.id.iv_scene_leavehome);
		iv_scene_girl = (ImageView)this.findViewById(R.id.iv_scene_girl);
		iv_scene_movie = (ImageView)this.findViewById(R.id.iv_scene_movie);
		iv_scene_sleep = (ImageView)this.findViewById(R.id.iv_scene_sleep);
		iv_scene_dinner = (ImageView)this.findViewById(R.id.iv_scene_dinner);
		iv_scene_communicate = (ImageView)this.findViewById(R.id.iv_scene_communicate);
		iv_scene_clean = (ImageView)this.findViewById(R.id.iv_scene_clean);
		iv_scene_party = (ImageView)this.findViewById(R.id.iv_scene_party);
		iv_scene_read = (ImageView)this.findViewById(R.id.iv_scene_read);
		iv_scene_music = (ImageView)this.findViewById(R.id.iv_scene_music);
		btn_save = (Button)this.findViewById(R.id.btn_save);
		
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
		
		// Edit mode retitles the screen and preloads the stored name and icon. setChoose also sets
		// flag, so save works without a new icon click.
		if(isNoNew){
			System.out.println("moshiu"+get_SceneMode);
			tv_scene_name.setText(context.getResources().getString(R.string.modify_sence));
			et_sence_name.setText(get_SceneMode.name);
			flag = true;
			choose = get_SceneMode.imageno;
			setChoose(choose);
		}
		
	}
	
	private void setListener(){
		findViewById(R.id.img_return).setOnClickListener(this);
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
			// Each icon maps to a fixed index that must match its position in iv_SenceList.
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
				
			case R.id.btn_save:
				
				// Checks run in order, icon first and then name, so only the first missing input
				// is reported.
				if(!flag){
					Util.showToast(context, context.getResources().getString(R.string.no_selector_sence));
					break;
				}
				
				if(et_sence_name.getText().toString().trim().isEmpty()){
					Util.showToast(context, context.getResources().getString(R.string.no_input_sence_name));
					break;
				}
				
				// Edit mode changes get_SceneMode itself before sending. GlobalData.sceneModes is
				// updated only when the server confirms, in the case 51 handler.
				if(isNoNew){
					get_SceneMode.imageno = choose;
					get_SceneMode.name = et_sence_name.getText().toString().trim();
					CMD32_ModifyScene  cmd32_ModifyScene = new CMD32_ModifyScene(get_SceneMode);
					PublicCmdHelper.getInstance().sendCmd(cmd32_ModifyScene);
				}else{
					SceneMode mode = new SceneMode();
					mode.imageno = choose;
					mode.name = et_sence_name.getText().toString().trim();
					// For example, order 3 from the extras sends order 4.
					mode.order = order + 1;
					CMD2E_AddScene cmd2e_AddScene = new CMD2E_AddScene(mode);
					PublicCmdHelper.getInstance().sendCmd(cmd2e_AddScene);
					System.out.println("2e");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Marks only the icon at index choose as selected and clears the others. An imageno outside
	 * 0–11 selects none, yet flag still becomes true.
	 */
	private void setChoose(int choose){
		flag = true;
		for(int i = 0 ; i < iv_SenceList.size() ; i++){
			if(i==choose){
				iv_SenceList.get(i).setSelected(true);
				
				// In add mode, picking an icon replaces the typed name with that icon's default
				// name. For example, choose 4 writes resIdBySenceName[4], discarding earlier
				// input.
				if(!isNoNew)
					et_sence_name.setText(getResIdByName(i));
			}else{
				iv_SenceList.get(i).setSelected(false);
			}
		}
	}
	
	/**
	 * 根据序号获取对应的情景名称，越界时返回第一个
	 * 
	 * @param type
	 *            情景序号
	 * @return 情景名称
	 */
	public String getResIdByName(int type) {
		// For example, a type past the array's end throws ArrayIndexOutOfBoundsException, which is
		// caught, and element 0 is returned instead.
		String s;
		try {
			s = (resIdBySenceName[type]);
		} catch (Exception e) {
			e.printStackTrace();
			s = (resIdBySenceName[0]);
		}
		return s;
	}
	
	@Override
	protected void onDestroy() {
		// Dialogs are dismissed before super.onDestroy while the activity is still alive.
		Util.cancelAllDialog();
		super.onDestroy();
	}
}
