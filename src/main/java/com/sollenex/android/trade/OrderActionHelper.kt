/*
 * Shows confirmation dialogs for cancelling or deleting a trade order, and sends the matching
 * TradeApi request once the user confirms and passes trade elevation. Confirming a dialog shows
 * progress and calls requestCancel or requestDelete with verified false. That call first runs
 * TradeElevationHelper.requireElevation and then calls itself again with verified true before it
 * reaches the network. Results go back through OrderResultListener. When the server reports an
 * expired token, handleApiErrorWithData shows an elevation error dialog and, once elevated,
 * resumes the action picked by an integer code. The submitting flag on the shared instance keeps a
 * second such dialog from opening while one is pending.
 */
package com.sollenex.android.trade

import android.app.Activity
import android.text.TextUtils
import com.google.gson.JsonArray
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.api.TradeApi
import com.sollenex.android.base.error.BaseActivity
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.base.util.JsonUtils
import com.sollenex.android.base.util.Logger
import com.sollenex.android.common.json.DecimalMath
import com.sollenex.android.common.ui.widget.CommonDialog
import com.sollenex.android.foundation.error.ErrorResponse
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.foundation.request.ResponseListener
import com.sollenex.android.trade.model.TrustDeed

class OrderActionHelper {
    /**
     * Set to true while an elevation error dialog from handleApiErrorWithData is open and back to
     * false when that dialog reports elevation or cancel; while it is true, further error calls
     * are ignored.
     */
    private var submitting: Boolean? = false

    companion object {
        /**
         * These values tell handleApiErrorWithData which action to resume after elevation; outside
         * code reads them only through the getters below.
         */
        private var CODE_CANCEL = 1
        private var CODE_CANCEL_VERIFIED = 2
        private var CODE_DELETE = 3
        private var CODE_DELETE_VERIFIED = 4
        private var CODE_RETRY_DELETE = 5
        private var CODE_RETRY_DONE = 6


        val codeCancel: Int
            get() = CODE_CANCEL

        val codeCancelVerified: Int
            get() = CODE_CANCEL_VERIFIED

        val codeDelete: Int
            get() = CODE_DELETE

        val codeDeleteVerified: Int
            get() = CODE_DELETE_VERIFIED

        val codeRetryDelete: Int
            get() = CODE_RETRY_DELETE

        @JvmStatic
        val codeRetryDone: Int
            get() = CODE_RETRY_DONE

        @JvmStatic
        val instance: OrderActionHelper = OrderActionHelper()

        /**
         * Only a BaseActivity owns the progress dialog; a null or other Activity is silently
         * skipped, both here and in showProgress.
         */
        fun dismissProgress(activity: Activity?) {
            if (activity is BaseActivity) {
                activity.dismissProgressDialog()
            }
        }

        private fun showProgress(activity: Activity?) {
            if (activity is BaseActivity) {
                activity.showProgressDialog()
            }
        }
    }

    /**
     * Returns without showing anything when either argument is null. The message lists the order's
     * fields, chosen by its otype.
     */
    fun showCancelConfirm(activity: Activity?, deed: TrustDeed?, listener: OrderResultListener) {
        if (activity == null || deed == null) {
            return
        }
        val dialog = CommonDialog.create(activity, object : CommonDialog.ButtonClickListener {
            override fun click(dialog: CommonDialog, btnId: Int) {
                // 0 dismisses the dialog, 2 confirms the action
                when (btnId) {
                    0 -> dialog.dismiss()
                    2 -> {
                        dialog.dismiss()
                        // Progress is shown before the request, and every exit of requestCancel
                        // dismisses it: logged out, elevation cancelled, response, or error.
                        showProgress(activity)
                        requestCancel(activity, deed, false, listener)
                    }
                    else -> {
                    }
                }
            }
        })
        dialog.setTitle(activity.getString(R.string.tip_order_cancel))
        val sb = StringBuilder()
        sb.append(String.format("%s: %s %s\n", activity.getString(R.string.tip_order_name), deed.sname, deed.scode))
        // A stop order fills at market, so its price is shown as market and its total is amount
        // times stopPrice; for example amount 10 and stopPrice 2.5 give 25, formatted by
        // DecimalMath.multiply2.
        if (TextUtils.equals(deed.otype, "STP")) {
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_price), activity.getString(R.string.order_mkt_short)))
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_amount), deed.amount))
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_total_price), DecimalMath.multiply2(deed.amount.toDouble(), deed.stopPrice.toDouble())))
            sb.append(String.format("%s: %s", activity.getString(R.string.tip_order_trigger_price), deed.stopPrice))
        } else if (TextUtils.equals(deed.otype, "STP_LMT")) {
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_price), deed.price))
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_amount), deed.amount))
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_total_price), DecimalMath.multiply2(deed.amount.toDouble(), deed.price.toDouble())))
            sb.append(String.format("%s: %s", activity.getString(R.string.tip_order_trigger_price), deed.stopPrice))
        } else if (TextUtils.equals(deed.otype, "TRAIL")) {
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_price), activity.getString(R.string.order_mkt_short)))
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_amount), deed.amount))
            sb.append(String.format("%s: %s\n", activity.getString(R.string.order_direction), if (TextUtils.equals(deed.action, "BUY"))
                activity.getString(R.string.order_up)
            else
                activity.getString(R.string.order_down)))
            if (!TextUtils.isEmpty(deed.trailAmount)) {
                sb.append(String.format("%s: %s", activity.getString(R.string.tip_order_trailing_amount), deed.trailAmount))
            } else if (!TextUtils.isEmpty(deed.trailPercent)) {
                sb.append(String.format("%s: %s", activity.getString(R.string.tip_order_trailing_percent), deed.trailPercent)).append("%")
            }
        } else if (TextUtils.equals(deed.otype, "TRAIL_LMT")) {
            // The price line shows the limit-offset label followed directly by the offset value,
            // with no separator.
            sb.append(String.format("%s: %s%s\n", activity.getString(R.string.tip_order_price), activity.getString(R.string.tip_order_limit_offset), deed.limitOffset))
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_amount), deed.amount))
            sb.append(String.format("%s: %s\n", activity.getString(R.string.order_direction), if (TextUtils.equals(deed.action, "BUY"))
                activity.getString(R.string.order_up)
            else
                activity.getString(R.string.order_down)))
            if (!TextUtils.isEmpty(deed.trailAmount)) {
                sb.append(String.format("%s: %s", activity.getString(R.string.tip_order_trailing_amount), deed.trailAmount))
            } else if (!TextUtils.isEmpty(deed.trailPercent)) {
                sb.append(String.format("%s: %s", activity.getString(R.string.tip_order_trailing_percent), deed.trailPercent)).append("%")
            }
        } else if (TextUtils.equals(deed.otype, "MKT")) {
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_price), activity.getString(R.string.order_mkt_short)))
            sb.append(String.format("%s: %s", activity.getString(R.string.tip_order_amount), deed.amount))
        } else {
            sb.append(String.format("%s: %s\n", activity.getString(R.string.tip_order_price), deed.price))
            sb.append(String.format("%s: %s", activity.getString(R.string.tip_order_amount), deed.amount))
        }


        // The last line each branch appends has no trailing newline, so the message does not end
        // with a blank line.
        dialog.setMessage(sb.toString())
        dialog.setCancelable(true)
        dialog.setLeftButton(activity.getString(R.string.cancel))
        dialog.setRightButton(activity.getString(R.string.confirm))
        dialog.show()
    }

    /**
     * Unlike the cancel dialog, the message is fixed text with no order details.
     */
    fun showDeleteConfirm(activity: Activity?, deed: TrustDeed?, listener: OrderResultListener) {
        if (activity == null || deed == null) {
            return
        }
        val dialog = CommonDialog.create(activity, object : CommonDialog.ButtonClickListener {
            override fun click(dialog: CommonDialog, btnId: Int) {
                // 0 dismisses the dialog, 2 confirms the action
                when (btnId) {
                    0 -> dialog.dismiss()
                    2 -> {
                        dialog.dismiss()
                        showProgress(activity)
                        requestDelete(activity, deed, false, listener)
                    }
                    else -> {
                    }
                }
            }
        })
        dialog.setTitle(activity.getString(R.string.tip_order_delete))
        dialog.setMessage(activity.getString(R.string.tip_order_delete_content))
        dialog.setCancelable(true)
        dialog.setLeftButton(activity.getString(R.string.cancel))
        dialog.setRightButton(activity.getString(R.string.confirm))
        dialog.show()
    }

    /**
     * When the user is logged out, it only dismisses progress, and the listener is never called.
     * An unverified call defers to elevation and then comes back with verified true.
     */
    private fun requestCancel(activity: Activity?, deed: TrustDeed?, verified: Boolean, listener: OrderResultListener?) {
        if (!SessionManager.getInstance().isLoggedIn) {
            dismissProgress(activity)
            return
        }
        if (!verified) {
            TradeElevationHelper.requireElevation(activity, object : TradeElevationHelper.ElevationCallback {
                override fun onElevated() {
                    requestCancel(activity, deed, true, listener)
                }

                override fun onCancel() {
                    dismissProgress(activity)
                }
            })
            return
        }
        val uid = SessionManager.getInstance().user.aid
        val writeToken = SessionManager.getInstance().user.writeAccessToken
        // The cancel request sends the account id, the order id, the write token and the order's
        // etype; a null deed sends null ids.
        TradeApi.cancelOrder(uid, deed?.oid, writeToken, deed?.etype, object : ResponseListener<JsonArray> {
            override fun onResponse(response: JsonArray) {
                val ja = response as JsonArray
                Logger.debug("TradeHistory", "queryTransactionGJGLList response:" + ja.toString())
                // Success is reported only when the first array element has a non-empty
                // cancel_oid. An empty array or a missing key dismisses progress and leaves the
                // listener uncalled.
                if (ja.size() > 0) {
                    val jo = ja[0].asJsonObject
                    if (!TextUtils.isEmpty(JsonUtils.getString(jo, "cancel_oid"))) {
                        listener?.onResult(true)
                    }
                }
                dismissProgress(activity)
            }

            override fun onErrorResponse(error: RequestError) {
                dismissProgress(activity)
                if (error is ErrorResponse) {
                    // An expired token passes the deed to handleApiErrorWithData so the cancel can
                    // be retried after elevation. Other server errors report false, except code
                    // 70004, which gets no callback; ErrorHandler handles both.
                    if (TradeElevationHelper.isTokenExpired(error.getErrorCode())) {
                        handleApiErrorWithData(activity, error, codeCancel, deed, listener)
                    } else {
                        if (!TextUtils.equals("70004", error.getErrorCode())) {
                            listener?.onResult(false)
                        }
                        ErrorHandler.handleError(error)
                    }
                } else {
                    // Errors that are not server responses show only a generic failure message and
                    // do not notify the listener.
                    ErrorHandler.showMessage(activity?.getString(R.string.common_failed))
                }
            }
        })
    }

    /**
     * Follows the same login, elevation and progress rules as requestCancel, but sends no etype
     * and judges success by a non-empty oid.
     */
    private fun requestDelete(activity: Activity?, deed: TrustDeed?, verified: Boolean, listener: OrderResultListener?) {
        if (!SessionManager.getInstance().isLoggedIn) {
            dismissProgress(activity)
            return
        }
        if (!verified) {
            TradeElevationHelper.requireElevation(activity, object : TradeElevationHelper.ElevationCallback {
                override fun onElevated() {
                    requestDelete(activity, deed, true, listener)
                }

                override fun onCancel() {
                    dismissProgress(activity)
                }
            })
            return
        }
        val uid = SessionManager.getInstance().user.aid
        val writeToken = SessionManager.getInstance().user.writeAccessToken
        TradeApi.deleteOrder(uid, deed?.oid, writeToken, object : ResponseListener<JsonArray> {
            override fun onResponse(response: JsonArray) {
                val ja = response as JsonArray
                if (ja.size() > 0) {
                    val jo = ja[0].asJsonObject
                    if (!TextUtils.isEmpty(JsonUtils.getString(jo, "oid"))) {
                        listener?.onResult(true)
                    }
                }
                dismissProgress(activity)
            }

            override fun onErrorResponse(error: RequestError) {
                dismissProgress(activity)
                if (error is ErrorResponse) {
                    if (TradeElevationHelper.isTokenExpired(error.getErrorCode())) {
                        // codeRetryDelete makes handleApiErrorWithData call requestDelete again,
                        // already verified, once elevation succeeds.
                        handleApiErrorWithData(activity, error, codeRetryDelete, deed, listener)
                    } else {
                        if (!TextUtils.equals("70004", error.getErrorCode())) {
                            listener?.onResult(false)
                        }
                        ErrorHandler.handleError(error)
                    }
                } else {
                    // Here, unlike in the cancel path, errors that are not server responses also
                    // go to ErrorHandler.handleError, with no listener call.
                    ErrorHandler.handleError(error)
                }
            }
        })
    }

    /**
     * Forwards null as the data, for codes whose resumption needs no order.
     */
    fun handleApiError(activity: Activity?, snbApiError: ErrorResponse, code: Int, listener: OrderResultListener?) {
        handleApiErrorWithData(activity, snbApiError, code, null, listener)
    }

    /**
     * Calls made while submitting is true return at once. Once elevated, codeCancel retries
     * requestCancel and codeRetryDelete retries requestDelete, both verified and passing data cast
     * to TrustDeed?; a non-null data of another type throws ClassCastException. codeRetryDone
     * reports true, and the other codes do nothing. Cancel clears the flag and reports false.
     */
    fun handleApiErrorWithData(activity: Activity?, snbApiError: ErrorResponse, code: Int, data: Any?, listener: OrderResultListener?) {
        if (submitting != java.lang.Boolean.TRUE) {
            submitting = true
            val elevationDialogCallback = object : TradeElevationHelper.ElevationDialogCallback {
                override fun onElevated() {
                    submitting = false
                    if (code == codeCancel) {
                        requestCancel(activity, data as TrustDeed?, true, listener)
                    } else if (code == codeDeleteVerified || code == codeDelete || code == codeCancelVerified) {
                    } else if (code == codeRetryDelete) {
                        requestDelete(activity, data as TrustDeed?, true, listener)
                    } else if (code == codeRetryDone) {
                        listener?.onResult(true)
                    }
                }


                override fun onCancel() {
                    submitting = false
                    listener?.onResult(false)
                }
            }

            // The dialog's content depends on the server error code, and show is called on the
            // object that showElevationError returns.
            TradeElevationHelper.showElevationError(snbApiError.getErrorCode(), activity, elevationDialogCallback).show()
        }
    }

    /**
     * Called with true when an action succeeds and with false when it fails or elevation is
     * cancelled; some paths above end without calling it at all.
     */
    interface OrderResultListener {
        fun onResult(success: Boolean)
    }
}
