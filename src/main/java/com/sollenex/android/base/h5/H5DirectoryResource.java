package com.sollenex.android.base.h5;

import java.io.File;

/**
 * A package unpacked into a directory of its own (named after the package).
 */
public final class H5DirectoryResource implements H5ResourceEntry {
    final String path;
    final String name;

    public H5DirectoryResource(String path, String name) {
        this.path = path;
        this.name = name;
    }

    @Override
    public boolean hasResource(String fileName) {
        return new File(path, fileName).isFile();
    }

    @Override
    public String baseUrl() {
        return "file://" + path + "/";
    }
}
