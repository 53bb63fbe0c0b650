/*
 * Holds a tab label and an array of integer ids for one sticker tab, with a readable dump for
 * logging.
 */
package com.vellalix.nature.photo.frame.c;

import java.util.Arrays;

public class StickerData {

    public String tabName;
    public int[] data;

    public void setTabName(String title) {
        this.tabName = title;
    }

    public void setData(int[] data) {
        this.data = data;
    }

    /**
     * Returns the stored array itself, so changes by a caller show up here.
     */
    public int[] getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when no data has been set.
        return "StickerData{" +
                "tabName='" + tabName + '\'' +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
