package com.sollenex.android.net.parser;

import java.util.ArrayList;

/**
 * Raw ArrayList subclass that carries paging fields (page, maxPage, package-private count and
 * event) alongside its items.
 */
public final class PagedList<T> extends ArrayList
{
    public int page;

    public int maxPage;

    int count;

    public String event;
}
