/*
 * Checks ResultParser.parse on JSON envelopes. Code 60000 yields the named field of result_data,
 * another code with a message throws ErrorResponse, and another code with an empty message yields
 * null.
 */
package com.sollenex.android.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.error.ErrorResponse;

import org.junit.Test;

public class ResultParserTest {
    @Test
    public void result60000ReadsTheNamedFieldOfResultData() {
        // The name "account" selects result_data.account, so {"aid":"7"} is returned.
        JsonObject data = new ResultParser<JsonObject>("account", JsonObject.class)
                .parse("{\"result_code\":\"60000\",\"result_data\":{\"account\":{\"aid\":\"7\"}}}");
        assertEquals("7", data.get("aid").getAsString());
    }

    @Test
    public void anotherCodeWithAMessageThrowsTheErrorResponseWithItsData() {
        try {
            new ResultParser<JsonObject>(JsonObject.class)
                    .parse("{\"result_code\":\"70005\",\"msg\":\"token expired\",\"result_data\":{\"x\":1}}");
        } catch (ErrorResponse e) {
            assertEquals("70005", e.getErrorCode());
            assertEquals("token expired", e.getMessage());
            // The error keeps result_data as JSON text.
            assertEquals("{\"x\":1}", e.data);
            return;
        }
        // Reached only if parse returned without throwing.
        throw new AssertionError("no ErrorResponse");
    }

    @Test
    public void anotherCodeWithAnEmptyMessageGivesNull() {
        // An empty msg gives null instead of an exception.
        assertNull(new ResultParser<JsonObject>(JsonObject.class).parse("{\"result_code\":\"70001\",\"msg\":\"\"}"));
    }
}
