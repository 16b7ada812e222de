/*
 * Error type decoded from a JSON error body with the optional keys error_code, error_description,
 * error_uri and data. getMessage returns the description, and toString writes the four values back
 * as JSON-like text.
 */
package com.sollenex.android.foundation.error;

import com.sollenex.android.foundation.request.RequestError;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorResponse extends RequestError {
    private String errorUri;
    public String errorDescription;
    public String data;
    public String errorCode;

    public ErrorResponse() {
    }

    public final String getErrorCode() {
        return this.errorCode;
    }

    @Override
    public final String getMessage() {
        return this.errorDescription;
    }

    @Override
    public final String toString() {
        // Unset string fields print as the text null inside the quotes, except data, which becomes
        // an empty string.
        return String.format("{\"error_code\": \"%s\", \"error_description\":\"%s\", \"error_uri\":\"%s\", \"data\":\"%s\"}", this.errorCode, this.errorDescription, this.errorUri, this.data == null ? "" : this.data.toString());
    }

    /**
     * Returns null when the text is not valid JSON. A valid object that has none of the keys
     * yields an instance whose fields are all null.
     */
    public static ErrorResponse parse(String jsonStr) {
        JSONObject json = null;

        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            return null;
        }

        return parse(json);
    }

    /**
     * Each key is read only when present, so absent keys leave their fields null; for
     * {"error_code":"E1"} only errorCode is set. Any JSONException during reading makes the whole
     * result null.
     */
    private static ErrorResponse parse(JSONObject jsonObject) {
        ErrorResponse err = new ErrorResponse();

        try {
            if (jsonObject.has("error_code")) {
                err.errorCode = jsonObject.getString("error_code");
            }

            if (jsonObject.has("error_uri")) {
                err.errorUri = jsonObject.getString("error_uri");
            }

            if (jsonObject.has("error_description")) {
                err.errorDescription = jsonObject.getString("error_description");
            }

            if (jsonObject.has("data") && jsonObject.get("data") != null) {
                err.data = jsonObject.getString("data");
            }

            return err;
        } catch (JSONException e) {
            return null;
        }
    }
}
