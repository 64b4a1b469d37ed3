package com.zenvora.soop.activities;

/**
 * Callback raised with the result code of the load when a sliding tab finishes updating its view.
 */
public interface SlidingTabListener {

    public void updatingViewFinished(int result);
}
