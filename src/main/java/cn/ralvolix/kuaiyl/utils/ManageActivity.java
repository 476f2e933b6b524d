/*
 * Keeps one process-wide, insertion-ordered list of live activities so that a running screen can
 * be found by its class. The single instance is created when the class loads. The list holds
 * strong references, so every added activity has to be removed again.
 */
package cn.ralvolix.kuaiyl.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * @name ManageActivity
 * @description 记录存活的界面，BaseActivity 创建时加入、销毁时移除
 */
public class ManageActivity {
	private static final ManageActivity instance = new ManageActivity();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ManageActivity getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Removes only the first matching entry, so an activity added twice stays listed once.
	 */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	// 没有存活的该类界面时返回 null
	public Activity getActivity(Class<?> cls) {
		// Walks from newest to oldest, so with two live instances of one class the latest added
		// wins. The == test matches the exact class only, not subclasses.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass() == cls) {
				return activities.get(i);
			}
		}
		return null;
	}
}
