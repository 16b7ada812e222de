/*
 * Handles the answer of the shared picture's upload for a ShareHelper. Either way it first closes
 * the progress dialog on the helper's activity. On success it starts StatusCommentActivity as a
 * new post, carrying the uploaded url, the file name and the shared text as the hint. On failure
 * it passes the error to ErrorHandler.
 */
package com.sollenex.android.common;

import android.content.Intent;

import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.kotlin.StatusCommentActivity;

/**
 * Once the shared picture is uploaded, opens the post editor with it (and the shared text as the
 * hint).
 */
final class PhotoUploadListener implements ResponseListener<PhotoUploadResult> {

    final ShareHelper helper;

    PhotoUploadListener(ShareHelper helper) {
        this.helper = helper;
    }

    /**
     * The helper's activity must be a base.error.BaseActivity, or the cast that closes the dialog
     * throws ClassCastException in both callbacks.
     */
    @Override
    public void onResponse(PhotoUploadResult result) {
        ((BaseActivity) helper.activity).dismissProgressDialog();
        Intent intent = new Intent(helper.activity, StatusCommentActivity.class);
        intent.putExtra(StatusCommentActivity.Companion.getExtraIsPostStatus(), true);
        intent.putExtra(StatusCommentActivity.Companion.getExtraImageUrl(), result.url);
        intent.putExtra(StatusCommentActivity.Companion.getExtraImageFilename(), result.filename);
        intent.putExtra(StatusCommentActivity.Companion.getExtraHint(), helper.content.text);
        helper.activity.startActivity(intent);
    }

    @Override
    public void onErrorResponse(RequestError error) {
        ((BaseActivity) helper.activity).dismissProgressDialog();
        ErrorHandler.handleError(error);
    }
}
