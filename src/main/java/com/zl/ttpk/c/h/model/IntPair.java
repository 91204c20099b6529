/*
 * Mutable holder for two int values, first and second, each starting at zero and changed only
 * through its setters.
 */
package com.zl.ttpk.c.h.model;

public final class IntPair {
    private int first = 0;
    private int second = 0;

    public final int getFirst() {
        return first;
    }

    public final void setFirst(int first) {
        this.first = first;
    }

    public final int getSecond() {
        return second;
    }

    public final void setSecond(int second) {
        this.second = second;
    }
}
