package com.ironsource.adqualitysdk.sdk.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Finds the views of a class under a view.
 */
public final class ViewScanner {

    private ViewScanner() {}

    /**
     * Adds to out each view of the class viewClass under root (a subclass counts when subclasses;
     * root itself only when includeRoot) whose class name matches filter (a regular expression;
     * empty matches all), no deeper than options' "maxDepth" levels below root when given, skipping
     * the subtree of skip.
     */
    public static void scan(View root, Class viewClass, String filter, boolean subclasses, boolean includeRoot,
                            View skip, JSONObject options, ArrayList out) {
        int maxDepth = options == null ? Integer.MAX_VALUE : options.optInt("maxDepth", Integer.MAX_VALUE);
        scan(root, 0, viewClass, filter, subclasses, includeRoot, skip, maxDepth, out);
    }

    private static void scan(View view, int depth, Class viewClass, String filter, boolean subclasses,
                             boolean includeRoot, View skip, int maxDepth, ArrayList out) {
        if (view == null || view == skip) return;
        if ((depth > 0 || includeRoot)
                && (subclasses ? viewClass.isInstance(view) : viewClass == view.getClass())
                && (TextUtils.isEmpty(filter) || view.getClass().getName().matches(filter))) {
            out.add(view);
        }
        if (depth < maxDepth && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scan(group.getChildAt(i), depth + 1, viewClass, filter, subclasses, includeRoot, skip, maxDepth, out);
            }
        }
    }
}
