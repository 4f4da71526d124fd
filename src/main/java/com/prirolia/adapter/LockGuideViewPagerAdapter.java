/*
 * Feeds a pager with one full-page image for each Drawable in the list, reusing a page view and
 * its cached ImageView holder whenever a convertView is passed in.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasavik.smart.R;
import com.prirolia.util.RecyclingPagerAdapter;

import java.util.ArrayList;

public class LockGuideViewPagerAdapter extends RecyclingPagerAdapter {
	ArrayList<Drawable> datas ;
	Context context ;
	
	
	public LockGuideViewPagerAdapter(Context context,  ArrayList<Drawable> datas) {
		this.context =  context;
		this.datas = datas ;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		final Drawable data = datas.get(position);
		
		ViewHolder_ImageView v=null;
		
		if (convertView == null) {
			// Inflates with the container to get its layout params but without attaching, leaving
			// attachment to the pager.
			convertView = LayoutInflater.from(context).inflate(R.layout.view_imageview, container, false);
			v = new ViewHolder_ImageView(convertView);
			convertView.setTag(v);
		}else {
			v = (ViewHolder_ImageView) convertView.getTag();
		}

		// The scale type is set on every bind, so a reused view is set up the same as a new one;
		// CENTER_INSIDE keeps the whole drawable visible and only scales it down.
		v.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		v.img.setImageDrawable(data);
		
		return convertView;
	}
	
	
	public class ViewHolder_ImageView{
		ImageView img ;
		
		ViewHolder_ImageView(View v){
			img = (ImageView) v.findViewById(R.id.img);
		}
		
	}

}
