/*
 * Supplies the rows of a draggable list of scene modes in one of two modes chosen by flag. In edit
 * mode (flag true) every row is a scene with a visible drag handle. In normal mode each scene row
 * has a switch, a tap to open it and a long-press modify/delete dialog, and one extra trailing row
 * holds the add button. Callers reorder scenes with exchange or exchangeCopy, snapshot and restore
 * the order with copyList and pastList, and use setInvisiblePosition, setLastFlag and setHeight to
 * tell getView which row to blank and which neighbours to slide. Scene commands are sent only
 * while PublicCmdHelper reports a connection; otherwise a toast is shown.
 */
package com.prirolia.custom_view.draglistview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Add_SenceActivity;
import com.prirolia.newsmarthome_android.SaveSenceActivity;
import com.prirolia.protocol.cmd.client.CMD30_DelScene;
import com.prirolia.protocol.cmd.client.CMD3C_QuerySceneModeDevices;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.util.DialogWithCheckType_List;
import com.prirolia.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DragListAdapter extends BaseAdapter implements DragListView.DragAdapter
{

	private Context context;
	private List<SceneMode> datas;
	public boolean isHidden;
	/**
	 * True selects edit (drag) mode; false selects normal mode with the trailing add row.
	 */
	private boolean flag = false;
	private int height;
	/**
	 * Position whose row is drawn blank; -1 matches no row because positions start at 0.
	 */
	private int invisilePosition = -1;
	public UpdataListener updataListener;

	public UpdataListener getUpdataListener()
	{
		return updataListener;
	}

	public void setUpdataListener(UpdataListener updataListener)
	{
		this.updataListener = updataListener;
	}

	public interface UpdataListener
	{
		void callback(int position);
	}

	public void showDropItem(boolean showItem)
	{
		ShowItem = showItem;
	}

	public void setInvisiblePosition(int position)
	{
		invisilePosition = position;
	}

	public void setList(List<SceneMode> list)
	{
		// A null list becomes an empty one, so the later datas.size() calls in edit mode have a
		// list to read.
		if (list == null)
		{
			datas = new ArrayList<SceneMode>();
		}
		else
		{
			this.datas = list;
		}
		notifyDataSetChanged();
	}

	public void setflag(Boolean flag)
	{
		this.flag = flag;
		notifyDataSetChanged();
	}

	public DragListAdapter(Context context, List<SceneMode> list, boolean flag)
	{
		this.context = context;
		this.datas = list;
		this.flag = flag;
	}

	/**
	 * When true, the row at invisilePosition is drawn normally instead of blanked.
	 */
	private boolean ShowItem = false;
	private boolean isChanged = true;

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is ignored, so no visibility or
		// listener from an earlier row can carry over.
		View view = LayoutInflater.from(context).inflate(R.layout.sence_item, null);

		TextView tv_sence_name = (TextView) view.findViewById(R.id.tv_sence_name);
		ImageView drag_list_item_image = (ImageView) view.findViewById(R.id.drag_list_item_image);
		LinearLayout lin_nonull = (LinearLayout) view.findViewById(R.id.lin_nonull);
		ImageView iv_sence = (ImageView) view.findViewById(R.id.iv_sence);
		ImageView iv_switch = (ImageView) view.findViewById(R.id.iv_switch);
		LinearLayout ll_sence_add = (LinearLayout) view.findViewById(R.id.sence_add);

		if (flag)
		{
			tv_sence_name.setText(datas.get(position).name);
			// 替换图片
			iv_sence.setBackgroundResource(GlobalData.senceIds[datas.get(position).imageno]);
			// 开关场景按钮
			iv_switch.setVisibility(View.GONE);
			// 增加场景按钮
			ll_sence_add.setVisibility(View.GONE);
			drag_list_item_image.setVisibility(View.VISIBLE);
		}
		else
		{
			// getCount reports one more position than there are scenes in normal mode, so position
			// == datas.size() is that extra slot and gets the add button.
			if (datas != null && position != datas.size())
			{
				// 增加场景按钮
				ll_sence_add.setVisibility(View.GONE);
				lin_nonull.setVisibility(View.VISIBLE);
				tv_sence_name.setText(datas.get(position).name);
				// 替换图片
				iv_sence.setBackgroundResource(GlobalData.senceIds[datas.get(position).imageno]);
				// 开关场景按钮
				iv_switch.setVisibility(View.VISIBLE);
				drag_list_item_image.setVisibility(View.GONE);

				iv_switch.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (PublicCmdHelper.getInstance().isConnected())
						{
							// The switch asks for the devices of this scene by its id.
							CMD3C_QuerySceneModeDevices cmd3c_QuerySceneModeDevices = new CMD3C_QuerySceneModeDevices(datas.get(position).id);
							PublicCmdHelper.getInstance().sendCmd(cmd3c_QuerySceneModeDevices);
						}
						else
						{
							Util.showToast(context, context.getResources().getString(R.string.er0));
						}
					}
				});
				// 加载场景界面监听
				lin_nonull.setOnClickListener(new View.OnClickListener()
				{

					// 加载场景界面 给界面传值 情景名字－情景实例
					@Override
					public void onClick(View v)
					{

						Intent intent = new Intent(context, SaveSenceActivity.class);
						// The context must be an Activity for this cast; the scene travels as a
						// Serializable extra.
						intent.putExtra("sence_name", (Serializable) datas.get(position));
						((Activity) context).startActivity(intent);
					}
				});
				// 长按弹出修改/删除场景对话框
				lin_nonull.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						ArrayList<String> array_list = new ArrayList<String>();
						array_list.add(context.getResources().getString(R.string.modify_model));
						array_list.add(context.getResources().getString(R.string.del_scence));

						new DialogWithCheckType_List(context, array_list, new DialogWithCheckType_List.CallBackListener()
						{

							@Override
							public void callback(int num)
							{
								// num indexes the two options added above: 0 is modify, 1 is
								// delete.
								switch (num)
								{
								case 0:
									Intent intent = new Intent(context, Add_SenceActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("scene_mode", (Serializable) datas.get(position));
									intent.putExtras(bundle);
									context.startActivity(intent);
									break;
								case 1:

									if (PublicCmdHelper.getInstance().isConnected())
									{
										CMD30_DelScene cmd30_delscene = new CMD30_DelScene(datas.get(position).id);
										PublicCmdHelper.getInstance().sendCmd(cmd30_delscene);
										// The delete command is only sent here; the list is left
										// unchanged and the listener gets the position so the
										// caller can update it.
										if (updataListener != null)
										{
											updataListener.callback(position);
										}
									}
									else
									{
										Util.showToast(context, context.getResources().getString(R.string.er0));
									}
									break;
								default:
									break;
								}
							}
						}).show();
						return true;
					}
				});
			}
			else
			{
				// 增加场景按钮
				ll_sence_add.setVisibility(View.VISIBLE);
				lin_nonull.setVisibility(View.GONE);
				lin_nonull.setOnClickListener(null);
				lin_nonull.setOnLongClickListener(null);
				ll_sence_add.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(context, Add_SenceActivity.class);
						// With 3 scenes the new scene gets order 3; it gets 0 when there is no
						// list.
						intent.putExtra("order",datas == null ? 0 : datas.size());
						context.startActivity(intent);
					}
				});
			}
		}

		if (isChanged)
		{
			// Children are made INVISIBLE rather than GONE, so the blank row keeps its height as a
			// gap.
			if (position == invisilePosition && !ShowItem)
			{

				view.findViewById(R.id.tv_sence_name).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.lin_nonull).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.iv_sence).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.iv_switch).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.sence_add).setVisibility(View.INVISIBLE);

			}
			// lastFlag 1 slides rows below the blank row up by height, and 0 slides rows above it
			// down. Example: invisilePosition 2 and lastFlag 1 shift rows 3, 4 and so on by
			// -height.
			if (lastFlag != -1)
			{
				if (lastFlag == 1)
				{
					if (position > invisilePosition)
					{
						Animation animation = getFromSelfAnimation(0, -height);
						view.startAnimation(animation);
					}
				}
				else if (lastFlag == 0)
				{
					if (position < invisilePosition)
					{
						Animation animation = getFromSelfAnimation(0, height);
						view.startAnimation(animation);
					}
				}
			}
		}
		return view;
	}

	/**
	 * Moves one scene. With start 1 and end 3, the element is inserted at 4, after the current
	 * index 3, and removing index 1 leaves it at 3. With start 3 and end 1, it is inserted at 1,
	 * which pushes the original to 4, and index 4 is then removed.
	 */
	public void exchange(int startPosition, int endPosition)
	{
		Object object = getItem(startPosition);

		if (startPosition < endPosition)
		{
			datas.add(endPosition + 1, datas.get(startPosition));
			datas.remove(startPosition);
		}
		else
		{
			datas.add(endPosition, datas.get(startPosition));
			datas.remove(startPosition + 1);
		}
		isChanged = true;
	}

	/**
	 * Snapshot of the scene order; it holds the same SceneMode objects as datas.
	 */
	private ArrayList<SceneMode> mCopyList = new ArrayList<SceneMode>();

	/**
	 * Performs the same index arithmetic as exchange, but on the snapshot.
	 */
	public void exchangeCopy(int startPosition, int endPosition)
	{
		Object object = getCopyItem(startPosition);

		if (startPosition < endPosition)
		{
			mCopyList.add(endPosition + 1, (SceneMode) object);
			mCopyList.remove(startPosition);
		}
		else
		{
			mCopyList.add(endPosition, (SceneMode) object);
			mCopyList.remove(startPosition + 1);
		}
		isChanged = true;
	}

	public Object getCopyItem(int position)
	{
		return mCopyList.get(position);
	}

	@Override
	public int getCount()
	{
		// Edit mode counts only scenes; normal mode adds one for the add row, giving 1 when there
		// is no list.
		if (flag)
		{
			return datas.size();
		}
		else
		{
			return datas == null ? 1 : datas.size() + 1;

		}
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return flag;
	}

	/**
	 * List-level clicks are enabled only in edit mode; normal-mode rows rely on their own view
	 * listeners.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return flag;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so it changes whenever rows are reordered.
		return position;
	}

	public void addDragItem(int start, Object obj)
	{
		// Replaces the scene at start with obj; start must already be a valid index.
		datas.remove(start);
		datas.add(start, (SceneMode) obj);
	}

	/**
	 * Makes a shallow copy: later edits to a SceneMode show through both lists.
	 */
	public void copyList()
	{
		mCopyList.clear();
		if (datas != null)
		{
			for (SceneMode sceneMode : datas)
			{
				mCopyList.add(sceneMode);
			}
		}
	}

	/**
	 * Refills datas in place from the snapshot, so anyone holding the same list reference sees the
	 * restored order.
	 */
	public void pastList()
	{
		datas.clear();
		for (SceneMode sceneMode : mCopyList)
		{
			datas.add(sceneMode);
		}
	}

	private boolean isSameDragDirection = true;
	private int lastFlag = -1;
	private int dragPosition = -1;

	public void setIsSameDragDirection(boolean value)
	{
		this.isSameDragDirection = value;
	}

	public void setLastFlag(int flag)
	{
		this.lastFlag = flag;
	}

	public void setHeight(int value)
	{
		height = value;
	}

	public void setCurrentDragPosition(int position)
	{
		this.dragPosition = position;
	}

	/**
	 * Slides the view from its place to an offset of (x, y) pixels in 100 ms and holds it there;
	 * the interpolator set last is the one used.
	 */
	public Animation getFromSelfAnimation(int x, int y)
	{
		TranslateAnimation go = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, y);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * The reverse slide, from an offset of (x, y) back to the view's own place.
	 */
	public Animation getToSelfAnimation(int x, int y)
	{
		TranslateAnimation go = new TranslateAnimation(Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y,
				Animation.RELATIVE_TO_SELF, 0.0f);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

}
