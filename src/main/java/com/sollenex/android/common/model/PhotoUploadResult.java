package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

/**
 * The answer of /photo/upload: where the picture now lives (the directory url and its file name).
 */
public class PhotoUploadResult {
    @Expose
    public String url;
    @Expose
    public String filename;
}
