package com.prirolia.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A pager adapter whose pages come from {@link #getView(int, View, ViewGroup)} like a list
 * adapter's rows: a page that leaves the pager is kept and handed back as the convert view of
 * the next page that is made.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final ArrayList<View> scrap = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Takes the page removed most recently, or null when there is none; getView must then make
		// a new view.
		View convertView = scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
		View view = getView(position, convertView, container);
		// getView must return a view with no parent, or addView throws.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// Kept for reuse by the next instantiateItem.
		scrap.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Pages are made again on each change, so a changed list shows at once. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
