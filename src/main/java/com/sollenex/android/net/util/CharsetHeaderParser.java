package com.sollenex.android.net.util;

import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Empty subclass of Volley's HttpHeaderParser that adds nothing to it.
 */
public final class CharsetHeaderParser extends HttpHeaderParser
{
}
