package com.sollenex.android.net.util;

import com.a.a.a.f;

public final class CharsetHeaderParser extends f
{
}
