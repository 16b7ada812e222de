/*
 * Opens the comment screen for a status or for a specific comment, sending anonymous users to
 * login instead, and routes status like or unlike calls to the matching CommunityApi method.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.kotlin.StatusCommentActivity;
import com.sollenex.android.net.HostedCallback;

public final class StatusCommentHelper {
    public static void openComment(Context context, Status status, Comment comment) {
        // Only an Activity context is handled; for any other context the call does nothing.
        if (context instanceof Activity) {
            if (SessionManager.State.getInstance().isAnonymous) {
                Activity activity = (Activity) context;
                SessionManager.requestLogin(activity);
            } else {
                Intent intent = new Intent(context, StatusCommentActivity.class);
                if (comment != null){
                    StatusCommentActivity.Companion companion = StatusCommentActivity.Companion;
                    intent.putExtra(companion.getExtraComment(), comment);
                }
                StatusCommentActivity.Companion companion = StatusCommentActivity.Companion;
                intent.putExtra(companion.getExtraStatus(), status);
                companion = StatusCommentActivity.Companion;
                // The flag is true exactly when no comment was given, telling the screen whether
                // it is commenting on the status itself; the comment extra is added only in the
                // other case.
                intent.putExtra(companion.getExtraIsCommentStatus(), comment == null);
                context.startActivity(intent);
            }
        }
    }

    public static void likeOrUnlikeStatus(Status status, boolean unlike, HostedCallback<JsonObject> callback) {
        // The unlike flag selects the endpoint; both calls use only the status id and pass the
        // same callback through.
        if (unlike) {
            CommunityApi.getInstance().unlikeStatus(status.getStatusId(), callback);
        } else {
            CommunityApi.getInstance().likeStatus(status.getStatusId(), callback);
        }
    }

}
