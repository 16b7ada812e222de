/*
 * Pools spare views in one stack per view type. getRecycledView returns the view of that type
 * added most recently, or null when that type's stack is empty.
 */
package com.sollenex.android.stock.view;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

public class Recycler {

    private Stack<View>[] views;

    /**
     * Any viewType passed later has to be between 0 and viewTypeCount - 1, or the array access
     * throws.
     */
    public Recycler(int viewTypeCount) {
        views = new Stack[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            views[i] = new Stack<>();
        }
    }

    public void addRecycledView(View v, int viewType) {
        views[viewType].push(v);
    }

    public View getRecycledView(int viewType) {
        View v = null;
        try {
            v = views[viewType].pop();
        } catch (EmptyStackException e) {
        }
        return v;
    }
}
