/*
 * Stand-in for the Polyv video SDK, which can't be had here (a video renderer): only the members
 * the app calls. See README.
 */
package com.easefun.polyvsdk;

public enum PolyvBitRate {
    ziDong(0);

    private final int num;

    PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
