/*
 * Compares saved cuts by modification time with the arguments swapped, so sorting gives newest
 * first.
 */
package com.drasatra.famousbackgroundchanger;

import java.util.Comparator;

/**
 * Orders saved cuts newest first.
 */
public class SortComparator implements Comparator<Paste> {
    @Override
    public int compare(Paste lhs, Paste rhs) {
        return Long.compare(rhs.getModifiedDate(), lhs.getModifiedDate());
    }
}
