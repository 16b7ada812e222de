/*
 * Declares three callbacks an implementer must supply: a boolean check on a URL string, an error
 * handler and a reset.
 */
package com.sollenex.android.net;

import com.sollenex.android.foundation.error.ErrorResponse;

public interface SessionCallback
{
    public boolean isAllowed(String testUrl);
    public void handle(final ErrorResponse error);
    public void reset();
}
