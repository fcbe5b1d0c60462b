/*
 * Keeps the running Application instance and a list of opened activities so they can all be
 * finished together.
 */
package com.hm.baoma.utils;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/** 应用入口，记录打开的界面以便一起退出 */
public class ApplicationClass extends Application {

    private static ApplicationClass instance;
    private final List<Activity> activityList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ApplicationClass getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exit() {
        // Finishes every activity registered since the last exit, then empties the list. Entries
        // are removed only here.
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
