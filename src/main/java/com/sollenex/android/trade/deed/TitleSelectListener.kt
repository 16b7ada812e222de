/*
 * Lets a source hand an updated Cursor2 title to its listener.
 */
package com.sollenex.android.trade.deed

interface TitleSelectListener {
    fun onTitleSelected(tradeListTitle: Cursor2?)
}
