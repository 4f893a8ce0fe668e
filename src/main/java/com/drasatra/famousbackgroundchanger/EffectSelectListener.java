package com.drasatra.famousbackgroundchanger;

/**
 * Informed which effect was selected.
 */
public interface EffectSelectListener {
    /**
     * position is the index of the selected effect.
     */
    void onEffectSelect(int position);
}
