package com.sollenex.android.stockchart.data;

import com.google.gson.JsonElement;
import com.sollenex.android.stockchart.model.TimeSharingData;

import java.util.Map;

/**
 * K线图数据的加载接口
 */
public interface KlineDataSource {

    /**
     * K线图数据
     * @param params 请求K线图的所需的基本参数
     * @param callback 请求回调
     */

    public void requestKline(Map<String, String> params, RequestCallback<JsonElement> callback);

    /**
     * 分时图数据
     * @param params 请求分时图的所需的基本参数
     * @param callback 请求回调
     */

    public void requestTimeSharing(Map<String, String> params, RequestCallback<TimeSharingData> callback);

}
