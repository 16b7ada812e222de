/*
 * Captures ArrayList<PositionGroup> so Gson can deserialize the cached group list.
 */
package com.sollenex.android.trade.deed

import com.google.gson.reflect.TypeToken
import com.sollenex.android.trade.model.PositionGroup

class PositionGroupTypeToken : TypeToken<ArrayList<PositionGroup>>() {

}
