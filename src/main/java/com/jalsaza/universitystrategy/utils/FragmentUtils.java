/*
 * Switches which fragment fills a container through a support FragmentManager, tagging each added
 * fragment with its class's simple name so that later calls can find it again. replaceFragment
 * swaps the container's content outright. The switch methods first pop the whole back stack, then
 * look up the target's tag: a fragment already in the manager is shown while the current one is
 * hidden, and otherwise a new one is added on top. Data bundles are merged into the target's
 * arguments, and each switch returns the fragment now meant to be visible, which the caller passes
 * back as currentFragment on the next switch.
 */
package com.jalsaza.universitystrategy.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseFragment;

/**
 * fragment转换
 */
public class FragmentUtils {
	/**
	 * @param manager
	 *            采用V4包fragmentManager
	 * @param containerView
	 *            fragment所添加的容器
	 * @param fragment
	 *            要进行替换的fragment实例
	 * @param addToBackStack
	 *            是否添加返回栈
	 * @param isAnim
	 *            是否使用切换动画
	 * @return currentFragment 返回当前fragment子类
	 */
	public static Fragment replaceFragment(FragmentManager manager,
			int containerView, Fragment fragment, boolean addToBackStack,
			boolean isAnim) {
		FragmentTransaction ft = manager.beginTransaction();
		String tag = null;
		if (fragment != null) {
			// The simple class name is the tag that the switch methods later pass to
			// findFragmentByTag, so a fragment added here can be found by them.
			tag = fragment.getClass().getSimpleName();
			if (isAnim) {
				// The arguments are enter, exit, pop-enter and pop-exit; the zeros leave the
				// outgoing fragment unanimated both forward and on back.
				ft.setCustomAnimations(R.anim.activity_come_to_left, 0,
						R.anim.activity_back_from_left, 0);
			}
			ft.replace(containerView, fragment, tag);
		}
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		try {
			// commitAllowingStateLoss also runs after the activity has saved its state, at the
			// cost that this change may be missing if that state is restored.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the argument unchanged, including null, in which case only the optional
		// back-stack entry was committed.
		return fragment;
	}

	/**
	 * @param manager
	 *            采用V4包fragmentManager
	 * @param containerView
	 *            fragment所添加的容器
	 * @param currentFragment
	 *            要进行替换的fragment实例
	 * @return currentFragment 返回当前fragment子类
	 */
	public static Fragment switchFragmentByClass(FragmentManager manager,
			int containerView, Fragment currentFragment,
			Class<? extends Fragment> clazz, Bundle data) {

		// Same switch with addToBackStack false.
		return switchFragmentByClass(manager, containerView, currentFragment,
				clazz, data, false);

	}

	/**
	 * 替换过程中不新建，而是先去管理器找原来是否有添加上。如果有，则直接显示，否则新建并添加
	 * 
	 * @param manager
	 *            采用V4包fragmentManager
	 * @param containerView
	 *            fragment所添加的容器
	 * @param currentFragment
	 *            要进行替换的fragment实例
	 * @param addToBackStack
	 *            是否添加返回栈
	 * @return currentFragment 返回当前fragment子类 （如果之前fragment管理器中本来就有，则返回）
	 */
	public static Fragment switchFragmentByClass(FragmentManager manager,
			int containerView, Fragment currentFragment,
			Class<? extends Fragment> clazz, Bundle data, boolean addToBackStack) {
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE asks the manager to pop every back-stack
            // entry, so earlier addToBackStack switches are unwound rather than stacked under this
            // one.
            manager.popBackStack((String) null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }catch (Exception e){
            e.printStackTrace();
        }

		FragmentTransaction ft = manager.beginTransaction();
		String tag = clazz.getSimpleName();
		Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment != null) {// 已经添加到管理器中
			// When the target is already the current fragment, no transaction is committed and
			// only its arguments are updated.
			if (fragment != currentFragment) {
				if (currentFragment != null) {
					ft.hide(currentFragment);
				}
				ft.show(fragment);
				if (addToBackStack) {
					ft.addToBackStack(null);
				}
				try {
					// If commit throws, the same transaction is tried again with
					// commitAllowingStateLoss, and a second failure is only printed.
					ft.commit();
				} catch (Exception e) {
					e.printStackTrace();
                    try{
                        ft.commitAllowingStateLoss();
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
				}
			} else {
			    // Data is merged only into an existing arguments bundle; a fragment without
			    // arguments does not receive it on this path.
			    if(fragment.getArguments() != null && data != null){
                    fragment.getArguments().putAll(data);
                }
			}
		} else {
			try {
				// newInstance needs an accessible no-argument constructor; its exceptions are only
				// printed.
				fragment = clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// An empty bundle is skipped; when the fragment has no arguments yet, data itself
			// becomes its arguments bundle.
			if (fragment != null && data != null && !data.isEmpty()) {
				Bundle bundle = fragment.getArguments();
				if (bundle != null) {
					bundle.putAll(data);
				} else {
					fragment.setArguments(data);
				}
			}
			if (currentFragment != null) {
				ft.hide(currentFragment);
			}
			ft.add(containerView, fragment, tag);
			if (addToBackStack) {
				ft.addToBackStack(null);
			}
			try {
				ft.commit();
			} catch (Exception e) {
				e.printStackTrace();
                try{
                    ft.commitAllowingStateLoss();
                }catch (Exception e2){
                    e2.printStackTrace();
                }
			}
		}
		return fragment;

	}

	public static Fragment switchFragmentByInstance(FragmentManager manager,
			int containerView, Fragment currentFragment, Fragment newFragment,
			Bundle data, boolean addToBackStack) {
		manager.popBackStack((String) null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = manager.beginTransaction();
		// The lookup uses the class name, so if another instance of the same class was added
		// before, that instance is shown and returned and newFragment is never added.
		String tag = newFragment.getClass().getSimpleName();
		Fragment fragment = manager.findFragmentByTag(tag);

		if (fragment != null) {// 已经添加到管理器中
			if (fragment != currentFragment) {
				// 收起原来的显示新的Fragment
				if (currentFragment != null) {
					ft.hide(currentFragment);
				}
				ft.show(fragment);
				if (addToBackStack) {
					ft.addToBackStack(null);
				}
				try {
					ft.commit();
				} catch (Exception e) {
					e.printStackTrace();
                    try{
                        ft.commitAllowingStateLoss();
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
				}
			} else {
				if (fragment.getArguments() != null && data != null) {
					fragment.getArguments().putAll(data);
				}
			}
			return fragment;
		} else {
			if (data != null && !data.isEmpty()) {
				Bundle bundle = newFragment.getArguments();
				if (bundle != null) {
					bundle.putAll(data);
				} else {
					newFragment.setArguments(data);
				}
			}
			/*
			 * 隐藏掉原来显示
			 */
			if (currentFragment != null) {
				ft.hide(currentFragment);
			}
			ft.add(containerView, newFragment, tag);
			if (addToBackStack) {
				ft.addToBackStack(null);
			}
			try {
				ft.commit();
			} catch (Exception e) {
				e.printStackTrace();
                try{
                    ft.commitAllowingStateLoss();
                }catch (Exception e2){
                    e2.printStackTrace();
                }
			}
			// Returns the caller's instance, now added under its class-name tag.
			return newFragment;
		}

	}

	/**
	 * @param manager
	 *            采用V4包fragmentManager
	 * @param containerView
	 *            fragment所添加的容器
	 * @param currentFragment
	 *            要进行替换的fragment实例
	 * @return currentFragment 返回当前fragment子类
	 */
	public static Fragment switchFragmentByInstance(FragmentManager manager,
			int containerView, Fragment currentFragment,
			BaseFragment newFragment, Bundle data) {

		// Same switch with addToBackStack false.
		return switchFragmentByInstance(manager, containerView, currentFragment,
				newFragment, data, false);
	}

}
