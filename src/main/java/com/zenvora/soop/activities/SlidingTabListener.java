package com.zenvora.soop.activities;

/**
 * Callback raised with the tab position when a sliding tab finishes updating its view.
 */
public interface SlidingTabListener {

    public void updatingViewFinished(int position);
}
