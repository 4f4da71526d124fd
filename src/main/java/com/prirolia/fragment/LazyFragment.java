package com.prirolia.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tabs: a tab loads its data only once it is shown. The pager tells each
 * fragment whether it is the visible page through setUserVisibleHint; lazyLoad runs when it
 * becomes visible (the fragments also call it once their view is ready).
 */
public abstract class LazyFragment extends Fragment {

	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stored before lazyLoad runs, so lazyLoad can read it.
		isVisible = isVisibleToUser;
		// Runs on every change to visible, not only the first, so lazyLoad must tolerate repeated
		// calls.
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
