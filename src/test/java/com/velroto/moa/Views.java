/*
 * Test helpers that read a view tree: withText finds the first TextView with a given text, texts
 * gathers the non-empty texts of visible views in depth-first order, and rows runs each map-backed
 * adapter item through texts.
 */
package com.velroto.moa;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test helper: finds views by their text and collects what a screen shows. */
public final class Views {

    private Views() {
    }

    /**
     * Checks a node before its children, so the first match in child order wins. Returns null when
     * nothing matches, and throws at the equals call if text is null.
     */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows a list shows (its items that are maps), each as its texts. */
    public static List<List<String>> rows(AdapterView<?> list) {
        List<List<String>> out = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // Because the loop condition tests adapter != null, a list with no adapter gives an empty
        // result.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items that are not maps are skipped, so result indexes can differ from adapter
            // positions: items [string, map] give one row.
            if (adapter.getItem(i) instanceof Map) {
                out.add(texts(adapter.getView(i, null, list)));
            }
        }
        return out;
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE both drop the whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
