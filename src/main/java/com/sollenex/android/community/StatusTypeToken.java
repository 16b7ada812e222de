/*
 * Gson TypeToken for Status, holding the StatusParser that created it.
 */
package com.sollenex.android.community;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.community.model.Status;

final class StatusTypeToken extends TypeToken<Status> {
    final StatusParser parser;

    StatusTypeToken(StatusParser statusParser) {
        this.parser = statusParser;
    }
}
