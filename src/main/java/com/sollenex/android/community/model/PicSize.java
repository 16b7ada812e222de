/*
 * Read-only Gson model; width and height stay 0 when the JSON leaves them out.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;

/**
 * Pixel size of a status picture.
 */
public class PicSize {
    @Expose
    private int width;
    @Expose
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
