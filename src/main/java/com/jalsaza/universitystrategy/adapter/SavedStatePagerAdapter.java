/*
 * A FragmentStatePagerAdapter that remembers the fragments it has created, by page position, so
 * getFragment can return them later. saveState writes those fragments into the state Bundle
 * through the FragmentManager, next to the superclass state, and restoreState reads them back in
 * the same layout. Subclasses supply pages through createFragment.
 */
package com.jalsaza.universitystrategy.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Fragment状态保存
 */
public abstract class SavedStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	/**
	 * Fragments this adapter created, keyed by page position. Entries are removed in destroyItem(container,
	 * position, object).
	 */
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	private FragmentManager fragmentManager;

	public SavedStatePagerAdapter(FragmentManager fm) {
		super(fm);
		this.fragmentManager = fm;
	}

	/**
	 * 保存状态
	 */
	@Override
	public Parcelable saveState() {
		// Any exception while building the Bundle makes this return null.
		Bundle state = null;
		try {
			Parcelable s = super.saveState();
			state = new Bundle();
			state.putParcelable("superState", s);
			// Layout: "pages" holds the count. Each "pageIndex:i" holds a position, and
			// "page:position" holds that fragment's reference.
			state.putInt("pages", fragments.size());
			if (fragments.size() > 0) {
				for (int i = 0; i < fragments.size(); i++) {
					int position = fragments.keyAt(i);
					state.putInt(getPageKey(i), position);
					Fragment f = fragments.get(position);
					try {
						// A fragment that fails is logged and skipped, but its pageIndex entry has
						// already been written.
						this.fragmentManager.putFragment(state, getFragmentKey(position), f);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = null;
		}
		return state;
	}

	/**
	 * pageKey
	 */
	protected String getPageKey(int position) {
		return "pageIndex:" + position;
	}

	/**
	 * fragmentKey
	 */
	protected String getFragmentKey(int position) {
		return "page:" + position;
	}

	/**
	 * 恢复状态
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// Expects the Bundle built by saveState(); a null or other Parcelable fails here.
		Bundle bundle = (Bundle) state;
		// With zero pages, only the superclass state is restored.
		int pages = bundle.getInt("pages");
		if (pages > 0) {
			for (int i = 0; i < pages; i++) {
				int page = bundle.getInt(getPageKey(i));
				Fragment f = fragmentManager.getFragment(bundle, getFragmentKey(page));
				fragments.put(page, f);
			}
		}
		super.restoreState(bundle.getParcelable("superState"), loader);
	}

	@Override
	public Fragment getItem(int position) {
		// Every call creates a new fragment and replaces any stored entry for that position.
		Fragment f = createFragment(position);
		fragments.put(position, f);
		return f;
	}

	/**
	 * 创建Fragment
	 */
	protected abstract Fragment createFragment(int position);

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (fragments.indexOfKey(position) >= 0) {
			fragments.remove(position);
		}
		super.destroyItem(container, position, object);
	}

	/**
	 * 取得指定位置的Fragment
	 */
	public Fragment getFragment(int position) {
		// Returns null when no fragment is stored for the position.
		return fragments.get(position);
	}

}
