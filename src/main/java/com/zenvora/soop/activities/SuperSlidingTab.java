package com.zenvora.soop.activities;

import android.view.View;

/**
 * A page of a sliding tab pager: builds its view once, reloads with update, and reports the end
 * of a reload to its listener.
 */
public abstract class SuperSlidingTab {

    /**
     * Stays null until setListener is called, so it must be checked before use.
     */
    protected SlidingTabListener listener = null;

    public void setListener(SlidingTabListener listener) {
        this.listener = listener;
    }

    public abstract View getView();

    public abstract void update();

    public abstract void updateView();

    public abstract void clean();
}
