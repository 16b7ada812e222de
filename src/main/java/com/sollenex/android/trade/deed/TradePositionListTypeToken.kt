/*
 * Captures ArrayList<TradePosition> so Gson can parse the loaded "list" array.
 */
package com.sollenex.android.trade.deed

import com.google.gson.reflect.TypeToken
import com.sollenex.android.trade.model.TradePosition

class TradePositionListTypeToken : TypeToken<ArrayList<TradePosition>>() {

}
