package com.drasatra.famousbackgroundchanger;

/**
 * Told once the view has its size, so that it can take its bitmap.
 */
public interface OnViewLoadListener {
    void onViewInflated();
}
