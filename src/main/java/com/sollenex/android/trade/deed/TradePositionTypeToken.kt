/*
 * Captures ArrayList<TradePosition> so Gson can deserialize the cached position list.
 */
package com.sollenex.android.trade.deed

import com.google.gson.reflect.TypeToken
import com.sollenex.android.trade.model.TradePosition

class TradePositionTypeToken : TypeToken<ArrayList<TradePosition>>() {

}
