/*
 * Keeps screens in one static list from add until remove.
 */
package com.drabedex.module.common.support;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The screens that registered themselves while they live. */
public class ActivityTracker {
    /**
     * A screen added twice is listed twice, and each remove call drops only one entry.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }
}
