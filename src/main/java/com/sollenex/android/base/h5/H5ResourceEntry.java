package com.sollenex.android.base.h5;

/**
 * A source of one H5 package's pages: a downloaded directory, the bundled debug pages or the debug
 * proxy host.
 */
public interface H5ResourceEntry {
    /** Whether this package has the file (e.g. "index.html"). */
    boolean hasResource(String fileName);

    /** The address this package's files load from, ending in "/". */
    String baseUrl();
}
