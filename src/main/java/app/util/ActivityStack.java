/*
 * Tracks open activities in one shared stack: callers push each activity, the most recently pushed
 * counts as the top, and finishing removes an entry before calling finish() on it. finishAll
 * repeatedly finishes the top until the stack is empty.
 */
package app.util;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    public static ActivityStack instance;

    public Stack<Activity> activityStack = new Stack<>();

    public static ActivityStack getInstance() {
        // Built lazily; the second null check under the class lock stops two racing threads from
        // creating two instances.
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    // 入栈
    public void push(Activity activity) {
        activityStack.add(activity);
    }

    // 取栈顶Activity
    public Activity getTopActivity() {

        if (activityStack == null || activityStack.empty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    // 结束某个Activity
    public void finishActivity(Activity activity) {

        if (activity == null) {
            return;
        }

        if (activityStack.contains(activity)) {
            // Removes only the first match, so an activity pushed twice stays listed once; a
            // repeat call for the same activity is a no-op because of the contains check.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null && activityStack.contains(activity)) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    //结束所有Activity
    public void finishAll() {
        finishActivities(null);
    }

    // 结束所有activity
    public void finishActivities(Class clzz) {

        while (true) {

            Activity currentActivity = getTopActivity();
            if (currentActivity == null) {
                break;
            } else {
                finishActivity(currentActivity);
            }
        }
        activityStack.clear();
    }

    // 取得指定类的Activity
    public Activity getActivity(Class<?> cls) {

        if (activityStack != null) {
            for (Activity activity : activityStack) {
                // Exact class match scanned from the bottom, so the oldest instance wins and
                // subclasses never match.
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }
}
