/*
 * Feeds the album grid with AlbumBean entries, each drawn as a square cell of the given width.
 * Pictures are decoded from their file; videos show an overlay and no bitmap. A tap opens the
 * preview screen matching the type, passing path and time. A long press asks for confirmation,
 * deletes the file and reports the bean's current index to the listener. setDatas does not call
 * notifyDataSetChanged, so the grid redraws only once the caller does.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasavik.smart.R;
import com.prirolia.activities.camera.Camera_AlbumActivity.AlbumBean;
import com.prirolia.activities.camera.Camera_PreviewPicturesActivcity;
import com.prirolia.activities.camera.Camera_PreviewVideoActivcity;
import com.prirolia.util.DialogWithOkAndCancel;
import com.prirolia.util.Tool_SpecifyFile;

import java.util.ArrayList;

/**
 * The album grid: a square thumbnail per snapshot or recording. A tap opens it, a long press
 * deletes it after confirmation and tells the listener which position went.
 */
public class AlbumAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<AlbumBean> list;
	/**
	 * Side length in pixels of every cell.
	 */
	private final int width;
	private UpdataListener updatalistener;

	public interface UpdataListener {
		void callback(int position);
	}

	public AlbumAdapter(Context context, ArrayList<AlbumBean> list, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
	}

	public void setDatas(ArrayList<AlbumBean> list) {
		this.list = list;
	}

	public void setUpdatalistener(UpdataListener updatalistener) {
		this.updatalistener = updatalistener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
			// Set only on inflation; recycled cells keep their square size.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}
		final AlbumBean bean = list.get(position);
		final boolean video = "video".equals(bean.getType());
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// The bitmap is set to null for videos so that a recycled cell drops its previous picture.
		// Pictures are decoded again from the file on every bind.
		img.setImageBitmap(video ? null : Tool_SpecifyFile.getLoacalBitmap(bean.getPath()));
		convertView.findViewById(R.id.img_video_black).setVisibility(video ? View.VISIBLE : View.GONE);
		// Both listeners are replaced on every bind so that a recycled cell acts on its current
		// bean.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, video ? Camera_PreviewVideoActivcity.class
						: Camera_PreviewPicturesActivcity.class);
				intent.putExtra("path", bean.getPath());
				intent.putExtra("time", bean.getTime());
				context.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				new DialogWithOkAndCancel(context, context.getString(R.string.tip), context.getString(R.string.del_pic),
						new DialogWithOkAndCancel.DelListener() {
							public void callbacks() {
								Tool_SpecifyFile.deleteFile(bean.getPath());
								// Uses indexOf rather than the bound position because the list may
								// have changed since binding; the result is -1 if the bean is no
								// longer in it. The file is deleted whether or not a listener is
								// set.
								if (updatalistener != null)
									updatalistener.callback(list.indexOf(bean));
							}
						}).show();
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		return convertView;
	}
}
