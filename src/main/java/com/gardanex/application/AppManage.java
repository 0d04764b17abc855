/*
 * Keeps one process-wide list of opened activities so they can be closed together: screens
 * register themselves through getInstance and addActivity, and exit or finishPreActivities
 * finishes each registered activity that is not already finishing.
 */
package com.gardanex.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 管理：登记打开的界面，以便一次关闭
 */
public class AppManage {

	private static AppManage instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private AppManage() {
	}

	public static synchronized AppManage getInstance() {
		if (instance == null) {
			instance = new AppManage();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 结束已登记的所有 activity
	 */
	public void finishPreActivities() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing after the loop drops the references to the finished screens, so the next call
		// starts from an empty list.
		activities.clear();
	}

	/**
	 * 退出应用：关闭所有界面，不结束进程
	 */
	public void exit() {
		finishPreActivities();
	}
}
