/*
 * Parses responses shaped as result_code, result_data and msg: code "60000" yields deserialized
 * data, and other codes either throw ErrorResponse or give null.
 */
package com.sollenex.android.base.api;

import com.google.gson.JsonObject;
import com.sollenex.android.common.json.CharSequenceUtils;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.net.parser.GsonRequest;
import com.sollenex.android.net.util.GsonHolder;

import java.lang.reflect.Type;

/**
 * 解析 result_code / result_data 格式的响应，失败且有 msg 时抛出 ErrorResponse
 */
public final class ResultParser<T> extends GsonRequest<T> {


    public ResultParser(Type clazz) {
        super(clazz);
    }

    public ResultParser(String name, Type clazz) {
        super(name, clazz);
    }

    @Override
    public final T parse(String response) {
        T item = null;
        JsonObject jsonObject = GsonHolder.getInstance().fromJson(response, JsonObject.class);
        if ("60000".equals(jsonObject.get("result_code").getAsString())) {
            // Example: {"result_code":"60000","result_data":{"list":[...]}} with name "list"
            // deserializes only the array into getType(); with no name, or an empty one, the whole
            // result_data is used.
            if (getName() != null && getName().length() > 0) {
                JsonObject data = jsonObject.get("result_data").getAsJsonObject();
                item = GsonHolder.getInstance().fromJson(data.get(getName()), getType());
            } else {
                item = GsonHolder.getInstance().fromJson(jsonObject.get("result_data"), getType());
            }
        } else if (!CharSequenceUtils.isEmpty(jsonObject.get("msg").getAsString())) {
            // Reached only when the code is not "60000" and msg is non-empty; with an empty msg,
            // parse returns null instead.
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.errorCode = jsonObject.get("result_code").getAsString();
            errorResponse.errorDescription = jsonObject.get("msg").getAsString();
            // result_data is kept as JSON text only when it is present and not JSON null;
            // otherwise data stays unset.
            if (jsonObject.get("result_data") != null   && !jsonObject.get("result_data").isJsonNull()){
                errorResponse.data = jsonObject.get("result_data").toString();
            }
            throw errorResponse;
        }
        return item;
    }

}
